/*
 * Stand-in for the Content Server host's request factory interface, written for this project:
 * wraps a servlet request and response as an IRequest.
 */
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.IRequest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequestFactory
{
    IRequest getRequest(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res);
}
