/*
 * Handle subtype for a data source that adds only constructors; the default handle is 0.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_DataSource
extends OSL_Handle
{
  public OSL_DataSource()
  {
    this(0);
  }

  public OSL_DataSource(long aHandle)
  {
    super(aHandle);
  }
}
