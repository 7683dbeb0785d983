/*
 * Four fixed key names for reading and writing shipping entries through the IPropertyList getters
 * and setters.
 */
package com.zalralix.commerceengine;

/**
   <p>IShippingInfo is a property list holding shipping information.</p>
   
 */
public interface IShippingInfo extends IPropertyList {
  
  public static final String SHIPPER_ID     = "shipperID";
  public static final String SHIPPER_NAME   = "shipperName";
  public static final String SHIPPING_COST  = "shippingCost";
  public static final String SHIPPING_TAX   = "shippingTax";
}
