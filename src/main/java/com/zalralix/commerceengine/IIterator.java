/*
 * Defines the keys and codes for paging through results, where resultCode is 1 while more results
 * remain and 0 once none do.
 */
package com.zalralix.commerceengine;

/**
 * Interface defining an iterator query.
 */
public interface IIterator extends IPropertyList {

    /* Constants */
    public static final int HAS_MORE_RESULTS = 1;
    public static final int NO_MORE_RESULTS  = 0;

    /* Field names */
    public static final String RESULT_CODE   = "resultCode";
    public static final String LAST_RECORD   = "lastRecord";
}
