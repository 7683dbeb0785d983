/*
 * Holds one user's name, postal address, county, country, postal code, email, telephone and fax as
 * thirteen independent String fields. Both constructors pass every value through the matching
 * setter, and each setter turns null into a new empty String. As a result no field is null once
 * construction finishes, and every getter can be used without a null check. toString reads the
 * fields back through the getters into one semicolon-separated line. Instances are mutable and
 * unsynchronised, and other classes hold one by reference and fill it through the setters.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * <p>This class is used to store user name and address information as well as
 * phone and email details associated with the user.  </p>
 */
public class OMTX_Address {
    // String for name, second name, email address as well
    // as other details about the user's address. All String
    // attributes cannot be null; the setters store a null
    // value as an empty String.
    private String name_;
    private String name2_;
    private String address1_;
    private String address2_;
    private String address3_;
    private String address4_;
    private String county_;
    private String countyCode_;
    private String country_;
    private String postalCode_;
    private String emailAddress_;
    private String telephone_;
    private String fax_;

    /** Creates a new instance of OMTX_Address with empty values */
    public OMTX_Address () {
	// Delegates with thirteen nulls, so an empty object is built by the same setter path as a
	// filled one, and each field ends as an empty String; for example getName() then returns a
	// String of length 0.
	this(null, null, null, null, null, null, null, null, null, null,
	     null, null, null);
    }

    /**
     * <p>Use this constructor to fully initialise an OMTX_Address
     * instance. All String values can be null. </p>
     *
     * @param name Username
     * @param name2 Second part of name
     * @param address1 First address line
     * @param address2 Second address line
     * @param address3 Third address line
     * @param address4 Fourth address line
     * @param county County details for this user
     * @param countyCode County code details for this user
     * @param country Country details for this user
     * @param postalCode Postal code information for this user
     * @param emailAddress Email address for this user
     * @param telephone Telephone details for this user
     * @param fax Fax details for this user
     */
    public OMTX_Address (String name, String name2,
			 String address1, String address2, String address3, String address4,
			 String county, String countyCode, String country,
			 String postalCode, String emailAddress,
			 String telephone, String fax) {
	// The setters run in parameter order, but none reads another field, so the order has no effect
	// on the result; a caller may pass any mix of null and real values, for example only name and
	// country, and the rest become empty.
	setName (name);
	setName2 (name2);
	setAddress1 (address1);
	setAddress2 (address2);
	setAddress3 (address3);
	setAddress4 (address4);
	setCounty (county);
	setCountyCode (countyCode);
	setCountry (country);
	setPostalCode (postalCode);
	setEmailAddress (emailAddress);
	setTelephone (telephone);
	setFax (fax);
    }

    /** @return the username stored in this instance */
    public String getName () { return name_; }
    /** @return the second name stored in this instance */
    public String getName2 () { return name2_; }
    /** @return the first address line stored in this instance */
    public String getAddress1 () { return address1_; }
    /** @return the second address line stored in this instance */
    public String getAddress2 () { return address2_; }
    /** @return the third address line stored in this instance */
    public String getAddress3 () { return address3_; }
    /** @return the fourth address line stored in this instance */
    public String getAddress4 () { return address4_; }
    /** @return the user's county details stored in this instance */
    public String getCounty () { return county_; }
    /** @return the user's county code details stored in this instance */
    public String getCountyCode () { return countyCode_; }
    /** @return the user's country details stored in this instance */
    public String getCountry () { return country_; }
    /** @return the user's postal code details stored in this instance */
    public String getPostalCode () { return postalCode_; }
    /** @return the email address stored in this instance */
    public String getEmailAddress () { return emailAddress_; }
    /** @return the telephone number stored in this instance */
    public String getTelephone () { return telephone_; }
    /** @return the fax number stored in this instance */
    public String getFax () { return fax_; }

