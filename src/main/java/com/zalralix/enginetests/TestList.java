/*
 * Declares a property list type whose descriptors are registered once, in a static block, in the
 * table that PropDescriptorTableManager holds under the key TestList. Both constructors point the
 * instance at that same table, and the copying constructor then fills in values from another list.
 * printStates walks the six name groups that the base class gives back and prints each name with
 * its current value.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Hashtable;

class TestList extends PropertyList
{
    static
    {
        Hashtable pTable = PropDescriptorTableManager.getPropDescriptorTable("TestList");
        // The entries use both the boolean and the int overload of defineProperty, with and
        // without a third number.
        defineProperty(pTable, "one1", true);
        defineProperty(pTable, "one2", true, 4);
        defineProperty(pTable, "one3", false, 2);
        defineProperty(pTable, "one4", 0, 4);
        defineProperty(pTable, "one5", 2, 1);
        defineProperty(pTable, "one6", 2, 4);
    }

    TestList()
    {
        super(true);
        // Set after super so that this instance reads the same descriptors the static block
        // registered under the key TestList.
        propTable_ = PropDescriptorTableManager.getPropDescriptorTable("TestList");
    }

    TestList(IPropertyList p)
    {
        this();
        // Runs after this(), so the descriptor table is in place before values are taken from p.
        initFromPropertyList(p);
    }

    protected void printStates()
    {
        System.out.println("Required names");
        Enumeration en = requiredNames();
        while (en.hasMoreElements())
        {
            String iname = (String)en.nextElement();
            // getObject may give null for a name with no value set. String concatenation then
            // prints it as (null), so unset properties still appear in the output.
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }

        System.out.println("Required leaves");
        Enumeration en1 = requiredLeafNames();
        while (en1.hasMoreElements())
        {
            String iname = (String)en1.nextElement();
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }

        System.out.println("Optional names");
        Enumeration en2 = optionalNames();
        while (en2.hasMoreElements())
        {
            String iname = (String)en2.nextElement();
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }

        System.out.println("Optional leaves");
        Enumeration en3 = optionalLeafNames();
        while (en3.hasMoreElements())
        {
            String iname = (String)en3.nextElement();
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }

        System.out.println("Informational names");
        Enumeration en4 = infoNames();
        while (en4.hasMoreElements())
        {
            String iname = (String)en4.nextElement();
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }

        System.out.println("Informational leaves");
        Enumeration en5 = infoLeafNames();
        while (en5.hasMoreElements())
        {
            String iname = (String)en5.nextElement();
            Object value = getObject(iname);
            System.out.println("\t" + iname + " (" + value + ")");
        }
    }

}
