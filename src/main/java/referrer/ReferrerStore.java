/*
 * Receives the install referrer broadcast, stores the referrer text in prefs, and posts the
 * referrer's utm_term as a KeywordEvent on the default EventBus. getReferrer reads the stored text
 * back.
 */
package referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.util.PrefsUtils;
import de.greenrobot.event.EventBus;
import message.KeywordEvent;

/**
 * Keeps the install referrer (receiver of com.android.vending.INSTALL_REFERRER) and posts the
 * keyword (utm_term) it carries.
 */
public class ReferrerStore extends BroadcastReceiver {
    private static final String KEY_REFERRER = "install_referrer";

    /**
     * The stored referrer, "" when none was received.
     */
    public static String getReferrer(Context context) {
        return PrefsUtils.getString2(context, KEY_REFERRER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A missing or empty extra stores nothing, so any referrer saved earlier stays in place.
        if (TextUtils.isEmpty(referrer)) return;
        PrefsUtils.putString2(context, KEY_REFERRER, referrer);
        // Prefixing "?" lets the referrer parse as a query string. For example,
        // "utm_source=x&utm_term=blocks" yields "blocks".
        String keyword = Uri.parse("?" + referrer).getQueryParameter("utm_term");
        if (!TextUtils.isEmpty(keyword)) {
            EventBus.getDefault().post(new KeywordEvent(keyword));
        }
    }
}
