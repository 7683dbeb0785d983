/*
 * Wraps a long handle for a transact-services object held by OSL_Handle. The no-argument
 * constructor passes 0L as the null value.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Represents an opaque <CODE>OSL_TransactServices</CODE> object in the Java API.
 *
 **/
public class OSL_TransactServices
	extends OSL_Handle
{

	/**
     * Creates an <CODE>OSL_TransactServices</CODE> with a default null value.
	 */
	public OSL_TransactServices()
	{
		this(0L);
	}

	/**
     * Creates an <CODE>OSL_TransactServices</CODE> with value set to <code>value</code>.
	 */
	public OSL_TransactServices(long value)
	{
		super(value);
	}
};
