package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CameraScan;
import com.king.zxing.analyze.ImageAnalyzer;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.veltefen.bighealthjava.pages.QRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrPushTest {

    @Test
    public void qrScreenScansTheCentreWithVibrationAndAutoZoomAndPrintsTheCode() throws Exception {
        QRCodeActivity denied = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertNotNull(scan.findViewById(R.id.previewView));
        CameraScan cameraScan = scan.getCameraScan();
        ImageAnalyzer analyzer = (ImageAnalyzer) field(cameraScan, "mAnalyzer");
        assertEquals("BH-42", analyzer.analyze(frameWithCode(150), 400, 400).getText());
        assertNull(analyzer.analyze(frameWithCode(0), 400, 400));
        assertTrue((Boolean) field(field(cameraScan, "mBeepManager"), "vibrate"));
        Method autoZoom = CameraScan.class.getDeclaredMethod("isNeedAutoZoom");
        autoZoom.setAccessible(true);
        assertTrue((Boolean) autoZoom.invoke(cameraScan));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            assertFalse(scan.onScanResultCallback(
                    new Result("BH-42", null, null, BarcodeFormat.QR_CODE)));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("--->>> BH-42"));
    }

    @Test
    public void appStartPreInitsUmengAndRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        TestSupport.waitUntil(() -> PushAgent.getInstance(app).getRegistrationId() != null);
    }

    /** A 400x400 grey frame, white, with a 100 px QR code of "BH-42" at (at, at). */
    private static byte[] frameWithCode(int at) throws Exception {
        BitMatrix code = new QRCodeWriter().encode("BH-42", BarcodeFormat.QR_CODE, 100, 100);
        byte[] frame = new byte[400 * 400];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (code.get(x, y)) {
                    frame[(at + y) * 400 + at + x] = 0;
                }
            }
        }
        return frame;
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
