/*
 * Typed handle for order items; the default constructor delegates with handle zero.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_OrderItem extends OSL_Handle {
	
	public OSL_OrderItem() {
		this(0);
	}	

	public OSL_OrderItem(long handle) {
		super(handle); 
	}
}
