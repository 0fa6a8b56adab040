/*
 * Wraps a native map renderer behind a Java API: most public methods first check the destroyed
 * flag, then convert screen-pixel inputs into density-independent units by dividing by the display
 * density. Zoom values pass through an optional IZoomUtil before reaching the native call, and
 * results come back through the inverse conversions. The constructor must run first because it
 * sets up the native side with nativeInitialize. After destroy(), guarded calls do nothing, log a
 * warning, and return 0 or null. Instance state shared across methods is the density, the default
 * padding, the destroyed flag and the table of added sources, while change notifications are
 * forwarded to the MapObserver.
 */
package com.meituan.mtmap.rendersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.mtmap.rendersdk.geojson.Feature;
import com.meituan.mtmap.rendersdk.style.layer.CustomLayer;
import com.meituan.mtmap.rendersdk.style.layer.Layer;
import com.meituan.mtmap.rendersdk.style.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NativeMap {

    public enum MapChangeEvent {
        UPDATE,
        ERROR,
        RENDER_MAP_END,
        RENDER_FRAME_END,
        CAMERA_CHANGING,
        CAMERA_CHANGED,
        CAMERA_WILL_CHANGE,
        STYLE_LOADED,
        STYLE_FIRST_RENDER,
        RENDER_MAP_PARTIAL,
        STYLE_LOADED_ERROR
    }

    public enum ToggleName {
        DEBUG_TILE_BORDER
    }

    /**
     * Set together by setHttpHeaders; being static, these values are shared by every NativeMap
     * instance.
     */
    static String SDK_EVENTS_USER_AGENT = "";
    static String GIT_REVISION_SHORT = "";
    static String SDK_VERSION_STRING = "";

    /**
     * Passed to nativeInitialize as its thread count: one more than the processor count, so 8
     * processors give 9.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * May be null, in which case the onInvalidate, onMapChange and onMapSyncGeojsonSource
     * callbacks are silently dropped.
     */
    private MapObserver mObserver;
    /**
     * Set only by destroy() and never cleared, so once true every guarded method stays a no-op for
     * the rest of this object's life.
     */
    private boolean destroyed;

    /**
     * Display density read from the Context in the constructor, not the pixelRatio argument. Pixel
     * inputs are divided by it and native pixel outputs are multiplied by it.
     */
    private float mPixelRatio;
    private IZoomUtil iZoomUtil;

    private static final String CACHE_DIR = "md_map.db";

    private long nativePtr = 0;
    /**
     * Keeps the Java Source objects added through addSource, keyed by source id, and drops them
     * again in removeSource.
     */
    private HashMap<String, Source> currentSoruces;

    /**
     * The pixelRatio argument is passed only to the native side, while Java-side conversions use
     * the display density. The inner SDK initialisation and the source table are set up before
     * nativeInitialize is called.
     */
    public NativeMap(float pixelRatio, Context context, String cacheDirPaths, MapObserver observer, IZoomUtil zoomUtil) {
        this.destroyed = false;
        this.mObserver = observer;
        mPixelRatio = context.getResources().getDisplayMetrics().density;
        iZoomUtil = zoomUtil;

        InnerInitializer.initInnerSDK(context);

        currentSoruces = new HashMap<String, Source>();

        nativeInitialize(this, pixelRatio, cacheDirPaths, CORE_POOL_SIZE);
    }

    /**
     * Same as the main constructor with no IZoomUtil, so zoom values pass through unchanged.
     */
    public NativeMap(float pixelRatio, Context context, String cacheDirPaths, MapObserver observer) {
        this(pixelRatio, context, cacheDirPaths, observer, null);
    }

    static public void setHttpHeaders(String gitHash, String eventsHeader, String versionHeader) {
        GIT_REVISION_SHORT = gitHash;
        SDK_EVENTS_USER_AGENT = eventsHeader;
        SDK_VERSION_STRING = versionHeader;
    }

    /**
     * Returns the destroyed flag and, only when it is set and the name is non-empty, logs a
     * warning with the given method name. Callers use the return value to skip their native call.
     */
    private boolean isDestroyedOn(String methodName) {
        if (destroyed && !TextUtils.isEmpty(methodName)) {
            String tag = "NativeMap";
            Log.w(tag,
                    String.format("You're calling `%s` after the `MapView` was destroyed, were you invoking it after `onDestroy()`?",
                            methodName));
        }
        return destroyed;
    }

    /**
     * The compound division narrows to int, so 1080 x 1920 pixels at density 3.0 become 360 x 640.
     * The negative checks run on the divided values, and each side is then clamped to 65535 before
     * the native resize.
     */
    public void resizeView(int width, int height) {
        if (!isDestroyedOn("resizeView")) {
            width /= mPixelRatio;
            height /= mPixelRatio;
            int maxInt = 65535;
            if (width < 0) {
                throw new IllegalArgumentException("width cannot be negative.");
            } else if (height < 0) {
                throw new IllegalArgumentException("height cannot be negative.");
            } else {
                if (width > maxInt) {
                    width = maxInt;
                }
                if (height > maxInt) {
                    height = maxInt;
                }
                nativeResizeView(width, height);
            }
        }
    }

    public void requireUpdate() {
        if (!isDestroyedOn("nativeRequireUpdate")) {
            nativeRequireUpdate();
        }
    }

    /**
     * Returns null when destroyed. The native zoom is rewritten in place on the returned object
     * into caller zoom through fromRenderZoom.
     */
    @Nullable
    public CameraPosition getCameraPosition() {
        if (!isDestroyedOn("getCameraPosition")) {
            CameraPosition cameraPosition = nativeGetCameraPosition();
            if (cameraPosition != null) {
                cameraPosition.zoom = fromRenderZoom(cameraPosition.zoom);
            }
            return cameraPosition;
        }
        return null;
    }

    /**
     * The passed object's zoom is overwritten in place with the render-scale value, so after the
     * call the caller's CameraPosition holds the converted zoom. A null position is passed to the
     * native method as is.
     */
    public void setCameraPosition(@Nullable CameraPosition cameraPosition) {
        if (!isDestroyedOn("setCameraPosition")) {
            if (cameraPosition != null) {
                cameraPosition.zoom = toRenderZoom(cameraPosition.zoom);
            }
            nativeSetCameraPosition(cameraPosition);
        }
    }

    public double getBearing() {
        return isDestroyedOn("getBearing") ? 0 : nativeGetBearing();
    }

    /**
     * A null focal point is forwarded as null; otherwise a new scaled point is made so the
     * caller's PointF is left unchanged.
     */
    public void setBearing(double degree, @Nullable PointF focalPoint) {
        if (!isDestroyedOn("setBearing")) {
            nativeSetBearing(degree, focalPoint != null ? new PointF(focalPoint.x / mPixelRatio, focalPoint.y / mPixelRatio) : null);
        }
    }

    @Nullable
    public LatLng getLatLngFromScreenCoord(@NonNull PointF point) {
        return isDestroyedOn("getLatLngFromScreenCoord") ? null : nativeGetLatLngFromScreenCoord(point.x / mPixelRatio, point.y / mPixelRatio);
    }

    /**
     * The native result is in density-independent units and is scaled back to pixels in place, so
     * a native (100, 50) at density 3.0 becomes (300, 150).
     */
    @Nullable
    public PointF getScreenCoordFromLatLng(@NonNull LatLng latlng) {
        if (isDestroyedOn("getLatLngFromScreenCoord")) {
            return null;
        }
        PointF point = nativeGetScreenCoordFromLatLng(latlng);
        point.set(point.x * mPixelRatio, point.y * mPixelRatio);
        return point;
    }

    public void moveTo(@NonNull LatLng latLng) {
        if (!isDestroyedOn("moveTo")) {
            nativeMoveTo(latLng);
        }
    }

    public void addImage(String name, int width, int height, float pixelRatio, byte[] buffer) {
        if (!isDestroyedOn("addImage")) {
            nativeAddImage(name, width, height, pixelRatio, buffer);
        }
    }

    public void removeImage(String name) {
        if (!isDestroyedOn("addImage")) {
            nativeRemoveImage(name);
        }
    }

    /**
     * Not guarded, so calling it twice calls nativeDestroy twice. The flag is set only after the
     * native teardown returns.
     */
    public void destroy() {
        nativeDestroy();
        destroyed = true;
    }

    public void setPause(boolean pause) {
        if (!isDestroyedOn("setPause")) {
            nativeSetPause(pause);
        }
    }

    public void render() {
        if (!isDestroyedOn("render")) {
            nativeRender();
        }
    }

    /**
     * Forwards a redraw request to the observer as onUpdate.
     */
    protected void onInvalidate() {
        if (mObserver != null) {
            mObserver.onUpdate();
        }
    }

    /**
     * Forwards the raw change code unchanged to the observer.
     */
    void onMapChange(int change) {
        if (mObserver != null) {
            mObserver.onMapChange(change);
        }
    }

    void onLowMemory() {
        if (!isDestroyedOn("onLowMemory")) {
            nativeOnLowMemory();
        }
    }

    void onMapSyncGeojsonSource() {
        if (mObserver != null) {
            mObserver.onMapSyncGeojsonSource();
        }
    }

    /**
     * Returns a new rectangle with every edge divided by the density, e.g. (30, 60, 90, 120) at
     * density 3.0 gives (10, 20, 30, 40).
     */
    public RectF getDensityDependantRectangle(@NonNull RectF rectangle) {
        return new RectF(rectangle.left / mPixelRatio, rectangle.top / mPixelRatio, rectangle.right / mPixelRatio, rectangle.bottom / mPixelRatio);
    }

    /**
     * Returns null when destroyed. A focal point, when given, is scaled into density-independent
     * units before the native query.
     */
    public LatLng getLatLng(@Nullable PointF focalPoint) {
        return isDestroyedOn("getLatLng") ? null : nativeGetLatLng(
                focalPoint != null ? new PointF(focalPoint.x / mPixelRatio, focalPoint.y / mPixelRatio) : null);
    }

    public void setLatLng(@NonNull LatLng latLng, @Nullable PointF focalPoint, long duration) {
        if (!isDestroyedOn("setLatLng")) {
            nativeSetLatLng(latLng, focalPoint != null ? new PointF(focalPoint.x / mPixelRatio, focalPoint.y / mPixelRatio) : null, duration);
        }
    }

    /**
     * Identity when no IZoomUtil was supplied; otherwise delegates. Every zoom sent to native code
     * goes through this, and fromRenderZoom is its counterpart for values read back.
     */
    public double toRenderZoom(double zoom) {
        return iZoomUtil != null ? iZoomUtil.toRenderZoom(zoom) : zoom;
    }

    public double fromRenderZoom(double zoom) {
        return iZoomUtil != null ? iZoomUtil.fromRenderZoom(zoom) : zoom;
    }

    public double getZoom() {
        return isDestroyedOn("getZoom") ? 0 : fromRenderZoom(nativeGetZoom());
    }

    /**
     * The native method takes duration before the focal point, the reverse of this method's
     * parameter order.
     */
    public void setZoom(double zoom, @Nullable PointF focalPoint, long duration) {
        if (!isDestroyedOn("setZoomByAnchor")) {
            nativeSetZoom(toRenderZoom(zoom), duration,
                    focalPoint != null ? new PointF(focalPoint.x / mPixelRatio, focalPoint.y / mPixelRatio) : null);
        }
    }

    public double getPitch() {
        return isDestroyedOn("getPitch") ? 0 : nativeGetPitch();
    }

    public void setPitch(double pitch, @Nullable PointF focalPoint) {
        if (!isDestroyedOn("setPitch")) {
            nativeSetPitch(pitch, focalPoint != null ? new PointF(focalPoint.x / mPixelRatio, focalPoint.y / mPixelRatio) : null);
        }
    }

    /**
     * Catches Error, not Exception, around the native call, so a failure there is logged with the
     * arguments and swallowed rather than propagated.
     */
    public void moveBy(double x, double y, long duration) {
        try {
            if (!isDestroyedOn("moveBy")) {
                nativeMoveBy(x / mPixelRatio, y / mPixelRatio, duration);
            }
        } catch (Error e) {
            Log.w("MTMap JNI", "moveBy error: x = " + x + " y = " + y + " duration = " + duration);
        }
    }

    /**
     * The native value is divided by the density to give meters per physical pixel: 3.0 meters at
     * density 2.0 becomes 1.5. The zoom is converted to render scale first, and 0 is returned when
     * destroyed.
     */
    public double getMetersPerPixelAtLatitude(double latitude, double zoom) {
        return isDestroyedOn("getMetersPerPixelAtLatitude") ? 0 : nativeGetMetersPerPixelAtLatitude(latitude, toRenderZoom(zoom)) / mPixelRatio;
    }

    /**
     * Same conversions as getMetersPerPixelAtLatitude, without a latitude argument.
     */
    public double getProjectedMetersPerPixel(double zoom) {
        return isDestroyedOn("getProjectedMetersPerPixel") ? 0 : nativeGetProjectedMetersPerPixel(toRenderZoom(zoom)) / mPixelRatio;
    }

    public ProjectedMeters getProjectedMetersForLatLng(double latitude, double longitude) {
        return isDestroyedOn("getProjectedMetersForLatLng") ? null : nativeGetProjectedMetersForLatLng(latitude, longitude);
    }

    public LatLng getLatLngForProjectedMeters(ProjectedMeters projectedMeters) {
        return isDestroyedOn("getProjectedMetersForLatLng") ? null : nativeGetLatLngForProjectedMeters(projectedMeters);
    }

    /**
     * Equivalent to the padded overload with all four paddings zero.
     */
    public void animation(LatLng latLng, double zoom, double bearing, double pitch, long duration) {
        if (!isDestroyedOn("animation")) {
            nativeAnimation(latLng, toRenderZoom(zoom), bearing, pitch, 0, 0, 0, 0, duration);
        }
    }

    /**
     * Paddings are divided by the density and truncated to int, so 45 pixels at density 2.0 become
     * 22.
     */
    public void animation(LatLng latLng, double zoom, double bearing, double pitch, int paddingLeft, int paddingTop,
                          int paddingRight, int paddingBottom, long duration) {
        if (!isDestroyedOn("animation")) {
            nativeAnimation(latLng, toRenderZoom(zoom), bearing, pitch, (int) (paddingLeft / mPixelRatio),
                    (int) (paddingTop / mPixelRatio), (int) (paddingRight / mPixelRatio), (int) (paddingBottom / mPixelRatio), duration);
        }
    }

    /**
     * Only position, zoom, bearing, pitch and duration reach the native call; the zoom is
     * converted to render scale first.
     */
    public void flyTo(LatLng latLng, double zoom, double bearing, double pitch, int paddingLeft, int paddingTop,
                      int paddingRight, int paddingBottom, long duration) {
        if (!isDestroyedOn("flyTo")) {
            nativeFlyTo(latLng, toRenderZoom(zoom), bearing, pitch, duration);
        }
    }

    public void cancelTransitions() {
        if (!isDestroyedOn("cancelTransitions")) {
            nativeCancelTransitions();
        }
    }

    public CameraPosition getCameraForLatLngBounds(@NonNull LatLngBounds bounds,
                                                   @Nullable int[] padding) {
        return getCameraForLatLngBounds(bounds, padding, false);
    }

    /**
     * Default padding in density-independent units, ordered left, top, right, bottom. It is all
     * zero until setPadding runs and is used by getCameraForLatLngBounds when no padding array is
     * given.
     */
    private int[] mPadding = new int[4];

    /**
     * A non-null padding array must hold at least four entries, read as left, top, right, bottom
     * and divided by the density: {30, 60, 30, 60} at density 3.0 gives {10, 20, 10, 20}. With
     * null, a copy of the stored padding is used, which is already scaled. The returned zoom is
     * converted back to caller scale.
     */
    public CameraPosition getCameraForLatLngBounds(@NonNull LatLngBounds bounds,
                                                   @Nullable int[] padding, boolean propagate) {
        if (isDestroyedOn("getCameraForLatLngBounds")) {
            return null;
        }

        int[] paddingContainer = {0, 0, 0, 0};

        if (padding != null) {
            for (int i = 0; i < paddingContainer.length; i++) {
                paddingContainer[i] = (int) (padding[i] / mPixelRatio);
            }
        } else {
            paddingContainer = Arrays.copyOf(mPadding, 4);
        }

        CameraPosition cameraPosition = nativeGetCameraForLatLngBounds(bounds,
                paddingContainer[0], paddingContainer[1], paddingContainer[2], paddingContainer[3], propagate);
        if (cameraPosition != null) {
            cameraPosition.zoom = fromRenderZoom(cameraPosition.zoom);
        }
        return cameraPosition;
    }

    /**
     * Not guarded by the destroyed flag. Values are stored already divided by the density and
     * truncated, so later calls to getCameraForLatLngBounds with a null padding do not divide them
     * again.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = (int) (left / mPixelRatio);
        mPadding[1] = (int) (top / mPixelRatio);
        mPadding[2] = (int) (right / mPixelRatio);
        mPadding[3] = (int) (bottom / mPixelRatio);
    }

    @Nullable
    public Source getSource(@NonNull String sourceId) {
        return isDestroyedOn("getSource") ? null : nativeGetSource(sourceId);
    }

    /**
     * The native add runs before the source is recorded in the table. A second source with the
     * same id replaces the earlier table entry.
     */
    public void addSource(@NonNull Source source) {
        if (!isDestroyedOn("addSource")) {
            nativeAddSource(source.getNativePtr());
            currentSoruces.put(source.getId(), source);
        }
    }

    /**
     * Passes null as the native before argument; the CustomLayer overload does the same through
     * its own native entry point.
     */
    public void addLayer(@NonNull Layer layer) {
        if (!isDestroyedOn("addLayer")) {
            nativeAddLayer(layer.getNativePtr(), null);
        }
    }

    public void addLayer(@NonNull CustomLayer layer) {
        if (!isDestroyedOn("addLayer")) {
            nativeAddCustomLayer(layer.getNativePtr(), null);
        }
    }

    @Nullable
    public Layer getLayer(String id) {
        return isDestroyedOn("getLayer") ? null : nativeGetLayer(id);
    }

    public void removeLayer(String id) {
        if (!isDestroyedOn("removeLayer")) {
            nativeRemoveLayer(id);
        }
    }

    /**
     * Removes the id from the table even if it was never added; HashMap.remove simply returns null
     * in that case.
     */
    public void removeSource(String id) {
        if (!isDestroyedOn("removeSource")) {
            nativeRemoveSource(id);
            currentSoruces.remove(id);
        }
    }

    /**
     * Takes its size as given, with no density division, unlike resizeView.
     */
    private void resizeFrameBuffer(int width, int height) {
        if (!isDestroyedOn("resizeFramebuffer")) {
            nativeResizeFrameBuffer(width, height);
        }
    }

    /**
     * A null or empty style string is ignored without any native call.
     */
    public void changeStyle(String styles) {
        if (!isDestroyedOn("changeStyle")) {
            if (!TextUtils.isEmpty(styles)) {
                nativeApplyMapStyle(styles);
            }
        }
    }

    public void setMaxFps(int fps) {
        if (!isDestroyedOn("setMaxFps")) {
            nativeSetMaxFps(fps);
        }
    }

    /**
     * Both zoom limits are converted to render scale before being sent, matching the conversion of
     * every other zoom.
     */
    public void setMinZoomLevel(double zoom) {
        if (!isDestroyedOn("setMinZoomLevel")) {
            nativeSetMinZoomLevel(toRenderZoom(zoom));
        }
    }

    public void setMaxZoomLevel(double zoom) {
        if (!isDestroyedOn("setMaxZoomLevel")) {
            nativeSetMaxZoomLevel(toRenderZoom(zoom));
        }
    }

    public void setMaxPitch(float pitch) {
        if (!isDestroyedOn("setMaxPitch")) {
            nativeSetMaxPitch(pitch);
        }
    }


    public Bitmap getMapScreenShot(int width, int height) {
        return isDestroyedOn("getMapScreenShot") ? null : nativeGetMapScreenShot(width, height);
    }

    /**
     * Returns null, not an empty list, when destroyed or when nothing is hit. A non-null result is
     * a fixed-size view over the native array, so adding or removing elements throws.
     */
    public List<Feature> queryRenderedFeatures(float x, float y) {
        List<Feature> features = null;
        if (!isDestroyedOn("queryRenderedFeatures")) {
            x = x / mPixelRatio;
            y = y / mPixelRatio;
            Feature[] featureArray = nativeQueryRenderedFeatures(x, y);
            if (featureArray != null && featureArray.length > 0) {
                features = Arrays.asList(featureArray);
            }
        }
        return features;
    }

    public List<Feature> queryRenderedFeaturesByBox(float left, float top, float right, float bottom) {
        List<Feature> features = null;
        if (!isDestroyedOn("queryRenderedFeaturesByBox")) {
            left = left / mPixelRatio;
            top = top / mPixelRatio;
            right = right / mPixelRatio;
            bottom = bottom / mPixelRatio;
            Feature[] featureArray = nativeQueryRenderedFeaturesByBox(left, top, right, bottom);
            if (featureArray != null && featureArray.length > 0) {
                features = Arrays.asList(featureArray);
            }
        }
        return features;
    }

    /**
     * The native side returns one string of entries separated by semicolons; each entry keeps only
     * the text after its first "--". So "a--roads;b--water" yields [roads, water]. An entry with
     * no "--" loses only its first character, because indexOf gives -1 and -1 + 2 is 1. As in the
     * feature queries, the result is null rather than empty when nothing is found.
     */
    public List<String> queryRenderedLayers(float left, float top, float right, float bottom) {
        List<String> layers = null;
        if (!isDestroyedOn("queryRenderedLayers")) {
            left = left / mPixelRatio;
            top = top / mPixelRatio;
            right = right / mPixelRatio;
            bottom = bottom / mPixelRatio;
            String layerArray = nativeQueryRenderedLayers(left, top, right, bottom);
            if (layerArray != null && layerArray.length() > 0) {
                String[] layersId = layerArray.split(";");
                layers = new ArrayList<>();
                for (String item : layersId) {
                    layers.add(item.substring(item.indexOf("--") + 2));
                }
            }
        }
        return layers;
    }

    /**
     * Like setCameraPosition, this rewrites the passed object's zoom in place to render scale
     * before the native call.
     */
    public LatLngBounds getLatLngBoundsForCamera(CameraPosition cameraPosition) {
        if (isDestroyedOn("getLatLngBoundsForCamera")) {
            return null;
        }
        if (cameraPosition != null) {
            cameraPosition.zoom = toRenderZoom(cameraPosition.zoom);
        }
        return nativeGetLatLngBoundsForCamera(cameraPosition);
    }

    /**
     * Methods for traffic
     */

    public void enableTraffic(boolean enable) {
        // The native method takes an int flag, so true is sent as 1 and false as 0.
        if (!isDestroyedOn("enableTraffic")) {
            nativeEnableTraffic(enable ? 1 : 0);
        }
    }

    public void setTrafficColor(int level, String color) {
        if (!isDestroyedOn("setTrafficColor")) {
            nativeSetTrafficColor(level, color);
        }
    }

    /**
     * Returns null when destroyed; otherwise returns the native colour string for the level.
     */
    public String getTrafficColor(int level) {
        return isDestroyedOn("setTrafficColor") ? null : nativeGetTrafficColor(level);
    }

    public void show3dBuilding(boolean isShow3dBuilding) {
        if (!isDestroyedOn("show3dBuilding")) {
            nativeShow3dBuilding(isShow3dBuilding);
        }
    }

    public void showTrafficLight(boolean isShowTrafficLight) {
        if (!isDestroyedOn("showTrafficLight")) {
            nativeShowTrafficLight(isShowTrafficLight);
        }
    }

    /**
     * Not guarded by the destroyed flag. A null or empty input returns a new empty list without
     * calling native code; otherwise the points are copied into an array for the native call, and
     * the result is copied into a fresh ArrayList.
     */
    public List<LatLng> lineToPolygon(List<LatLng> latLngs, float width) {
        List<LatLng> polygon = new ArrayList<>();
        if (latLngs == null || latLngs.size() == 0) {
            return polygon;
        }
        LatLng[] latlngArray = new LatLng[latLngs.size()];
        for (int i = 0; i < latlngArray.length; i++) {
            latlngArray[i] = latLngs.get(i);
        }
        LatLng[] latLngPolygon = nativeLineToPolygon(latlngArray, width);
        for (LatLng point : latLngPolygon) {
            polygon.add(point);
        }
        return polygon;
    }

    /**
     * Sends the enum ordinal, so the order of ToggleName constants is part of the native contract
     * and reordering them changes which native switch is set.
     */
    public void toggle(ToggleName name, boolean value) {
        if (!isDestroyedOn("toggle")) {
            nativeToggle(name.ordinal(), value);
        }
    }

    /**
     * Native methods
     */

    private native void nativeInitialize(NativeMap map, float pixelRatio, String styleUrl, int coresize);

    private native void nativeDestroy();

    private native void nativeSetPause(boolean pause);

    private native void nativeOnLowMemory();

    private native void nativeRender();

    private native void nativeResizeView(int x, int y);

    private native void nativeResizeFrameBuffer(int x, int y);

    private native void nativeRequireUpdate();

    private native void nativeApplyMapStyle(String source);

    private native CameraPosition nativeGetCameraPosition();

    private native void nativeSetCameraPosition(CameraPosition cameraPosition);

    private native double nativeGetBearing();

    private native void nativeSetBearing(double degree, @Nullable PointF focalPoint);

    private native LatLng nativeGetLatLngFromScreenCoord(double x, double y);

    private native PointF nativeGetScreenCoordFromLatLng(LatLng latlng);

    private native void nativeMoveTo(LatLng latLng);

    private native LatLng nativeGetLatLng(PointF point);

    private native void nativeSetLatLng(LatLng latLng, PointF point, long duration);

    private native double nativeGetZoom();

    private native void nativeSetZoom(double zoom, long duration, PointF focalPoint);

    private native double nativeGetPitch();

    private native void nativeSetPitch(double pitch, @Nullable PointF focalPoint);

    private native void nativeMoveBy(double x, double y, long duration);

    private native double nativeGetMetersPerPixelAtLatitude(double lat, double z);

    private native double nativeGetProjectedMetersPerPixel(double z);

    private native ProjectedMeters nativeGetProjectedMetersForLatLng(double latitude, double longitude);

    private native LatLng nativeGetLatLngForProjectedMeters(ProjectedMeters projectedMeters);

    private native void nativeAnimation(LatLng latLng, double zoom, double bearing, double pitch, int paddingLeft,
                                        int paddingTop, int paddingRight, int paddingBottom, long duration);

    private native void nativeFlyTo(LatLng latLng, double zoom, double bearing, double pitch, long duration);

    private native void nativeCancelTransitions();

    public native String nativeQueryRenderedLayers(float x1, float y1, float x2, float y2);

    private native CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                                                 int paddingRight, int paddingBottom, boolean propagate);

    private native void nativeAddLayer(long layerId, String before);

    private native Layer nativeGetLayer(String id);

    private native void nativeRemoveLayer(String id);

    private native void nativeAddSource(long source);

    private native Source nativeGetSource(String sourceId);

    private native void nativeRemoveSource(String sourceId);

    private native void nativeAddImage(String name, int singlePixels, int imageSize, float pixelRatio, byte[] buffer);

    private native void nativeRemoveImage(String name);

    private native void nativeSetMaxFps(int maxFps);

    private native void nativeSetMinZoomLevel(double minZoom);

    private native void nativeSetMaxZoomLevel(double maxZoom);

    private native void nativeSetMaxPitch(float maxPitch);

    private native Bitmap nativeGetMapScreenShot(int x, int y);

    private native void nativeEnableTraffic(int enable);

    private native void nativeSetTrafficColor(int level, String color);

    private native String nativeGetTrafficColor(int level);

    private native void nativeShow3dBuilding(boolean isShowBuilding);

    private native void nativeShowTrafficLight(boolean isShowTrafficLight);

    private native LatLng[] nativeLineToPolygon(LatLng[] latlongs, float width);

    private native Feature[] nativeQueryRenderedFeatures(float x, float y);

    private native Feature[] nativeQueryRenderedFeaturesByBox(float left, float top, float right, float bottom);

    private native LatLngBounds nativeGetLatLngBoundsForCamera(CameraPosition cameraPosition);

    private native void nativeToggle(int name, boolean value);

    private native long nativeGetMap();

    private native void nativeAddCustomLayer(long nativeCustomLayer, String before);

    /**
     * Exposes the native map handle as a long, read on each call from the native side rather than
     * from a Java field.
     */
    public long getMapPtr() {
        return nativeGetMap();
    }
}
