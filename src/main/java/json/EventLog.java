/*
 * Gathers events into a JSONArray and renders them as {"events":[...]}. addEvent copies each event
 * by parsing its text again, so later changes to the JsonWrapper do not reach the batch.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A batch of log events; its JSON text is what LogUploader sends.
 */
public class EventLog {
    private final JSONArray events = new JSONArray();

    public void addEvent(JsonWrapper event) {
        try {
            events.put(new JSONObject(event.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject log = new JSONObject();
        try {
            log.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return log.toString();
    }
}
