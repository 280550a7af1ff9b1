/*
 * Shows a message sent by the guest in a chat list, with only its text and sending time and no
 * sender name or logo.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StayChatMessagesGuestViewHolder extends StayChatMessagesViewHolder
{
    private final TextView textTextView;
    private final TextView dateTextView;

    public StayChatMessagesGuestViewHolder(View itemView)
    {
        super(itemView);

        this.textTextView = itemView.findViewById(R.id.adapter_stay_chat_guest_text);
        this.dateTextView = itemView.findViewById(R.id.adapter_stay_chat_guest_date);
    }

    @Override
    public void updateView(Stay stay, Message message)
    {
        // The pattern uses a 12-hour clock with an AM/PM marker, so hour 14 shows as 02 followed
        // by the locale's PM text; the default locale is read again on each bind.
        SimpleDateFormat messageDateFormat = new SimpleDateFormat("dd.MM.yy hh:mm a", Locale.getDefault());

        textTextView.setText(message.getContent());
        dateTextView.setText(messageDateFormat.format(message.getSentAt()));
    }
}
