/*
 * Hosts a Flutter registration page inside a native tab and routes its calls back to Android. init
 * pre-warms the shared engine held by FlutterTools. Each onResume registers a method-call handler
 * on that engine, colours the status bar, sets the initial route with session and device values,
 * and swaps a FlutterFragment on the cached engine into fragment_container. onDestroy tears the
 * engine down through FlutterTools.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class TabRegisterFragment extends BaseFragment {
    FlutterFragment flutterFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        FlutterTools.preWarmFlutterEngine(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_register;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A handler is registered again on each resume on the engine's binary messenger. Only
        // "jumpToNative" is handled; every other method gets notImplemented.
        MethodChannel methodChannel = new MethodChannel(FlutterTools.sFlutterEngine.getDartExecutor().getBinaryMessenger(), "com.example/regist_channel");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                switch (call.method) {
                    case "jumpToNative":

                        if (call.arguments != null) {
                            // A null arguments object or an empty "message" argument only shows a
                            // toast.
                            if (TextUtils.isEmpty(call.argument("message"))) {
                                showToast(getContext(), "回调参数为空");
                            } else if (call.argument("message").toString().contains("canbixuetang")) {
                                // "value" is parsed with Double.valueOf, so a non-numeric string
                                // throws NumberFormatException out of the handler. A return of 200
                                // from setCanBiSugar counts as success, and any other code is
                                // shown in the failure toast.
                                String canbi = call.argument("value").toString();
                                int retJalreVo = JalreVoClass.getInstance().setCanBiSugar(getContext(), Double.valueOf(canbi));
                                if (retJalreVo == 200) {
                                    showToast(getContext(), "设置参比血糖成功");
                                } else {
                                    showToast(getContext(), "设置参比血糖失败：" + retJalreVo);
                                }
                            } else if (call.argument("message").toString().contains("webview·")) {
                                String url = call.argument("message").toString();
                                // The message is split on the middle dot and the second piece is
                                // used as the URL: "webview·X" opens WebViewActivity on X.
                                String[] arr = url.split("·");
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("URL", arr[1]);
                                getContext().startActivity(intent);
                            } else {
                                System.out.println("---->>>> TabRegisterFragment");
                                // Any other message is used as a route for FlutterStartActivity
                                // and also names a new EventChannel. That channel's listener sends
                                // the whole call arguments once, when the Flutter side starts
                                // listening.
                                FlutterStartActivity.open(getContext(), call.argument("message"));
                                EventChannel eventChannel = new EventChannel(FlutterTools.sFlutterEngine.getDartExecutor(), call.argument("message"));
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

        // The status-bar colour is set only from API 21, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_08c2a9));
        }

        // The initial route packs seven fields joined by "|": the route, then token, device id,
        // model, OS type, OS version and app version, e.g. "/registerPage|t|d|m|o|v|a".
        FlutterTools.setInitRoute("/registerPage" + "|" +
                PreferenceHelper.getString(Const.BH_TOKEN) + "|" +
                PreferenceHelper.getString(Const.BH_DEVICE_ID) + "|" +
                PreferenceHelper.getString(Const.BH_MODEL) + "|" +
                PreferenceHelper.getString(Const.BH_OS_TYPE) + "|" +
                PreferenceHelper.getString(Const.BH_OS_VER) + "|" +
                PreferenceHelper.getString(Const.BH_APP_VER));
        // Each resume builds a new FlutterFragment on the engine cached under "default_engine_id"
        // and swaps it into the container. The swap goes through the activity's fragment manager,
        // not this fragment's child manager.
        flutterFragment = FlutterFragment.withCachedEngine("default_engine_id").build();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, flutterFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlutterTools.destroyEngine();
    }

}
