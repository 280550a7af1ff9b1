/*
 * Shows one door of a room as a text row with the door's friendly name; unlike the other key rows
 * it takes no callback and handles no taps.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Door;

public class StayKeysRoomsRoomDoorViewHolder extends RecyclerView.ViewHolder
{
    private final TextView doorNameTextView;

    public StayKeysRoomsRoomDoorViewHolder(View itemView)
    {
        super(itemView);

        doorNameTextView = itemView.findViewById(R.id.room_door_name_text);
    }

    public void updateView(Door door)
    {
        doorNameTextView.setText(door.getFriendlyName());
    }
}
