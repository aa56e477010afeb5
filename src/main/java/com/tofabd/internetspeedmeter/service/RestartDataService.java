/*
 * Job callback that starts DataService when DataService's static running flag is false, so
 * recording resumes after the service has stopped.
 */
package com.tofabd.internetspeedmeter.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The periodic job that JobScheduleHelper schedules: it starts DataService unless it is running.
 */
public class RestartDataService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (!DataService.running) {
            startService(new Intent(this, DataService.class));
        }
        // The work is done; nothing goes on in the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no reschedule of this run; the periodic schedule still applies.
        return false;
    }
}
