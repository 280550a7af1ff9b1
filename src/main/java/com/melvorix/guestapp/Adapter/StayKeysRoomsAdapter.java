/*
 * Shows a header row at position 0 and then one row per room, all of them sharing the stay and
 * callback. getItemViewType gives 0 for the header. A room marked received but with sharing not
 * accepted gets 1. Every other room gets 2. onCreateViewHolder picks the logo, shared or room
 * layout and holder from that type. onBindViewHolder passes the room at position-1, or null for
 * the header, to the holder's updateView.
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
import com.melvorix.guestapp.ViewHolder.StayKeysRoomsLogoViewHolder;
import com.melvorix.guestapp.ViewHolder.StayKeysRoomsRoomViewHolder;
import com.melvorix.guestapp.ViewHolder.StayKeysRoomsSharedViewHolder;
import com.melvorix.guestapp.ViewHolder.StayKeysRoomsViewHolder;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

import java.util.ArrayList;

public class StayKeysRoomsAdapter extends RecyclerView.Adapter<StayKeysRoomsViewHolder> {
    private static final String TAG = "StayKeysRoomsAdapter";

    private final ArrayList<Room> rooms;
    private final StayKeysFragment.Callback callback;
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else {
            final Room room = this.rooms.get(position - 1);
            // For example, received and not accepted gives 1, received and accepted gives 2, and
            // not received gives 2 whatever the accepted flag says.
            return room.isReceived() && !room.isSharingAccepted() ? 1 : 2;
        }
    }

    /**
     * Passed to every holder at creation, not at bind time, so all rows of this adapter use one
     * stay.
     */
    private final Stay stay;

    public StayKeysRoomsAdapter(Stay stay, ArrayList<Room> rooms, StayKeysFragment.Callback callback) {
        this.rooms = rooms;
        this.stay = stay;
        this.callback = callback;
    }

    @Override
    public StayKeysRoomsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        View view;
        StayKeysRoomsViewHolder viewHolder;

        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_logo, parent, false);
            // The header holder gets the stay and callback but is bound with a null room.
            viewHolder = new StayKeysRoomsLogoViewHolder(view, this.stay, this.callback);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_shared, parent, false);
            viewHolder = new StayKeysRoomsSharedViewHolder(view, this.stay, this.callback);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_key_room, parent, false);
            viewHolder = new StayKeysRoomsRoomViewHolder(view, this.stay, this.callback);
        }

        // manages view width
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public int getItemCount() { return this.rooms.size() + 1; }

    @Override
    public void onBindViewHolder(StayKeysRoomsViewHolder viewHolder, int position) {
        // update the view
        final Room room = position > 0 && this.rooms.size() >= position ? this.rooms.get(position-1) : null;
        viewHolder.updateView(room);
    }
}
