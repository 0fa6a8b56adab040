// Stand-in for the web container SDK's performer contract (outside code, not served by any registry):
// the app implements the account, location and device calls the bridge hands on to it.
package com.dianping.titansadapter;

import com.dianping.l.c;
import com.dianping.l.d;
import com.dianping.l.f;
import com.dianping.l.g;
import com.dianping.l.h;
import com.dianping.titans.js.IJSHandlerDelegate;

public abstract class AbstractJSBPerformer {

    public abstract void bind(com.dianping.l.a.a_2 params, IJSHandlerDelegate<Object> delegate);

    public abstract void login(IJSHandlerDelegate<f> delegate);

    public abstract void getCityInfo(IJSHandlerDelegate<c> delegate);

    public abstract void getUserInfo(IJSHandlerDelegate<h> delegate);

    public abstract void getFingerprint(com.dianping.l.a.c request, IJSHandlerDelegate<d> delegate);

    public abstract void logout(IJSHandlerDelegate<f> delegate);

    public abstract void uploadPhoto(com.dianping.l.a.g params, IJSHandlerDelegate<Object> delegate);

    public abstract void pay(com.dianping.l.a.e params, IJSHandlerDelegate<Object> delegate);

    public abstract void share(com.dianping.l.a.f params, IJSHandlerDelegate<g> delegate);
}
