/*
 * Runnable holding a MQSDKCollectionForward and a characteristic; run passes the characteristic to
 * writeCharacteristic on the handle from getBluetoothGatt and drops the returned boolean, throwing
 * on a null handle.
 */
package com.jalrevo.app.mqlibrary;

import android.bluetooth.BluetoothGattCharacteristic;

class MQSDKCollectionForward$5 implements Runnable {
    final MQSDKCollectionForward forward;
    final BluetoothGattCharacteristic charaWrite;

    MQSDKCollectionForward$5(MQSDKCollectionForward forward, BluetoothGattCharacteristic charaWrite) {
        this.forward = forward;
        this.charaWrite = charaWrite;
    }


    public void run() {
        MQSDKCollectionForward.getBluetoothGatt(this.forward).writeCharacteristic(this.charaWrite);
    }
}
