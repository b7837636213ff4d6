/*
 * Wraps a continuous glucose monitoring SDK behind one shared instance obtained through
 * getInstance, passing the caller's Context into each SDK call. cgmInit keeps its MQSDKInit in a
 * field, while the other methods build a fresh SDK helper object on each call. The monitoring
 * codes come either from PreferenceHelper (cgmGetData) or from the caller (reConnectCGM), and the
 * calibration time is parsed out of a JSON reply. Most methods hand SDK status codes back
 * unchanged, and cgmGetData also shows a custom toast for cycle codes 300 to 303.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrevo.app.mqlibrary.MQSDKConnectState;
import com.jalrevo.app.mqlibrary.MQSDKDeviceAvailable;
import com.jalrevo.app.mqlibrary.MQSDKEndMonitor;
import com.jalrevo.app.mqlibrary.MQSDKInit;
import com.jalrevo.app.mqlibrary.MQSDKSyn;
import com.jalrevo.app.mqlibrary.MQSDSetReferenceValue;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JalreVoClass {

    /**
     * meiqi的APPID
     */
    private final String JALREVO_SDK_ID = "YOUR_JALREVO_SDK_ID";

    /**
     * meiqi的KEY
     */
    private final String JALREVO_SDK_KEY = "YOUR_JALREVO_SDK_KEY";

    /**
     * MeiQi初始化就使用到这个，DEBUG是0，进入上线环境是1
     */
    private final int TEST_MODEL = 0;

    private final int OFFICAL_MODEL = 1;

    /**
     * 美琦的初始化类
     */
    private MQSDKInit mqsdkInit;

    /**
     * JalreVo 数据同步类
     */
    private MQSDKSyn mqsys;

    private JalreVoClass() {


    }

    /**
     * The holder class is loaded, and the single instance created, only when getInstance is first
     * called.
     */
    public static JalreVoClass getInstance() {
        return JalreVoInstance.INSTANCE;
    }

    private static class JalreVoInstance {
        private static final JalreVoClass INSTANCE = new JalreVoClass();
    }

    public int cgmInit(Context context) {
        int initResult;

        /**
         * 初始化方案一：
         */
        mqsdkInit = new MQSDKInit();
        // Both attempts pass TEST_MODEL, so OFFICAL_MODEL is not used anywhere in this class.
        initResult = mqsdkInit.ToInit(JALREVO_SDK_ID, JALREVO_SDK_KEY, TEST_MODEL, context);

        /**
         * 初始化方案二：（防止初始化失败，再次初始化，但是安全起见，最好提前初始化好合适）
         */
        if (initResult != 200) {
            // Only one retry is made, with the same arguments, and its result is returned whether
            // or not it is 200.
            initResult = mqsdkInit.ToInit(JALREVO_SDK_ID, JALREVO_SDK_KEY, TEST_MODEL, context);

            System.out.println("--->>>> initResult = " + initResult);
        }
        return initResult;
    }

    /**
     * 获取初始化状态
     */
    public long cgmGetInitTime(Context context) {
        // Long.valueOf throws NumberFormatException if the first entry is not a plain integer, and
        // an empty array throws ArrayIndexOutOfBoundsException; neither is caught here.
        String[] strArray = new MQSDKConnectState().GetConnection(context);

        // 取连接状态的第一项
        return Long.valueOf(strArray[0]);
    }


    /**
     * 获取校准时间
     */
    public long cgmGetRestart(Context context) {
        // mqsys is replaced on every call, so no state carries over between cgmGetRestart and
        // cgmGetData.
        mqsys = new MQSDKSyn();
        String resultA = mqsys.FindAllSnapshotsCalibration(context);

        System.out.println("---->>>> resultA = " + resultA);

        try {
            JSONObject mJson = new JSONObject(resultA);
            // Returns 0 when code is not "200", when result is the string "null", or when parsing
            // fails; otherwise it parses calibrationTime from the first array element, e.g.
            // {"code":"200","result":[{"calibrationTime":"12345"}]} gives 12345.
            if (mJson.getString("code").equals("200")) {
                if (mJson.getString("result").equals("null")) {
                    return 0;
                } else {
                    return Long.valueOf(mJson.getJSONArray("result").getJSONObject(0).getString("calibrationTime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 检测监测码是否失效了
     */
    public int checkJalrevoCode(Context context, String mCode) {
        // The SDK call takes the code first and the context second, the reverse of this method's
        // parameter order.
        return new MQSDKDeviceAvailable().CheckQrCode(mCode, context);
    }

    /**
     * 继续当前监测code
     *
     * @param onlyCode 上次请求到的 onlyCode
     * @param sendCode 上次请求到的 sendCode
     */
    public void reConnectCGM(Context context, String onlyCode, String sendCode) {
        MQSDKEndMonitor mqsdkEndMonitor = new MQSDKEndMonitor();
        // These should be the same pair that cgmGetData reads from Const.BH_CGM_ONLY_CODE and
        // Const.BH_CGM_SEND_CODE.
        mqsdkEndMonitor.ToContinue(onlyCode, sendCode, context);
    }

    /**
     * 获取监测数据
     */
    public int cgmGetData(Context context) {
        mqsys = new MQSDKSyn();
        System.out.println("--->>> PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE) = " +
                PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE));
        System.out.println("--->>> PreferenceHelper.getString(Const.BH_CGM_SEND_CODE) = " +
                PreferenceHelper.getString(Const.BH_CGM_SEND_CODE));

        int monitoringCycle = mqsys.GetMonitoringCycle(PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE),
                PreferenceHelper.getString(Const.BH_CGM_SEND_CODE), context);
        // Only 300 through 303 show a toast; every other value is returned without any message.
        if (monitoringCycle == 300) {
            showToast(context, "没有该监测周期");
        } else if (monitoringCycle == 301) {
            showToast(context, "该监测周期已结束");
        } else if (monitoringCycle == 302) {
            showToast(context, "数据同步完成，该监测周期正在初始化");
        } else if (monitoringCycle == 303) {
            showToast(context, "该监测周期未输入初始参比值");
        }
        return monitoringCycle;
    }

    /**
     * 校准血糖
     */
    public int setCanBiSugar(Context context, double value) {
        // The reference value is passed through without any range check.
        return new MQSDSetReferenceValue().ToSet(value, context);
    }

    /**
     * 断开CGM设备
     */
    public int diconnectCGM(Context context) {
        System.out.println("---->>>>> diconnectCGM");
        MQSDKEndMonitor mqsdkEndMonitor = new MQSDKEndMonitor();
        // Returns the SDK's end-monitor code unchanged.
        return mqsdkEndMonitor.ToEnd(context);
    }

    protected void showToast(Context mContext, String content) {
        // The view is inflated with a null parent, so the layout root's parameters are not
        // applied; the toast is centered, moved 20 pixels down, and uses the long duration.
        View toastView = LayoutInflater.from(mContext).inflate(R.layout.view_toast_custom, null);
        TextView tvToast = toastView.findViewById(R.id.tvToast);
        tvToast.setText(content);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }
}
