/*
 * Registers eight payment properties in the table named PaymentInfo once at class load. Every call
 * passes false and 0, so the properties differ only by name.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class PaymentInfo extends PropertyList 
        implements IPaymentInfo {

    static {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("PaymentInfo");
        defineProperty(pTable, "ccn", false, 0);
        defineProperty(pTable, "expirationDate", false, 0);
        defineProperty(pTable, "brandID", false, 0);
        defineProperty(pTable, "accountID", false, 0);
        defineProperty(pTable, "poNumber", false, 0);
        defineProperty(pTable, "poComments", false, 0);
        defineProperty(pTable, "issueNumber",false, 0);
        defineProperty(pTable, "extraInstrumentInfo",false, 0);
    }

    public PaymentInfo() {
        // Passes true to the superclass, as Order and Offer do.
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("PaymentInfo");
    }         

    public PaymentInfo(IPropertyList p) {
        // this() binds the table first, so p's values land in an instance that already has its
        // definitions.
        this();
        initFromPropertyList (p);
    }
}
