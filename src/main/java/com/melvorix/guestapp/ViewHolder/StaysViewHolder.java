/*
 * Holds one row's views, fills them from the stay bound to it, and reports that stay through the
 * callback when the row is tapped.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Stay;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Row of the stays list: the site's name and the stay's arrival and departure dates.
 */
public class StaysViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Null until the first bind; the click listener reads this field at tap time, so a recycled
     * row reports the stay bound last.
     */
    private Stay stay = null;

    private final TextView siteNameView;
    private final TextView datesView;
    private final StaysActivity.StayCallback stayCallback;

    public StaysViewHolder(View itemView, StaysActivity.StayCallback stayCallback)
    {
        super(itemView);

        this.siteNameView = itemView.findViewById(R.id.stay_site_name);
        this.datesView = itemView.findViewById(R.id.stay_dates);
        this.stayCallback = stayCallback;

        itemView.setOnClickListener(view -> this.stayCallback.openStay(stay));
    }

    public void updateView(Stay stay)
    {
        this.stay = stay;

        // Dates show as two-digit day, month and year separated by dots, the two joined by " - ";
        // the formatter is built anew for each bind.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        siteNameView.setText(stay.getSite().getName());
        datesView.setText(dateFormat.format(stay.getArrivalDate()) + " - " + dateFormat.format(stay.getDepartureDate()));
    }
}
