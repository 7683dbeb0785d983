package com.zalralix.commerceengine;

import java.util.Vector;

/**
   <p>The Purchase History Service processes history requests for order, 
   invoice and purchase summary records.</p>
   
*/

public interface IPurchaseHistoryService extends IService
{
  /**
     This method is used to get order history information from the 
     Purchase History Service. 

     @param query An IOrderHistoryQuery object that specifies which 
     orders to retrieve.
     @param results A Vector into which the order data will be returned. 
     @return IStatus
     @see com.zalralix.commerceengine.IStatus
     @see com.zalralix.commerceengine.IOrderHistoryQuery
   */
  public IStatus getOrderHistory( IOrderHistoryQuery query, Vector results )
    throws CommerceEngineException;
  
  
  /**
     This method is used to get invoice history information from the 
     Purchase History Service. 

     @param query An IInvoiceHistoryQuery object that specifies 
     which invoice information to retrieve.
     @param results A Vector into which the invoice data will be returned. 
     @return IStatus 
     @see com.zalralix.commerceengine.IStatus
     @see com.zalralix.commerceengine.IInvoiceHistoryQuery
  */
  public IStatus getInvoiceHistory( IInvoiceHistoryQuery query, Vector results )
    throws CommerceEngineException;
  
  
  /**
     The method is used to get Purchase Summary information.

     @param query An IPurchaseSummaryQuery object that specifies for which 
     purchase summary information is requested.
     @param results An IPurchaseSummary object that is updated with the 
     information specified by the query.
     @return IStatus 
     @see com.zalralix.commerceengine.IStatus
     @see com.zalralix.commerceengine.IPurchaseSummaryQuery
     @see com.zalralix.commerceengine.IPurchaseSummary
  */
  public IStatus getPurchaseSummary( IPurchaseSummaryQuery query, IPurchaseSummary results )
    throws CommerceEngineException;
}
