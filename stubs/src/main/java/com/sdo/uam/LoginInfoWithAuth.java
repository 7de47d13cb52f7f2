/* Stand-in for the single-sign-on (UAM) client's answer, see README.md. */
package com.sdo.uam;

public class LoginInfoWithAuth {

    private final int executeStatu;

    private final Data data;

    public LoginInfoWithAuth(int executeStatu, Data data) {
        this.executeStatu = executeStatu;
        this.data = data;
    }

    public int getExecuteStatu() {
        return executeStatu;
    }

    public Data getData() {
        return data;
    }

    /** The signed-in user. */
    public static class Data {

        private final String userID;

        private final String userName;

        private final String ip;

        public Data(String userID, String userName, String ip) {
            this.userID = userID;
            this.userName = userName;
            this.ip = ip;
        }

        public String getUserID() {
            return userID;
        }

        public String getUserName() {
            return userName;
        }

        public String getIP() {
            return ip;
        }
    }
}
