/*
 * Scans for nearby door modules of one stay, keeps the ones that match a door in the cached room
 * data, and opens a chosen door over Bluetooth. The scanner's listener adds each new door to the
 * shared devices list and reports it, and it hands the whole list over when a scan ends. openDoor
 * stops scanning and drops the device from the list. It then connects, writes the module's current
 * key on a worker thread, logs the opened room and the firmware version, and restarts a 5-second
 * scan before reporting the result. The room and login data are read from the Volley cache, so
 * they must be cached before a scan or door opening.
 */
package com.melvorix.modulesdk.Bluetooth;

import android.content.Context;
import android.util.ArrayMap;

import com.dortaro.bluetooth.BleScanner;
import com.dortaro.bluetooth.GattDevice;
import com.dortaro.volley.VolleyCache;
import com.dortaro.volley.VolleyManager;
import com.melvorix.modulesdk.Callbacks.BluetoothScannerCallback;
import com.melvorix.modulesdk.Callbacks.OpenDoorCallback;
import com.melvorix.modulesdk.Model.CentralAppResponse;
import com.melvorix.modulesdk.Model.Device;
import com.melvorix.modulesdk.Model.Door;
import com.melvorix.modulesdk.Model.Module;
import com.melvorix.modulesdk.Model.Notification;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Model.Token;
import com.melvorix.modulesdk.Utils.Parameters;
import com.melvorix.modulesdk.Utils.UpdateKeysService;
import com.melvorix.modulesdk.requests.FirmwareVersionRequest;
import com.melvorix.modulesdk.requests.LoginRequest;
import com.melvorix.modulesdk.requests.NotificationLogRequest;
import com.melvorix.modulesdk.requests.StayRoomsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class MobileKeyBluetooth
{
    /**
     * Milliseconds, since startScan passes it to postDelayed; used to rescan for 5 seconds after
     * each door opening.
     */
    private static final int SCAN_DURATION = 5000;

    private BluetoothScannerCallback bluetoothScannerCallback;
    private Stay stay;
    private BleScanner bluetoothScanner;
    /**
     * The devices this scanner found for its stay; it outlives any single scan.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();
    /**
     * Passed to writePayloads in openDoor. It overrides nothing, and being static it is shared by
     * every instance.
     */
    private static ModuleBleConnection.WritePayloadsCallback writePayloadsCallback = new ModuleBleConnection.WritePayloadsCallback()
    {
    };
    private UpdateKeysService updateKeysService;
    /**
     * Given to BleScanner in the constructor; its methods run when the scanner finds a device or
     * its scan ends.
     */
    private BleScanner.DeviceFoundListener deviceFoundListener = new BleScanner.DeviceFoundListener()
    {
        // Scan end
        @Override
        public final void onScanFinished()
        {
            super.onScanFinished();
            // Reports the whole accumulated list, including devices found in earlier scans, not
            // only those from this scan.
            bluetoothScannerCallback.onEndScan(devices);
        }


        // Device found
        @Override
        public final <T extends GattDevice> void onDeviceFound(T device)
        {
            // Devices that advertise no name are ignored entirely.
            if (device.getDevice().getName() != null)
            {
                // The cast relies on the scanner being built with MobileKeyModule.class in the
                // constructor.
                MobileKeyModule module = (MobileKeyModule) device;
                Device existDevice = getCurrentDevice(device);

                if (existDevice != null)
                {
                    // A device seen again only has its timestamp refreshed, and onFindDevice is
                    // not called again.
                    existDevice.updateTimestamp();
                }
                else
                {
                    Door door = getDoor(module);

                    // Modules that match no usable door are neither stored nor reported, so they
                    // come back to this branch each time they are seen.
                    if (door != null)
                    {
                        Device newDevice = new Device(module, door);
                        // contains uses Device.equals, which guards against adding the same device
                        // twice.
                        if (!devices.contains(newDevice))
                        {
                            devices.add(newDevice);

                            bluetoothScannerCallback.onFindDevice(newDevice);
                        }
                    }
                }
            }
        }
    };
    private ModuleBleConnection.NotificationCallback notificationCallback = new ModuleBleConnection.NotificationCallback()
    {
        @Override
        public final void onNotification(Notification notification)
        {
            // Every notification the module sends during openDoor is queued as a log request.
            VolleyManager.getRequester().addRequest(new NotificationLogRequest(notification), false);
        }
    };

    /**
     * Creates the bluetooth scanner for the given stay
     */
    public MobileKeyBluetooth(Context context, Stay stay, BluetoothScannerCallback bluetoothScannerCallback) throws Exception
    {
        this.stay = stay;
        this.bluetoothScannerCallback = bluetoothScannerCallback;
        // BleScanner may throw here, which is why the constructor declares Exception.
        bluetoothScanner = new BleScanner(context, MobileKeyModule.class, this.deviceFoundListener);
    }


    /**
     * Used to add RoomOpened into the parameters
     */
    private void addRoomOpened(Module module)
    {
        VolleyCache cache = VolleyManager.getCache();
        // The cached login token's identifier selects which stored Parameters to update.
        Parameters params = Parameters.fromCache(((CentralAppResponse<Token>) cache.getObject(new LoginRequest())).getResult().getIdentifier());
        ArrayList<Room> rooms = (ArrayList<Room>) cache.getObject(new StayRoomsRequest(stay, null));

        // Unlike getDoor, this checks every room, whether or not it was received or shared.
        for (int i = 0; i < rooms.size(); i++)
        {
            Room tmpRoom = rooms.get(i);
            for (int j = 0; j < tmpRoom.getDoors().size(); j++)
            {
                // MACs are compared ignoring case. A room with two doors matching the module calls
                // addOpenedRoom once per match.
                if (Objects.equals(rooms.get(i).getDoors().get(j).getMacAddress().toLowerCase(), module.getMacAddress().toLowerCase()))
                {
                    params.addOpenedRoom(rooms.get(i).getId());
                }
            }
        }

        // Writes the updated parameters back so that later fromCache reads include the opened
        // room.
        params.toCache();
    }


    /**
     * Returns device in devices list if it exist
     */
    private <T extends GattDevice> Device getCurrentDevice(T device)
    {
        for (int i = 0; i < devices.size(); i++)
        {
            // Matches by Bluetooth address in upper case, so "aa:bb" and "AA:BB" are the same
            // device. The first match is returned.
            if (Objects.equals(devices.get(i).getDevice().getDevice().getAddress().toUpperCase(), device.getDevice().getAddress().toUpperCase()))
            {
                return devices.get(i);
            }
        }

        return null;
    }


    /**
     * Returns the door of the found device from the cached data
     */
    private <T extends GattDevice> Door getDoor(T device)
    {
        VolleyCache cache = VolleyManager.getCache();
        ArrayList<Room> rooms = (ArrayList<Room>) cache.getObject(new StayRoomsRequest(stay, null));

        for (int i = 0; i < rooms.size(); i++)
        {
            Room tmpRoom = rooms.get(i);
            // A room is usable if it was not received from someone else, or if its sharing was
            // accepted. A received room still awaiting acceptance is skipped, so its doors are
            // never matched.
            if (!tmpRoom.isReceived() || tmpRoom.isSharingAccepted())
            {
                for (int j = 0; j < tmpRoom.getDoors().size(); j++)
                {
                    Door tmpDoor = tmpRoom.getDoors().get(j);

                    // The first door whose MAC equals the device address, ignoring case, wins.
                    if (tmpDoor.getMacAddress().toUpperCase().equals(device.getDevice().getAddress().toUpperCase()))
                    {
                        return tmpDoor;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Called when bluetooth connection and writing of payloads in the thread is done
     */
    private void onWritePayloadsEnd(ArrayMap<String, Integer> connectResult, OpenDoorCallback callback)
    {
        // Verify if everything went right
        boolean isSuccess = true;
        // A null map means writePayloads never returned, for example because the connection threw
        // first.
        if (connectResult == null)
        {
            isSuccess = false;
        }
        else
        {
            for (Map.Entry<String, Integer> entry : connectResult.entrySet())
            {
                // Any non-zero code fails the whole result. For example, {a=0, b=3} leads to
                // onError. An empty map counts as success.
                if ((entry.getValue() != 0))
                {
                    isSuccess = false;
                }
            }
        }

        try
        {
            // Rescans for SCAN_DURATION before reporting. If a scan is still running, startScan
            // throws, the error is only printed, and the callback outcome is unchanged.
            startScan(SCAN_DURATION);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!isSuccess)
        {
            // This runs on openDoor's worker thread, so the callback is invoked off the caller's
            // thread.
            callback.onError();
        }
        else
        {
            callback.onSuccess();
        }
    }


    /**
     * Stops the scan and any running discovery
     */
    public void destroyScan()
    {
        // Errors from stopping are swallowed, so this method never throws.
        if (bluetoothScanner.scanning)
        {
            try
            {
                bluetoothScanner.stopScan();
            }
            catch (Exception ignored)
            {

            }
        }

        if (bluetoothScanner.bluetoothAdapter.isDiscovering())
        {
            try
            {
                // The state is checked again. If discovery stopped after the first check, the
                // throw skips cancel and unregister, and the catch swallows it.
                if (!bluetoothScanner.bluetoothAdapter.isDiscovering())
                {
                    throw new Exception("Discovering not running");
                }
                bluetoothScanner.bluetoothAdapter.cancelDiscovery();
                bluetoothScanner.context.unregisterReceiver(bluetoothScanner.discoveryReceiver);
            }
            catch (Exception ignored)
            {

            }
        }
    }


    /**
     * Checks if bluetooth is activated on the mobile device
     */
    public boolean isBluetoothEnabled()
    {
        return bluetoothScanner.bluetoothAdapter.isEnabled();
    }


    /**
     * Open door
     */
    public void openDoor(final Context context, Device device, final OpenDoorCallback callback)
    {
        // Stops current scan
        try
        {
            // Scanning is stopped before connecting; if stopping fails, the error is only printed.
            bluetoothScanner.stopScan();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Removing the device makes the next scan treat it as new, so onFindDevice reports it
        // again after the door is opened.
        devices.remove(device);

        final MobileKeyModule mobileKeyModule = device.getDevice();
        updateKeysService = UpdateKeysService.getInstance();
        // The site's offline timer is scaled by 60 before lookup; a timer of 5 is passed as 300.
        final Module module = updateKeysService.getModule(mobileKeyModule.getDevice().getAddress(), stay.getSite().getOfflineTimer() * 60);

        // The connection work blocks, so it runs on its own thread. onWritePayloadsEnd is always
        // called at the end, even if an earlier step threw.
        new Thread()
        {
            @Override
            public void run()
            {
                String firmwareVersion;
                ArrayMap<String, Integer> connectResult = null;

                try
                {
                    // Connect and writing payloads
                    mobileKeyModule.connect();
                    // Notifications are subscribed before any writes, so notifications sent during
                    // the write reach notificationCallback.
                    mobileKeyModule.subscribeNotifications(notificationCallback);

                    // Firmware version
                    firmwareVersion = mobileKeyModule.readFirmwareVersion();

                    // Keys
                    connectResult = mobileKeyModule.writePayloads(module.getCurrentKey().getToken(), null, writePayloadsCallback);

                    // Waits 1.5 seconds after writing before disconnecting.
                    Thread.sleep(1500);
                    mobileKeyModule.disconnect();

                    // The opened room is recorded only when the door took every payload.
                    if (Collections.frequency(connectResult.values(), 0) == connectResult.size())
                        addRoomOpened(module);

                    // Firmware version
                    if (firmwareVersion != null)
                    {
                        try
                        {
                            // The firmware version is sent only when it could be read; a failure
                            // to queue the request is only printed.
                            VolleyManager.getRequester().addRequest(new FirmwareVersionRequest(firmwareVersion, module.getMacAddress()), false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        // If anything from connect onwards throws, the code tries to disconnect.
                        // connectResult keeps whatever was assigned before the throw, so a failure
                        // before writePayloads returns reaches onWritePayloadsEnd as null and
                        // onError.
                        mobileKeyModule.disconnect();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                // Connect callback
                onWritePayloadsEnd(connectResult, callback);

                // Unsubscribe notifications
                try
                {
                    // Unsubscribing happens after the callback and after the disconnect; a failure
                    // is only printed.
                    mobileKeyModule.unsubscribeNotifications();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Starts a scan for a given timeout to find nearby doors
     */
    public void startScan(int timeout) throws Exception
    {
        // The scanner is reinitialised on every call, before the running check.
        bluetoothScanner.initScanner();
        if (bluetoothScanner.scanning)
        {
            // Calling this again while a scan is running throws rather than restarting the scan.
            throw new Exception("Scan already running");
        }
        // The flag is set before starting, so destroyScan and later startScan calls see the scan
        // as running.
        bluetoothScanner.scanning = true;
        bluetoothScanner.leScanner.startScan(bluetoothScanner.scanFilters, bluetoothScanner.scanSettings, bluetoothScanner.scanCallback);
        // A non-positive timeout keeps the scan running until stopped
        if (timeout > 0)
        {
            // stopScanRunnable ends the scan after the timeout; for example, 5000 stops it after 5
            // seconds.
            bluetoothScanner.handler.postDelayed(bluetoothScanner.stopScanRunnable, timeout);
        }
    }


    /**
     * Stops the scan
     */
    public void stopScan() throws Exception
    {
        bluetoothScanner.stopScan();
    }
}
