package callback;

import android.os.Bundle;

/**
 * Receives each event the tracker sends.
 */
public interface EventListener {
    void onEvent(String eventName, Bundle params);
}
