package ads;

/** A full-screen ad's impression; bid is what it earned per thousand impressions, 0 when unknown. */
public class AdImpressionEvent {

    public double bid;

    public AdImpressionEvent(double bid) {
        this.bid = bid;
    }
}
