/*
 * Runs the last login step, where the user types the SMS code for a phone number passed in by the
 * previous screen and is then routed to a start page chosen from account data. init prewarms the
 * shared Flutter engine and registers two method channels on it, so Flutter pages can ask the
 * native side to open web views, native activities or other Flutter routes. onViewCreated wires
 * the code input, the resend link and the login button, and restarts the resend countdown from the
 * seconds handed over in the arguments. The login click chains requests: login, then user info,
 * then config or the equipment list, and each result chooses the next step. mCountNum and
 * disposable are shared by the countdown, the back button and onDestroy, which disposes the timer
 * and destroys the engine.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.ConfigBean;
import com.veltefen.bighealthjava.beans.LoginBean;
import com.veltefen.bighealthjava.beans.MsgCodeBean;
import com.veltefen.bighealthjava.beans.UserBean;
import com.veltefen.bighealthjava.beans.UserEquipmensBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.ObserverManager;
import com.veltefen.bighealthjava.utils.DateUtils;
import com.tuo.customview.VerificationCodeView;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * httpRequest and showToast are not declared here and come from the superclass chain, as do the
 * init and getLayoutId hooks overridden below.
 */
public class LoginThirdFragment extends BaseFragment {

    /**
     * Read from the "PHONE_NUM" argument; shown in the header and sent as "phone" in both the
     * resend and the login request.
     */
    private String phoneNum;

    private TextView phoneTxt;
    private TextView countDownTxt;

    /**
     * Seconds left before a resend is allowed. Every countdown tick writes it, onComplete sets it
     * to 0, and the back button hands it on as "count_num" so the previous screen can continue
     * from the same number.
     */
    private int mCountNum;
    /**
     * Subscription of the running countdown; countDown disposes the old one before starting a new
     * timer, and onDestroy disposes whatever is left.
     */
    private Disposable disposable;

    /**
     * Running count of inputComplete callbacks minus deleteContent callbacks; the login button is
     * enabled only once it reaches 4.
     */
    private int vCodeNum = 0;
    private VerificationCodeView codeView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The channels below are registered on FlutterTools.sFlutterEngine right after this call,
        // so their handlers live on that engine instance, and onDestroy tears the same engine down
        // with destroyEngine.
        FlutterTools.preWarmFlutterEngine(getContext());

        // Only "jumpToNative" is handled on this channel; any other method gets
        // result.notImplemented(), so the Dart caller sees that outcome instead of waiting for an
        // answer.
        new MethodChannel(FlutterTools.sFlutterEngine.getDartExecutor().getBinaryMessenger(), "com.example/login_channel"//渠道标志
        ).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "jumpToNative": //协议页

