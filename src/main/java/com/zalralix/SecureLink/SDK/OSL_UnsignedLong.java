/*
 * Subclasses OSL_Long and adds no behavior. Both constructors pass their value, 0 by default,
 * straight to OSL_Long.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *	Represents a <CODE>OSL_UnsignedLong</CODE> object.
 *
 **/
public class OSL_UnsignedLong
		extends OSL_Long
{

	/**
     * Creates an OSL_UnsignedLong with a default null value.
	 */
	public OSL_UnsignedLong()
	{
		this(0);
	}

	/**
     * Creates an OSL_UnsignedLong with value set to <code>value</code>.
	 */
	public OSL_UnsignedLong(long value)
	{
		super(value);
	}	
}
