/*
 * Defines a property list whose four tax properties are registered once, when the class loads, in
 * the shared "TaxInfo" descriptor table; every instance then points at that table.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.ITaxInfo;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

class TaxInfo extends PropertyList implements ITaxInfo
{
	static {

		Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable ("TaxInfo");
		PropertyList.defineProperty (pTable, "gst", 				2, 0);
		PropertyList.defineProperty (pTable, "pst", 				2, 0);
		PropertyList.defineProperty (pTable, "taxAmount", 		2, 0);
		PropertyList.defineProperty (pTable, "taxType", 		2, 0);
	}

	/**
	*	The constructor creates an empty PropertyList in which all properties
	*	are syntactially valid (because none are set).
	*/
    public TaxInfo ()
	{
		super (true);
		// Specify which table of property descriptors to use
		propTable_ = PropDescriptorTableManager.getPropDescriptorTable ("TaxInfo");
	}

	public TaxInfo (IPropertyList p)
	{
		// this() must run first so propTable_ already names the "TaxInfo" table when
		// initFromPropertyList copies the source entries in.
		this ();
		initFromPropertyList (p);
	}
}
