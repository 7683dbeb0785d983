/*
 * Stand-in for the access manager SDK's user (the access manager is a sign-in service that can't
 * be had here): a user entry of the in-memory store; its groups are those that hold its DN.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.HashSet;
import java.util.Set;

public class AMUser extends AMObject
{
  AMUser(String dn)
  {
    super(dn, USER);
  }

  public Set getStaticGroupDNs() throws AMException, SSOException
  {
    return groups(STATIC_GROUP);
  }

  public Set getAssignableDynamicGroupDNs() throws AMException, SSOException
  {
    return groups(ASSIGNABLE_DYNAMIC_GROUP);
  }

  public void assignAssignableDynamicGroup(AMAssignableDynamicGroup group)
    throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      group.live();
      group.members_.put(AMStoreConnection.key(dn_), dn_);
    }
  }

  public void removeAssignableDynamicGroup(AMAssignableDynamicGroup group)
    throws AMException, SSOException
  {
    leave(group);
  }

  public void removeStaticGroup(AMStaticGroup group) throws AMException, SSOException
  {
    leave(group);
  }

  private void leave(AMGroup group) throws AMException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      group.live();
      group.members_.remove(AMStoreConnection.key(dn_));
    }
  }

  private Set groups(int type) throws AMException
  {
    Set<String> groups = new HashSet<String>();
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (AMObject o : AMStoreConnection.STORE.values())
        if (o.type_ == type && ((AMGroup)o).members_.containsKey(AMStoreConnection.key(dn_)))
          groups.add(o.dn_);
    }
    return groups;
  }
}
