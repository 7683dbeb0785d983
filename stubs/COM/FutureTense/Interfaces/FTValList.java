/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a name -> FTVAL table used for seed arguments, CatalogManager commands and form posts.
 */
package COM.FutureTense.Interfaces;

import java.util.Hashtable;

public class FTValList extends Hashtable
{
    public static final int STRING = 1;
    public static final int BLOB = 5;
    public static final int OBJECT = 13;

    public FTVAL getVal(String name)
    {
        return (FTVAL)get(name);
    }

    public void setVal(String name, int type, Object obj)
    {
        put(name, new FTVAL(type, obj));
    }

    public String getValString(String name)
    {
        FTVAL v = getVal(name);
        return v == null ? null : v.GetString();
    }

    public void setValString(String name, String value)
    {
        if (value == null)
            remove(name);
        else
            setVal(name, STRING, value);
    }

    public void setValBLOB(String name, byte[] value)
    {
        setVal(name, BLOB, value);
    }

    public boolean removeAll()
    {
        clear();
        return true;
    }

    public int count()
    {
        return size();
    }
}
