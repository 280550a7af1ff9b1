/*
 * Lists devices under one title row in a dialog. Position 0 is always the title, which uses view
 * type 0 and the title layout. Each later position n uses view type 1 and shows devices[n-1]. Both
 * holder kinds receive the same dialog callback. The count is the device count plus one, so an
 * empty list still shows the title.
 */
package com.melvorix.guestapp.Adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.ViewHolder.StayKeysDoorsOpenViewHolder;
import com.melvorix.guestapp.ViewHolder.StayKeysDoorsTitleViewHolder;
import com.melvorix.guestapp.ViewHolder.StayKeysDoorsViewHolder;
import com.melvorix.modulesdk.Model.Device;

import java.util.ArrayList;

public class StayKeysDialogDoorsAdapter extends RecyclerView.Adapter<StayKeysDoorsViewHolder> {
    private static final String TAG = "StayKeysDialogDoorsAdapter";

    private ArrayList<Device> devices;
    /**
     * Given to every holder, title and door rows alike, so all of them report through one
     * callback.
     */
    private StayKeysFragment.DialogCallback dialogCallback;

    public StayKeysDialogDoorsAdapter(ArrayList<Device> devices, StayKeysFragment.DialogCallback callback) {
        this.devices = devices;
        this.dialogCallback = callback;
    }

    @Override
    public StayKeysDoorsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        View view;
        StayKeysDoorsViewHolder viewHolder;

        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_dialog_title, parent, false);
            viewHolder = new StayKeysDoorsTitleViewHolder(view, dialogCallback);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_dialog_door, parent, false);
            viewHolder = new StayKeysDoorsOpenViewHolder(view, dialogCallback);
        }

        // manages view width
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Forces full width and content height on each row, whatever the inflated layout declared.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.devices.size() + 1; // one more for the title header
    }

    @Override
    public void onBindViewHolder(StayKeysDoorsViewHolder viewHolder, int position) {
        // The title row at position 0 is never bound, and the upper bound keeps the index in
        // range. With 3 devices the count is 4, so positions 1 to 3 read indexes 0 to 2.
        if (position > 0 && position <= this.devices.size()){
            // update the view
            viewHolder.updateView(this.devices.get(position-1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder, where 0 inflates the title and anything else
        // inflates a door row.
        return position == 0 ? 0 : 1;
    }
}
