/*
 * Describes an invoice-history query by two properties, a list of order IDs and a buyer. Both are
 * registered once at class load in the table named InvoiceHistoryQuery.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IInvoiceHistoryQuery;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class InvoiceHistoryQuery extends PropertyList 
        implements IInvoiceHistoryQuery {

    static{
        Hashtable pTable=
                PropDescriptorTableManager.getPropDescriptorTable("InvoiceHistoryQuery");

        defineProperty( pTable, "orderIDs",   true, 3 );
        defineProperty( pTable, "buyer",      false, 4 );
    }

    public InvoiceHistoryQuery() {
        super(false);
        // This looks up the table by the same name the static block filled, so the two strings
        // must stay in step.
        propTable_ = 
                PropDescriptorTableManager.getPropDescriptorTable("InvoiceHistoryQuery");
    }         

    public InvoiceHistoryQuery(IPropertyList p) {
        this();
        initFromPropertyList (p);
    }
}
