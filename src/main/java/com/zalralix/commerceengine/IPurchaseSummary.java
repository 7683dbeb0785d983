/*
 * Names the keys under which IPurchaseHistoryService.getPurchaseSummary fills the IPurchaseSummary
 * it is handed; callers read the values back through the typed IPropertyList getters.
 */
package com.zalralix.commerceengine;

/**
   <p>
   The IPurchaseSummary interface provides various standard keys 
   for querying results returned from a transaction with the
   PurchaseHistory service.
   </p>
   
   <p>
   Refer to IPurchaseHistoryService for service details.
   </p>

   @see com.zalralix.commerceengine.IPurchaseHistoryService
*/
public interface IPurchaseSummary extends IPropertyList {
  
  public static final String FIRST_PURCHASE_DATE  = "firstPurchaseDate";
  public static final String LAST_PURCHASE_DATE   = "lastPurchaseDate";
  /**
   * Same key string as IStore.CURRENCY_CODE, so one key name reads the currency from either list.
   */
  public static final String CURRENCY_CODE        = "currencyCode";
  public static final String TOTAL_SALES_AMOUNT   = "totalSalesAmount";
  public static final String TOTAL_PURCHASES      = "totalPurchases";
  public static final String TOTAL_ITEMS_PURCHASED= "totalItemsPurchased";
}
