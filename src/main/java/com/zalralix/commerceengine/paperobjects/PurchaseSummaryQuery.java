/*
 * Registers the four properties of a purchase-summary query in the table named
 * PurchaseSummaryQuery once at class load; instances bind to that table on construction.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class PurchaseSummaryQuery extends PropertyList 
            implements IPurchaseSummaryQuery {

    static{
        Hashtable pTable=
                PropDescriptorTableManager.getPropDescriptorTable("PurchaseSummaryQuery");

        // store alone passes true here, whereas in OrderHistoryQuery buyer takes that place and
        // store passes false.
        defineProperty( pTable, "store",          true, 4 );
        defineProperty( pTable, "buyer",          false, 4 );
        defineProperty( pTable, "dateRange",      false, 4);
        defineProperty( pTable, "productList",    false, 3);   
    }

  public PurchaseSummaryQuery() {
    super(false);
    propTable_ = 
            PropDescriptorTableManager.getPropDescriptorTable("PurchaseSummaryQuery");
  }         

  public PurchaseSummaryQuery(IPropertyList p) {
    // this() runs first, so the table is bound before p is copied.
    this();
    initFromPropertyList (p);
  }
}
