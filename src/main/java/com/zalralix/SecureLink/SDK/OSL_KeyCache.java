/*
 * Handle subtype for a key cache that adds only constructors; the default handle is 0.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_KeyCache
extends OSL_Handle
{
  public OSL_KeyCache()
  {
    this(0);
  }

  public OSL_KeyCache(long aHandle)
  {
    super(aHandle);
  }
}
