/*
 * Stand-in for the access manager SDK's assignable dynamic group (the access manager is a sign-in
 * service that can't be had here): a group that users are assigned to through AMUser.
 */
package com.iplanet.am.sdk;

public class AMAssignableDynamicGroup extends AMGroup
{
  AMAssignableDynamicGroup(String dn)
  {
    super(dn, ASSIGNABLE_DYNAMIC_GROUP);
  }
}
