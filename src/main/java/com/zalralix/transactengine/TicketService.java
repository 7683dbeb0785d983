package com.zalralix.transactengine;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.FactoryManager;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.ITicket;
import com.zalralix.commerceengine.ITicketService;

/**
 * Implements the commerce engine Ticket Service.
 */
class TicketService extends AbstractService
	implements ITicketService
{

	private IEngineFactory factory_;

	public TicketService()
	{
		this.factory_ = FactoryManager.getFactory();
	}


	/**
	 * Get the user-friendly, translatable name.
	 * @return java.lang.String
	 */
	public String getName()
	{
		return txres_.getString("TKT_NAME");
	}


	/**
	 * Get the unique service identifier.
	 * @return java.lang.String
	 */
	public String getID()
	{
		return serviceID_;
	}


	/**
	 * Validate a ticket. The result is chosen at random.
	 * @param store The store's properties
	 * @param ticket Ticket to validate; receives the validation results.
	 * @param ticketString Ticket text
	 * @return com.zalralix.commerceengine.IStatus
	 */
	public IStatus validateTicket
		( IStore store, ITicket ticket, String ticketString )
		throws CommerceEngineException
	{
		Debug.msg( "validateTicket: " + ticket );

		IStatus s = factory_.newStatus();

		int valid = (int)(Math.random() * 2.0d);
		if ( valid == 0 )
		{
			// Ticket is valid
			UserID id = new UserID( 36L );
			ticket.set( "userID", id.getUID() );
			ticket.set( "userContext", "2" );
			ticket.set( "ticketDomains", "20" );
			ticket.set( "ticketType", "DR" );

			s.setInt("statusCode", 0);
		}
		else
		{
			// Ticket is invalid
			ticket.set( "reasonCode", "iv" );
			s.setInt("statusCode", -1);
		}
		return s;
	}

	public IStatus makeAuthRequestUrl( StringBuffer authUrl, IStore store,
		ITicket ticket, String destUrl ) throws CommerceEngineException
	{
		authUrl.append("https://tickets.example/tms-subs-s/bin/authorize.cgi?yada:url=");
		authUrl.append( URLEncoder.encode( destUrl, StandardCharsets.UTF_8 ) );
		authUrl.append( "&rc=" );
		authUrl.append( ticket.get("reasonCode") );
		authUrl.append( "&fmt=" );
		authUrl.append( ticket.get("ticketFormat") );
		
		IStatus s = factory_.newStatus();
		s.setInt("statusCode", 0);
		return s;
	}
}
