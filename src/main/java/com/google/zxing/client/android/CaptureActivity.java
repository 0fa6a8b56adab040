/*
 * Hosts a camera preview on a SurfaceView and drives barcode scanning through a CaptureHandler.
 * onCreate inflates the scanner layout into the preview parent. Each onResume builds a fresh
 * CameraManager and either opens the camera at once, when the surface already exists, or waits for
 * surfaceCreated; onPause shuts down the handler and closes the camera. initCamera checks the
 * camera permission first, and when a request is pending the camera opens later from
 * onRequestPermissionsResult. Decoded results arrive from the handler in handleDecode and pass
 * through the handleDecodeResult overloads that subclasses override; by default the activity just
 * finishes.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, CaptureView {

    private static final String TAG = "d";
    /**
     * Keys under which onSaveInstanceState stores the two permission flags, read back in onCreate.
     */
    private static final String SAVED_STATE_REQUESTING_PERMISSION = "is_requesting_permission";
    private static final String SAVED_STATE_SHOW_RATIONAL = "is_show_rational";
    /**
     * Matched against the requestCode in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    private static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    /**
     * The widget fields (viewfinder, back, flashlight, tip) are looked up and used only when
     * viewId equals this layout, so a subclass returning another layout from getViewId gets none
     * of that handling.
     */
    private static int DEFAULT_VIEW_ID = R.layout.capture;

    private com.google.zxing.client.android.camera.CameraManager cameraManager;
    /**
     * Built in initCamera once the camera opens and set to null again in onPause, so every user
     * checks it for null.
     */
    protected CaptureHandler handler;
    private com.google.zxing.client.android.ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private AmbientLightManager ambientLightManager;
    private ImageView backBtn;
    private android.widget.TextView tipTextView;
    private ImageView flashlightBtn;
    /**
     * Passed to FlashlightTrigger.register in initCamera; each trigger toggles the torch through
     * flashlight(), the same path the button uses.
     */
    private com.google.zxing.client.android.camera.FlashlightTrigger.Listener lightListener = new com.google.zxing.client.android.camera.FlashlightTrigger.Listener() {
        @Override
        public void onTrigger() {
            flashlight();
        }
    };
    /**
     * Value of getViewId taken in onCreate; -1 means no layout was inflated.
     */
    private int viewId;
    /**
     * True between onResume and onPause, so a permission grant opens the camera only while the
     * activity is in the foreground.
     */
    private boolean isResumed;
    /**
     * Set while a permission request is outstanding so checkCameraPermission issues no second
     * request when initCamera runs again in the meantime.
     */
    private boolean isRquestingPermission;
    /**
     * Rationale flag sampled just before the request, compared with a fresh sample after a denial.
     */
    private boolean shouldShowRational;
    private ScanStatusObserver mScanStatusObserver;
    /**
     * Non-null only while handleDecode(DecodeResult) runs, so the String overload can pass the
     * full result on instead of building one from text alone.
     */
    private DecodeResult mResult;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so callers cannot use it for
        // activity-scoped UI such as dialogs.
        return getApplicationContext();
    }

    @Override
    public com.google.zxing.client.android.camera.CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Sets the observer that is notified of scan status changes.
     * @param scanStatusObserver the observer, may be null
     */
    public synchronized void setScanStatusObserver(ScanStatusObserver scanStatusObserver) {
        this.mScanStatusObserver = scanStatusObserver;
    }

    /**
     * Notifies the observer that scanning has begun.
     */
    @Override
    public synchronized void scanBegin() {
        // Synchronized like setScanStatusObserver, so reading the observer and replacing it happen
        // under the same lock.
        if (mScanStatusObserver == null) {
            return;
        }
        mScanStatusObserver.onScanStarted();
    }

    /**
     * Vibrates briefly and notifies the observer of a successful scan.
     */
    @Override
    public synchronized void scanSuccess() {
        // Vibrates for 10 ms; any Throwable from getting or using the vibrator is dropped so the
        // observer is still told about the decode.
        try {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(10);
        } catch (Throwable throwable) {
            //ignored
        }
        if (mScanStatusObserver == null) {
            return;
        }
        mScanStatusObserver.onCodeDecoded();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        q.a(this);
        m.c = q.a();
        m.e = true;
        android.util.Log.v(TAG, "MBarDynloader enableNCNNQR :" + m.c);
        // The thread starts only when m.d, m.c and m.b() all hold; m.d is cleared before it starts
        // and set again only after m.a returns on that thread.
        if (m.d && m.c && m.b()) {
            m.d = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m.a(getApplicationContext());
                    m.d = true;
                }
            }).start();
        }
        // Only an observer set before onCreate runs receives this call.
        if (mScanStatusObserver != null) {
            mScanStatusObserver.onScreenCreated();
        }
        Window window = getWindow();
        // Keeps the display from timing out during a long scan.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.basecapture);
        ViewGroup previewParentView = (ViewGroup) this.findViewById(R.id.preview_parent_view);
        viewId = getViewId();
        // View.inflate attaches the layout to previewParentView and returns that parent, so
        // createCaptureView searches the parent for the widget ids.
        if (-1 != viewId) {
            View view = View.inflate(this, viewId, previewParentView);
            if (view != null) {
                createCaptureView(view);
            }
        }
        // Stays false until surfaceCreated fires.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        ambientLightManager = new AmbientLightManager(this);

        // Restores the permission flags so an activity recreated while the system dialog is up
        // does not issue a second request.
        if (icicle != null) {
            isRquestingPermission = icicle.getBoolean(SAVED_STATE_REQUESTING_PERMISSION, false);
            shouldShowRational = icicle.getBoolean(SAVED_STATE_SHOW_RATIONAL, false);
        }
    }

    /**
     * The observer is told before finish() so it sees the back action while the activity still
     * exists.
     */
    protected void onBack() {
        if (mScanStatusObserver != null) {
            mScanStatusObserver.onBackPressed();
        }
        finish();
    }

    /**
     * Subclasses override this to supply their own layout; returning -1 inflates nothing.
     */
    protected int getViewId() {
        return DEFAULT_VIEW_ID;
    }

    /**
     * Binds widgets only for the default layout; a subclass with its own layout has to override
     * this to bind its views.
     */
    protected void createCaptureView(View rootView) {
        if (viewId == DEFAULT_VIEW_ID) {
            viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
            backBtn = (ImageView) rootView.findViewById(R.id.iv_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
            flashlightBtn = (ImageView) rootView.findViewById(R.id.iv_flashlight);
            flashlightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashlight();
                }
            });
            // Hides the button on devices that report no camera flash.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                flashlightBtn.setVisibility(View.GONE);
            }
            // The tip stays hidden until setTipViewPosition can place it under the framing
            // rectangle.
            tipTextView = (TextView) rootView.findViewById(R.id.tv_tip);
            tipTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the mode reported by cameraManager.switchTorch(). With no camera manager, or if the call
     * throws, the mode is false and the off icon is shown.
     */
    protected boolean flashlight() {
        boolean flashlightMode = false;
        try {
            if (cameraManager != null) {
                flashlightMode = cameraManager.switchTorch();
            }
        } catch (Exception e) {
        }
        // The returned mode picks both the description and the icon: true gives the "turn off"
        // text and the on icon.
        if (viewId == DEFAULT_VIEW_ID) {
            flashlightBtn.setContentDescription(getString(flashlightMode
                    ? R.string.zxing_turn_off_flash_button : R.string.zxing_turn_on_flash_button));
            flashlightBtn.setImageResource(flashlightMode
                    ? R.drawable.scanner_flashlight_on : R.drawable.scanner_flashlight_off);
        }
        return flashlightMode;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the activity is recreated from this bundle.
        outState.putBoolean(SAVED_STATE_REQUESTING_PERMISSION, isRquestingPermission);
        outState.putBoolean(SAVED_STATE_SHOW_RATIONAL, shouldShowRational);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager on every resume; onPause closes the previous one's driver.
        cameraManager = new com.google.zxing.client.android.camera.CameraManager(getApplication());
        // Cleared so initCamera creates a handler bound to the new camera manager.
        handler = null;
        resetStatusView();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that outlived the pause fires no new surfaceCreated, so the camera must be
        // opened here; otherwise surfaceCreated calls initCamera.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }

        // Given the new manager each resume and stopped in onPause.
        ambientLightManager.start(cameraManager);
        isResumed = true;
        if (viewId == DEFAULT_VIEW_ID) {
            viewfinderView.setCameraManager(getCameraManager());
            // The icon is reset to off on every resume, whatever the torch state was before the
            // pause.
            flashlightBtn.setImageResource(R.drawable.scanner_flashlight_off);
        }
    }

    @Override
    protected void onPause() {
        // The handler is shut down first: quitSynchronously stops the preview and waits up to 500
        // ms for the decode thread before the driver is closed.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        ambientLightManager.stop();
        // Any failure while closing is dropped so the rest of onPause still runs.
        try {
            cameraManager.closeDriver();
        } catch (Throwable throwable) {
            //ignored
        }
        // If the surface never appeared, the callback added in onResume is removed so a late
        // surfaceCreated cannot open the camera while paused.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        isResumed = false;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Pairs with startScan, which drawViewfinder calls.
        if (viewId == DEFAULT_VIEW_ID) {
            viewfinderView.stopScan();
        }
        inactivityTimer.cancel();
        // m.e was set true in onCreate and is cleared here.
        m.e = false;
        if (m.b) {
            m.a();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes initCamera run once per surface lifetime even if the callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface instead of opening the
        // camera on a dead one.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * A valid barcode has been found; passes its text on to {@link #handleDecode(String)}.
     *
     * @param result the decoded result
     */
    public void handleDecode(DecodeResult result) {
        // The chain runs this overload, the String overload, handleDecodeResult(DecodeResult), and
        // by default handleDecodeResult(String), which finishes. Exceptions from the chain are
        // dropped, and the finally block clears mResult and stops the viewfinder whether or not it
        // threw.
        inactivityTimer.onActivity();
        try {
            mResult = result;
            handleDecode(result.getText());
        } catch (Exception e) {
            //ignored
        } finally {
            mResult = null;
            if (viewId == DEFAULT_VIEW_ID) {
                viewfinderView.stopScan();
            }
        }
    }

    /**
     * @deprecated use {@link #handleDecode(s)}
     */
    @Deprecated
    public void handleDecode(String text) {
        inactivityTimer.onActivity();
        try {
            DecodeResult result = mResult;
            // When this overload is called directly, mResult is null, so a result is built from
            // the text with a null second argument.
            if (result == null) {
                result = new DecodeResult(text, null);
            }
            handleDecodeResult(result);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Subclasses that need more than the text override this; by default only the text is passed
     * on.
     */
    protected void handleDecodeResult(DecodeResult result) {
        handleDecodeResult(result.getText());
    }

    /**
     * @deprecated use {@link #handleDecodeResult(s)}
     */
    @Deprecated
    protected void handleDecodeResult(String text) {
        // Default reaction to any decoded text is to close the scanner.
        finish();
    }

    /**
     * Opens the text in a browser when its scheme is one of the allowed protocols.
     */
    @Deprecated
    protected void handleDecodeResult(String text, List<String> allowProtocols) {
        Uri uri = Uri.parse(text);
        if (uri.getScheme() != null && allowProtocols.contains(uri.getScheme().toLowerCase())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restarts the preview to scan for another code after the given delay.
     *
     * @param delayMS delay in milliseconds
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Message 5 reaches CaptureHandler.restartPreviewAndDecode, which acts only in SUCCESS
        // state. The status view is reset at once, not after the delay.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(5, delayMS);
        }
        resetStatusView();
    }

    /**
     * arg becomes the message's obj; a delay of 0 or less sends at once, and without a handler
     * nothing is sent.
     */
    private void sendReplyMessage(int id, Object arg, long delayMS) {
        if (handler != null) {
            Message message = Message.obtain(handler, id, arg);
            if (delayMS > 0L) {
                handler.sendMessageDelayed(message, delayMS);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false, either
     * because a request is outstanding or after issuing one; the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkCameraPermission() {
        if (isRquestingPermission) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        isRquestingPermission = true;
        // Sampled before asking so the value can be compared with the one seen after a denial.
        shouldShowRational = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        ActivityCompat.requestPermissions(this, REQUEST_PERMISSIONS, REQUEST_PERMISSIONS_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Only the CAMERA entry matters. A grant clears the pending flag and opens the camera
            // if resumed; if paused, the next onResume reaches initCamera.
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        isRquestingPermission = false;
                        if (isResumed) {
                            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
                            SurfaceHolder surfaceHolder = surfaceView.getHolder();
                            initCamera(surfaceHolder);
                        }
                        return;
                    }
                    // Local sample shadowing the field, taken after the denial.
                    boolean shouldShowRational = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

                    // A dialog appears only when the rationale flag was false before the request
                    // and is still false after the denial. Any other pair, such as false before
                    // and true after, finishes the activity. On these paths the pending flag stays
                    // set.
                    if (!this.shouldShowRational && this.shouldShowRational == shouldShowRational) {
                        if (!shouldShowRational) {
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.zxing_request_camera_permission_desc)
                                    .setPositiveButton(R.string.zxing_request_camera_permission_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cleared before opening settings so that, on return,
                                            // checkCameraPermission checks and asks again.
                                            isRquestingPermission = false;
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.zxing_request_camera_permission_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining or cancelling the dialog closes the
                                            // scanner, since it cannot work without the camera.
                                            finish();
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        finish();
                    }
                    return;
                }
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // While cameraManager.isOpen() is true, nothing is opened and no handler is created; only the
        // tip is repositioned.
        if (cameraManager.isOpen()) {
            setTipViewPosition();
            return;
        }
        // Without permission nothing is opened; onRequestPermissionsResult calls initCamera again
        // after a grant.
        if (!checkCameraPermission()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // onResume nulls the handler, so a new one is made for each resume's camera manager.
            if (handler == null) {
                handler = createCaptureActivityHandler();
            }
            setTipViewPosition();

        } catch (IOException ioe) {
            handleOpenCameraException();
        } catch (RuntimeException e) {
            handleOpenCameraException();
        }
        com.google.zxing.client.android.camera.FlashlightTrigger.register(this, lightListener);
    }

    /**
     * Called when opening the camera fails; subclasses can override this to handle it.
     */
    protected void handleOpenCameraException() {
    }

    /**
     * Creates the {@link CaptureHandler}; subclasses can override this to supply their own.
     * @return the new handler
     */
    protected CaptureHandler createCaptureActivityHandler() {
        // Passing true for decodeBarcode makes the constructor start a decode cycle at once.
        return new CaptureHandler(this, getCameraManager(), true);
    }

    protected void resetStatusView() {
        if (viewId == DEFAULT_VIEW_ID) {
            viewfinderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from CaptureHandler.restartPreviewAndDecode each time a decode cycle starts.
     */
    public void drawViewfinder() {
        if (viewId == DEFAULT_VIEW_ID) {
            viewfinderView.startScan();
        }
    }

    protected void setTipViewPosition() {
        if (viewId == DEFAULT_VIEW_ID) {
            // A null framing rectangle leaves the tip hidden.
            Rect framingRect = getCameraManager().getFramingRect();
            if (framingRect == null) {
                return;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tipTextView.getLayoutParams();
            // Places the tip 22 dp below the frame: bottom 900 px at density 3 gives a top margin
            // of 900 + 66 = 966 px. The cast needs the tip's parent to be a FrameLayout.
            layoutParams.topMargin = framingRect.bottom + dp2px(22);
            tipTextView.setLayoutParams(layoutParams);
            tipTextView.setVisibility(View.VISIBLE);
        }
    }

    public int dp2px(int dp) {
        // The cast truncates: 22 dp at density 1.5 gives 33, and 1 dp at 1.5 gives 1.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
