/*
 * Turns a Flutter "request" method call into an HTTP call and sends the outcome back over the
 * channel. onMethodCall reads the arguments, picks GET, form POST, JSON POST or multipart upload,
 * and builds a RequestTask that executeTask runs as an AsyncTask. The task's doInBackground gets
 * the cached Retrofit client for baseURL, executes the call synchronously, wraps status, data and
 * headers into one JSON string, and posts success or error to the thread that built the task,
 * where registered ResponseCallbacks are notified as well. NetworkConfig supplies the debug flag,
 * the optional RequestProcessor for error detail and executor, and the ResponseInterceptor.
 */
package com.sankuai.mtnetwork;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.aa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NetworkRequestHandler implements MethodCallHandler {

    /**
     * Used to build multipart file parts and handed to each task, which keeps only its application
     * context.
     */
    private Context context;

    public NetworkRequestHandler(Context context) {
        this.context = context;
    }

    @Override

    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MethodCallHelper.check(call);
        // Missing string arguments default to empty strings and missing maps or lists to null;
        // later steps rely on this, e.g. an empty method falls through to GET.
        String channel = "";
        if (call.hasArgument("channel")) {
            channel = (String) call.argument("channel");
        }
        String url = "";
        if (call.hasArgument("url")) {
            url = (String) call.argument("url");
        }
        String method = "";
        if (call.hasArgument("method")) {
            method = (String) call.argument("method");
        }
        String baseUrl = "";
        if (call.hasArgument("baseURL")) {
            baseUrl = (String) call.argument("baseURL");
        }
        // headers can also carry returnFormat, which each do* method reads; the whole map, that
        // entry included, is still sent as request headers.
        Map<String, String> headers = null;
        if (call.hasArgument("headers")) {
            headers = (Map) call.argument("headers");
        }
        Map<String, Object> params = null;
        if (call.hasArgument("params")) {
            params = (Map) call.argument("params");
        }
        Map<String, Object> body = null;
        if (call.hasArgument("data")) {
            body = (Map<String, Object>) call.argument("data");
        }
        String contentType = "";
        if (call.hasArgument("contentType")) {
            contentType = (String) call.argument("contentType");
        }
        List<Map<String, String>> uploadFiles = null;
        if (call.hasArgument("uploadFiles")) {
            uploadFiles = (List<Map<String, String>>) call.argument("uploadFiles");
        }

        // A non-empty uploadFiles list forces a multipart upload whatever method says; otherwise
        // POST_JSON, then POST (form when contentType is "form", else JSON), and GET for any other
        // value such as an empty string.
        if (uploadFiles != null && uploadFiles.size() > 0) {
            doUploadFiles(channel, baseUrl, url, headers, params, body, uploadFiles, result);
        } else {
            if (TextUtils.equals(method, "POST_JSON")) {
                doPostJson(channel, baseUrl, url, headers, params, body, result);
            } else if (TextUtils.equals(method, "POST")) {
                if ("form".equalsIgnoreCase(contentType)) {
                    doPostForm(channel, baseUrl, url, headers, params, body, result);
                } else {
                    doPostJson(channel, baseUrl, url, headers, params, body, result);
                }
            } else {
                doGet(channel, baseUrl, url, headers, params, result);
            }
        }
    }

    /**
     * Builds a GET task with params as query parameters and no body; returnFormat later decides
     * whether the response data is parsed as JSON or passed on as a plain string.
     */
    public void doGet(String channel, String baseUrl, String url, Map<String, String> headers,
                      Map<String, Object> params, MethodChannel.Result result) {
        String returnFormat = "";
        if (headers != null && headers.containsKey("returnFormat")) {
            returnFormat = headers.get("returnFormat");
        }
        RequestTask task = new RequestTask(context, channel, baseUrl, url, params, "GET", result)
                .setHeaders(headers)
                .setReturnFormat(returnFormat);
        executeTask(task);
    }

    public void doPostForm(String channel, String baseUrl, String url, Map<String, String> headers,
                           Map<String, Object> params, Map<String, Object> body, MethodChannel.Result result) {
        String returnFormat = "";
        if (headers != null && headers.containsKey("returnFormat")) {
            returnFormat = headers.get("returnFormat");
        }
        RequestTask task = new RequestTask(context, channel, baseUrl, url, params, "POST_FORM", result)
                .setHeaders(headers)
                .setReturnFormat(returnFormat)
                .setBody(body);
        executeTask(task);
    }

    /**
     * Same shape as doPostForm, but the task is tagged POST_JSON so body is sent through the
     * converter as the request body.
     */
    public void doPostJson(String channel, String baseUrl, String url, Map<String, String> headers,
                           Map<String, Object> params, Map<String, Object> body, MethodChannel.Result result) {
        String returnFormat = "";
        if (headers != null && headers.containsKey("returnFormat")) {
            returnFormat = headers.get("returnFormat");
        }
        RequestTask task = new RequestTask(context, channel, baseUrl, url, params, "POST_JSON", result)
                .setHeaders(headers)
                .setReturnFormat(returnFormat)
                .setBody(body);
        executeTask(task);
    }

    /**
     * Each file descriptor map is turned into a multipart part on the calling thread before the
     * task exists; the body entries are turned into parts later, inside the task.
     */
    private void doUploadFiles(String channel, String baseUrl, String url, Map<String, String> headers,
                               Map<String, Object> params, Map<String, Object> body,
                               List<Map<String, String>> uploadFiles, MethodChannel.Result result) {
        String returnFormat = "";
        if (headers != null && headers.containsKey("returnFormat")) {
            returnFormat = headers.get("returnFormat");
        }
        List<aa.b> uploads = new ArrayList<>();
        for (Map<String, String> fileItem : uploadFiles) {
            uploads.add(MultipartUtils.createFilePart(context, fileItem));
        }

        RequestTask task = new RequestTask(context, channel, baseUrl, url, params, "UPLOAD_FILES", result)
                .setHeaders(headers)
                .setReturnFormat(returnFormat)
                .setBody(body)
                .setUploadFiles(uploads);
        executeTask(task);
    }

    /**
     * When NetworkConfig.isEnabled is true the task runs on the executor chosen by getExecutor;
     * otherwise AsyncTask.execute uses AsyncTask's default executor.
     */
    private void executeTask(RequestTask task) {
        if (task == null) {
            return;
        }
        if (NetworkConfig.getInstance().isEnabled()) {
            task.executeOnExecutor(getExecutor());
        } else {
            task.execute();
        }
    }

    /**
     * Prefers the RequestProcessor's executor and falls back to DefaultExecutor.EXECUTOR when no
     * processor is loaded or it returns null; getRequestProcessor loads a processor only in debug
     * mode.
     */
    private Executor getExecutor() {
        Executor ex = null;
        RequestProcessor process = NetworkConfig.getInstance().getRequestProcessor();
        if (process != null) {
            ex = process.getExecutor();
        }
        if (ex == null) {
            ex = DefaultExecutor.EXECUTOR;
        }
        return ex;
    }

    /**
     * One-shot AsyncTask holding everything for a single request; its setters return this so
     * callers chain them after the constructor. It must be built on a thread with a Looper,
     * because its Handler captures Looper.myLooper() and every reply is posted there.
     */
    private static final class RequestTask extends AsyncTask<Void, Void, Void> {
        /**
         * Both are read once at construction, so a processor or interceptor loaded later is not
         * seen by a task already built.
         */
        private RequestProcessor requestProcess;
        private ResponseInterceptor requestInterceptor;

        private Context context;
        private String channel;
        private String baseUrl;
        private String url;
        private String method;
        private String returnFormat;
        private Map<String, String> headers;
        private Map<String, Object> params;
        private Map<String, Object> body;
        private List<aa.b> uploadFiles;
        private Handler handler;
        private MethodChannel.Result callback;

        public RequestTask(Context context, String channel, String baseUrl, String url, Map<String, Object> params,
                           String method,
                           MethodChannel.Result callback) {
            // Only the application context is kept, so a short-lived context passed in is not
            // retained while the request runs.
            this.context = context.getApplicationContext();
            // Posting through this handler makes the success or error reply and the
            // ResponseCallbacks run on the thread that created the task.
            handler = new Handler(Looper.myLooper());
            this.callback = callback;
            this.channel = channel;
            this.baseUrl = baseUrl;
            this.url = url;
            this.params = params;
            this.method = method;

            requestProcess = NetworkConfig.getInstance().getRequestProcessor();
            requestInterceptor = NetworkConfig.getInstance().getRequestInterceptor();
        }

        public RequestTask setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public RequestTask setReturnFormat(String returnFormat) {
            this.returnFormat = returnFormat;
            return this;
        }

        public RequestTask setBody(Map<String, Object> body) {
            this.body = body;
            return this;
        }

        public RequestTask setUploadFiles(List<aa.b> uploadFiles) {
            this.uploadFiles = uploadFiles;
            return this;
        }

        /**
         * Converts the response header list into a JSON object keyed by each entry's a() with b()
         * as value; a repeated key keeps the last value because put overwrites, and a failed put
         * is printed and skipped.
         */
        private JSONObject buildHeaders(List<com.sankuai.meituan.retrofit2.o> headerList) {
            JSONObject jsonHeader = new JSONObject();
            if (!ListUtils.isEmpty(headerList)) {
                for (com.sankuai.meituan.retrofit2.o header : headerList) {
                    try {
                        jsonHeader.put(header.a(), header.b());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jsonHeader;
        }

        /**
         * Serializes params and body under "params" and "body" for the processor's error-detail
         * lookup; returns an empty string if serialization throws.
         */
        private String buildParamsJson() {
            String paramsJson = "";
            try {
                JSONObject object = new JSONObject();
                object.put("params", params);
                object.put("body", body);
                paramsJson = object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return paramsJson;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retrofit's @QueryMap rejects a null map, so a call without params sends an empty map
            // instead.
            if (params == null) {
                params = new HashMap<>();
            }

            // Callbacks are looked up before the request runs, passing the Flutter channel
            // argument as the registry's first parameter and the request url as its second.
            final List<ResponseCallback> callbacks = ResponseCallbackRegistry.getCallbacks(channel, url);

            try {
                // The client is cached per baseUrl; channel only decides which interceptors a
                // newly built client gets.
                RetrofitServiceImpl retrofitService = ApiClientCache.getClient(context, channel, baseUrl);
                Response<JsonObject> response = null;
                // A method string matching none of the four branches leaves response null, which
                // takes the empty-data error branch below.
                if (retrofitService != null
                        && TextUtils.equals(method, "GET")) {
                    Call<JsonObject> call = retrofitService.getRequest(headers, url, params);
                    // execute() blocks this background thread until a response arrives or it
                    // throws; any throw lands in the catch at the end.
                    response = call.execute();

                } else if (retrofitService != null
                        && TextUtils.equals(method, "POST_FORM")) {
                    Call<JsonObject> call = retrofitService.postFormRequest(headers, url, params, body);
                    response = call.execute();

                } else if (retrofitService != null
                        && TextUtils.equals(method, "POST_JSON")) {
                    Call<JsonObject> call = retrofitService.postJsonRequest(headers, url, params, body);
                    response = call.execute();

                } else if (retrofitService != null
                        && TextUtils.equals(method, "UPLOAD_FILES")) {
                    Call<JsonObject> call = retrofitService.uploadFileRequest(headers, url, params,
                            MultipartUtils.createPartMap(body), uploadFiles);
                    response = call.execute();
                }

                // Only a response with a non-empty body takes the success path; a null response, a
                // null body or empty body text goes to the error branch.
                if (response != null
                        && response.body() != null
                        && !TextUtils.isEmpty(response.body().toString())) {
                    String strBody = response.body().toString();
                    final Response finalResponse = response;

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", response.code());
                    // The interceptor sees the raw body text before any debug rewriting, and its
                    // String return value is ignored.
                    if (requestInterceptor != null) {
                        requestInterceptor.onResponse(response.code(), baseUrl,
                                url, body, params, headers, strBody, method);
                    }

                    String errBody = "";
                    // Only in debug mode with a processor: a JSON body whose integer code is
                    // non-zero gets the processor's detail appended to msg, e.g. code 500, msg
                    // "fail" and detail "X" give msg "fail(X)". A parse failure or a missing code
                    // or msg key is printed and leaves errBody empty.
                    if (NetworkConfig.getInstance().isDebug() && requestProcess != null) {
                        try {
                            if (!"string".equalsIgnoreCase(returnFormat)) {
                                JSONObject json = new JSONObject(strBody);
                                int code = json.getInt("code");
                                String message = json.getString("msg");
                                if (message == null) {
                                    message = "";
                                }
                                if (code != 0) {
                                    String ex = requestProcess.getErrorDetail(code,
                                            "",
                                            url,
                                            buildParamsJson(),
                                            strBody,
                                            null);
                                    if (!TextUtils.isEmpty(ex)) {
                                        message += "(" + ex + ")";
                                        json.put("msg", message);
                                        errBody = json.toString();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A set errBody replaces the data with the rewritten JSON; otherwise data is
                    // the parsed body, or the raw string when returnFormat is "string". A non-JSON
                    // body without that format makes new JSONObject throw, and the outer catch
                    // reports it as an error.
                    if (!TextUtils.isEmpty(errBody)) {
                        jsonObject.put("data", new JSONObject(errBody));
                    } else {
                        jsonObject.put("data", !"string".equalsIgnoreCase(returnFormat) ? new JSONObject(strBody) : strBody);
                    }
                    jsonObject.put("headers", buildHeaders(response.headers()));
                    final String json = jsonObject.toString();
                    // success is sent to Flutter first, then each ResponseCallback receives the
                    // original Response on the same thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(json);
                            if (!ListUtils.isEmpty(callbacks)) {
                                for (ResponseCallback responseCallback : callbacks) {
                                    responseCallback.onResponse(finalResponse);
                                }
                            }
                        }
                    });

                } else {
                    // Error branch for a null response or a missing or empty body: status is the
                    // HTTP code as text, or empty when there was no response at all.
                    final Response finalResponse1 = response;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Throwable throwable = new Throwable("empty data");
                            String status = finalResponse1 != null ? String.valueOf(finalResponse1.code()) : "";
                            String err = "网络请求异常，请稍后重试";
                            if (NetworkConfig.getInstance().isDebug() && requestProcess != null
                                    && finalResponse1 != null) {
                                String ex = requestProcess.getErrorDetail(finalResponse1.code(),
                                        "empty data：" + finalResponse1.message(),
                                        url,
                                        buildParamsJson(),
                                        "",
                                        null);
                                if (!TextUtils.isEmpty(ex)) {
                                    err = "网络请求异常，请稍后重试(" + ex + ")";
                                }
                            }

                            // Flutter gets the status as error code, the message with any debug
                            // detail, and the Throwable's toString as details; the callbacks then
                            // get onFailure with that same Throwable.
                            callback.error(status, err, throwable.toString());
                            if (!ListUtils.isEmpty(callbacks)) {
                                for (ResponseCallback responseCallback : callbacks) {
                                    responseCallback.onFailure(throwable);
                                }
                            }
                        }
                    });
                }
            } catch (Throwable throwable) {
                // Any Throwable from getting the client, executing the call or building the JSON
                // reply ends here; Flutter receives an empty error code, the fixed message plus
                // optional debug detail, and the Throwable's toString.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String err = "网络请求异常，请稍后重试";
                        if (NetworkConfig.getInstance().isDebug() && requestProcess != null) {
                            String ex = requestProcess.getErrorDetail(Integer.MIN_VALUE,
                                    "Http Exception",
                                    url,
                                    buildParamsJson(),
                                    "",
                                    throwable);
                            if (!TextUtils.isEmpty(ex)) {
                                err = "网络请求异常，请稍后重试(" + ex + ")";
                            }
                        }

                        callback.error("", err, throwable.toString());
                        if (!ListUtils.isEmpty(callbacks)) {
                            for (ResponseCallback responseCallback : callbacks) {
                                responseCallback.onFailure(throwable);
                            }
                        }
                    }
                });
            }
            // Results reach Flutter only through the posted runnables, so the AsyncTask's own
            // result is null.
            return null;
        }
    }
}
