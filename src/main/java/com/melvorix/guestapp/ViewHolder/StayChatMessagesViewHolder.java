/*
 * Common base for the chat row holders, letting code bind any of them through updateView with the
 * stay and the message for that row.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

public abstract class StayChatMessagesViewHolder extends RecyclerView.ViewHolder
{
    protected StayChatMessagesViewHolder(View itemView)
    {
        super(itemView);
    }

    public abstract void updateView(Stay stay, Message message);
}
