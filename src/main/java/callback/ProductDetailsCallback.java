/*
 * Receives the result code and product details of one BillingManager.queryProductDetails call.
 */
package callback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductDetailsCallback {
    void onResult(BillingResult billingResult, List<ProductDetails> list);
}
