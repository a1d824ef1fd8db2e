/*
 * Bottom sheet that hosts the device list: it inflates its own layout and places a fresh
 * DeviceFragment into that layout's container view through the child fragment manager.
 */
package com.cyrovia.md5.app.dlna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.szn.xmt.R;

public class BottomDeviceSheetDialog extends BottomSheetDialogFragment {

    public final void showDeviceFragment(View view) {
        // The child manager keeps the device list inside this sheet; commit only schedules the
        // change, so it runs once the view returned from onCreateView holds the container.
        getChildFragmentManager().beginTransaction().replace(R.id.container, new DeviceFragment()).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_device, container, false);
        setupViews();
        showDeviceFragment(view);
        setupListeners(view);
        return view;
    }

    public final void setupViews() {
    }

    public final void setupListeners(View view) {
    }
}
