/*
 * Stand-in for the access manager SDK's static group (the access manager is a sign-in service that
 * can't be had here): a group whose users are added to it by DN.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.Set;

public class AMStaticGroup extends AMGroup
{
  AMStaticGroup(String dn)
  {
    super(dn, STATIC_GROUP);
  }

  public void addUsers(Set dns) throws AMException, SSOException
  {
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (Object dn : dns)
        members_.put(AMStoreConnection.key(dn.toString()),
                     AMStoreConnection.find(dn.toString(), USER).dn_);
    }
  }
}
