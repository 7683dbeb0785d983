/*
 * Holds a store's ID, credentials, key-file and server settings, registered once at class load in
 * the table named Store. It prints itself with the credentials value masked.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Hashtable;

class Store extends PropertyList implements IStore {

    static {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("Store");
        // Most calls here use the overload that takes only a boolean; storeAddress alone passes 2
        // and 4, like the calls in the other classes.
        defineProperty(pTable, "storeID", true);
        defineProperty(pTable, "credentials", true);
        defineProperty(pTable, "offerKeyFile", true);
        defineProperty(pTable, "receiptKeyFile", true);
        defineProperty(pTable, "catalogServer", true);
        defineProperty(pTable, "catalogPort", true);
        defineProperty(pTable, "catalogScheme", true);
        defineProperty(pTable, "catalogUrl", false);
        defineProperty(pTable, "currencyCode", false);
        defineProperty(pTable, "fulfillmentServer", false);
        defineProperty(pTable, "fulfillmentPort", false);
        defineProperty(pTable, "fulfillmentScheme", false);
        defineProperty(pTable, "fulfillmentUrl", false);
        defineProperty(pTable, "storeAddress",2, 4);
    }

    Store() {
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("Store");
    }

    Store(IPropertyList p) {
        this();
        initFromPropertyList(p);
    }

    /**
     * Walks keys() and elements() side by side, relying on both visiting entries in the same order
     * and on size() matching their length. Holding the lock keeps other synchronized methods from
     * changing entries mid-walk.
     */
    public synchronized String toString() {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();
        String s1, s2;
        buf.append("{");

        // With no entries max is -1, the loop is skipped, and the result is "{}". With storeID 7
        // and credentials set, it prints {storeID=7, credentials=******}, in enumeration order.
        for (int i = 0; i <= max; i++) {
            s1 = k.nextElement().toString();
            s2 = e.nextElement().toString();
            // never expose the credentials value
            if (s1.equalsIgnoreCase("credentials")) {
                buf.append(s1 + "=" + "******");
            } else {
                buf.append(s1 + "=" + s2);
            }
            if (i < max) {
                buf.append(", ");
            }
        }
        buf.append("}");
        return buf.toString();
    }
}
