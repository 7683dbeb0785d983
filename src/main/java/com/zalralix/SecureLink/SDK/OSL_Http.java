/*
 * The SDK's own HTTP: one HTTP/1.0 request over a java.net socket (SSL for https), the answer
 * read to its end. The JVM's http.proxyHost/http.proxyPort are honoured: with a proxy set the
 * request goes to the proxy with the whole URL in its request line. A failure is told by the
 * phase it happened in, which the callers turn into their own connect/write/read codes.
 */
package COM.zalralix.SecureLink.SDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class OSL_Http
{
  static final int OK = 0, CONNECT = 1, WRITE = 2, READ = 3, STATUS = 4;

  int failure_ = OK;      // OK or the phase that failed
  int httpStatus_;
  String body_ = "";
  String message_ = "";

  private OSL_Http() {}

  /**
   * Sends method url with the given header lines ("Name: value\r\n"..., may be null) and body
   * (null for none); a Content-Length is added unless the header lines hold one. connectTimeout and readTimeout are in seconds, 0 for none.
   */
  static OSL_Http send(String method, String url, String headers, String body,
                       int connectTimeout, int readTimeout)
  {
    OSL_Http r = new OSL_Http();
    URI u;
    try {
      u = new URI(url);
    }
    catch (Exception e) {
      r.failure_ = CONNECT;
      r.message_ = "Bad URL " + url;
      return r;
    }
    boolean ssl = "https".equals(u.getScheme());
    String host = u.getHost();
    int port = (u.getPort() > 0) ? u.getPort() : (ssl ? 443 : 80);
    String proxy = System.getProperty("http.proxyHost");
    boolean viaProxy = proxy != null && proxy.length() > 0;
    String target = viaProxy ? url : (u.getRawPath() == null || u.getRawPath().length() == 0 ? "/" : u.getRawPath())
      + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
    Socket s = null;
    try {
      try {
        s = new Socket();
        s.connect(viaProxy ? new InetSocketAddress(proxy, Integer.getInteger("http.proxyPort", 80).intValue())
                           : new InetSocketAddress(host, port), connectTimeout * 1000);
        if (ssl && !viaProxy) {
          SSLSocket ss = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
          SSLParameters params = ss.getSSLParameters();
          params.setEndpointIdentificationAlgorithm("HTTPS");
          ss.setSSLParameters(params);
          s = ss;
        }
        s.setSoTimeout(readTimeout * 1000);
      }
      catch (IOException e) {
        r.failure_ = CONNECT;
        r.message_ = "Cannot connect to " + (viaProxy ? proxy : host + ":" + port) + ": " + e;
        return r;
      }
      byte[] data = (body == null) ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      try {
        StringBuilder req = new StringBuilder(method).append(' ').append(target).append(" HTTP/1.0\r\n");
        req.append("Host: ").append(host).append(':').append(port).append("\r\n");
        if (headers != null)
          req.append(headers);
        if (body != null && (headers == null || !headers.toLowerCase().contains("content-length:")))
          req.append("Content-Length: ").append(data.length).append("\r\n");
        req.append("\r\n");
        OutputStream out = s.getOutputStream();
        out.write(req.toString().getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.flush();
      }
      catch (IOException e) {
        r.failure_ = WRITE;
        r.message_ = "Cannot send to " + host + ":" + port + ": " + e;
        return r;
      }
      try {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
          all.write(buf, 0, n);
        String text = all.toString("UTF-8");
        int end = text.indexOf("\r\n\r\n");
        String[] status = text.substring(0, Math.max(0, text.indexOf("\r\n"))).split(" ");
        if (end < 0 || status.length < 2 || !status[0].startsWith("HTTP/"))
          throw new IOException("malformed HTTP answer");
        r.httpStatus_ = Integer.parseInt(status[1]);
        r.body_ = text.substring(end + 4);
        if (r.httpStatus_ != 200) {
          r.failure_ = STATUS;
          r.message_ = "HTTP status " + r.httpStatus_ + " from " + url;
        }
      }
      catch (IOException | NumberFormatException e) {
        r.failure_ = READ;
        r.message_ = "Cannot read the answer of " + host + ":" + port + ": " + e;
      }
      return r;
    }
    finally {
      try {
        if (s != null)
          s.close();
      }
      catch (IOException e) {
        // nothing to do
      }
    }
  }
}
