/*
 * Provides an abstract Activity base that hosts a pull-to-refresh list inside the screen set up by
 * BaseActivity. onCreate inflates the shared list layout, adds it through addContentView, wires
 * the list, load view, notify text and bottom container in initViews, then calls loadData(true)
 * for the first page. Pull gestures set mPage and call loadData. Subclasses report outcomes
 * through showLoadResult or showLoadError, which bring up a full-page state only when mData is
 * empty and end the refresh animation.
 */
package com.app.wantoutiao.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.app.wantoutiao.helper.PullToRefreshHelper;

import java.util.List;

/**
 * 包含PullToRefreshListView的Activity
 *
 * @param <T>
 */
public abstract class BaseListActivity<T> extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshView.OnRefreshListener<ListView> {

    protected TextView mNotifyView;
    protected PullToRefreshListView mListView;
    protected LoadView2 mLoadView;
    /**
     * Rows owned by the subclass; a null or empty list is what lets the status methods replace the
     * list with the load view.
     */
    protected List<T> mData;
    protected BaseListAdapter<T> mAdapter;
    /**
     * These state codes are instance constants rather than static ones, with the same values as in
     * the fragment bases.
     */
    public final int TYPE_REFRESH_FAIL = 0;//刷新失败

    public final int TYPE_LOAD_MORE_FAIL = 1;// 加载更多 加载失败

    public final int TYPE_ERROR_PAGE = 2;   // 没有网络，显示错误页面

    public final int TYPE_EMPTY = 3;    // 页面空的

    public final int TYPE_LOADING_ERROR = 4;// 加载的时候错误，调用showLoadError时显示

    protected ViewGroup mRootView;

    /**
     * 数据加载页码
     */
    protected int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and handed to addContentView, which must attach it before
        // initViews looks up its children.
        mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_public_list, null);
        addContentView(mRootView);
        initViews();
        loadData(true);
    }

    private void initViews() {
        // Views are found through the activity's findViewById, so they are reachable only after
        // mRootView has been added to the content.
        mListView = (PullToRefreshListView) findViewById(R.id.prlv_listview);
        mLoadView = (LoadView2) findViewById(R.id.ld_loadview);
        mNotifyView = (TextView) findViewById(R.id.tv_notify);
        mLoadView.setErrorPageClickListener(this);
        PullToRefreshHelper.setupPullToRefresh(mListView);
        // The load view is registered as the list's empty view, so it is what appears while there
        // are no rows.
        mListView.setEmptyView(mLoadView);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // This hook runs after the list is wired but before mBottomLayout is assigned, so it
        // cannot use mBottomLayout; onViewInited runs after.
        onListInitialized();

        // 初始化bottomlayout
        mBottomLayout = (FrameLayout) findViewById(R.id.fl_common_bottom);
        onViewInited();
    }

    protected void onViewInited() {
    }

    /**
     * Assigned in initViews; subclasses can put footer content into it from onViewInited onward.
     */
    protected FrameLayout mBottomLayout;

    /**
     * Only TYPE_LOADING_ERROR is handled; the coded error state shows only with no rows, and the
     * refresh ends only if it is running.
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
     * The full-page state is chosen only when mData is null or empty, so rows already on screen
     * survive a failed refresh or page load.
     */
    protected void showLoadResult(int state, String msg) {
        switch (state) {
            case TYPE_REFRESH_FAIL:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showFailure(msg);
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                break;
            case TYPE_ERROR_PAGE:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showErrorPage(msg);
                }
                break;
            // The refresh is completed 500 ms later rather than at once.
            case TYPE_EMPTY:
                if (mData == null || mData.size() == 0) {
                    mLoadView.showEmpty();
                }
                if (mListView != null) {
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

        // TextUtils.isEmpty treats both null and "" as no message, so the notify bar appears only
        // for real text and hides after 2000 ms.
        if (!TextUtils.isEmpty(msg)) {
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

    protected void resetRefresh() {
        if (mListView != null) {
            // Ends the current refresh before starting a new refreshing state and jumping to row
            // 0.
            mListView.onRefreshComplete();
            mListView.setRefreshing();
            mListView.getRefreshableView().setSelection(0);
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            // Moves to row 0 without starting a refresh, unlike resetRefresh.
            mListView.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, so direct calls with null are harmless.
        if (v != null) {
            switch (v.getId()) {
                case R.id.error_page:
                    // A retry runs only when no refresh is already in progress.
                    if (!mListView.isRefreshing()) {
                        loadData(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public void onListInitialized() {

    }

    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
        mPage = 1;
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullRefreshView<ListView> refreshView) {
        // The page advances before the request, e.g. from 2 to 3; nothing here moves it back.
        mPage += 1;
        loadData(false);
    }

    /**
     * 不使用Fragment，请使用这个loadData加载数据
     *
     * @param more
     */
    protected abstract void loadData(boolean more);
}
