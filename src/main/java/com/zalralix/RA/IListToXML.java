/*
 * Packages lists exactly as IListToHTML does and inherits its table output. It repeats the same
 * upload step, sending each indirect column's file through the connector under the prefixed name.
 * It declares no constructor of its own, so a new instance holds no lists or bytes.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.IList;

class IListToXML extends IListToHTML {
    /** push out the data files for our URL lists */
    public void packUpLoads(IList ilist, ApiConnector api) throws Exception {
        Tlist list = (Tlist)ilist;

        int cols = list.numIndirectColumns();
        int rows = list.numRows();

        try {
            for (int ii = 0; ii < rows; ii++) {
                // Same 1-based row walk as the parent; a row that cannot be reached aborts the
                // upload.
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
System.out.println("Exception packing upload files!");
e.printStackTrace();
            throw e;
        }
    }
}
