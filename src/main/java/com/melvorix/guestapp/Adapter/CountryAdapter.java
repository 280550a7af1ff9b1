/*
 * Binds a list of Country objects to rows inflated from adapter_country, with one row per element
 * and a single view type. Every view holder gets the callback passed to the constructor, and
 * binding hands it the country at the row's position. The list is kept by reference, not copied,
 * so later changes to it show only after the adapter is notified.
 */
package com.melvorix.guestapp.Adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.LoginActivity;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.ViewHolder.CountryViewHolder;
import com.melvorix.modulesdk.Model.Country;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
    private static final String TAG = "CountryAdapter";

    private final ArrayList<Country> countries;
    /**
     * Shared by every row holder, so one callback receives whatever each CountryViewHolder
     * reports.
     */
    private final LoginActivity.CountryCallback countryCallback;

    public CountryAdapter(ArrayList<Country> countries, LoginActivity.CountryCallback callback) {
        this.countries = countries;
        this.countryCallback = callback;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_country, parent, false);
        final CountryViewHolder viewHolder = new CountryViewHolder(parent.getContext(), view, this.countryCallback);

        // manages view width
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Replaces the layout file's root size so each row spans the full list width and grows to
        // fit its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder countryViewHolder, int position) {
        // Position indexes the list directly, so it must stay within 0 to size()-1, as
        // getItemCount guarantees.
        countryViewHolder.updateView(countries.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a constant keeps all rows in one recycle pool.
        return 0;
    }
}
