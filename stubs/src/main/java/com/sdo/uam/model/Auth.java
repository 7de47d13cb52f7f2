/* Stand-in for the single-sign-on (UAM) client's user model, see README.md. */
package com.sdo.uam.model;

public class Auth {

    private String userId;

    private String userName;

    private String ip;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
