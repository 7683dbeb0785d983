package com.zalralix.commerceengine;

/**
   <p>
   The Ticketing Service processes ticket validation and authentication requests
   from a customer.
   </p>

 */
public interface ITicketService extends IService {

  
  /**
     This method is used to validate ticket data.

     @param info IStore reference to instance of IStore used for transaction.
     @param ticket ticket to validate
     @param postUrl String identifying the URL used for making an 
     authentication request
     @return IStatus  Transaction return status
  */
  public IStatus validateTicket( IStore info, ITicket ticket, String postUrl )
    throws CommerceEngineException;


  /**
     This method is used to generate the authentication request URL to 
     be sent to the customer's browser.
     
     @param buf Buffer into which the URL string will be stored
     @param info store reference for the ticket data
     @param ticket Ticket reference which may contain a user context
     @param returnUrl String identifying the URL to return to after 
           authentication.
     @return IStatus Function call status data
  */
  public IStatus makeAuthRequestUrl( StringBuffer buf, IStore info, 
                                     ITicket ticket, String returnUrl )
    throws CommerceEngineException;
}
