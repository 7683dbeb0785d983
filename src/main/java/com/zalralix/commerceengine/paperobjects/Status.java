/*
 * Collects the outcome of an operation: statusCode starts at 0, and an error list grows as
 * problems are reported. Every setErrorStatus overload ends in the four-argument int version. That
 * version appends a new error from the engine factory and sets statusCode to -1.
 * setErrorStatusForList records one such error per whitespace-separated name.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class Status extends PropertyList implements IStatus {

    private IEngineFactory factory_;

    {
        // Instance initializers run before the constructor body, so factory_ is assigned before
        // any method can use it.
        factory_ = FactoryManager.getFactory();
    }

    static {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("Status");
        defineProperty(pTable, "statusCode", true, 1);
        defineProperty(pTable, "error", false, 3);
    }

    public Status() {
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("Status");
        //  Nenhum erro
        setInt("statusCode", 0);
    }

    public Status(IPropertyList p) {
        this();
        initFromPropertyList(p);
    }

    public IError setErrorStatus(String eCode, String eMsg) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric code, before
        // anything is recorded.
        return setErrorStatus(Integer.parseInt(eCode), eMsg, null, null);
    }

    public IError setErrorStatus(int eCode, String eMsg) {
        return setErrorStatus(eCode, eMsg, null, null);
    }

    public IError setErrorStatus(String eCode, String eMsg, String eAttr) {
        return setErrorStatus(Integer.parseInt(eCode), eMsg, eAttr, null);
    }

    public IError setErrorStatus(int eCode, String eMsg, String eAttr) {
        return setErrorStatus(eCode, eMsg, eAttr, null);
    }

    public IError setErrorStatus(String eCode, String eMsg, String eAttr, String details) {
        return setErrorStatus(Integer.parseInt(eCode), eMsg, eAttr, details);
    }

    public IError setErrorStatus(int eCode, String eMsg, String eAttr, String details) {

        // The error vector is created and stored on first use, so later calls append to that same
        // vector.
        Vector v = getVector("error");
        if (v == null) {
            v = new Vector();
            setVector("error", v);
        }
        IError error = factory_.newError();
        error.set("errorCode", eCode);
        error.set("errorMessage", eMsg);
        // A null or empty attribute or details value is left unset rather than stored as an empty
        // string.
        if (eAttr != null && !eAttr.equals("")) {
            error.set("attributeName", eAttr);
        }

        if (details != null && !details.equals("")) {
            error.set("details", details);
        }

        v.addElement(error);

        // A single reported error is enough to mark the whole status failed, and nothing here sets
        // it back except setErrorStatusForList.
        setInt("statusCode", -1);

        return error;
    }

    public int setErrorStatusForList(String list, int eCode, String eMsg) {
        // Resets statusCode first, so the result reflects only this list; errors already in the
        // vector stay. Example: "street city" adds two errors and returns -1, while null or only
        // spaces returns 0.
        setInt("statusCode", 0);
        if (list != null) {
            StringTokenizer st = new StringTokenizer(list);
            while (st.hasMoreTokens()) {
                String pName = st.nextToken();
                setErrorStatus(eCode, eMsg, pName);
                setInt("statusCode", -1);
            }
        }
        return getInt("statusCode");
    }
}
