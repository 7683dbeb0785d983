/*
 * Wraps a long handle value held by OSL_Handle and adds no behavior. The no-argument constructor
 * passes 0L as the null value.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Represents an opaque <CODE>OSL_Store</CODE> object in the Java API.
 *
**/
public class OSL_Store
	extends OSL_Handle
{

	/**
     * Creates an OSL_Store with a default null value.
	 */
	public OSL_Store()
	{
		this(0L);
	}

	/**
     * Creates an OSL_Store with value set to <code>value</code>.
	 */
	public OSL_Store(long value)
	{
		super(value);
	}
}
