/*
 * Monitor service for one app id that registers itself with GetUUID at construction and stores the
 * unionid delivered through notify. Until that arrives, getUnionid yields an empty string instead
 * of null.
 */
package com.sankuai.mtflutter.plugin;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;

class FlutterMonitor extends BaseMonitorService implements UUIDListener {

  private String unionid;

  FlutterMonitor(Context context, int appId) {
    super(context, appId);
    GetUUID.getInstance().getUUID(context, this);
  }

  @Override
  protected String getUnionid() {
    return unionid == null ? "" : unionid;
  }

  @Override
  public void notify(Context context, String unionid) {
    this.unionid = unionid;
  }
}
