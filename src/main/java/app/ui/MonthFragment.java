package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.UsageAdapter;
import app.model.UsageEntry;

import com.tofabd.internetspeedmeter.R;
import com.tofabd.internetspeedmeter.service.DataService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Shows the last 30 days of Wi-Fi and mobile usage, today first, with header totals refreshed
 * every second.
 */
public class MonthFragment extends Fragment {
    protected RecyclerView recyclerView;
    List<UsageEntry> entries;
    private UsageAdapter adapter;

    private TextView wifiText;
    private TextView mobileText;
    private TextView totalText;

    private Activity activity;
    /**
     * Day keys in "month_data" use this pattern with US month names, so they match under any
     * device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private final DecimalFormat sizeFormat = new DecimalFormat("#.##");

    private Handler handler = new Handler();
    /**
     * The latest refresh loop, shared by all instances; each loop reads its own thread's name to
     * decide when to stop.
     */
    public static Thread refreshThread;
    /**
     * Today's MB already counted into wifiTotal and mobileTotal, so each refresh adds only the
     * growth.
     */
    private double lastWifiTotal = 0, lastMobileTotal = 0;
    private String todayDate = null;

    // Total data that has been consumed in the timespan shown in the fragment;
    private double wifiTotal;
    private double mobileTotal;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the refresh loop after its current one-second sleep.
        refreshThread.setName("stopped");
    }

    @Override
    public void onResume() {
        super.onResume();
        DataService.running = true;
        // A loop that is still alive resumes on this rename; only a finished thread is replaced.
        // Expects refreshThread already set by onCreateView.
        refreshThread.setName("started");
        if(!refreshThread.isAlive()) {
            startRefreshThread();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_month, container, false);

        setHasOptionsMenu(true);

        // Must be set before getMonthEntries, which reads prefs through it.
        activity = getActivity();
        wifiText = v.findViewById(R.id.id_wifi);
        mobileText = v.findViewById(R.id.id_mobile);
        totalText = v.findViewById(R.id.id_total);

        recyclerView = v.findViewById(R.id.cardList);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Objects.requireNonNull(recyclerView.getItemAnimator()).setChangeDuration(0);

        // specify an adapter
        entries = getMonthEntries(30);
        adapter = new UsageAdapter(entries);
        recyclerView.setAdapter(adapter);

        // Totals are filled by getMonthEntries, so this must come after it.
        updateTextViews();
        // Runs on every view creation; removing an absent key does nothing.
        clearOldPrefs();

        startRefreshThread();
        return v;
    }

    /**
     * Inputs are MB. Under 1024 the value is shown in MB, otherwise in GB, with at most two
     * decimals: 100 gives "100 MB", 1536 gives "1.5 GB". The order is Wi-Fi, mobile, total.
     */
    public List<String> formatUsages(double wUsage, double mUsage, double tUsage) {
        List<String> formatted = new ArrayList<>();
        formatted.add(wUsage < 1024 ? sizeFormat.format(wUsage) + " MB" : sizeFormat.format(wUsage / 1024) + " GB");
        formatted.add(mUsage < 1024 ? sizeFormat.format(mUsage) + " MB" : sizeFormat.format(mUsage / 1024) + " GB");
        formatted.add(tUsage < 1024 ? sizeFormat.format(tUsage) + " MB" : sizeFormat.format(tUsage / 1024) + " GB");

        return formatted;
    }

    /**
     * Rebuilds both totals from zero, today's full usage included. Index 0 is today; index i - 1
     * is i - 1 days ago.
     */
    public List<UsageEntry> getMonthEntries(int days) {
        List<UsageEntry> result = new ArrayList<>();
        wifiTotal = 0;
        mobileTotal = 0;
        lastWifiTotal = 0;
        lastMobileTotal = 0;

        SharedPreferences pref = activity.getSharedPreferences("month_data", Context.MODE_PRIVATE);
        for(int i = 1; i <= days; i++) {
            if (i == 1) {
                result.add(getTodayEntry());
            }
            else {
                Calendar c = Calendar.getInstance();
                // i = 2 gives yesterday; i = 30 gives 29 days ago.
                c.add(Calendar.DATE, 1 - i);
                String key = dateFormat.format(c.getTime());

                List<String> usage = new ArrayList<>();
                if (pref.contains(key)) {
                    // The value is stored as a JSON string, then converted into double...
                    String json = pref.getString(key, null);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Values are byte counts stored as strings; 1572864 bytes becomes 1.5 MB.
                        String w = jsonObject.getString("wifi_data");
                        String m = jsonObject.getString("mobile_data");

                        // Convert from bytes to MB
                        double wU = Long.parseLong(w) / (1024. * 1024);
                        double mU = Long.parseLong(m) / (1024. * 1024);
                        double tU = wU + mU;
                        usage = formatUsages(wU, mU, tU);
                        wifiTotal += wU;
                        mobileTotal += mU;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // A malformed record shows as a day with no record.
                        usage = formatUsages(0, 0, 0);
                    }
                }
                else {
                    // A day with no record shows 0 MB and adds nothing to the totals.
                    usage = formatUsages(0, 0, 0);
                }
                UsageEntry entry = new UsageEntry();
                entry.date = key;
                entry.wifi = usage.get(0);
                entry.mobile = usage.get(1);
                entry.total = usage.get(2);

                result.add(entry);
            }
        }

        return result;
    }

    void clearOldPrefs() {
        SharedPreferences pref = activity.getSharedPreferences("month_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes keys from 39 to 999 days back; days 30 to 38 are kept. Only keys in dateFormat
        // are matched.
        for(int i = 30 + 10; i <= 30 + 970; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1 - i);
            String key = dateFormat.format(c.getTime());

            if (pref.contains(key)) {
                editor.remove(key);
            }
        }
        // apply writes in the background, so the UI thread is not blocked.
        editor.apply();
    }

    public void startRefreshThread() {
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().getName().equals("stopped")) {

                    // Always get the current date
                    Calendar c = Calendar.getInstance();
                    // The date is read on this worker thread, with a copy of the formatter since
                    // it is not thread-safe; all view work is posted to the handler, created
                    // along with the fragment.
                    final String today = ((SimpleDateFormat) dateFormat.clone()).format(c.getTime());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Check if one day has passed, it must refresh the entire list
                            if (!today.equals(todayDate)) {
                                entries = getMonthEntries(30);
                                // The adapter must hold the new list, since set(0, ...) below
                                // writes into entries.
                                adapter.entries = entries;
                                adapter.notifyDataSetChanged();
                            }

                            // Get the data of today and put it in front of the entries list
                            entries.set(0, getTodayEntry());
                            adapter.notifyItemChanged(0);

                            updateTextViews();
                        }
                    });

                    // An interruption is only logged; the loop goes on until the name is
                    // "stopped".
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Any name but "stopped" keeps the loop running.
        refreshThread.setName("started");
        refreshThread.start();
    }

    public UsageEntry getTodayEntry() {
        Calendar c = Calendar.getInstance();
        // Side effect: the refresh loop compares against this to detect a new day.
        todayDate = dateFormat.format(c.getTime());

        double todayWifi = 0, todayMobile = 0;
        // Bytes to MB. getLong throws ClassCastException if a key holds another type, which leaves
        // both values at 0.
        try {
            // Read usage from prefs
            SharedPreferences pref = activity.getSharedPreferences("today_data", Context.MODE_PRIVATE);
            todayWifi = pref.getLong("wifi_data", 0) / (1024. * 1024);
            todayMobile = pref.getLong("mobile_data", 0) / (1024. * 1024);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Totals grow only by the change since the previous read: 10 MB then 12 MB adds 2 MB, so
        // today is never counted twice.
        List<String> usages = formatUsages(todayWifi, todayMobile, todayWifi + todayMobile);

        // Add this data to all data, then substract from its last value
        wifiTotal += todayWifi - lastWifiTotal;
        mobileTotal += todayMobile - lastMobileTotal;

        // And, set the current data as the new lastValue;
        lastWifiTotal = todayWifi;
        lastMobileTotal = todayMobile;

        UsageEntry entry = new UsageEntry();
        entry.date = "Today";
        entry.wifi = usages.get(0);
        entry.mobile = usages.get(1);
        entry.total = usages.get(2);

        return entry;
    }

    /**
     * The header shows sums over all listed days, today included.
     */
    public void updateTextViews() {
        // Update the top text views (Wi-Fi, mobile, and total);
        List<String> usages = formatUsages(wifiTotal, mobileTotal, wifiTotal + mobileTotal);
        wifiText.setText(usages.get(0));
        mobileText.setText(usages.get(1));
        totalText.setText(usages.get(2));
    }
}
