/*
 * Defines property keys for an offer described as a property list. Unlike the other key sets here,
 * each constant's name equals its key string in mixed case, so Price maps to "Price". The keys
 * cover identity and description, tax and VAT, shipping, subscription and renewal, price and
 * currency, quantity limits and installments, trial and grace periods, and payment brand
 * restrictions. They also cover the store, operation, expiry and links, discount rules, and
 * finally locale, code set, delivery mechanism and version.
 */
package com.zalralix.commerceengine;

/**
 * Interface defining an offer.
 *
 * @see         IService
 *
 */
public interface IOffer extends IPropertyList {

  /* Field names */
  public static final String Type         = "Type";
  /**
   * The key string here is "Name", which is distinct from the lowercase "name" key in
   * IPaymentInfo.
   */
  public static final String Name         = "Name";
  public static final String UniqueID     = "UniqueID";
  public static final String ClassID      = "ClassID";
  public static final String Detail       = "Detail";
  public static final String TaxClass     = "TaxClass";
  public static final String VatFlag      = "VatFlag";
  public static final String VatRate      = "VatRate";
  public static final String ShippingWeight         = "ShippingWeight";
  public static final String StatusURL    = "StatusURL";
  public static final String FulfillmentURL         = "FulfillmentURL";
  public static final String Subscription           = "Subscription";
  public static final String SubscriptionDuration   = "SubscriptionDuration";
  public static final String AutoRenew    = "AutoRenew";
  public static final String RefundPolicy = "RefundPolicy";
  public static final String SubsRefundDurationFee   = "SubsRefundDurationFee";
  public static final String Currency     = "Currency";
  public static final String Price        = "Price";
  public static final String Quantity     = "Quantity";
  public static final String MaximumQuantity         = "MaximumQuantity";
  public static final String MinimumQuantity         = "MinimumQuantity";
  public static final String InstallmentCount        = "InstallmentCount";
  public static final String InstallmentPeriod       = "InstallmentPeriod";
  public static final String TrialPeriod   = "TrialPeriod";
  public static final String GracePeriod   = "GracePeriod";
  public static final String ShippingCharge          = "ShippingCharge";
  /**
   * Payment restrictions use three keys: one class to exclude, brands to exclude, and brands to
   * allow.
   */
  public static final String ExcludePaymentClass     = "ExcludePaymentClass";
  public static final String ExcludePaymentBrands    = "ExcludePaymentBrands";
  public static final String AllowPaymentBrands      = "AllowPaymentBrands";
  public static final String StoreID      = "StoreID";
  public static final String Operation   = "Operation";
  public static final String AccountRequired   = "AccountRequired";
  public static final String OfferExpires   = "OfferExpires";
  public static final String ReceiptDuration   = "ReceiptDuration";
  public static final String OfferURL   = "OfferURL";
  public static final String ErrorURL   = "ErrorURL";
  public static final String Exclusivity   = "Exclusivity";
  public static final String Priority   = "Priority";
  public static final String NotAppliedMessage   = "NotAppliedMessage";
  public static final String ItemDescriptionModifier   = "ItemDescriptionModifier";
  /**
   * Keys ending in A, from MinimumPurchaseA to DiscountTypeA, form one lettered set of discount
   * condition and amount fields. The letter is part of each key string, so the keys are matched
   * exactly as spelled.
   */
  public static final String MinimumPurchaseA   = "MinimumPurchaseA";
  public static final String MinimumPurchaseTypeA   = "MinimumPurchaseTypeA";
  public static final String ClassRestrictA   = "ClassRestrictA";
  public static final String DiscountA   = "DiscountA";
  public static final String DiscountTypeA   = "DiscountTypeA";
  public static final String Locale   = "Locale";
  public static final String CodeSet   = "CodeSet";
  /**
   * The Locale key here is capitalised, unlike the lowercase locale key of IOrder and IInvoice, so
   * the two strings do not match each other.
   */
  public static final String DeliveryMechanism   = "DeliveryMechanism";
  public static final String Version   = "Version";
}
