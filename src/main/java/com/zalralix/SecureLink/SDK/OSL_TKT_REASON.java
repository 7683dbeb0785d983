/*
 * Reason codes carried by an authorization request built by OSL_TKT_MakeAuthRequest.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_TKT_REASON
{
  private OSL_TKT_REASON() {}

  /** The ticket presented was invalid. */
  public static final String REASON_INVALID = "iv";
}
