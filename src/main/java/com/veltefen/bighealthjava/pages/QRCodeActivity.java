/*
 * Opens a camera scanning screen on a capture library. initCameraScan limits decoding to a centred
 * recognition area with ratio 0.8 and no offset, and turns on vibration and auto zoom. A result is
 * printed and then handled by the base class, whose return value decides what happens next.
 */
package com.veltefen.bighealthjava.pages;

import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.veltefen.bighealthjava.R;

public class QRCodeActivity extends CaptureActivity {

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // 设置识别区域比例、是否全屏识别及识别区域偏移量
        DecodeConfig config = new DecodeConfig();
        // Full-area scanning is off, so only codes inside the 0.8-ratio centred area are analysed.
        config.setFullAreaScan(false)
                .setAreaRectRatio(0.8f)
                .setAreaRectVerticalOffset(0)
                .setAreaRectHorizontalOffset(0);
        // 设置扫码成功后的震动、自动缩放及 Analyze 解码器
        getCameraScan()
                .setVibrate(true)
                .setNeedAutoZoom(true)
                .setAnalyzer(new MultiFormatAnalyzer(config));
    }

    @Override
    public boolean onScanResultCallback(Result result) {

        System.out.println("--->>> " + result.getText());

        // Returning the base class's value keeps its default handling of the scan result.
        return super.onScanResultCallback(result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_code;
    }
}
