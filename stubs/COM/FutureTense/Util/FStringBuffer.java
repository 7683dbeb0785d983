/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a string buffer with replace-all.
 */
package COM.FutureTense.Util;

public class FStringBuffer
{
    private StringBuilder sb;

    public FStringBuffer(String s) { sb = new StringBuilder(s == null ? "" : s); }

    public FStringBuffer(FStringBuffer f) { sb = new StringBuilder(f.toString()); }

    public FStringBuffer replaceAll(String what, String with)
    {
        if (what != null && what.length() > 0)
            sb = new StringBuilder(sb.toString().replace(what, with == null ? "" : with));
        return this;
    }

    public String toString() { return sb.toString(); }
}
