/*
 * Registers six summary properties (two purchase dates, currency, sales total and two counts) in
 * the table named PurchaseSummary once at class load, and binds each instance to it. Every call
 * passes 2, selecting the int overload of defineProperty.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class PurchaseSummary extends PropertyList 
            implements IPurchaseSummary {

    static{
        Hashtable pTable=
                PropDescriptorTableManager.getPropDescriptorTable("PurchaseSummary");

        defineProperty(pTable, "firstPurchaseDate",      2, 2);
        defineProperty(pTable, "lastPurchaseDate",       2, 2);
        defineProperty(pTable, "currencyCode",           2, 0);
        defineProperty(pTable, "totalSalesAmount",       2, 0);
        defineProperty(pTable, "totalPurchases",         2, 1);
        defineProperty(pTable, "totalItemsPurchased",    2, 1);
    }

    public PurchaseSummary() {
        // Passes false to the superclass, as the query classes do.
        super(false);
        propTable_ = 
                PropDescriptorTableManager.getPropDescriptorTable("PurchaseSummary");
    }         

    public PurchaseSummary(IPropertyList p) {
        this();
        initFromPropertyList (p);
    }
}
