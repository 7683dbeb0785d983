/*
 * Runs as a template seed. It takes the ICS object out of the incoming value list, rebuilds any
 * packaged lists named in the request variables and registers them with ICS, then copies every ICS
 * variable into the input list. It then hands everything to worker and streams the string worker
 * returns. Subclasses change behaviour by overriding worker, while Execute fixes the order of
 * those steps and turns the outcome into a status code string. addListToOutput lets a worker
 * stream a list back out in packaged HTML form.
 */
package com.zalralix.RA;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.ftStatusCode;
import COM.FutureTense.XML.Template.Seed;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientSeed implements Seed {
    private static final String sDone = "<!--ClientSeed execute done-->";

    /** override this! */
    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {
        // The default worker sends only this marker comment, so a seed that does not override it
        // still produces output and a success status.
        return sDone;
    }

    protected static Log getLog() {
        return LogFactory.getLog("oracle.wcsites");
    }

    /** get the lists and then call worker! */
    public String Execute(FTValList vIn, FTValList vOut) {
        ICS ics = null;
        ftStatusCode code = new ftStatusCode();

        try {
            String listname = null;
            String listnameparams[] = null;

            // get the ICS object
            ics = (ICS)vIn.getVal("_ICS").GetObj();

            // first, now register all the lists passed into the seed
            //
            // each named list is unpacked with ListPackage,
            // which can hold multiple lists
            listname = ics.GetVar(ListPackage.sListOfLists);
            // When this variable is unset, no list is registered and worker receives null for
            // listnameparams.
            if (listname != null) {
                Vector v, words;
                int sz;
                // The variable holds list names, one per word. Each name goes into listnameparams
                // and is passed on to worker, even when no data is stored under that name.
                v = words = Utilities.words(listname, 10);
                sz = v.size();
                listnameparams = new String[sz];

                for (int k = 0; k < sz; k++) {
                    listname = (String)v.elementAt(k);
                    listnameparams[k] = listname;
                    String listdata = ics.GetVar(listname);
                    if (listdata != null) {
                        // Removing the variable here, before the copy loop below runs, keeps the
                        // raw packaged blob out of vIn.
                        ics.RemoveVar(listname);    // flush the data as well

                        // parse all the lists contained in the blob
                        ListPackage pkg = ListPackage.ParsedMIME(ics, listdata);

                        // now, those lists that match our desired name, register
                        IList list = pkg.findList(listname);
                        // A blob may carry several lists, but only the one stored under the same
                        // name as the variable is registered; the others are dropped.
                        if (list != null) {
                            getLog().info("Registering list " + listname);
                            ics.RegisterList(listname, list);
                        } else {
                            getLog().info("NOT Registering list " + listname);
                        }
                    }
                }
            }

            // add other vars
            Enumeration enoom = ics.GetVars(); 
            while (enoom.hasMoreElements()) { 
                String key = (String) enoom.nextElement(); 
                String value = ics.GetVar(key);
                if (value != null) {
                    vIn.setValString(key, value);
                }
            }

            // callout what we want to do with all these goodies
            String stuff = worker(ics, vIn, listnameparams, code);

            // stream the worker output
            ics.StreamEvalBytes(stuff);

            code.setResult(true);
            code.setError(0);
        } catch (Exception e) {
            // Problems!? Oh no! Log it!!
            getLog().error("Exception in ClientSeed!", e);
            code.setResult(false);
            // Any failure in the steps above, including one inside worker or while streaming,
            // gives a false result with error -100 instead of propagating.
            code.setError(-100);
        }

        // If ICS could not be obtained, the seed returns an empty string rather than a status
        // code.
        if (ics != null)
            return code.getString();

        return "";
    }

    /**
     * The key column name is uppercased before packaging, and a column whose name matches it in
     * any case is marked as the key. Returns false, after logging, if packaging or streaming
     * throws.
     */
    protected boolean addListToOutput(ICS ics, IList list, String listname, String key) {
        try {
            String internalEncoding = "utf-8";

            ListPackage p = ListPackage.HTML(listname, key.toUpperCase(), list, internalEncoding);
            ics.StreamEvalBytes(p.getString(internalEncoding));
            return true;
        } catch (Exception e) {
            getLog().error(e, e);
            return false;
        }
    }
}
