/*
 * Background Android service that keeps a list of Module entries current. onCreate builds one
 * UpdateKeysRequest, sends it and registers for the remove-key broadcast. onStartCommand loads the
 * cached list and starts a PollingThread that resends the request every 60 seconds. Responses
 * reach moduleCallback, which refills the shared modules list and stamps lastUpdated in epoch
 * seconds. getModule and getModules serve callers from that list only while it is younger than the
 * max age they pass in. Other code reaches the service through the static instance set in
 * onCreate.
 */
package com.melvorix.modulesdk.Utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.dortaro.volley.VolleyCache;
import com.dortaro.volley.VolleyManager;
import com.dortaro.volley.VolleyRequest;
import com.dortaro.volley.NetworkRequester;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Module;
import com.melvorix.modulesdk.requests.UpdateKeysRequest;

import java.util.ArrayList;

public class UpdateKeysService extends Service {
    private static final String TAG = UpdateKeysService.class.getSimpleName();

    /**
     * Null until onCreate has run.
     */
    private static UpdateKeysService instance;

    /**
     * Loop flag for PollingThread; onDestroy clears it.
     */
    private Boolean running = Boolean.FALSE;
    /**
     * Epoch seconds of the last load, from the cache timestamp or a successful response. It must
     * be set before getModules or isExpired, which unbox it.
     */
    private Integer lastUpdated;
    private NetworkRequester requester;
    /**
     * Created once in onCreate. It is both the request that gets sent and the key used to read the
     * cached list and its timestamp.
     */
    private UpdateKeysRequest updateKeysRequest;
    private ArrayList<Module> modules = new ArrayList<Module>();
    private PollingThread updateKeysThread;

    public static UpdateKeysService getInstance(){
        return instance;
    }

    /**
     * Drops the cached key list, then asks the server again.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            VolleyManager.getCache().removeEntry(new UpdateKeysRequest(null));
            updateKeys();
        }
    };

    public Integer getLastUpdated(){
        return lastUpdated;
    }

    /**
     * Returns null when the list is older than max_age. Otherwise it reloads modules from the
     * cache and returns the first module whose MAC matches regardless of case and that has a
     * current key. So "aa:bb" matches "AA:BB".
     */
    public Module getModule(String macAdress, Integer max_age) {
        if(isExpired(max_age))
            return null;

        ArrayList<Module> list = (ArrayList<Module>) VolleyManager.getCache().getObject(updateKeysRequest);
        lastUpdated = VolleyCache.getTimestamp(updateKeysRequest);
        if (list != null) {
            modules.clear();
            modules.addAll(list);
        }

        for(int i=0; i<modules.size(); i++){
            Module m = modules.get(i);
            if(m.getMacAddress().toUpperCase().equals(macAdress.toUpperCase()) && m.getCurrentKey() != null)
                return m;
        }
        return null;
    }

    public ArrayList<Module> getModules(int max_age) {
        int current_timestamp = (int)(System.currentTimeMillis() / 1000L);
        // With lastUpdated 1000 and max_age 60, a call at 1059 returns the live list and one at
        // 1060 returns a new empty list. isExpired is still false at 1060, because it tests with a
        // strict less-than.
        if(lastUpdated + max_age > current_timestamp)
            return modules;
        return new ArrayList<Module>();
    }

    public boolean isExpired(int max_age){
        int current_timestamp = (int)(System.currentTimeMillis() / 1000L);
        return lastUpdated + max_age < current_timestamp;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private VolleyRequest.ResponseCallback moduleCallback = new VolleyRequest.ResponseCallback() {
        @Override
        public void onError(VolleyError error) {
            // Errors empty the list but keep lastUpdated, so freshness checks still pass on an
            // empty list.
            modules.clear();
        }

        @Override
        public void onSuccess(Object response, boolean fresh) {
            // Ignores calls where fresh is true, leaving the list and timestamp as they were.
            if(fresh)
                return;

            modules.clear();
            lastUpdated = (int)(System.currentTimeMillis() / 1000L);

            // A cast failure is swallowed and keeps whatever entries were added before it.
            try {
                for(Object m: (ArrayList<Module>) response)
                    modules.add((Module) m);
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onException(Exception e) {
            modules.clear();
        }
    };

    @Override
    public void onCreate() {
        // Sets the static accessor before anything else can use the service.
        instance = this;
        updateKeysRequest = new UpdateKeysRequest(moduleCallback);
        requester = VolleyManager.getRequester();
        // One immediate fetch, before the poller starts.
        requester.addRequest(updateKeysRequest, false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HoistGroupMobileKeySDK.REMOVE_KEY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        running = false;
        // Interrupts the poller so it leaves its sleep at once instead of waiting up to 60
        // seconds.
        pauseService();
        unregisterReceiver(broadcastReceiver);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requester = VolleyManager.getRequester();
        // Seeds modules from the cache so lookups work before the first response arrives.
        ArrayList<Module> list = (ArrayList<Module>) VolleyManager.getCache().getObject(updateKeysRequest);
        lastUpdated = VolleyCache.getTimestamp(updateKeysRequest);
        if (list != null) {
            modules.clear();
            modules.addAll(list);
        }
        startService();
        // START_STICKY asks Android to restart the service after the process is killed.
        return Service.START_STICKY;
    }

    public void pauseService() {
        if(updateKeysThread != null) {
            updateKeysThread.interrupt();
            updateKeysThread = null;
        }
    }

    /**
     * Does nothing when a poller already exists, so repeated start commands keep one thread.
     */
    public void startService(){
        if(updateKeysThread == null) {
            updateKeysThread = new PollingThread();
            updateKeysThread.start();
        }
    }

    public final class PollingThread extends Thread {
        @Override
        public void run() {
            running = true;
            while (running) {
                updateKeys();
                try {
                    // 60000 ms is one request per minute.
                    Thread.sleep(60000);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag, then leaves the loop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    public void updateKeys() {
        // Always resends the same request object made in onCreate.
        requester.addRequest(updateKeysRequest, false);
    }

}
