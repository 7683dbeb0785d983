/*
 * Numbers six address options, billing ones first and then shipping ones, from a static counter
 * while the class initialises.
 */
package COM.zalralix.SecureLink.SDK;

public class OSL_AddressOptionList
{
	/**
	 * Each initialiser below bumps this counter in textual order, so BillToCity gets 0 and
	 * ShipToPostalCode gets 5; reordering the declarations renumbers them. Because the values are
	 * not compile-time constants, they cannot be used as case labels.
	 */
	private static int OSL_id_ = 0;
	
  /** Instantiation not allowed: lifecycle managed by java VM **/
  private OSL_AddressOptionList() {}
  
  /*
   * these OSL_OrderBill* are used to determine the type of AVS you want
   */
  
  /** BillTo City address policy **/
 public static final int OSL_OrderBillToCity           = 	OSL_id_++;
  
 /** BillTo County address policy **/
 public static final int OSL_OrderBillToCounty         = OSL_id_++;
 
 /** BillTo PostalCode address policy **/
 public static final int OSL_OrderBillToPostalCode     = OSL_id_++;
  
 /*
  * these OSL_OrderShipTo* are used to determine where to 
  * send a purchase
  */
 
 /** ShipTo City address policy **/
 public static final int OSL_OrderShipToCity           = OSL_id_++;
  
 /** ShipTo County address policy **/
 public static final int OSL_OrderShipToCounty         = OSL_id_++;

 /** ShipTo PostalCode address policy **/
 public static final int OSL_OrderShipToPostalCode     = OSL_id_++;
}
