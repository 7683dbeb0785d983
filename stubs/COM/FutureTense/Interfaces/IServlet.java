/*
 * Stand-in for the Content Server host's servlet interface, written for this project: the servlet,
 * request and response behind an ICS.
 */
package COM.FutureTense.Interfaces;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IServlet
{
    HttpServletRequest getServletRequest();

    HttpServletResponse getServletResponse();

    HttpServlet getServlet();
}
