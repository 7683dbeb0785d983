/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a named table of headers (name, schema) and string cells, exported as an HTML table that
 * TableParser reads back.
 */
package COM.FutureTense.Util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TableData
{
    private String name;
    private final List<String[]> headers = new ArrayList<>();   // {name, schema}
    private final List<List<String>> rows = new ArrayList<>();

    public void setTableName(String n) { name = n; }
    public String getTableName() { return name; }

    public void addHeader(int col, String colName, String schema, int width)
    {
        while (headers.size() <= col)
            headers.add(new String[] {"", ""});
        headers.set(col, new String[] {colName, schema == null ? "" : schema});
    }

    public void addCell(int row, int col, String value)
    {
        while (rows.size() <= row)
            rows.add(new ArrayList<>());
        List<String> r = rows.get(row);
        while (r.size() <= col)
            r.add(null);
        r.set(col, value);
    }

    public int getColumnCount() { return headers.size(); }
    public int getRowCount() { return rows.size(); }
    public String getHeader(int col) { return headers.get(col)[0]; }
    public String getSchema(int col) { return headers.get(col)[1]; }

    public String getCell(int row, int col)
    {
        List<String> r = rows.get(row);
        return col < r.size() ? r.get(col) : null;
    }

    /** writes the table as HTML; title and database name only go into the table's attributes */
    public void exportHTML(String title, String database, boolean bBorder, PrintWriter pw)
    {
        pw.print("<table name=\"" + esc(name) + "\"" + (database == null ? "" : " database=\"" + esc(database) + "\"")
                 + (bBorder ? " border=\"1\"" : "") + ">\n<tr>");
        for (String[] h : headers)
            pw.print("<th schema=\"" + esc(h[1]) + "\">" + esc(h[0]) + "</th>");
        pw.print("</tr>\n");
        for (int r = 0; r < rows.size(); r++) {
            pw.print("<tr>");
            for (int c = 0; c < headers.size(); c++) {
                String v = getCell(r, c);
                pw.print(v == null ? "<td null=\"1\"></td>" : "<td>" + esc(v) + "</td>");
            }
            pw.print("</tr>\n");
        }
        pw.print("</table>\n");
    }

    static String esc(String s)
    {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unesc(String s)
    {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
