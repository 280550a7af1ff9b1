/*
 * Shows a chat message that carries its sender: the site logo of the stay, the sender's first and
 * last name, the text, and the time it was sent in the same date pattern as the guest rows.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Message;
import com.melvorix.modulesdk.Model.Stay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StayChatMessagesUserViewHolder extends StayChatMessagesViewHolder
{
    private final ImageView logoImageView;
    private final TextView personTextView;
    private final TextView textTextView;
    private final TextView dateTextView;

    public StayChatMessagesUserViewHolder(View itemView)
    {
        super(itemView);

        this.logoImageView = itemView.findViewById(R.id.adapter_stay_chat_user_logo);
        this.personTextView = itemView.findViewById(R.id.adapter_stay_chat_user_person);
        this.textTextView = itemView.findViewById(R.id.adapter_stay_chat_user_text);
        this.dateTextView = itemView.findViewById(R.id.adapter_stay_chat_user_date);
    }

    @Override
    public void updateView(Stay stay, Message message)
    {
        // The logo comes from the stay's site, not from the message, so every row of one stay
        // shows the same image.
        HoistGroupMobileKeySDK.setImage(logoImageView, stay.getSite().getLogoUrl());

        SimpleDateFormat messageDateFormat = new SimpleDateFormat("dd.MM.yy hh:mm a", Locale.getDefault());

        // Built from the message's person as the first name, then one space, then the last name.
        String fullName = message.getPerson().getFirstName() + " " + message.getPerson().getLastName();

        personTextView.setText(fullName);
        textTextView.setText(message.getContent());
        dateTextView.setText(messageDateFormat.format(message.getSentAt()));
    }
}
