/*
 * Checks that JobScheduleHelper schedules a periodic, persisted job under id 199 run by
 * RestartDataService. It also checks that the job starts DataService only while
 * DataService.running is false.
 */
package com.tofabd.internetspeedmeter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import app.net.JobScheduleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestartDataServiceTest {
    @Test
    public void scheduledJobStartsDataServiceUnlessItIsRunning() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduleHelper.scheduleJob(app);

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(199);
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
        assertEquals(RestartDataService.class.getName(), job.getService().getClassName());

        DataService.running = false;
        // onStartJob never reads params, so null is enough here.
        Robolectric.setupService(RestartDataService.class).onStartJob(null);
        assertEquals(DataService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        DataService.running = true;
        Robolectric.setupService(RestartDataService.class).onStartJob(null);
        // With the flag set, nothing is queued.
        assertNull(shadowOf(app).getNextStartedService());
        // The flag is static, so it is reset for later tests in the same process.
        DataService.running = false;
    }
}
