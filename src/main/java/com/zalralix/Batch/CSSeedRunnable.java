/*
 * Runs a Seed class named by the "class" request parameter inside the batch ICS context.
 * validateInput loads and instantiates the seed up front. When the system is secure,
 * DoWorkFunction later checks access through an IBatchSecurity class named by mSecurityClassName,
 * then executes the seed and streams either its output or a status code string. Failures are not
 * thrown out of these methods; they become ftStatusCode errors that are streamed or returned.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;
import COM.FutureTense.XML.Template.Seed;
import COM.FutureTense.XML.Template.Seed2;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSSeedRunnable extends CSRunnable
{
    private static final Log log = LogFactory.getLog("oracle.wcsites");
    
    protected String type() { return "Seed"; }

    private Seed mSeed = null;
    /**
     * Instantiated lazily on the first secure run and reused afterwards.
     */
    private IBatchSecurity mSecurity = null;

    protected CSSeedRunnable() {}

    protected boolean DoWorkFunction()
    {
        boolean bOK = false;

        ftStatusCode code = new ftStatusCode();

        // if we have security on, load the security class
        if (mICS.IsSystemSecure())
        {
            // do we have something to check?
            if (mSecurity == null)
            {
                // make sure it's a legal class
                try
                {
                    // A null class name makes Class.forName throw NullPointerException, which
                    // lands in the generic Exception branch.
                    Class c = Class.forName(mSecurityClassName);
                    mSecurity = (IBatchSecurity)c.newInstance();
                }
                catch (InstantiationException ie)
                {
                    code.setError(-902);
                    code.setResult(ie.getMessage());
                }
                catch (IllegalAccessException ia)
                {
                    code.setError(-901);
                    code.setResult(ia.getMessage());
                }
                catch (ClassNotFoundException cf)
                {
                    code.setError(-900);
                    code.setResult(cf.getMessage());
                }
                catch (ClassCastException ce)
                {
                    code.setError(-904);
                    code.setResult(ce.getMessage());
                }
                catch (NoClassDefFoundError err)
                {
                    code.setError(-900);
                    code.setResult(err.getMessage());
                }
                catch (Exception ex)
                {
                    code.setError(-100);
                    code.setResult(ex.getMessage());
                }
                catch (Error err2)
                {
                    code.setError(-4);
                    code.setResult(err2.getMessage());
                }
            }

            // If the security class could not be loaded, its status code string is streamed here
            // and bOK stays false.
            if (mSecurity != null)
                bOK = mSecurity.checkAccess(mICS);
            else
            {
                mICS.StreamEvalBytes(code.getString());
                return false;
            }
        }
        else
        {
            // security is off, let it process
            log.debug("Security off, skipping class load check");
            bOK = true;
        }

        if (bOK)
        {
            FTValList vIn = new FTValList();
            FTValList vOut = new FTValList();
            // The seed receives the ICS and its servlet under the keys _ICS and _IPS.
            vIn.setVal("_ICS",13,mICS);
            vIn.setVal("_IPS",13,mICS.getIServlet());

            // this is the start for runtime exceptions!
            String msg;
            try
            {
	            // Non-null text returned by the seed is evaluated and streamed; a null return
	            // means there is nothing extra to stream.
	            String bits = mSeed.Execute(vIn,vOut);
                if (bits != null)
                    mICS.StreamEvalBytes(bits);
                return true;
            }
            catch (Exception e)
            {
                msg = e.toString();
            }
            catch (Error er)
            {
                msg = er.toString();
            }
            // Any exception or error from the seed becomes a status code whose reason is its
            // toString text; it is streamed below and the method returns false.
            code.setError(-100);
            code.setReason(msg);
        }
        else
        {
            // Reached when access was refused.
            code.setError(-3);
            log.debug("Security on, access refused"); 
        }
        mICS.StreamEvalBytes(code.getString());
        return false;
    }

    protected boolean validateInput(HttpServletRequest req, ftStatusCode code) 
    {
        String mClass = req.getParameter("class");
        return validate(mClass,code);
    }

    //returns true if class loads a valid class implementing Seed (Seed2 is rejected)
    protected boolean validate(String classname, ftStatusCode code) 
    {
        code.setReason("class " + classname);
        try
        {
            // Passing false loads the class without running its static initializers, so the type
            // checks happen before any seed code runs; newInstance initializes it afterwards.
            Class c = Class.forName(classname, false, CSSeedRunnable.class.getClassLoader());
            // A class that is not a Seed lands in the ClassCastException branch. A Seed2 subtype
            // throws IllegalArgumentException, which lands in the generic Exception branch.
            if (!Seed.class.isAssignableFrom(c))
            {
                throw new ClassCastException(c.getName());
            }
            if (Seed2.class.isAssignableFrom(c))
            {
                throw new IllegalArgumentException(
                        "Class is not a supported seed type.");
            }
            Seed obj = (Seed)c.newInstance();
            mSeed = obj;
        }
        catch (InstantiationException ie)
        {
            code.setError(-902);
            code.setResult(ie.getMessage());
        }
        catch (IllegalAccessException ia)
        {
            code.setError(-901);
            code.setResult(ia.getMessage());
        }
        catch (ClassNotFoundException cf)
        {
            code.setError(-900);
            code.setResult(cf.getMessage());
        }
        catch (ClassCastException ce)
        {
            code.setError(-904);
            code.setResult(ce.getMessage());
        }
        catch (NoClassDefFoundError err)
        {
            code.setError(-900);
            code.setResult(err.getMessage());
        }
        catch (Exception ex)
        {
            code.setError(-100);
            code.setResult(ex.getMessage());
        }
        catch (Error err2)
        {
            code.setError(-4);
            code.setResult(err2.getMessage());
        }
        // Success is judged only by whether mSeed holds an instance.
        return (mSeed != null);
    }

}
