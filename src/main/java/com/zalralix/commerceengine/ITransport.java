/*
 * Contract for the HTTP transport. init runs once with the engine; doRequest then writes the raw
 * reply into a stream supplied by the caller, and getEntity takes the response text from that
 * stream. JSAFETransport implements it over SSL.
 */
package com.zalralix.commerceengine;

import java.io.ByteArrayOutputStream;

/**
   ITransport is the HTTP transport interface used to communicate
   with the permissioning server.
 */
public interface ITransport extends IEngineConstants {

  // init method used by transport to handle any required structure
  public abstract void init( ICommerceEngine ce )
    throws CommerceEngineException;

  // do the http request
  public abstract void doRequest(String serverName, int port, String uri,
                        String headers, String data,
                        ByteArrayOutputStream reply)
    throws CommerceEngineException;

  // get the http response
  public abstract String getEntity(ByteArrayOutputStream repStream);

  public abstract void setTimeout(int timeout);

  public abstract int getTimeout();

  /**
     turn HTTP transport debugging on/off

     @param debug true=on, false=off
  */
  public abstract void setHttpDebugMode( boolean debug );

  /**
     show current HTTP transport debugging mode state

     @return true=on, false=off
  */
  public abstract boolean getHttpDebugMode();
}
