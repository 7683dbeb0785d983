/*
 * Serializes one or more ILists into an HTML table stream and writes, after each table, a status
 * code naming the list, so MIMEDataToIList can split the stream back into named lists. Each list
 * is copied column by column and row by row into a TableData, exported as HTML, and then followed
 * by its status code. Output goes either into an internal byte buffer kept in mBytes or straight
 * to a caller's stream. packUpLoads sends the file behind each indirect column cell through the
 * connector, under a prefixed name that the receiving side looks up again.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.TableData;
import COM.FutureTense.Util.ftStatusCode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

class IListToHTML extends ListPackage {

    IListToHTML() {
    }

    /** push out the data files for our URL lists */
    public void packUpLoads(IList ilist, ApiConnector api) throws Exception {
        // Only a Tlist has indirect columns, so any other IList fails this cast. Rows are visited
        // from 1 to numRows, and a failed move ends the upload with an exception. Each indirect
        // cell value is treated as a file name: a value "a.gif" is sent under sIndirectFileHack
        // followed by "a.gif", the same key llist.getFileData reads on the receiving side.
        Tlist list = (Tlist)ilist;

        int cols = list.numIndirectColumns();
        int rows = list.numRows();

        try {
            for (int ii = 0; ii < rows; ii++) {
                if (!list.moveTo(ii+1)) {
                    throw new Exception("Failed to move to row "+(ii+1));
                }

                String row = Integer.toString(ii);

                for (int jj = 0; jj < cols; jj++) {
                    // get column name
                    String colname  = list.getIndirectColumnName(jj);

                    // get the file name from the cell
                    String value = list.getValue(colname);
                    String name = sIndirectFileHack + value;

                    // write out the file
                    api.putFile(name, value);
                }
            }
        } catch (Exception e) {
// Reports the failure on standard output, then rethrows so the caller still sees it.
System.out.println("Exception packing upload files!");
e.printStackTrace();
            throw e;
        }
    }

    /**
     * Wraps the single name, key and list into one-element arrays and buffers the output into
     * mBytes.
     */
    protected IListToHTML(String listName, String keycol, IList list, String encoding) throws NoSuchFieldException, IOException {
        String names[] = new String[1];
        String keys[] = new String[1];
        IList lists[] = new IList[1];
        names[0] = listName;
        lists[0] = list;
        keys[0] = keycol;

        ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
        init(names, keys, lists, bs, encoding);
        mBytes = bs.toByteArray();
    }

    protected IListToHTML(String listNames[], String keys[], IList lists[], String encoding) throws NoSuchFieldException, IOException {
        ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
        init(listNames, keys, lists, bs, encoding);
        mBytes = bs.toByteArray();
    }

    /**
     * Writes straight to the caller's stream. mBytes stays null here, so getBytes, getString and
     * tableStream have no buffered data for this package.
     */
    protected IListToHTML(String listNames[], String keys[], IList lists[], OutputStream os, String encoding) throws NoSuchFieldException, IOException {
        init(listNames, keys, lists, os, encoding);
    }

    /**
     * listNames and keys must be at least as long as lists, which sets the loop count. A null
     * encoding uses the platform default charset for both the HTML and the status code.
     */
    private void init(String listNames[], String keys[], IList lists[], OutputStream os, String encoding) throws NoSuchFieldException, IOException {
        int sz = lists.length;
        BufferedOutputStream bos = new BufferedOutputStream(os);

        for (int i = 0; i < sz; i++) {
            IList list = lists[i];
            String listname = listNames[i];
            mLists.put(listname, list);

            TableData td = new TableData();
            // The table takes the list's own name, while the status code written afterwards
            // carries listname, which the parser prefers.
            td.setTableName( list.getName() );

            String keyname = keys[i];

            // parse each column
            int cols = list.numColumns();
            for (int colnum = 0; colnum < cols; colnum++) {
                String cname = list.getColumnName(colnum);
                String schema;
                // A null keyname matches no column, so no header is marked Key and the Tlist
                // rebuilt on the other side falls back to column 0.
                if (cname.equalsIgnoreCase(keyname)) {
                    schema = "Key";
                } else {
                    schema = "Unknown ";  // dont know what else to put here
                }

                td.addHeader( colnum, cname , schema, 1 );
            }

            // add cell data
            int row = 1;
            if (list.hasData()) {
                // Rows are read from 1 until moveTo fails and are stored 0-based in the table. A
                // list without data produces a header-only table.
                while (list.moveTo(row)) {
                    for (int colnum = 0; colnum < cols; colnum++) {
                        String name = list.getColumnName(colnum);
                        String value = list.getValue( name );

                        td.addCell( row-1, colnum, value );
                    }

                    row++;
                }
            }

            // and dump out the HTML for the table
            OutputStreamWriter osw;
            if (encoding != null) {
                osw = new OutputStreamWriter(os, encoding);
            } else {
                osw = new OutputStreamWriter(os);
            }

            try {
                PrintWriter pw = new PrintWriter(osw);
                try {
                    td.exportHTML( null , sDBHack , false, pw );
                } finally {
                    pw.flush();
                }
            } finally {
                // The writers are flushed rather than closed. This pushes the encoded HTML into os
                // before the status code bytes go directly to it, which keeps the two in order,
                // and it leaves os open for the next list.
                osw.flush();
            }

            // and dump a ftStatusCode to track the list "packaged"
            ftStatusCode code = new ftStatusCode();
            code.setError( 0 );
            code.setCommand( sPackagedList );
            code.setResult( true );
            code.addParam("listname", listname);

            // The status code tags the table just written as a packaged list called listname.
            if (encoding != null) {
                os.write(code.getString().getBytes(encoding));
            } else {
                os.write(code.getString().getBytes());
            }
        }

        // and flush the data out
        os.flush();
    }
}
