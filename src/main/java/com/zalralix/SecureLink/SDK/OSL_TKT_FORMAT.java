/*
 * Formats of an authorization request built by OSL_TKT_MakeAuthRequest.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_TKT_FORMAT
{
  private OSL_TKT_FORMAT() {}

  /** The request is a query string for an HTTP GET, written "get". */
  public static final String FORMAT_GET = "get";
}
