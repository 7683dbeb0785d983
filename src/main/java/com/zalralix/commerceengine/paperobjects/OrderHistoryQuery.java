/*
 * Registers the seven properties of an order-history query in the table named OrderHistoryQuery
 * once at class load, and binds each instance to that table.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IOrderHistoryQuery;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class OrderHistoryQuery extends PropertyList 
            implements IOrderHistoryQuery {

    static{
        Hashtable pTable=
                PropDescriptorTableManager.getPropDescriptorTable("OrderHistoryQuery");

        // buyer alone passes true and the next five pass false. iterator, set apart below, is the
        // only one that passes 2, which selects the int overload of defineProperty.
        defineProperty( pTable, "buyer",          true, 4 );
        defineProperty( pTable, "store",          false, 4 );
        defineProperty( pTable, "dateRange",      false, 4 );
        defineProperty( pTable, "maxOrders",      false, 1 );
        defineProperty( pTable, "orderIDs",       false, 3 );
        defineProperty( pTable, "sortOrder",      false, 0 );

        defineProperty( pTable, "iterator",       2, 4 );
    }

  public OrderHistoryQuery() {
    super(false);
    propTable_ = 
            PropDescriptorTableManager.getPropDescriptorTable("OrderHistoryQuery");
  }         

  public OrderHistoryQuery(IPropertyList p) {
    this();
    initFromPropertyList (p);
  }
}
