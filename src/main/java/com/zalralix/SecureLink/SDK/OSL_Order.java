/*
 * Typed handle for orders; the default constructor delegates with handle zero.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_Order extends OSL_Handle {

	public OSL_Order() {
		this(0);
	}
	
	public OSL_Order(long handle) {
		super(handle);
	}
}
