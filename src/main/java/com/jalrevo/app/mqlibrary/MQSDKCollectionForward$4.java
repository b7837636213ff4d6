/*
 * Runnable whose run writes the stored characteristic through the GATT handle returned by
 * MQSDKCollectionForward.getBluetoothGatt, ignoring whether the write was queued; a null handle
 * throws NullPointerException.
 */
package com.jalrevo.app.mqlibrary;

import android.bluetooth.BluetoothGattCharacteristic;

class MQSDKCollectionForward$4 implements Runnable {
    final MQSDKCollectionForward forward;
    final BluetoothGattCharacteristic charaWrite;

    MQSDKCollectionForward$4(MQSDKCollectionForward forward, BluetoothGattCharacteristic charaWrite) {
        this.forward = forward;
        this.charaWrite = charaWrite;
    }


    public void run() {
        MQSDKCollectionForward.getBluetoothGatt(this.forward).writeCharacteristic(this.charaWrite);
    }
}
