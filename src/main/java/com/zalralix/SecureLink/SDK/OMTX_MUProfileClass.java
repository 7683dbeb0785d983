package COM.zalralix.SecureLink.SDK;

/** 
 * <p>This class holds the identifiers for the types of
 * user profiles. There are two different types of profiles:
 * Class A and Class B.</p>
 */
public class OMTX_MUProfileClass {
    // Counter used to number the profile classes
    private static int OMTX_Profile_id_; // init to 0

    /** Profile Class A */
    public final static int ClassA = OMTX_Profile_id_++;
    /** Profile Class B */
    public final static int ClassB = OMTX_Profile_id_++;

    // Cannot create an instance of this class
    private OMTX_MUProfileClass () { }
}
// EOF
