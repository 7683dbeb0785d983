/*
 * Runs a console self-check of PropertyList. It first exercises a plain list with typed setters,
 * dotted paths into nested lists and the leaf-name enumerations. It then uses a TestList whose
 * declared names drive validity checks, the name enumerations, type predicates and custom-field
 * rules. Every failed expectation is reported through Debug.errmsg rather than thrown, so one run
 * reports all mismatches, while expected exceptions are caught and ignored.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Vector;

/**
*	A test class for PropertyList and related classes.
*
*	This tests nested properties lists.
*/

public class PropertyListTest extends PropertyList
{
    public static void main (String[] args)
	{
		// tu.toVector collects an enumeration so it can be counted, and tu.test is given a method
		// name as a string plus the space-separated names that method is expected to enumerate.
		TestUtil tu = new TestUtil ();

		// A plain PropertyList has no declared names, so any name may be set; the enumeration
		// checks further down rely on this.
		PropertyList props = new PropertyList ();

		try {

			props.set ("name1", "Alex");
			props.set ("name2", "O'Hara");
			props.setLong ("userNum", 234);
			props.setInt ("number", 456);

			if (!props.isString ("name1")) Debug.errmsg ("isString check of name1 failed");
			if (!props.isString ("name2")) Debug.errmsg ("isString check of name2 failed");
			// Values stored through setLong and setInt are numbers, not strings, so isString must
			// be false for them.
			if (props.isString ("userNum")) Debug.errmsg ("isString check of userNum failed");
			if (props.isString ("number")) Debug.errmsg ("isString check of number failed");

			Vector v = new Vector();
			v.addElement (new String ("first entry"));
			v.addElement (new String ("second entry"));
			props.setVector ("orderItems", v);

			// The "address" sublist must exist before dotted names like "address.city" can be set,
			// since every segment before the last has to resolve to an existing list.
			props.setPropertyList ("address", new PropertyList ());
			props.set ("address.city", "Lynn");
			props.set ("address.state", "MA");

			IPropertyList pay = props.getPropertyList ("address");
			pay.setPropertyList ("payment", new PropertyList ());

			// pay is a reference to "address" property list.
			// "payment" is a sub-property list of "address".
			props.set ("address.payment.visa", "400000000010");

			// Create a new sublist within another sublist.
			props.setPropertyList ("address.payment.credentials", new PropertyList ());

			// creditials is a sub-property list of "address.payment".
			props.set ("address.payment.credentials.username", "alexcustomer");
			props.set ("address.payment.credentials.password", "Password1");
			props.setInt ("address.payment.credentials.userid", 21);

			props.setInt ("address.integer", 42);

			// This should fail
			try {
				// No "billing" list exists under "address", so this set is expected to throw;
				// reaching the next line means it succeeded when it should not have.
				props.set ("address.billing.name", "nocando");
				Debug.errmsg ("Exception for 'address.billing.name' NOT triggered as expected.");
			}
			catch (Exception e) {
			}

			if (!props.get ("name1").equals ("Alex")) 
				Debug.errmsg ("name1 has unexpected value");

			if (!props.get ("name2").equals ("O'Hara")) 
				Debug.errmsg ("name2 has unexpected value");

			if (props.getLong ("userNum") != 234) 
				Debug.errmsg ("userNum has unexpected value");

			if (props.getInt ("number") != 456) 
				Debug.errmsg ("number has unexpected value");

			Vector v2 = props.getVector ("orderItems");

			if (v2.size () != 2) 
				Debug.errmsg ("v2 has unexpected size");
			if (!v2.elementAt (0).equals ("first entry")) 
				Debug.errmsg ("v2[0] has unexpected value");
			if (!v2.elementAt (1).equals ("second entry")) 
				Debug.errmsg ("v2[1] has unexpected value");

			IPropertyList pval = props.getPropertyList ("address");
			if (!pval.get ("city").equals ("Lynn")) 
				Debug.errmsg ("city has unexpected value");
			if (!pval.get ("state").equals ("MA")) 
				Debug.errmsg ("state has unexpected value");

			// Descends one level by hand, while the checks that follow read the same nested data
			// through a dotted path from the top.
			pval = pval.getPropertyList ("payment");
			if (!pval.get ("visa").equals ("400000000010")) 
				Debug.errmsg ("visa has unexpected value");

			if (!props.get ("address.city").equals ("Lynn")) 
				Debug.errmsg ("address.city has unexpected value");
			if (props.getInt ("address.integer") != 42) 
				Debug.errmsg ("address.integer has unexpected value");

			pval = props.getPropertyList ("address.payment.credentials");
			// credentials holds exactly username, password and userid, so names() must yield three
			// entries.
			if (tu.toVector (pval.names ()).size () != 3) 
				Debug.errmsg ("address.payment.credentials has unexpected size");

			/*
			* Verify that requiredLeafNames() returns correct enumeration
			*/

			Enumeration enr = props.requiredLeafNames ();
			// With no declared names nothing counts as required or info, so these two enumerations
			// must be empty, while the optional one, covering every set leaf, must not be.
			if (enr.hasMoreElements ()) 
				Debug.errmsg ("requiredLeafNames() has unexpected values");

			/*
			* Verify that infoLeafNames() returns correct enumeration
			*/

			Enumeration eni = props.infoLeafNames ();
			if (eni.hasMoreElements ()) 
				Debug.errmsg ("infoLeafNames() has unexpected values");

			/*
			* Verify that optionalLeafNames() returns correct enumeration
			*/

			Enumeration eno = props.optionalLeafNames ();
			if (!eno.hasMoreElements ()) 
				Debug.errmsg ("optionalLeafNames() has unexpected values");

		} // end try
		catch (Exception ex) {
			Debug.errmsg ("Unexpected exception encountered.");
			ex.printStackTrace ();
		}

		/*
		*	At this point we have a propertylist 3 levels deep, with legal names at
		*	each level.
		*/

		// Simple examples
		TestList nested = new TestList ();
		// The expected results imply that TestList requires one1 and one2, and that one2's sublist
		// requires two1 (with its three1 and three2) and two2, so the list stays invalid until all
		// of these are set.
		if (nested.isValid ()) Debug.errmsg ("list check #1 failed");

		nested.set ("one1", "one1");
		if (nested.isValid ()) Debug.errmsg ("list check #2 failed");

		nested.set ("one2", new TestSubList1 ());
		if (nested.isValid ()) Debug.errmsg ("list check #3 failed");

		nested.set ("one2.two1", new TestSubList2 ());
		if (nested.isValid ()) Debug.errmsg ("list check #4 failed");

		nested.set ("one2.two1.three1", 123);
		if (nested.isValid ()) Debug.errmsg ("list check #5 failed");

		nested.setLong ("one2.two1.three2", 1234567890123456L);
		if (nested.isValid ()) Debug.errmsg ("list check #6 failed");

		// An empty nested PropertyList adds no leaves, which is why one2.two1.three3 is absent
		// from leafNames below.
		nested.set ("one2.two1.three3", new PropertyList ());
		if (nested.isValid ()) Debug.errmsg ("list check #7 failed");

		// Setting two2, the last missing required leaf, is what first makes the list valid.
		nested.set ("one2.two2", new Object ());
		if (!nested.isValid ()) Debug.errmsg ("list check #8 failed");

		nested.set ("one2.two3", new Vector ());
		if (!nested.isValid ()) Debug.errmsg ("list check #9 failed");

		// Undeclared name
		nested.set ("one7", "undeclared");
		if (!nested.isValid ()) Debug.errmsg ("list check #10 failed");

		String testName = "enumeration check #1";
		// names lists only top-level entries that are set, while leafNames descends into nested
		// lists and reports dotted paths to values that are not lists; validLeafNames also
		// includes declared names that are still unset.
		tu.test (testName, nested, "names",				"one1 one2 one7");
		tu.test (testName, nested, "leafNames",			"one1 one2.two1.three1 one2.two1.three2 one2.two2 one2.two3 one7");
		tu.test (testName, nested, "validNames",		"one1 one2 one3 one4 one5 one6 one7");
		tu.test (testName, nested, "validLeafNames",	"one1 one2.two1.three1 one2.two1.three2 one2.two1.three4 one2.two1.three5 one2.two2 one2.two3 one2.two4 one3 one4 one5 one6 one7");
		tu.test (testName, nested, "requiredNames",		"one1 one2");
		tu.test (testName, nested, "requiredLeafNames",	"one1 one2.two1.three1 one2.two1.three2 one2.two2");
		tu.test (testName, nested, "optionalNames",		"one3 one4 one7");
		// Unset declared names such as one4 appear as single leaves because there is no sublist
		// yet to descend into.
		tu.test (testName, nested, "optionalLeafNames",	"one3 one4 one2.two1.three4 one2.two3 one7");
		tu.test (testName, nested, "infoNames",			"one5 one6");
		tu.test (testName, nested, "infoLeafNames",		"one5 one6 one2.two4 one2.two1.three5");

		nested.set ("one3", 123L);
		if (!nested.isValid ()) Debug.errmsg ("list check #11 failed");

		// Per these checks, an optional sublist that lacks its own required entries does not make
		// the list invalid.
		nested.set ("one4", new TestSubList1 ());
		if (!nested.isValid ()) Debug.errmsg ("list check #12 failed");

		nested.set ("one4.two1", new PropertyList ());
		if (!nested.isValid ()) Debug.errmsg ("list check #13 failed");

		nested.set ("one4.two2", new Object ());
		if (!nested.isValid ()) Debug.errmsg ("list check #14 failed");

		nested.set ("one5", 456);
		if (!nested.isValid ()) Debug.errmsg ("list check #15 failed");

		nested.set ("one6", new TestSubList1 ());
		if (!nested.isValid ()) Debug.errmsg ("list check #16 failed");

		nested.set ("one6.two1", new PropertyList ());
		if (!nested.isValid ()) Debug.errmsg ("list check #17 failed");

		nested.set ("one6.two2", new Object ());
		if (!nested.isValid ()) Debug.errmsg ("list check #18 failed");

		testName = "enumeration check #2";
		tu.test (testName, nested, "requiredNames",		"one1 one2");
		tu.test (testName, nested, "requiredLeafNames",	"one1 one2.two1.three1 one2.two1.three2 one2.two2");
		tu.test (testName, nested, "optionalNames",		"one3 one4 one7");
		// Once one4 and one6 hold TestSubList1 lists, their single leaves are replaced by their
		// sublists' leaves. one4.two3 and one6.two3 join the optional set, and one4.two4 and
		// one6.two4 join the info set. Required entries under them, such as one4.two1, are not
		// counted as required leaves.
		tu.test (testName, nested, "optionalLeafNames",	"one3 one2.two1.three4 one2.two3 one4.two3 one6.two3 one7");
		tu.test (testName, nested, "infoNames",			"one5 one6");
		tu.test (testName, nested, "infoLeafNames",		"one5 one6.two4 one2.two1.three5 one2.two4 one4.two4");

		String name;
		boolean result;

		name = "one1";
		// Each entry is checked for being set with its own type, then checked against isObject and
		// one unrelated type; only the plain Object stored at one2.two2 is expected to satisfy
		// isObject.
		result = nested.isSet (name) && nested.isString (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isVector (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2";
		result = nested.isSet (name) && nested.isPropList (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isString (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two1";
		result = nested.isSet (name) && nested.isPropList (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isInt (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two1.three1";
		result = nested.isSet (name) && nested.isInt (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isLong (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two1.three2";
		// setLong and set with an int are told apart: three2 must answer isLong but not isInt, and
		// three1 the reverse.
		result = nested.isSet (name) && nested.isLong (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isInt (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two1.three3";
		result = nested.isSet (name) && nested.isPropList (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isString (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two2";
		result = nested.isSet (name) && nested.isObject (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isVector (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		name = "one2.two3";
		result = nested.isSet (name) && nested.isVector (name);
		if (!result) Debug.errmsg (name + " evaluates to unexpected type");
		result = nested.isObject (name);
		if (result) Debug.errmsg (name + " fails Object test");
		result = nested.isPropList (name);
		if (result) Debug.errmsg (name + " fails wrong type test");

		try {
			// isSet must throw rather than return false for three kinds of path: one through an
			// undeclared unset name (one8), one through a value that is not a list (two2 holds a
			// plain Object), and one through names that exist at no level.
			result = nested.isSet ("one8.two1");
			Debug.errmsg ("one8.two1 should have generated an execption.");
		}
		catch (Exception e) {}

		try {
			result = nested.isSet ("one2.two2.three1");
			Debug.errmsg ("one2.two2.three1 should have generated an execption.");
		}
		catch (Exception e) {}

		try {
			result = nested.isSet ("yada.yada.yada");
			Debug.errmsg ("yada.yada.yada should have generated an exeception.");
		}
		catch (Exception e) {}

		/*
		*	At this point we have a propertylist 3 levels deep, with legal names at
		*	each level, and tests have been done against each value that exists.
		*/

		// Custom fields example
		testName = "custom field check";

		// Names beginning with "CF_" are treated as custom fields and listed by customNames; both
		// must be optional, and neither required nor info, whatever follows the prefix.
		nested.set ("CF_R_RequiredField",  "required value");
		nested.set ("CF__OptionalField",  "optional value");

		tu.test (testName, nested, "customNames",		"CF_R_RequiredField CF__OptionalField");

		if (!nested.isValid ()) Debug.errmsg ("list check #19 failed");

		Enumeration e = nested.customNames ();

		while (e.hasMoreElements ()) {
			name = (String) e.nextElement ();
			if (!nested.isCustomProperty (name))
				Debug.errmsg ("isCustomProperty failed: " + name);
			if (nested.isRequiredProperty (name))
				Debug.errmsg ("isRequiredProperty failed: " + name);
			if (!nested.isOptionalProperty (name))
				Debug.errmsg ("isOptionalProperty failed: " + name);
			if (nested.isInfoProperty (name))
				Debug.errmsg ("isInfoProperty failed: " + name);
		}

		// These names are never set, so the checks show that custom status and validity follow
		// from the name alone.
		Vector v3 = new Vector ();
		v3.addElement ("CF_R_required");
		v3.addElement ("CF__optional");

		e = v3.elements ();

		while (e.hasMoreElements ()) {
			name = (String) e.nextElement ();
			if (!nested.isCustomProperty (name))
				Debug.errmsg ("isCustomProperty failed: " + name);
			if (!nested.isValidProperty (name))
				Debug.errmsg ("isValidProperty failed: " + name);
			if (nested.isRequiredProperty (name))
				Debug.errmsg ("isRequiredProperty failed: " + name);
			if (!nested.isOptionalProperty (name))
				Debug.errmsg ("isOptionalProperty failed: " + name);
			if (nested.isInfoProperty (name))
				Debug.errmsg ("isInfoProperty failed: " + name);
		}
    }
}
