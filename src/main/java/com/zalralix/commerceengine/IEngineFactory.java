package com.zalralix.commerceengine;

import java.io.Serializable;

/**
 * Interface for allocating and initializing instances of classes.
 */
public interface IEngineFactory extends Cloneable, Serializable {

  /**
   * Creates a new instance of the ICommerceEngine class.
   */
  public ICommerceEngine newCommerceEngine();

  /**
   * Creates a new instance of the IEngineProperties class.
   */
  public IEngineProperties newEngineProperties();

  /**
   * Creates a new instance of the IEngineProperties class.
   */
  public IEngineProperties newEngineProperties(int flags);

  /**
   * Creates a new instance of the IEngineProperties class.
   */
  public IEngineProperties newEngineProperties(IPropertyList entries);

  /**
   * Creates a new instance of the IStatus class.
   */
  public IStatus newStatus();

  /**
   * Creates a new instance of the IError class.
   */
  public IError newError();

  /**
   * Creates a new instance of the IUser class.
   */
  public IUser newUser();

  /**
   * Creates a new instance of the IUser class.
   */
  public IUser newUser(IPropertyList entries);

  /**
   * Creates a new instance of the IAddress class.
   */
  public IAddress newAddress();

  /**
   * Creates a new instance of the IAddress class.
   */
  public IAddress newAddress(IPropertyList entries);

  /**
   * Creates a new instance of the ITicket class.
   */
  public ITicket newTicket();

  /**
   * Creates a new instance of the ITicket class.
   */
  public ITicket newTicket(IPropertyList entries);

  /**
   * Creates a new instance of the IInvoice class.
   */
  public IInvoice newInvoice();

  /**
   * Creates a new instance of the IInvoice class.
   */
  public IInvoice newInvoice(IPropertyList entries);

  /**
   * Creates a new instance of the IInvoiceHistory class.
   */
  public IInvoiceHistory newInvoiceHistory();

  /**
   * Creates a new instance of the IInvoiceHistory class.
   */
  public IInvoiceHistory newInvoiceHistory(IPropertyList entries);

  /**
   * Creates a new instance of the IInvoiceItem class.
   */
  public IInvoiceItem newInvoiceItem();

  /**
   * Creates a new instance of the IInvoiceItem class.
   */
  public IInvoiceItem newInvoiceItem(IPropertyList entries);

  /**
   * Creates a new instance of the IOffer class.
   */
  public IOffer newOffer();

  /**
   * Creates a new instance of the IOffer class.
   */
  public IOffer newOffer(IPropertyList entries);

  /**
   * Creates a new instance of the IOrder class.
   */
  public IOrder newOrder();

  /**
   * Creates a new instance of the IOrder class.
   */
  public IOrder newOrder(IPropertyList entries);

  /**
   * Creates a new instance of the IOrderItem class.
   */
  public IOrderItem newOrderItem();

  /**
   * Creates a new instance of the IOrderItem class.
   */
  public IOrderItem newOrderItem(IPropertyList entries);

  /**
   * Creates a new instance of the ITaxInfo class.
   */
  public ITaxInfo newTaxInfo();

  /**
   * Creates a new instance of the ITaxInfo class.
   */
  public ITaxInfo newTaxInfo(IPropertyList entries);

  /**
   * Creates a new instance of the IPaymentInfo class.
   */
  public IPaymentInfo newPaymentInfo();

  /**
   * Creates a new instance of the IPaymentInfo class.
   */
  public IPaymentInfo newPaymentInfo(IPropertyList entries);

  /**
   * Creates a new instance of the IAddressOptions class.
   */
  public IAddressOptions newAddressOptions();

  /**
   * Creates a new instance of the IAddressOptions class.
   */
  public IAddressOptions newAddressOptions(IPropertyList entries);

  /**
   * Creates a new instance of the IInvoiceHistoryQuery class.
   */
  public IInvoiceHistoryQuery newInvoiceHistoryQuery();

  /**
   * Creates a new instance of the IOrderHistoryQuery class.
   */
  public IOrderHistoryQuery newOrderHistoryQuery();

  /**
   * Creates a new instance of the IPurchaseSummaryQuery class.
   */
  public IPurchaseSummaryQuery newPurchaseSummaryQuery();

  /**
   * Creates a new instance of the IPurchaseSummaryQuery class.
   */
  public IPurchaseSummaryQuery newPurchaseSummaryQuery(IPropertyList entries);

  /**
   * Creates a new instance of the IPurchaseSummary class.
   */
  public IPurchaseSummary newPurchaseSummary();

  /**
   * Creates a new instance of the IPurchaseSummary class.
   */
  public IPurchaseSummary newPurchaseSummary(IPropertyList entries);

  /**
   * Creates a new instance of the IIterator class.
   */
  public IIterator newIterator();

  /**
   * Creates a new instance of the IIterator class.
   */
  public IIterator newIterator(IPropertyList entries);

  /**
   * Creates a new instance of the IShippingInfo class.
   */
  public IShippingInfo newShippingInfo();

  /**
   * Creates a new instance of the IShippingInfo class.
   */
  public IShippingInfo newShippingInfo(IPropertyList entries);

  /**
   * Creates a new instance of the IRange class.
   */
  public IRange newRange();

  /**
   * Creates a new instance of the IRange class.
   */
  public IRange newRange(IPropertyList entries);
}