    // Changes the specified value of this instance
    /**
     * Changes the username of this instance. This value cannot be
     * null, pass a null value to clear the value. It will be
     * stored as empty.
     * @param name The new username to be stored in this instance
     */
    public void setName (String name) {
	// new String() makes a distinct empty instance on every call, so two cleared fields are equal
	// by equals() but not by ==; test emptiness with length() == 0. Non-null values are kept by
	// reference, which does no harm because String is immutable.
	if (name == null) name_ = new String(); else name_ = name;
    }
    /**
     * Changes second part of the name of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param name2 The second part of the name to be stored in
     * this instance
     */
    public void setName2 (String name2) {
	// The second name is kept apart from the first with no joining or trimming, and toString
	// prints them as separate name and name2 entries.
	if (name2 == null) name2_ = new String(); else name2_ = name2;
    }
    /**
     * Changes first address line of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param address1 The first address line to be stored in
     * this instance
     */
    public void setAddress1 (String address1) {
	if (address1 == null) address1_ = new String(); else address1_ = address1;
    }
    /**
     * Changes second address line of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param address2 The second address line to be stored in
     * this instance
     */
    public void setAddress2 (String address2) {
	if (address2 == null) address2_ = new String(); else address2_ = address2;
    }
    /**
     * Changes third address line of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param address3 The third address line to be stored in
     * this instance
     */
    public void setAddress3 (String address3) {
	if (address3 == null) address3_ = new String(); else address3_ = address3;
    }
    /**
     * Changes fourth address line of this
     * instance. This value cannot be null, pass a null value to
     * clear the value. It will be stored as empty.
     * @param address4 The fourth address line to be stored in this
     * instance
     */
    public void setAddress4 (String address4) {
	if (address4 == null) address4_ = new String(); else address4_ = address4;
    }
    /**
     * Changes county details of this instance. This value cannot
     * be null, pass a null value to clear the value. It will be
     * stored as empty.
     */
    public void setCounty (String county) {
	// County and county code are independent fields; nothing checks that a code matches the
	// county, so either can be set without the other.
	if (county == null) county_ = new String(); else county_ = county;
    }
    /**
     * Changes the county code of this instance. This value cannot
     * be null, pass a null value to clear the value. It will be
     * stored as empty.
     */
    public void setCountyCode (String countyCode) {
	if (countyCode == null) countyCode_ = new String(); else countyCode_ = countyCode;
    }
    /**
     * Changes country details of this instance. This value cannot
     * be null, pass a null value to clear the value. It will be
     * stored as empty.
     */
    public void setCountry (String country) {
	// Country is free text that the setter doesn't restrict to any code list, so a two-letter code
	// and a full name are both stored as given.
	if (country == null) country_ = new String(); else country_ = country;
    }
    /**
     * Changes postal code details of this
     * instance. This value cannot be null, pass a null value to
     * clear the value. It will be stored as empty.
     */
    public void setPostalCode (String postalCode) {
	// The postal code is held as a String, not a number, so leading zeros survive; "00001" stays
	// five characters.
	if (postalCode == null) postalCode_ = new String(); else postalCode_ = postalCode;
    }
    /**
     * Changes the email address of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     */
    public void setEmailAddress (String emailAddress) {
	// The email address is neither parsed nor checked, so any string, even one without an '@', is
	// stored unchanged.
	if (emailAddress == null) emailAddress_ = new String(); else emailAddress_ = emailAddress;
    }
    /**
     * Changes the telephone number of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     */
    public void setTelephone (String telephone) {
	// Telephone and fax keep formatting characters such as spaces, parentheses and hyphens exactly
	// as passed.
	if (telephone == null) telephone_ = new String(); else telephone_ = telephone;
    }
    /**
     * Changes the fax number of this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     */
    public void setFax (String fax) {
	if (fax == null) fax_ = new String(); else fax_ = fax;
    }

    /** @return String of name=value elements in this instance */
    public String toString () {
	// Builds the line with a StringBuffer in field-declaration order, appending each value
	// verbatim with no quoting or escaping, so a value that itself contains "; " reads like a
	// separator. Because no field is null, the word null never appears: a default instance prints
	// "name=; name2=; address1=; " and so on through "fax=", with every value empty.
	return (
		new StringBuffer ()
		.append ("name=")
		.append (getName())
		.append ("; name2=")
		.append (getName2())
		.append ("; address1=")
		.append (getAddress1())
		.append ("; address2=")
		.append (getAddress2())
		.append ("; address3=")
		.append (getAddress3())
		.append ("; address4=")
		.append (getAddress4())
		.append ("; county=")
		.append (getCounty())
		.append ("; countyCode=")
		.append (getCountyCode())
		.append ("; country=")
		.append (getCountry())
		.append ("; postalCode=")
		.append (getPostalCode())
		.append ("; emailAddress=")
		.append (getEmailAddress())
		.append ("; telephone=")
		.append (getTelephone())
		.append ("; fax=")
		.append (getFax())
		.toString ()
	);
    }
}
// EOF
