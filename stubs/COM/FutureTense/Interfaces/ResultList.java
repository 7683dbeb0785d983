/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * the IList that ICS gives for query results (rows copied from a JDBC ResultSet; column names
 * are matched without regard to case; an SQL NULL reads as ""; "url" columns name a file under
 * the blob folder).
 */
package COM.FutureTense.Interfaces;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class ResultList implements IList
{
    private String name;
    private final List<String> cols;
    private final List<String[]> rows;
    private int cur = 1;

    ResultList(String name, ResultSet rs, int limit) throws SQLException
    {
        this.name = name;
        ResultSetMetaData md = rs.getMetaData();
        cols = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++)
            cols.add(md.getColumnLabel(i).toLowerCase());
        rows = new ArrayList<>();
        while ((limit < 0 || rows.size() < limit) && rs.next()) {
            String[] r = new String[cols.size()];
            for (int i = 0; i < r.length; i++)
                r[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
            rows.add(r);
        }
    }

    private ResultList(String name, List<String> cols, List<String[]> rows)
    {
        this.name = name;
        this.cols = cols;
        this.rows = rows;
    }

    private int col(String c) throws NoSuchFieldException
    {
        int i = c == null ? -1 : cols.indexOf(c.toLowerCase());
        if (i < 0)
            throw new NoSuchFieldException(c);
        return i;
    }

    public String getName() { return name; }
    public boolean hasData() { return !rows.isEmpty(); }
    public int numColumns() { return cols.size(); }
    public int currentRow() { return cur; }
    public int numRows() { return rows.size(); }
    public boolean atEnd() { return cur > rows.size(); }

    public String getValue(String c) throws NoSuchFieldException
    {
        int i = col(c);
        return atEnd() ? null : rows.get(cur - 1)[i];
    }

    public int numIndirectColumns() { return 0; }
    public String getIndirectColumnName(int i) { return null; }

    public Object getObject(String c) throws NoSuchFieldException { return getValue(c); }

    public byte[] getFileData(String c) throws IllegalArgumentException, NoSuchFieldException
    {
        String v = getValue(c);
        if (v == null || v.length() == 0)
            throw new IllegalArgumentException("no file in " + c);
        try {
            return Files.readAllBytes(new File(ICS.blobFolder(), v).toPath());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot read " + v, e);
        }
    }

    public String getFileString(String c) throws IllegalArgumentException, NoSuchFieldException
    {
        return new String(getFileData(c));
    }

    public void flush() { rows.clear(); cur = 1; }

    public String getColumnName(int i) throws ArrayIndexOutOfBoundsException
    {
        if (i < 0 || i >= cols.size())
            throw new ArrayIndexOutOfBoundsException(i);
        return cols.get(i);
    }

    public boolean moveTo(int i)
    {
        if (i < 1 || i > rows.size())
            return false;
        cur = i;
        return true;
    }

    public boolean moveToRow(int cmd, int v)
    {
        switch (cmd) {
            case 1:  cur = Math.min(cur + 1, rows.size() + 1); return !atEnd();
            case 2:  return moveTo(cur - 1);
            case 3:  return moveTo(v);
            default: return false;
        }
    }

    public void rename(String newName) { name = newName; }

    public boolean stringInList(String item)
    {
        for (String[] r : rows)
            for (String v : r)
                if (item != null && item.equals(v))
                    return true;
        return false;
    }

    public IList clone(String newName)
    {
        return new ResultList(newName, cols, new ArrayList<>(rows));
    }
}
