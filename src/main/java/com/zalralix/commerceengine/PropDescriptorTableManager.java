/*
 * Hands out one shared Hashtable per class name, created on first request and kept in a static map
 * for the life of the class.
 */
package com.zalralix.commerceengine;

import java.util.Hashtable;

/**
   Manager class for PropertyDescriptor tables.

 */
public class PropDescriptorTableManager {

    private static Hashtable tables = new Hashtable( );

    /**
     * Synchronized, so two concurrent first calls for the same name cannot each create a table.
     */
    public static final synchronized Hashtable getPropDescriptorTable( String className ) {

        Hashtable t = (Hashtable) tables.get( className );
        if( t == null ) {
            t = new Hashtable( ) ;
            tables.put( className, t );
        }
        return t;
    }
}
