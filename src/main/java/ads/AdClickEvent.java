package ads;

/** An ad was clicked; clickType 1 is a full-screen ad. */
public class AdClickEvent {

    public int clickType;

    public AdClickEvent(int clickType) {
        this.clickType = clickType;
    }
}
