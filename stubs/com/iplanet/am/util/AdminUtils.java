/*
 * Stand-in for the access manager SDK's administrator settings (the access manager is a sign-in
 * service that can't be had here): the DN and password from the system properties am.admin.dn and
 * am.admin.password. Unset, the administrator cannot sign in.
 */
package com.iplanet.am.util;

public class AdminUtils
{
  public static String getAdminDN()
  {
    return System.getProperty("am.admin.dn");
  }

  public static byte[] getAdminPassword()
  {
    return System.getProperty("am.admin.password", "").getBytes();
  }
}
