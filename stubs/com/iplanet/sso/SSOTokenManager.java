/*
 * Stand-in for the access manager SDK's sign-on service (the access manager is a sign-in service
 * that can't be had here). A token is made only for the administrator named by AdminUtils with its
 * password, or for a user of the in-memory store (AMStoreConnection) with the password stored in
 * its userPassword attribute. The stand-in has no sign-on page, so a request never carries a
 * token.
 */
package com.iplanet.sso;

import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.util.AdminUtils;

import java.security.Principal;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SSOTokenManager
{
  private static final SSOTokenManager INSTANCE = new SSOTokenManager();

  /** The tokens made and still valid. */
  private final Map<SSOToken, Boolean> tokens_ =
    Collections.synchronizedMap(new IdentityHashMap<SSOToken, Boolean>());

  public static SSOTokenManager getInstance() throws SSOException
  {
    return INSTANCE;
  }

  public SSOToken createSSOToken(Principal user, String password) throws SSOException
  {
    String dn = user.getName();
    String adminPassword = new String(AdminUtils.getAdminPassword());
    boolean admin = dn != null && dn.equals(AdminUtils.getAdminDN())
      && adminPassword.length() > 0 && adminPassword.equals(password);
    if (!admin && !AMStoreConnection.checkPassword(dn, password))
      throw new SSOException("Invalid user name or password: " + dn);
    SSOToken token = new SSOToken(user);
    tokens_.put(token, Boolean.TRUE);
    return token;
  }

  public SSOToken createSSOToken(HttpServletRequest request) throws SSOException
  {
    throw new SSOException("No sign-on token in the request");
  }

  public void validateToken(SSOToken token) throws SSOException
  {
    if (token == null || !tokens_.containsKey(token))
      throw new SSOException("Invalid sign-on token");
  }
}
