/*
 * Shows one row per door from a list held by reference, with one view type and the
 * adapter_stay_key_room_door layout. Each StayKeysRoomsRoomDoorViewHolder is created without a
 * callback, and binding just passes it the door at the row's position.
 */
package com.melvorix.guestapp.Adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.R;
import com.melvorix.guestapp.ViewHolder.StayKeysRoomsRoomDoorViewHolder;
import com.melvorix.modulesdk.Model.Door;

import java.util.ArrayList;

public class StayKeysRoomsDoorsAdapter extends RecyclerView.Adapter<StayKeysRoomsRoomDoorViewHolder> {
    private static final String TAG = "RoomsModuleAdapter";

    private final ArrayList<Door> doors;

    public StayKeysRoomsDoorsAdapter(ArrayList<Door> doors) {
        this.doors = doors;
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type lets every door row reuse any recycled holder.
        return 0;
    }

    @Override
    public StayKeysRoomsRoomDoorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_room_door, parent, false);
        final StayKeysRoomsRoomDoorViewHolder viewHolder = new StayKeysRoomsRoomDoorViewHolder(view);

        // manages view width
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Forces rows to full width and content height, whatever the inflated layout declared.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.doors.size();
    }

    @Override
    public void onBindViewHolder(StayKeysRoomsRoomDoorViewHolder viewHolder, int position) {
        // Positions map one to one onto list indexes because this adapter has no header row.
        final Door door = this.doors.get(position);
        viewHolder.updateView(door);
    }
}
