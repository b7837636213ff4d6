/*
 * Lets the user grant or revoke access to band data through Huawei's health service. The grant
 * button opens WebViewActivity on an OAuth authorization page whose redirect carries the stored
 * user id. The cancel button asks for confirmation and then calls cancelHuaweiAuth. On a zero
 * result code it resets the stored connect state, removes the user's entries from the
 * "|"-separated binding record in PreferenceHelper, and closes the screen. The dialog is kept in a
 * field so that its own listener can dismiss it.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.CancelHuaweiBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MyHuaweiBandActivity extends BaseActivity {

    protected int getLayoutId() {
        return R.layout.activity_my_huawei_band;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The back arrow closes the screen without changing any stored state.
        ImageView imageView = findViewById(R.id.back_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mButton = findViewById(R.id.btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyHuaweiBandActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", "手环授权");
                        // The URL is built at tap time, so it picks up the user id stored in
                        // PreferenceHelper at that moment. It asks for an authorization code with
                        // offline access and a list of read scopes, and the redirect URL carries
                        // that user id as a query value.
                        intent.putExtra("URL",
                                "https://oauth-login.cloud.huawei.com/oauth2/v3/authorize?response_type=code&" +
                                        "access_type=offline&" +
                                        "state=state_parameter_passthrough_value&" +
                                        "client_id=YOUR_HUAWEI_CLIENT_ID&" +
                                        "redirect_uri=https://api.healthapp.example/hwapi/sntcallback?userId=" + PreferenceHelper.getString(Const.BH_USER_ID) + "&" +
                                        "scope=openid+https://www.huawei.com/healthkit/heightweight.read+https://www.huawei.com/healthkit/step.read+https://www.huawei.com/healthkit/distance.read+https://www.huawei.com/healthkit/speed.read+https://www.huawei.com/healthkit/calories.read+https://www.huawei" +
                                        ".com/healthkit/strength.read+https://www.huawei.com/healthkit/activity.read+https://www.huawei.com/healthkit/location.read+https://www.huawei.com/healthkit/sleep.read+https://www.huawei.com/healthkit/heartrate.read" +
                                        "+https://www.huawei.com/healthkit/stress.read+https://www.huawei.com/healthkit/nutrition.read+https://www.huawei.com/healthkit/activityrecord.read+https://www.huawei.com/healthkit/bloodpressure.read&" +
                                        "display=touch&t&");
                // Passes the name of the calling page as an extra for WebViewActivity to read.
                intent.putExtra("FROMPAGE", "TabMineFragment");

                startActivity(intent);

            }
        });

        mCancelButton = findViewById(R.id.cancel_btn);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and stores it in confirmDialog. Its listener reads
                // that field, so ok and cancle dismiss this same dialog.
                confirmDialog = new ConfirmDialog(MyHuaweiBandActivity.this, new ConfirmDialog.DialogListener() {
                    @Override
                    public void ok() {
                        // The dialog is dismissed before the request starts, so it is gone whether
                        // or not the request succeeds.
                        confirmDialog.dismiss();

                        httpRequest.cancelHuaweiAuth().subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new ObserverManager<BaseBean<CancelHuaweiBean>>() {
                                  @Override
                                  public void onSuccess(BaseBean<CancelHuaweiBean> baseBean) {
                                      // Only code 0 counts as success. Any other code leaves the
                                      // stored state untouched and the screen open.
                                      if (baseBean.getCode() == 0) {
                                          // The connect state is stored as the string "false", not
                                          // as a boolean.
                                          PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "false");

                                          // drop this user's entries from the "|"-separated binding record
                                          String Record = PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD);
                                          // An empty record is left as it is and nothing is
                                          // written back.
                                          if (Record.length() > 0) {
                                              // The "|" is escaped because split takes a regex. A
                                              // leading "|" produces an empty first element, which
                                              // the loop skips.
                                              String[] AryRecord = Record.split("\\|");
                                              if (AryRecord.length > 0) {
                                                  String strUserid = PreferenceHelper.getString(Const.BH_USER_ID);
                                                  String strTemp = "";
                                                  // The user's entries (user id + "true") are dropped,
                                                  // empty entries are skipped, and the rest are rejoined
                                                  // each with a leading "|". For example, "|u1true|u11true"
                                                  // for user "u1" becomes "|u11true".
                                                  for (int i = 0; i< AryRecord.length; i++) {
                                                     if (AryRecord[i].equals(strUserid + "true")) {
                                                         AryRecord[i] = "";
                                                     } else {
                                                         if (!AryRecord[i].isEmpty()) {
                                                             strTemp = strTemp + "|" +AryRecord[i];
                                                         }
                                                     }
                                                  }

                                                  // The record is written back even when nothing
                                                  // matched. Removing the only entry stores an empty
                                                  // string, as with "|u1true" for user "u1".
                                                  PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD, strTemp);
                                              }
                                          }

                                          // The screen closes only after both stored values have
                                          // been updated.
                                          finish();

                                      }
                                  }

                                  @Override
                                  public void onFail(Throwable throwable) {

                                  }

                                  @Override
                                  public void onToast(String message) {

                                  }

                                  @Override
                                  public void onDisposable(Disposable disposable) {

                                  }

                                  @Override
                                  public void onFinish() {

                                  }
                              });

                    }

                    @Override
                    public void cancle() {
                        confirmDialog.dismiss();
                    }
                });

                // Taps outside the dialog do not close it, so it ends only through one of its two
                // buttons.
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage("确定要取消授权吗？                                                ");
                confirmDialog.setCancle("再考虑一下");
                confirmDialog.setConfirm("确定");
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();

            }
        });

    }

    /**
     * Starts the authorization page in the web view.
     */
    private Button mButton;
    /**
     * Starts the confirm-then-revoke flow.
     */
    private Button mCancelButton;
    /**
     * The most recently built confirmation dialog, read by its own listener to dismiss it.
     */
    private ConfirmDialog confirmDialog;


}
