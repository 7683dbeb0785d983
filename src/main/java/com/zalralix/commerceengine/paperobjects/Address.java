/*
 * Holds the fields of an address as named properties. The static block registers each property
 * name in the shared descriptor table kept under the key "Address". Names passed true form one
 * group and names passed false form the other. Every instance looks up that same table by key, so
 * validity checks answer from the one shared registration. The main method sets two properties and
 * prints validity answers, the valid names and the defined values through Debug.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Hashtable;

class Address extends PropertyList implements IAddress
{
  /**
   * Runs once, when the class is first initialized, so the table is filled before any constructor
   * fetches it.
   */
  static
  {
    Hashtable pTable =
      PropDescriptorTableManager.getPropDescriptorTable("Address");
    PropertyList.defineProperty(pTable, "name1", true);
    PropertyList.defineProperty(pTable, "address1", true);
    PropertyList.defineProperty(pTable, "city", true);
    PropertyList.defineProperty(pTable, "country", true);
    PropertyList.defineProperty(pTable, "telephone", true);
    PropertyList.defineProperty(pTable, "emailAddress", true);
    PropertyList.defineProperty(pTable, "name2", false);
    PropertyList.defineProperty(pTable, "address2", false);
    PropertyList.defineProperty(pTable, "state", false);
    PropertyList.defineProperty(pTable, "postalCode", false);
    PropertyList.defineProperty(pTable, "county", false);
    PropertyList.defineProperty(pTable, "fax", false);
    PropertyList.defineProperty(pTable, "url", false);
  }

  Address()
  {
    super(true);
    // Assigned after super returns, so the superclass constructor runs before this object's table
    // is attached.
    propTable_ =
      PropDescriptorTableManager.getPropDescriptorTable("Address");
  }

  Address(IPropertyList p)
  {
    this();
    // Runs only after this() has attached the table.
    initFromPropertyList(p);
  }


  public static void main(String[] args)
  {
    if (args.length > 0)
    {
      // Debug mode is turned on only when the first argument is exactly "debug".
      Debug.setDebugMode(args[0].equals("debug"));
    }
    try
    {
      Address a = new Address();
      Address b = new Address();
      Address c = new Address();
  
      a.set("city", "Springfield");
      a.set("name1", "Alex");
  
      // "heehaw" was never registered, so this reports NOT; "fax" was, so the next check reports
      // is.
      String ans =
        (a.isValidProperty("heehaw") ? " is" : " is NOT");
      Debug.infomsg(
                 "heehaw" + ans + " a valid property");
      ans =
        (a.isValidProperty("fax") ? " is" : " is NOT");
      Debug.infomsg(
                 "fax" + ans + " a valid property");
      Debug.infomsg(
                 "Valid properties:");
      String name;
  
      // validNames lists registered names, while names below lists only the ones that were set.
      Enumeration e = a.validNames();
      while( e.hasMoreElements() )
      {
        name = (String)e.nextElement();
        Debug.infomsg(
                  name);
      }
  
      Debug.infomsg("Defined properties:");
      Enumeration e1 = a.names();
      while( e1.hasMoreElements() )
      {
        name = (String)e1.nextElement();
        Debug.infomsg(
                   name + " " + a.get(name));
      }
    }
    catch (CommerceRuntimeException e)
    {
      e.printStackTrace();
    }
  }
}
