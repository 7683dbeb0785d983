/*
 * Stand-in for the access manager SDK's sign-on failure (the access manager is a sign-in service
 * that can't be had here): a token refused, unknown or missing.
 */
package com.iplanet.sso;

public class SSOException extends Exception
{
  public SSOException(String message)
  {
    super(message);
  }
}
