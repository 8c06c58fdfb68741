/*
 * Provides an abstract Fragment base for a pull-to-refresh list page that can show a custom header
 * area above the list. onCreateView inflates the layout once, wires the list, load view and notify
 * text, runs the subclass hooks onInitView and onViewInited, then starts the first load with
 * loadData(true). Pull gestures adjust mPage before calling loadData. The subclass reports each
 * outcome through showLoadResult, showLoadError or showLoadFailure, which bring up a full-page
 * load-view state only while mData is empty and end the refresh animation. Requests made through
 * requestGet and requestPost carry TAG, so onDestroy can cancel them as a group.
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
import android.widget.FrameLayout;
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

public abstract class BaseHeadListFragment<T> extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshView.OnRefreshListener<ListView> {

    protected Activity mActivity;
    protected TextView mNotifyView;
    protected PullToRefreshListView mListView;
    protected LoadView2 mLoadView;
    /**
     * Rows owned by the subclass; every status method checks it for null or empty to decide
     * whether the load view should cover the list.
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
     * Kept across view destruction so that a later onCreateView returns the same tree without
     * inflating or loading again.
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
        // Inflation, listener wiring and the first loadData(true) happen only on the first call;
        // when the fragment returns from the back stack the cached tree and its loaded rows are
        // reused.
        if (mRootView == null) {
            // Inflated with no parent; onDestroyView later detaches it from whatever container the
            // framework put it in.
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_public_head_list, null);
            mListView = (PullToRefreshListView) mRootView.findViewById(R.id.prlv_listview);
            mLoadView = (LoadView2) mRootView.findViewById(R.id.ld_loadview);
            mNotifyView = (TextView) mRootView.findViewById(R.id.tv_notify);
            mLoadView.setErrorPageClickListener(this);
            PullToRefreshHelper.setupPullToRefresh(mListView);
            // The load view is registered as the list's empty view, so it stands in for the list
            // while there are no rows.
            mListView.setEmptyView(mLoadView);
            mListView.setOnRefreshListener(this);
            mListView.setOnItemClickListener(this);
            // Both hooks run before the first load, so subclasses can create the adapter and
            // header before loadData(true) fills them.
            onInitView();
            onViewInited();
            loadData(true);
        }
        return mRootView;
    }

    /**
     * 增加定制的头部
     *
     * @param headView
     */
    protected void addHeaderView2(View headView){
        // Looks up the container in mRootView, so this must be called after onCreateView has built
        // the tree; if the layout has no such container the view is dropped.
        FrameLayout headLayout=(FrameLayout) mRootView.findViewById(R.id.fl_head_layout);
        if(headLayout!=null){
            headLayout.addView(headView);
            headLayout.setVisibility(View.VISIBLE);
        }

    }

    protected void onViewInited() {
    }

    public void onInitView() {
    }



    @Override
    public void onDestroyView() {
        // The cached root is detached from its parent so the next onCreateView can hand the same
        // tree to a new container.
        super.onDestroyView();
        // 需要负责释放 rootview
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests made through requestGet and requestPost, which all carry TAG.
        HttpClient.cancel(TAG);
        super.onDestroy();
    }

    protected void requestGet(@NonNull String url, @NonNull Type type, Map<String, String> params,
                              @NonNull RequestCallback<?> callback) {
        HttpClient.get(url, type, TAG, params, callback);
    }

    protected void requestPost(@NonNull String url, @NonNull Type type, Map<String, String> params,
                               @NonNull RequestCallback<?> callback) {
        HttpClient.post(url, type, TAG, params, callback);
    }

    /**
     * Acts only on TYPE_LOADING_ERROR; any other state does nothing. The coded error state appears
     * only when there are no rows, and the refresh is ended only if one is running.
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
     * For example, TYPE_EMPTY with 10 rows already loaded leaves the list in place and only ends
     * the refresh, while with no rows it shows the empty state first.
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
            // Unlike the other cases, this one leaves the refresh state untouched.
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
                    // Here the refresh completes after a 500 ms delay instead of at once.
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
        // Any non-empty message is also shown in the notify bar for 2000 ms, whatever the state
        // and whether or not rows exist.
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
     * Behaves like the TYPE_REFRESH_FAIL case of showLoadResult but never shows the notify bar.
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
            // Any current refresh is ended first, then a new refreshing state is started and the
            // list jumps to row 0.
            mListView.onRefreshComplete();
            mListView.setRefreshing();
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_page:
                // A retry from the error page runs only when no refresh is in progress, so a pull
                // already under way is not doubled.
                if (!mListView.isRefreshing()) {
                    loadData(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The flag is true for the first load, an error-page retry and pull-down, and false only for
     * pull-up.
     */
    protected abstract void loadData(boolean more);

    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
        mPage = 1;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullRefreshView<ListView> refreshView) {
        // For example, mPage goes from 1 to 2 after the first page; this class never decrements
        // it, so it stays advanced whatever the outcome.
        mPage += 1;
        loadData(false);
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

}
