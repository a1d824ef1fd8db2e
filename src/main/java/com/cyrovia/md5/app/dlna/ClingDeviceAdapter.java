/*
 * Binds discovered DLNA devices to list rows, showing each device's friendly name, the host of its
 * descriptor URL when it is a remote device, and a checkbox only on the row matching the device
 * selected in DeviceManager.
 */
package com.cyrovia.md5.app.dlna;

import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.manager.DeviceManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;

public class ClingDeviceAdapter extends BaseQuickAdapter<ClingDevice, BaseViewHolder> {

    public ClingDeviceAdapter(List<ClingDevice> devices) {
        super(R.layout.item_common_layout, devices);
    }

    public final boolean isCurrentDevice(ClingDevice device) {
        // Compares by device identity rather than by object, so a row still shows as selected when
        // the list holds a different ClingDevice instance for the same device.
        return device.getDevice().getIdentity().equals(DeviceManager.getInstance().getSelectedDevice().getDevice().getIdentity());
    }

    @Override
    public void convert(BaseViewHolder holder, ClingDevice device) {
        // A failure while reading the host is printed and swallowed, so the checkbox and name
        // below are still bound.
        try {
            final DeviceIdentity identity = device.getDevice().getIdentity();
            if (identity instanceof RemoteDeviceIdentity) {
                final RemoteDeviceIdentity remoteDi = (RemoteDeviceIdentity) identity;
                holder.setText(R.id.ipTv, remoteDi.getDescriptorURL().getHost());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches set visibility explicitly, because row views are reused and would
        // otherwise keep the previous device's checkbox state.
        if (isCurrentDevice(device)) {
            holder.setVisible(R.id.checkbox, true);
        } else {
            holder.setVisible(R.id.checkbox, false);
        }

        holder.setText(R.id.text_name,device.getDevice().getDetails().getFriendlyName());
    }
}
