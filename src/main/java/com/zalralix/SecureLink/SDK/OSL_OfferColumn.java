/*
 * Column index constants numbered 0 through 11 in declaration order, produced by post-incrementing
 * a private static counter during class initialization. Inserting a line renumbers every column
 * below it. These are not compile-time constants, so callers read them at run time.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_OfferColumn {

	private static int OSL_Column_id_ = 0;
	
	/**
	 * The private constructor blocks instances; the class only holds constants.
	 */
	private OSL_OfferColumn() {}

	public static final int OSL_Column_error = OSL_Column_id_++;
	public static final int OSL_Column_name = OSL_Column_id_++;
	public static final int OSL_Column_type = OSL_Column_id_++;
	public static final int OSL_Column_default = OSL_Column_id_++;
	public static final int OSL_Column_value = OSL_Column_id_++;
	public static final int OSL_Column_constraint = OSL_Column_id_++;
	public static final int OSL_Column_comment = OSL_Column_id_++;
	public static final int OSL_Column_tag = OSL_Column_id_++;
	public static final int OSL_Column_required = OSL_Column_id_++;
	public static final int OSL_Column_prohibited = OSL_Column_id_++;
	public static final int OSL_Column_valueDefault = OSL_Column_id_++;
	public static final int OSL_Column_useDefault = OSL_Column_id_++;
}
