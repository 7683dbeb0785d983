/*
 * Stand-in for RSA SSL-J's alert failure, which no registry serves: the stand-in SSLSocket throws
 * it when the JDK's JSSE ends the handshake (an alert sent or received, such as a server
 * certificate that no trusted CA signed).
 */
package COM.rsa.ssl.impl;

public class AlertException extends SSLException
{
  public AlertException(String message)
  {
    super(message);
  }
}
