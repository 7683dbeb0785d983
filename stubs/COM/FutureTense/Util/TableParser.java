/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * reads back the HTML table that TableData.exportHTML writes.
 */
package COM.FutureTense.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableParser
{
    private static final Pattern TABLE = Pattern.compile("<table name=\"([^\"]*)\"[^>]*>(.*?)</table>", Pattern.DOTALL);
    private static final Pattern ROW = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL);
    private static final Pattern HEAD = Pattern.compile("<th schema=\"([^\"]*)\">(.*?)</th>", Pattern.DOTALL);
    private static final Pattern CELL = Pattern.compile("<td( null=\"1\")?>(.*?)</td>", Pattern.DOTALL);

    /** the first table in s, or null when s holds none */
    public TableData Parse(String s)
    {
        Matcher t = s == null ? null : TABLE.matcher(s);
        if (t == null || !t.find())
            return null;
        TableData td = new TableData();
        td.setTableName(TableData.unesc(t.group(1)));
        Matcher r = ROW.matcher(t.group(2));
        int row = -1;
        while (r.find()) {
            if (row < 0) {
                Matcher h = HEAD.matcher(r.group(1));
                for (int c = 0; h.find(); c++)
                    td.addHeader(c, TableData.unesc(h.group(2)), TableData.unesc(h.group(1)), 1);
            } else {
                Matcher c = CELL.matcher(r.group(1));
                for (int col = 0; c.find(); col++)
                    td.addCell(row, col, c.group(1) != null ? null : TableData.unesc(c.group(2)));
            }
            row++;
        }
        return td;
    }
}
