/*
 * Shows a list of UsageEntry values in a RecyclerView. Each row is inflated from row_usage, and
 * UsageViewHolder looks up its four TextViews once. onBindViewHolder then copies the entry's
 * ready-made strings into them by position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.UsageEntry;

import com.tofabd.internetspeedmeter.R;

import java.util.List;

/**
 * One row per entry: date, Wi-Fi, mobile and total usage.
 */
public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.UsageViewHolder> {
    /**
     * MonthFragment replaces this list when the day changes.
     */
    public List<UsageEntry> entries;

    public UsageAdapter(List<UsageEntry> entries) {
        // The list is kept by reference, not copied. When entries is replaced, the RecyclerView
        // shows the new rows only after the adapter is notified.
        this.entries = entries;
    }

    @Override
    public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_usage, parent, false);
        return new UsageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UsageViewHolder holder, int position) {
        // The entry's fields are already formatted text, so nothing is converted here.
        UsageEntry entry = entries.get(position);
        holder.date.setText(entry.date);
        holder.wifi.setText(entry.wifi);
        holder.mobile.setText(entry.mobile);
        holder.total.setText(entry.total);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; a null list throws here.
        return entries.size();
    }

    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView wifi;
        final TextView mobile;
        final TextView total;

        /**
         * The lookups run once per holder, so rebinding a recycled row needs no findViewById.
         */
        UsageViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.row_date);
            wifi = v.findViewById(R.id.row_wifi);
            mobile = v.findViewById(R.id.row_mobile);
            total = v.findViewById(R.id.row_total);
        }
    }
}
