/*
 * Extends OSL_Error with a code set and a locale string. Both go through setters that store an
 * empty string in place of null, and the constructor routes its arguments through those setters,
 * so the getters never return null.
 */
package COM.zalralix.SecureLink.SDK;

/**
 *
 * An error that also carries a code set and a locale.
 *
 **/
public class OSL_RemoteError
    extends OSL_Error
{
    private String codeSet_;
    private String locale_;

    /** Default constructor	*/
    public OSL_RemoteError()
    {
	// Delegates with code 0 and null strings, so the description is null and the code set and
	// locale start as empty strings.
	this(0, null, null, null);
    }

    /**
     * Constructor
     * 
     *	pcode		- an integer code value.
     *  pdesc		- a detailed description.
     *  pcodeSet    - a code set.
     *  plocale     - a locale.
     */
    public OSL_RemoteError(int pcode, String pdesc, String pcodeSet, String plocale)
    {
	super(pcode, pdesc);
	setCodeSet(pcodeSet);
	setLocale(plocale);
    }

    /** Get codeset value	*/
    public String getCodeSet ()
    {
	return codeSet_;
    }
        
    /** Set codeset value	*/
    public void setCodeSet (String pcodeSet)
    {
        if (pcodeSet == null) {
            codeSet_ = new String ();
        } else {
            codeSet_ = pcodeSet;
 	}
    }
    
    /** Get locale value	*/
    public String getLocale ()
    {
	return locale_;
    }
        
    /** Set locale value	*/
    public void setLocale (String plocale)
    {
        if (plocale == null) {
            locale_ = new String ();
        } else {
            locale_ = plocale;
 	}
    }
}
