/*
 * Stand-in for the Content Server host's single sign-on credentials, written for this project: a
 * user name and password handed to SSOSession.getMultiTicket.
 */
package com.fatwire.wem.sso;

public class SSOUsernamePassword
{
    final String username;
    final char[] password;

    public SSOUsernamePassword(String username, char[] password)
    {
        this.username = username;
        this.password = password;
    }
}
