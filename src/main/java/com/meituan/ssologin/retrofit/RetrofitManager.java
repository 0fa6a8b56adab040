/*
 * Builds NetService instances on top of one OkHttp client shared by the whole process. The
 * singleton from getInstance holds the listeners and the application context. init, or otherwise
 * the first getService, builds the static client once, with a 100 MiB disk cache and a chain of
 * interceptors. That chain signs and tags each request, forces the cache when offline, passes
 * response headers and cookies to the listeners, reports the response, runs the
 * Ok3CandyInterceptor and logs. getService wraps that client in a fresh Retrofit for whatever base
 * URL it is given. If building the client throws, the field stays null and getService falls back
 * to a Retrofit without any of these interceptors.
 */
package com.meituan.ssologin.retrofit;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;
import com.meituan.ssologin.util.RequestSigner;
import com.meituan.ssologin.util.SsoUtils;
import com.meituan.ssologin.util.report.ResponseReporter;
import com.meituan.ssologin.SsoClientManager;
import com.meituan.ssologin.SsoConfig;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.b.a.a_2;

/**
 * retrofit管理
 */
public class RetrofitManager {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static RetrofitManager mInstance;
    /**
     * Static, so it is built at most once and reused for every base URL. Changing a listener does
     * not require a rebuild, because the interceptor reads the listener fields on each response.
     */
    private static OkHttpClient mHttpClient;
    /**
     * Holds a single listener; setting another replaces it, and null means response headers are
     * not forwarded.
     */
    private onHeadersListener mHeaderListener;
    private onCookieListener mCookieListener;
    /**
     * Set by init. getService uses it when it must build the client lazily, and it stays null if
     * init never ran.
     */
    private Context mContext;
    /**
     * Value in seconds, applied to connect, write and read alike.
     */
    private static final long TIMEOUT = 10;

    /**
     * 接口，获取headers
     */
    public interface onHeadersListener {
        void obtainHeaders(Headers headers);
    }

    /**
     * 接口，获取cookie
     */
    public interface onCookieListener {
        void obtainCookies(List<String> cookies);
    }

    /**
     * Returns this so the setters can be chained. The new listener applies from the next response
     * on, because getInterceptor reads the field on every call.
     */
    public RetrofitManager setOnCookieListener(onCookieListener listener) {
        mCookieListener = listener;
        return this;
    }

    public RetrofitManager setOnHeaderListener(onHeadersListener listener) {
        mHeaderListener = listener;
        return this;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Keeps the application context where one exists, so the singleton does not hold on to the
        // context it was handed.
        this.mContext = getContext(context);
        // The client is static, so a later init with another context keeps the existing client.
        if (mHttpClient == null) {
            mHttpClient = constructClient(context);
        }
    }

    private Context getContext(Context context) {
        // Falls back to the given context only when getApplicationContext returns null.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 构造方法私有
     */
    private RetrofitManager() {
        // no-op
    }

    /**
     * 获取RetrofitManager
     */
    public static RetrofitManager getInstance() {
        // Checked again inside the lock, so a thread that waited on the monitor does not create a
        // second instance.
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取对应的Service
     */
    public NetService getService(String url) {
        // Covers getService being called before init. If mContext is still null, getContext inside
        // constructClient throws, the catch there turns that into null, and the next branch is
        // taken.
        if (mHttpClient == null) {
            mHttpClient = constructClient(mContext);
        }
        if (mHttpClient == null) {
            // With no client given, Retrofit creates its own OkHttpClient, so none of the signing,
            // cache, listener, reporting or logging interceptors apply to these calls.
            return new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.a())
                    .a(a_2.a())
                    .baseUrl(url)
                    .build()
                    .create(NetService.class);
        } else {
            // A new Retrofit is built on every call, but they all share mHttpClient, so its
            // connection pool and disk cache are shared across base URLs.
            return new Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.a())
                    .client(mHttpClient)
                    .a(a_2.a())
                    .baseUrl(url)
                    .build()
                    .create(NetService.class);
        }
    }

