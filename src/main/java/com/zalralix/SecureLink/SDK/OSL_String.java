/*
 * Holds a mutable string in a StringBuffer that is reused by every setValue call. A null value
 * leaves the buffer empty, so getValue and toString return an empty string rather than null.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *	Represents a <CODE>OSL_String</CODE> object.
 *
**/
public class OSL_String {

	protected StringBuffer value_;
	
	
    /**
     * Creates an OSL_String with a default null value.
     */
	public OSL_String ()
	{
		this(null);
	}
    /**
     * Creates an OSL_String with value set to <code>value</code>.
     */
	public OSL_String (String value)
	{
		value_ = new StringBuffer((value == null) ? 0 : value.length());
		setValue(value);
	}
	
    /**
     * Gets the string value.
     */
	public String getValue()
	{
		return value_.toString(); 
	}

    /**
     * Sets the string value.
     */
	public void setValue(String value)
	{
		// Clearing the buffer first makes this a replace rather than an append, and inserting at 0
		// into the empty buffer places the whole value.
		value_.setLength(0);
		if (value != null)
			value_.insert(0, value);
	}

	/* Object overrides */

	public String toString()
	{
		return getValue();
	} 
}
