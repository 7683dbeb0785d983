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
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class CatalogManager extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        FTValList args = new FTValList();
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            args.setValString(name, req.getParameter(name));
        }
        if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data"))
        {
            for (Part part : req.getParts())
            {
                String disposition = part.getHeader("Content-Disposition");
                if (disposition != null && disposition.contains("filename="))
                {
                    try (InputStream in = part.getInputStream())
                    {
                        args.setValBLOB(part.getName(), in.readAllBytes());
                    }
                }
            }
        }

        ICS ics = ContentServer.newCS(this, req, res);
        try
        {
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