    /**
     * 构造OkHttpClient，并添加缓存
     */
    private OkHttpClient constructClient(Context context) {
        OkHttpClient okHttpClient;
        try {
            File file = getContext(context).getCacheDir();
            // addInterceptor keeps insertion order: the signing interceptor runs first on the way
            // out and sees the response last. The logger, added after build setup, is innermost
            // and so logs requests that already carry the added headers.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    //设置缓存
                    .cache(new Cache(file, 100 * 1024 * 1024))
                    //设置头部
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(@NonNull Chain chain) throws IOException {
                            Request request = chain.request();
                            // Only the URL path is signed, with no host or query. For example,
                            // native/login/loginWays?mis=a under base path /sso/ signs
                            // /sso/native/login/loginWays.
                            String path = request.url().url().getPath();
                            // One date value feeds both the Date header and the signature, so the
                            // two always match.
                            String date = RequestSigner.date();
                            return chain.proceed(request.newBuilder()
                                    .addHeader("Date", date)
                                    .addHeader("Authorization", RequestSigner.sign(request.method(), path, date))
                                    .addHeader("version", SsoConfig.getInstance().getVersion())
                                    .addHeader("client-type", "native")
                                    .addHeader("scene-type", "NativeScene")
                                    .addHeader("platform", "4")
                                    .addHeader("native-client-id", SsoClientManager.getInstance().getConfig().getClientId())
                                    .build());
                        }
                    })
                    .addInterceptor(getNetworkInterceptor(getContext(context)))
                    .addInterceptor(getInterceptor())
                    .addInterceptor(responseInterceptor())
                    .addInterceptor(mtguardInterceptor())
                    .retryOnConnectionFailure(true);
            //请求日志同时输出到Platform和SsoUtils
            HttpLoggingInterceptor.Logger logger= new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // Each log line goes both to OkHttp's platform log and to SsoUtils under the
                    // tag okhttpRequest.
                    Platform.get().log(Platform.INFO, message, null);
                    SsoUtils.log("okhttpRequest",message);
                }
            };
            // At BASIC level, only the request line and the response status, duration and size are
            // logged, without headers or bodies.
            builder.addInterceptor(new HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BASIC));
            okHttpClient = builder.build();
        } catch (Throwable e) {
            // Any failure during the build, including a null context, ends with a null client
            // instead of an exception.
            SsoUtils.logException(e);
            okHttpClient = null;
        }
        return okHttpClient;
    }

    /**
     * Tries three locations in order: the context's external cache dir, then the
     * Android/data/<package>/cache path under external storage if it is mounted, then the internal
     * cache dir.
     */
    public String getExternalCacheDir(Context context) {
        StringBuilder cacheDirPath = new StringBuilder();
        try {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cacheDirPath.append(externalCacheDir.getAbsolutePath());
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDirPath.append(Environment.getExternalStorageDirectory().getPath());
                cacheDirPath.append("/Android/data/");
                cacheDirPath.append(context.getPackageName());
                cacheDirPath.append("/cache");
                cacheDirPath.toString();
            } else {
                cacheDirPath.append(context.getCacheDir().getAbsolutePath());
            }
            return cacheDirPath.toString();
        } catch (Throwable e) {
            SsoUtils.logException(e);
            try {
                // Used only if the lookup above threw. It returns the cache folder under the
                // external files dir named sso, after creating its parent directory.
                String path = new File(context.getExternalFilesDir("sso"), "cache").toString();
                createFileFolder(path);
                return path;
            } catch (Throwable e1) {
                SsoUtils.logException(e1);
                // If this fallback also fails, returns whatever was appended before the first
                // exception, which may be an empty string.
                return cacheDirPath.toString();
            }
        }
    }

    /**
     * Hands each request to a newly created Ok3CandyInterceptor, which sits inside the reporter
     * and outside the logger in the chain.
     */
    private Interceptor mtguardInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return new Ok3CandyInterceptor().intercept(chain);
            }
        };
    }

    private Interceptor responseInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // Every response that reaches this point is reported with its status code,
                // including cached and error responses. An exception thrown by proceed propagates
                // without a report.
                Response proceed = chain.proceed(request);
                ResponseReporter.report(proceed, proceed.code());
                return proceed;
            }
        };
    }

    /**
     * 网络请求的拦截器
     */
    private Interceptor getNetworkInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                if (SsoUtils.isNetworkAvailable(context)) {
                    Response originalResponse = chain.proceed(request);
                    //缓存有效期为4周
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "public, only-if-cached,max-stale=" + 2419200)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    // Offline case: FORCE_CACHE allows only cached data. OkHttp answers with a 504
                    // when nothing usable is cached, isSuccessful rejects it, and a
                    // ConnectException is thrown instead of returning that 504.
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    Response response = chain.proceed(request);
                    if (response != null && response.isSuccessful()){
                        return response;
                    }
                    throw new ConnectException();
                }
            }
        };
    }

    /**
     * 应用拦截器Interceptor
     */
    private Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                // The listeners run on whatever thread executes the call, not on the main thread.
                Response response = chain.proceed(chain.request());
                //在这里我们就可以拿到所有的header和cookie了
                if (mHeaderListener != null) {
                    mHeaderListener.obtainHeaders(response.headers());
                }
                if (mCookieListener != null) {
                    // The Set-Cookie values are copied into a new list, so the listener can change
                    // it freely. When no cookies were set, it receives an empty list rather than
                    // being skipped.
                    List<String> list = new ArrayList<>();
                    list.addAll(response.headers("Set-Cookie"));
                    mCookieListener.obtainCookies(list);
                }
                return response;
            }
        };
    }

    /**
     * Only the parent directories are made: for .../sso/cache, it ensures .../sso exists, not
     * cache itself. The mkdirs result is ignored, and errors are logged, not thrown.
     */
    public static void createFileFolder(String filePath) {
        try {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        } catch (Throwable e) {
            SsoUtils.logException(e);
        }
    }

}
