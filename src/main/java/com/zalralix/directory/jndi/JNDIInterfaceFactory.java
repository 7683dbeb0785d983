/*
 * Hands out JNDIInterface objects that run directory operations through a DirContext: either a
 * live JNDIOp that opens an InitialDirContext on first use and closes it on release, or a shared
 * pool of PooledJNDIOp objects built once from the first caller's environment. A pooled object is
 * borrowed with acquire and must be handed back through release, which returns it to the pool
 * instead of closing its context. Any pooled operation that fails with CommunicationException
 * closes its context and repeats once, and JNDIOp's lazy getContext then opens a new connection.
 */
package com.zalralix.directory.jndi;

import COM.FutureTense.Util.objpool.ObjectPool;
import COM.FutureTense.Util.objpool.Pool;
import COM.FutureTense.Util.objpool.PooledObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class serves as a basic JNDI provider.  This is done to allow for multiple implementations
 * that provide JNDI access to a directory.
 */
class JNDIInterfaceFactory {
  /**
   * Receives only debug entries, written when a pooled operation hits a stale connection and is
   * retried.
   */
  private static final Log log_generic = LogFactory.getLog("oracle.wcsites");

  /**
   * Provides a live, non-pooled implementation of JNDIInterface.
   * @param env The environment properties used to create the context to interact with.
   * @return An implementation of JNDIInterface.  This call should always return a valid object, never null.
   */
  static JNDIInterface getLiveJNDIInterface(Hashtable env) {
    return new JNDIOp(env);
  }

  /**
   * Single shared pool for the process; it is set once by getPooledJNDIInterface and never
   * replaced in this class.
   */
  private static volatile PooledFactory POOLED = null;

  /**
   * Provides a pooled JNDI implementation where the JNDI objects are pre-initialized and placed into a pool.
   * The pool is created on the first call; later calls reuse it.
   * @param env The environment properties used to create the context to interact with.
   * @param poolSize Size of pool to establish. This is also the number of native JNDI objects in the pool.
   * @return An implementation of JNDIInterface.
   */
  static JNDIInterface getPooledJNDIInterface(Hashtable env, int poolSize) {
    // Only the first call builds the pool, so env and poolSize from later calls are ignored; e.g.
    // a second call with poolSize 20 still borrows from the pool sized by the first call.
    if(POOLED == null) {
      synchronized (JNDIInterfaceFactory.class) {
        if (POOLED == null) {
          POOLED = new PooledFactory(env, poolSize);
        }
      }
    }
    // Each call borrows one pooled object; the caller must call release on the result to give it
    // back.
    return POOLED.getJNDIInterface();
  }

  /**
   * Pooled JNDI factory used by getPooledJNDIInterface(java.util.Hashtable, int).
   */
  private static class PooledFactory {
    private Pool _contextPool = null;

    private PooledFactory(Hashtable env, int poolSize) {
      _initPool(env, poolSize);
    }

    /**
     * Unwraps the borrowed PooledJNDIInterface to its PooledJNDIOp, whose release later hands that
     * same wrapper back.
     */
    private JNDIInterface getJNDIInterface() {
      PooledObject pooledObj = _contextPool.acquire();
      return (JNDIInterface) pooledObj.getNative();
    }

    /**
     * Builds the pool only when none exists or it has been closed; the check repeats under the
     * lock so two threads do not both build one.
     */
    private void _initPool(Hashtable env, int poolSize) {
      if (null == _contextPool || !_contextPool.isOpen()) {
        synchronized (PooledFactory.class) {
          if (null == _contextPool || !_contextPool.isOpen()) {
            try {
              _contextPool = ObjectPool.newPool(_getPooledContexts(env, poolSize));
            } catch (Exception e) {
              // Any failure while opening the contexts, such as a NamingException from the
              // fail-fast check, reaches the caller as an IllegalStateException carrying only the
              // message.
              throw new IllegalStateException(e.getMessage());
            }
          }
        }
      }
    }

    private Iterator _getPooledContexts(Hashtable env, int poolSize)
            throws NamingException {
      List contextList = new ArrayList();
      // Every pooled object is built up front, each opening its own context; a poolSize of zero or
      // less yields an empty iterator.
      try {
        for (int x=0; x<poolSize; x++)
          contextList.add(new PooledJNDIInterface(env));
      } catch (NamingException e) {
        for (Iterator it = contextList.iterator(); it.hasNext();) {
          try {
            ((PooledJNDIInterface) it.next()).dispose();
          } catch (IllegalStateException ise) {
            // Ignored; the original failure is reported below
          }
        }
        throw e;
      }
      return contextList.iterator();
    }

    /**
     * PooledObject extension for persisting JNDI objects in a pool.
     */
    private class PooledJNDIInterface implements PooledObject {
      /**
       * Stays the same object for the wrapper's life; only its inner DirContext is replaced after
       * a stale connection.
       */
      private PooledJNDIOp _jndiInterface;

      PooledJNDIInterface(Hashtable env) throws NamingException {
        _jndiInterface = new PooledJNDIOp(env);
      }

      public Object getNative() {
        return _jndiInterface;
      }

