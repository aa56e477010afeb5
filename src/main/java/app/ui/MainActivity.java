/*
 * Adds MonthFragment as the whole content view on first creation. It starts DataService and
 * schedules the restart job every time the activity is created.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.net.JobScheduleHelper;

import com.tofabd.internetspeedmeter.service.DataService;

/**
 * The launcher: shows the month screen, starts recording and schedules the restart job.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores MonthFragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MonthFragment())
                    .commit();
        }
        startService(new Intent(this, DataService.class));
        JobScheduleHelper.scheduleJob(this);
    }
}
