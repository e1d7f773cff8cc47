/*
 * Holds one eagerly created, process-wide list of ContextModule objects. register appends in call
 * order and does not check for duplicates or null.
 */
package tracker;

import java.util.ArrayList;
import java.util.List;

import support.ContextModule;

/**
 * Keeps the modules registered for the tracker.
 */
public class ModuleRegistry {
    private static final ModuleRegistry sInstance = new ModuleRegistry();
    private final List<ContextModule> modules = new ArrayList<ContextModule>();

    public static ModuleRegistry getInstance() {
        return sInstance;
    }

    public void register(ContextModule module) {
        modules.add(module);
    }
}
