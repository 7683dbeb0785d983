/*
 * Stand-in for the access manager SDK's sign-on token (the access manager is a sign-in service
 * that can't be had here): the signed-in principal, valid while SSOTokenManager knows it.
 */
package com.iplanet.sso;

import java.security.Principal;

public class SSOToken
{
  private final Principal principal_;

  SSOToken(Principal principal)
  {
    principal_ = principal;
  }

  public Principal getPrincipal() throws SSOException
  {
    return principal_;
  }
}
