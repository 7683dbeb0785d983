/*
 * Implements IList over a flat map of cells, keeping names, a key column and a 1-based row cursor.
 * One constructor fills it from a parsed TableData, while the static helpers build an empty client
 * data list and add cells one at a time. Cursor moves update mCurRow and mbDone, and getValue
 * reads the cell at the current row. Fetching file data for indirect columns is left to
 * subclasses, which decide where the bytes come from.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.IntStatus;
import COM.FutureTense.Util.TableData;

import java.util.HashMap;
import java.util.Vector;

public abstract class Tlist implements IList {
    String mName;
    String mTablename;
    boolean mbEmpty = true;
    boolean mbDone = false;

    int mCols = 0;
    int mRows = 0;
    /**
     * Rows count from 1, and the cursor starts on the first row.
     */
    int mCurRow = 1;

    IntStatus is = new IntStatus();

    Vector mColNames;
    Vector mIndirectColNames;
    /**
     * Cells are keyed by row and column name; see getkey.
     */
    HashMap mValues;    // rather then a 2d array 

    String mKey = null;

    ///////////////////////////////////
    // Client-side data list support //
    ///////////////////////////////////

    /** Create a IList that is nothing more than data blobs.  will accept data
        via setValue() Tlist static method. */
    protected static Tlist createClientDataList(String name, String key, String cols[]) {
        clientDataList cdl = new clientDataList();

        cdl.mTablename = name;
        cdl.mName = name;

        cdl.mCols = cols.length;
        cdl.mColNames = new Vector(cdl.mCols);
        cdl.mIndirectColNames = new Vector(cdl.mCols);

        for (int i = 0; i < cdl.mCols; i++) {
            String s = cols[i];
            cdl.mColNames.addElement( s );

            // Columns whose names start with "url" are also recorded as indirect columns, which
            // are the ones packUpLoads uploads.
            if (s.startsWith("url")) {
                cdl.mIndirectColNames.addElement( s );
            }
        }

        // With a null key, cols must not be empty, because column 0 becomes the key.
        if (key == null) {
            cdl.mKey = (String)cdl.mColNames.elementAt(0);
        } else {
            cdl.mKey = key;
        }

        cdl.mValues = new HashMap();

        return cdl;
    }

    /** Add data to a client data list. */
    protected static boolean setValue(Tlist list, String column, int row, String data) {
        try {
            clientDataList cdl = (clientDataList)list;
            cdl.setValue(column, row, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    ///////////////////////////////////
    // Server-side data list support //
    ///////////////////////////////////

    protected Tlist() {}

    /**
     * Copies the column names and every cell. The key is the last column whose schema contains
     * "KEY" in any case, or column 0 if none does, so the table needs at least one column. No
     * indirect columns are recorded here, so numIndirectColumns is 0 for parsed lists.
     */
    public Tlist(TableData td) {
        // get the columnnames
        mTablename = mName = td.getTableName();
        mCols = td.getColumnCount();
        mColNames = new Vector(mCols);
        mIndirectColNames = new Vector();

        String lookfor = "Key".toUpperCase();

        int i;
        for (i = 0; i < mCols; i++) {
            mColNames.addElement( td.getHeader(i) );

            if (td.getSchema(i).toUpperCase().indexOf(lookfor) > -1) {
                mKey = (String)mColNames.elementAt(i);
            }
        }

        if (mKey == null) {
            mKey = (String)mColNames.elementAt(0);
        }

        // set the data cells
        mValues = new HashMap();
        for (i = 0; i < mCols; i++) {
            String colname = (String)mColNames.elementAt(i);

            for (int j = 0; j < td.getRowCount(); j++) {
                // Table rows are 0-based and list rows are 1-based.
                setValue( colname, j + 1 , td.getCell(j, i) );
            }
        }
    }

    protected void setValue(String colname, int rownum, String data) {
        // Overwrites any existing cell. mRows tracks the highest row ever set, so setting only row
        // 5 makes numRows 5, with rows 1 to 4 empty.
        mValues.put( getkey(colname, rownum) , data );
        mbEmpty = false;

        if (rownum > mRows) {
            mRows = rownum;
        }
    }

    private String getkey(String colname, int rownum) {
        // For example, row 3 and column "name" give "3-name".
        return Integer.toString(rownum) + "-" + colname;
    }

    public String getName()  { return mName; }
    public boolean hasData() { return !mbEmpty; }

    public int numColumns()  { return mCols; }  // cols
    public int currentRow()  { return mCurRow; }
    public int numRows() { return mRows; }
    public boolean atEnd() { return mbDone; }

    public String getValue( String columname ) throws NoSuchFieldException {
        // Returns null for a cell that was never set, or for an unknown column, instead of
        // throwing.
        return (String)mValues.get( getkey(columname, mCurRow) );
    }

    public int numIndirectColumns() {
        return mIndirectColNames.size();
    }

    public String getIndirectColumnName(int i) {
        return(String)mIndirectColNames.elementAt(i);
    }

    /** to be handled by sub-classes!
        this is just to appease the IList interface! */
    public Object getObject( String colname ) throws NoSuchFieldException {
        throw new NoSuchFieldException( colname );
    }

    public abstract byte[] getFileData( String columname ) throws IllegalArgumentException, NoSuchFieldException;

    // this should be rewritten to skip the byte[] -> String intermediary step
    public String getFileString( String columname ) throws IllegalArgumentException, NoSuchFieldException {
        // return a string from the byte[] array
        return new String( getFileData(columname) );
    }

    /**
     * A null name returns false.
     */
    protected boolean checkCol(String n) {
        try {
            return n.startsWith("url");
        } catch (Exception e) {
            return false;
        }
    }

    public void flush() {
        // Afterwards numRows and numColumns are 0 and hasData is false, while mIndirectColNames
        // and mCurRow are left unchanged.
        mbEmpty = true;
        mRows = 0;
        mCols = 0;
        mValues = null;
        mColNames = null;
    }

    public String getColumnName(int i) throws ArrayIndexOutOfBoundsException {
        return (String)mColNames.elementAt(i);
    }

    protected String getOrigCol(int i) throws ArrayIndexOutOfBoundsException {
        return (String)mColNames.elementAt(i);
    }

    public boolean moveTo(int i) {
        // Outside 1 to mRows the cursor stays where it was and atEnd becomes true. On an empty
        // list every move fails.
        if (i > mRows || i < 1) {
            mbDone = true;
            return false;
        }

        mCurRow = i;
        mbDone = false;
        return true;
    }

    public boolean moveToRow(int cmd , int v ) {
        switch (cmd) {
            case -2:
                // last row
                return moveTo(mRows);

            case -1:
                // previous row
                return moveTo(mCurRow-1);

            case 0:
                // first row
                return moveTo(1);

            case 1:
                // next row
                return moveTo(mCurRow+1);

            case 3:
                // explicit row
                return moveTo(v);
        }

        // Any other command returns false without moving the cursor or changing mbDone.
        return false;
    }

    public void rename(String nn) {
        mName = nn;
    }

    public boolean stringInList(String item) {
        return false;
    }

    public IList clone(String newname) {
        return null;
    }
}
