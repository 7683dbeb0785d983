/*
 * Parses a packaged stream back into named lists. It cuts the text into blocks, each ending just
 * after a "<!--FTCS" marker and its closing "-->". Each block is parsed as a table and named from
 * the listname parameter of the block's status code. A table becomes an llist when built with ICS,
 * whose file columns read uploaded request inputs, or an rlist when built with a connection, whose
 * file columns fetch data remotely by the row's key. Results go into the shared mLists and mCodes
 * maps.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.TableData;
import COM.FutureTense.Util.TableParser;
import COM.FutureTense.Util.ftStatusCode;

class MIMEDataToIList extends ListPackage {
    public void packUpLoads(IList list, ApiConnector json) throws Exception {
        throw new Exception("Unsupported method in MIMEDataToIList/packUpLoads");
    }

    // fetch flag passed in with a remote connection
    boolean mbFetch = false;

    //----------------------------------------------------
    // local List Class
    //----------------------------------------------------
    class llist extends Tlist {
        ICS mICS = null;

        protected llist(ICS ics, TableData td) {
            super(td);
            mICS = ics;
        } 

        /**
         * Only columns whose names start with "url" hold files. The cell value is the file name,
         * and the bytes come from the request input named with the same prefix packUpLoads used
         * when sending. Any failure, including a missing input, becomes NoSuchFieldException.
         */
        public byte[] getFileData(String colname) throws IllegalArgumentException, NoSuchFieldException {
            if (checkCol(colname)) {
                try {
                    String filename = getValue(colname);
                    String inputKey = sIndirectFileHack + filename;
                    FTVAL val = mICS.GetCgi(inputKey);

                    return (byte[])val.GetObj();
                } catch (Exception e) {
                    // file not found?!?!
                    throw new NoSuchFieldException( colname );
                }
            } else {
                // request for file data where there is none!
                throw new NoSuchFieldException( colname );
            }
        }
    }

    //----------------------------------------------------
    // remote List Class
    //----------------------------------------------------
    class rlist extends Tlist {
        CSConnection mCS = null;
        boolean bFetch;

        protected rlist(CSConnection cs, TableData td, boolean bFetch) {
            super(td);
            mCS = cs;
            this.bFetch = bFetch;
        } 

        /**
         * Asks the connection for one cell of the remote table, chosen by the key column's value
         * in the current row. The raw data is returned only when both the retrieve call and the
         * connection status report success.
         */
        public byte[] getFileData(String colname) throws IllegalArgumentException, NoSuchFieldException {
            // retrieve the file column from the remote table by the row's key
            if (checkCol(colname) && mCS.retrieve(mTablename, mKey, getValue(mKey), colname)) {
                if (mCS.getStatus().getResult()) {
                    return mCS.getRawData();
                }
            }

            throw new NoSuchFieldException( colname );
        }
    }



    protected MIMEDataToIList() {
    }

    protected MIMEDataToIList(ICS ics, String buffer) {
        parse(ics, true, false, buffer);
    }

    protected MIMEDataToIList(CSConnection connection, boolean bFetch, String buffer) {
        parse(connection, false, bFetch, buffer);
        mbFetch = bFetch;
    }

    /**
     * router must be an ICS when bLocal is true and a CSConnection otherwise. Both maps are
     * cleared first, so a parser holds only the lists from its last buffer.
     */
    private void parse(Object router, boolean bLocal, boolean bFetch, String buffer) {
        IList list;
        String tbl;
        int index = 0;
        int newindex = 0;

        // wipe the array of found lists
        mLists.clear();
        mCodes.clear();

        // walk each "<!--FTCS ... -->" terminated block
        while ((newindex = blockEnd(buffer, index)) != -1) {
            tbl = null;

            try {
                // Each block runs from the end of the previous one, so any text before a marker
                // belongs to the block that follows. Text after the last "-->" is ignored.
                tbl = buffer.substring( index , newindex );
            } catch (Exception e) {
e.printStackTrace();
                return ;
            }

            TableParser p = new TableParser();
            TableData td = p.Parse( tbl );
            // A block that the parser cannot read as a table is skipped, and no list or code is
            // recorded for it.
            if (td != null ) {
                if (bLocal) {
                    list = new llist((ICS)router, td);
                } else {
                    list = new rlist((CSConnection)router, td, bFetch);
                }

                ftStatusCode code = new ftStatusCode();
                code.setFromData( tbl );
                FTValList params = code.getParams();
                String listname = params.getValString("listname");
                if (listname == null) {
                    // Used when the status code carries no listname. A later block with the same
                    // name replaces an earlier one.
                    listname = td.getTableName();
                }

                mLists.put(listname, list);
                mCodes.put(listname, code);
            }

            index = newindex;
        }
    }

    final static int endtaglen = "-->".length();

    /**
     * Returns -1 if no marker remains or the marker has no closing "-->". For example, a marker at
     * 100 with "-->" at 120 gives 123, which is where the next search starts.
     */
    private int blockEnd(String buffer, int index) {
        index = buffer.indexOf("<!--FTCS", index);
        if (index > -1) {
            index = buffer.indexOf("-->", index);
            if (index > 0) {
                index += endtaglen;
            }
        }

        return index;
    }
}
