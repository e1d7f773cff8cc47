package support;

import android.content.Context;

/**
 * Holds the application context for the tracker, with the priority it was registered at.
 */
public class ContextModule {
    private final Context context;
    private final int priority;

    public ContextModule(Context context, int priority) {
        this.context = context.getApplicationContext();
        this.priority = priority;
    }
}
