/*
 * Stand-in for the Content Server host's single sign-on service entry point, written for this
 * project: a plain local stand-in (no sign-in server) that hands out the one in-process session.
 */
package com.fatwire.wem.sso;

public class SSO
{
    private static final SSOSession SESSION = new SSOSession();

    public static SSOSession getSSOSession() throws SSOException
    {
        return SESSION;
    }
}
