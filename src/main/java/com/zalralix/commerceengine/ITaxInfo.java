/*
 * Four key names for a tax property list, with PST and GST alongside the overall type and amount.
 */
package com.zalralix.commerceengine;

/**
   ITaxInfo is a property list holding tax information:
   taxType, taxAmount, gst and pst.

 */
public interface ITaxInfo extends IPropertyList {
  
  public static final String TAX_TYPE     = "taxType";
  public static final String TAX_AMOUNT   = "taxAmount";
  public static final String PST          = "pst";
  public static final String GST          = "gst";
}
