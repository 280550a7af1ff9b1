/*
 * Renders one room of a stay as an expandable row and runs the key sharing and self-checkout
 * actions for it. updateView fills the title, subtitle, arrival and departure date and time, door
 * list, share section and checkout button from the Room, the stay's site and the Parameters cached
 * for the current person. The click listeners toggle the info and share panels or start SDK calls.
 * Their callbacks report through Toasts or dialogs, push changed rooms to the fragment callback
 * and rebind the row. Every action reads the room stored by the last updateView, so a row must be
 * bound before its buttons are used.
 */
package com.melvorix.guestapp.ViewHolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.StayActivity;
import com.melvorix.guestapp.Adapter.StayKeysRoomsDoorsAdapter;
import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Callbacks.SelfCheckoutCallback;
import com.melvorix.modulesdk.Callbacks.ShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.UnshareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Person;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Share;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Utils.Parameters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Row for a room the guest holds a key for, as opposed to a room offered to them by someone else.
 */
public class StayKeysRoomsRoomViewHolder extends StayKeysRoomsViewHolder {

    private static final String TAG = "StayKeysRoomsRoomViewHolder";

    // Rooms information
    private final View progressView;
    /**
     * The row view's context is cast to StayActivity, so this holder only works when inflated with
     * that activity as its context; otherwise the cast throws ClassCastException.
     */
    private final StayActivity rootActivity;

    private TextView titleView;
    private TextView subtitleView;
    private TextView startDateView;
    private TextView startHourView;
    private TextView endDateView;
    private TextView endHourView;

    private LinearLayout infoLayout;
    private ImageView infoChevronLayout;

    private LinearLayout extendLayout;
    private RecyclerView doorsListView;

    // Room share
    private boolean createWithName = false;
    /**
     * createWithName, declared just above, starts false and is set to true only by a 404 share
     * error; nothing here sets it back, so once the name fields have appeared, later shares on
     * this row send names too.
     */
    private LinearLayout shareLayout;
    private LinearLayout shareTitleLayout;
    private ImageView shareChevronLayout;
    private LinearLayout shareComponentLayout;
    private LinearLayout shareCreateLayout;
    private TextView shareTitleTextView;
    private TextView shareIdentifierTextView;
    private TextView sharelastnameTextView;
    private TextView shareFirstnameTextView;
    private ImageButton shareCreateButton;
    private LinearLayout shareEditLayout;
    private TextView sharePersoneTextView;
    private TextView shareCodeTextView;
    private ImageButton unshareButton;

    // Self Checkout
    private Button selfCheckoutButton;

    /**
     * Last room passed to updateView; the share, unshare and checkout actions read it at click
     * time, not at bind time.
     */
    private Room room;

