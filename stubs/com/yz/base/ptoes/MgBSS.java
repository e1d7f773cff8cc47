// Stand-in for an outside SDK's MgBSS: logs the refresh it is asked for.
package com.yz.base.ptoes;

import android.content.Context;
import android.util.Log;

public class MgBSS {
    public static void refresh(Context context, boolean force) {
        Log.i("MgBSS", "refresh(force=" + force + ")");
    }
}
