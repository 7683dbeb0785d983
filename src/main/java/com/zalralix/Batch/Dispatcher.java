/*
 * Abstract servlet base for dispatchers. _init builds one DispatchEngine shared by all subclasses.
 * execute writes an HTML progress page, dispatches the request named by RequestName with the
 * subclass's runnable, and prints the resulting status. _init must run before execute, because
 * execute uses the shared engine directly.
 * The servlet's init runs _init, and GET and POST run execute; a subclass gives its runnable and
 * its name.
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

public abstract class Dispatcher extends HttpServlet {
    private static final Log log = LogFactory.getLog("oracle.wcsites");
    
    /**
     * Accessor for this thread's actual work.
     * @returns object that does work
     */
    protected abstract CSRunnable getRunnable();
    /**
     * Accessor for the name of this particular dispatcher.
     *
     * @returns dispatcher name
     */
    protected abstract String name();

    static final Integer lock = new Integer(0);
    /**
     * Static in the base class, so every Dispatcher subclass in the same class loader shares one
     * engine.
     */
    static DispatchEngine mDE = null;
    /**
     * Standard servlet initialization.
     */
    protected void _init() throws ServletException {
        System.out.println(FBuild.getVersion(name()));

        try {
            // Create the Dispatch Engine...
            synchronized (lock) {
                // Only the first initialization creates the engine; later calls leave it alone.
                if (mDE == null) {
                    Utils utils = new Utils();
                    String homeDir = utils.getHomeDirectory(true);
                    String configDir = utils.getConfigDirectory(true);
                    
                    mDE = new DispatchEngine(homeDir, configDir);
                }
            }
        } catch (Exception e) {
            // Only the message is kept, so the cause's stack trace does not travel with the
            // ServletException.
            throw new ServletException(e.getMessage());
        }
    }

    @Override
    public void init() throws ServletException {
        _init();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        execute(req, res);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        execute(req, res);
    }

    /**
     * Dispatching of a CS request.  Involves firing the
     * page in an asynchronous thread.
     *
     * @param req servlet request, contains the RequestName parameter
     * @param res servlet response, used to output log results
     * @throws ServletException for non-IO failures
     * @throws IOException for IO failures
     */
    protected void execute(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {
        // Ensure a session
        req.getSession(true);

        // Some default behaviors...
        res.setContentType("text/html");
        res.setHeader("HOST_SERVICE", "FutureTenseContentServer:12c");

        // Do the work
        ftStatusCode code = new ftStatusCode();
        IOException ioEx = null;
        ServletException generalEx = null;
        try {
            // The page is started before dispatching, so its progress lines come before the
            // status.
            PrintWriter out = res.getWriter();
            out.print("<html><head><title>");
            out.print(this.name());
            out.println("!</title></head>");
            out.println("<body>");
            out.println("Validating request ID...<br>");

            String reqName = req.getParameter(Constants.reqName);

            // A missing RequestName is recorded as error -106 without dispatching; the page is
            // still finished, and the finally block then throws.
            if (reqName == null) {
                code.setResult(Constants.sBadID);
                code.setError(-106);
            } else {
                out.println("Creating request...<br>");
                // Flushing sends the progress lines before dispatch, which can wait up to the
                // configured thread wait.
                out.flush();

                log.debug("About to dispatch to process request " + reqName + " for dispatcher " + name());
                
                // The boolean result is ignored; success or failure is read from code afterwards.
                mDE.dispatch(this, req, res, reqName, code, getRunnable());
            }
            out.println("Dispatched thread status: ");
            out.println("<br>");
            out.println(code.getString());

            out.println("</body></html>");
            out.flush();
        } catch (IOException ex) {
            // Saved here and rethrown in finally, so IO errors take precedence over other errors
            // and over the status check.
            ioEx = ex; // rethrown from the finally block
        } catch (Exception e) {
            generalEx = new ServletException(e);
        } finally {
            if (null != ioEx) {
                throw ioEx;
            }
            if (null != generalEx) {
                throw generalEx;
            }

            // A nonzero status error raises a ServletException even though the HTML page has
            // already been written.
            if (0 != code.getErrorID()) {
                throw new ServletException(code.getReason());
            }
        }
    }
}
