/*
 * A second property list fixture that registers four descriptors under the key TestSubList1 and
 * wires its instances to that table the same way TestList does.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class TestSubList1 extends PropertyList
{
    static
    {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("TestSubList1");
        defineProperty(pTable, "two1", true, 4);
        defineProperty(pTable, "two2", true, 5);
        defineProperty(pTable, "two3", 0, 3);
        defineProperty(pTable, "two4", 2, 0);
    }

    TestSubList1()
    {
        super(true);
        // Uses the same key as the static block, so the instance sees the descriptors registered
        // there.
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("TestSubList1");
    }

    TestSubList1(IPropertyList p)
    {
        this();
        initFromPropertyList(p);
    }

}
