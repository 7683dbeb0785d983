/*
 * Provides the IEngineFactory methods that create this package's property-list objects and leaves
 * only the engine itself to subclasses. Almost every object type has two creators. The no-argument
 * form builds an empty object. The IPropertyList form builds one and then fills it from the given
 * list. Callers work only with the returned interfaces, because the concrete classes are
 * package-private or reached only through this factory. A concrete factory only has to implement
 * newCommerceEngine. It can also override any creator whose object it needs to build differently.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.IAddressOptions;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IInvoice;
import com.zalralix.commerceengine.IInvoiceHistory;
import com.zalralix.commerceengine.IInvoiceHistoryQuery;
import com.zalralix.commerceengine.IInvoiceItem;
import com.zalralix.commerceengine.IIterator;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderHistoryQuery;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.ITaxInfo;
import com.zalralix.commerceengine.ITicket;
import com.zalralix.commerceengine.IUser;

public abstract class AbstractEngineFactory implements IEngineFactory
{
  /**
   * The one creator every concrete factory must supply.
   */
  public abstract ICommerceEngine newCommerceEngine(); 

  public IEngineProperties newEngineProperties()
  {
    // The EngineProperties constructor always installs a default store and an empty store list, so
    // a fresh object has both.
    return new EngineProperties();
  }

  public IEngineProperties newEngineProperties(int numStores)
  {
    // Appends numStores new Store objects to the store list; zero or a negative count adds none.
    return new EngineProperties(numStores);
  }

  public IEngineProperties newEngineProperties(IPropertyList p)
  {
    // The defaults are set first, and then initFromPropertyList applies the values from p.
    return new EngineProperties(p);
  }

  public IStatus newStatus()
  {
    return new Status();
  }

  public IStatus newStatus(IPropertyList p)
  {
    return new Status(p);
  }

  public IError newError()
  {
    // Error here resolves to this package's Error class, which shadows java.lang.Error because
    // same-package types take precedence over the implicit java.lang import.
    return new Error();
  }

  public IError newError(IPropertyList p)
  {
    return new Error(p);
  }

  public IUser newUser()
  {
    return new User();
  }

  public IUser newUser(IPropertyList p)
  {
    return new User(p);
  }

  public IAddress newAddress()
  {
    // Address is package-private, so code outside this package can obtain one only through this
    // creator.
    return new Address();
  }

  public IAddress newAddress(IPropertyList p)
  {
    // Runs the no-argument Address constructor and then copies values from p.
    return new Address(p);
  }

  public ITicket newTicket()
  {
    return new Ticket();
  }

  public ITicket newTicket(IPropertyList p)
  {
    return new Ticket(p);
  }

  public IInvoice newInvoice()
  {
    return null;
  }

  public IInvoice newInvoice(IPropertyList p)
  {
    return null;
  }

  public IInvoiceHistory newInvoiceHistory()
  {
    return null;
  }

  public IInvoiceHistory newInvoiceHistory(IPropertyList p)
  {
    return null;
  }

  public IInvoiceItem newInvoiceItem()
  {
    return null;
  }

  public IInvoiceItem newInvoiceItem(IPropertyList p)
  {
    return null;
  }

  public IOffer newOffer()
  {
    return new Offer();
  }

  public IOffer newOffer(IPropertyList p)
  {
    return new Offer(p);
  }

  public IOrder newOrder()
  {
    return new Order();
  }

  public IOrder newOrder(IPropertyList p)
  {
    return new Order(p);
  }

  public IOrderItem newOrderItem()
  {
    return new OrderItem();
  }

  public IOrderItem newOrderItem(IPropertyList p)
  {
    return new OrderItem(p);
  }

  public ITaxInfo newTaxInfo()
  {
    return new TaxInfo();
  }

  public ITaxInfo newTaxInfo(IPropertyList p)
  {
    return new TaxInfo(p);
  }

  public IPaymentInfo newPaymentInfo()
  {
    return new PaymentInfo();
  }

  public IPaymentInfo newPaymentInfo(IPropertyList p)
  {
    return new PaymentInfo(p);
  }

  public IAddressOptions newAddressOptions()
  {
    // AddressOptions is built against its own descriptor table, separate from the Address table.
    return new AddressOptions();
  }

  public IAddressOptions newAddressOptions(IPropertyList p)
  {
    return new AddressOptions(p);
  }

  public IInvoiceHistoryQuery newInvoiceHistoryQuery()
  {
    return new InvoiceHistoryQuery();
  }

  public IInvoiceHistoryQuery newInvoiceHistoryQuery(IPropertyList p)
  {
    return new InvoiceHistoryQuery(p);
  }

  public IOrderHistoryQuery newOrderHistoryQuery()
  {
    return new OrderHistoryQuery();
  }

  public IOrderHistoryQuery newOrderHistoryQuery(IPropertyList p)
  {
    return new OrderHistoryQuery(p);
  }

  public IPurchaseSummaryQuery newPurchaseSummaryQuery()
  {
    return new PurchaseSummaryQuery();
  }

  public IPurchaseSummaryQuery newPurchaseSummaryQuery(IPropertyList p)
  {
    return new PurchaseSummaryQuery(p);
  }

  public IPurchaseSummary newPurchaseSummary()
  {
    return new PurchaseSummary();
  }

  public IPurchaseSummary newPurchaseSummary(IPropertyList p)
  {
    return new PurchaseSummary(p);
  }

  public IIterator newIterator()
  {
    // Iterator resolves to this package's class because java.util.Iterator is not imported.
    return new Iterator();
  }

  public IIterator newIterator(IPropertyList p)
  {
    return new Iterator(p);
  }

  public IShippingInfo newShippingInfo()
  {
    return new ShippingInfo();
  }

  public IShippingInfo newShippingInfo(IPropertyList p)
  {
    return new ShippingInfo(p);
  }

  public IRange newRange()
  {
    return new Range();
  }

  public IRange newRange(IPropertyList p)
  {
    return new Range(p);
  }


}
