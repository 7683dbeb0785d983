/*
 * Mutable wrapper for a long handle value, defaulting to 0.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Handle
{
  private long handle_;
  
  public OSL_Handle()
  {
    this(0);
  }

  public OSL_Handle(long newValue)
  {
    setValue(newValue);
  }

  public long getValue()
  {
    return handle_;
  }

  public void setValue(long newValue)
  {
    handle_ = newValue;
  }
  
  public String toString()
  {
    // Prints unsigned hex with no prefix: 255 gives "ff", and -1 gives sixteen f's.
    return Long.toHexString(getValue());
  }
  
}
