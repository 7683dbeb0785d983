/*
 * Stand-in for the access manager SDK's directory entry (the access manager is a sign-in service
 * that can't be had here): an entry of the in-memory store (AMStoreConnection) with its kind and
 * its attributes, each a name (compared without case) with a Set of String values. Calls on an
 * entry no longer in the store fail with AMException.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

public class AMObject
{
  // the kinds of entry, numbered as the callers test them
  static final int USER = 1;
  static final int ORGANIZATION = 2;
  static final int ORGANIZATIONAL_UNIT = 3;
  static final int GROUP_CONTAINER = 4;
  static final int PEOPLE_CONTAINER = 5;
  static final int STATIC_GROUP = 10;
  static final int DYNAMIC_GROUP = 11;
  static final int ASSIGNABLE_DYNAMIC_GROUP = 12;

  final String dn_;
  final int type_;
  final Map<String, Set<String>> attrs_ = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);

  AMObject(String dn, int type)
  {
    dn_ = dn;
    type_ = type;
  }

  public String getDN()
  {
    return dn_;
  }

  public Map getAttributes() throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      return getAttributes(new HashSet<String>(live().attrs_.keySet()));
    }
  }

  public Map getAttributes(Set names) throws AMException, SSOException
  {
    Map<String, Set<String>> map = new HashMap<String, Set<String>>();
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (Object name : names)
        if (attrs_.containsKey(name))
          map.put((String)name, new HashSet<String>(attrs_.get(name)));
    }
    return map;
  }

  public String getStringAttribute(String name) throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      Set<String> values = live().attrs_.get(name);
      return (values == null || values.isEmpty()) ? "" : values.iterator().next();
    }
  }

  /** Each attribute given (name to Set of values) takes the values given. */
  public void setAttributes(Map attributes) throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      put(attributes);
    }
  }

  public void removeAttributes(Set names) throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (Object name : names)
        attrs_.remove(name);
    }
  }

  /** Takes the entry out of the store, and a user out of every group. */
  public void delete() throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      AMStoreConnection.STORE.remove(AMStoreConnection.key(dn_));
      for (AMObject o : AMStoreConnection.STORE.values())
        if (o instanceof AMGroup)
          ((AMGroup)o).members_.remove(AMStoreConnection.key(dn_));
    }
  }

  /**
   * Each name given (to a map of attribute name to Set of values) becomes an entry naming=<name>
   * below this one, with the object classes given.
   */
  <T extends AMObject> Set<T> createChildren(Map entries, String naming, Function<String, T> make,
                                             String... objectclasses) throws AMException
  {
    Set<T> made = new HashSet<T>();
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (Object name : entries.keySet())
      {
        T o = make.apply(naming + "=" + name + "," + dn_);
        o.attrs_.put("objectclass", new HashSet<String>(Arrays.asList(objectclasses)));
        o.attrs_.put(naming, Collections.singleton(name.toString()));
        o.put((Map)entries.get(name));
        made.add(AMStoreConnection.add(o));
      }
    }
    return made;
  }

  void put(Map attributes)
  {
    for (Iterator i = attributes.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      Set<String> values = new HashSet<String>();
      for (Object value : (Set)e.getValue())
        values.add(value.toString());
      attrs_.put((String)e.getKey(), values);
    }
  }

  /** Whether the entry holds every value (compared without case) of every attribute given. */
  boolean holds(Map avPairs)
  {
    for (Iterator i = avPairs.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      Set<String> stored = attrs_.get(e.getKey());
      for (Object value : (Set)e.getValue())
      {
        boolean found = false;
        for (String s : stored == null ? new HashSet<String>() : stored)
          found |= s.equalsIgnoreCase(value.toString());
        if (!found)
          return false;
      }
    }
    return true;
  }

  AMObject live() throws AMException
  {
    synchronized (AMStoreConnection.STORE)
    {
      if (AMStoreConnection.STORE.get(AMStoreConnection.key(dn_)) != this)
        throw new AMException("No entry " + dn_);
    }
    return this;
  }
}
