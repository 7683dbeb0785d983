/*
 * Stand-in for the Content Server host API (COM.FutureTense), written for this project:
 * a named result list (rows of named columns) with a row cursor starting at row 1.
 */
package COM.FutureTense.Interfaces;

public interface IList
{
    String getName();
    boolean hasData();
    int numColumns();
    int currentRow();
    int numRows();
    boolean atEnd();
    String getValue(String column) throws NoSuchFieldException;
    int numIndirectColumns();
    String getIndirectColumnName(int i);
    Object getObject(String column) throws NoSuchFieldException;
    byte[] getFileData(String column) throws IllegalArgumentException, NoSuchFieldException;
    String getFileString(String column) throws IllegalArgumentException, NoSuchFieldException;
    void flush();
    String getColumnName(int i) throws ArrayIndexOutOfBoundsException;
    /** moves to row i (1-based) */
    boolean moveTo(int i);
    /** cmd 1 = next row, 2 = previous row, 3 = row v; false when no such row */
    boolean moveToRow(int cmd, int v);
    void rename(String newName);
    boolean stringInList(String item);
    IList clone(String newName);
}
