/*
 * Stand-in for the Content Server host's path helper, written for this project: it hands the name
 * on to java.nio.
 */
package oracle.sites.nio;

import java.nio.file.Path;
import java.nio.file.Paths;

public class nioPath
{
    public static Path get(String name)
    {
        return Paths.get(name);
    }
}
