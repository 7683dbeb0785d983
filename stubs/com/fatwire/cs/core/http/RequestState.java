/*
 * Stand-in for the Content Server host's HTTP client state, written for this project: the cookies
 * HttpAccess sends with each request.
 */
package com.fatwire.cs.core.http;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

public class RequestState
{
    final List<Cookie> cookies = new ArrayList<Cookie>();

    public void addCookies(Cookie[] c)
    {
        for (int i = 0; i < c.length; i++)
            cookies.add(c[i]);
    }
}
