/*
 * Registers eight properties of an order line in the table named OrderItem once at class load.
 * Instances bind to that table, and the copy constructor fills one from another property list.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class OrderItem extends PropertyList implements IOrderItem {

    static {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("OrderItem");
        defineProperty(pTable, "quantity",false, 1);
        // do is a Java keyword, so this property can exist only as a string key, never as a field
        // or method name.
        defineProperty(pTable, "do",false, 0);
        defineProperty(pTable, "offer",false, 4);
        defineProperty(pTable, "inputStyle",false, 0);

        // From here on the calls pass 2 instead of false, selecting the other defineProperty
        // overload.
        defineProperty(pTable, "subTotal",2, 0);
        defineProperty(pTable, "discountedSubTotal",2, 0);
        defineProperty(pTable, "tax",2, 4);
        defineProperty(pTable, "itemErrors",2, 3);
    }

    public OrderItem() {
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("OrderItem");
    }         

    public OrderItem(IPropertyList p) {
        this();
        initFromPropertyList (p);
    }
}
