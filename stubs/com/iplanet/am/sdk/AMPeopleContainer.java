/*
 * Stand-in for the access manager SDK's people container (the access manager is a sign-in service
 * that can't be had here): makes users uid=<id> below it in the in-memory store, with the person
 * object classes unless given others, and finds them.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.Collections;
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
    return createChildren(users, AMStoreConnection.getUserNamingAttribute(), AMUser::new,
                          "top", "person", "organizationalPerson", "inetOrgPerson");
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
