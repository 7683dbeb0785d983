/*
 * A third property list fixture with five descriptors under the key TestSubList2, mixing the
 * boolean and int forms of defineProperty, built and copied like TestList.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class TestSubList2 extends PropertyList
{
    static
    {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("TestSubList2");
        defineProperty(pTable, "three1", true, 1);
        defineProperty(pTable, "three2", 1, 2);
        defineProperty(pTable, "three3", true, 4);
        defineProperty(pTable, "three4", 0, 1);
        defineProperty(pTable, "three5", 2, 1);
    }

    TestSubList2()
    {
        super(true);
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("TestSubList2");
    }

    TestSubList2(IPropertyList p)
    {
        this();
        // Copies values from p only after this() has set propTable_, so they are read against this
        // class's descriptors.
        initFromPropertyList(p);
    }

}
