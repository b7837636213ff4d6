/*
 * Builds the settings screen: a back button, an app update check, two web pages, account write-off
 * and logout. The update check posts a JSON body with a fixed client id. If the server's version
 * code is higher than the installed one, it stores the download URL and shows the update dialog;
 * otherwise it shows a toast. Write-off and logout each open the shared confirmDialog. After
 * write-off (once the server accepts it) or logout, the app logs out of messaging, clears the same
 * six preference keys, starts LoginActivity and finishes this screen.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.UpdateBean;
import com.veltefen.bighealthjava.beans.WriteOffBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;
import com.veltefen.bighealthjava.utils.EquipmentUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SettingActivity extends BaseActivity {

    private ImageView backImg;
    private Button loginOutBtn;

    /**
     * These four rows are version update, privacy policy, user agreement and account write-off, in
     * that order, matching the view ids below.
     */
    private LinearLayout updateView, privacyView, shuomingView, zhuxiaoView;

    /**
     * Reassigned on every write-off or logout tap, so each listener's cancle dismisses the dialog
     * created by that tap.
     */
    private ConfirmDialog confirmDialog;


    @Override
    protected void init(Bundle savedInstanceState) {

        backImg = findViewById(R.id.back_img);
        loginOutBtn = findViewById(R.id.login_out_btn);

        updateView = findViewById(R.id.update_view);
        privacyView = findViewById(R.id.privace_view);
        shuomingView = findViewById(R.id.shuoming_view);
        zhuxiaoView = findViewById(R.id.zhuxiao_view);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*** 版本更新 ***/
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, Object> map = new HashMap<>();
                // The request body is the JSON object {"clientId":"7"}, with the value sent as a
                // string.
                map.put("clientId", "7");

                Gson gson = new Gson();
                String mapJson = gson.toJson(map);

                // Uses okhttp's RequestBody.create with a UTF-8 JSON media type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mapJson);

                // The request runs on an io thread and the result arrives on the main thread, so
                // the dialog and toast calls are made on the UI thread.
                httpRequest.getAppUpdate(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverManager<BaseBean<UpdateBean>>() {
                            @Override
                            public void onSuccess(BaseBean<UpdateBean> data) {
                                System.out.println("-->>> 1 = " + Integer.parseInt(data.getObj().getVersionCode()));
                                System.out.println("-->>> 2 = " + EquipmentUtil.getVersionCode(getApplicationContext()));
                                // Both sides are compared as integers: server 12 against installed
                                // 11 shows the dialog, and equal values show the toast. A
                                // non-numeric server code throws NumberFormatException.
                                if (Integer.parseInt(data.getObj().getVersionCode()) > EquipmentUtil.getVersionCode(getApplicationContext())) {
                                    // The download URL is saved before the dialog appears, so it
                                    // is in preferences while the dialog is shown.
                                    PreferenceHelper.putString(Const.BH_UPDATE_URL, data.getObj().getDownUrl());
                                    showUpdateDialog(data.getObj().getUpdateInfo());
                                } else {
                                    showToast(SettingActivity.this, "已是最新版本！");
                                }
                            }

                            // The failure, toast and finish callbacks are empty, so a failed
                            // update check shows nothing to the user.
                            @Override
                            public void onFail(Throwable e) {

                            }

                            @Override
                            public void onToast(String message) {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onDisposable(Disposable disposable) {

                            }
                        });
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebViewActivity receives the page through the TITLE and URL extras.
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "隐私政策");
                intent.putExtra("URL", "https://h5.health-app.example/cgm/#/privacy");
                startActivity(intent);
            }
        });

        shuomingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "用户协议");
                intent.putExtra("URL", "https://api.health-app.example/tool/vip#tip2");
                startActivity(intent);
            }
        });

        zhuxiaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDialog = new ConfirmDialog(SettingActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        // The write-off request sends no body. Nothing is cleared until onSuccess
                        // runs.
                        httpRequest.writeOff()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ObserverManager<BaseBean<WriteOffBean>>() {
                                    @Override
                                    public void onSuccess(BaseBean<WriteOffBean> data) {
                                        // The login screen opens only after the server accepts the
                                        // write-off, with the account's session ended as on
                                        // logout. finish removes this screen from the back stack.
                                        V2TIMManager.getInstance().logout(new V2TIMCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // TUIKit is uninitialised only after the messaging
                                                // logout succeeds. The empty onError leaves it
                                                // initialised, while the local clearing below still
                                                // runs.
                                                TUIKit.unInit();
                                            }

                                            @Override
                                            public void onError(int code, String msg) {

                                            }
                                        });
                                        // These six keys match the logout handler below; a key
                                        // added to one list must also be added to the other.
                                        PreferenceHelper.putString(Const.BH_TOKEN, "");
                                        PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, "");
                                        PreferenceHelper.putString(Const.BH_CGM_SEND_CODE, "");
                                        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "");
                                        PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, "");
                                        PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, "");
                                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onFail(Throwable e) {

                                    }

                                    @Override
                                    public void onToast(String message) {
                                        // Unlike the update check, this handler shows the server's
                                        // message to the user.
                                        showToast(SettingActivity.this, message);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onDisposable(Disposable disposable) {

                                    }
                                });
                    }

                    @Override
                    public void cancle() {
                        // Only cancle dismisses the dialog itself. ok leaves it open until the
                        // screen finishes or the request fails.
                        confirmDialog.dismiss();
                    }
                });
                // The trailing spaces in the message are part of the dialog text.
                confirmDialog.setMessage("确定要注销当前登录用户吗？注销后此用户的所以数据将被清空。                                         ");
                confirmDialog.setConfirm("注销");
                confirmDialog.setCancle("取消");
                // Touching outside does not close the dialog, so the user must choose one of its
                // two buttons.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        });


        /*** 退出登录 ***/
        loginOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDialog = new ConfirmDialog(SettingActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        // Logout is asynchronous. Preferences are cleared and LoginActivity starts
                        // without waiting for its callback.
                        V2TIMManager.getInstance().logout(new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                TUIKit.unInit();
                            }

                            @Override
                            public void onError(int code, String msg) {

                            }
                        });
                        PreferenceHelper.putString(Const.BH_TOKEN, "");
                        PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, "");
                        PreferenceHelper.putString(Const.BH_CGM_SEND_CODE, "");
                        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "");
                        PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, "");
                        PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, "");

                        // Starting LoginActivity and then calling finish takes this screen off the
                        // back stack, so back does not return to it.
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        finish();
                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });

                confirmDialog.setMessage("确定要退出登录当前用户吗？                                         ");
                confirmDialog.setConfirm("确认");
                confirmDialog.setCancle("取消");
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
