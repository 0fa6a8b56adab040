/*
 * Builds a location client tied to a business id and a location source config, and hands out
 * location loaders after a permission check. The constructor creates a DefaultLocateProvider from
 * the config, and startLocating later asks it to fetch locations. Each loader that startLocating
 * returns is wrapped in a LocateResult and kept in the client's list. create is a static factory
 * over the constructor.
 */
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.DefaultLocateProvider;
import com.meituan.android.common.locate.KeyValueStore;
import com.meituan.android.common.locate.LocationLoader;
import com.meituan.android.common.locate.MtLocationSource;
import com.meituan.android.common.locate.strategy.DefaultLocateListener;
import com.meituan.android.privacy.locate.loader.LocateResult;
import com.meituan.android.privacy.locate.callback.LocateObserver;
import com.meituan.android.privacy.locate.callback.ReadyCallback;

import java.util.ArrayList;
import java.util.List;

public class LocateClient implements LocateObserver {
    private List<android.support.v4.content.c<MtLocation>> mtLoaders;
    /**
     * Holds every loader that startLocating has returned, in the order they were created.
     */
    private List<android.support.v4.content.c<Location>> locationLoaders;

    private String bizId;
    private MtLocationSource config;

    /**
     * Built from config in the constructor; startLocating calls fetchLocation on it with the store
     * wrapped for this bizId.
     */
    private LocationLoader locator;

    /**
     * readyCallback always runs on the main thread, once the fields are assigned. Called from the
     * main thread, it runs inline; called from another thread, it is posted to the main looper.
     */
    public LocateClient(String bizId, MtLocationSource config, final ReadyCallback readyCallback) {
        this.bizId = bizId;
        this.config = config;
        this.locator = new DefaultLocateProvider(config);
        this.mtLoaders = new ArrayList<>();
        this.locationLoaders = new ArrayList<>();
        if(readyCallback != null){
            // Looper.myLooper() is null on a thread with no looper, so such a thread also takes
            // the posting path.
            if(Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // LocateClient.this is needed because a bare this inside the Runnable
                        // refers to the Runnable, not the client.
                        readyCallback.onReady(LocateClient.this);
                    }
                });
            }else {
                readyCallback.onReady(this);
            }
        }
    }

    @Deprecated
    public android.support.v4.content.c<Location> startLocating(Context context, LocationLoader.LocateMode mode, KeyValueStore kvStore) {
        // The mode goes into a one-element array so that checkPermission gets it by reference.
        // Every later step reads mType[0], so whatever mode the array holds after the check is the
        // one used.
        LocationLoader.LocateMode[] mType = {mode};
        if (!LocateUtils.checkPermission(context, bizId, mType)) {
            // When permission is denied, nothing is fetched or tracked and the caller gets null,
            // so callers must check for null.
            return null;
        }
        if (kvStore == null) {
            // A null store is replaced with a DefaultLocateListener so that wrapStore and
            // LocateResult always receive a non-null store.
            kvStore = new DefaultLocateListener();
        }
        android.support.v4.content.c rawLoader = locator.fetchLocation(context, mType[0], LocateUtils.wrapStore(bizId, kvStore, mType[0]));
        // Wraps the raw loader together with bizId, context, the converted mode, the caller's
        // store and the current PrivacyLocateConfig.
        LocateResult<Location> loader = new LocateResult<>(bizId, context, rawLoader, LocateUtils.convertMode(mType[0]), kvStore, PrivacyLocateConfig.get());
        locationLoaders.add(loader);
        return loader;
    }

    public static LocateClient create(ReadyCallback readyCallback,String bizId,MtLocationSource config){
        LocateClient client = new LocateClient(bizId,config,readyCallback);
        return client;
    }

}
