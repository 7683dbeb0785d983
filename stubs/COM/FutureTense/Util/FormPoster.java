/*
 * Stand-in for the Content Server host's FormPoster, written for this project: a small HTTP client
 * over a plain java.net socket. It collects a URL, a method, header values, cookies, text fields
 * and files (or a ready-made body), sends them with post(), and keeps the reply: the status line
 * and headers, the body, its charset and the cookies the server set. A body given by setBodyData
 * is sent as it is right after the poster's own header lines, so a caller may put header lines of
 * its own at its start. post() is false when no reply came; getLastError is then -1, and it is the
 * HTTP status when the reply's status is 400 or more.
 */
package COM.FutureTense.Util;

import COM.FutureTense.Interfaces.FTValList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.Cookie;

public class FormPoster
{
    private static final String CRLF = "\r\n";

    private String mURL;
    private String mAction = "POST";
    private boolean mDump = false;
    private int mTimeout = 0;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /** Kept across reset, so a session cookie set by a login goes with later requests. */
    private final Map<String, Cookie> mCookies = new LinkedHashMap<String, Cookie>();
    /** Each entry is {name, value} for a text field or {name, file name, byte[]} for a file. */
    private final List<Object[]> mFields = new ArrayList<Object[]>();
    private byte[] mBody;
    private OutputStream mOut;

    private byte[] mRaw;
    private byte[] mResponseBody;
    private String mEncoding;
    private int mLastError;
    private String mLastErrorStr;

    public FormPoster()
    {
    }

    /** Forgets the request and the reply; the cookies stay. */
    public void reset()
    {
        mURL = null;
        mAction = "POST";
        mDump = false;
        mTimeout = 0;
        mHeaders.clear();
        mFields.clear();
        mBody = null;
        mOut = null;
        mRaw = null;
        mResponseBody = null;
        mEncoding = null;
        mLastError = 0;
        mLastErrorStr = null;
    }

    public void setDump(boolean b)
    {
        mDump = b;
    }

    public void setTimeout(int ms)
    {
        mTimeout = ms;
    }

    public void setURL(String url)
    {
        mURL = url;
    }

    public void setAction(String action) throws Exception
    {
        if (!"GET".equalsIgnoreCase(action) && !"POST".equalsIgnoreCase(action))
            throw new Exception("Unsupported action " + action);
        mAction = action.toUpperCase();
    }

    public void setCookies(Cookie[] cookies)
    {
        if (cookies == null)
            return;
        for (int i = 0; i < cookies.length; i++)
            mCookies.put(cookies[i].getName(), cookies[i]);
    }

    /** The cookies sent with the next request: those given and those the server set. */
    public Cookie[] getServletCookies()
    {
        return mCookies.values().toArray(new Cookie[mCookies.size()]);
    }

    /** Each name becomes a header, with '_' read as '-' (USER_AGENT is User-Agent). */
    public void setHeaderInformation(FTValList headers)
    {
        Enumeration e = headers.keys();
        while (e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            String value = headers.getValString(name);
            if (value != null)
                mHeaders.put(name.replace('_', '-'), value);
        }
    }

    public boolean addTextValue(String name, String value)
    {
        mFields.add(new Object[] { name, value == null ? "" : value });
        return true;
    }

    public boolean addFile(String name, String fileName, String path)
    {
        try
        {
            return addFileData(name, fileName, Files.readAllBytes(Paths.get(path)));
        }
        catch (Exception e)
        {
            return fail(-1, "Cannot read " + path + ": " + e);
        }
    }

    /** Uploads the file at path under its own name. */
    public boolean addURL(String name, String path)
    {
        return addFile(name, Paths.get(path).getFileName().toString(), path);
    }

    public boolean addFileData(String name, String fileName, InputStream is)
    {
        try
        {
            return addFileData(name, fileName, is.readAllBytes());
        }
        catch (IOException e)
        {
            return fail(-1, "Cannot read " + fileName + ": " + e);
        }
    }

    public boolean addFileData(String name, String fileName, byte[] data)
    {
        mFields.add(new Object[] { name, fileName, data });
        return true;
    }

