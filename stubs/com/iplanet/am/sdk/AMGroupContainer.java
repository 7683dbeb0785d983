/*
 * Stand-in for the access manager SDK's group container (the access manager is a sign-in service
 * that can't be had here): makes static groups cn=<name> below it in the in-memory store and finds
 * its groups.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AMGroupContainer extends AMObject
{
  AMGroupContainer(String dn)
  {
    super(dn, GROUP_CONTAINER);
  }

  /** Each name given (to a map of attribute name to Set of values) becomes a static group. */
  public Set createStaticGroups(Map groups) throws AMException, SSOException
  {
    return createChildren(groups, "cn", AMStaticGroup::new, "top", "groupOfUniqueNames");
  }

  public Set searchGroups(String pattern, Map avPairs, int level) throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, level, pattern, avPairs,
                                    STATIC_GROUP, DYNAMIC_GROUP, ASSIGNABLE_DYNAMIC_GROUP);
  }

  public Set getGroupDNs(int level) throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, level, "*", Collections.EMPTY_MAP,
                                    STATIC_GROUP, DYNAMIC_GROUP, ASSIGNABLE_DYNAMIC_GROUP);
  }

  public Set getSubGroupContainerDNs(int level) throws AMException, SSOException
  {
    live();
    return AMStoreConnection.search(dn_, level, "*", Collections.EMPTY_MAP, GROUP_CONTAINER);
  }
}
