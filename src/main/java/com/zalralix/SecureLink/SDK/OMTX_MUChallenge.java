/*
 * Pairs one challenge question with its expected answer as two Strings that are never null,
 * because both constructors go through setters that store null as a new empty String; toString
 * prints the pair on one line.
 */
package COM.zalralix.SecureLink.SDK;

/**
 * <p>Class for handling the user's challenge/response details. The
 * challenge specifies the X in "What is ... ?" type of
 * questions and the response holds the answer given. All String
 * attributes cannot be null; the setters store a null value as an
 * empty String. </p>
 */
public class OMTX_MUChallenge {
    private String challenge_;
    private String response_;

    /** Creates a new instance of OMTX_MUChallenge with empty values */
    public OMTX_MUChallenge () {
	// Delegates with two nulls, so both fields start as empty Strings rather than null.
	this(null, null);
    }
    /**
     * Creates a new instance of OMTX_MUChallenge with the specified values
     * @param challenge Challenge question for the user, null will be
     * stored as empty string.
     * @param response User's expected response, null will be stored as
     * empty string.
     */
    public OMTX_MUChallenge (String challenge, String response) {
	// The two setters are independent, so their order has no effect on the result.
	setChallenge (challenge);
	setResponse (response);
    }

    /** @return the challenge question stored in this instance */
    public String getChallenge () { return challenge_; }
    /** @return the response stored in this instance */
    public String getResponse () { return response_; }
    /**
     * Changes the challenge stored in this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param challenge Challenge question for the user, null will
     * be stored as empty string.
     */
    public void setChallenge (String challenge) {
	if (challenge == null) challenge_ = new String(); else challenge_ = challenge;
    }
    /**
     * Changes the response stored in this instance. This value
     * cannot be null, pass a null value to clear the value. It
     * will be stored as empty.
     * @param response User's expected response, null will be
     * stored as empty string.
     */
    public void setResponse (String response) {
	// The response is kept exactly as given, with no case folding or trimming.
	if (response == null) response_ = new String(); else response_ = response;
    }

    /** @return String of name=value elements in this instance */
    public String toString () {
	// Appends both values verbatim; for ("What is your shirt size", "c-Small") the result is
	// "challenge=What is your shirt size; response=c-Small".
	return (
		new StringBuffer ()
		.append ("challenge=")
		.append (getChallenge ())
		.append ("; response=")
		.append (getResponse ())
		.toString ()
	);
    }
}
// EOF
