/*
 * The property list that holds one postal address (names, street lines, city, state, postal code,
 * country and contact numbers), read and written through the IPropertyList getters and setters.
 */
package com.zalralix.commerceengine;

/**
 * Interface for an address record.
 */
public interface IAddress extends IPropertyList {
}
