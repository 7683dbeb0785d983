/*
 * A base for batch runnables: a manager hands it the servlet request through finishInit, while
 * run, on another thread, waits for that before building an ICS context and calling the subclass's
 * DoWorkFunction. finishInit wraps the request, signals starting to the parent, builds the
 * IRequest through a factory shared by all instances, and lets subclasses adjust the content type;
 * only then does it set mInitialized. run always clears bRunning, closes the ICS through kill and
 * calls done on the parent, even when the work throws. setParent must come first, because both
 * finishInit and run call the parent.
 */
package com.zalralix.Batch;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.IRequestFactory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IRequest;
import COM.FutureTense.Servlet.RequestFactory;
import COM.FutureTense.Util.ftStatusCode;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The generic wrapper class around the actual code running on the server.
 */
public abstract class CSRunnable implements ExtendedRunnable
{
    protected abstract boolean DoWorkFunction();
    protected abstract String type();

    /** a reference to the current running type RequestManager */
    protected IRequestManager mParent = null;
    public void setParent(IRequestManager p)
    { mParent = p; }

    /** the name of the Seed class or the name of the page object */
    protected String mName;
    public String toString() { return mName; }

    /** are we currently running? */
    protected boolean bRunning = false;
    public boolean running() { return bRunning; }

    /**
     * Created in run and closed by kill, so it is null before the work starts and after it ends.
     */
    protected ICS mICS = null;
    protected String mPath;
    
    /**
     * Search for a class implementing the IBatchSecurity interface.  This will be
     * checked before the runnable will start.
     */
    protected String mSecurityClassName = null;

    /**
     * The user specified content type, if any.
     */
    protected String mContentType = null;

    ///////////////////////////////////////////////////////////////
    // IRequest
    // These methods delegate to the wrapped IRequest
    ///////////////////////////////////////////////////////////////

    private IRequest m_oIRequest = null;

    /** whether this object has been initialized properly */
    protected volatile boolean mInitialized = false;

    /**
     * These getters delegate to the IRequest that finishInit creates, so they work only after
     * finishInit has run.
     */
    protected final Collection getCookies()
    {
        return m_oIRequest.getCookies();
    }
    protected final String getHeader(String sName)
    {
        return m_oIRequest.getHeader(sName);
    }
    protected final String getParameter(String sName)
    {
        return m_oIRequest.getParameter(sName);
    }
    protected final String getRequestURI() 
    {
        return m_oIRequest.getRequestURI();
    }
    protected final String getServerName()
    {
        return m_oIRequest.getServerName();
    }
    protected final int getServerPort()
    {
        return m_oIRequest.getServerPort();
    }
    protected final String getScheme()
    {
        return m_oIRequest.getScheme();
    }
    protected final void write(String sData) throws Exception
    {
        m_oIRequest.write(sData, true);
    }
    ///////////////////////////////////////////////////////////////

    protected abstract boolean validateInput(HttpServletRequest req,ftStatusCode code);

    /**
     * A way to manually specify the content type to use.
     */
    protected void setUserSpecifiedContentType(String sType)
    {
        mContentType = sType;
    }

    protected CSRunnable()
    {
    }

    /**
     * The name is trimmed; a null id throws NullPointerException.
     */
    protected void setName(String id)
    {
        mName = id.trim();
    }

    protected void setSecurityClass(String sClass)
    {
        mSecurityClassName = sClass;
    }

    /**
     * The factory is static, so one factory serves every runnable loaded by this class loader.
     * Whichever of getRequestFactory or setRequestFactory runs first decides which factory is
     * used.
     */
    private static IRequestFactory m_oIRequestFactory = null;

    private final IRequestFactory getRequestFactory()
    {
        if (m_oIRequestFactory == null)
            m_oIRequestFactory = RequestFactory.getRequestFactory(null);
        return m_oIRequestFactory;
    }

    // sets the request factory only if none has been created yet
    protected final void setRequestFactory(String sRequestFactory)
    {
        if ( m_oIRequestFactory == null )
            m_oIRequestFactory = RequestFactory.getRequestFactory(sRequestFactory);
    }	

    protected void finishInit(HttpServlet oHttpServlet, HttpServletRequest req, HttpServletResponse res, String path)
        throws IOException, Exception
    {
        final HttpServletRequest freq;
        //don't inject the fake request if it's already a fake request..
        if (req instanceof FakeRequest)
            freq = req;
        else
            freq = new FakeRequest2(req, oHttpServlet);
        // starting is signalled before the IRequest is built, so the parent already counts the
        // runnable as started if building the IRequest throws.
        mPath = path;
        mParent.starting();
        m_oIRequest = getRequestFactory().getRequest(oHttpServlet, freq, res);
        // The subclass hook runs before mInitialized is set, so run never starts while the content
        // type may still change.
        checkContentType(m_oIRequest);
        mInitialized = true;
    }

    protected void checkContentType(IRequest oIRequest)
    {
        //no-op..
    }

    /**
     * The "main" method.  Waits for initialization, then calls
     * the logic defined in DoWorkFunction.
     */
    public void run()
    {
        try
        {
            // Polls every 250 ms with no timeout, so run waits until finishInit has completed.
            while (!mInitialized)
                Thread.sleep(250);

            bRunning = true;
            mICS = Factory.newCS(m_oIRequest,mPath);
            // The boolean result of DoWorkFunction is not used here; subclasses report their
            // outcome through the output they write.
            DoWorkFunction();
        }
        catch (Exception e)
        {
            // Exceptions and Errors are printed rather than rethrown, so the finally block always
            // reaches kill and done.
            System.out.println("Runnable exception " + e.getMessage());
            e.printStackTrace();
        }
        catch (Error er)
        {		
            System.out.println("Runnable error " + er.getMessage());
            er.printStackTrace();
        }
        finally
        {
            bRunning = false;
            kill();
            mParent.done();
        }
    }

    protected void kill()
    {
        // Nulling mICS after closing it makes a later kill call a no-op.
        if (mICS != null)
        {
            mICS.close();
            mICS = null;
        }
    }
}
