/*
 * Stand-in for the access manager SDK's store connection (the access manager is a sign-in service
 * that can't be had here). The store is in memory, one per JVM: entries by DN (compared without
 * case and blanks around commas), each an AMObject of one kind with its attributes. Users are
 * named uid=<id> and groups cn=<name> under their container. A DN first asked for as a people or
 * group container becomes an empty container of that kind, as the containers an access manager is
 * set up with.
 */
package com.iplanet.am.sdk;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class AMStoreConnection
{
  static final Map<String, AMObject> STORE = new LinkedHashMap<String, AMObject>();

  public AMStoreConnection(SSOToken token) throws SSOException
  {
    SSOTokenManager.getInstance().validateToken(token);
  }

  public static String getUserNamingAttribute()
  {
    return "uid";
  }

  /** For the stand-in's SSOTokenManager: whether the user's stored userPassword is password. */
  public static boolean checkPassword(String dn, String password)
  {
    synchronized (STORE)
    {
      AMObject user = STORE.get(key(dn));
      Set<String> stored = (user == null || user.type_ != AMObject.USER) ? null
        : user.attrs_.get("userPassword");
      return stored != null && password != null && stored.contains(password);
    }
  }

  public int getAMObjectType(String dn) throws AMException, SSOException
  {
    return find(dn).type_;
  }

  public AMPeopleContainer getPeopleContainer(String dn) throws SSOException
  {
    return container(dn, AMPeopleContainer.class, AMPeopleContainer::new);
  }

  public AMGroupContainer getGroupContainer(String dn) throws SSOException
  {
    return container(dn, AMGroupContainer.class, AMGroupContainer::new);
  }

  public AMUser getUser(String dn) throws AMException, SSOException
  {
    return (AMUser)find(dn, AMObject.USER);
  }

  public AMStaticGroup getStaticGroup(String dn) throws AMException, SSOException
  {
    return (AMStaticGroup)find(dn, AMObject.STATIC_GROUP);
  }

  public AMAssignableDynamicGroup getAssignableDynamicGroup(String dn)
    throws AMException, SSOException
  {
    return (AMAssignableDynamicGroup)find(dn, AMObject.ASSIGNABLE_DYNAMIC_GROUP);
  }

  public AMGroup getDynamicGroup(String dn) throws AMException, SSOException
  {
    return (AMGroup)find(dn, AMObject.DYNAMIC_GROUP);
  }

  public AMObject getOrganization(String dn) throws AMException, SSOException
  {
    return find(dn, AMObject.ORGANIZATION);
  }

  public AMObject getOrganizationalUnit(String dn) throws AMException, SSOException
  {
    return find(dn, AMObject.ORGANIZATIONAL_UNIT);
  }

  /** The container at dn, made empty on first use; a DN of another kind gives one whose calls fail. */
  private static <T extends AMObject> T container(String dn, Class<T> kind, Function<String, T> make)
  {
    synchronized (STORE)
    {
      AMObject o = STORE.get(key(dn));
      if (o == null)
        STORE.put(key(dn), o = make.apply(dn));
      return kind.isInstance(o) ? kind.cast(o) : make.apply(dn);
    }
  }

  static String key(String dn)
  {
    return dn.trim().replaceAll("\\s*,\\s*", ",").toLowerCase();
  }

  /** The entry at dn, of one of the kinds given (any kind if none given). */
  static AMObject find(String dn, Integer... types) throws AMException
  {
    synchronized (STORE)
    {
      AMObject o = STORE.get(key(dn));
      if (o == null)
        throw new AMException("No entry " + dn);
      if (types.length > 0 && !Arrays.asList(types).contains(o.type_))
        throw new AMException("Entry " + dn + " is not of kind " + Arrays.asList(types));
      return o;
    }
  }

  static <T extends AMObject> T add(T o) throws AMException
  {
    synchronized (STORE)
    {
      if (STORE.containsKey(key(o.dn_)))
        throw new AMException("Entry " + o.dn_ + " exists");
      STORE.put(key(o.dn_), o);
      return o;
    }
  }

  /**
   * The DNs of the entries of the kinds given below the container: its children (level 1) or its
   * whole subtree (level 2), whose naming value matches pattern ('*' matches any text) and whose
   * attributes hold every value of every attribute in avPairs (name to Set of values).
   */
  static Set<String> search(String container, int level, String pattern, Map avPairs,
                            Integer... types)
  {
    String base = key(container);
    String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
    Set<String> dns = new HashSet<String>();
    synchronized (STORE)
    {
      for (Map.Entry<String, AMObject> e : STORE.entrySet())
      {
        AMObject o = e.getValue();
        String k = e.getKey();
        int comma = k.indexOf(',');
        boolean below = level == 1 ? comma > 0 && k.substring(comma + 1).equals(base)
          : k.endsWith("," + base);
        String name = k.substring(k.indexOf('=') + 1, comma < 0 ? k.length() : comma);
        if (below && Arrays.asList(types).contains(o.type_) && name.matches(regex)
            && o.holds(avPairs))
          dns.add(o.dn_);
      }
    }
    return dns;
  }
}
