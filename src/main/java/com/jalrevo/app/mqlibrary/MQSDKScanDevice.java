/*
 * Scans for Bluetooth LE devices whose names start with "O" and serves them as JSON text. ToScan
 * checks the flags in the state table and resets the device list and the JSON array. It then gets
 * the adapter and calls scanDevice, which starts the scan and submits a watcher that stops it once
 * a device turns up or 2000 ms pass. scanCallback appends each new match to mDatas and a bleId and
 * mac object to Jsonarray_SendData, and GetScanResult wraps that array. ToScan returns 200 right
 * after starting the scan, so matches show up only in later GetScanResult calls.
 */
package com.jalrevo.app.mqlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.widget.Toast;

import com.MQdatahelper.DatabaseSqliteHelper;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQSDKScanDevice {

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	/**
	 * Time in milliseconds when the scan started, set only if the adapter is enabled. With
	 * Bluetooth off the watcher compares against the previous value instead.
	 */
	private long overtime;
	private Context context_get;
	private int Verification = 0;
	private int Wear=0;
	private int SensorBatchState=0;  
	private List<BluetoothDevice> mDatas;
	private File database, myfile;
	
	/**
	 * Replaced by each ToScan and appended to by scanCallback, so GetScanResult shows only matches
	 * from the latest scan.
	 */
	JSONArray Jsonarray_SendData;
	JSONObject Json_SendData1;
	JSONObject Json_SendData2;
	

	// Written by the watcher thread, read by ToScan.
	private volatile Boolean isScaning = false;

	private static boolean isLocServiceEnable(Context context) {

		// 判断GPS定位或网络定位是否开启
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps || network) {
			return true;
		}

		return false;
	}
	
	/**
	 * The spin ends at once on this path, because ToScan has already returned 401 unless
	 * Verification is 1.
	 */
	private void scanDevice(){
		
		//校验已由ToScan完成，未校验时ToScan返回401
		while(Verification != 1);
		
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		// The scan starts only when Bluetooth is on, but the watcher below is submitted either
		// way.
		if(mBluetoothAdapter.isEnabled()){
			overtime = System.currentTimeMillis();
			//扫描传感器
			mBluetoothAdapter.startLeScan(scanCallback);
			
		}
		//开启线程，发现设备或超时后关闭扫描
		executorService.submit(new Runnable() {
	        // Busy-waits until mDatas holds a device or 2000 ms have passed since overtime, then
	        // stops the scan. It clears isScaning so that the next ToScan on API 21 or later
	        // starts a new scan.
	        public void run() {
			while(mDatas.size() == 0 && System.currentTimeMillis() - overtime < 2000);
	        	mBluetoothAdapter.stopLeScan(scanCallback);
	        	isScaning = false;
	        }
	});
		executorService.shutdown();
	}
	
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			//只记录名称以“O”开头的设备
			if (!mDatas.contains(device)) {
				String name = device.getName();
				// Names shorter than three characters are skipped. For example "O1" is ignored,
				// while "OX1" is kept.
				if(name!=null&&name.length()>2)
				if(name.substring(0,1).equals("O")){
					//配置Json
					mDatas.add(device);   
					try {
					Json_SendData1 = new JSONObject();
					Json_SendData1.put("bleId", device.getName());
					Json_SendData1.put("mac", device.getAddress());
						Jsonarray_SendData.put(Json_SendData1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};
	
	// 获得扫描结果
	public String GetScanResult(Context context){
	
	    context_get = context;	   
		String scanresult=null;
		// Every device found since the last ToScan, as {"code":200,"result":[..]}; while there is
		// none, {"code":500,"result":"null"}.
		if(Jsonarray_SendData == null || Jsonarray_SendData.length()<1){
			return "{\"code\":500,\"result\":\"null\"}";
		}
		scanresult = "{\"code\":200,\"result\":" + Jsonarray_SendData.toString() + "}";
		return scanresult;
	}
	
	// 扫描设备
	public int ToScan(int WOT,Context context){	
	
		context_get = context;
		
	     DatabaseSqliteHelper dsh = new DatabaseSqliteHelper(context_get, database, null, 1);
	     SQLiteDatabase sdb = dsh.getWritableDatabase();
	     // Same flag column that MQSDKEndMonitor reads; anything other than 1 returns 401 before
	     // any Bluetooth work.
	     Verification = (int) DatabaseUtils.longForQuery(sdb, "select fwLAWmiPvJ from HyTAXzXnvbRrjTQA where ID=?", new String[]{"1"});
	   
	  //未校验则不执行（任何界面编号）
	    if(Verification != 1) {
	    	sdb.close();
	       	return 401;
	    }
	    
	   // Takes the first row returned, with no selection. Its DbQEWBXSeO must be "1", the value
	   // MQSDKInit writes after a successful check, or the call returns 402.
	   Cursor cursor1 = sdb.query("HyTAXzXnvbRrjTQA",new String[]{"DbQEWBXSeO","sYYVXbciDG"},null,null,null,null,null);
	   cursor1.moveToFirst();
	   //未初始化
	   if(!"1".equals(cursor1.getString(0))){
	    	cursor1.close();
	    	sdb.close();
		  	return 402;
	   }
	   cursor1.close();
	   sdb.close();
	  	   	
		  //解决手机兼容问题
		if (!isLocServiceEnable(context)) {

			// Only a prompt: the scan still proceeds when location services are off.
			Toast.makeText(context, "请开启定位", Toast.LENGTH_SHORT).show();

		}
		   
		//初始化：mDatas
		// The scan callback adds to it while the watcher thread reads its size.
		mDatas = Collections.synchronizedList(new LinkedList<BluetoothDevice>());
		//初始化：Json对象


		Jsonarray_SendData = new JSONArray();

		// 版本判断，扫描方式
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			
			// 初始化 Bluetooth adapter
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				// If a scan is still marked as running, this call only clears the mark, starts
				// nothing, and still returns 200.
				if (!isScaning) {
					/* 开始扫描 */
					isScaning = true;
					scanDevice();
				} else {
					/* 结束扫描 */
					isScaning = false;
				}

			} else {

				// 初始化 Bluetooth adapter
				mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = mBluetoothManager.getAdapter();

				// On API 18 to 20 the scan starts without checking isScaning.
				scanDevice();
			}
			
		}	else {
			
			// On API 17 and below the call returns 506 without scanning.
			return 506;
		} 
	return 200;	
}
	
}
