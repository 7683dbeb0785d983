/*
 * Stand-in for RSA SSL-J's cipher suite, which no registry serves: one suite by its JSSE name.
 */
package COM.rsa.ssl.impl;

public class CipherSuite
{
  private final String name_;

  public CipherSuite(String name)
  {
    name_ = name;
  }

  public String getName()
  {
    return name_;
  }
}
