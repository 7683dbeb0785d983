/*
 * SSL form of HTTPTransport. init builds a JSAFE client support factory with a fixed cipher list,
 * null compression and a set of trusted CAs, then seeds the PRNG. createSocket opens an SSLSocket
 * over that factory, and doRequest passes the socket to the inherited processRequest. init must
 * run before doRequest, because createSocket uses supportFactory_, which only init assigns. CA
 * certificates come from the directory named by the engine's 'certificates' property, or from the
 * JVM's default trust store when that property is unset. Errors are rethrown as
 * CommerceEngineException: code 1 from init, and code 2 or 38 from doRequest.
 */
package com.zalralix.commerceengine;

import COM.rsa.ssl.SSLSocket;
import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.crypto.JSAFE_SSLUtils;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.SSLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
  This transport uses the JSAFE Crypto module to communicate with 
  the permissioning server using an SSL transport. 

 */
public class JSAFETransport extends HTTPTransport implements ITransport {

  // constants

  protected static final int NUM_RANDOM_BYTES = 32;

  // members
  protected JSAFE_SSLClientSupportFactory supportFactory_;
  /**
   * Assigned in init: true only when the 'certificates' property is present, which selects the
   * directory branch over the default trust store.
   */
  protected boolean validateCerts_ = true;
  /**
   * Checked at the end of init; when true, init turns on SSLSocket debugging.
   */
  protected boolean debug_ = false;

  /**
     Constructor.
   */
  public JSAFETransport() {
  }

  /**
     Constructor.

     @param debug HTTP transport debugging mode
   */
  public JSAFETransport(boolean debug) {
    // Passes the debug flag to HTTPTransport.
    super(debug);
    debug_ = debug;
  }

  /**
     Override of ancestor to select SSL socket as needed by 
     JSAFETransport class.
     
     @param serverName name of the permissioning server
     @param port port used to communicate with the permissioning server
     @return Socket SSL network socket
     */
  protected Socket createSocket(String serverName, int port) 
    throws UnknownHostException, IOException 
  {
    // Tagged [doRequest] because doRequest is the caller of this method shown here.
    Debug.msg("[doRequest]  Creating SSL socket.");
    Debug.msg("[doRequest]  Hostname:  " + serverName);
    Debug.msg("[doRequest]  Port:      " + port);

    // Connect to the server
    return new SSLSocket(serverName, port, supportFactory_);
  }

