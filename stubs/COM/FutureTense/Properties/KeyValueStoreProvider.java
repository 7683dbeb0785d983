/*
 * Stand-in for the Content Server host's settings provider, written for this project: getStore()
 * reads the properties file named by the system property cs.settings (default
 * src/main/webapp/WEB-INF/cs.properties, beside the web app's web.xml) and reads it again when the
 * file changes.
 */
package COM.FutureTense.Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class KeyValueStoreProvider
{
    public static final String SETTINGS_PROPERTY = "cs.settings";
    public static final String DEFAULT_SETTINGS = "src/main/webapp/WEB-INF/cs.properties";

    private static String s_file;
    private static long s_modified;
    private static KeyValueStore s_store;

    public static synchronized KeyValueStore getStore()
    {
        File f = new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS));
        if (s_store == null || !f.getPath().equals(s_file) || f.lastModified() != s_modified)
        {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f))
            {
                p.load(in);
            }
            catch (java.io.IOException e)
            {
                throw new UncheckedIOException("Cannot read settings " + f.getAbsolutePath(), e);
            }
            s_file = f.getPath();
            s_modified = f.lastModified();
            s_store = new KeyValueStore(p);
        }
        return s_store;
    }
}
