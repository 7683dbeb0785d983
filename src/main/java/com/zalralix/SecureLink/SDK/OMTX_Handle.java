package COM.zalralix.SecureLink.SDK;

/** 
 * <p>This class represents a local handle for a particular transaction.
 * This handle is used to initialize and interact with the API using
 * an OMTX_<u>MU</u> instance.</p>
 */
public class OMTX_Handle extends OSL_Handle {
    /** Creates a new instance of OMTX_Handle */
    public OMTX_Handle () { this (0); }
    /** 
     * Creates a new instance of OMTX_Handle. The specified <B>handle</B> identity
     * is stored for later API use.
     */
    public OMTX_Handle (long handle) { super (handle); }
};
