/*
 * Stand-in for RSA SSL-J's cipher suite lists, which no registry serves. The RSA list is the
 * JDK's JSSE default suites that run with an RSA server certificate: those naming RSA and the
 * TLS 1.3 suites (which name no key exchange).
 */
package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.CipherSuite;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

public class JSAFE_CipherSuite
{
  public static final CipherSuite[] CIPHER_SUITES_RSA_WITH_ALL = rsaSuites();

  private static CipherSuite[] rsaSuites()
  {
    List<CipherSuite> suites = new ArrayList<CipherSuite>();
    try
    {
      for (String name : SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites())
        if (name.contains("_RSA_") || !name.contains("_WITH_"))
          suites.add(new CipherSuite(name));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    return suites.toArray(new CipherSuite[0]);
  }
}
