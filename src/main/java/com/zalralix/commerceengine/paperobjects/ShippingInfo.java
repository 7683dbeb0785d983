/*
 * Registers four shipping properties in the table named ShippingInfo once at class load, and binds
 * each instance to that table.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

  class ShippingInfo extends PropertyList implements IShippingInfo {

  static {
    Hashtable pTable =
            PropDescriptorTableManager.getPropDescriptorTable("ShippingInfo");

    // shipperID passes false and the other three pass 2, so the two groups go through different
    // defineProperty overloads.
    defineProperty( pTable, "shipperID",   false, 0  );
    defineProperty( pTable, "shipperName",  2, 0  );
    defineProperty( pTable, "shippingTax",    2, 4  );
    defineProperty( pTable, "shippingCost", 2, 0  );
  }

  public ShippingInfo() {
    super(true);
    propTable_ = 
            PropDescriptorTableManager.getPropDescriptorTable("ShippingInfo");
  }         

  public ShippingInfo(IPropertyList p) {
    this();
    initFromPropertyList (p);
  }
}
