package com.zalralix.commerceengine;

import java.util.Enumeration;

/**
 * The Order Service interface.
 */
public interface IOrderService extends IService {


    /**
     * Serialize an offer to an XML string.
     * @param offer - The offer to serialize.
     * @param store - IStore object for device-specific serialization.
     * @return Serialized offer.
     */
    public String serializeOffer(IOffer offer, IStore store) throws CommerceEngineException;

    /**
     * Serialize an offer to an XML string without a store.
     *
     * @param offer - The offer to serialize.
     * @return Serialized offer.
     */
    public String serializeOffer(IOffer offer) throws CommerceEngineException;

    /**
     * Deserialize an offer, checking for device-specific entities.
     * @param xmlOffer - Serialized offer.
     * @param store - IStore object for device-specific deserialization.
     * @return IOffer object.
     */
    public IOffer deserializeOffer(String xmlOffer, IStore store) throws CommerceEngineException;

    /**
     * Insert a list of offers.
     * @param offers An enumeration of IOffer objects.
     * @param errors A place to store error messages.
     * @return IStatus object.
     */
    public IStatus insertOffers(Enumeration      offers,
            StringBuffer     errors) throws CommerceEngineException;

    /**
     * Insert a list of offers.
     * @param offers An enumeration of IOffer objects.
     * @param opt One or more IAddressOptions objects - optional.
     * @param locale Desired locale for lists and error messages.
     * @param errors A place to store error messages.
     * @return IStatus object.
     */
    public IStatus insertOffers(Enumeration      offers,
            Enumeration      opt,
            String           locale,
            StringBuffer     errors) throws CommerceEngineException;
    /**
     * Validates the data in an order, and returns the status in an IStatus.
     * @param order The order to be validated.
     * @return IStatus object.
     */
    public IStatus checkOrder(IOrder order) throws CommerceEngineException;

    /**
     * Processes an order, and returns the status in an IStatus.
     * @param order The order to be processed.
     * @return IStatus object.
     */
    public IStatus enterOrder(IOrder order) throws CommerceEngineException;

    /**
     * Serialize an order to an XML string.
     * @param order The IOrder object to be serialized.
     * @return Serialized order.
     */
    public String serializeOrder(IOrder order) throws CommerceEngineException;

    /**
     * Deserialize an order.
     * @param xmlOrder - Serialized order.
     * @return IOrder object.
     */
    public IOrder deserializeOrder(String xmlOrder) throws CommerceEngineException;
}
