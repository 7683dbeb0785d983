/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * one typed value of an FTValList.
 */
package COM.FutureTense.Interfaces;

public class FTVAL
{
    private final int type;
    private final Object obj;

    public FTVAL(int type, Object obj)
    {
        this.type = type;
        this.obj = obj;
    }

    public int GetType() { return type; }

    public Object GetObj() { return obj; }

    public String GetString() { return obj == null ? null : obj instanceof byte[] ? new String((byte[])obj) : obj.toString(); }

    public String toString() { return GetString(); }
}
