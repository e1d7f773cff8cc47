// Stand-in for the Facebook SDK's dialog feature interface.
package com.facebook.internal;

public interface DialogFeature {
    String getAction();

    int getMinVersion();
}
