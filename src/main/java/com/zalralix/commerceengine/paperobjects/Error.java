/*
 * Registers the four properties of an error record in the descriptor table named Error once, when
 * the class loads, and binds every instance to that same table.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

  class Error extends PropertyList implements IError {
 
  static {
    Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("Error");
    defineProperty(pTable, "attributeName", 2,   0 );
    defineProperty(pTable, "errorCode",      2,   1);
    defineProperty(pTable, "errorMessage",   2,   0 );
    defineProperty(pTable, "details",        2,   0 );
  }

  Error() {
    super(false);
    propTable_ = PropDescriptorTableManager.getPropDescriptorTable("Error");
  }

  Error(IPropertyList p) {
    // Chaining to the no-argument constructor first gives the instance its table before the values
    // from p are copied in.
    this();
    initFromPropertyList(p);
  }
}
