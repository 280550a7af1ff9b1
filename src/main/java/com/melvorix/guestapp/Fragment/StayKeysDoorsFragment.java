/*
 * Shows a titleless dialog whose RecyclerView lists the supplied devices. Each row is handled by
 * StayKeysDialogDoorsAdapter, which also receives the callback.
 */
package com.melvorix.guestapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Adapter.StayKeysDialogDoorsAdapter;
import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Model.Device;

import java.util.ArrayList;

/**
 * Dialog listing devices; setDevices and setDialogCallback must be called before it is shown,
 * since onCreateView passes both straight to the adapter. A dialog that Android restores on its own
 * has neither and closes itself.
 */
public class StayKeysDoorsFragment extends DialogFragment {

    private StayKeysFragment.DialogCallback dialogCallback;

    public void setDialogCallback(StayKeysFragment.DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    private ArrayList<Device> devices;

    /**
     * Keeps the caller's list reference, so the adapter displays that same list.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list exists only in memory and never in saved state. Without it there is nothing to
        // bind, so the dialog closes itself and inflates no view.
        if (devices == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.adapter_stay_key_dialog, container, false);

        RecyclerView devicesRecycle = view.findViewById(R.id.dialog_stay_key_dialog_recycle);
        devicesRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
        StayKeysDialogDoorsAdapter stayKeysDialogDoorsAdapter = new StayKeysDialogDoorsAdapter(devices, dialogCallback);
        devicesRecycle.setAdapter(stayKeysDialogDoorsAdapter);

        // requestFeature must come before the window gets content, or it throws. The try block
        // means a failure here is only logged and the inflated view is still returned. Such
        // failures include no dialog being attached, or the feature being requested too late.
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
