/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a command status (command, error, result, reason, params) written as and read from a
 * <!--FTCS ... --> comment whose body is URL-encoded name=value pairs.
 */
package COM.FutureTense.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import COM.FutureTense.Interfaces.FTValList;

public class ftStatusCode
{
    public static final String sStart = "<!--FTCS";
    public static final String sEnd = "-->";

    private String command;
    private int error;
    private String result;
    private String reason;
    private FTValList params = new FTValList();

    public void setCommand(String s) { command = s; }
    public void setError(int e) { error = e; }
    public int getErrorID() { return error; }
    public void setResult(String s) { result = s; }
    public void setResult(boolean b) { result = String.valueOf(b); }
    public boolean getResult() { return "true".equals(result); }
    public void setReason(String s) { reason = s; }
    public String getReason() { return reason; }
    public void addParam(String name, String value) { params.setValString(name, value); }
    public FTValList getParams() { return params; }

    public String getString()
    {
        StringBuilder sb = new StringBuilder(sStart).append(' ');
        pair(sb, "command", command);
        pair(sb, "error", String.valueOf(error));
        pair(sb, "result", result);
        pair(sb, "reason", reason);
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String k = (String)e.nextElement();
            pair(sb, "p." + k, params.getValString(k));
        }
        return sb.append(' ').append(sEnd).toString();
    }

    /** reads the first FTCS comment in data; false when there is none */
    public boolean setFromData(String data)
    {
        int i = data == null ? -1 : data.indexOf(sStart);
        int j = i < 0 ? -1 : data.indexOf(sEnd, i);
        if (j < 0)
            return false;
        command = result = reason = null;
        error = 0;
        params = new FTValList();
        for (String p : data.substring(i + sStart.length(), j).trim().split("&")) {
            int eq = p.indexOf('=');
            if (eq < 0)
                continue;
            String k = dec(p.substring(0, eq)), v = dec(p.substring(eq + 1));
            if (k.equals("command")) command = v;
            else if (k.equals("error")) error = Integer.parseInt(v);
            else if (k.equals("result")) result = v;
            else if (k.equals("reason")) reason = v;
            else if (k.startsWith("p.")) params.setValString(k.substring(2), v);
        }
        return true;
    }

    public String toString() { return getString(); }

    private static void pair(StringBuilder sb, String k, String v)
    {
        if (v == null)
            return;
        if (sb.charAt(sb.length() - 1) != ' ')
            sb.append('&');
        sb.append(enc(k)).append('=').append(enc(v));
    }

    private static String enc(String s)
    {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String dec(String s)
    {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }
}
