/*
 * Wraps a data view with loading, error and empty overlays and drives them from an AsyncTaskLoader
 * whose subclass supplies loadData. The constructor inserts an inflated overlay beside the data
 * container in its FrameLayout parent. onStartLoading either redelivers the cached result or
 * resets, shows the loading state and forces a background load. loadInBackground stores any thrown
 * exception in a shared field instead of rethrowing. deliverResult then shows the data and lets
 * handleException map that exception to the error or empty overlay, and the retry button restarts
 * loading through onStartLoading.
 */
package com.up91.common.android.content;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.up91.common.android.R;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.exception.SysException;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;

/**
 * 简单Loader类。
 *
 * @param <D>
 *        返回结果数据类型
 */
public abstract class SimpleLoader<D> extends AsyncTaskLoader<D>
        implements View.OnClickListener {

    private Button mBtnRetry;
    private TextView mTVErrorMsg;
    private TextView mTVEmptyMsg;

    private View mViewLoadingState;
    private View mViewErrorState;
    private View mViewEmptyState;
    private View mViewNormalState;

    private FrameLayout mAreaStates;
    private FrameLayout mAreaRoot;

    /**
     * Last delivered result; when non-null, onStartLoading redelivers it instead of loading again.
     */
    private D mData;
    /**
     * Set on the loader's background thread by loadInBackground, then read and cleared on delivery
     * by handleException, or cleared by reset.
     */
    private Exception mException;

    public SimpleLoader(Context context, View dataContainer) {
        super(context);
        mViewNormalState = dataContainer;
        initView();
    }

    public View getContainerView() {
        return mViewNormalState;
    }

    private void initView() {
        if (mViewNormalState == null) {
            throw new IllegalArgumentException("数据容器控件不能为空");
        }

        // The overlay goes into the same parent with the same layout params, so it covers exactly
        // the container's area; any parent that is not a FrameLayout is rejected.
        ViewGroup container = (ViewGroup) mViewNormalState.getParent();
        if (!(container instanceof FrameLayout)) {
            throw new IllegalStateException("数据容器控件的直接父控件的类型必须为FrameLayout");
        }
        FrameLayout.LayoutParams loaderLayoutParams =
                (FrameLayout.LayoutParams) mViewNormalState.getLayoutParams();
        mAreaRoot = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.loader, null);
        // Added after the container, so within the FrameLayout it is drawn on top of it.
        container.addView(mAreaRoot, loaderLayoutParams);

        mAreaStates = (FrameLayout) mAreaRoot.findViewById(R.id.loader_state);
        mAreaStates.setLayoutParams(loaderLayoutParams);

        mViewLoadingState = mAreaRoot.findViewById(R.id.loader_loading);

        mViewErrorState = mAreaRoot.findViewById(R.id.loader_error);
        mTVErrorMsg = (TextView) mAreaRoot.findViewById(R.id.loader_tv_errormsg);
        mBtnRetry = (Button) mAreaRoot.findViewById(R.id.loader_btn_retry);
        mBtnRetry.setOnClickListener(this);

        mViewEmptyState = mAreaRoot.findViewById(R.id.loader_empty);
        mTVEmptyMsg = (TextView) mAreaRoot.findViewById(R.id.loader_tv_empty);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button triggers this; after a failure mData is null, so onStartLoading
        // performs a fresh load.
        if (v.getId() == mBtnRetry.getId()) {
            onStartLoading();
        }
    }

    /*
     * 异常消息自动处理
     */
    protected void handleException() {
        try {
            // Rethrowing lets the catch order pick the handler: NullDataException and
            // OperationFailException are caught before their BizException ancestor, and anything
            // else falls through to a toast without changing the overlay. Precondition: mException
            // is non-null, which deliverResult checks before calling.
            throw mException;
        } catch (SysException e) {
            // Recoverable system errors show the error overlay with its retry button; the others
            // show the empty overlay with the message.
            changeState(e.isRecoverable() ? State.ERROR : State.EMPTY);
            TextView tip = e.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg;
            tip.setText(e.getMessage());
            return;
        } catch (NullDataException e) {
            changeState(State.EMPTY);
            mTVEmptyMsg.setText(mException.getMessage());
            return;
        } catch (OperationFailException e) {
            changeState(State.ERROR);
            mTVErrorMsg.setText(mException.getMessage());
            return;
        } catch (BizException e) {
            // BizException itself reports non-recoverable, so unless a subclass overrides
            // isRecoverable this lands on the empty overlay.
            changeState(e.isRecoverable() ? State.ERROR : State.EMPTY);
            TextView tip = e.isRecoverable() ? mTVErrorMsg : mTVEmptyMsg;
            tip.setText(e.getMessage());
            return;
        } catch (Exception e) {
            ToastHelper.toast(getContext(), mException.getMessage());
        } finally {
            // Runs after every branch, including the early returns; appending the empty string
            // turns a null message into the text null.
            L.i(getClass(), mException.getMessage() + "");
            mException = null;
        }
    }

    private void changeState(State state) {
        if (State.NORMAL == state) {
            mAreaStates.setVisibility(View.INVISIBLE);
            mViewNormalState.setVisibility(View.VISIBLE);
        } else {
            mAreaStates.setVisibility(View.VISIBLE);
            mViewNormalState.setVisibility(View.INVISIBLE);
            switch (state) {
                case ERROR:
                    makeViewVisible(mViewErrorState);
                    break;
                case EMPTY:
                    makeViewVisible(mViewEmptyState);
                    break;
                case LOADING:
                    makeViewVisible(mViewLoadingState);
                    break;
            }
        }
    }



    private void makeViewVisible(View v) {
        // Only direct children of the state area are toggled, so the target must be one of them to
        // appear; otherwise every child ends up hidden.
        for (int i = 0; i < mAreaStates.getChildCount(); i++) {
            View childState = mAreaStates.getChildAt(i);
            if (childState != v) {
                childState.setVisibility(View.INVISIBLE);
            } else {
                childState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 调用后台线程加载数据
     *
     * @return the loaded data
     */
    @Override
    public D loadInBackground() {
        D result = null;

        try {
            // Runs on a background thread; a failure leaves result null and keeps the exception in
            // mException for deliverResult to handle on the UI side.
            result = loadData();
            L.i(getClass(), "result=" + result);
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }
        return result;
    }

    /**
     * 1.切换回正常界面并处理加载异常 2.调用父类方法
     */
    @Override
    public void deliverResult(D data) {
        // The data view is shown first so that handleException can then replace it with an error
        // or empty overlay; on success the normal state remains.
        changeState(State.NORMAL);

        if (mException != null) {
            handleException();
        }
        // After a failure data is null, so nothing is cached and the next start reloads.
        mData = data;
        super.deliverResult(data);
    }

    /**
     * 用于数据是否存在,是否改变以自动执行show/hide状态
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            // Reset cancels any running load and clears stale data and exception; LOADING must be
            // set after it because reset switches back to NORMAL.
            reset();
            changeState(State.LOADING);
            forceLoad();
        }
    }

    /**
     * 如果新执行的操作生效,一般加载器都会是失效的,有新的加载器来替代
     */
    @Override
    protected void onAbandon() {
        if (mViewNormalState != null) {
            // Detaches the overlay from the container's parent, leaving the data container itself
            // in place.
            ViewGroup container = (ViewGroup) mAreaRoot.getParent();
            container.removeView(mAreaRoot);
        }

        super.onAbandon();
    }

    /**
     * 取消加载并清空数据与异常,恢复正常界面
     */
    @Override
    public void reset() {
        cancelLoad();
        // Calls the superclass directly so that this null delivery skips this class's state
        // switching and exception handling.
        super.deliverResult(null);
        mData = null;
        mException = null;
        changeState(State.NORMAL);
        super.reset();
    }

    /**
     * 加载数据抽象方法,加载器使用了模板方法模式
     *
     * @return 结果: D
     */
    protected abstract D loadData() throws Exception;

    /*
     * 用状态来控制启用哪一套UI控件来显示。
     */
    private enum State {
        LOADING,
        ERROR,
        EMPTY,
        NORMAL
    }
}
