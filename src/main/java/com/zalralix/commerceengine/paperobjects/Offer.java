/*
 * Describes an offer as a flat property list. One static block registers forty-nine named
 * properties in the table named Offer when the class loads, before any instance exists, and every
 * instance binds to that shared table in its constructor. The class has no per-offer logic, so the
 * names and flags below are all it contributes.
 */
package com.zalralix.commerceengine.paperobjects;

import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.PropDescriptorTableManager;
import com.zalralix.commerceengine.PropertyList;

import java.util.Hashtable;

  class Offer extends PropertyList implements  IOffer {

  static {
    Hashtable pTable =
            PropDescriptorTableManager.getPropDescriptorTable("Offer");

    // Only these first four calls pass true; every later one passes false, and all forty-nine use
    // 0 as the last argument. Names here are capitalised (Price, not price), unlike the camel-case
    // names in the other property lists, so lookups must use exactly these spellings.
    defineProperty( pTable, "Type",             true, 0  );
    defineProperty( pTable, "Name",             true, 0  );
    defineProperty( pTable, "UniqueID",         true, 0  );
    defineProperty( pTable, "OfferURL",         true, 0  );
    defineProperty( pTable, "ClassID",          false, 0  );
    defineProperty( pTable, "Detail",           false, 0  );
    defineProperty( pTable, "TaxClass",         false, 0  );
    defineProperty( pTable, "VatFlag",          false, 0  );
    defineProperty( pTable, "VatRate",          false, 0  );
    defineProperty( pTable, "ShippingWeight",   false, 0  );
    defineProperty( pTable, "StatusURL",        false, 0  );
    defineProperty( pTable, "FulfillmentURL",   false, 0  );
    defineProperty( pTable, "Subscription",     false, 0  );
    defineProperty( pTable, "SubscriptionDuration", 
            false, 0  );
    defineProperty( pTable, "AutoRenew", false, 0  );
    defineProperty( pTable, "RefundPolicy", false, 0  );
    defineProperty( pTable, "SubsRefundDurationFee", 
            false, 0  );
    defineProperty( pTable, "Currency",         false, 0  );
    defineProperty( pTable, "Price",            false, 0  );
    defineProperty( pTable, "Quantity",         false, 0  );
    defineProperty( pTable, "MaximumQuantity",  false, 0  );
    defineProperty( pTable, "MinimumQuantity",  false, 0  );
    defineProperty( pTable, "InstallmentCount",  false, 0  );
    defineProperty( pTable, "InstallmentPeriod",  false, 0  );
    defineProperty( pTable, "TrialPeriod",      false, 0  );
    defineProperty( pTable, "GracePeriod",      false, 0  );
    defineProperty( pTable, "ShippingCharge",   false, 0  );
    defineProperty( pTable, "ExcludePaymentClass",   false, 0  );
    defineProperty( pTable, "ExcludePaymentBrands",   false, 0  );
    defineProperty( pTable, "AllowPaymentBrands",   false, 0  );
    defineProperty( pTable, "StoreID",          false, 0  );
    defineProperty( pTable, "Operation",        false, 0  );
    defineProperty( pTable, "AccountRequired",         false, 0  );
    defineProperty( pTable, "OfferExpires",        false, 0  );
    defineProperty( pTable, "ReceiptDuration",  false, 0  );
    defineProperty( pTable, "ErrorURL",         false, 0  );
    defineProperty( pTable, "Exclusivity",      false, 0  );
    defineProperty( pTable, "Priority",         false, 0  );
    defineProperty( pTable, "NotAppliedMessage",false, 0  );
    defineProperty( pTable, "ItemDescriptionModifier",
            false, 0  );
    defineProperty( pTable, "MinimumPurchaseA", false, 0  );
    defineProperty( pTable, "MinimumPurchaseTypeA", 
                    false, 0  );
    defineProperty( pTable, "ClassRestrictA",   false, 0  );
    defineProperty( pTable, "DiscountA",        false, 0  );
    defineProperty( pTable, "DiscountTypeA",    false, 0  );
    defineProperty( pTable, "Locale",           false, 0  );
    defineProperty( pTable, "CodeSet",          false, 0  );
    defineProperty( pTable, "DeliveryMechanism",false, 0  );
    defineProperty( pTable, "Version",          false, 0  );
  }

  /**
   * Passes true to the superclass, like Order and OrderItem, whereas the query classes pass false.
   */
  public Offer() {
    super(true);
    // This reads the table by the same name the static block filled, so renaming one without the
    // other binds instances to a different table name.
    propTable_ = 
            PropDescriptorTableManager.getPropDescriptorTable("Offer");
  }         

  public Offer(IPropertyList p) {
    // this() binds the table first, so p's values are copied into an instance that already has its
    // property definitions.
    this();
    initFromPropertyList (p);
  }
}
