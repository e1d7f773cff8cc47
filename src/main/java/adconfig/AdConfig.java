package adconfig;

import java.util.ArrayList;
import java.util.List;

/** The app's ad placements, as read from assets/ad_config.json. */
public class AdConfig {

    private List<AdPlacement> placements = new ArrayList<>();

    public int getPlacementCount() {
        return placements.size();
    }

    public List<AdPlacement> getPlacements() {
        return placements;
    }
}
