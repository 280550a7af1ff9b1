/*
 * Feeds a list of stays owned by the caller into a RecyclerView, one holder per visible row, each
 * given the same tap callback.
 */
package com.melvorix.guestapp.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.ViewHolder.StaysViewHolder;
import com.melvorix.modulesdk.Model.Stay;

import java.util.ArrayList;

/**
 * Lists the guest's stays; each row reports a tap through the callback passed in.
 */
public class StaysAdapter extends RecyclerView.Adapter<StaysViewHolder> {

    private final ArrayList<Stay> stays;
    private final StaysActivity.StayCallback stayCallback;

    /**
     * Keeps the caller's list itself, so the rows follow its changes once the caller notifies the
     * adapter.
     */
    public StaysAdapter(ArrayList<Stay> stays, StaysActivity.StayCallback callback) {
        this.stays = stays;
        this.stayCallback = callback;
    }

    @Override
    public StaysViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stay, parent, false);
        return new StaysViewHolder(view, this.stayCallback);
    }

    @Override
    public int getItemCount() {
        return this.stays.size();
    }

    @Override
    public void onBindViewHolder(StaysViewHolder staysViewHolder, int position) {
        // Rebinding a recycled holder also replaces the stay it reports on tap.
        staysViewHolder.updateView(stays.get(position));
    }
}
