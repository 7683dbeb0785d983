/*
 * Stand-in for RSA SSL-J's compression methods, which no registry serves. Only the null method is
 * offered; the JDK's JSSE, which does the TLS work, never compresses.
 */
package COM.rsa.ssl.impl;

public class CompressionMethod
{
  public static final CompressionMethod[] COMPRESSION_METHODS_NULL = { new CompressionMethod() };
}
