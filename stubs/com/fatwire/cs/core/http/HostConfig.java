/*
 * Stand-in for the Content Server host's HTTP client configuration, written for this project: the
 * host, port and protocol that HttpAccess sends a Post to when the Post's URL is a path.
 */
package com.fatwire.cs.core.http;

public class HostConfig
{
    final String host;
    final int port;
    final String protocol;

    public HostConfig(String host, int port, String protocol)
    {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }
}
