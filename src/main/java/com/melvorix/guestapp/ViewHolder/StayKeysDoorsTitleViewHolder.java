/*
 * Header row of the doors dialog: it shows no door data, and its close button asks the shared
 * callback to dismiss the dialog.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.ImageButton;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Device;

public class StayKeysDoorsTitleViewHolder extends StayKeysDoorsViewHolder
{
    private static final String TAG = "StayKeysDoorsTitleViewHolder";

    public StayKeysDoorsTitleViewHolder(View itemView, StayKeysFragment.DialogCallback dialogCallback)
    {
        super(itemView, dialogCallback);

        ImageButton closeImageButton = itemView.findViewById(R.id.stay_keys_doors_title_close_button);

        closeImageButton.setOnClickListener(openButtonClickListener);
    }

    /**
     * Nothing to bind, since the header content does not depend on the device.
     */
    @Override
    public void updateView(Device device)
    {

    }

    private final View.OnClickListener openButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Dismissal is left to the callback owner; this holder keeps no reference to the
            // dialog.
            callback.dismissDialog();
        }
    };
}
