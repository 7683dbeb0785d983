/*
 * Header attribute indices numbered 0 through 8 by post-increment: each field takes the counter's
 * current value before the counter rises, so OSL_Header_error is 0 and OSL_Header_type is 8.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_OfferHeaderAttribute {

	private static int OSL_Header_id_ = 0;

	private OSL_OfferHeaderAttribute() {}

	public static final int OSL_Header_error = OSL_Header_id_++;
	public static final int OSL_Header_name = OSL_Header_id_++;
	public static final int OSL_Header_version = OSL_Header_id_++;
	public static final int OSL_Header_date = OSL_Header_id_++;
	public static final int OSL_Header_author = OSL_Header_id_++;
	public static final int OSL_Header_generated = OSL_Header_id_++;
	public static final int OSL_Header_translator = OSL_Header_id_++;
	public static final int OSL_Header_brand = OSL_Header_id_++;
	public static final int OSL_Header_type = OSL_Header_id_++;
}
