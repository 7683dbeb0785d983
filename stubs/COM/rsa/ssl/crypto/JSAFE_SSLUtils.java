/*
 * Stand-in for RSA SSL-J's helpers, which no registry serves: reads a directory of CA certificate
 * files and seeds the random source that the stand-in's TLS connections (the JDK's JSSE) use.
 */
package COM.rsa.ssl.crypto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

public class JSAFE_SSLUtils
{
  static final SecureRandom RANDOM = new SecureRandom();

  /** The contents of each file in the directory (X.509 certificates, DER or PEM), by file name. */
  public static byte[][] loadCertificateDirectory(String dir) throws IOException
  {
    File[] files = new File(dir).listFiles(File::isFile);
    if (files == null)
      throw new IOException("Not a certificate directory: " + dir);
    Arrays.sort(files);
    byte[][] certs = new byte[files.length][];
    for (int i = 0; i < files.length; i++)
      certs[i] = Files.readAllBytes(files[i].toPath());
    return certs;
  }

  /** Adds the seed to the random source; it never replaces the source's own seeding. */
  public static void seedPRNG(byte[] seed)
  {
    RANDOM.setSeed(seed);
  }
}
