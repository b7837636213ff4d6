/*
 * Checks the QR scan screen and the push setup done at app start under Robolectric. The scan test
 * first shows that the screen asks for the camera permission, then, with it granted, reads private
 * CameraScan state by reflection, captures the ImageAnalysis that startCamera builds through a
 * CameraConfig override, and feeds its analyzer synthetic YUV frames made by codeAt, frame and
 * plane. System.out is captured because the decoded text is only printed.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.os.Looper;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CameraScan;
import com.king.zxing.config.CameraConfig;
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
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrPushTest {

    @Test
    public void qrScreenScansTheCentreWithVibrationAndAutoZoomAndPrintsTheCode() throws Exception {
        // Without the camera permission the screen requests it.
        QRCodeActivity denied = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        CameraScan cameraScan = scan.getCameraScan();
        // vibrate is a private flag on the scan's private beep manager.
        assertTrue((Boolean) field(field(cameraScan, "mBeepManager"), "vibrate"));
        Method autoZoom = CameraScan.class.getDeclaredMethod("isNeedAutoZoom");
        autoZoom.setAccessible(true);
        assertTrue((Boolean) autoZoom.invoke(cameraScan));

        // The camera start builds the image analysis and installs the scan's analyzer on it; the
        // config only keeps what it builds, as the robolectric host has no camera to bind it to.
        ImageAnalysis[] analysis = new ImageAnalysis[1];
        // super.options still builds the image analysis; keeping it is the only change.
        cameraScan.setCameraConfig(new CameraConfig() {
            @Override
            public ImageAnalysis options(ImageAnalysis.Builder builder) {
                return analysis[0] = super.options(builder);
            }
        });
        cameraScan.startCamera();
        // The config is called off the test thread, so the test waits for it.
        TestSupport.waitUntil(() -> analysis[0] != null);
        // mSubscribedAnalyzer is the private ImageAnalysis field that holds the analyzer set on
        // it.
        ImageAnalysis.Analyzer installed = (ImageAnalysis.Analyzer) field(analysis[0], "mSubscribedAnalyzer");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // The frame is 400 px wide, so its centre 80% runs from 40 to 360, and a code at 0 to
            // 100 starts outside it.
            installed.analyze(frame(codeAt(0))); // outside the centre 80%
            // Draining the main looper lets a result posted there print before the absence check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(out.toString().contains("--->>>"));
            // At 150 the code spans 150 to 250, inside the centre, so it decodes.
            installed.analyze(frame(codeAt(150)));
            TestSupport.waitUntil(() -> out.toString().contains("--->>> "));
        } finally {
            System.setOut(stdout);
        }
        // The marker followed by the decoded text is the only line printed.
        assertEquals("--->>> BH-42", out.toString().trim());
    }

    @Test
    public void appStartPreInitsUmengAndRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        // The application start has already pre-initialised with this app key by the time the test
        // runs.
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        // The push registration id arrives asynchronously, so the test waits for it to be set.
        TestSupport.waitUntil(() -> PushAgent.getInstance(app).getRegistrationId() != null);
    }

    /** A 400x400 white luminance plane with a 100 px QR code of "BH-42" at (at, at). */
    private static byte[] codeAt(int at) throws Exception {
        // A true module is dark and becomes 0 on the 255 background; pixel (x, y) lands at (at +
        // y) × 400 + at + x, so at 150 the last index is 249 × 400 + 249 = 99849, inside the
        // 160000-byte plane.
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

    /** A 400x400 YUV_420_888 camera frame with that luminance and neutral colour planes. */
    private static ImageProxy frame(byte[] luminance) {
        // In 4:2:0 each colour plane has half the width and height, 200 × 200, and 128 is the
        // neutral chroma value.
        byte[] chroma = new byte[200 * 200];
        Arrays.fill(chroma, (byte) 128);
        ImageProxy.PlaneProxy[] planes = {plane(luminance, 400), plane(chroma, 200), plane(chroma, 200)};
        // The dynamic proxy answers format, width, height and planes; any other method returns
        // null.
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFormat":
                            return ImageFormat.YUV_420_888;
                        case "getWidth":
                        case "getHeight":
                            return 400;
                        case "getPlanes":
                            return planes;
                        default:
                            return null;
                    }
                });
    }

    private static ImageProxy.PlaneProxy plane(byte[] data, int rowStride) {
        // getBuffer wraps the array anew on each call, so every reader starts at position 0;
        // getRowStride returns the given stride, and any other method, such as getPixelStride,
        // answers 1.
        return (ImageProxy.PlaneProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[]{ImageProxy.PlaneProxy.class}, (proxy, method, args) ->
                        "getBuffer".equals(method.getName()) ? ByteBuffer.wrap(data)
                                : "getRowStride".equals(method.getName()) ? rowStride : (Object) 1);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Searches the class and then each superclass, so a field declared on a parent is found;
        // when no class has it, NoSuchFieldException is thrown.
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
