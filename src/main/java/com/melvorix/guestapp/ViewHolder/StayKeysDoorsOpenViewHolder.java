/*
 * Shows one door as a button in the doors dialog: updateView keeps the device, labels the button
 * with the door's friendly name and colours it by lock state, and a tap passes the kept device to
 * the shared callback to open that door.
 */
package com.melvorix.guestapp.ViewHolder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Device;

public class StayKeysDoorsOpenViewHolder extends StayKeysDoorsViewHolder
{
    private static final String TAG = "StayKeysDoorsOpenViewHolder";
    private final Button openButton;
    private final Drawable unlockedBackground;
    private Device device;

    public StayKeysDoorsOpenViewHolder(View itemView, StayKeysFragment.DialogCallback dialogCallback)
    {
        super(itemView, dialogCallback);

        openButton = itemView.findViewById(R.id.adapter_stay_key_dialog_door_button);
        // Captured before any bind, so this is the layout's own background; setBackgroundColor
        // replaces it, and it is kept here so unlocked doors can get it back.
        unlockedBackground = openButton.getBackground();

        // The listener field is already set at this point, because field initializers run after
        // super() and before the rest of the constructor.
        openButton.setOnClickListener(openButtonClickListener);
    }

    @Override
    public void updateView(Device device)
    {
        this.device = device;

        //Room Door Names
        openButton.setText(device.getDoor().getFriendlyName());

        // Both cases set the background, so a recycled holder does not keep the locked colour.
        if(device.getDoor().isLocked())
        {
            openButton.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.lockButtonAdminlocked));
        }
        else
        {
            openButton.setBackground(unlockedBackground);
        }
    }

    private final View.OnClickListener openButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            callback.openADoor(device);
        }
    };
}
