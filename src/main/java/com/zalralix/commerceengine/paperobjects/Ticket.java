/*
 * Wraps a plain PropertyList built through the no-argument super constructor, selecting no
 * descriptor table of its own; the second constructor copies entries from another list.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.ITicket;
import com.zalralix.commerceengine.PropertyList;

class Ticket extends PropertyList implements ITicket
{
	/*
	*	The constructor creates an empty PropertyList in which all properties
	*	are syntactially valid (because none are set).
	*/

	public Ticket ()
	{
		super ();
	}

	public Ticket (IPropertyList p)
	{
		super ();
		initFromPropertyList (p);
	}
}
