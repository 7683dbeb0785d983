/*
 * Stand-in for the Content Server host's request factory, written for this project.
 * getRequestFactory(name) loads the IRequestFactory class of that name (no-argument constructor),
 * or gives this factory for null or an empty name. This factory's IRequest works on the servlet
 * request and response themselves and is also their IServlet.
 */
package COM.FutureTense.Servlet;

import COM.FutureTense.CS.IRequestFactory;
import COM.FutureTense.Interfaces.IRequest;
import COM.FutureTense.Interfaces.IServlet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestFactory implements IRequestFactory
{
    public static IRequestFactory getRequestFactory(String name)
    {
        if (name == null || name.trim().length() == 0)
            return new RequestFactory();
        try
        {
            return (IRequestFactory) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot make request factory " + name, e);
        }
    }

    public IRequest getRequest(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res)
    {
        return new Request(servlet, req, res);
    }

    static class Request implements IRequest, IServlet
    {
        private final HttpServlet servlet;
        private final HttpServletRequest req;
        private final HttpServletResponse res;

        Request(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res)
        {
            this.servlet = servlet;
            this.req = req;
            this.res = res;
        }

        public Collection getCookies()
        {
            return req.getCookies() == null ? Collections.emptyList() : Arrays.asList(req.getCookies());
        }

        public String getHeader(String name)
        {
            return req.getHeader(name);
        }

        public String getParameter(String name)
        {
            return req.getParameter(name);
        }

        public String getRequestURI()
        {
            return req.getRequestURI();
        }

        public String getServerName()
        {
            return req.getServerName();
        }

        public int getServerPort()
        {
            return req.getServerPort();
        }

        public String getScheme()
        {
            return req.getScheme();
        }

        public void write(String data, boolean bFlush) throws Exception
        {
            res.getWriter().write(data);
            if (bFlush)
                res.getWriter().flush();
        }

        public void setContentType(String type)
        {
            res.setContentType(type);
        }

        public void setHeader(String name, String value)
        {
            res.setHeader(name, value);
        }

        public HttpServletRequest getServletRequest()
        {
            return req;
        }

        public HttpServletResponse getServletResponse()
        {
            return res;
        }

        public HttpServlet getServlet()
        {
            return servlet;
        }
    }
}
