/*
 * Holds one user's address, access name, UID, creation and last sign-on values, custom-field array
 * and locale. The constructors route everything through setters, so the address is never null
 * (null becomes a new OMTX_Address) and the Strings are never null. The custom-field array is kept
 * as passed and may be null, which getCustomFieldsCount and toString check for. toString nests the
 * address's own output in braces.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * <p>This class is used to store the user's profile: address,
 * access name, unique identifier, creation and last sign-on dates,
 * custom fields and locale. All String attributes cannot
 * be null; the setters store a null value as an empty String.</p>
 */
public class OMTX_MUUserProfile {
    /**
     * Package access lets same-package code set these fields directly, bypassing the setters' null
     * replacement.
     */
    OMTX_Address address_;
    String accessName_;
    long UID_;
    /**
     * The creation and last sign-on values are plain longs stored as given; this class applies no
     * unit, conversion or ordering check between them.
     */
    long creationDate_;
    long lastSignonDate_;
    OMTX_MUCustomField[] customFields_;
    String locale_;

    /**
     * Creates a new instance of OMTX_MUUserProfile with empty values.
     */
    public OMTX_MUUserProfile () {
	// Delegating with a null address gives each empty profile its own empty OMTX_Address, so edits
	// through getAddress() on one default profile never affect another.
	this(null, null, 0, 0, 0, null, null);
    }
    /**
     * <p>Use this constructor to fully initialise an OMTX_MUUserProfile
     * instance. All String values can be null. </p>
     *
     * @param address User's address details
     * @param accessName The access name for a particular user.
     * @param UID Unique user identifier for this user.
     * @param creationDate Creation date of the user.
     * @param lastSignonDate Date of the user's last sign-on.
     * @param customFields User's custom field details, array of
     * OMTX_MUCustomField elements, one for each custom field only.
     * @param locale User locale.
     */
    public OMTX_MUUserProfile(OMTX_Address address, String accessName,
			      long UID, long creationDate, long lastSignonDate,
			      OMTX_MUCustomField[] customFields,
			      String locale) {
	setAddress(address);
	setAccessName(accessName);
	setUID(UID);
	setCreationDate(creationDate);
	setLastSignonDate(lastSignonDate);
	setCustomFields(customFields);
	setLocale(locale);
    }

    /** @return the user's address detail stored in this instance */
    public OMTX_Address getAddress() { return address_; }
    /** @return the user's locale stored in this instance */
    public String getLocale() { return locale_; }
    /** @return the user's access name stored in this instance */
    public String getAccessName () { return accessName_; }
    /** @return the unique user identifier stored in this instance */
    public long getUID () { return UID_; }
    /** @return the creation date stored in this instance */
    public long getCreationDate () { return creationDate_; }
    /** @return the last sign-on date stored in this instance */
    public long getLastSignonDate () { return lastSignonDate_; }
    /** @return the user's custom field details stored in this
	instance, an array of OMTX_MUCustomField. */
    public OMTX_MUCustomField[] getCustomFields () { return customFields_; }
    /** @return the number of OMTX_MUCustomField elements stored in this instance*/
    public int getCustomFieldsCount () {
	// A null array gives 0; otherwise the result is the array length, null slots included, so new
	// OMTX_MUCustomField[2] gives 2.
	return (customFields_==null)? 0 : customFields_.length;
    }

    /**
     * Changes the user's address of this instance. This value cannot
     * be null; a null value is replaced by a new empty address.
     * @param address User's address details, OMTX_Address object with all required
     * user's details filled in.
     */
    public void setAddress (OMTX_Address address) {
	// A given address is kept by reference, so the profile and the caller share one object, and
	// setters called on getAddress() write straight into it.
	if (address == null) address_ = new OMTX_Address (); else address_ = address;
    }
    /**
     * Changes the access name of this instance. This value cannot
     * be null, pass a null value to clear the value. It will be
     * stored as empty.
     */
    public void setAccessName (String accessName) {
	// The access name is stored verbatim with no trimming or case change.
	if (accessName == null) accessName_ = new String(); else accessName_ = accessName;
    }
    /**
     * Changes the unique user identifier of this instance.
     * @param UID The new UID value to be stored in this instance
     */
    public void setUID (long UID) { UID_ = UID; }
    /**
     * Changes the creation date of this instance.
     */
    public void setCreationDate (long creationDate) { creationDate_ = creationDate; }
    /**
     * Changes the last sign-on date of this instance.
     */
    public void setLastSignonDate (long lastSignonDate) { lastSignonDate_ = lastSignonDate; }
    /**
     * Changes the user's locale of this instance. This value cannot
     * be null, pass a null value to clear the value. It will be
     * stored as empty.
     */
    public void setLocale (String locale) {
	if (locale == null) locale_ = new String(); else locale_ = locale;
    }
    /**
     * Changes any custom fields for storing additional information
     * on the user's profile. The array is stored as given, null included.
     * @param customFields Any custom field details stored in the
     * profile, array of OMTX_MUCustomField elements, one for each
     * custom field.
     */
    public void setCustomFields (OMTX_MUCustomField[] customFields) {
	// The array is held by reference, so later writes into its slots show through getCustomFields.
	customFields_ = customFields;
    }

    /** @return String of name=value elements in this instance */
    public String toString () {
	// Depends on address_ being non-null, which setAddress guarantees. UID and dates are appended
	// as decimal longs, so a UID of 36 prints as "UID=36".
	return (
		new StringBuffer ()
		.append ("address={")
		.append (address_.toString ())
		.append ("}; accessName=")
		.append (accessName_)
		.append ("; UID=")
		.append (UID_)
		.append ("; creationDate=")
		.append (creationDate_)
		.append ("; lastSignonDate=")
		.append (lastSignonDate_)
		.append ("; customFields=")
		.append ((customFields_==null)? "(null)" : java.util.Arrays.toString (customFields_))
		.append ("; locale=")
		.append (locale_)
		.toString ()
	);
    }
}
// EOF
