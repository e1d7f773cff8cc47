package ads;

/** An interstitial was closed; status 1 after it was shown. */
public class InterstitialClosedEvent {

    public int status;

    public InterstitialClosedEvent(int status) {
        this.status = status;
    }
}
