/*
 * Helpers for property list tests turn whitespace-separated strings and enumerations into
 * Hashtables, Vectors or a space-joined string. test calls a named public no-argument method on a
 * list by reflection, expects an Enumeration back and compares its elements with the expected
 * names. It reports a mismatch through Debug.errmsg and throws only when the call itself fails.
 */
package com.zalralix.enginetests;

import com.zalralix.commerceengine.CommerceRuntimeException;
import com.zalralix.commerceengine.Debug;
import com.zalralix.commerceengine.IPropertyList;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TestUtil
{
    public TestUtil()
    {}

    public Hashtable toHashTable(String s)
    {
        Hashtable ht = new Hashtable();

        if (s==null) return ht;

        // The default StringTokenizer delimiters split on spaces, tabs and line breaks, so "a
        // b\tc" gives three tokens, and a repeated token collapses into one key.
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // Hashtable rejects null values, so the key doubles as its value
            ht.put(token, token);
        }

        return ht;
    }


    public Hashtable toHashTable(Enumeration e)
    {
        Hashtable ht = new Hashtable();
        // A null enumeration gives an empty table rather than an exception, and elements are
        // stored by their toString text.
        while (e!=null && e.hasMoreElements())
        {
            String element = e.nextElement().toString();
            ht.put(element, element);
        }

        return ht;
    }


    public Vector toVector(String s)
    {
        Vector v = new Vector();

        if (s==null) return v;

        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            v.addElement(token);
        }

        return v;
    }

    public Vector toVector(Enumeration e)
    {
        Vector v = new Vector();
        while (e!=null && e.hasMoreElements())
        {
            String element = e.nextElement().toString();
            v.addElement(element);
        }

        return v;
    }


    public String toList(Enumeration e)
    {
        String s = new String();
        while (e!=null && e.hasMoreElements())
        {
            String element = e.nextElement().toString();
            // Each element is followed by a space, so elements a and b give "a b " with a trailing
            // space, and an empty or null enumeration gives "".
            s += element + " ";
        }

        return s;
    }


    public void test(String testName, IPropertyList list, String methodName, String expected)
    {
        test(testName, list, methodName, toVector(expected));
    }


    public void test(String testName, IPropertyList list, String methodName, Vector expected)
    {                   
        if (testName==null || list==null || methodName==null)
            throw new CommerceRuntimeException("list object or testName or methodName is null");

        // retrieve the result set using reflection
        Vector result = null;
        Class c = list.getClass();
        try
        {
            // The null parameter-type array selects the no-argument overload, and getMethod finds
            // only public methods. A missing method, a failing call or a result that is not an
            // Enumeration all end in CommerceRuntimeException. A method that returns null yields
            // an empty result, because toVector accepts null.
            Method method = c.getMethod(methodName, null);
            result = toVector((Enumeration)method.invoke(list, null));
        }catch (Exception ex)
        {
            throw new CommerceRuntimeException("Unable to execute method " + ex.toString());
        }

        // The check is by size plus membership, so order does not matter. With duplicates,
        // expected "a a" against result "a b" passes, because the sizes match and every expected
        // name is present.
        boolean fail = (result.size()!=expected.size());
        Enumeration en = expected.elements();
        while (!fail && en.hasMoreElements())
        {
            String pName = (String)en.nextElement();
            fail = !result.contains(pName);
        }


        // see if the test passed or failed, and report accordingly
        if (fail)
        {
            Debug.errmsg(testName + " failed (method=" + methodName+")" +
                "\n   EXPECTED: " + toList(expected.elements())+
                "\n   RESULT: " + toList(result.elements()) +
                "\n   TEST OBJECT: " + list.toString());
        }

    }

}
