/*
 * Key names for the query given to getPurchaseSummary, selecting purchases by buyer, date range,
 * product list and store.
 */
package com.zalralix.commerceengine;

/**
   <P>The IPurchaseSummaryQuery interface provides various
   standard keys for submitting purchase history query requests to 
   the Purchase History Service to retrieve Purchase Summary 
   information.</P>
  
   @see com.zalralix.commerceengine.IPurchaseHistoryService
   @see com.zalralix.commerceengine.IPurchaseSummary

 */
public interface IPurchaseSummaryQuery extends IPropertyList {
  
  public static final String BUYER        = "buyer";
  public static final String DATE_RANGE   = "dateRange";
  public static final String PRODUCT_LIST = "productList";
  public static final String STORE        = "store";
}
