/*
 * Runs SyncService.sync as a job that JobScheduler repeats about hourly while any network is
 * connected. schedule submits it under a fixed id, so calling it again replaces the earlier
 * schedule rather than adding a second one. onStartJob does the whole sync at once and returns
 * false to mark the job finished; onStopJob returning false asks for no reschedule of an
 * interrupted run.
 */
package com.misaza.puzzle.block.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * The sync as a periodic job (API 26+); each run is SyncService.sync.
 */
public class SyncServiceJbS extends JobService {
    private static final int JOB_ID = 1001;

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SyncServiceJbS.class))
                .setPeriodic(TimeUnit.HOURS.toMillis(1))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncService.sync(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
