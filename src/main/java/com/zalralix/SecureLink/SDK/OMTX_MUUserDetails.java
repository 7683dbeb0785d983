/*
 * Bundles one user's UID, error code, error text, password, profile and challenge array for the
 * establish calls. The constructors send every value through setters: Strings become non-null,
 * with null turned into an empty String, and a null profile becomes a fresh empty
 * OMTX_MUUserProfile. The challenge array is kept as passed and may be null, which
 * getChallengesCount and toString check for. Callers usually fill a default instance by editing
 * the profile it already holds through getProfile.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * <p>This class is used to store the user's details for the
 * <CODE>OMTX_MUEstablishPrepare</CODE> and <CODE>OMTX_MUEstablishFinish</CODE>
 * API calls. When the application is storing multiple users,
 * it constructs an array of OMTX_MUUserDetails
 * elements, one for each user. The OMTX_MUUserDetails holds
 * details regarding that user, including password
 * and challenge/response details for that user. All String
 * attributes cannot be null; the setters store a null value
 * as an empty String. </p>
 */
public class OMTX_MUUserDetails {
    /**
     * These fields have package access, so same-package code can assign them directly and skip the
     * setters' null handling.
     */
    long UID_;
    int errorCode_;
    String errorCodeList_;
    String password_;
    OMTX_MUUserProfile profile_;
    OMTX_MUChallenge[] challenges_;

    /** Creates a new instance of OMTX_MUUserDetails with empty values */
    public OMTX_MUUserDetails () {
	// Passing a null profile here makes setProfile create a new OMTX_MUUserProfile, so every
	// default instance owns its own profile and address instead of sharing one.
	this(0, 0, null, null, null, null);
    }
    /**
     * <p>Use this constructor to fully initialise an OMTX_MUUserDetails
     * instance. All String values can be null. </p>
     *
     * @param UID Unique user identifier for this user
     * @param errorCode Error code returned from the API, if any.
     * @param errorCodeList If any errors were generated during the
     * API call, this list contains string description of those
     * errors.
     * @param password Password details for this user
     * @param profile User profile details
     * @param challenges User challenge/response details
     */
    public OMTX_MUUserDetails (long UID, int errorCode,
			       String errorCodeList, String password,
			       OMTX_MUUserProfile profile,
			       OMTX_MUChallenge[] challenges) {
	setUID (UID);
	setErrorCode (errorCode);
	setErrorCodeList (errorCodeList);
	setPassword (password);
	setProfile (profile);
	setChallenges (challenges);
    }

    /** @return the unique user identifier stored in this instance */
    public long getUID () { return UID_; }
    /** @return the error code stored in this instance, if any */
    public int getErrorCode () { return errorCode_; }
    /**
     * @return any error strings associated with this instance
     */
    public String getErrorCodeList () { return errorCodeList_; }
    /** @return the user's password stored in this instance */
    public String getPassword () { return password_; }
    /**
     * @return the profile details stored in this instance.
     */
    public OMTX_MUUserProfile getProfile () { return profile_; }
    /** @return the user's challenge array stored in this instance */
    public OMTX_MUChallenge[] getChallenges () { return challenges_; }
    /** @return the number of challenges stored in this instance */
    public int getChallengesCount () {
	// Counts array slots, null ones included: a null array gives 0, and new OMTX_MUChallenge[2]
	// gives 2 even before any element is assigned.
	return (challenges_==null)? 0 : challenges_.length;
    }

    /**
     * Changes the unique user identifier of this instance.
     * @param UID The new UID value to be stored in this instance
     */
    public void setUID (long UID) { UID_ = UID; }
    /**
     * Changes the error code to be associated with this instance.
     * @param errorCode The new error code value to be stored in this instance
     */
    public void setErrorCode (int errorCode) { errorCode_ = errorCode; }
    /**
     * Changes the error code list to be associated with this
     * instance.  This value cannot be null; a null value will be
     * stored as an empty String.
     * @param errorCodeList The new error code list value to be stored in this instance
     */
    public void setErrorCodeList (String errorCodeList) {
	if (errorCodeList == null) errorCodeList_ = new String(); else errorCodeList_ = errorCodeList;
    }
    /**
     * Changes the user's password. This value cannot be null, pass
     * a null value to clear the value. It will be stored as
     * empty.
     * @param password User's new password
     */
    public void setPassword (String password) {
	if (password == null) password_ = new String(); else password_ = password;
    }
    /**
     * Changes the user's profile information. This value cannot
     * be null; a null value is replaced by a new empty profile.
     * @param profile User profile, OMTX_MUUserProfile object with all required
     * user's details filled in.
     */
    public void setProfile (OMTX_MUUserProfile profile) {
	// A non-null profile is kept by reference, so changes made through either the caller's
	// reference or getProfile() are seen by both.
	if (profile == null) profile_ = new OMTX_MUUserProfile(); else profile_ = profile;
    }
    /**
     * Changes the challenge details of this instance.
     *
     * @param challenges Challenge details for this user,
     * OMTX_MUChallenge array with specified values for this
     * user.
     */
    public void setChallenges (OMTX_MUChallenge[] challenges) {
	// Unlike the String setters, this keeps null as null and holds the array by reference, so
	// getChallenges can return null and later writes into the array show up here.
	challenges_ = challenges;
    }

    /** @return String of name=value elements in this instance, with the password masked */
    public String toString () {
	// The password is masked only when it has characters: "Testing123" prints as "****", while an
	// empty password prints nothing after "password=". The profile is wrapped in braces and
	// printed through its own toString, which is reachable because setProfile keeps profile_
	// non-null.
	return (
		new StringBuffer ()
		.append ("UID=")
		.append (UID_)
		.append ("; errorCode=")
		.append (errorCode_)
		.append ("; errorCodeList=")
		.append (errorCodeList_)
		.append ("; password=")
		.append ((password_==null || password_.length()==0)? password_ : "****")
		.append ("; profile={")
		.append (profile_.toString ())
		.append ("}; challenges={")
		.append ((challenges_==null)? "(null)" : java.util.Arrays.toString (challenges_))
		.append ("}")
		.toString ()
	);
    }
};
// EOF
