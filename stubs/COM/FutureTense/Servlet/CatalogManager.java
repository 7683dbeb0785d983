/*
 * Stand-in for the Content Server host's catalog servlet, written for this project: the posted
 * fields (URL-encoded, or multipart/form-data with file uploads as BLOB values) make the FTValList
 * of one ftcmd, which ICS.CatalogManager runs. The reply is what the command leaves in the ICS
 * variable cshttp (the rows, if any, and the status block of ftStatusCode), or for retrievebinary
 * the bytes it leaves in the ICS object cshttp, after the status block when retrievestatus=true.
 */
package COM.FutureTense.Servlet;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CatalogManager extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        ICS ics = ContentServer.newCS(this, req, res);
        try
        {
            // the ICS has read the posted fields and files into its variables
            FTValList args = new FTValList();
            for (Enumeration e = ics.GetVars(); e.hasMoreElements();)
            {
                String name = (String) e.nextElement();
                args.put(name, ics.GetCgi(name));
            }
            ics.CatalogManager(args);
            Object data = ics.GetObj("cshttp");
            if (data instanceof byte[])
            {
                res.setContentType("application/octet-stream");
                // retrievestatus=true: the status block comes first; FormPoster.cleanRawResponse(true) strips it
                if ("true".equals(args.getValString("retrievestatus")))
                    res.getOutputStream().write(ics.GetVar("cshttp").getBytes(StandardCharsets.ISO_8859_1));
                res.getOutputStream().write((byte[]) data);
            }
            else
            {
                res.setContentType("text/html; charset=UTF-8");
                res.getWriter().write(ics.GetVar("cshttp"));
            }
        }
        finally
        {
            ics.close();
        }
    }
}
