/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the static helpers the project calls (ids, strings, files, JDBC dates).
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

public class Utilities
{
    private static final AtomicLong lastID = new AtomicLong();

    /** a new unique numeric id (time based, strictly increasing in this JVM) */
    public static String genID()
    {
        return String.valueOf(nextID());
    }

    static long nextID()
    {
        long now = System.currentTimeMillis() * 1000;
        return lastID.updateAndGet(last -> Math.max(last + 1, now));
    }

    public static boolean goodString(String s)
    {
        return s != null && s.length() > 0;
    }

    /** the words of s between the separator string sep (trimmed, empty words left out) */
    public static Vector words(String s, String sep)
    {
        Vector v = new Vector();
        if (s == null)
            return v;
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(sep, start);
            if (end < 0)
                end = s.length();
            String w = s.substring(start, end).trim();
            if (w.length() > 0)
                v.addElement(w);
            start = end + sep.length();
        }
        return v;
    }

    /** the words of s between the separator character c */
    public static Vector words(String s, int c)
    {
        return words(s, String.valueOf((char)c));
    }

    public static boolean ensureFolder(String path)
    {
        File f = new File(path);
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean fileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    public static byte[] readByteFile(String path)
    {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path)
    {
        return new File(path).delete();
    }

    public static boolean appendFile(String path, String text)
    {
        try (FileOutputStream os = new FileOutputStream(path, true)) {
            os.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** yyyy-mm-dd hh:mm:ss.fff */
    public static String jdbcDateFromCal(Calendar cal)
    {
        return new Timestamp(cal.getTimeInMillis()).toString();
    }

    public static Calendar calendarFromJDBCString(String s)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Timestamp.valueOf(s.trim()).getTime());
        return cal;
    }

    public static String fileFromSpec(String spec)
    {
        return new File(spec).getName();
    }

    public static String pathFromSpec(String spec)
    {
        String p = new File(spec).getParent();
        return p == null ? "" : p + File.separator;
    }

    public static String replaceAll(String s, String what, String with)
    {
        if (s == null || what == null || what.length() == 0)
            return s;
        return s.replace(what, with == null ? "" : with);
    }

    public static StringBuffer getRequestUrl(HttpServletRequest request)
    {
        return new StringBuffer(request.getRequestURL());
    }

    /** a relative folder name for the blob with the given key (same key, same folder) */
    public static String getBLOBDir(String key)
    {
        int h = key.hashCode();
        return String.format("%03d/%03d", (h >>> 8) % 1000, (h & 0xff));
    }

    /** the host's password encryption is not rebuilt: the value comes back as it is */
    public static String decryptString(String s)
    {
        return s;
    }
}