  /**
     Initialize the SSL support: load the CA certificates from the
     configured certificate directory (or the platform's default CA
     certificates if none is configured) and seed the random number generator.
 
     @param ce the commerce engine
   */
  public void init( ICommerceEngine ce ) 
    throws CommerceEngineException 
  {
    // Ancestor setup runs before any of the SSL-specific steps.
    super.init( ce );
    byte certChain[][] = null;
    byte caCerts[][] = null;

    // Reads the 'certificates' engine property; a null value selects the default-CA branch below.
    IEngineProperties props = ce.getEngineProperties();
    String certFile = props.get( "certificates" );

    // Validate server certificate, unless certificate directory is not specified.
    validateCerts_ = (certFile != null);

    // Every step from creating the factory to enabling debugging sits in one try block, so any
    // failure, including a certificate load error or a trust-store error, is reported as code 1.
    try {
      // Create the factory which supplies information for
      // the subsequent SSL connections.

      supportFactory_ = new JSAFE_SSLClientSupportFactory();

      // The cipher suites come from the static list in JSAFECipherList, so every connection made
      // through this factory offers the same set.
      supportFactory_.setCipherSuites(JSAFECipherList.JSAFE_CIPHERS);
      // Only the null compression method is offered.
      supportFactory_.setCompressionMethods(CompressionMethod.COMPRESSION_METHODS_NULL);

      if (validateCerts_) {
          Debug.msg("[init]  Loading CA Certificates: " + certFile);
          // Each loaded entry is a byte array that the loop below adds to the factory as a trusted
          // CA.
          caCerts = JSAFE_SSLUtils.loadCertificateDirectory(certFile);

          // Process CA certificates in a single loop
          Debug.msg("[init]  Processing CA Certificates");
          for(int i=0; i<caCerts.length; i++ ) {
              supportFactory_.addCACertificate( caCerts[i] );
          }

      } else {
          Debug.infomsg("No certificate directory specified.  Using default CA certificates.\n");

          // No CA certificate directory, so validate against the platform's default CAs.
          addDefaultCACertificates();
      }

      // seed RNG
      ByteArrayOutputStream bs = Util.generateSeed( NUM_RANDOM_BYTES );
      // Seeds JSAFE's PRNG from NUM_RANDOM_BYTES (32) bytes produced by Util.generateSeed.
      byte seed[] = bs.toByteArray();
      JSAFE_SSLUtils.seedPRNG(seed);
      // reset alone only sets the stream's count to 0 and leaves the old bytes in its buffer.
      // Writing 32 zeros after the reset overwrites those bytes, and the loop also zeroes the
      // array, so the seed does not linger in memory. The loop assumes seed holds at least 32
      // bytes; a shorter array would throw, and the catch below wraps that exception.
      bs.reset();
      for (int i = 0; i < NUM_RANDOM_BYTES; i++) {
          seed[i] = 0;
          bs.write(0);
      } 

      // turn on debugging if necessary
      if(debug_)
          SSLSocket.setDebugging(debug_);

    } catch(Exception ex) {
      // The exception's text is appended after the SSL1 and CERT_ERR resource messages.
      throw new CommerceEngineException( // wrap and throw any error
         1, 
         res_.getString( "SSL1" ) + res_.getString( "CERT_ERR" ) + ex.toString() );
    }
  }

  /**
   * Initializing TrustManagerFactory with a null KeyStore makes it use the JVM's default trust
   * store. The accepted issuers of each X509TrustManager are added to the factory in DER form
   * through getEncoded, and non-X509 managers are skipped.
   */
  private void addDefaultCACertificates() throws Exception {
    TrustManagerFactory tmf =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    TrustManager[] managers = tmf.getTrustManagers();
    for (int i = 0; i < managers.length; i++) {
      if (managers[i] instanceof X509TrustManager) {
        X509Certificate[] issuers = ((X509TrustManager) managers[i]).getAcceptedIssuers();
        for (int j = 0; j < issuers.length; j++) {
          supportFactory_.addCACertificate( issuers[j].getEncoded() );
        }
      }
    }
  }

  /**
     Establish an HTTP connection to the permissioning server.
     Open a socket to the server, performing any required
     negotiation handshakes on the socket.  It then performs
     a URL-encoded POST and reads the response.
 
     @param serverName name of the permissioning server
     @param port port used to communicate with the permissioning server
     @param uri PATH_INFO part of HTTP URL
     @param headers string containing HTTP request headers
     @param postData string containing HTTP POST data
     @param responseStream response stream to which output will be written
   */
  public void doRequest(String serverName, int port, String uri,
                        String headers, String postData,
                        ByteArrayOutputStream responseStream)
                        throws CommerceEngineException {
    // createSocket is the override point that makes this transport use SSL; the rest of the
    // exchange belongs to processRequest.
    Socket socket = null;
    try {
      socket = createSocket(serverName, port);
      processRequest(socket, uri, headers, postData, responseStream);
    }
    catch (AlertException aex) {
      // AlertException is caught before the general handler, which would otherwise take it, and
      // becomes code 2 carrying the alert's own text.
      String msg = "Alert exception: " + ((SSLException)aex).toString();
      throw new CommerceEngineException(2, msg);
    } catch (Exception ex) {
      // Any other failure becomes code 38; the exception's text is passed as the first
      // MessageFormat argument to the REQ_ERR pattern.
      Object args[] = { ex.toString() };
      MessageFormat mf = new MessageFormat( res_.getString( "REQ_ERR" ) );
      throw new CommerceEngineException(38, 
                                        mf.format( args ));
    }
    finally {
      closeSocket(socket);
    }
  }

}
