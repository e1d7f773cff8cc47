package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misaza.puzzle.block.adbridge.UnityAdBridge;

/** Tells the game when an app was installed (intent data "package:<name>"). */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            UnityAdBridge.onNewPkgInstalled(intent.getData().getSchemeSpecificPart());
        }
    }
}
