/*
 * Stand-in for the Content Server host's single sign-on session, written for this project: a plain
 * local stand-in that issues a random single-use ticket for a named user (no password check; there
 * is no sign-in server here) and forgets it on invalidate.
 */
package com.fatwire.wem.sso;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SSOSession
{
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();

    SSOSession()
    {
    }

    public String getMultiTicket(String username, String password) throws SSOException
    {
        if (username == null)
            throw new SSOException("No user name");
        String ticket = "ST-" + UUID.randomUUID();
        tickets.put(ticket, username);
        return ticket;
    }

    public String getMultiTicket(SSOUsernamePassword credentials) throws SSOException
    {
        return getMultiTicket(credentials.username,
                credentials.password == null ? null : new String(credentials.password));
    }

    /** The second argument (a request, where there is one) is not used here. */
    public void invalidate(String ticket, Object request)
    {
        if (ticket != null)
            tickets.remove(ticket);
    }
}
