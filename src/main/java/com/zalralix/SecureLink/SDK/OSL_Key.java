/*
 * Wraps a long handle value held by OSL_Handle for a store key read by OSL_GetKeyFromFile and
 * released by OSL_FreeKey. The no-argument constructor passes 0L as the null value.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * Represents an opaque <CODE>OSL_Key</CODE> object in the Java API.
 *
**/
public class OSL_Key
	extends OSL_Handle
{
	public OSL_Key()
	{
		this(0L);
	}

	public OSL_Key(long value)
	{
		super(value);
	}
}
