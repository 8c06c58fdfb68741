/*
 * Provides an abstract support-library Fragment base for a pull-to-refresh list that delays its
 * first load until its view is built and the page is visible, as needed inside a ViewPager.
 * setUserVisibleHint and onCreateView each record one half of that condition and call
 * loadIfNeeded, so the load fires on whichever comes second, and again whenever the page becomes
 * visible while it has no rows. After that, pull gestures, error-page retries and the
 * showLoadResult and showLoadError status methods work as in the non-lazy list bases. Requests
 * made through requestGet and requestPost carry TAG and are cancelled in onDestroy.
 */
package com.app.wantoutiao.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

public abstract class LazyBaseListFragment<T> extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullRefreshView.OnRefreshListener<ListView>{

	protected Activity mActivity ;
	protected PullToRefreshListView mListView;
	protected LoadView2 mLoadView ;
	/**
	 * Rows owned by the subclass; an empty or null list both allows a lazy reload and lets the
	 * status methods cover the list.
	 */
	protected List<T> mData ;
	protected BaseListAdapter<T> mAdapter ;

    public static final int STATE_TYPE_REFRESH_FAIL = 0 ;
    public static final int STATE_TYPE_LOAD_MORE_FAIL = 1 ;
    public static final int STATE_TYPE_ERROR_PAGE = 2 ;
    public static final int STATE_TYPE_EMPTY = 3 ;
    public static final int STATE_TYPE_LOADING_ERROR = 4 ;
    
    protected int mLoadType ;
    protected TextView mNotifyView ;
    protected boolean mIsPrepared ;
    protected boolean mIsVisibleToUser ; //在ViewPager中不预加载的标记位
    protected boolean mIsViewCreated ;  //view已经创建了
    /**
     * Cached so that a recreated view reuses the same tree and does not reload.
     */
    protected View mRootView ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onAttach(Activity activity) {
	    mActivity = activity;
	    super.onAttach(activity);
	}
	
	/**
     * 请求使用的TAG，Destroy时用它取消正在进行的请求
     */
    protected String TAG = "LazyBaseListFragment";
    /**
	 * 数据加载页码
	 */
	protected int mPage = 1 ;
	public static final String ARG_PARAM1 = "parameter1";
	public static final String ARG_PARAM2 = "parameter2";
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // getUserVisibleHint reflects the value just passed to super, so the flag follows the new
	    // hint; becoming visible triggers lazyLoad, hiding calls onInvisible.
	    if(getUserVisibleHint()){
	    	mIsVisibleToUser = true ;
	    	lazyLoad() ;
	    }else{
	    	mIsVisibleToUser = false ;
	    	onInvisible() ;
	    }
	}
	
	protected void lazyLoad() {
        loadIfNeeded();
    }

    protected void loadIfNeeded(){
        // All three must hold: view built, page visible, no rows. Swiping back to a page holding
        // 20 rows loads nothing, while a page whose rows are still empty loads again.
        if(mIsViewCreated && mIsVisibleToUser && (mData == null || mData.size() <= 0)){
            loadData(true);
        }
    }

    /**
     * Fragment不可见时调用
     */
    protected void onInvisible(){
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_public_list, null);
			mListView = (PullToRefreshListView) mRootView.findViewById(R.id.prlv_listview);
			mLoadView = (LoadView2) mRootView.findViewById(R.id.ld_loadview);
			mNotifyView = (TextView) mRootView.findViewById(R.id.tv_notify);
			mLoadView.setErrorPageClickListener(this);
			PullToRefreshHelper.setupPullToRefresh(mListView);
			mListView.setEmptyView(mLoadView);
			mListView.setOnRefreshListener(this);
			mListView.setOnItemClickListener(this);
			onInitView();
			
			// Set after onInitView, so the lazy check can pass only once the subclass has set up
			// its views.
			mIsViewCreated =true ;
			loadIfNeeded();
        }
		return mRootView ;
	}

	public void onInitView() {
	}
	
	@Override
    public void onDestroyView(){
        super.onDestroyView();
        //需要负责释放 rootview
        ((ViewGroup)mRootView.getParent()).removeView(mRootView);
    }
	
	@Override
    public void onDestroy() {
        // Cancels pending requests issued with TAG through requestGet or requestPost.
        HttpClient.cancel(TAG);
        super.onDestroy();
    }
	
	
	/**
	 * Acts only on STATE_TYPE_LOADING_ERROR; the coded error state appears only with no rows, and
	 * the refresh ends only if running.
	 */
	protected void showLoadError(int state,int stateCode,String... msg){
        switch (state) {
            case STATE_TYPE_LOADING_ERROR:
                if(mData == null || mData.size() == 0){
                    mLoadView.showErrorState(stateCode , msg) ;
                }
                if(mListView != null && mListView.isRefreshing()){
                    mListView.onRefreshComplete() ;
                }
                break;
        }
    }
	
	/**
	 * States other than the four listed fall through without any load-view change; the notify bar
	 * still shows for a non-empty message.
	 */
	protected void showLoadResult(int state ,CharSequence msg){
		switch (state) {
		case STATE_TYPE_REFRESH_FAIL:
			if(mData == null || mData.size() == 0){
				mLoadView.showFailure(msg);
			}
			if(mListView != null){
				mListView.onRefreshComplete() ;
			}
			break;
		case STATE_TYPE_ERROR_PAGE:
			if(mData == null || mData.size() == 0){
				mLoadView.showErrorPage(msg);
			}
			break ;
		// Here the refresh ends immediately, not after a delay.
		case STATE_TYPE_EMPTY :
			if(mData == null || mData.size() == 0){
				mLoadView.showEmpty() ;
			}
			if(mListView != null){
				mListView.onRefreshComplete() ;
			}
			break ;
		case STATE_TYPE_LOAD_MORE_FAIL :
			if(mData == null || mData.size() == 0){
				mLoadView.showFailure(msg);
			}
			if(mListView != null){
				mListView.onRefreshComplete() ;
			}
			break ;
		}
		if(msg != null && !"".equals(msg)){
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
	
	public void resetRefresh(){
		if(mListView != null){
			// The current refresh is completed only if one is running, before a new refreshing
			// state starts and the list jumps to row 0.
			if(mListView.isRefreshing()){
				mListView.onRefreshComplete() ;
			}
			mListView.setRefreshing() ;
			mListView.getRefreshableView().setSelection(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_page:
			// A retry runs only when no refresh is in progress.
			if(!mListView.isRefreshing()){
				loadData(true) ;
			}
			break;

		default:
			break;
		}
	}
	
	protected abstract void loadData(boolean more) ;

	@Override
	public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
		mPage = 1 ;
		loadData(true) ;
	}

	@Override
	public void onPullUpToRefresh(PullRefreshView<ListView> refreshView) {
		// The page advances before the request, for example from 1 to 2; nothing here rolls it
		// back.
		mPage += 1 ;
		loadData(false) ;
	}

	protected void requestGet(@NonNull String url, @NonNull Type type, Map<String, String> params,
			@NonNull RequestCallback<?> callback) {
		HttpClient.get(url, type, TAG, params, callback);
	}

	protected void requestPost(@NonNull String url, @NonNull Type type, Map<String, String> params,
			@NonNull RequestCallback<?> callback) {
		HttpClient.post(url, type, TAG, params, callback);
	}

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
