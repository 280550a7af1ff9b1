/*
 * Base for the rows of the doors dialog, giving each subclass the dialog callback and a per-device
 * updateView, which the title row leaves empty.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.modulesdk.Model.Device;

public abstract class StayKeysDoorsViewHolder extends RecyclerView.ViewHolder
{
    private static final String TAG = "StayKeysDoorsViewHolder";
    
    /**
     * Used by the subclasses to send their open and dismiss requests.
     */
    protected final StayKeysFragment.DialogCallback callback;

    protected StayKeysDoorsViewHolder(View itemView, StayKeysFragment.DialogCallback callback)
    {
        super(itemView);

        this.callback = callback;
    }

    public abstract void updateView(Device device);
}
