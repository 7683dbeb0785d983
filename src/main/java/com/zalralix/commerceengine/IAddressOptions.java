/*
 * Names the property keys under which an address options list holds its allowed postal codes,
 * cities, countries and counties.
 */
package com.zalralix.commerceengine;

/**
 * Interface for storing address options.
 */
public interface IAddressOptions extends IPropertyList {

    /* Field names */
    public static final String VALID_POSTAL_CODES = "validPostalCodes";
    public static final String VALID_CITIES = "validCities";
    public static final String VALID_COUNTRIES = "validCountries";
    public static final String VALID_COUNTIES = "validCounties";
}
