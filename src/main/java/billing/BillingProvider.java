package billing;

/**
 * The host of billing (the game activity): gives PurchaseHandler the BillingManager and hears
 * about finished purchases and billing readiness.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    void onPurchaseSuccess(String sku);

    void notifyBillingManagerReady();
}
