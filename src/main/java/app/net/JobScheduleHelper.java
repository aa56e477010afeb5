/*
 * Registers a persisted periodic job that runs RestartDataService every fifteen minutes while any
 * network is connected.
 */
package app.net;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tofabd.internetspeedmeter.service.RestartDataService;

public class JobScheduleHelper {
    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context) {
        ComponentName ser = new ComponentName(context, RestartDataService.class);
        // Job id 199 names this job, so scheduling again replaces the earlier job instead of
        // adding a second one.
        JobInfo myJobInfo = new JobInfo.Builder(199, ser)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(15 * 1000 * 60)
                .build();

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // If the scheduler service is unavailable, no job is registered and no error is raised.
        if (scheduler != null) {
            scheduler.schedule(myJobInfo);
        }
    }
}
