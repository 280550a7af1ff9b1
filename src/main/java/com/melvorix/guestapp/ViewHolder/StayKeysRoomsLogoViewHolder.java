/*
 * Logo row of the rooms list: it ignores the room passed to updateView and shows the site logo of
 * the stay given at construction.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

public class StayKeysRoomsLogoViewHolder extends StayKeysRoomsViewHolder
{
    private final ImageView imageView;

    public StayKeysRoomsLogoViewHolder(View itemView, Stay stay, StayKeysFragment.Callback callback)
    {
        super(itemView, stay, callback);

        imageView = itemView.findViewById(R.id.adapter_stay_key_logo_img);
    }

    @Override
    public void updateView(Room room)
    {
        // Loaded through the SDK helper from the stay's site logo URL on each bind; the room
        // argument plays no part.
        HoistGroupMobileKeySDK.setImage(imageView, stay.getSite().getLogoUrl());
    }
}
