/*
 * Abstract base for passport login tasks. It holds weak references to the host activity or
 * fragment, the request, and the success, error and loading callbacks that the caller sets.
 * submit(), called directly or from onClick, checks that the request is valid, runs the subclass's
 * execute() and then releases the request. Subclasses reach the host through
 * getActivity()/getFragment(), which return null once the host is gone. They wrap the error
 * handler in a CodeTask-then-FailureTask chain through the createTask helpers.
 */
package com.meituan.passport.login;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.chain.TaskChain;
import com.meituan.passport.chain.task.CodeTask;
import com.meituan.passport.chain.task.FailureTask;
import com.meituan.passport.chain.task.Task;
import com.meituan.passport.pojo.request.ParamRequest;
import com.meituan.passport.service.ErrorCallback;
import com.meituan.passport.service.ResultCallback;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseLoginTask<T extends ParamRequest, R> implements LoginTask<T, R> {

    /**
     * Held weakly so the task does not keep the host screen from being garbage-collected; only
     * read back through getActivity().
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Must be set through setRequest() before submit(), which dereferences it without a null
     * check.
     */
    protected T request;
    private ResultCallback<R> successCallback;
    private ErrorCallback errorHandler;
    private ResultCallback loadingCallback;

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void setRequest(T value) {
        request = value;
    }

    @Override
    public void onClick(View v) {
        submit();
    }

    public void onEvent(Object eventBase) {

    }

    @Override
    public void submit() {
        // An invalid request returns here without running execute(). Otherwise release() is called
        // on the request once execute() has read it.
        if (!request.isValid()) {
            return;
        }
        execute();
        request.release();
    }

    public ResultCallback<R> getSuccessCallback() {
        return successCallback;
    }

    @Override
    public void setSuccessCallback(ResultCallback<R> callback) {
        this.successCallback = callback;
    }

    public ErrorCallback getErrorHandler() {
        return errorHandler;
    }

    @Override
    public void setErrorHandler(ErrorCallback handler) {
        errorHandler = handler;
    }

    @Override
    public void setLoadingCallback(ResultCallback loadingCallback) {
        this.loadingCallback = loadingCallback;
    }

    public ResultCallback getLoadingCallback() {
        return loadingCallback;
    }

    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        // Once setActivity() has been called, the fragment is never consulted, even when the
        // activity has been collected and get() returns null; the result is then null.
        if (null != activityRef) {
            activity = activityRef.get();
        } else if (null != fragmentRef) {
            Fragment fragment = fragmentRef.get();
            // A fragment that is not currently added gives no activity, so a detached fragment
            // makes the result null.
            if (null != fragment && fragment.isAdded()) {
                activity = fragment.getActivity();
            }
        }
        //noinspection ConstantConditions
        return (null != activity && !activity.isFinishing()) ? activity : null;
    }

    protected Fragment getFragment() {
        if (null != fragmentRef) {
            Fragment fragment = fragmentRef.get();
            // Only an added fragment is returned; a collected or detached one yields null.
            if (null != fragment && fragment.isAdded()) {
                return fragment;
            }
        }
        return null;
    }

    protected abstract void execute();

    /**
     * getErrorHandler() is read when the chain is built, so setErrorHandler() must come before
     * execute() for the handler to reach CodeTask and FailureTask.
     */
    protected Task createTask(FragmentActivity activity) {
        return (Task) TaskChain.Builder.create()
                .add(new CodeTask(activity, getErrorHandler()))
                .add(new FailureTask(activity, getErrorHandler()))
                .build();
    }

    /**
     * Same two-step chain, with the given code and tag passed to CodeTask.
     */
    protected Task createTaskWithCodeAndTag(FragmentActivity activity, int code, String tag) {
        return (Task) TaskChain.Builder.create()
                .add(new CodeTask(activity, getErrorHandler(), code, tag))
                .add(new FailureTask(activity, getErrorHandler()))
                .build();
    }

    /**
     * Same two-step chain, with only the given code passed to CodeTask.
     */
    protected Task createTaskWithCode(FragmentActivity activity, int code) {
        return (Task) TaskChain.Builder.create()
                .add(new CodeTask(activity, getErrorHandler(), code))
                .add(new FailureTask(activity, getErrorHandler()))
                .build();
    }

    /**
     * Fragment-bound form of createTask, for callers that hold a fragment rather than an activity.
     */
    protected Task createTaskForFragment(Fragment fragment) {
        return (Task) TaskChain.Builder.create()
                .add(new CodeTask(fragment, getErrorHandler()))
                .add(new FailureTask(fragment, getErrorHandler()))
                .build();
    }
}
