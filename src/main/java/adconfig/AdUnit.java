package adconfig;

/** An ad network unit: its unit id and the ad source it comes from. */
public class AdUnit {

    private String unitId;
    private int sourceId;

    public String getUnitId() {
        return unitId;
    }

    public int getSourceId() {
        return sourceId;
    }
}
