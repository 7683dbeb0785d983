/*
 * Describes an order as a property list whose twenty-one properties are registered once at class
 * load in the table named Order. Instances bind to that table on construction, and the copy
 * constructor fills one from another property list.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class Order extends PropertyList implements IOrder {

    static {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("Order");
        // The first eight calls pass false and the remaining thirteen pass 2. A boolean and an int
        // cannot go to the same parameter, so the two groups resolve to different defineProperty
        // overloads.
        defineProperty(pTable, "billToAddress",false, 4);
        defineProperty(pTable, "shipToAddress",false, 4);
        defineProperty(pTable, "shippingInfo",false, 4);
        defineProperty(pTable, "paymentInfo",false, 4);
        defineProperty(pTable, "buyer",false, 4);
        defineProperty(pTable, "store",false, 4);
        defineProperty(pTable, "locale",false, 0);
        defineProperty(pTable, "items",false, 3);
        defineProperty(pTable, "billToAddressOptions",2, 4);
        defineProperty(pTable, "shipToAddressOptions",2, 4);
        defineProperty(pTable, "shipperOptions",2, 4);
        defineProperty(pTable, "paymentBrandOptions",2, 4);
        defineProperty(pTable, "paymentAccountOptions",2, 4);
        defineProperty(pTable, "currencyCode",2, 0);
        defineProperty(pTable, "subTotal",2, 0);
        defineProperty(pTable, "totalSalesAmount",2, 0);
        defineProperty(pTable, "tax",2, 4);
        defineProperty(pTable, "orderID",2, 0);
        defineProperty(pTable, "orderNumber",2, 1);
        defineProperty(pTable, "smartReceipt",2, 0);
        defineProperty(pTable, "orderDate",2, 2);
    }

    public Order() {
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("Order");
    }

    public Order(IPropertyList p) {
        // this() binds the table before p's values are copied in.
        this();
        initFromPropertyList(p);
    }
}
