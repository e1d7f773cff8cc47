package impression;

/** One ad impression as AdLogUtils logs it. */
public class ImpressionData {

    public String placement;
    public int sourceId;
    public int slotIndex;
    public int adType;
    public String callToAction;
    public String cacheUsage;
    /** -1 when unset (left out of the slot id). */
    public int subSlot = -1;
}
