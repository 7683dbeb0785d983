/*
 * Wraps a long handle value held by OSL_Handle and adds no behavior of its own. The no-argument
 * constructor passes 0L as the null value.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Represents an opaque <CODE>OSL_Search</CODE> object in the Java API.
 *
**/
public class OSL_Search
	extends OSL_Handle
{

	/**
     * Creates an OSL_Search with a default null value.
	 */
	public OSL_Search()
	{
		this(0L);
	}

	/**
     * Creates an OSL_Search with value set to <code>value</code>.
	 */
	public OSL_Search(long value)
	{
		super(value);
	}
}
