package schedule;

import android.util.Log;

import com.misaza.puzzle.block.config.RemoteConfigHelper;

/**
 * The sync reminder's rule, read from remote config: a quiet window of hours and the idle-time
 * rule (level threshold, then idle hours below and above it). skip/complete log the outcome.
 */
public class ScheduleItem {
    private static final String TAG = "ScheduleItem";

    public int getStartHour() {
        return RemoteConfigHelper.getValueByKey("ntf_quiet_start", 0);
    }

    public int getEndHour() {
        return RemoteConfigHelper.getValueByKey("ntf_quiet_end", 8);
    }

    public int getType() {
        return RemoteConfigHelper.getValueByKey("ntf_level_limit", 10);
    }

    public int getLimit() {
        return RemoteConfigHelper.getValueByKey("ntf_min_idle_hour", 6);
    }

    public int getInterval() {
        return RemoteConfigHelper.getValueByKey("ntf_max_idle_hour", 24);
    }

    public void skip() {
        record("skip");
    }

    public void complete() {
        record("complete");
    }

    private void record(String result) {
        Log.i(TAG, "reminder " + result);
    }
}