    /**
     * The listener fields declared further down are instance initializers, which run after super()
     * and before this body, so the setOnClickListener calls below receive non-null listeners.
     */
    public StayKeysRoomsRoomViewHolder(View view, Stay stay, StayKeysFragment.Callback callback) {
        super(view, stay, callback);
        rootActivity = (StayActivity) view.getContext();
        // Looked up in the activity, not in the row, so every row shares one progress view.
        progressView = rootActivity.findViewById(R.id.progress_view);

        titleView = view.findViewById(R.id.room_title);
        subtitleView = view.findViewById(R.id.room_subtitle);
        startDateView = view.findViewById(R.id.room_start_date);
        startHourView = view.findViewById(R.id.room_start_hour);
        endDateView = view.findViewById(R.id.room_end_date);
        endHourView = view.findViewById(R.id.room_end_hour);
        infoLayout = view.findViewById(R.id.room_info_layout);
        infoChevronLayout = view.findViewById(R.id.room_info_chevron);
        extendLayout = view.findViewById(R.id.room_extend_layout);

        doorsListView = view.findViewById(R.id.room_door_list);

        shareLayout = view.findViewById(R.id.room_share);
        shareTitleLayout = view.findViewById(R.id.room_share_title);
        shareChevronLayout = view.findViewById(R.id.room_share_chevron);
        shareComponentLayout = view.findViewById(R.id.room_share_component);
        shareCreateLayout = view.findViewById(R.id.room_share_create);
        shareTitleTextView = view.findViewById(R.id.share_title_textview);
        shareIdentifierTextView = view.findViewById(R.id.room_share_identifier_input);
        sharelastnameTextView = view.findViewById(R.id.room_share_lastname_input);
        shareFirstnameTextView = view.findViewById(R.id.room_share_firstname_input);
        shareCreateButton = view.findViewById(R.id.room_share_create_button);
        shareEditLayout = view.findViewById(R.id.room_share_edit);
        sharePersoneTextView = view.findViewById(R.id.room_share_person_text);
        shareCodeTextView = view.findViewById(R.id.room_share_code_text);
        unshareButton = view.findViewById(R.id.room_share_delete_button);

        selfCheckoutButton = view.findViewById(R.id.room_self_checkout_button);

        // Set the onClick listener
        infoLayout.setOnClickListener(infoLayoutClickListener);
        // Both the info and share panels start collapsed, and the name inputs stay hidden until a
        // share attempt returns 404.
        extendLayout.setVisibility(View.GONE);
        shareTitleLayout.setOnClickListener(shareTitleLayoutClickListener);
        shareComponentLayout.setVisibility(View.GONE);
        shareEditLayout.setVisibility(View.GONE);
        shareCreateLayout.setVisibility(View.GONE);
        shareCreateButton.setOnClickListener(shareCreateButtonClickListener);
        sharelastnameTextView.setVisibility(View.GONE);
        shareFirstnameTextView.setVisibility(View.GONE);
        unshareButton.setOnClickListener(unshareButtonClickListener);
        // A RecyclerView shows nothing without a layout manager, so it is set once here before
        // updateView attaches adapters.
        doorsListView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        selfCheckoutButton.setVisibility(View.GONE);
        selfCheckoutButton.setOnClickListener(selfCheckoutButtonClickListener);
    }

