/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the server's home and config folders (system properties cs.home / cs.config, default:
 * the current folder and its config/ subfolder).
 */
package COM.FutureTense.Util;

import java.io.File;

public class Utils
{
    public static String getHomeDirectory(boolean bSlash)
    {
        return dir(System.getProperty("cs.home", System.getProperty("user.dir")), bSlash);
    }

    public static String getConfigDirectory(boolean bSlash)
    {
        return dir(System.getProperty("cs.config", getHomeDirectory(true) + "config"), bSlash);
    }

    private static String dir(String d, boolean bSlash)
    {
        if (d.endsWith(File.separator))
            d = d.substring(0, d.length() - 1);
        return bSlash ? d + File.separator : d;
    }
}
