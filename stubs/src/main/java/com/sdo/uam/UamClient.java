/*
 * Stand-in for the single-sign-on (UAM) client, see README.md. It makes no network call: a ticket
 * is looked up in /uam-tickets.properties on the classpath, one line a ticket:
 * TICKET=userId,userName,ip
 */
package com.sdo.uam;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UamClient {

    private final String ticket;

    /** The application code is not checked by the stand-in. */
    public UamClient(String appCode, String ticket) {
        this.ticket = ticket;
    }

    /** The stand-in calls no service, so the address is not used. */
    public void setWsdlURL(String wsdlURL) {
    }

    /** Status 0 with the user for a listed ticket; 1 for an unlisted ticket or a missing file. */
    public LoginInfoWithAuth validate(String version) throws IOException {
        Properties tickets = new Properties();
        InputStream in = UamClient.class.getResourceAsStream("/uam-tickets.properties");
        if (in != null) {
            try {
                tickets.load(in);
            } finally {
                in.close();
            }
        }
        String user = tickets.getProperty(ticket);
        if (user == null) {
            return new LoginInfoWithAuth(1, null);
        }
        String[] fields = user.split(",", 3);
        return new LoginInfoWithAuth(0, new LoginInfoWithAuth.Data(fields[0].trim(), fields[1].trim(), fields[2].trim()));
    }
}
