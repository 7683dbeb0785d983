/*
 * Typed handle for offers; the default constructor delegates with handle zero.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Offer extends OSL_Handle {

	public OSL_Offer() {
		this(0);
	}
	
	public OSL_Offer(long handle) {
		super(handle);
	}
}
