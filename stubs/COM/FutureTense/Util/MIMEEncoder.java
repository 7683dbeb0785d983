/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * builds a multipart/form-data body of files. Part 0 is the content type with the boundary;
 * the parts after it, written in order, make the body (Strings and ByteArrayOutputStreams).
 */
package COM.FutureTense.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MIMEEncoder
{
    /** the host's boundary, which FakeRequest names in its content type */
    private final String boundary = "+++++++++++++++++++++++++++18132642711537";
    private final List<Object> parts = new ArrayList<>();

    /** adds the file at path as form field name, sent with the file name fileName */
    public void addFile(String name, String fileName, String path)
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            data.write(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + path, e);
        }
        parts.add("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                  + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        parts.add(data);
        parts.add("\r\n");
    }

    public int bodyPartCount()
    {
        return parts.size() + 2;
    }

    public Object bodyPart(int i)
    {
        if (i == 0)
            return "multipart/form-data; boundary=" + boundary;
        if (i <= parts.size())
            return parts.get(i - 1);
        return "--" + boundary + "--\r\n";
    }
}
