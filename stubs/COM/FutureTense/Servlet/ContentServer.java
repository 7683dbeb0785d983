/*
 * Stand-in for the Content Server host's page servlet, written for this project: pagename=X
 * renders the JSP element elements/X.jsp of the web app. The request's ICS (made by
 * Factory.newCS over the request; the request parameters are its variables) is stored in the
 * request attribute "ics" (ICS_ATTRIBUTE), where JSP tags find it, and closed after the page.
 */
package COM.FutureTense.Servlet;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentServer extends HttpServlet
{
    /** The request attribute that holds the page's ICS. */
    public static final String ICS_ATTRIBUTE = "ics";

    protected void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        String pagename = req.getParameter("pagename");
        String element = "/elements/" + pagename + ".jsp";
        if (pagename == null || getServletContext().getResource(element) == null)
        {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + pagename);
            return;
        }
        ICS ics = newCS(this, req, res);
        try
        {
            req.setAttribute(ICS_ATTRIBUTE, ics);
            // included, not forwarded, so the request keeps its URI (/cs/ContentServer) as on the host;
            // an included element cannot set the content type, so it is the host's default
            res.setContentType("text/html; charset=UTF-8");
            req.getRequestDispatcher(element).include(req, res);
        }
        finally
        {
            ics.close();
        }
    }

    /** An ICS over this request. */
    static ICS newCS(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res)
        throws ServletException
    {
        try
        {
            return Factory.newCS(RequestFactory.getRequestFactory(null).getRequest(servlet, req, res),
                    servlet.getServletContext().getRealPath("/"));
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
    }
}
