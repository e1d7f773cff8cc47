package ads;

/** A full-screen ad earned its reward; adType holds its placement id. */
public class AdRewardedEvent {

    public int adType;

    public AdRewardedEvent(int adType) {
        this.adType = adType;
    }
}
