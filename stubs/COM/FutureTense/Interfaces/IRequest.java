/*
 * Stand-in for the Content Server host's request interface, written for this project: the servlet
 * request and response as a page or seed sees them. COM.FutureTense.Servlet.RequestFactory makes
 * them; the request it makes is also the IServlet that ICS.getIServlet() gives.
 */
package COM.FutureTense.Interfaces;

import java.util.Collection;

public interface IRequest
{
    /** The request's javax.servlet.http.Cookie objects. */
    Collection getCookies();

    String getHeader(String name);

    String getParameter(String name);

    String getRequestURI();

    String getServerName();

    int getServerPort();

    String getScheme();

    /** Writes text to the response; bFlush flushes it. */
    void write(String data, boolean bFlush) throws Exception;

    void setContentType(String type);

    void setHeader(String name, String value);
}
