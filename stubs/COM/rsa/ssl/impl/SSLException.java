/*
 * Stand-in for RSA SSL-J's SSL failure, which no registry serves: a TLS failure of the stand-in
 * COM.rsa.ssl.SSLSocket (done by the JDK's JSSE).
 */
package COM.rsa.ssl.impl;

import java.io.IOException;

public class SSLException extends IOException
{
  public SSLException(String message)
  {
    super(message);
  }
}