    @Override
    public void updateView(Room room) {
        // Get the current room
        this.room = room;

        Person currentPerson = HoistGroupMobileKeySDK.getCurrentPerson();
        // With no current person, a null identifier is passed to fromCache.
        String personIdentifier = currentPerson != null ? currentPerson.getIdentifier() : null;
        Parameters parameters = Parameters.fromCache(personIdentifier);

        // Get the date formatter and set the value
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        // "hh" is a 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM" in an English
        // locale; the date pattern gives a two-digit day, month and year separated by dots.
        SimpleDateFormat hourFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        // When room numbers are hidden and this room's door has been opened, a generic title and
        // only the description are shown, and the door list is hidden.
        if (parameters.isHideRoomsNumber() && parameters.hasOpenedDoor(room.getId())) {
            titleView.setText(callback.getString(R.string.stay_room_title));
            // Define room description.
            subtitleView.setText(room.getDescription() != null ? room.getDescription() : "");
            doorsListView.setVisibility(View.GONE);
        } else {
            // In this branch the room's own name is shown.
            titleView.setText(parameters.isHideRoomsNumber() && parameters.hasOpenedDoor(room.getId()) ? callback.getString(R.string.stay_room_title) : room.getName());
            // Define room description.
            String subtitle = room.getDescription() != null ? room.getDescription() : "";
            // The separator is added only when both parts exist: description "Suite" and location
            // "Floor 2" give "Suite, Floor 2", while only a location gives "Floor 2".
            subtitle += room.getDescription() != null && room.getLocation() != null ? ", " : "";
            subtitle += room.getLocation() != null ? room.getLocation() : "";
            subtitleView.setText(subtitle);
            doorsListView.setVisibility(View.VISIBLE);
        }
        startDateView.setText(dateFormat.format(room.getArrivalDate()));
        startHourView.setText(hourFormat.format(room.getArrivalDate()));
        endDateView.setText(dateFormat.format(room.getDepartureDate()));
        endHourView.setText(hourFormat.format(room.getDepartureDate()));

        // Define the drawable colors
        if (stay.getSite().getBtnColor() != null) {
            Drawable background = titleView.getContext().getResources().getDrawable(R.drawable.room_chevron_circle);
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(stay.getSite().getBtnColor()), PorterDuff.Mode.MULTIPLY));
            infoChevronLayout.setBackground(background);
        }

        // A new adapter is built on every bind, so a recycled row never shows the doors of the
        // room it held before.
        StayKeysRoomsDoorsAdapter adapter = new StayKeysRoomsDoorsAdapter(room.getDoors());
        doorsListView.setAdapter(adapter);

        // Is room sharable ?
        if (room.isShareable()) {
            shareLayout.setVisibility(View.VISIBLE);

            // getShare() is dereferenced directly, so a shareable room must carry a Share object.
            if (room.getShare().isShared()) {
                // The room is shared
                String personFullName = room.getShare().getFirstName() + ' ' + room.getShare().getLastName();
                sharePersoneTextView.setText(personFullName);
                shareCodeTextView.setText(room.getShare().getCode());
                shareEditLayout.setVisibility(View.VISIBLE);
                shareCreateLayout.setVisibility(View.GONE);
                // Update SHARE title
                shareTitleTextView.setText(callback.getString(R.string.stay_room_shared_title));

            } else {
                // The room is not shared yet
                shareEditLayout.setVisibility(View.GONE);
                shareCreateLayout.setVisibility(View.VISIBLE);
                // Update SHARE title
                shareTitleTextView.setText(callback.getString(R.string.stay_room_share_title));
            }
        } else {
            // Rooms that cannot be shared hide the whole share section, title included.
            shareLayout.setVisibility(View.GONE);
        }

        // Is it possible to checkout rooms using self checkout ?
        if (stay.getSite().isSelfCheckoutEnabled()) {
            selfCheckoutButton.setVisibility(View.VISIBLE);
        } else {
            selfCheckoutButton.setVisibility(View.GONE);
        }
    }

    // On Info button click (to extend or reduce information about room)
    private View.OnClickListener infoLayoutClickListener = new View.OnClickListener() {
        // Expanding shows the extra room details and switches the chevron to right; collapsing
        // hides them and switches it back to down.
        @Override
        public void onClick(View v) {
            if (extendLayout.getVisibility() == View.GONE) {
                // Show extend layout
                extendLayout.setVisibility(View.VISIBLE);
                infoChevronLayout.setImageResource(R.drawable.icon_chevron_right);
            } else {
                extendLayout.setVisibility(View.GONE);
                infoChevronLayout.setImageResource(R.drawable.icon_chevron_down);
            }
        }
    };

    // On SHARE title click (extend / reduce information)
    private View.OnClickListener shareTitleLayoutClickListener = new View.OnClickListener() {
        // Same toggle as the info panel, applied to the share panel and its chevron.
        @Override
        public void onClick(View v) {
            if (shareComponentLayout.getVisibility() == View.GONE) {
                // Show extend layout
                shareComponentLayout.setVisibility(View.VISIBLE);
                shareChevronLayout.setImageResource(R.drawable.icon_chevron_right);
            } else {
                shareComponentLayout.setVisibility(View.GONE);
                shareChevronLayout.setImageResource(R.drawable.icon_chevron_down);
            }
        }
    };

    // Share action
    private View.OnClickListener shareCreateButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The identifier is read at click time; an empty field is still sent to the SDK.
            String identifier = shareIdentifierTextView.getText().toString();

            // Share a key without creating an account
            if (!createWithName) {
                // Perform sharing using identifier
                HoistGroupMobileKeySDK.shareKey(shareCreateButton.getContext(), stay, room, identifier, shareCallback);
            } else {
                String firstName = shareFirstnameTextView.getText().toString();
                String lastName = sharelastnameTextView.getText().toString();
                // Perform sharing using identifier and names
                HoistGroupMobileKeySDK.shareKey(shareCreateButton.getContext(), stay, room, identifier, firstName, lastName, shareCallback);
            }
        }
    };

    /**
     * Handles the outcome of both shareKey variants.
     */
    private final ShareKeyCallback shareCallback = new ShareKeyCallback() {
        @Override
        public void onSuccess(Room room) {
            Toast.makeText(shareCreateButton.getContext(), callback.getString(R.string.stay_room_share_send_worked), Toast.LENGTH_LONG).show();
            // The room returned by the SDK, not the old field value, is pushed to the fragment and
            // then rebound, so this.room is replaced with it.
            callback.updateRoom(room);

            // Clear all fields
            shareIdentifierTextView.setText("");
            shareFirstnameTextView.setText("");
            sharelastnameTextView.setText("");

            updateView(room);
        }

        @Override
        public void onError(Integer errorCode, String message) {
            // A 404 is the only error that changes the form instead of just showing a Toast.
            if (errorCode.equals(404)) {
                // Update the field
                createWithName = true;
                // IME_ACTION_NEXT makes the keyboard's action key move on from the identifier to
                // the name fields that appear below.
                shareIdentifierTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Show the firstname and lastname
                sharelastnameTextView.setVisibility(View.VISIBLE);
                shareFirstnameTextView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(shareCreateButton.getContext(), callback.getString(R.string.stay_room_share_send_failed), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNetworkUnavailable(boolean connectionAvailable) {
            // The connectionAvailable flag is ignored; the same message is shown whatever it
            // holds.
            Toast.makeText(shareCreateButton.getContext(), callback.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener unshareButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unshares the room stored by the last bind.
            HoistGroupMobileKeySDK.unshareKey(unshareButton.getContext(), stay, room, unshareCallback);
        }
    };

    private UnshareKeyCallback unshareCallback = new UnshareKeyCallback() {
        @Override
        public void onSuccess() {
            // The room's share is replaced locally with a blank, unaccepted Share instead of data
            // from the SDK, then pushed to the fragment and rebound so the share section is
            // redrawn from it.
            Share share = new Share();
            share.setAccepted(false);
            share.setCode("");
            share.setFirstName("");
            share.setLastName("");
            room.setShare(share);
            callback.updateRoom(room);

            updateView(room);
            Toast.makeText(unshareButton.getContext(), callback.getString(R.string.stay_room_share_delete_worked), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(Integer errorCode, String message) {
            Toast.makeText(unshareButton.getContext(), callback.getString(R.string.stay_room_share_delete_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean connectionAvailable) {
            Toast.makeText(unshareButton.getContext(), callback.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Offers only a positive button, which finishes StayActivity; if the dialog is dismissed
     * without pressing it, the activity stays open.
     */
    protected final void goBackToStaysListDialog() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(selfCheckoutButton.getContext());
        builder.setMessage(R.string.stay_room_checkout_alert_message).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Finish
                        rootActivity.finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows a message with an OK button whose null listener only dismisses the dialog.
     */
    protected final void showErrorDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(selfCheckoutButton.getContext());
        builder.setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * Checkout always goes through a confirmation dialog; Cancel has a null listener and so only
     * closes it.
     */
    private final View.OnClickListener selfCheckoutButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Build an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(selfCheckoutButton.getContext());
            builder.setMessage(R.string.stay_room_self_checkout_confirm_action)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes,
                            // Send the checkout request
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Show the progress bar
                                    progressView.setVisibility(View.VISIBLE);
                                    // Checkout the room
                                    List<Room> rooms = new ArrayList<>();
                                    rooms.add(room);
                                    HoistGroupMobileKeySDK.checkoutRooms(selfCheckoutButton.getContext(), stay, rooms, selfCheckoutCallback);
                                }
                            });
            builder.create().show();
        }
    };

    // Self checkout callback
    private final SelfCheckoutCallback selfCheckoutCallback = new SelfCheckoutCallback() {
        @Override
        public void onSuccess(String url) {
            // Hide the progress bar
            progressView.setVisibility(View.GONE);

            // An empty URL leads to the go-back dialog, which finishes the activity only when
            // confirmed; a non-empty one is opened with ACTION_VIEW and StayActivity finishes
            // right after starting it.
            if (url.isEmpty()) {
                // Go back to stays list (no URL returned)
                goBackToStaysListDialog();
            } else {
                // Open the returned URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                rootActivity.startActivity(intent);

                // Finish
                rootActivity.finish();
            }
        }

        @Override
        public void onError(Integer errorCode, String message) {
            // Hide the progress bar
            progressView.setVisibility(View.GONE);
            // Both failure paths use the same modal dialog, unlike the share actions, which use
            // Toasts.
            showErrorDialog(R.string.stay_room_checkout_failed);
        }

        @Override
        public void onNetworkUnavailable(boolean connectionAvailable) {
            // Hide the progress bar
            progressView.setVisibility(View.GONE);
            showErrorDialog(R.string.network_unavailable);
        }
    };

}
