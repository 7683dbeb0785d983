package COM.zalralix.SecureLink.SDK;

/** 
 * <p>This class represents a local handle for a particular transaction.
 * This handle is used to initialize and interact with the API using
 * an OMTX_<u>MU</u> instance.</p>
 */
public class OMTX_MUHandle extends OSL_Handle {
    /** Creates a new instance of OMTX_MUHandle */
    public OMTX_MUHandle () { this (0); }
    /** 
     * Creates a new instance of OMTX_MUHandle. The specified <B>handle</B> identity
     * is stored for later API use.
     */
    public OMTX_MUHandle (long handle) { super (handle); }
};
