package sku;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The product catalogue: in-app products (credit packs and ad removal) and the VIP subscriptions.
 * The store's listing of these ids is stubs/com/android/billingclient/api/catalogue.json.
 */
public final class SkuConfig {
    public static final String REMOVE_ADS = "remove_ads";

    private static final List<String> IN_APP_SKUS = Collections.unmodifiableList(Arrays.asList(
            "credits_pack_1", "credits_pack_2", "credits_pack_3", REMOVE_ADS));
    private static final List<String> SUBS_SKUS = Collections.unmodifiableList(Arrays.asList(
            "vip_weekly", "vip_monthly"));
    private static final Set<String> VIP_SKUS = Collections.unmodifiableSet(new HashSet<String>(SUBS_SKUS));
    private static final Set<String> REMOVE_ADS_SKUS = Collections.singleton(REMOVE_ADS);
    private static final Map<String, Integer> PACK_COUNTS = new HashMap<String, Integer>();

    static {
        PACK_COUNTS.put("credits_pack_1", 1);
        PACK_COUNTS.put("credits_pack_2", 5);
        PACK_COUNTS.put("credits_pack_3", 12);
    }

    private SkuConfig() {
    }

    public static List<String> getInAppSkus() {
        return IN_APP_SKUS;
    }

    public static List<String> getSubsSkus() {
        return SUBS_SKUS;
    }

    /** The products whose price the game shows for removing ads. */
    public static boolean isNoAdsPriceSku(String sku) {
        return isRemoveAdsSku(sku);
    }

    /** Packs a product gives; 0 for none. */
    public static int getPackCount(String sku) {
        Integer count = PACK_COUNTS.get(sku);
        return count == null ? 0 : count;
    }

    public static boolean isVipSku(String sku) {
        return VIP_SKUS.contains(sku);
    }

    public static Set<String> getVipSkus() {
        return VIP_SKUS;
    }

    public static Set<String> getRemoveAdsSkus() {
        return REMOVE_ADS_SKUS;
    }

    public static boolean isRemoveAdsSku(String sku) {
        return REMOVE_ADS_SKUS.contains(sku);
    }

    /**
     * True for the subscriptions: PurchaseHandler verifies these by payment state and acknowledges
     * them (they stay owned), while the other products are verified by consumption state and consumed.
     */
    public static boolean isConsumable(String sku) {
        return SUBS_SKUS.contains(sku);
    }
}
