/*
 * Robolectric tests of the QR scanning screen and its decoders. A generated QR frame fed through
 * the camera preview callback must end in a start of the web route for the decoded URL. The
 * decoder manager must skip a frame one byte short and decode a good one once the native flag is
 * on, and each direct text call must act on its own text. Frames come from nv21, which draws a
 * ZXing QR matrix into the luminance plane. After each test m.a() runs in unloadNativeDecoders.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.R;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.m;
import com.google.zxing.client.android.decode.DecoderManager;
import com.google.zxing.client.android.decode.Frame;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sankuai.meituan.mtmallbiz.initial.async.ZxingTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.waimai.router.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevCaptureActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new RouterInitTask("WMRouterUITask").a(app);
    }

    @After
    public void unloadNativeDecoders() {
        m.a();
    }

    @Test
    public void scannedWebCodeOpensTheWebRoute() throws Exception {
        // Granted before the screen is built, since the test later reads the camera the manager
        // opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/devScanCode");
        DevCaptureActivity activity = Robolectric.buildActivity(DevCaptureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // surfaceCreated is called directly so the camera manager opens a camera the test can
        // reach.
        activity.surfaceCreated(preview.getHolder());

        // The shadow of the opened Camera lets the test push preview frames itself.
        ShadowCamera camera = Shadow.extract(openedCamera(activity.getCameraManager()));
        byte[] frame = nv21("https://shop.example/item?id=7", 640, 480);
        // Frames go in every 20 ms for up to 10 seconds, idling the main looper each round so a
        // result posted there is handled; the loop stops as soon as the activity finishes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            camera.invokePreviewCallback(frame);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The decoded URL is placed unescaped after url= in the route and is also passed as the
        // url extra.
        assertEquals("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web?url=https://shop.example/item?id=7",
                started.getDataString());
        assertEquals("https://shop.example/item?id=7", started.getStringExtra("url"));
    }

    @Test
    public void nativeDecoderTreeDecodesOnceLoadedAndSkipsBadFrames() throws Exception {
        // The flag is written before ZxingTask runs, and m.b is then expected to be true.
        app.getSharedPreferences("zxing_scanner", 0).edit().putBoolean("enable_native_qr", true).commit();
        new ZxingTask("ZxingTask").a(app);
        assertTrue(m.b);

        // Capacity 4 leaves room; at most one result is expected.
        final BlockingQueue<DecodeResult> results = new ArrayBlockingQueue<>(4);
        DecoderManager manager = new DecoderManager(app, (frame, result) -> results.add(result));
        // one byte short of 640x480: not a valid frame, so nothing is decoded
        manager.decode(3, new Frame(0, 0, 0).setData(new byte[640 * 480 - 1], 640, 480));
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));

        // Only the luminance plane is kept: 460800 NV21 bytes cut to 640*480 = 307200, exactly
        // width*height, unlike the one-byte-short frame above.
        byte[] frame = Arrays.copyOf(nv21("https://shop.example/item?id=7", 640, 480), 640 * 480);
        manager.decode(3, new Frame(1, 0, 0).setData(frame, 640, 480));
        DecodeResult result = results.poll(10, TimeUnit.SECONDS);
        // shutdown comes after the poll so the result is delivered before the manager stops.
        manager.shutdown();
        assertEquals("https://shop.example/item?id=7", result.getText());
        // The info names the decoder that produced the text, and that name must start with qr.
        assertTrue(result.getInfo().algorithm.startsWith("qr"));
    }

    @Test
    public void eachDirectTextCallHandlesItsOwnText() {
        DevCaptureActivity activity = Robolectric.buildActivity(DevCaptureActivity.class).setup().get();
        // Text without a link shows the no-match toast, the single toast counted below.
        activity.handleDecode("no link");
        // an empty text closes the screen without the no-match toast
        activity.handleDecode("");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static Camera openedCamera(CameraManager cameraManager) throws Exception {
        // The camera is read by reflection from CameraManager's private field; renaming that field
        // makes getDeclaredField throw NoSuchFieldException.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(cameraManager);
    }

    /** A preview frame (NV21) of a picture holding the text as a QR code. */
    static byte[] nv21(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes, so
        // width*height*3/2 bytes: 640x480 gives 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the picture stays grey; the loop below then overwrites the
        // luminance.
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules get luminance 0 and light ones 255, giving a black code on white.
                data[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }
}
