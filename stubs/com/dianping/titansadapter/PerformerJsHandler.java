// Stand-in for the web container SDK's handlers of the performer's methods (outside code, not served by
// any registry): hands the call to the app's performer and turns its typed answer into the JSON reply.
package com.dianping.titansadapter;

import com.dianping.l.KNBResult;
import com.dianping.l.a.KNBParams;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PerformerJsHandler extends BaseJsHandler implements IJSHandlerDelegate<Object> {
    private static final List<String> METHODS = Arrays.asList("bind", "login", "logout", "getCityInfo",
            "getUserInfo", "getFingerprint", "uploadPhoto", "pay", "share");
    private final String method;

    public PerformerJsHandler(String method) {
        this.method = method;
    }

    public static boolean handles(String method) {
        return METHODS.contains(method);
    }

    @Override
    public void exec() {
        AbstractJSBPerformer performer = KNBWebManager.getJSBPerformer();
        if (performer == null) {
            jsCallbackErrorMsg("ERR_NO_PERFORMER");
            return;
        }
        IJSHandlerDelegate delegate = this;
        switch (method) {
            case "bind":
                performer.bind(params(new com.dianping.l.a.a_2()), delegate);
                break;
            case "login":
                performer.login(delegate);
                break;
            case "logout":
                performer.logout(delegate);
                break;
            case "getCityInfo":
                performer.getCityInfo(delegate);
                break;
            case "getUserInfo":
                performer.getUserInfo(delegate);
                break;
            case "getFingerprint":
                performer.getFingerprint(params(new com.dianping.l.a.c()), delegate);
                break;
            case "uploadPhoto":
                performer.uploadPhoto(params(new com.dianping.l.a.g()), delegate);
                break;
            case "pay":
                performer.pay(params(new com.dianping.l.a.e()), delegate);
                break;
            default:
                performer.share(params(new com.dianping.l.a.f()), delegate);
        }
    }

    private <P extends KNBParams> P params(P params) {
        params.args = argsJson();
        return params;
    }

    @Override
    public void successCallback(Object result) {
        jsCallback(result instanceof KNBResult ? ((KNBResult) result).toJson() : new JSONObject());
    }

    @Override
    public void failCallback(Object result) {
        JSONObject json = result instanceof KNBResult ? ((KNBResult) result).toJson() : new JSONObject();
        try {
            json.put("status", "fail");
        } catch (JSONException ignored) {
        }
        jsCallback(json);
    }

    @Override
    public JsHost getJsHost() {
        return jsHost();
    }
}
