/*
 * Renders a room whose key another guest has offered to the user, and lets them accept it with a
 * code or refuse it. updateView shows the room name and description with location, and stores the
 * room that both buttons later send to the SDK together with the stay. On success either action
 * asks the fragment to refresh its rooms rather than redrawing this row itself. Errors and lost
 * connections are reported with Toasts.
 */
package com.melvorix.guestapp.ViewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Callbacks.AcceptShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.RefuseShareKeyCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;

public class StayKeysRoomsSharedViewHolder extends StayKeysRoomsViewHolder {

    private static final String TAG = "StayKeysRoomsRoomViewHolder";

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView shareCodeInput;
    private final Button shareAcceptButton;
    private final Button shareRefuseButton;

    // Room shared
    private Room room;

    /**
     * The listener fields below are initialized before this constructor body runs, so the buttons
     * receive non-null listeners.
     */
    public StayKeysRoomsSharedViewHolder(View view, Stay stay, StayKeysFragment.Callback callback) {
        super(view, stay, callback);

        // Find the views
        this.titleView = view.findViewById(R.id.room_title);
        this.subtitleView = view.findViewById(R.id.room_subtitle);
        this.shareCodeInput = view.findViewById(R.id.room_share_code_input);
        this.shareAcceptButton = view.findViewById(R.id.room_share_accept_button);
        this.shareRefuseButton = view.findViewById(R.id.room_share_refuse_button);
        // Set actions
        this.shareAcceptButton.setOnClickListener(shareAcceptButtonClickListener);
        this.shareRefuseButton.setOnClickListener(shareRefuseButtonClickListener);
    }

    /**
     * The code input is cleared only when the row is bound to a room with a different id, so a
     * rebind of the same room keeps what the user has typed.
     */
    @Override
    public void updateView(Room room) {
        // A code typed for another room is not kept when the row shows a different one.
        if (this.room == null || this.room.getId() != room.getId()) shareCodeInput.setText("");
        // Get the current room
        this.room = room;

        // Set room's name
        this.titleView.setText(room.getName());

        // Set description/location
        String subtitle = room.getDescription() + ", " + room.getLocation();
        // Description and location are always joined with ", ", without checking whether either is
        // present.
        subtitleView.setText(subtitle);
    }

    // Users try to accept the key
    private final View.OnClickListener shareAcceptButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The typed code is read at click time and sent as is, even when empty.
            HoistGroupMobileKeySDK.acceptShareKey(shareAcceptButton.getContext(), stay, room, shareCodeInput.getText().toString(), keyShareAcceptCallback);
        }
    };

    private final AcceptShareKeyCallback keyShareAcceptCallback = new AcceptShareKeyCallback() {
        // The row is not updated here; the fragment's refresh is expected to rebuild the room
        // list.
        @Override
        public void onSuccess() {
            // Refresh the rooms
            callback.refreshRooms();
        }

        @Override
        public void onError(Integer errorCode, String message) {
            Toast.makeText(shareAcceptButton.getContext(), callback.getString(R.string.stay_room_share_accept_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean connectionAvailable) {
            Toast.makeText(shareAcceptButton.getContext(), callback.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

    // Users try to refuse the key
    private final View.OnClickListener shareRefuseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Refusing needs no code, only the stay and the last bound room.
            HoistGroupMobileKeySDK.refuseShareKey(shareRefuseButton.getContext(), stay, room, keyShareRefuseCallback);
        }
    };

    private final RefuseShareKeyCallback keyShareRefuseCallback = new RefuseShareKeyCallback() {
        // As with accepting, success only triggers a refresh of the rooms.
        @Override
        public void onSuccess() {
            // Refresh the rooms
            callback.refreshRooms();
        }

        @Override
        public void onError(Integer errorCode, String message) {
            Toast.makeText(shareRefuseButton.getContext(), callback.getString(R.string.stay_room_share_refuse_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean connectionAvailable) {
            Toast.makeText(shareRefuseButton.getContext(), callback.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

}
