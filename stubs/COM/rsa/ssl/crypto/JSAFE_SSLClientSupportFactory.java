/*
 * Stand-in for RSA SSL-J's client settings, which no registry serves: the cipher suites and the CA
 * certificates that the stand-in SSLSocket's TLS connections (the JDK's JSSE) offer and trust.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class JSAFE_SSLClientSupportFactory
{
  private String[] cipherSuites_;
  private final KeyStore trusted_;

  public JSAFE_SSLClientSupportFactory() throws GeneralSecurityException, IOException
  {
    trusted_ = KeyStore.getInstance(KeyStore.getDefaultType());
    trusted_.load(null, null);
  }

  public void setCipherSuites(CipherSuite[] suites)
  {
    cipherSuites_ = new String[suites.length];
    for (int i = 0; i < suites.length; i++)
      cipherSuites_[i] = suites[i].getName();
  }

  /** The JDK's JSSE never compresses, so there is nothing to set. */
  public void setCompressionMethods(CompressionMethod[] methods)
  {
  }

  /** Trusts the certificate(s) in the data, DER or PEM. */
  public void addCACertificate(byte[] cert) throws GeneralSecurityException
  {
    for (Certificate c : CertificateFactory.getInstance("X.509")
           .generateCertificates(new ByteArrayInputStream(cert)))
      trusted_.setCertificateEntry("ca" + trusted_.size(), c);
  }

  /** A connected TLS client socket that offers the suites set and trusts only the CAs added. */
  public SSLSocket connect(String host, int port) throws GeneralSecurityException, IOException
  {
    TrustManagerFactory tmf =
      TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trusted_);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, tmf.getTrustManagers(), JSAFE_SSLUtils.RANDOM);
    SSLSocket socket = (SSLSocket)context.getSocketFactory().createSocket(host, port);
    if (cipherSuites_ != null)
      socket.setEnabledCipherSuites(cipherSuites_);
    return socket;
  }
}
