/*
 * Stand-in for the access manager SDK's people container (the access manager is a sign-in service
 * that can't be had here): makes users uid=<id> below it in the in-memory store, with the person
 * object classes unless given others, and finds them.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AMPeopleContainer extends AMObject
{
  AMPeopleContainer(String dn)
  {
    super(dn, PEOPLE_CONTAINER);
  }

  /** Each id given (to a map of attribute name to Set of values) becomes a user. */
  public Set createUsers(Map users) throws AMException, SSOException
  {
    Set<AMUser> made = new HashSet<AMUser>();
    synchronized (AMStoreConnection.STORE)
    {
      live();
      for (Object id : users.keySet())
      {
        AMUser user = new AMUser(AMStoreConnection.getUserNamingAttribute() + "=" + id + "," + dn_);
        user.attrs_.put("objectclass", new HashSet<String>(
          Arrays.asList("top", "person", "organizationalPerson", "inetOrgPerson")));
        user.attrs_.put(AMStoreConnection.getUserNamingAttribute(), Collections.singleton(id.toString()));
        user.put((Map)users.get(id));
        made.add(AMStoreConnection.add(user));
      }
    }
    return made;
  }

  public Set searchUsers(String pattern, Map avPairs, int level) throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, level, pattern, avPairs, USER);
  }

  public Set getUserDNs() throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, 1, "*", Collections.EMPTY_MAP, USER);
  }

  public Set getSubPeopleContainerDNs(int level) throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, level, "*", Collections.EMPTY_MAP, PEOPLE_CONTAINER);
  }
}
