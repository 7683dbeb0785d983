/*
 * Stores one application-defined name and value as two Strings, which the setters keep non-null by
 * turning null into a new empty String. Arrays of these are attached to an OMTX_MUUserProfile and
 * are counted there.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * <p>Class for handling custom field details for a particular
 * user. A custom field is simply a name and value pair for storing
 * application specific details associated with the user.  All
 * String attributes cannot be null; the setters store a null
 * value as an empty String. </p>
 */
public class OMTX_MUCustomField {
    private String name_;
    private String value_;

    /** Creates a new instance of OMTX_MUCustomField with empty values */
    public OMTX_MUCustomField () {
	// Both fields become empty Strings here, so a default instance prints as "name=; value=".
	this(null, null);
    }
    /**
     * <p>Use this constructor to fully initialise an OMTX_MUCustomField
     * instance. All String values can be null. </p>
     *
     * @param name Application specific name for this field
     * @param value Application specific value for this field
     */
    public OMTX_MUCustomField (String name, String value) {
	// Nothing checks that the name is non-empty or unique, so two fields with the same name can
	// sit in one profile's array.
	setName (name);
	setValue (value);
    }

    /** @return the custom field name stored in this instance */
    public String getName () { return name_; }
    /** @return the custom field value stored in this instance */
    public String getValue () { return value_; }

    /**
     * Changes the custom field name of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     */
    public void setName (String name) {
	if (name == null) name_ = new String(); else name_ = name;
    }
    /**
     * Changes the custom field value of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     */
    public void setValue (String value) {
	if (value == null) value_ = new String(); else value_ = value;
    }

    /** @return String of name=value elements in this instance */
    public String toString () {
	// For ("CF__Size", "f-Large") this yields "name=CF__Size; value=f-Large".
	return (
		new StringBuffer ()
		.append ("name=")
		.append (getName ())
		.append ("; value=")
		.append (getValue ())
		.toString ()
	);
    }
};
// EOF