      /**
       * Closes the underlying context when the pool discards this entry, turning a close failure
       * into an IllegalStateException.
       */
      public void dispose() {
        try {
          this._jndiInterface.closeContext();
        } catch (NamingException e) {
          throw new IllegalStateException(e.getExplanation());
        }
      }

      /**
       * JNDIOp implementation designed to handle stale JNDI objects.
       * If a CommunicationException (stale connection) occurs, the JNDI connection is closed and the
       * operation is retried once on a fresh context; a failure of the retry propagates to the caller.
       */
      private class PooledJNDIOp extends JNDIOp {
        private final static String INVALID_POOLED_CONNECTION = "Stale JNDI connection from pool on ";

        private PooledJNDIOp(Hashtable env) throws NamingException {
          super(env);
          // Opens the context now so a bad environment fails while the pool is built rather than
          // on first use.
          this.getContext(); // fail fast
        }

        /**
         * Keeps the context open and returns the owning wrapper to the pool, so the next borrower
         * reuses the connection.
         */
        public void release() throws NamingException {
          _contextPool.release(PooledJNDIInterface.this);
        }

        public DirContext create(Name name, Attributes atts)
                throws NamingException {
          try {
            return super.create(name, atts);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "create", ce);
            try {
              // closeContext clears the field even if close throws, so the retry's getContext
              // always builds a new InitialDirContext.
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
          }
          // The second attempt runs outside the catch; any exception from it, including another
          // CommunicationException, goes to the caller.
          return super.create(name, atts);
        }

        public void delete(Name name) throws NamingException {
          try {
            super.delete(name);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "delete", ce);
            try {
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
            // Retried inside the catch, with the same effect as the other methods: one retry, then
            // failures propagate.
            super.delete(name);
          }
        }

        public NamingEnumeration search(Name parent, String filter, SearchControls cons)
                throws NamingException {
          try {
            // Only exceptions thrown by the search call itself are retried; a
            // CommunicationException raised later while the caller walks the returned enumeration
            // is not.
            return super.search(parent, filter, cons);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "search", ce);
            try {
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
          }
          return super.search(parent, filter, cons);
        }

        public NamingEnumeration list(Name name) throws NamingException {
          try {
            return super.list(name);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "list", ce);
            try {
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
          }
          return super.list(name);
        }

        public Attributes getAttributes(Name dn, String[] atts)
                throws NamingException {
          try {
            return super.getAttributes(dn, atts);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "getAttributes", ce);
            try {
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
          }
          return super.getAttributes(dn, atts);
        }

        public void modifyAttributes(Name name, int op, Attributes atts)
                throws NamingException {
          try {
            super.modifyAttributes(name, op, atts);
          } catch (CommunicationException ce) {
            log_generic.debug(INVALID_POOLED_CONNECTION + "modifyAttributes", ce);
            try {
              closeContext();
            } catch (NamingException ne) {
              // Ignored; the retry below opens a fresh context
            }
            // The same op and attributes are sent again; no check is made whether the first
            // attempt took effect.
            super.modifyAttributes(name, op, atts);
          }
        }
      }
    }
  }

  /**
   * JNDI interface implementation supporting a live, non-pooled JNDI reference
   */
  private static class JNDIOp implements JNDIInterface {
    /**
     * Kept so a closed context can be reopened later with the same settings.
     */
    private Hashtable _env;
    private DirContext _context;

    JNDIOp(Hashtable env) {
      _env = env;
      _context = null;
    }

    /**
     * Opens the context lazily; after closeContext or release, the next operation reconnects.
     */
    DirContext getContext() throws NamingException {
      if (null == _context) {
        _context = new InitialDirContext(_env);
      }
      return _context;
    }

    void closeContext() throws NamingException {
      if (null != _context) {
        try {
          _context.close();
        } finally {
          // Clearing in finally means a failed close still leaves the object ready to open a fresh
          // context.
          _context = null;
        }
      }
    }

    /**
     * For a live instance, release closes the connection; the object stays usable because
     * getContext will reopen it.
     */
    public void release() throws NamingException {
      closeContext();
    }

    /**
     * {@inheritDoc}
     */
    public DirContext create(Name name, Attributes atts)
            throws NamingException {
      // Every operation goes through getContext, so the first call on a new JNDIOp is the one that
      // connects.
      return getContext().createSubcontext(name, atts);
    }

    /**
     * {@inheritDoc}
     */
    public void delete(Name name) throws NamingException {
      getContext().destroySubcontext(name);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration search(Name parent, String filter, SearchControls cons)
            throws NamingException {
      return getContext().search(parent, filter, cons);
    }

    /**
     * {@inheritDoc}
     */
    public NamingEnumeration list(Name name) throws NamingException {
      return getContext().list(name);
    }

    /**
     * {@inheritDoc}
     */
    public Attributes getAttributes(Name dn, String[] atts)
            throws NamingException {
      return getContext().getAttributes(dn, atts);
    }

    /**
     * {@inheritDoc}
     */
    public void modifyAttributes(Name name, int op, Attributes atts)
            throws NamingException {
      getContext().modifyAttributes(name, op, atts);
    }
  }
}
