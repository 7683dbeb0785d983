/*
 * Models a user as a property list whose allowed properties are registered in the shared "User"
 * descriptor table at class load, with each instance pointing at that table. The copying
 * constructor fills a fresh instance from another list. toString prints every entry but masks two
 * sensitive ones, and main exercises set, clone and names as a console check.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*	This class represents a user, either a customer or merchant.
*/
class User extends PropertyList implements IUser
{
	static {
		/*
		*	Create the hash table which contains property descriptors for each
		*	of the matching properties available in this class.
		*/
		Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable ("User");

		PropertyList.defineProperty (pTable, "accessName",       true, 0);
		PropertyList.defineProperty (pTable, "password",         true, 0);
		PropertyList.defineProperty (pTable, "address",          true, 4);
		PropertyList.defineProperty (pTable, "challenges",       false, 4);
		PropertyList.defineProperty (pTable, "userType",         false, 0);
		PropertyList.defineProperty (pTable, "locale",           false, 0);
		PropertyList.defineProperty (pTable, "paymentAccounts",  false, 4);
		PropertyList.defineProperty (pTable, "userID",           2, 0);
	}

	/**
	*	The constructor creates an empty PropertyList in which all properties
	*	are syntactially valid (because none are set).
	*/

	User ()
	{
		super (true);
		// Specify which table of property descriptors to use
		propTable_ = PropDescriptorTableManager.getPropDescriptorTable ("User");
	}

	User (IPropertyList p)
	{
		// The no-argument constructor must run first so the "User" table is in place before
		// entries are copied in.
		this ();
		initFromPropertyList (p);
	}

	/**
	*	Return a string representation of a User object.  This representation
	*	does not contains the contents of any challenges or password
	*	properties in a user object.
	*/

	public synchronized String toString()
	{
		// max is the last index, so for an empty list it is -1, the loop is skipped and the result
		// is "{}".
		int				max = size () - 1;
		StringBuffer	buf = new StringBuffer();
		Enumeration		k = keys ();
		// Keys and values are walked as two parallel enumerations, which pairs them only because
		// both come from the same table in the same order; the synchronized method does this
		// pairing under the object's lock.
		Enumeration		e = elements ();
		String			s1, s2;

		buf.append ("{");
		for (int i = 0; i <= max; i++) {
			s1 = k.nextElement().toString();
			s2 = e.nextElement().toString();
			// The match ignores case, so "Password" or "CHALLENGES" are masked too, giving output
			// such as {accessName=fred, password=******}.
			if (s1.equalsIgnoreCase ("password") || s1.equalsIgnoreCase ("challenges"))
				buf.append (s1 + "=" + "******");
			else
				buf.append (s1 + "=" + s2);
			if (i < max)
				buf.append (", ");
		}
		buf.append ("}");

	    return buf.toString();
    }

	/**
	*	Test the user class.
	*/

    public static void main (String args[])
	{
		if (args.length > 0) Debug.setDebugMode (args[0].equals ("debug"));

		try {
			IUser u  = new User ();
			u.set ("userType", "buyer");
			u.set ("accessName", "samplecustomer");
			// u2 is cloned before u is changed, so the two printouts below show whether the later
			// sets on u reach the copy.
			IUser u2 = (IUser) u.clone ();
			u.set ("accessName", "fred");
			u.set ("userType", "merchant");

			for (Enumeration e = u.names (); e.hasMoreElements ();) {
				String name = (String) e.nextElement ();
				Debug.msg (name + " " + u.get (name));
			}

			for (Enumeration e = u2.names (); e.hasMoreElements ();) {
				String name = (String) e.nextElement ();
				Debug.msg (name + " " + u2.get (name));
			}
			
		}
		catch (CommerceRuntimeException cre) {
			cre.printStackTrace ();
		}
	}
}
