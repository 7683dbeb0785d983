/*
 * Mutable holder for one long, defaulting to 0; value_ is protected so subclasses can reach it
 * directly.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Long
{
  protected long value_;
  
  public OSL_Long()
  {
    this(0);
  }

  public OSL_Long(long newValue)
  {
    value_ = newValue;
  }

  public long getValue()
  {
    return value_;
  }

  public void setValue(long newValue)
  {
    value_ = newValue;
  }
}
