/*
 * Stand-in for the access manager SDK's group (the access manager is a sign-in service that can't
 * be had here): an entry of the in-memory store whose members are user DNs.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AMGroup extends AMObject
{
  /** Member DNs by their store key. */
  final Map<String, String> members_ = new LinkedHashMap<String, String>();

  AMGroup(String dn, int type)
  {
    super(dn, type);
  }

  public Set getUserDNs() throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      return new HashSet<String>(members_.values());
    }
  }

  /** The groups among the members (none: only users are added to groups). */
  public Set getGroupDNs(int level) throws AMException, SSOException
  {
    Set<String> groups = new HashSet<String>();
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (String key : members_.keySet())
        if (AMStoreConnection.STORE.get(key) instanceof AMGroup)
          groups.add(members_.get(key));
    }
    return groups;
  }
}
