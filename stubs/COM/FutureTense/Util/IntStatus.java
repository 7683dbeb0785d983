/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a mutable int status holder.
 */
package COM.FutureTense.Util;

public class IntStatus
{
    public int mValue;
}