    public void setBodyData(byte[] body)
    {
        mBody = body;
    }

    /** The reply body is also written here. */
    public void setOutputStream(OutputStream out)
    {
        mOut = out;
    }

    public int getLastError()
    {
        return mLastError;
    }

    public String getLastErrorStr()
    {
        return mLastErrorStr;
    }

    /** The charset the reply's Content-Type names, or null. */
    public String getResponseEncoding()
    {
        return mEncoding;
    }

    public String getResponse()
    {
        if (mResponseBody == null)
            return null;
        return new String(mResponseBody, mEncoding == null ? StandardCharsets.ISO_8859_1
                : java.nio.charset.Charset.forName(mEncoding));
    }

    /** Status line, header lines, a blank line and the body. */
    public byte[] getRawResponse()
    {
        return mRaw;
    }

    /** The reply body less a leading status block when bStrip is set, else the whole raw reply. */
    public byte[] cleanRawResponse(boolean bStrip)
    {
        if (!bStrip || mResponseBody == null)
            return mRaw;
        String body = new String(mResponseBody, StandardCharsets.ISO_8859_1);
        int end = body.startsWith("<!--FTCS") ? body.indexOf("-->") : -1;
        return end < 0 ? mResponseBody : Arrays.copyOfRange(mResponseBody, end + 3, mResponseBody.length);
    }

    /**
     * Posts ftcmd=login with the user name and password (or ftcmd=logout) to the URL set and reads
     * the status from the reply into status.
     */
    public void login(boolean bLogin, ftStatusCode status, String user, String password)
    {
        mFields.clear();
        addTextValue("ftcmd", bLogin ? "login" : "logout");
        if (bLogin)
        {
            addTextValue("username", user);
            addTextValue("password", password);
        }
        mAction = "POST";
        if (post() && mLastError == 0 && status.setFromData(getResponse()))
            return;
        status.setResult(false);
        status.setError(mLastError == 0 ? -4 : mLastError);
        status.setReason(mLastErrorStr);
    }

    public boolean post()
    {
        mRaw = null;
        mResponseBody = null;
        mEncoding = null;
        mLastError = 0;
        mLastErrorStr = null;
        try
        {
            URL url = new URL(mURL);
            String file = url.getFile().length() == 0 ? "/" : url.getFile();
            byte[] body = mBody;
            String contentType = null;
            if (body == null && "GET".equals(mAction))
            {
                String query = urlEncoded();
                if (query.length() > 0)
                    file += (file.indexOf('?') == -1 ? "?" : "&") + query;
            }
            else if (body == null)
            {
                boolean bFiles = false;
                for (Object[] f : mFields)
                    bFiles |= f.length == 3;
                if (bFiles)
                {
                    String boundary = "----FormPoster" + Long.toHexString(System.nanoTime());
                    contentType = "multipart/form-data; boundary=" + boundary;
                    body = multipart(boundary);
                }
                else
                {
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                    body = urlEncoded().getBytes(StandardCharsets.US_ASCII);
                }
            }

            StringBuilder head = new StringBuilder();
            head.append(mAction).append(' ').append(file).append(" HTTP/1.0").append(CRLF);
            head.append("Host: ").append(url.getAuthority()).append(CRLF);
            for (Map.Entry<String, String> h : mHeaders.entrySet())
                head.append(h.getKey()).append(": ").append(h.getValue()).append(CRLF);
            if (!mCookies.isEmpty())
            {
                head.append("Cookie: ");
                String sep = "";
                for (Cookie c : mCookies.values())
                {
                    head.append(sep).append(c.getName()).append('=').append(c.getValue());
                    sep = "; ";
                }
                head.append(CRLF);
            }
            if (contentType != null)
            {
                // a form built here: the poster ends the header block itself
                head.append("Content-Type: ").append(contentType).append(CRLF);
                head.append("Content-Length: ").append(body.length).append(CRLF);
                head.append(CRLF);
            }
            else if (body == null)
                head.append(CRLF);

            ByteArrayOutputStream request = new ByteArrayOutputStream();
            request.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (body != null)
                request.write(body);
            if (mDump)
                System.out.println(request.toString(StandardCharsets.ISO_8859_1));

            boolean bSecure = "https".equalsIgnoreCase(url.getProtocol());
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            byte[] reply;
            try (Socket s = bSecure ? SSLSocketFactory.getDefault().createSocket() : new Socket())
            {
                s.connect(new InetSocketAddress(url.getHost(), port), mTimeout);
                s.setSoTimeout(mTimeout);
                s.getOutputStream().write(request.toByteArray());
                s.getOutputStream().flush();
                reply = s.getInputStream().readAllBytes();
            }
            readReply(reply);
            if (mDump)
                System.out.println(new String(mRaw, StandardCharsets.ISO_8859_1));
            if (mOut != null)
                mOut.write(mResponseBody);
            return true;
        }
        catch (Exception e)
        {
            return fail(-1, e.toString());
        }
    }

