/*
 * Stand-in for the Content Server host's HTTP client, written for this project: it sends a Post as
 * multipart/form-data over java.net's HttpURLConnection, with the cookies of its RequestState, and
 * returns the reply whatever its status. A Post URL that is a path goes to the HostConfig's
 * protocol, host and port.
 */
package com.fatwire.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

public class HttpAccess
{
    private final HostConfig config;
    private RequestState state;

    public HttpAccess(HostConfig config)
    {
        this.config = config;
    }

    public void setState(RequestState state)
    {
        this.state = state;
    }

    public Response execute(Post post) throws HttpAccessException, IOException
    {
        URL url;
        try
        {
            url = post.url.contains("://") ? new URL(post.url)
                    : new URL(config.protocol, config.host, config.port, post.url);
        }
        catch (MalformedURLException e)
        {
            throw new HttpAccessException("Bad URL " + post.url, e);
        }
        String boundary = "----HttpAccess" + Long.toHexString(System.nanoTime());
        byte[] body = post.body(boundary);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try
        {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> h : post.headers.entrySet())
                con.setRequestProperty(h.getKey(), h.getValue());
            if (state != null && !state.cookies.isEmpty())
            {
                StringBuilder sb = new StringBuilder();
                for (Cookie c : state.cookies)
                    sb.append(sb.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
                con.setRequestProperty("Cookie", sb.toString());
            }
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            con.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = con.getOutputStream())
            {
                out.write(body);
            }
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            byte[] data = in == null ? new byte[0] : in.readAllBytes();
            if (in != null)
                in.close();
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet())
                if (h.getKey() != null)
                    headers.put(h.getKey(), h.getValue());
            return new Response(con.getHeaderField(0), headers, data);
        }
        finally
        {
            con.disconnect();
        }
    }

    public void close()
    {
    }
}