                        // A null arguments object and an empty or missing "message" both lead to
                        // the same toast; only a non-empty message is used, and it is taken as the
                        // URL of the agreement page shown in WebViewActivity.
                        if (call.arguments != null) {
                            if (TextUtils.isEmpty(call.<String>argument("message"))) {
                                showToast(getContext(), "回调参数为空");
                            } else {

                                System.out.println("--->>>>> 用户协议");
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("TITLE", "用户协议");
                                intent.putExtra("URL", call.argument("message").toString());
                                getContext().startActivity(intent);
                            }
                        } else {
                            showToast(getContext(), "回调参数为空");
                        }

                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });

        // Navigation dispatcher for Flutter pages: the "message" argument names the target, and
        // the branches below pick a native login, index, web view, device activity or another
        // Flutter route.
        new MethodChannel(FlutterTools.sFlutterEngine.getDartExecutor().getBinaryMessenger(), "com.veltefen/count_down_channel"//渠道标志
        ).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "jumpToNative":
                        // With an empty or missing message none of the branches runs and the call
                        // simply ends at the break.
                        if (!TextUtils.isEmpty(call.<String>argument("message"))) {
                            // Exact matches are tested before the contains checks, so "login" and
                            // "index" never fall through to the webview or JalreVoActivity branches.
                            // A message matching none of them is treated as a Flutter route.
                            if (call.argument("message").equals("login")) {
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            } else if (call.argument("message").equals("index")) {
                                startActivity(new Intent(getContext(), IndexActivity.class));
                            } else if (call.argument("message").toString().contains("webview·")) {
                                // The message format is "webview·<url>" or "webview·<url>·<user
                                // type>", split on the middle dot "·". Index 1 is the page to
                                // open. Index 2, when present, is stored as the global user type
                                // before the page opens, and a non-empty "userid" argument as the
                                // user id.
                                String userid = call.argument("userid");
                                if ((userid != null) && (userid.isEmpty() == false)) {
                                    PreferenceHelper.putString(Const.BH_USER_ID, userid);
                                }
                                String[] strings = call.argument("message").toString().split("·");
                                // Only a third part overwrites the stored user type; a message
                                // with just "webview·" and a URL leaves the stored type as it was.
                                if (strings.length > 2) {
                                    PreferenceHelper.putString(Const.BH_USER_TYPE, strings[2]);
                                }
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("URL", strings[1]);
                                startActivity(intent);
                            } else if (call.argument("message").toString().contains("JalreVoActivity")) {
                                // The "code" and "url" arguments of the call are forwarded as the
                                // extras "code" and "helpurl" of the new activity.
                                Intent intent = new Intent(getContext(), JalreVoXueTangYiActivity.class);
                                intent.putExtra("code", call.argument("code").toString());
                                intent.putExtra("helpurl", call.argument("url").toString());
                                getContext().startActivity(intent);
                            } else {
                                // The message itself is the route string handed to
                                // FlutterStartActivity.
                                FlutterStartActivity.open(getContext(), call.<String>argument("message"));

                                // An event channel named after the same route is registered each
                                // time; when the Dart side starts listening, it receives the
                                // complete arguments of this method call as one event. onCancel
                                // has nothing to release because the handler keeps no state.
                                new EventChannel(FlutterTools.sFlutterEngine.getDartExecutor(), call.<String>argument("message")
                                ).setStreamHandler(new EventChannel.StreamHandler() {
                                    @Override
                                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                                        eventSink.success(call.arguments);

                                    }

                                    @Override
                                    public void onCancel(Object o) {

                                    }
                                });
                            }
                        }
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        // Layout resource that the superclass inflates for this fragment.
        return R.layout.fragment_login_third;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments bundle. A missing "count_num" reads as 0,
        // and countDown(0) finishes without a tick, so the resend link is clickable right away.
        phoneNum = getArguments().getString("PHONE_NUM");

        mCountNum = getArguments().getInt("count_num");

        ImageView backImg = view.findViewById(R.id.back_img);
        // Going back passes the current mCountNum as "count_num", so the second login screen
        // receives the seconds still left on this screen's timer.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("count_num", mCountNum);
                Navigation.findNavController(view).navigate(R.id.action_loginfragmentthird_to_loginfragmentsecond, bundle);
            }
        });

        phoneTxt = view.findViewById(R.id.phone_txt);
        // The header text is the string12 resource followed directly by the phone number.
        phoneTxt.setText(getString(R.string.string12) + phoneNum);
        countDownTxt = view.findViewById(R.id.count_down_txt);

        Button loginBtn = view.findViewById(R.id.login_btn);

        codeView = view.findViewById(R.id.icv);

        codeView.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The button follows the counter: callbacks raise it 0→1→2→3 with the button
                // disabled, the fourth raises it to 4 and enables it, and any callback at 4 or
                // more only keeps it enabled without counting further.
                if (vCodeNum < 4) {
                    vCodeNum = vCodeNum + 1;
                    if (vCodeNum == 4) {
                        loginBtn.setEnabled(true);
                    } else {
                        loginBtn.setEnabled(false);

                    }
                } else {
                    loginBtn.setEnabled(true);
                }
            }

            @Override
            public void deleteContent() {
                // Each deletion lowers the counter by one and disables the button, so four
                // completions must be counted again before login is possible.
                vCodeNum = vCodeNum - 1;
                loginBtn.setEnabled(false);
            }
        });

        // Tapping the countdown text asks the server to resend the code; it only reacts once
        // onComplete has made it clickable again.
        countDownTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("phone", phoneNum);
                Gson gson = new Gson();
                // The body is the JSON object {"phone": phoneNum} sent as application/json with
                // UTF-8.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestMap));

                // The request runs on the IO scheduler and the callbacks on the main thread, where
                // the toast and the countdown text are updated.
                httpRequest.getMsgCode(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverManager<BaseBean<MsgCodeBean>>() {
                            @Override
                            public void onDisposable(Disposable d) {

                            }

                            @Override
                            public void onSuccess(BaseBean<MsgCodeBean> msgCodeBeanBaseBean) {

                                // countDown(61) makes intervalRange emit 0..60, which the map
                                // turns into 60..0, so the text shows 60 first and 0 last before
                                // onComplete re-enables the link.
                                countDown(61);
                                showToast(getContext(), "验证码重发成功");
                            }

                            @Override
                            public void onFail(Throwable e) {

                            }

                            @Override
                            public void onToast(String toast) {
                                showToast(getContext(), toast);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });

            }
        });

        // The code is sent only when the user taps the button, which the input listener enables
        // once the counter reaches 4.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("phone", phoneNum);
                // The request carries phone, the typed code from the view and the fixed login type
                // "code".
                requestMap.put("code", codeView.getInputContent());
                requestMap.put("type", "code");
                Gson gson = new Gson();
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(requestMap));

                httpRequest.Login(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ObserverManager<BaseBean<LoginBean>>() {
                            @Override
                            public void onDisposable(Disposable d) {

                            }

                            @Override
                            public void onSuccess(BaseBean<LoginBean> loginBeanBaseBean) {
                                // The access token is stored before the user-info request, and
                                // every Flutter route opened below is built as "route|" followed
                                // by this stored token.
                                PreferenceHelper.putString(Const.BH_TOKEN, loginBeanBaseBean.getObj().getAccessToken());

                                // User info decides the start page: no data or no user type opens
                                // the zero preparation route; types 1 and 2 continue through
                                // questionnaire, begin day and device checks; any other type opens
                                // the zero preparation route as well.
                                httpRequest.getUserInfo()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new ObserverManager<BaseBean<UserBean>>() {
                                            @Override
                                            public void onDisposable(Disposable d) {

                                            }

                                            @Override
                                            public void onSuccess(BaseBean<UserBean> userBeanBaseBean) {
                                                if (userBeanBaseBean.getObj() != null) {
                                                    // A null type is checked first because the next
                                                    // branch unboxes it into an int.
                                                    if (userBeanBaseBean.getObj().getOtherInformation().getCgmCheckCodeFactUser().getType() == null) {
                                                        FlutterStartActivity.open(getContext(), "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                    } else {
                                                        int userType = userBeanBaseBean.getObj().getOtherInformation().getCgmCheckCodeFactUser().getType();
                                                        // Only user types 1 and 2 get stored and go on;
                                                        // anything else, for example 3, falls to the zero
                                                        // preparation route further down.
                                                        if (userType == 1 || userType == 2) {
                                                            //作为全局
                                                            PreferenceHelper.putString(Const.BH_USER_TYPE, userType + "");

                                                            //先进入评估页面
                                                            if (userBeanBaseBean.getObj().getOtherInformation().getQuestionnaireType() == 1) {
                                                                // Questionnaire type 1 fetches the config and opens
                                                                // its cover questionnaire URL in WebViewActivity;
                                                                // the other checks are skipped for this login.
                                                                httpRequest.getConfig()
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new ObserverManager<BaseBean<ConfigBean>>() {
                                                                            @Override
                                                                            public void onDisposable(Disposable d) {

                                                                            }

                                                                            @Override
                                                                            public void onSuccess(BaseBean<ConfigBean> configBeanBaseBean) {
                                                                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                                                                intent.putExtra("URL", configBeanBaseBean.getObj().getQuestionnaireCoverUrl());
                                                                                startActivity(intent);
                                                                            }

                                                                            @Override
                                                                            public void onFail(Throwable e) {

                                                                            }

                                                                            @Override
                                                                            public void onToast(String toast) {
                                                                                showToast(getContext(), toast);
                                                                            }

                                                                            @Override
                                                                            public void onFinish() {

                                                                            }
                                                                        });
                                                            } else if (userBeanBaseBean.getObj().getOtherInformation().getQuestionnaireType() == 2) {
                                                                // Questionnaire type 2 does the same with the CGM
                                                                // questionnaire URL from the config.
                                                                httpRequest.getConfig()
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new ObserverManager<BaseBean<ConfigBean>>() {
                                                                            @Override
                                                                            public void onDisposable(Disposable d) {

                                                                            }

                                                                            @Override
                                                                            public void onSuccess(BaseBean<ConfigBean> configBeanBaseBean) {
                                                                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                                                                intent.putExtra("URL", configBeanBaseBean.getObj().getQuestionnaireCgmUrl());
                                                                                startActivity(intent);
                                                                            }

                                                                            @Override
                                                                            public void onFail(Throwable e) {

                                                                            }

                                                                            @Override
                                                                            public void onToast(String toast) {
                                                                                showToast(getContext(), toast);
                                                                            }

                                                                            @Override
                                                                            public void onFinish() {

                                                                            }
                                                                        });
                                                            } else if (userBeanBaseBean.getObj().getBeginDay() == null) {

                                                                //进入前置引导页
                                                                if (userType == 1) {
                                                                    // Without a begin day, type 1 users get the
                                                                    // "/index_prepare_two" route and type 2 users the
                                                                    // "/index_prepare" route.
                                                                    FlutterStartActivity.open(getContext(), "/index_prepare_two|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                } else {
                                                                    FlutterStartActivity.open(getContext(), "/index_prepare|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                }

                                                            } else {
                                                                //获取用户设备测量设备

                                                                httpRequest.getUserEquipments()
                                                                        .subscribeOn(Schedulers.io())
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new ObserverManager<BaseBean<List<UserEquipmensBean>>>() {
                                                                            @Override
                                                                            public void onDisposable(Disposable d) {

                                                                            }

                                                                            @Override
                                                                            public void onSuccess(BaseBean<List<UserEquipmensBean>> listBaseBean) {
                                                                                // meqqState ends as the bind state of the device
                                                                                // with code "1", isOneBind as that of the device
                                                                                // with code "2"; both stay false if no such device
                                                                                // is listed.
                                                                                boolean meqqState = false;
                                                                                boolean isOneBind = false;

                                                                                // The flags are reassigned on every matching device,
                                                                                // so when a code occurs more than once the last
                                                                                // entry in the list decides; for example a bound "2"
                                                                                // followed by an unbound "2" leaves isOneBind false.
                                                                                for (int i = 0; i < listBaseBean.getObj().size(); i++) {
                                                                                    UserEquipmensBean userEquipmensBean = listBaseBean.getObj().get(i);
                                                                                    if (userEquipmensBean.getOtherInformation().getDeviceDetail().getDeviceCode().equals("1")) {
                                                                                        // The monitor flag is reset to "false" for each code
                                                                                        // "1" device and set back to "true" only if one of
                                                                                        // the two stored codes below differs from the
                                                                                        // server's value.
                                                                                        PreferenceHelper.putString(Const.BH_CGM_MONITOR, "false");

                                                                                        // When the stored QR code differs from the device's,
                                                                                        // the new value is stored and the monitor flag
                                                                                        // raised.
                                                                                        if (!PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE).equals(userEquipmensBean.getCgmQrCode())) {
                                                                                            PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, userEquipmensBean.getCgmQrCode());
                                                                                            PreferenceHelper.putString(Const.BH_CGM_MONITOR, "true");
                                                                                            System.out.println("---->>>>>>> CCCCCCCCCCC");

                                                                                        }

                                                                                        // The same comparison for the device's unique code;
                                                                                        // either change alone is enough to leave the flag at
                                                                                        // "true".
                                                                                        if (!PreferenceHelper.getString(Const.BH_CGM_SEND_CODE).equals(userEquipmensBean.getDeviceUniqueCode())) {
                                                                                            PreferenceHelper.putString(Const.BH_CGM_SEND_CODE, userEquipmensBean.getDeviceUniqueCode());

                                                                                            PreferenceHelper.putString(Const.BH_CGM_MONITOR, "true");
                                                                                            System.out.println("---->>>>>>> DDDDDDDDDD");

                                                                                        }

                                                                                        // The bind state of the code "1" device is kept both
                                                                                        // in meqqState for the routing below and as a stored
                                                                                        // "true"/"false" string.
                                                                                        if (userEquipmensBean.getBindStatus() == 1) {
                                                                                            meqqState = true;
                                                                                            PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "true");
                                                                                        } else {
                                                                                            meqqState = false;
                                                                                            PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "false");
                                                                                        }
                                                                                    } else if (userEquipmensBean.getOtherInformation().getDeviceDetail().getDeviceCode().equals("2")) {
                                                                                        // Devices with code "2" only feed isOneBind and
                                                                                        // write nothing to preferences.
                                                                                        if (userEquipmensBean.getBindStatus() == 1) {
                                                                                            isOneBind = true;
                                                                                        } else {
                                                                                            isOneBind = false;
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // Type 1 users need a bound code "2" device and type
                                                                                // 2 users a bound code "1" device; without it they
                                                                                // go to the countdown route instead of the index.
                                                                                if (userType == 1 && isOneBind == false) {

                                                                                    FlutterStartActivity.open(getContext(), "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                                } else if (userType == 2 && meqqState == false) {

                                                                                    FlutterStartActivity.open(getContext(), "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                                } else {

                                                                                    //首先判断是否进入初始页面
                                                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                                                                    // Today's date is formatted as "yyyy-MM-dd" so it
                                                                                    // can be compared with the begin day string by
                                                                                    // DateUtils.getSpaceDays.
                                                                                    String currentString = simpleDateFormat.format(new Date(System.currentTimeMillis()));

                                                                                    int spaceDay = DateUtils.getSpaceDays(currentString, userBeanBaseBean.getObj().getBeginDay());

                                                                                    // A negative day difference also sends the user to
                                                                                    // the countdown route; zero or more continues to the
                                                                                    // index.
                                                                                    if (spaceDay < 0) {

                                                                                        System.out.println("====>>>>> ABC5");
                                                                                        FlutterStartActivity.open(getContext(), "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                                    } else {

                                                                                        // Without a user map the id, name and avatar are
                                                                                        // stored as empty strings, so values saved by an
                                                                                        // earlier login do not remain.
                                                                                        if (userBeanBaseBean.getObj().getUserMap() != null) {
                                                                                            PreferenceHelper.putString(Const.BH_USER_ID, userBeanBaseBean.getObj().getUserMap().getUserid().toString());
                                                                                            PreferenceHelper.putString(Const.BH_USER_NAME, userBeanBaseBean.getObj().getUserMap().getRealname());
                                                                                            PreferenceHelper.putString(Const.BH_USER_AVATAR, userBeanBaseBean.getObj().getUserMap().getPhoto());
                                                                                        } else {

                                                                                            PreferenceHelper.putString(Const.BH_USER_ID, "");
                                                                                            PreferenceHelper.putString(Const.BH_USER_NAME, "");
                                                                                            PreferenceHelper.putString(Const.BH_USER_AVATAR, "");
                                                                                        }

                                                                                        // Dietitian data is stored only when the map and its
                                                                                        // user id are both present; otherwise the three
                                                                                        // dietitian keys are blanked the same way.
                                                                                        if (userBeanBaseBean.getObj().getDietitianMap() != null && userBeanBaseBean.getObj().getDietitianMap().getUserid() != null) {

                                                                                            System.out.println("--->>> 1= " + userBeanBaseBean.getObj().getDietitianMap().getUserid());
                                                                                            System.out.println("--->>> 2= " + userBeanBaseBean.getObj().getDietitianMap().getRealname());
                                                                                            System.out.println("--->>> 3= " + userBeanBaseBean.getObj().getDietitianMap().getPhoto());


                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_ID, userBeanBaseBean.getObj().getDietitianMap().getUserid().toString());
                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, userBeanBaseBean.getObj().getDietitianMap().getRealname());
                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, userBeanBaseBean.getObj().getDietitianMap().getPhoto());
                                                                                        } else {
                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "");
                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, "");
                                                                                            PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, "");
                                                                                        }

                                                                                        // IndexActivity opens only after all profile and
                                                                                        // dietitian keys have been written.
                                                                                        startActivity(new Intent(getContext(), IndexActivity.class));
                                                                                    }

                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onFail(Throwable e) {
                                                                                // Without the device list the bound device is not confirmed.
                                                                                FlutterStartActivity.open(getContext(), "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                                            }

                                                                            @Override
                                                                            public void onToast(String toast) {

                                                                            }

                                                                            @Override
                                                                            public void onFinish() {

                                                                            }
                                                                        });

                                                            }

                                                        } else {
                                                            // Reached for any user type other than 1 or 2.
                                                            FlutterStartActivity.open(getContext(), "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));
                                                        }

                                                    }
                                                } else {
                                                    // Reached when the user-info response carries no
                                                    // data object.
                                                    FlutterStartActivity.open(getContext(), "/index_prepare_zero|" + PreferenceHelper.getString(Const.BH_TOKEN));

                                                }
                                            }

                                            @Override
                                            public void onFail(Throwable e) {

                                            }

                                            @Override
                                            public void onToast(String toast) {

                                                showToast(getContext(), toast);
                                            }

                                            @Override
                                            public void onFinish() {

                                            }
                                        });


                            }

                            @Override
                            public void onFail(Throwable e) {

                            }

                            @Override
                            public void onToast(String toast) {

                                showToast(getContext(), toast);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });


            }
        });

        // The countdown restarts with the seconds read from "count_num"; with 0 it ends
        // immediately and the resend link becomes active.
        countDown(mCountNum);
    }

    /**
     * Shows a once-per-second countdown on the resend text, keeps the seconds left in mCountNum
     * and makes the text clickable again when the count runs out.
     */
    private void countDown(long countDownSeconds) {
        // A running timer is disposed first so two timers never write the same text and mCountNum
        // at once.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // intervalRange emits countDownSeconds values, 0 up to countDownSeconds − 1, the first
        // with no delay and the rest one second apart; a count of 0 emits nothing and only
        // completes.
        Observable.intervalRange(0, countDownSeconds, 0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the emitted index into seconds left, from countDownSeconds − 1
                        // down to 0; with 61, index 0 gives 60 and index 60 gives 0.
                        return countDownSeconds - aLong - 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept here so the next countDown call or onDestroy
                        // can stop this timer.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Ticks can arrive after the fragment is detached, and getString and
                        // getResources need it attached, so the update is skipped then.
                        if (isAdded()) {
                            // The fragment keeps the seconds left so the back button can hand them
                            // on.
                            mCountNum = new Long(aLong).intValue();
                            countDownTxt.setClickable(false);
                            // While counting, the text is four string resources with the seconds
                            // inserted between string16 and string17, and the view is not
                            // clickable.
                            countDownTxt.setText(getString(R.string.string15) + getString(R.string.string16) + aLong + getString(R.string.string17) + getString(R.string.string18));
                            countDownTxt.setTextColor(getResources().getColor(R.color.color_999999));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onComplete() {

                        if (isAdded()) {
                            // At the end the count is zeroed, the text returns to string15 alone
                            // and the two color resources mark the link as active again.
                            mCountNum = 0;
                            countDownTxt.setClickable(true);
                            countDownTxt.setText(getString(R.string.string15));
                            countDownTxt.setTextColor(getResources().getColor(R.color.color_4b99d0));
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is disposed before the engine is destroyed, so no further ticks touch the
        // views of this fragment.
        if (disposable != null) {
            disposable.dispose();
        }
        // Destroys the shared engine that init prewarmed and on which both method channels were
        // registered.
        FlutterTools.destroyEngine();
    }
}
