/*
 * Shows a stay's chat messages with one of two layouts per message. getItemViewType maps a message
 * whose type is "user" to view type 0 and any other type to 1. onCreateViewHolder then inflates
 * the user or guest layout with the matching holder. onBindViewHolder gives each holder the shared
 * stay along with the message at that position, so both holder kinds render through the common
 * updateView.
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
import com.melvorix.guestapp.ViewHolder.StayChatMessagesGuestViewHolder;
import com.melvorix.guestapp.ViewHolder.StayChatMessagesUserViewHolder;
import com.melvorix.guestapp.ViewHolder.StayChatMessagesViewHolder;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.util.ArrayList;

public class StayChatMessagesAdapter extends RecyclerView.Adapter<StayChatMessagesViewHolder> {
    private static final String TAG = "StayChatMessagesAdapter";

    private final Stay stay;
    private final ArrayList<Message> messages;

    public StayChatMessagesAdapter(Stay stay, ArrayList<Message> messages) {
        this.stay = stay;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // A message whose type is "user" gives 0, and any other value, such as "guest", gives 1,
        // which picks the guest layout below.
        return this.messages.get(position).getType().equals("user") ? 0 : 1;
    }
    @Override
    public StayChatMessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        View view;
        StayChatMessagesViewHolder viewHolder;

        // This check must match the numbers chosen in getItemViewType, or messages get the wrong
        // layout.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_chat_user, parent, false);
            viewHolder = new StayChatMessagesUserViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_stay_chat_guest, parent, false);
            viewHolder = new StayChatMessagesGuestViewHolder(view);
        }

        // manages view width
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Overrides the inflated root size so each message row is full width and as tall as its
        // content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(StayChatMessagesViewHolder viewHolder, int position) {
        // update the view
        final Message message = messages.get(position);
        // The same stay object goes with every message, so holders can draw each message in the
        // context of that stay.
        viewHolder.updateView(this.stay, message);
    }
}
