/*
 * Servlet that exposes the request manager over GET. After an authentication check it reads
 * RequestName and one or more RequestCommand values and runs them through one shared
 * ManagerEngine. It then writes an HTML page holding the queue buffer, an encoded status message
 * and any retrieved result bytes. init builds the engine once for all instances, and every engine
 * call is serialized on a static lock because the engine keeps results in fields. POST is refused.
 */
package com.zalralix.Batch;

import COM.FutureTense.Util.FBuild;
import COM.FutureTense.Util.Utils;
import COM.FutureTense.Util.ftStatusCode;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Manager extends HttpServlet {
	final static Integer lock = new Integer(0);
	static ManagerEngine mME = null;
	private static final Log log = LogFactory.getLog("oracle.wcsites");


	/*
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// Unauthenticated callers get 403 before any parameter is read.
		if (!DispatchManagerSecurity.authenticate(req)) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		ftStatusCode sc = new ftStatusCode();
		PrintWriter pw = null;
		byte[] fbytes = null;
		String msg = null;
		String sBuffer = null;
		
        // RequestName may be absent; the engine then reports an invalid id unless Queued is among
        // the commands.
        String sKey = req.getParameter("RequestName");
        String[] vals = req.getParameterValues("RequestCommand");
       	// With no RequestCommand there is nothing to run, so 400 is sent before any output is
       	// written.
       	if (vals == null) {
       		res.sendError(HttpServletResponse.SC_BAD_REQUEST);
    		return;
    	}
		if (log.isDebugEnabled()) {
			log.debug("Manager request of " + sKey + " with parameters:");
		}
	   	for (int i=0; i < vals.length; ++i) {
	   		vals[i] = Util.cleanString(vals[i]);
	   		log.debug("\t" + vals[i]);
       }
		
		try {
			res.setContentType("text/html; charset=UTF-8");
			pw = res.getWriter();
			pw.println("<html><head><title>Manager!</title></head>");
			pw.println("<body>");			
			pw.println("Checking...<br>");					
			pw.flush();
			// The engine's getters return fields that request sets, so the call and the reads must
			// share one critical section, or another thread could replace the results in between.
			synchronized(lock) {
				mME.request(sKey,sc,vals);
				fbytes = mME.getBytes();
				msg = mME.getMessage();
				sBuffer = mME.getQBuffer();
				pw.println(sBuffer);
				pw.println("Status: ");
				pw.println(Util.EncodeString(msg));
				pw.println("<br>");
				pw.println("</body></html>");
				// Result bytes are decoded as UTF-8 to match the declared charset and are written
				// after the closing html tag.
				if (fbytes != null) {
					pw.println("<!-- Processing Results -->");
					pw.print(new String(fbytes, "utf-8"));
				}
			}
			pw.flush();

		} catch (Exception e) {
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Post requests not supported.
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		throw new ServletException("Unsupported service");
	}
	@Override
	public void init() throws ServletException {
		System.out.println("DispatchManager");
		FBuild.main(null);
		System.out.println("Oracle WebCenter Sites");
		try {
			synchronized(lock) {
				// Only the first init builds the engine; later servlet instances reuse it.
				if (mME == null) {
					Utils      ut = new Utils();
					String cfgpath = ut.getConfigDirectory(true);
					mME = new ManagerEngine(cfgpath);
				}
			}
		} catch (Exception e) {
			throw new ServletException(
				e.getMessage());		
		}
	}
}
