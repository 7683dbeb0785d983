/*
 * Sends one HTTP/1.0 request over a plain socket and gathers the raw reply into a caller's byte
 * stream. doRequest calls createSocket to connect and set the read timeout, then calls
 * processRequest to write the request, read until the server closes the connection, and close the
 * socket. getEntity is then applied to the same stream to drop the status line and headers and
 * return the trimmed body.
 */
package com.zalralix.commerceengine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

/**
 * Class providing HTTP transport capability for Java Commerce Engine.
 */
public class HTTPTransport extends AbstractTransport implements ITransport {

  /**
   * Constructor for an HTTPTransport 
   */
  public HTTPTransport() {
    super();
  }

  /**
   * Constructor for an HTTPTransport 
   *
   * @param debug debug flag
   *
   */
  public HTTPTransport(boolean debug) {
    super(debug);
  }


  /** create a socket and open communication with server. */
    protected  Socket createSocket(String serverName, int port)
    throws UnknownHostException, IOException
{
        Socket socket = null;

    Debug.msg("[doRequest]  Creating HTTP socket.");

    Debug.msg("[doRequest]  Hostname:  " + serverName);
    Debug.msg("[doRequest]  Port:      " + port);

    socket = new Socket(serverName, port);
    // The read timeout in milliseconds comes from the inherited timeout_ field. A read that waits
    // longer throws, and doRequest turns that into a CommerceEngineException; zero means wait
    // forever.
    socket.setSoTimeout(timeout_);
        return socket;
}


    /** process an input HTTP request. */
    protected  void processRequest(Socket socket, String uri, String headers, String postData, ByteArrayOutputStream responseStream)
    throws IOException
{
    OutputStream outs = null;
    InputStream ins = null;
        Debug.msg("[doRequest]  Getting output stream of socket.");
        outs = socket.getOutputStream();

    // Define Request Method
    String method = (postData == null) ? "GET " : "POST ";

    // Send out HTTP request
    Debug.msg("[doRequest]  Sending HTTP " + method + " command:");

    StringBuffer req = new StringBuffer(method);
   
    // The request line is the method, the uri as given, and HTTP/1.0, so the server closes the
    // connection after replying, which is what ends the read loop below.
    req.append(uri + " HTTP/1.0" + "\r\n");
   
    // Headers are copied verbatim, so each header line must already end with CRLF, or the blank
    // line below would not separate the headers from the body.
    if (headers != null)
    {
      req.append(headers);
    }

    // This blank line closes the header block and is needed even when there are no headers.
    req.append("\r\n");
    
    if (postData != null)
    {
      req.append(postData);
    }

        if (httpDebugMode_)
        {
            System.out.println("\nREQUEST:\n"+ req.toString());
        }

        outs.write(req.toString().getBytes(StandardCharsets.UTF_8));

    Debug.msg("[doRequest]  Getting input stream of socket.");

    ins = socket.getInputStream();
    
    // Read in reply
    Debug.msg("[doRequest]  Data retrieved:");

    byte[] buffer = new byte[8192];
        int num = 0;
    while ( (num = ins.read(buffer, 0, buffer.length)) > 0)
    {
            // Bytes are appended after whatever the caller's stream already holds.
            responseStream.write(buffer, 0, num);
    }

        if (httpDebugMode_)
        {
            System.out.println("\nRESPONSE:\n"+ responseStream.toString());
        }

    Debug.msg("[doRequest]  Closing HTTP connection.");
    socket.close();
}


    /**
     * Perform an HTTP request. headers may be null.
   */
  public void doRequest(String serverName, int port, String uri, String headers, String postData, ByteArrayOutputStream responseStream)
  throws CommerceEngineException
  {
    Socket socket = null;
    try {
            // create socket
            socket = createSocket(serverName, port);
            // make request
            processRequest(socket, uri, headers, postData, responseStream);
    }
    catch (Exception anyException) {
      // Bundle up other exceptions in a CE exception
            Object[] args = new Object[1];
      args[0] = anyException.toString(); 
      MessageFormat mf;
      mf = new MessageFormat(res_.getString("REQ_ERR"));
      // Every exception, checked or runtime, lands here. Callers see only a
      // CommerceEngineException with code EX_HTTP_REQUEST_ERROR, whose message is the REQ_ERR
      // bundle pattern filled with the original exception's text.
      throw new CommerceEngineException(IEngineConstants.EX_HTTP_REQUEST_ERROR, mf.format(args));
    }
    finally {
      closeSocket(socket);
    }
  }

  /**
   * Closes the socket of a request, also one that failed midway; null and close errors are
   * ignored, as nothing more can be done with the connection.
   */
  protected static void closeSocket(Socket socket)
  {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException closeException) {
      }
    }
  }
  
  /**
     *  Function to return the entity from a response
     */
    public String getEntity(ByteArrayOutputStream responseStream)
    {
    String entity = null; // Will hold the entity if found

    if (responseStream != null)
    {
            // Convert the response to a string
      String respAsString = responseStream.toString(); 

            // Find the end of the response headers
      int index = respAsString.indexOf("\r\n\r\n");
       // For a reply "HTTP/1.0 200 OK" CRLF CRLF " <ok/> ", index points at the first CR, index+4
       // is where the body starts, and trimming gives "<ok/>". With no blank line, or a null
       // stream, null is returned.
       if (index != -1)
       {
         // take just the response payload and trim the whitespace
                entity = respAsString.substring(index+4);
                entity = entity.trim();
       }
    }

        return entity;
    }

}
