/*
 * Startup screen that sends the user to login, a Flutter guide page, a questionnaire web page, a
 * count-down page or the native home, based on the saved token and server data. init records
 * device info in PreferenceHelper. If a token exists, it chains getUserInfo with getConfig or
 * getUserEquipments, and their callbacks choose the destination and save user, dietitian and CGM
 * values. It also registers a MethodChannel handler on the shared Flutter engine so Flutter pages
 * can ask for native screens. onDestroy destroys that engine. PreferenceHelper.init must come
 * before any other PreferenceHelper call, and the engine must be prepared before the channel is
 * built.
 */
package com.veltefen.bighealthjava;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.ConfigBean;
import com.veltefen.bighealthjava.beans.UserBean;
import com.veltefen.bighealthjava.beans.UserEquipmensBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.LoginActivity;
import com.veltefen.bighealthjava.pages.JalreVoXueTangYiActivity;
import com.veltefen.bighealthjava.pages.WebViewActivity;
import com.veltefen.bighealthjava.umpush.PushHelper;
import com.veltefen.bighealthjava.utils.DateUtils;
import com.veltefen.bighealthjava.utils.EquipmentUtil;
import com.umeng.commonsdk.utils.UMUtils;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * httpRequest and showToast, used below, come from BaseActivity.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must run before any other PreferenceHelper call, including the device fields saved next.
        PreferenceHelper.init(getBaseContext());
        // The channel registered at the end of init reads FlutterTools.sFlutterEngine, so the
        // engine is prepared here first.
        FlutterTools.preWarmFlutterEngine(this);
        // 初始化设备信息Const.BH_DEVICE_ID
        PreferenceHelper.putString(Const.BH_DEVICE_ID, EquipmentUtil.getAndroidId(this));
        // These device values are rewritten on every init, so they follow system or app updates.
        PreferenceHelper.putString(Const.BH_MODEL, EquipmentUtil.getSystemModel());
        PreferenceHelper.putString(Const.BH_OS_TYPE, "android");
        PreferenceHelper.putString(Const.BH_OS_VER, EquipmentUtil.getSystemVersion());
        PreferenceHelper.putString(Const.BH_APP_VER, EquipmentUtil.getAppVersionName(this));

        // Without a saved token the user goes to login and this activity finishes; finish() does
        // not stop init, so the MethodChannel below is still registered.
        if (TextUtils.isEmpty(PreferenceHelper.getString(Const.BH_TOKEN))) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The request runs on the io scheduler and is observed on the main thread, as are the
            // nested requests, so every callback below runs on the main thread.
            httpRequest.getUserInfo().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverManager<BaseBean<UserBean>>() {
                        @Override
                        public void onSuccess(BaseBean<UserBean> bean) {
                            // A null user object leads to the same first guide page as a user who
                            // has not scanned a code.
                            if (bean.getObj() != null) {
                                // getType() is compared with null, so it returns a boxed Integer
                                // rather than an int.
                                if (bean.getObj().getOtherInformation().getCgmCheckCodeFactUser().getType() == null) { //没有扫码
                                    FlutterStartActivity.open(MainActivity.this, "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                } else {
                                    // Unboxed here; only 1 and 2 go on, and any other type gets
                                    // the first guide page, like an unscanned user.
                                    int userType = bean.getObj().getOtherInformation().getCgmCheckCodeFactUser().getType();
                                    if (userType == 1 || userType == 2) {
                                        // Saved as text, e.g. type 2 becomes "2".
                                        PreferenceHelper.putString(Const.BH_USER_TYPE, userType + "");

                                        // 获取答题类型
                                        if (bean.getObj().getOtherInformation().getQuestionnaireType().intValue() == 1) { //推送一个答题H5页面
                                            // Questionnaire type 1 opens the config's cover
                                            // questionnaire URL in a WebView, and type 2 opens its
                                            // CGM questionnaire URL; any other type goes on to the
                                            // begin-day check.
                                            httpRequest.getConfig().subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new ObserverManager<BaseBean<ConfigBean>>() {
                                                        @Override
                                                        public void onSuccess(BaseBean<ConfigBean> configBeanBaseBean) {
                                                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                                            intent.putExtra("URL", configBeanBaseBean.getObj().getQuestionnaireCoverUrl());
                                                            // This activity is not finished, so backing out of
                                                            // the WebView returns here.
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onDisposable(Disposable disposable) {
                                                        }

                                                        // A failed config request is ignored, leaving this
                                                        // screen shown with no route opened.
                                                        @Override
                                                        public void onFail(Throwable e) {
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                        }

                                                        @Override
                                                        public void onToast(String message) {
                                                        }
                                                    });
                                        } else if (bean.getObj().getOtherInformation().getQuestionnaireType().intValue() == 2) { //推送一个答题H5页面
                                            // Same flow as type 1, but with the CGM questionnaire
                                            // URL instead of the cover URL.
                                            httpRequest.getConfig().subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new ObserverManager<BaseBean<ConfigBean>>() {
                                                        @Override
                                                        public void onSuccess(BaseBean<ConfigBean> configBeanBaseBean) {
                                                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                                            intent.putExtra("URL", configBeanBaseBean.getObj().getQuestionnaireCgmUrl());
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onDisposable(Disposable disposable) {
                                                        }

                                                        @Override
                                                        public void onFail(Throwable e) {
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                        }

                                                        @Override
                                                        public void onToast(String message) {
                                                        }
                                                    });
                                        } else {
                                            // With no begin day, type 1 opens /index_prepare_two
                                            // and type 2 opens /index_prepare; each route string
                                            // is the path, a '|' and the saved token.
                                            if (bean.getObj().getBeginDay() == null) {
                                                // 没有约定好医生或者营养师没有约定好开始时间，进引导页
                                                if (userType == 1) {
                                                    FlutterStartActivity.open(MainActivity.this, "/index_prepare_two|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                } else {
                                                    FlutterStartActivity.open(MainActivity.this, "/index_prepare|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                }
                                            } else {

                                                // With a begin day set, the bound devices and the
                                                // date decide between the count-down page and the
                                                // native home.
                                                httpRequest.getUserEquipments().subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new ObserverManager<BaseBean<List<UserEquipmensBean>>>() {
                                                            @Override
                                                            public void onSuccess(BaseBean<List<UserEquipmensBean>> equipmentsBean) {

                                                                // Both flags start false, so an empty list, or one
                                                                // without the needed device, leads to the count-down
                                                                // page.
                                                                boolean shouhuanConnected = false;
                                                                boolean xuetangyiConnected = false;

                                                                // Entries are read in order and each one overwrites
                                                                // the flag for its device code, so with duplicates
                                                                // the last entry's bind status wins; codes other
                                                                // than "1" and "2" are ignored.
                                                                for (int i = 0; i < equipmentsBean.getObj().size(); i++) {
                                                                    UserEquipmensBean userEquipmensBean = equipmentsBean.getObj().get(i);
                                                                    // Code "1" drives xuetangyiConnected and the CGM
                                                                    // keys; code "2" drives shouhuanConnected only.
                                                                    if (userEquipmensBean.getOtherInformation().getDeviceDetail().getDeviceCode().equals("1")) {
                                                                        System.out.println("---->>>> 1 getCgmQrCode = "+userEquipmensBean.getCgmQrCode());
                                                                        System.out.println("---->>>> 1 getDeviceUniqueCode = "+userEquipmensBean.getDeviceUniqueCode());
                                                                        // BH_CGM_MONITOR starts as "false" for this device
                                                                        // and becomes "true" if either stored code differs
                                                                        // from the server's, which also stores the new code;
                                                                        // e.g. a stored QR code A1 and a server code B2 give
                                                                        // "true" and save B2.
                                                                        PreferenceHelper.putString(Const.BH_CGM_MONITOR, "false");
                                                                        if (!PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE).equals(userEquipmensBean.getCgmQrCode())) {
                                                                            PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, userEquipmensBean.getCgmQrCode());
                                                                            PreferenceHelper.putString(Const.BH_CGM_MONITOR, "true");
                                                                            System.out.println("---->>>>>>> AAAAAAAAAA");
                                                                        }
                                                                        if (!PreferenceHelper.getString(Const.BH_CGM_SEND_CODE).equals(userEquipmensBean.getDeviceUniqueCode())) {
                                                                            PreferenceHelper.putString(Const.BH_CGM_SEND_CODE,userEquipmensBean.getDeviceUniqueCode());//发送的编码就是设备的唯一编码
                                                                            PreferenceHelper.putString(Const.BH_CGM_MONITOR, "true");
                                                                            System.out.println("---->>>>>>> BBBBBBBB");
                                                                        }
                                                                        // Only bind status 1 counts as connected; the result
                                                                        // is also saved as the text "true" or "false".
                                                                        if (userEquipmensBean.getBindStatus().intValue() == 1) {
                                                                            PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "true");//已经连接
                                                                            xuetangyiConnected = true;
                                                                        } else {
                                                                            PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "false");//未连接
                                                                            xuetangyiConnected = false;
                                                                        }

                                                                    } else if (userEquipmensBean.getOtherInformation().getDeviceDetail().getDeviceCode().equals("2")) {
                                                                        if (userEquipmensBean.getBindStatus().intValue() == 1) {
                                                                            shouhuanConnected = true;
                                                                        } else {
                                                                            shouhuanConnected = false;
                                                                        }
                                                                    }
                                                                }

                                                                System.out.println("-->>> userType = "+userType);
                                                                System.out.println("-->>> shouhuanConnected = "+shouhuanConnected);
                                                                System.out.println("-->>> xuetangyiConnected = "+xuetangyiConnected);


                                                                // Type 1 needs a bound code "2" device and type 2
                                                                // needs a bound code "1" device; e.g. type 2 with
                                                                // only a bound code "2" device goes to the
                                                                // count-down page.
                                                                if ((userType == 1 && shouhuanConnected) || (userType == 2 && xuetangyiConnected)) {
                                                                    System.out.println("-->>> 进首页 ");

                                                                    // Today is formatted as yyyy-MM-dd in the default
                                                                    // locale and passed with getBeginDay() to
                                                                    // DateUtils.getSpaceDays.
                                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                                                    String today = sdf.format(new Date(System.currentTimeMillis()));
                                                                    int spaceDays = DateUtils.getSpaceDays(today, bean.getObj().getBeginDay());
                                                                    // A negative day count opens the count-down page;
                                                                    // zero or more saves the user and dietitian and
                                                                    // opens the native home.
                                                                    if (spaceDays < 0) {
                                                                        System.out.println("====>>>>> ABC5");
                                                                        FlutterStartActivity.open(MainActivity.this, "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                    } else {
                                                                        // Missing user or dietitian data is stored as empty
                                                                        // strings, which overwrites values saved by an
                                                                        // earlier run.
                                                                        if (bean.getObj().getUserMap() != null) {
                                                                            PreferenceHelper.putString(Const.BH_USER_ID, bean.getObj().getUserMap().getUserid().toString());
                                                                            PreferenceHelper.putString(Const.BH_USER_NAME, bean.getObj().getUserMap().getRealname());
                                                                            PreferenceHelper.putString(Const.BH_USER_AVATAR, bean.getObj().getUserMap().getPhoto());
                                                                        } else {
                                                                            PreferenceHelper.putString(Const.BH_USER_ID, "");
                                                                            PreferenceHelper.putString(Const.BH_USER_NAME, "");
                                                                            PreferenceHelper.putString(Const.BH_USER_AVATAR, "");
                                                                        }
                                                                        // The dietitian also needs a non-null userid,
                                                                        // because that value is turned into text with
                                                                        // toString().
                                                                        if (bean.getObj().getDietitianMap() != null && bean.getObj().getDietitianMap().getUserid() != null) {
                                                                            System.out.println("--->>> 1= " + bean.getObj().getDietitianMap().getUserid());
                                                                            System.out.println("--->>> 2= " + bean.getObj().getDietitianMap().getRealname());
                                                                            System.out.println("--->>> 3= " + bean.getObj().getDietitianMap().getPhoto());

                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_ID, bean.getObj().getDietitianMap().getUserid().toString());
                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, bean.getObj().getDietitianMap().getRealname());
                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, bean.getObj().getDietitianMap().getPhoto());
                                                                        } else {
                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "");
                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, "");
                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, "");
                                                                        }

                                                                        // MainActivity is not finished here, so it stays
                                                                        // under the home screen.
                                                                        Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                                                                        startActivity(intent);
                                                                    }

                                                                } else {
                                                                    System.out.println("-->>> 进等待页面 ");
                                                                    // An unbound required device sends the user to the
                                                                    // same count-down page as a future begin day.
                                                                    FlutterStartActivity.open(MainActivity.this, "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                }
                                                            }

                                                            @Override
                                                            public void onDisposable(Disposable disposable) {
                                                            }

                                                            @Override
                                                            public void onFail(Throwable e) {
                                                                // Without the device list the bound device is not confirmed.
                                                                FlutterStartActivity.open(MainActivity.this, "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                            }

                                                            @Override
                                                            public void onToast(String message) {
                                                            }
                                                        });

                                            }
                                        }
                                    } else {
                                        //没有扫描设备 ，就进引导页
                                        FlutterStartActivity.open(MainActivity.this, "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                    }
                                }
                            } else {
                                FlutterStartActivity.open(MainActivity.this, "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));
                            }
                        }

                        // A server message is shown as a toast, then the user goes to login and
                        // this activity finishes.
                        @Override
                        public void onToast(String message) {
                            showToast(MainActivity.this, message);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onDisposable(Disposable disposable) {
                        }

                        // Failures of getUserInfo are ignored, so the screen stays as it is and no
                        // route is opened.
                        @Override
                        public void onFail(Throwable e) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        }


        // Registered on every init, after either branch above; the channel name must match the one
        // the Flutter side calls.
        MethodChannel methodChannel = new MethodChannel(FlutterTools.sFlutterEngine.getDartExecutor().getBinaryMessenger(), "com.veltefen/count_down_channel");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Only jumpToNative is handled; any other method name is answered with
                // notImplemented.
                switch (call.method) {
                    case "jumpToNative":
                        // A missing or empty message does nothing. Otherwise the checks run in
                        // order: exactly login, exactly index, containing webview·, containing
                        // JalreVoActivity, and any other text is treated as a Flutter route.
                        if (!TextUtils.isEmpty(call.argument("message"))) {
                            System.out.println("--->>> MainActivity message = "+call.argument("message"));
                            if (call.argument("message").equals("login")) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                // This login jump does not finish MainActivity, unlike the login
                                // jump at startup.
                                MainActivity.this.startActivity(intent);

                            } else if (call.argument("message").equals("index")) {
                                Intent intent = new Intent(MainActivity.this, IndexActivity.class);
                                MainActivity.this.startActivity(intent);

                            } else if (call.argument("message").toString().contains("webview·")) {
                                // The message has the form webview·URL or webview·URL·userType and
                                // is split on the middle dot; e.g. webview·U·2 opens U and saves
                                // user type "2". A non-empty userid argument is saved first.
                                String userid = call.argument("userid");
                                if ((userid != null) && (userid.isEmpty() == false)) {
                                    PreferenceHelper.putString(Const.BH_USER_ID, userid);
                                }
                                String message = call.argument("message").toString();
                                String[] arr = message.split("·");
                                // With no third part only the URL is used, and the stored user
                                // type is left as it was.
                                if (arr.length > 2) {
                                    PreferenceHelper.putString(Const.BH_USER_TYPE, arr[2]);
                                }
                                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("URL", arr[1]);
                                MainActivity.this.startActivity(intent);

                            } else if (call.argument("message").toString().contains("JalreVoActivity")) {
                                //跳转美企雪糖衣查看血糖
                                Intent intent = new Intent(MainActivity.this, JalreVoXueTangYiActivity.class);
                                // The code and url arguments are converted with toString(), so
                                // both must be sent with this message.
                                intent.putExtra("code", call.argument("code").toString());
                                intent.putExtra("helpurl", call.argument("url").toString());
                                MainActivity.this.startActivity(intent);

                            } else {
                                //定义跳转方法
                                FlutterStartActivity.open(MainActivity.this, call.argument("message"));
                                // Opens the route, then creates an EventChannel named after the
                                // same message string; each time Flutter listens on it, it
                                // receives all of the call's arguments in one event.
                                EventChannel eventChannel = new EventChannel(FlutterTools.sFlutterEngine.getDartExecutor(),
                                        call.argument("message"));
                                eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                                    @Override
                                    public void onListen(Object arguments, EventChannel.EventSink events) {
                                        events.success(call.arguments);
                                    }

                                    @Override
                                    public void onCancel(Object arguments) {
                                    }
                                });

                            }

                        }
                        break;
                    default:
                        result.notImplemented();
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Flutter engine prepared in init when this activity is destroyed.
        FlutterTools.destroyEngine();
    }


    /**
     * Starts push only once the privacy policy flag is true; in the main process PushHelper.init
     * runs on a new thread, and in any other process it runs on the calling thread.
     */
    private void initUmengSDK() {
        if (!PreferenceHelper.getBoolean(Const.BH_PRIVACY_POLICY_AGREE, false)) {
            return;
        }
        if (UMUtils.isMainProgress(this)) {
            //建议在子线程中调用
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.getInstance().init(getApplicationContext());
                }
            }).start();
        } else {
            //若为en 进程(运行在后台的推送进程)，也进行U-Push的初始化
            PushHelper.getInstance().init(getApplicationContext());
        }
    }


}
