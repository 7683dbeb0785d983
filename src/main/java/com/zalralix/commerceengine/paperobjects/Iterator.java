/*
 * Holds a result iterator's resultCode and lastRecord, registered once at class load in the table
 * named Iterator; every new instance starts with resultCode set to 0.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IIterator;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

  class Iterator extends PropertyList implements  IIterator {

  static {
    Hashtable pTable =
            PropDescriptorTableManager.getPropDescriptorTable("Iterator");

    defineProperty( pTable, "resultCode",2, 1  );
    defineProperty( pTable, "lastRecord",2, 1  );
  }

  Iterator() {
    super(true);
    propTable_ = 
            PropDescriptorTableManager.getPropDescriptorTable("Iterator");
    //  Nenhum erro
    setInt( "resultCode", 0 );
  }

  Iterator(IPropertyList p) {
    // this() sets resultCode to 0 before p is copied, so any value taken from p is applied after
    // that default.
    this();
    initFromPropertyList(p);
  }

}
