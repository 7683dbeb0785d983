/*
 * Common base for converting lists to and from the packaged HTML stream. Static factories choose
 * the direction: IListToHTML writes lists out and MIMEDataToIList reads them back. Whichever
 * subclass is built fills mLists, plus mCodes when parsing, both keyed by list name, and the
 * buffered writers leave the packaged bytes in mBytes. The accessors then read those shared
 * fields, and the client data helpers forward to Tlist.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ListPackage {
    /**
     * ClientSeed reads the names of the lists to unpack from the request variable with this name.
     */
    protected static final String sListOfLists  = "$$listOfLists-package";
    /**
     * Prefix that joins an indirect cell's file name to the key under which the file is uploaded
     * and later looked up.
     */
    protected static final String sIndirectFileHack = "$$URLIndirectHack_";
    protected static final String sDBHack = "transport only";
    /**
     * Command set on the status code written after each packaged table.
     */
    protected static final String sPackagedList = "packagedList";

    /**
     * Stays null unless a subclass buffers its output, as the IListToHTML builders that take no
     * stream do.
     */
    protected byte mBytes[] = null;
    /**
     * Maps list name to IList. A later list with the same name replaces an earlier one.
     */
    protected HashMap mLists = new HashMap();
    /**
     * Filled only by the parser, holding the status code read from each block under the same key
     * used in mLists.
     */
    protected HashMap mCodes = new HashMap();

    protected abstract void packUpLoads(IList list, ApiConnector json) throws Exception;

    public String getString() {
        // Decodes with the platform default charset.
        return new String( getBytes() );
    }

    public String getString(String encoding) throws UnsupportedEncodingException {
        if (encoding == null) {
            return new String( getBytes() );
        } else {
            return new String( getBytes(), encoding );
        }
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public IList[] getILists() {
        // Order follows HashMap iteration, not the order in which lists were added or parsed;
        // getCodes behaves the same way.
        int sz = mLists.size();
        IList l[] = new IList[sz];

        int i = 0;
        Iterator it = mLists.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry e = (Map.Entry)it.next();
            l[i++] = (IList)e.getValue();
        }

        return l;
    }

    public IList findList(String listname) {
        return(IList)mLists.get(listname);
    }

    public ftStatusCode findCode(String listname) {
        return (ftStatusCode)mCodes.get(listname);
    }

    public ftStatusCode[] getCodes() {
        int sz = mCodes.size();
        ftStatusCode c[] = new ftStatusCode[sz];

        int i = 0;
        Iterator it = mCodes.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry e = (Map.Entry)it.next();
            c[i++] = (ftStatusCode)e.getValue();
        }

        return c;
    }

    /** return the packaged bytes as a stream */
    public InputStream tableStream() {
        // Each call returns a new stream positioned at the start of mBytes.
        return new ByteArrayInputStream( mBytes );
    }

    /** This will parse the MIME data and create client lists ( Tlist ) */
    public static ListPackage ParsedMIME(CSConnection connection, boolean bFetch, String buffer) {
        // Builds remote lists, whose file data is fetched over the connection.
        return new MIMEDataToIList(connection, bFetch, buffer);
    }

    /** This will parse the MIME data and create client lists ( Tlist ) */
    public static ListPackage ParsedMIME(ICS ics, String buffer) {
        // Builds local lists, whose file data comes from the current request's uploaded inputs.
        return new MIMEDataToIList(ics, buffer);
    }

    /** turn a IList instance into its HTML DB Stream representation! */
    public static ListPackage HTML(String listName, String keycol, IList list) throws NoSuchFieldException, IOException {
        return HTML(listName, keycol, list, null);
    }

    /** turn a IList instance into its HTML DB Stream representation! */
    public static ListPackage HTML(String listName, String keycol, IList list, String encoding) throws NoSuchFieldException, IOException {
        return new IListToHTML(listName, keycol, list, encoding);
    }

    /** turn a IList array instance into its HTML DB Stream representation! */
    public static ListPackage HTML(String listNames[], String keys[], IList lists[]) throws NoSuchFieldException, IOException {
        // The cast selects the String encoding overload, since a bare null would also match the
        // OutputStream one.
        return HTML(listNames, keys, lists, (String)null);
    }

    /** turn a IList array instance into its HTML DB Stream representation! */
    public static ListPackage HTML(String listNames[], String keys[], IList lists[], String encoding) throws NoSuchFieldException, IOException {
        return new IListToHTML(listNames, keys, lists, encoding);
    }

    /** turn a IList array instance into its HTML DB Stream representation!
        output will get dumped out on the stream */
    public static ListPackage HTML(String listNames[], String keys[], IList lists[], OutputStream os) throws NoSuchFieldException, IOException {
        return HTML(listNames, keys, lists, os, null);
    }

    /** turn a IList array instance into its HTML DB Stream representation!
        output will get dumped out on the stream */
    public static ListPackage HTML(String listNames[], String keys[], IList lists[], OutputStream os, String encoding) throws NoSuchFieldException, IOException {
        return new IListToHTML(listNames, keys, lists, os, encoding);
    }

    /**
     * Forwards to Tlist. With a null key, the first column becomes the key.
     */
    public static IList createClientDataList(String name, String key, String cols[]) {
        return Tlist.createClientDataList(name, key, cols);
    }

    /** sort of from the Tlist class, just for convenience sake ( dont want to have to
        cast around in the caller ) */
    public static boolean setValue(IList list, String column, int row, String data) {
        // Any failure, including a list that is not a Tlist, returns false instead of throwing.
        try {
            return Tlist.setValue((Tlist)list, column, row, data);
        } catch (Exception e) {
            return false;
        }
    }

}
