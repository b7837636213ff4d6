/*
 * Hosts the app's main three-tab screen and runs start-up work around it. init warms the Flutter
 * engine, logs out of and reinitialises the IM UI kit, then wires a ViewPager2 that cannot be
 * swiped to a TabLayout whose custom tab views are restyled on selection. Each onResume binds the
 * push alias to the stored user id. For user type "2" with a stored meter-connected flag of
 * "true", it then walks the chain Bluetooth on, location permission, startCGMService. It also
 * requests the update check and the page pop-ups. onDestroy stops the background service started
 * there and releases the Flutter engine.
 */
package com.veltefen.bighealthjava.pages;

import android.Manifest.permission;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.PopBean;
import com.veltefen.bighealthjava.beans.UpdateBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;
import com.veltefen.bighealthjava.utils.DateUtils;
import com.veltefen.bighealthjava.utils.EquipmentUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;

import io.flutter.plugin.common.EventChannel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class IndexActivity extends BaseActivity {

    // 腾讯IM SDKAppID
    private static final int IM_SDK_APP_ID = 0;

    // 双击退出
    private boolean isExist = false;

    /**
     * Pages change only through the tabs, because swiping is disabled below and the mediator
     * switches pages on tab clicks.
     */
    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    /**
     * Backs the pager adapter by index, so its order (register, consult, mine) must match
     * positions 0–2 used by the mediator and both tab listeners.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Reassigned for every pop-up built in onResume, so after a response with several items it
     * refers only to the last dialog created.
     */
    private ConfirmDialog confirmDialog;

    /**
     * 延迟重置退出标志
     */
    Handler mHandler = new Handler(){
        // Any message clears the double-back flag; exit posts one 2000 ms after the first back
        // press, so a second press must come within that window to quit.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExist = false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version guard; with it the layout
        // draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Readies the shared engine that FlutterStartActivity and the EventChannel in the pop-up
        // handler rely on; onDestroy releases it.
        FlutterTools.preWarmFlutterEngine(this);

        // 腾讯IM初始化
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TUIKit.unInit();
            }

            @Override
            public void onError(int code, String error) {

            }
        });
        // Fresh SDK, face and general configs with default settings are attached to the kit's
        // shared config object before TUIKit.init consumes it.
        TUIKitConfigs configs = TUIKit.getConfigs();
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        configs.setSdkConfig(v2TIMSDKConfig);

        CustomFaceConfig customFaceConfig = new CustomFaceConfig();
        configs.setCustomFaceConfig(customFaceConfig);

        GeneralConfig generalConfig = new GeneralConfig();
        configs.setGeneralConfig(generalConfig);
        TUIKit.init(this, IM_SDK_APP_ID, configs);
        System.out.println("-->>>> 腾讯IM初始化 "+IM_SDK_APP_ID);

        viewPager2 = this.findViewById(R.id.view_page);
        tabLayout = this.findViewById(R.id.tab_layout);

        viewPager2.setUserInputEnabled(false); // 禁止滑动

        fragmentList.add(new TabRegisterFragment());
        fragmentList.add(new TabConsultFragment());
        fragmentList.add(new TabMineFragment());

        // createFragment hands back the pre-built instances rather than new ones, and getItemCount
        // follows the list size, so a new tab needs a fragment here plus a branch in each tab
        // callback and in the mediator.
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return fragmentList.size();
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // These views come from view_tab, set as the custom view by the mediator below;
                // each branch swaps in the selected icon and the accent text color.
                ImageView tabImg = tab.view.findViewById(R.id.tab_img);
                TextView tabTxt = tab.view.findViewById(R.id.tab_txt);

                // Tabs are matched by identity against getTabAt, so position 0 is register, 1
                // consult and 2 mine; a tab past index 2 would match no branch and stay unchanged.
                if (tab == tabLayout.getTabAt(0)) {
                    tabImg.setImageResource(R.mipmap.ic_register_selected);
                    tabTxt.setTextColor(getColor(R.color.color_08c2a9));
                    tabTxt.setText("登记");
                }
                else if (tab == tabLayout.getTabAt(1)) {
                    tabImg.setImageResource(R.mipmap.ic_consult_selected);
                    tabTxt.setTextColor(getColor(R.color.color_08c2a9));
                    tabTxt.setText("咨询");
                }
                else if (tab == tabLayout.getTabAt(2)) {
                    tabImg.setImageResource(R.mipmap.ic_mine_selected);
                    tabTxt.setTextColor(getColor(R.color.color_08c2a9));
                    tabTxt.setText("我的");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected: restores the unselected icon and grey text for whichever
                // tab just lost selection.
                ImageView tabImg = tab.view.findViewById(R.id.tab_img);
                TextView tabTxt = tab.view.findViewById(R.id.tab_txt);

                if (tab == tabLayout.getTabAt(0)) {
                    tabImg.setImageResource(R.mipmap.ic_register_unselected);
                    tabTxt.setTextColor(getColor(R.color.color_999999));
                    tabTxt.setText("登记");
                }
                else if (tab == tabLayout.getTabAt(1)) {
                    tabImg.setImageResource(R.mipmap.ic_consult_unselected);
                    tabTxt.setTextColor(getColor(R.color.color_999999));
                    tabTxt.setText("咨询");
                }
                else if (tab == tabLayout.getTabAt(2)) {
                    tabImg.setImageResource(R.mipmap.ic_mine_unselected);
                    tabTxt.setTextColor(getColor(R.color.color_999999));
                    tabTxt.setText("我的");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs once per tab when attach() creates the tabs. It inflates view_tab and sets the
        // starting look: position 0 is styled as selected, while the others only get unselected
        // icons and keep the layout's default text color.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setCustomView(R.layout.view_tab);
                ImageView tabImg = tab.view.findViewById(R.id.tab_img);
                TextView tabTxt = tab.view.findViewById(R.id.tab_txt);

                switch (position) {
                    case 0:
                        tabImg.setImageResource(R.mipmap.ic_register_selected);
                        tabTxt.setTextColor(getColor(R.color.color_08c2a9));
                        tabTxt.setText("登记");
                        break;
                    case 1:
                        tabImg.setImageResource(R.mipmap.ic_consult_unselected);
                        tabTxt.setText("咨询");
                        break;
                    case 2:
                        tabImg.setImageResource(R.mipmap.ic_mine_unselected);
                        tabTxt.setText("我的");
                        break;
                }
            }
        }).attach();


        // Makes tab 0 the selected one, which matches the selected styling the mediator gave
        // position 0.
        tabLayout.getTabAt(0).select();
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("--->>> IndexActivity OnResume");

        // Runs on every resume and registers the stored user id as a push alias of type "userId";
        // the result is only printed.
        PushAgent.getInstance(this).setAlias(
                PreferenceHelper.getString(Const.BH_USER_ID),
                "userId",
                new UPushAliasCallback() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        System.out.println("UMeng setUserAlias：" + isSuccess + ";" + message);
                    }
                });

        System.out.println("--->>> IndexActivity 用户类型 "+PreferenceHelper.getString(Const.BH_USER_TYPE));
        // CGM 设备
        if (PreferenceHelper.getString(Const.BH_USER_TYPE).equals("2")) {

            // Reached only for user type "2"; the chain below continues only if the stored meter
            // connect state is the string "true".
            System.out.println("--->>> CGM用户 血糖仪连接 "+PreferenceHelper.getString(Const.BH_XUETANGYI_CONNECT_STATE));
            if (PreferenceHelper.getString(Const.BH_XUETANGYI_CONNECT_STATE).equals("true")) {

                System.out.println("--->>> CGM连接状态：true");
                // A null default adapter means the device has no Bluetooth, and the whole CGM path
                // is then skipped without any prompt.
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter != null) {
                    if (mAdapter.isEnabled()) { // 蓝牙已打开
                        System.out.println("--->>>> 蓝牙已经打开");
                        checkLocationPermission();
                    }
                    else { // 蓝牙未打开, 提示去打开蓝牙
                        System.out.println("--->>>> 蓝牙已经关闭");
                        // The prompt cannot be cancelled. Confirming tries to enable the adapter
                        // directly and goes on to the location check only if that reports success.
                        // Cancelling leaves the service unstarted until the next resume.
                        new AlertDialog.Builder(this)
                                .setMessage("为了获取血糖仪的数据，需打开蓝牙来连接设备")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        boolean success = turnOnBluetooth();

                                        if (success) { // 打开成功
                                            System.out.println("--->>>> 打开蓝牙成功");
                                            checkLocationPermission();
                                        }
                                        else { // 打开失败
                                            System.out.println("--->>>> 打开蓝牙失败");

                                        }
                                    }
                                }) // 设置确认按钮

                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        }

        // Update check posts {"clientId":"7"} as JSON on the IO scheduler; results come back on
        // the main thread because onSuccess may show a dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("clientId", "7");
        String strEntity = new Gson().toJson(params);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
        httpRequest.getAppUpdate(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverManager<BaseBean<UpdateBean>>() {
                    @Override
                    public void onDisposable(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseBean<UpdateBean> baseModel) {
                        // The server version code is a string and is parsed before comparison with
                        // the installed one. For example, server "12" against installed 11 stores
                        // the download URL and shows the dialog, while 11 against 11 does nothing.
                        if (Integer.parseInt(baseModel.getObj().getVersionCode()) > EquipmentUtil.getVersionCode(getApplicationContext())) {
                            PreferenceHelper.putString(Const.BH_UPDATE_URL, baseModel.getObj().getDownUrl());
                            showUpdateDialog(baseModel.getObj().getUpdateInfo());
                        }
                    }

                    @Override
                    public void onToast(String msg) {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });


        // Pop-up request for page code "index"; each PopBean returned becomes its own
        // ConfirmDialog, so several items open several dialogs at once.
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("pageCode", "index");
        String strEntity2 = new Gson().toJson(params2);
        RequestBody requestBody2 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity2);
        httpRequest.getPop(requestBody2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverManager<BaseBean<List<PopBean>>>() {
                    @Override
                    public void onDisposable(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseBean<List<PopBean>> baseModel) {
                        // A null list means no pop-ups; an empty list simply skips the loop.
                        if (baseModel.getObj() == null) {
                            return;
                        }

                        for (int i = 0; i < baseModel.getObj().size(); i++) {
                            PopBean popBean = baseModel.getObj().get(i);
                            // The one-element array gives the listener a final handle to its own
                            // dialog, since the dialog is not yet assigned when the anonymous
                            // listener is created.
                            ConfirmDialog[] popDialog = new ConfirmDialog[1];
                            confirmDialog = popDialog[0] = new ConfirmDialog(IndexActivity.this, new ConfirmDialog.DialogListener() {
                                @Override
                                public void ok() {
                                    // 页面跳转
                                    System.out.println("--->>> OK");
                                    // Only type 1 with router code 1 navigates. It opens the
                                    // Flutter blood-sugar page and registers an EventChannel on
                                    // the same route name, which sends the day and user-mission-id
                                    // map. Any other item just dismisses.
                                    if (popBean.getType() == 1) {
                                        if (popBean.getAppRouterCode() == 1) { // 弹出血糖输入页面

                                            Map call = new HashMap();
                                            call.put("day", DateUtils.getCurrentDay());
                                            call.put("id", popBean.getAppParameters().getUserMissionId().toString());
                                            System.out.println("call = "+call.toString());
                                            FlutterStartActivity.open(IndexActivity.this, "/registerBloodSugarPage");
                                            // The channel name must match the one the Flutter page
                                            // listens on. The map is sent by events.success only
                                            // when onListen fires, not at registration.
                                            new EventChannel(FlutterTools.sFlutterEngine.getDartExecutor(), "/registerBloodSugarPage").setStreamHandler(
                                                    new EventChannel.StreamHandler() {
                                                        @Override
                                                        public void onListen(Object arguments, EventChannel.EventSink events) {
                                                            events.success(call);
                                                        }

                                                        @Override
                                                        public void onCancel(Object arguments) {

                                                        }
                                                    }
                                            );

                                        }
                                    }

                                    // Every confirm path ends by dismissing its own dialog through
                                    // the array handle, whatever the item type.
                                    popDialog[0].dismiss();
                                }

                                @Override
                                public void cancle() {
                                    System.out.println("--->>> CANCLE");
                                    popDialog[0].dismiss();
                                }
                            });
                            // Title, message and button text all come from the server item;
                            // outside touches are disabled so the user must press confirm or
                            // cancel.
                            confirmDialog.setTitle(popBean.getTitle());
                            confirmDialog.setMessage(popBean.getContent());
                            confirmDialog.setConfirm(popBean.getBtn());
                            confirmDialog.setCanceledOnTouchOutside(false);
                            confirmDialog.show();
                        }
                    }

                    @Override
                    public void onToast(String msg) {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 退出应用时执行
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the CGM background service started in startCGMService; stopService on a service
        // that is not running has no effect.
        Intent intent = new Intent(getApplicationContext(), MyServer2.class);
        stopService(intent);

        // Releases the shared Flutter engine warmed in init; LoginActivity pairs warm-up and
        // release the same way.
        FlutterTools.destroyEngine();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown here; exit decides between showing a toast and
        // quitting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: a press at 0 s sets the flag and shows a toast. A press at 1.5 s finds the flag
        // still set and quits. A press at 2.5 s instead finds it cleared by the handler and shows
        // the toast again.
        if (!isExist) {
            isExist = true;
            showToast(getBaseContext(),"再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Goes to the home screen first, then System.exit(0) ends the whole process.
            Intent intent= new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    /**
     * Returns true only when an adapter exists and enable() accepts the request; a missing adapter
     * yields false.
     */
    public boolean turnOnBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        boolean success = false;
        if (btAdapter != null) {success = btAdapter.enable();}
        return success;

    }

    private void checkLocationPermission() {
        // Only ACCESS_FINE_LOCATION is checked; when it is already granted, the service starts at
        // once with no prompt.
        if (ContextCompat.checkSelfPermission(IndexActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("---->>>> 没有 位置权限");
            new AlertDialog.Builder(this)
                    .setMessage("为了获取血糖仪的数据，需打开定位权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 566 ties this request to onRequestPermissionsResult,
                            // and the order BLUETOOTH then location fixes the indexes read there.
                            ActivityCompat.requestPermissions(IndexActivity.this,
                                    new String[]{
                                            permission.BLUETOOTH,
                                            permission.ACCESS_FINE_LOCATION
                                    },
                                    566);
                        }
                    }) // 设置确认按钮

                    .setCancelable(false)
                    .show();
        }
        else { // 已经打开位置权限
            startCGMService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 566) {
            // A result with fewer than two entries, such as an interrupted request, is ignored and
            // leaves the service unstarted.
            if (grantResults.length > 1) {
                // Index 1 is the ACCESS_FINE_LOCATION result; index 0 is BLUETOOTH.
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startCGMService();
                }
                else {
                    showToast(IndexActivity.this, "权限申请失败");
                }
            }
        }
    }

    private void startCGMService() {
        // Passes the stored token to the background service as the "token" extra.
        Intent intent = new Intent(getApplicationContext(),MyServer2.class);
        intent.putExtra("token", PreferenceHelper.getString(Const.BH_TOKEN));
        startService(intent);

        System.out.println("--->>> 开启后台服务 BH_CGM_MONITOR = "+PreferenceHelper.getString(Const.BH_CGM_MONITOR));
        // When the monitor pref is "true", the meter library is initialised and a data sync is
        // started; the returned status code is only printed.
        if (PreferenceHelper.getString(Const.BH_CGM_MONITOR).equals("true")) {
            System.out.println("--->>> CGM 重新同步");
            JalreVoClass.getInstance().cgmInit(getApplicationContext());
            int status = JalreVoClass.getInstance().cgmGetData(getApplicationContext());
            System.out.println("--->>>> 同步code = "+status);
        }
    }
}
