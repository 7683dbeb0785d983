/*
 * Adapts a javax.naming.Name to IName by passing each IName call on to the wrapped m_impl, with
 * the ICS argument used only for property lookups and logging. Names are built by reflection
 * through the "className.JNDIName" property, and any incoming IName is converted by reparsing its
 * string form with the configured naming syntax. An InvalidNameException from the Name is reported
 * through DirLogger.throwFatalException with code -15008. Name's add, addAll and remove change the
 * Name in place, so the wrappers they produce share the name with this one; clone gives an
 * independent copy.
 */
package com.zalralix.directory.jndi;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.common.BaseFactory;
import com.zalralix.directory.common.DirLogger;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.Name;

/**
 * This class wraps javax.naming.Name to implement IName.
 */

public class NameWrapper implements Cloneable, Serializable, IName
{
	/**
	 * Source label passed to every DirLogger call in this class.
	 */
	static final String CLASS_ = "NameWrapper";


	/**
	 * The real impl, shared with other NameWrappers or Names.
	 */
	protected Name m_impl;


	/**
	 * This constructor wraps the impl.
	 * It should only be called from within this class and does not verify (or log)
	 * the params.
	 */
	protected NameWrapper(Name name)
		{
		String METHOD = "NameWrapper(javax.naming.Name)";

		// Keeps the given Name without copying it, so this wrapper and the caller share one
		// mutable Name.
		m_impl = name;
		}


	/**
	 * This constructor is used to instantiate the impl.
	 */
	protected NameWrapper(ICS ics,Class[] argTypes,Object[] args) throws DirectoryException
		{
		String METHOD = "NameWrapper(ICS,Class[],Object[])";
		DirLogger.traceEnter(ics,CLASS_,METHOD);

		// The concrete Name class comes from the "className.JNDIName" property and is built with a
		// constructor matching argTypes.
		m_impl = (Name)BaseFactory.instantiateImplementation(
			ics,"className.JNDIName",argTypes,args);
		}


	public NameWrapper(ICS ics,String name,Properties syntax) throws DirectoryException
		{
		// The name string and syntax properties become the (String, Properties) constructor
		// arguments of the configured Name class.
		this(ics,new Class[] {String.class,Properties.class},new Object[] {name,syntax});
		}


	public NameWrapper(ICS ics,String name) throws DirectoryException
		{
		String METHOD = "NameWrapper(ICS,String)";
		// name must not be null, since its toString call comes before any check.
		DirLogger.logTrace(ics,"name="+name.toString(),CLASS_,METHOD);

		Properties syntax = DirProperties.namingSyntax(ics);
		m_impl = (Name)BaseFactory.instantiateImplementation(
			ics,"className.JNDIName",
			new Class[] {String.class,Properties.class},new Object[] {name,syntax});
		}


	protected static Name toJNDIName(ICS ics,IName name) throws DirectoryException
		{
		String METHOD = "toJNDIName(ICS,IName)";
		DirLogger.logTrace(ics,"name="+name,CLASS_,METHOD);

		Properties syntax = DirProperties.namingSyntax(ics);
		// Any IName, not only a NameWrapper, is accepted because only its string form is used; a
		// null name gives null.
		return (name != null?
			(Name)BaseFactory.instantiateImplementation(ics,"className.JNDIName",
			new Class[] {String.class,Properties.class},new Object[] {name.toString(),syntax}):
			null);
		}


	// IName methods:

	public IName add(ICS ics,int posn,String comp) throws DirectoryException
		{
		String METHOD = "add(ICS,int,String)";

		try
			{
			// Name.add returns the same updated Name, so the new wrapper and this one both show
			// the added component.
			return new NameWrapper(m_impl.add(posn,comp));
			}
		catch(InvalidNameException e)
			{
			DirLogger.throwFatalException(ics,-15008,"name="+
				toString()+",posn="+posn+",comp="+comp+",stack:"+DirLogger.toString(e),
				CLASS_,METHOD);
			// Reached only if throwFatalException returns instead of throwing.
			return null;
			}
		}


	public IName add(ICS ics,String comp) throws DirectoryException
		{
		String METHOD = "add(ICS,String)";

		try
			{
			return new NameWrapper(m_impl.add(comp));
			}
		catch(InvalidNameException e)
			{
			DirLogger.throwFatalException(ics,-15008,"name="+
				toString()+",comp="+comp+",stack:"+DirLogger.toString(e),
				CLASS_,METHOD);
			return null;
			}
		}


