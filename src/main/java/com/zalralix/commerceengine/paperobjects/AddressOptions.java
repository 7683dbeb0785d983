/*
 * Registers four address-option properties under the "AddressOptions" table key. Each one is
 * passed the same two extra integers. The constructors attach that table and, for the
 * IPropertyList form, copy values from the given list afterwards.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IAddressOptions;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class AddressOptions extends PropertyList implements IAddressOptions
{
static
  {
    Hashtable pTable =
      PropDescriptorTableManager.getPropDescriptorTable("AddressOptions");
    PropertyList.defineProperty(
      pTable,
      "validPostalCodes",
      2,
      4 );
    PropertyList.defineProperty(
      pTable,
      "validCities",
      2,
      4 );
    PropertyList.defineProperty(
      pTable,
      "validCountries",
      2,
      4 );
    PropertyList.defineProperty(
      pTable,
      "validCounties",
      2,
      4 );
    }
  
  public AddressOptions()
  {
    super(true);
    propTable_ =
      PropDescriptorTableManager.getPropDescriptorTable("AddressOptions");
  }

  /**
   * this() attaches the table before initFromPropertyList reads p.
   */
  public AddressOptions(IPropertyList p)
  {
    this();
    initFromPropertyList(p);
  }
}
