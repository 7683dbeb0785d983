/*
 * Stand-in for RSA SSL-J's client socket, which no registry serves: a socket whose connection is a
 * real TLS client connection made by the JDK's JSSE with the settings of a
 * JSAFE_SSLClientSupportFactory. The handshake runs in the constructor; a TLS failure is thrown as
 * an AlertException, a connection failure as the IOException it is.
 */
package COM.rsa.ssl;

import COM.rsa.ssl.crypto.JSAFE_SSLClientSupportFactory;
import COM.rsa.ssl.impl.AlertException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;

public class SSLSocket extends Socket
{
  private static boolean debugging_ = false;

  private final javax.net.ssl.SSLSocket ssl_;

  public SSLSocket(String host, int port, JSAFE_SSLClientSupportFactory factory)
    throws IOException
  {
    try
    {
      ssl_ = factory.connect(host, port);
    }
    catch (GeneralSecurityException e)
    {
      throw new AlertException(e.toString());
    }
    try
    {
      ssl_.startHandshake();
    }
    catch (javax.net.ssl.SSLException e)
    {
      ssl_.close();
      throw new AlertException(e.toString());
    }
    if (debugging_)
      System.out.println("SSL: " + ssl_.getSession().getProtocol() + " "
                         + ssl_.getSession().getCipherSuite() + " with " + host + ":" + port);
  }

  /** Prints each connection's protocol and cipher suite. */
  public static void setDebugging(boolean debugging)
  {
    debugging_ = debugging;
  }

  public InputStream getInputStream() throws IOException
  {
    return ssl_.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return ssl_.getOutputStream();
  }

  public void close() throws IOException
  {
    ssl_.close();
  }
}