    private boolean fail(int error, String reason)
    {
        mLastError = error;
        mLastErrorStr = reason;
        return false;
    }

    private String urlEncoded()
    {
        StringBuilder sb = new StringBuilder();
        for (Object[] f : mFields)
        {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode((String) f[0], StandardCharsets.UTF_8)).append('=')
              .append(URLEncoder.encode((String) f[1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] f : mFields)
        {
            StringBuilder part = new StringBuilder();
            part.append("--").append(boundary).append(CRLF);
            part.append("Content-Disposition: form-data; name=\"").append(f[0]).append('"');
            if (f.length == 3)
                part.append("; filename=\"").append(f[1]).append('"').append(CRLF)
                    .append("Content-Type: application/octet-stream");
            part.append(CRLF).append(CRLF);
            out.write(part.toString().getBytes(StandardCharsets.UTF_8));
            out.write(f.length == 3 ? (byte[]) f[2] : ((String) f[1]).getBytes(StandardCharsets.UTF_8));
            out.write(CRLF.getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /** Splits the reply into status, headers and body (a chunked body is joined). */
    private void readReply(byte[] reply) throws IOException
    {
        String text = new String(reply, StandardCharsets.ISO_8859_1);
        int end = text.indexOf(CRLF + CRLF);
        if (end == -1)
            throw new IOException("No HTTP reply");
        String[] lines = text.substring(0, end).split(CRLF);
        byte[] body = java.util.Arrays.copyOfRange(reply, end + 4, reply.length);
        StringBuilder head = new StringBuilder(lines[0]).append(CRLF);
        boolean bChunked = false;
        for (int i = 1; i < lines.length; i++)
        {
            int colon = lines[i].indexOf(':');
            String name = colon == -1 ? lines[i] : lines[i].substring(0, colon).trim();
            String value = colon == -1 ? "" : lines[i].substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked"))
            {
                bChunked = true;
                continue;
            }
            if (name.equalsIgnoreCase("Content-Type") && value.toLowerCase().contains("charset="))
                mEncoding = value.substring(value.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
            if (name.equalsIgnoreCase("Set-Cookie"))
            {
                String pair = value.split(";")[0];
                int eq = pair.indexOf('=');
                if (eq > 0)
                    mCookies.put(pair.substring(0, eq).trim(),
                            new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
            }
            head.append(lines[i]).append(CRLF);
        }
        if (bChunked)
            body = unchunk(body);
        head.append(CRLF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        raw.write(body);
        mRaw = raw.toByteArray();
        mResponseBody = body;

        String[] status = lines[0].split(" ", 3);
        int code = Integer.parseInt(status[1]);
        if (code >= 400)
        {
            mLastError = code;
            mLastErrorStr = lines[0];
        }
    }

    private static byte[] unchunk(byte[] body)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length)
        {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n'))
                eol++;
            String size = new String(body, pos, eol - pos, StandardCharsets.US_ASCII).split(";")[0].trim();
            int n = Integer.parseInt(size, 16);
            if (n == 0)
                break;
            out.write(body, eol + 2, n);
            pos = eol + 2 + n + 2;
        }
        return out.toByteArray();
    }
}
