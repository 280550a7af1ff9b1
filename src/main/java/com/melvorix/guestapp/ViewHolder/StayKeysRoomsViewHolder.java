/*
 * Base for every room row type: it holds the stay and the fragment callback shared by both
 * subclasses, and each subclass draws a Room in updateView.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

public abstract class StayKeysRoomsViewHolder extends RecyclerView.ViewHolder {

    protected final Stay stay;
    protected final StayKeysFragment.Callback callback;

    protected StayKeysRoomsViewHolder(View view, Stay stay, StayKeysFragment.Callback callback) {
        super(view);

        this.stay = stay;
        this.callback = callback;
    }

    /**
     * Called with the room to show; subclasses store it for their later actions.
     */
    public abstract void updateView(Room room);

}
