/*
 * Schedules the background sync job with a minimum and maximum delay taken from AppConfig, any
 * network connection and an idle device.
 */
package com.mivolin.zainmalonga.mivolin_app.services.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.mivolin.zainmalonga.mivolin_app.AppConfig;

public class JobSchedulerUtil {

    public static void scheduleAppDataSyncJob(Context ctx) {

        ComponentName serviceComponent = new ComponentName(ctx, AppDataSyncJob.class);
        // Job id 0 is fixed, so a later call replaces the pending job instead of adding another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // Minutes are turned into milliseconds, e.g. 30 × 60 × 1000 = 1,800,000.
        builder.setMinimumLatency(AppConfig.APP_BACKGROUND_DATA_SYNC_MIN_DELAY_IN_MINUTE * 60 * 1000); // wait for at-least 30 mins
        builder.setOverrideDeadline(AppConfig.APP_BACKGROUND_DATA_SYNC_MAX_DELAY_IN_MINUTE * 60 * 1000); // even if conditions are not met, the job will run
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresDeviceIdle(true);
        builder.setRequiresCharging(false);

        JobScheduler jobScheduler = ctx.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
