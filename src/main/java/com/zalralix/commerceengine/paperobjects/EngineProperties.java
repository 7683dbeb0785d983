/*
 * Holds the engine's connection and store settings as named properties, registered once in the
 * "EngineProperties" descriptor table. Every instance starts with a Store object as "defaultStore"
 * and an empty Vector as "storeList". Code that reads those two therefore always finds an object
 * of the expected type. The other constructors build on that default: one copies values from
 * another property list, the other adds a number of empty stores. main fills in sample settings
 * and prints the required, optional, valid and defined names.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EngineProperties
  extends PropertyList
  implements IEngineProperties
{
static
  {
    Hashtable pTable =
      PropDescriptorTableManager.getPropDescriptorTable("EngineProperties");
    PropertyList.defineProperty(pTable, "transactServer", true);
    PropertyList.defineProperty(pTable, "transactHttpPort", true);
    PropertyList.defineProperty(pTable, "transactSSLPort", true);
    PropertyList.defineProperty(pTable, "transactScheme", true);
    // storeList and defaultStore are the only registrations with an extra integer argument, 3 and
    // 4 respectively.
    PropertyList.defineProperty(pTable, "storeList", true, 3);
    PropertyList.defineProperty(pTable, "oslOfrFile", true);
    PropertyList.defineProperty(pTable, "orderEntryDTD", true);
    PropertyList.defineProperty(pTable, "authServiceDTD", true);
    PropertyList.defineProperty(pTable, "transportTimeout", false);
    PropertyList.defineProperty(pTable, "certificates", false);
    PropertyList.defineProperty(pTable, "transactUrl", false);
    PropertyList.defineProperty(pTable, "defaultStore", false, 4);
    PropertyList.defineProperty(pTable, "authServer", false);
    PropertyList.defineProperty(pTable, "maxOfferSize", false);
    PropertyList.defineProperty(pTable, "transportClass", false);
    PropertyList.defineProperty(pTable, "httpDebugMode", false);
  }

  public EngineProperties()
  {
    // Passes false to the superclass, whereas Address and AddressOptions pass true.
    super(false);
    propTable_ =
      PropDescriptorTableManager.getPropDescriptorTable("EngineProperties");
    // Always make sure there is a default store and a storeList.
    Store defaultStore = new Store();
    set("defaultStore",
      defaultStore);
     // Make sure there is always a Vector with the property name storeList.
    Vector storeList = new Vector();
    set("storeList", storeList);
  }

  public EngineProperties(IPropertyList p)
  {
    this();
    initFromPropertyList(p);
  }

  public EngineProperties(int numStores)
  {
    this();
    // getVector returns the list set by this(), so the new stores are added to that same Vector.
    Vector storeList = getVector("storeList");
    for(int i = 0; i < numStores; i++)
      storeList.addElement(new Store());
  }

  public static void main(String[] args)
  {
    IEngineProperties p =
      new EngineProperties();
    p.set("transactServer", "transact.example");
    p.set("transactHttpPort", "9080");
    p.set("transactSSLPort","9081");
    p.set("oslOfrFile","D:/wsm/conf/osl.ofr");
    p.set("transportTimeout", "100");
    p.set("certificates", "certs");
    p.set("authServer",
      "http://transact.example/tms-subs-s/bin/authorize.cgi");
    p.set("transportClass",
      "com.zalralix.commerceengine.ContentServerTransport");
    p.set("httpDebugMode", "off" );
  
    PropertyList store = new Store();
    p.set(
      "defaultStore",
      store);
      // These fields are set on the store object after it is passed to set.
      store.set("credentials", "defaultname:default_password");
      store.set("offerKeyFile","flat_O.kf");
      store.set("receiptKeyFile","flat_R.kf");
  
    Vector stores = new Vector();
    store = new Store();
    store.set("storeID", "400007");
    store.set("credentials", "samplemerchant:merchant_password");
    store.set("offerKeyFile","D:/wsm/conf/SampleKeys/flat_O.kf");
    store.set("receiptKeyFile","D:/wsm/conf/SampleKeys/flat_R.kf");
      stores.addElement(store);
    store = new Store();
    store.set("storeID", "400008");
    stores.addElement(store);
    // Replaces the empty list from the constructor with this two-store Vector.
    p.set("storeList", stores);
  
    String name;
    Debug.infomsg(
      "Required:");
    Enumeration en = p.requiredNames();
    // Each listing loop also accepts a null enumeration and prints nothing for it.
    while( en != null && en.hasMoreElements() )
    {
      name = (String)en.nextElement();
      Debug.infomsg(
                 "IEngineProperties required property " + name);
    }
  
    Debug.infomsg(
      "Optional:");
    Enumeration en1 = p.optionalNames();
    while( en1 != null && en1.hasMoreElements() )
    {
      name = (String)en1.nextElement();
      Debug.infomsg(
                 "IEngineProperties optional property " + name);
    }
  
    Debug.infomsg(
		  "Valid:");
    Enumeration en2 = p.validNames();
    while( en2 != null && en2.hasMoreElements() )
    {
      name = (String)en2.nextElement();
      Debug.infomsg(
                 "IEngineProperties valid property " + name);
    }
  
    Debug.infomsg(
		  "defined:");
    Enumeration en3 = p.names();
    String value;
    Object o;
    while( en3 != null && en3.hasMoreElements() )
    {
      name = (String)en3.nextElement();
      // isString decides the access: string properties are cast from get, and anything else is
      // read with getObject and printed through its toString.
      if (p.isString(name))
      {
        value = p.get(name);
        Debug.infomsg(
                   "IEngineProperties defined string property " + name + " is " + value);
      }
      else
      {
        o = p.getObject(name);
        Debug.infomsg(
                   "IEngineProperties defined object property " + name + " is " + o);
      }
    }
  
  }
}
