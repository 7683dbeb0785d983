/*
 * A client-side Tlist that holds only data blobs set through Tlist.setValue. Its "url" columns
 * name local files: getFileData reads the file named in the current row's cell, the same file
 * IListToHTML.packUpLoads uploads for that cell.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.Utilities;

class clientDataList extends Tlist {

    clientDataList() {
    }

    public byte[] getFileData(String colname) throws IllegalArgumentException, NoSuchFieldException {
        if (checkCol(colname)) {
            String filename = getValue(colname);
            if (filename != null && Utilities.fileExists(filename)) {
                return Utilities.readByteFile(filename);
            }
        }
        throw new NoSuchFieldException( colname );
    }
}
