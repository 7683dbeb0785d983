/*
 * Mutable holder for one int, defaulting to 0; the SDK calls fill it as an output argument.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Int
{
  protected int value_;

  public OSL_Int()
  {
    this(0);
  }

  public OSL_Int(int newValue)
  {
    value_ = newValue;
  }

  public int getValue()
  {
    return value_;
  }

  public void setValue(int newValue)
  {
    value_ = newValue;
  }
}
