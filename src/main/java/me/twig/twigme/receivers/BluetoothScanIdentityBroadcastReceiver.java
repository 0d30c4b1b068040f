package me.twig.twigme.receivers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.twig.twigme.activities.ScanBluetoothIdentityActivity;
import me.twig.twigme.api.Constants;

/**
 * The Bluetooth events of ScanBluetoothIdentityActivity: once Bluetooth is on it starts the
 * discovery; each tag found (a device named with its tag id) is added; when the discovery ends,
 * the found tag ids are posted to NEARBY_TAGS_URL and Bluetooth is left as it was found.
 */
public class BluetoothScanIdentityBroadcastReceiver extends BroadcastReceiver {

    private final ScanBluetoothIdentityActivity activity;

    public BluetoothScanIdentityBroadcastReceiver(ScanBluetoothIdentityActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                activity.startDeviceScan(Constants.SCAN_BLUETOOTH_ONLY);
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                activity.addTag(device.getName());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.showScanProgress(false);
            activity.turnBluetoothOff();
            activity.fetchCards(false, Constants.NEARBY_TAGS_URL, "POST");
        }
    }
}
