/*
 * Provides an abstract Fragment base for a plain pull-to-refresh list page backed by a load view
 * that covers the list when it has no rows. onCreateView builds and wires the view tree only once,
 * runs the subclass hooks, and starts the first load with loadData(true). Pull-down and pull-up
 * set mPage and call loadData, while the subclass reports results through showLoadResult,
 * showLoadError or showLoadFailure. Requests go through requestGet and requestPost tagged with
 * TAG, which onDestroy uses to cancel whatever is still pending.
 */
package com.app.wantoutiao.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.pulltorefresh.PullRefreshView;
import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.PullToRefreshHelper;
import com.app.wantoutiao.net.RequestCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public abstract class BaseListFragment<T> extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshView.OnRefreshListener<ListView> {

    protected Activity mActivity;
    protected TextView mNotifyView;
    protected PullToRefreshListView mListView;
    protected LoadView2 mLoadView;
    /**
     * Rows owned by the subclass; the status methods show a full-page state only while this is
     * null or empty.
     */
    protected List<T> mData;
    protected BaseListAdapter<T> mAdapter;
    /**
     * 刷新失败
     */
    public static final int TYPE_REFRESH_FAIL = 0;
    /**
     * 加载更多 加载失败
     */
    public static final int TYPE_LOAD_MORE_FAIL = 1;
    /**
     * 没有网络，显示错误页面
     */
    public static final int TYPE_ERROR_PAGE = 2;
    /**
     * 页面空的
     */
    public static final int TYPE_EMPTY = 3;
    /**
     * 加载的时候错误，调用showLoadError时显示
     */
    public static final int TYPE_LOADING_ERROR = 4;

    /**
     * Cached so that returning from the back stack reuses the tree instead of inflating and
     * loading again.
     */
    protected View mRootView;

    /**
     * 请求使用的TAG，Destroy时用它取消正在进行的请求
     */
    protected String TAG = "BaseListFragment";
    /**
     * 数据加载页码
     */
    protected int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything inside runs only on the first call, including the initial loadData(true).
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_public_list, null);
            mListView = (PullToRefreshListView) mRootView.findViewById(R.id.prlv_listview);
            mLoadView = (LoadView2) mRootView.findViewById(R.id.ld_loadview);
            mNotifyView = (TextView) mRootView.findViewById(R.id.tv_notify);
            mLoadView.setErrorPageClickListener(this);
            // Both load-view actions send clicks to onClick, which reacts only to R.id.error_page;
            // clicks from a view with another id do nothing.
            mLoadView.setEmptyGoClickListener(this);
            PullToRefreshHelper.setupPullToRefresh(mListView);
            // The load view becomes the list's empty view, so it is shown in place of the list
            // while there are no rows.
            mListView.setEmptyView(mLoadView);
            mListView.setOnRefreshListener(this);
            mListView.setOnItemClickListener(this);
            // Hooks run before the first load so the subclass can set up its adapter first.
            onInitView();
            onViewInited();
            loadData(true);
        }
        return mRootView;
    }

    protected void onViewInited() {
    }

    public void onInitView() {
    }

    @Override
    public void onDestroyView() {
        // Detaching the cached root lets the next onCreateView add the same tree to a fresh
        // container.
        super.onDestroyView();
        // 需要负责释放 rootview
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests that were issued through requestGet or requestPost with TAG.
        HttpClient.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Both request helpers attach TAG, which is what ties the request to this fragment's cancel in
     * onDestroy.
     */
    protected void requestGet(@NonNull String url, @NonNull Type type, Map<String, String> params,
                              @NonNull RequestCallback<?> callback) {
        HttpClient.get(url, type, TAG, params, callback);
    }

    protected void requestPost(@NonNull String url, @NonNull Type type, Map<String, String> params,
                               @NonNull RequestCallback<?> callback) {
        HttpClient.post(url, type, TAG, params, callback);
    }

    /**
     * Handles only TYPE_LOADING_ERROR; other states are ignored. The coded error state is shown
     * only with no rows, and the refresh is completed only if running.
     */
    protected void showLoadError(int state, int stateCode, String... error) {
        switch (state) {
            case TYPE_LOADING_ERROR:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showErrorState(stateCode, error);
                }
                if (mListView != null && mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                break;
        }
    }

    /**
     * Each case shows a load-view state only when mData is empty, so a failed refresh over 20
     * loaded rows keeps the rows and just stops the spinner.
     */
    protected void showLoadResult(int state, CharSequence msg) {
        switch (state) {
            case TYPE_REFRESH_FAIL:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showFailure(msg);
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                break;
            // This case does not touch the refresh state.
            case TYPE_ERROR_PAGE:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showErrorPage(msg);
                }
                break;
            case TYPE_EMPTY:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showEmpty();
                }
                if (mListView != null) {
                    // Completion is deferred by 500 ms in this case.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 500);
                }
                break;
            case TYPE_LOAD_MORE_FAIL:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showFailure(msg);
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                break;
            default:
                break;
        }
        // A non-empty message also appears in the notify bar, which hides itself after 2000 ms.
        if (msg != null && !"".equals(msg)) {
            mNotifyView.setText(msg);
            mNotifyView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotifyView.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * Same effect as the TYPE_REFRESH_FAIL case of showLoadResult, without the notify bar.
     */
    protected void showLoadFailure(String msg) {
        if (mData == null || mData.size() == 0) {
            mLoadView.showFailure(msg);
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }

    }

    public void resetRefresh() {
        if (mListView != null) {
            // The current refresh is ended first, then a new one is started and the list scrolls
            // to row 0.
            mListView.onRefreshComplete();
            mListView.setRefreshing();
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_page:
                // A retry is skipped while a refresh is in progress.
                if (!mListView.isRefreshing()) {
                    loadData(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The flag is true for the first load, retries and pull-down, false for pull-up.
     */
    protected abstract void loadData(boolean more);

    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
        mPage = 1;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullRefreshView<ListView> refreshView) {
        // For example 1 becomes 2 before the second page is requested; nothing here rolls it back.
        mPage += 1;
        loadData(false);
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
