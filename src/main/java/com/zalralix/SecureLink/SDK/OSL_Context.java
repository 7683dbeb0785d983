/*
 * Cursor for the GetFirst.../GetNext... walks of the SDK: a GetFirst call sets it to the first
 * element and each GetNext call moves it one on.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Context
{
  int index_;

  public OSL_Context()
  {
  }
}
