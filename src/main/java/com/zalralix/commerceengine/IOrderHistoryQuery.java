/*
 * Defines the keys for an order history query: buyer, date range, maximum count, store, order IDs,
 * sort order, and an iterator that carries the paging state.
 */
package com.zalralix.commerceengine;

/**
 * Interface for defining an order history query.
 */
public interface IOrderHistoryQuery extends IPropertyList {

    /* Field names */
    public static final String BUYER = "buyer";
    public static final String DATE_RANGE = "dateRange";
    public static final String MAX_ORDERS = "maxOrders";
    public static final String STORE = "store";
    public static final String ORDER_IDS = "orderIDs";
    public static final String SORT_ORDER = "sortOrder";
    public static final String ITERATOR = "iterator";
}