	public IName addAll(ICS ics,int posn,IName n) throws DirectoryException
		{
		String METHOD = "addAll(ICS,int,IName)";

		try
			{
			// n is reparsed with the configured syntax before its components are inserted at posn.
			return new NameWrapper(m_impl.addAll(posn,toJNDIName(ics,n)));
			}
		catch(InvalidNameException e)
			{
			DirLogger.throwFatalException(ics,-15008,"name="+
				toString()+",posn="+posn+",name to add="+n.toString()+",stack:"+
				DirLogger.toString(e),CLASS_,METHOD);
			return null;
			}
		}


	public IName addAll(ICS ics,IName suffix) throws DirectoryException
		{
		String METHOD = "addAll(ICS,IName)";

		try
			{
			return new NameWrapper(m_impl.addAll(toJNDIName(ics,suffix)));
			}
		catch(InvalidNameException e)
			{
			DirLogger.throwFatalException(ics,-15008,"name="+
				toString()+",suffix="+suffix+",stack:"+DirLogger.toString(e),
				CLASS_,METHOD);
			return null;
			}
		}


	public Object clone()
		{
		// Name.clone copies the components, so later add or remove calls on the copy leave this
		// wrapper unchanged.
		return new NameWrapper((Name)m_impl.clone());
		}


	private Object impl()
		{
		return m_impl;
		}


	public int compareTo(ICS ics,Object obj) throws DirectoryException
		{
		// obj must be a NameWrapper, or the cast throws ClassCastException.
		return m_impl.compareTo(((NameWrapper)obj).impl());
		}


	public boolean endsWith(ICS ics,IName n) throws DirectoryException
		{
		return m_impl.endsWith(toJNDIName(ics,n));
		}


	public String get(ICS ics,int posn) throws DirectoryException
		{
		return m_impl.get(posn);
		}


	public Enumeration getAll(ICS ics) throws DirectoryException
		{
		return m_impl.getAll();
		}


	public IName getPrefix(ICS ics,int posn) throws DirectoryException
		{
		return new NameWrapper(m_impl.getPrefix(posn));
		}


	public IName getSuffix(ICS ics,int posn) throws DirectoryException
		{
		return new NameWrapper(m_impl.getSuffix(posn));
		}


	public boolean isEmpty(ICS ics) throws DirectoryException
		{
		return m_impl.isEmpty();
		}


	public Object remove(ICS ics,int posn) throws DirectoryException
		{
		String METHOD = "remove(ICS,int)";

		try
			{
			// Removes the component from the shared Name in place and returns it, so this name
			// becomes one component shorter.
			return m_impl.remove(posn);
			}
		catch(InvalidNameException e)
			{
			DirLogger.throwFatalException(ics,-15008,"name="+
				toString()+",posn="+posn+",stack:"+DirLogger.toString(e),CLASS_,METHOD);
			return null;
			}
		}


	public int size(ICS ics) throws DirectoryException
		{
		return m_impl.size();
		}


	public boolean startsWith(ICS ics,IName n) throws DirectoryException
		{
		return m_impl.startsWith(toJNDIName(ics,n));
		}


	public String toString()
		{
		return m_impl.toString();
		}


	/**
	 * Returns the name as a string; when "cleandns" is "true" each component
	 * is trimmed and lower-cased.
	 */

	public String clean(ICS ics) throws DirectoryException
		{
		String METHOD = "clean(ICS)";

		IName cleaned = null;

		// Only the exact value "true" turns cleaning on; any other value, such as "TRUE", keeps
		// the name as it is.
		if("true".equals(DirProperties.getRequiredProperty(ics,"cleandns")))
			{
			Enumeration enoom = getAll(ics);

			while(enoom.hasMoreElements())
				{
				// For example, " OU=Sales " becomes "ou=sales".
				String next = ((String)(enoom.nextElement())).trim().toLowerCase();
				if(cleaned == null)
					{
					// The first component starts a new name parsed with the configured naming
					// syntax.
					cleaned = new NameWrapper(ics,next);
					}
				else
					{
					cleaned.add(ics,next);
					}
				}
			}
		else
			{
			cleaned = this;
			}

		// With cleaning on and an empty name, no component was read and the -15008 fatal error is
		// raised.
		if(cleaned == null)
			{
			DirLogger.throwFatalException(ics,-15008,
				"name="+toString()+",",CLASS_,METHOD);
			}

		return cleaned.toString();
		}
	}
