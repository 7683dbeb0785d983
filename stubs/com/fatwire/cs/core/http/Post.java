/*
 * Stand-in for the Content Server host's HTTP POST request, written for this project: a URL,
 * header values and multipart/form-data fields (text, or a file read from a path) that HttpAccess
 * sends.
 */
package com.fatwire.cs.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Post
{
    String url;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    /** {name, value} for a text field, {name, file name, path} for a file. */
    private final List<String[]> parts = new ArrayList<String[]>();

    public void setUrl(String url)
    {
        this.url = url;
    }

    /** A null value sends no header. */
    public void setHeader(String name, String value)
    {
        if (value == null)
            headers.remove(name);
        else
            headers.put(name, value);
    }

    public void addMultipartData(String name, String value)
    {
        parts.add(new String[] { name, value });
    }

    public void addMultipartData(String name, String fileName, String path)
    {
        parts.add(new String[] { name, fileName, path });
    }

    byte[] body(String boundary) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] p : parts)
        {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p.length == 3)
                head += "; filename=\"" + p[1] + "\"\r\nContent-Type: application/octet-stream";
            out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(p.length == 3 ? Files.readAllBytes(Paths.get(p[2]))
                    : (p[1] == null ? "" : p[1]).getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}
