package ads;

/** A full-screen ad loaded; adType holds its placement id. */
public class AdLoadedEvent {

    public int adType;

    public AdLoadedEvent(int adType) {
        this.adType = adType;
    }
}
