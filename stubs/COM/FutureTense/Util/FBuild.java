/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the host's build version, taken from the jar manifest or the system property cs.build.
 */
package COM.FutureTense.Util;

public class FBuild
{
    public static String getVersion(String what)
    {
        String v = FBuild.class.getPackage() == null ? null : FBuild.class.getPackage().getImplementationVersion();
        return System.getProperty("cs.build", v == null ? "stand-in 1.0" : v);
    }

    public static void main(String[] args)
    {
        System.out.println(getVersion(null));
    }
}
