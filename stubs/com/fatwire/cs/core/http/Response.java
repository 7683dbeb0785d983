/*
 * Stand-in for the Content Server host's HTTP reply, written for this project: the status line,
 * the headers (each name with its list of values) and the body that HttpAccess received.
 */
package com.fatwire.cs.core.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Response
{
    private final String statusLine;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    Response(String statusLine, Map<String, List<String>> headers, byte[] body)
    {
        this.statusLine = statusLine;
        this.headers = headers;
        this.body = body;
    }

    public String getStatusLine()
    {
        return statusLine;
    }

    public Map getResponseHeaders()
    {
        return headers;
    }

    /** Decoded with the charset the Content-Type names, else ISO-8859-1. */
    public String getResponseBodyAsString()
    {
        Charset cs = StandardCharsets.ISO_8859_1;
        List<String> type = headers.get("Content-Type");
        if (type != null && type.get(0).toLowerCase().contains("charset="))
        {
            String v = type.get(0);
            cs = Charset.forName(v.substring(v.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim());
        }
        return new String(body, cs);
    }

    public void close()
    {
    }
}
