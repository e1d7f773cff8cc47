package ads;

/** A full-screen ad closed; adType holds its placement id. */
public class AdClosedEvent {

    public int adType;

    public AdClosedEvent(int adType) {
        this.adType = adType;
    }
}
