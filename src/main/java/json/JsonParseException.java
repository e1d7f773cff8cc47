package json;

/**
 * Checked wrapper of org.json's JSONException.
 */
public class JsonParseException extends Exception {
    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
