package adconfig;

import java.util.List;

/** One place the game shows ads: its id (the number the game passes), kind and ad units. */
public class AdPlacement {

    public static final int TYPE_REWARDED = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    // Type 101 is the banner.

    private int id;
    private String name;
    private int type;
    private boolean enabled;
    private boolean showLoading;
    private boolean loadOnVideoClose;
    private List<AdUnit> adUnits;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRewarded() {
        return type == TYPE_REWARDED;
    }

    public boolean isInterstitial() {
        return type == TYPE_INTERSTITIAL;
    }

    /** Whether the game shows a loading screen while this ad is shown. */
    public boolean isShowLoading() {
        return showLoading;
    }

    /** Whether the game loads the next ad when a video closes. */
    public boolean isLoadOnVideoClose() {
        return loadOnVideoClose;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }
}
