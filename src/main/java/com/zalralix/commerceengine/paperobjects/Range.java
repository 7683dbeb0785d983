/*
 * Registers a start and an end property in the table named Range once at class load; both calls
 * pass false and the same third argument, 2.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class Range extends PropertyList implements IRange {

    static{
        Hashtable pTable=
                PropDescriptorTableManager.getPropDescriptorTable("Range");

        defineProperty( pTable, "start", false, 2 );
        defineProperty( pTable, "end",false, 2 );
    }

    public Range() {
        super(true);
        propTable_ = 
                PropDescriptorTableManager.getPropDescriptorTable("Range");
    }         

    public Range(IPropertyList p) {
        // this() binds the table before p's values are copied.
        this();
        initFromPropertyList (p);
    }
}
