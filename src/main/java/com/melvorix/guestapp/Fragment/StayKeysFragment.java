/*
 * Shows the guest's room keys for one stay and opens doors over Bluetooth. The stay arrives as
 * JSON in the fragment arguments, and the room list is fetched through the SDK into a list that
 * the adapter shares. While the fragment is resumed, a Bluetooth scan runs in a loop of
 * SCAN_DURATION cycles. Each finished cycle filters the found devices against the granted keys and
 * restarts the scan. A 500 ms timer and the scan callback both call updateButtonState, which
 * decides whether the open button is usable. openDoor then shows the lock layout, and the result
 * callback switches to the open or error layout.
 */
package com.melvorix.guestapp.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvorix.guestapp.Adapter.StayKeysRoomsAdapter;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Bluetooth.MobileKeyBluetooth;
import com.melvorix.modulesdk.Callbacks.BluetoothScannerCallback;
import com.melvorix.modulesdk.Callbacks.GetRoomsCallback;
import com.melvorix.modulesdk.Callbacks.OpenDoorCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Device;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Utils.UpdateKeysService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class StayKeysFragment extends Fragment {

    /* #region Variables */
    private static final String TAG = StayKeysFragment.class.getSimpleName();

    /* #region UI Variables */
    private LinearLayout lockLayout;
    private ImageView lockImage;
    private Button openButton;
    private LinearLayout openLayout;
    private Button errorButton;
    private LinearLayout errorLayout;

    private StayKeysRoomsAdapter mStayKeysRoomsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    private ImageView mCover;
    private StayKeysDoorsFragment doorsDialog;
    /* #endregion */

    /* #region Member Variables */
    private static final String STAY = "stay";

    /**
     * Parsed from the arguments in onCreateView; its site's offline timer, times 60, is the age
     * limit passed to every key lookup in updateKeysService.
     */
    private Stay stay;

    /**
     * The same list object is handed to the adapter, so it is only ever changed in place, never
     * reassigned.
     */
    private ArrayList<Room> rooms = new ArrayList<>();
    /**
     * Devices in range with a granted key; onFindDevice appends to it, and each onEndScan replaces
     * the whole reference with the filtered scan result.
     */
    private ArrayList<Device> devices = new ArrayList<>();

    private UpdateKeysService updateKeysService;

    /**
     * Set true in onResume and false in onPause and onDestroy; while false, the timer skips
     * updateButtonState and onEndScan neither updates nor rescans, which ends the scan loop.
     */
    private boolean restartScan = true;
    /**
     * Used both as the scan length and as the out-of-range age in onEndScan, so a device missing
     * for a whole cycle is dropped.
     */
    private final int SCAN_DURATION = 5000;

    /* #endregion */

    private MobileKeyBluetooth bluetoothService;

      /**
       * Created anew on each onResume and cancelled on pause and destroy; null before the first
       * resume.
       */
      private Timer timerUpdateButtonState;

        /**
         * Fires on the SDK's REMOVE_KEY_ACTION broadcast and reloads the rooms without forcing a
         * key update.
         */
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateRooms(true, false);
            }
        };

        /**
         * When Bluetooth is turning on, restarts the scan right away so the button can recover
         * without leaving the screen; other states are ignored here and caught by the timer's
         * periodic check.
         */
        BroadcastReceiver onBluetoothStateChangeBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (action != null)
                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && extra == BluetoothAdapter.STATE_TURNING_ON)
                        try {
                            bluetoothService.startScan(SCAN_DURATION);
                            updateButtonState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }
        };

    /* #endregion */

    public static StayKeysFragment newInstance(Stay stay) {
        // Passes the stay as a JSON string in the arguments so the fragment can rebuild it after
        // recreation.
        StayKeysFragment fragment = new StayKeysFragment();
        Bundle args = new Bundle();
        args.putString(STAY, Gsonify.objectToJson(stay));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so state must come
     * from the arguments.
     */
    public StayKeysFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stay_key, container, false);


        IntentFilter refreshRoomsFilter = new IntentFilter();
        refreshRoomsFilter.addAction(HoistGroupMobileKeySDK.REMOVE_KEY_ACTION);
        // Registered with the activity rather than the view, so it stays active until onDestroy
        // unregisters it.
        getActivity().registerReceiver(broadcastReceiver, refreshRoomsFilter);

        //Register Broadcast to See Bluetooth Status
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        refreshRoomsFilter.addAction(HoistGroupMobileKeySDK.REMOVE_KEY_ACTION);
        getActivity().registerReceiver(onBluetoothStateChangeBR, filter);

        /* #region Event Listeners */

        this.updateKeysService = UpdateKeysService.getInstance();

        // A missing or unparsable stay finishes the host activity, but setup below still continues
        // on this pass.
        stay = (Stay) Gsonify.objectfromJson(getArguments().getString(STAY), Stay.class);
        if (stay == null)
            getActivity().finish();

        try {
            // If this throws, bluetoothService stays null: updateButtonState then shows "not
            // supported", and the scan calls in the lifecycle methods fail inside their try
            // blocks.
            bluetoothService = HoistGroupMobileKeySDK.getBluetooth(getContext(), this.stay, bluetoothScannerCallback);
            if (!bluetoothService.isBluetoothEnabled())
                Toast.makeText(getContext(), getString(R.string.bluetooth_disabled), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.bluetooth_not_supported), Toast.LENGTH_LONG).show();
        }

        mCover = rootView.findViewById(R.id.stay_key_cover);

        RecyclerView recyclerView = rootView.findViewById(R.id.key_fragment_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the shared rooms list and adapterCallback, through which it asks
        // for reloads and strings.
        recyclerView.setAdapter(mStayKeysRoomsAdapter = new StayKeysRoomsAdapter(this.stay, this.rooms, adapterCallback));

        mSwipeRefreshLayout = rootView.findViewById(R.id.fragment_stay_key_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user pull forces a key refresh as well as the room reload.
                updateRooms(true, true);
            }
        });

        openButton = (Button) rootView.findViewById(R.id.key_fragment_open_button);
        errorButton = (Button) rootView.findViewById(R.id.key_fragment_error_button);
        openButton.setOnClickListener(openButtonClickListener);
        errorButton.setOnClickListener(errorButtonClickListener);


        lockLayout = rootView.findViewById(R.id.key_fragment_lock_layout);
        errorLayout = rootView.findViewById(R.id.key_fragment_error_layout);
        openLayout = rootView.findViewById(R.id.key_fragment_open_layout);

        // Both buttons start disabled and the lock and error layouts hidden; updateButtonState
        // sets the real state on the first timer tick.
        openButton.setEnabled(false);
        lockLayout.setVisibility(View.GONE);
        errorButton.setEnabled(false);
        errorLayout.setVisibility(View.GONE);

        /* #endregion */

        lockImage = rootView.findViewById(R.id.key_fragment_anim_arrow);
        Animation animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_infinite);
        lockImage.startAnimation(animRotate);

        // The first load does not force a key update; only a pull-to-refresh does.
        this.updateRooms(false, false);

        return rootView;
    }

    @Override
    public void onResume() {

        // UI Timer
        try {
            // On the first resume the timer is still null, and the resulting exception is
            // swallowed so a fresh timer can be made.
            timerUpdateButtonState.cancel();
            timerUpdateButtonState.purge();
        } catch (Exception e) {
        }

        timerUpdateButtonState = new Timer();

        // First tick at once, then every 500 ms on the timer's own thread; updateButtonState moves
        // the UI work to the main thread.
        timerUpdateButtonState.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (restartScan)
                    updateButtonState();
            }
        }, 0, 500);

        super.onResume();

        // BLUETOOTH
        restartScan = true;
        try {
            // Starts the scan loop; onEndScan restarts the scan after each cycle while restartScan
            // is true.
            bluetoothService.startScan(SCAN_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            timerUpdateButtonState.cancel();
            timerUpdateButtonState.purge();
        } catch (Exception e) {
        }

        // Cleared before stopScan so that a scan ending now does not start a new cycle.
        restartScan = false;
        try {
            bluetoothService.stopScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here, not in onDestroyView, to pair with registration in onCreateView (which
        // may never have run); a second onCreateView on the same instance would register again.
        if (mSwipeRefreshLayout != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(onBluetoothStateChangeBR);
        }

        try {
            timerUpdateButtonState.cancel();
            timerUpdateButtonState.purge();
        } catch (Exception e) {
        }

        restartScan = false;


        try {
            // Final scan teardown, after restartScan was cleared so no callback restarts it.
            bluetoothService.destroyScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Checks run in order, and the first match decides the button: error shown, then no Bluetooth,
     * then Bluetooth off, then offline with expired keys, then the device counts. Called from the
     * timer, the Bluetooth-on receiver, onEndScan and the error button.
     */
    private void updateButtonState() {

        try {

            // If the fragment is detached, getActivity() is null and the exception is caught
            // below, so a late timer tick does nothing.
            getActivity().runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {

                    // While the error layout is up (errorButton enabled), the button is frozen
                    // until the user taps the error button.
                    if (errorButton.isEnabled())
                        return;

                    if (bluetoothService == null) {
                        openButton.setEnabled(false);
                        openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_expired));
                        openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_expired));
                        openButton.setText(getString(R.string.bluetooth_not_supported));
                        return;
                    }

                    if (!bluetoothService.isBluetoothEnabled()) {
                        openButton.setEnabled(false);
                        openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_expired));
                        openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_expired));
                        openButton.setText(getString(R.string.bluetooth_disabled));
                        return;
                    }

                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    // Keys count as expired only when there is no connected network, keys were
                    // fetched at least once (lastUpdated > 0) and they are older than the offline
                    // timer times 60; with a network, stale keys still pass this check.
                    if ((activeNetworkInfo == null || !activeNetworkInfo.isConnected()) && updateKeysService.getLastUpdated() > 0 && updateKeysService.isExpired(stay.getSite().getOfflineTimer() * 60)) {
                        openButton.setEnabled(false);
                        openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_expired));
                        openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_expired));
                        openButton.setText(getString(R.string.lock_door_expired_keys));
                        return;
                    }

                    int inRangeAndGranted = 0;
                    int inRangeAndAdminLocked = 0;
                    for (Device device : devices) {
                        // A null module means no usable key for this address; a found one also
                        // copies its admin-lock flag onto the device's door, which the door dialog
                        // later reads.
                        com.melvorix.modulesdk.Model.Module module = updateKeysService.getModule(device.getAddress(), stay.getSite().getOfflineTimer() * 60);
                        if (module != null) {
                            device.getDoor().setLocked(module.isLocked());
                            inRangeAndGranted++;
                            if (module.isLocked())
                                inRangeAndAdminLocked++;
                        }
                    }

                    // Example: 3 granted devices, 2 admin-locked gives 3 > 2, so the button is
                    // enabled; all 3 locked gives the admin-locked state; 0 gives "not detected".
                    if (inRangeAndGranted > 0)
                        if (inRangeAndGranted > inRangeAndAdminLocked) {
                            openButton.setEnabled(true);
                            openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_enabled));
                            // The flashing background is built only when it is not already an
                            // AnimationDrawable, so the 500 ms ticks do not restart it; it loops
                            // white and lockButton at 1000 ms a frame with a 1000 ms fade.
                            if (openLayout.getBackground().getClass() != AnimationDrawable.class) {
                                final AnimationDrawable drawable = new AnimationDrawable();
                                final Handler handler = new Handler();
                                drawable.addFrame(new ColorDrawable(getResources().getColor(R.color.white)), 1000);
                                drawable.addFrame(new ColorDrawable(getResources().getColor(R.color.lockButton)), 1000);
                                drawable.setExitFadeDuration(1000);
                                drawable.setOneShot(false);
                                openLayout.setBackground(drawable);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        drawable.start();
                                    }
                                }, 0);
                            }
                            openButton.setText(getString(R.string.lock_door_tap_to_open));
                        } else {
                            openButton.setEnabled(false);
                            openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_adminlocked));
                            openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_adminlocked));
                            openButton.setText(getString(R.string.lock_door_is_locked));
                        }
                    else {
                        openButton.setEnabled(false);
                        openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_disabled));
                        openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_disabled));
                        openButton.setText(getString(R.string.lock_door_not_detected));
                    }

                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the refresh spinner and asks the SDK for rooms asynchronously; romsCallback clears the
     * spinner. With force set, the key store is also refreshed.
     */
    private void updateRooms(final boolean ui, boolean force) {
        mSwipeRefreshLayout.setRefreshing(true);
        HoistGroupMobileKeySDK.getRooms(getContext(), stay, this.romsCallback);

        if (force)
            this.updateKeysService.updateKeys();
    }

    /* #region Callbacks */
    public static class Callback {
        public void refreshRooms() {
        }

        ;

        public void updateRoom(Room room) {
        }

        ;

        public String getString(int resId) {
            return null;
        }

        ;
    }

    /**
     * Lets the adapter trigger a room reload after a room changes or on request, and resolve
     * strings through this fragment's resources.
     */
    private Callback adapterCallback = new Callback() {
        @Override
        public void updateRoom(Room room) {
            updateRooms(true, false);
        }

        @Override
        public void refreshRooms() {
            updateRooms(true, false);
        }

        @Override
        public String getString(int resId) {
            return getResources().getString(resId);
        }
    };

    private GetRoomsCallback romsCallback = new GetRoomsCallback() {
        @Override
        public void onSuccess(ArrayList<Room> roomsList) {
            // An answer that arrives after the user left the screen has no screen to update.
            if (!isAdded()) return;
            // Clear and addAll keep the list object the adapter holds.
            rooms.clear();

            rooms.addAll(roomsList);

            if (rooms.size() > 0) {
                HoistGroupMobileKeySDK.setImage(mCover, rooms.get(0).getPicture());
            } else {
                // A stay with no rooms left closes the screen.
                getActivity().finish();
            }

            mStayKeysRoomsAdapter.notifyDataSetChanged();

            mSwipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void onError(final Integer code, final String text) {
            if (!isAdded()) return;
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), getString(R.string.stay_room_fetch_failed), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onNetworkUnavailable(final boolean isFree) {
            // Only a network loss reported with isFree false is shown to the user; otherwise the
            // spinner is left as it is.
            if (!isFree && isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            }
        }

    };

    private View.OnClickListener openButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!openButton.isEnabled())
                return;

            // With several doors in range the user picks one in a dialog; with exactly one it
            // opens directly; with none the tap does nothing.
            if (devices.size() > 1) {
                doorsDialog = new StayKeysDoorsFragment();
                doorsDialog.setDialogCallback(dialogCallback);
                doorsDialog.setDevices(devices);
                doorsDialog.show(getFragmentManager(), null);
            } else if (devices.size() == 1) {
                openDoor(devices.get(0));
            }
        }
    };

    /**
     * Bridge from the door-picker dialog back to this fragment: close the dialog, or open the
     * chosen device.
     */
    public abstract class DialogCallback {

        public abstract void dismissDialog();

        public abstract void openADoor(Device device);
    }

    private DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void dismissDialog() {
            if (doorsDialog != null)
                doorsDialog.dismiss();
        }

        @Override
        public void openADoor(Device device) {
            // The door's locked flag was copied from the key module in updateButtonState; a locked
            // door only shows a toast, and the dialog stays open.
            if (!device.getDoor().isLocked()) {
                dismissDialog();
                openDoor(device);

            } else if (device.getDoor().isLocked()) {
                Toast.makeText(getContext(), "Dor Locked", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener errorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!errorButton.isEnabled())
                return;

            errorLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            errorButton.setEnabled(false);
            // Clears the error and re-evaluates at once instead of waiting for the next timer
            // tick.
            updateButtonState();
        }
    };

    /**
     * Runs after openDoor; both results are posted to the UI thread and ignored once the fragment
     * is no longer added.
     */
    private OpenDoorCallback openDoorCallback = new OpenDoorCallback() {
        @Override
        public void onSuccess() {
            // The user may have left the screen while the door was opening.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    openButton.setEnabled(true);
                    openButton.setBackground(getResources().getDrawable(R.drawable.lock_button_enabled));
                    openLayout.setBackground(getResources().getDrawable(R.drawable.lock_layout_enabled));
                    // Shows the success text in the open layout; the next timer tick replaces it
                    // with the normal button state.
                    openButton.setText(getString(R.string.stay_room_open_door_success));

                    openLayout.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
            }));
        }

        @Override
        public void onError() {
            // The user may have left the screen while the door was opening.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    lockLayout.setVisibility(View.GONE);
                    openLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    // Enabling errorButton is also the flag that freezes updateButtonState until
                    // the user taps it.
                    errorButton.setEnabled(true);
                }
            }));
        }
    };

    BluetoothScannerCallback bluetoothScannerCallback = new BluetoothScannerCallback() {
        @Override
        public void onFindDevice(final Device module) {
            // Devices are added only if not already present, by equals.
            if (!devices.contains(module))
                devices.add(module);
        }

        @Override
        public void onEndScan(final ArrayList<Device> devicesList) {
            if (!restartScan) return;

            // keep only devices still in range that have a granted key
            for (Iterator<Device> iterator = devicesList.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                // Drops devices unseen for a full cycle and those with no granted key module
                // within the offline age.
                if (device.isOutOfRange(SCAN_DURATION) || updateKeysService.getModule(device.getAddress(), stay.getSite().getOfflineTimer() * 60) == null)
                    iterator.remove();
            }
            // The filtered scan list becomes the device set; earlier entries from onFindDevice are
            // discarded.
            devices = devicesList;
            updateButtonState();

            try {
                // Restarting here keeps the scan running cycle after cycle for as long as
                // restartScan stays true.
                bluetoothService.startScan(SCAN_DURATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /* #endregion */

    private void openDoor(final Device device) {
        // Hides the open layout and shows the lock layout (with its spinning arrow) until
        // openDoorCallback reports the result.
        openLayout.setVisibility(View.GONE);
        lockLayout.setVisibility(View.VISIBLE);
        this.bluetoothService.openDoor(getContext(), device, openDoorCallback);

    }

}
