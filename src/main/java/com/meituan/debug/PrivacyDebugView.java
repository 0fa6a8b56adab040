/*
 * Shows a draggable, semi-transparent system overlay that lists the privacy result messages
 * collected by PrivacyDebugCallback. Constructing the view installs that callback in
 * PrivacyCallbackHolder, wrapping the callback that was there before. Records arrive through
 * addRecord, which posts to the main thread; refreshList then copies them into the adapter, and
 * updateHint sets the badge text and colour. show2 inflates the layout once and adds it to the
 * window manager, hide removes it, and the showing flag keeps both from running twice.
 */
package com.meituan.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.privacy.interfaces.monitor.PrivacyCallbackHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 隐私调试总悬浮窗
 *
 */
public class PrivacyDebugView implements View.OnTouchListener {
    @SuppressLint("StaticFieldLeak")
    private static volatile PrivacyDebugView instance;
    //上下文
    private final Context context;
    //展示隐私记录的列表
    private final ArrayAdapter<String> adapter;
    //隐私记录保存
    private final List<String> records = new CopyOnWriteArrayList<>();
    //UI线程handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    //窗口管理器
    private final WindowManager windowManager;
    //收起状态下的状态提示区域
    private FrameLayout hintContainer;
    //状态提示文字
    private TextView hintText;
    //隐私记录列表展示区域
    private View listContainer;
    //隐私记录列表
    private ListView privacyList;
    //悬浮窗视图
    private View floatingView;
    //隐藏按钮
    private Button hideButton;
    //是否正在展示
    private boolean showing;
    //悬浮窗位置
    private int offsetX, offsetY;
    //ACTION_DOWN的位置
    private float touchDownX, touchDownY;

    /**
     * 获取总悬浮窗的实例
     *
     * @param context 上下文
     * @return 总悬浮窗
     */
    public static PrivacyDebugView getInstance(@NonNull Context context) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock makes sure only one caller constructs it. The context from
        // the first call is kept for all later calls.
        if (instance == null) {
            synchronized (PrivacyDebugView.class) {
                if (instance == null) {
                    instance = new PrivacyDebugView(context);
                }
            }
        }
        return instance;
    }

    public PrivacyDebugView(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        // A callback installed before this point keeps receiving results, because the new callback
        // forwards each event to it.
        PrivacyCallbackHolder.callback = new PrivacyDebugCallback(PrivacyCallbackHolder.callback, this);
    }

    //显示总悬浮窗
    public void show2() {
        // The view is already attached to the window manager, so a second call while it is shown
        // does nothing.
        if (showing) {
            return;
        }
        // Inflation and listener setup run only on the first call; a show2 after hide reuses the
        // same view and its listeners.
        if (floatingView == null) {
            floatingView = LayoutInflater.from(context).inflate(R.layout.privacy_debug_floating, null);
            hintContainer = floatingView.findViewById(R.id.fl_privacy_hint);
            hintText = floatingView.findViewById(R.id.tv_privacy_hint);
            listContainer = floatingView.findViewById(R.id.ll_privacy_list);
            privacyList = floatingView.findViewById(R.id.lv_privacy_list);
            hideButton = floatingView.findViewById(R.id.btn_privacy_hide);

            floatingView.setOnTouchListener(this);
            //点击悬浮窗，可以展开隐私记录列表
            floatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the list is expanded; with no records the list stays
                    // collapsed and a toast is shown instead.
                    if (listContainer.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (records.isEmpty()) {
                        Toast.makeText(context, "隐私授权记录没有违规记录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    hintContainer.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
            });
            //隐藏按钮收起隐私记录列表
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintContainer.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                    updateHint();
                }
            });
            //隐私记录列表绑定数据
            privacyList.setAdapter(adapter);
            //清空隐私记录
            floatingView.findViewById(R.id.btn_privacy_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    records.clear();
                    refreshList();
                    // Reuses the hide button's handler to collapse the list and reset the hint to
                    // its empty state.
                    hideButton.performClick();
                }
            });
        }
        //刷新数据
        updateHint();
        // Records can arrive before the first inflation, when updateHint had no views to change,
        // so both the hint and the list are synced here before display.
        refreshList();

        //悬浮窗配置
        WindowManager.LayoutParams layöoutParams = new WindowManager.LayoutParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, while older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layöoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layöoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layöoutParams.alpha = 0.8f;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath while the overlay still
        // receives its own touches.
        layöoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layöoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layöoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layöoutParams.format = PixelFormat.TRANSPARENT;
        //添加悬浮窗视图
        windowManager.addView(floatingView, layöoutParams);
        showing = true;
    }

    //刷新列表记录
    public void refreshList() {
        // Rebuilds the adapter from all records rather than appending, so clears and additions
        // both show up; addRecord runs it on the main thread through mainHandler.
        adapter.clear();
        adapter.addAll(records);
        adapter.notifyDataSetChanged();
    }

    //新增一条隐私授权记录
    public void addRecord(final String record) {
        // Posting to the main-looper handler lets callers on any thread add records while the
        // list, adapter and hint change only on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                records.add(record);
                refreshList();
                updateHint();
            }
        });
    }

    //更新隐私记录数量提示
    public void updateHint() {
        // hintText stays null until show2 first inflates the layout, so earlier calls change
        // nothing on screen.
        if (hintText != null) {
            if (records.isEmpty()) {
                hintText.setText("一切正常");
                hintContainer.setBackgroundResource(R.drawable.privacy_circle_green);
            } else {
                // For example, three records show a count of 3 in parentheses on the red circle.
                hintText.setText("异常(" + records.size() + ")");
                hintContainer.setBackgroundResource(R.drawable.privacy_circle_red);
            }
        }
    }

    //隐藏
    public void hide() {
        // Checking showing keeps removeView from being called before show2 or a second time after
        // hide.
        if (showing && floatingView != null) {
            windowManager.removeView(floatingView);
            showing = false;
        }
    }

    //悬浮窗的拖动事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The down point is stored in the view's own coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Touch coordinates are relative to the view, which moves with every update, so this
            // difference is the finger's travel since the last move. Example: down at x=10, move
            // to x=15 gives dx=5, offsetX grows by 5, the window shifts right 5, and the finger is
            // back near x=10 in the view.
            float dx = event.getX() - touchDownX;
            float dy = event.getY() - touchDownY;

            // The compound assignment narrows the float sum to int, dropping the fraction.
            offsetX += dx;
            offsetY += dy;

            // These are the LayoutParams that were passed to addView in show2, read back and
            // updated in place.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingView.getLayoutParams();
            params.x = offsetX;
            params.y = offsetY;
            windowManager.updateViewLayout(floatingView, params);
        }
        // Returning false leaves the event unconsumed, so the view's click listener still receives
        // taps.
        return false;
    }

}
