/*
 * Shows one news channel as a pull-to-refresh list. loadData requests a page for the channel id
 * taken from the fragment arguments, and handleResult filters and de-duplicates the items and
 * injects ads. A pull-down refresh (loadType 1) inserts the batch near the top; other loads append
 * it. showLoadResult then updates the loading view and a short notice banner. A first-page load
 * may also build a looping image carousel header, driven by a Timer and a Handler, which a later
 * pull-down removes. removeIndex, topArticleIndex and adInsertOffset carry state from one
 * pull-down to the next, and displayedIds persists across every load.
 */
package com.app.wantoutiao.view.main.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.pulltorefresh.PullRefreshView;
import com.app.utils.pulltorefresh.extras.PullToRefreshCallbacks;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.view.main.activity.NewsListAdapter;
import com.app.wantoutiao.adapter.carousel.HeadCarouselAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListFragment;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.app.wantoutiao.bean.news.VideoChannel;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.PairViewPager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.videoplayer.VideoAutoPlayConfig;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.videoplayer.VideoViewHolder;
import com.app.wantoutiao.view.set.SearchActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsListFragment extends BaseListFragment<NewsEntity> implements
		PullToRefreshCallbacks.OnSearchClickListener {


	/**
	 * Built only from the first successful response that carries news, together with circleNum and
	 * circleAd; later pages reuse it, so these ad positions stay fixed for the fragment's life.
	 */
	private ArrayMap<Integer/* 位置 */, NewsEntity/* 广告实体 */> adPositionMap; // 广告位置

	private String categoryId; // 频道id
	private String categoryName;// 频道名称

	/**
	 * Set to 1 by onPullDownToRefresh and to 0 by onPullUpToRefresh before the base class loads;
	 * it is also sent as the "mark" parameter and decides between a GET and a POST request.
	 */
	private int loadType; // 为1时新数据插入列表顶部，否则追加到末尾

	private View headerView; // 头部轮播

	private String channelType; // 频道类型
	private int circleNum;
	private NativeAd circleAd;
	private boolean hasFocusNews;// 新闻列表中否含有要闻
	private boolean focusNewsShown;// 要闻弹窗剧透页是否已显示

	/**
	 * Index in mData of the "load more" placeholder (articleType "100") added by the last
	 * pull-down; -1 until the first one, and removed before the next batch is prepended.
	 */
	int removeIndex = -1;
	/**
	 * Index at which pull-down batches are inserted; promoteTopNews sets it to 1 after moving a
	 * pinned item to the front, so new batches land below that item.
	 */
	int topArticleIndex = 0;
	/**
	 * Running offset handed to AdUtils.insertRandomAds; seeded once from topArticleIndex, then
	 * grown by each prepended batch's size.
	 */
	int adInsertOffset = 0;

	/**
	 * Used as a set of accepted article ids (key and value are equal); any later item whose id is
	 * already here is dropped, across all loads.
	 */
	private HashMap<String, String> displayedIds = new HashMap<>();

	private LoadingListener loadingListener;
	private LinearLayout footerLayout;
	/**
	 * The timer fires on its own thread and only sends message 0; the handler is what moves the
	 * pager. The timer is cancelled when the header is rebuilt or removed and in onDestroy.
	 */
	private Handler carouselHandler;
	private Timer carouselTimer;
	/**当前是否为滚动空闲*/
	private boolean isIdle = true;
	/**配置广告结束位置*/
	private int lastConfigAdPosition = 0;
	/**内链广告结束位置*/
	private int lastArcAdPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@TargetApi(12)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Missing arguments fall back to id "0" and name "null"; hasFocusNews is true only when a
		// non-empty "focus_news" argument was passed.
		categoryId = b != null ? b.getString("id", "0") : "0";
		categoryName = b != null ? b.getString("name", "null") : "null";
		channelType = b != null ? b.getString("type", null) : null;
		hasFocusNews = b != null && !TextUtils.isEmpty(b.getString("focus_news"));
	}

	@Override
	protected void onViewInited() {
		// The listener triggers load-more when scrolling stops at the end, and stops an
		// auto-playing video that scrolls out of the visible band.
		mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener(){
			private boolean isAtBottom;
			int[] location = new int[2];
			// A 40dp margin at the top; bottomBound is the screen height minus that same margin.
			int topBound = ScreenUtils.dip2px(AppApplication.getInstance(),
					40);
			int bottomBound = ScreenUtils.getScreenHeight()
			 		- topBound;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==SCROLL_STATE_IDLE){
					//滚动到底部加载更多
					isIdle = true;
					// Load-more starts only once scrolling has stopped at the end and no refresh
					// is running, so a pull-up never overlaps a pull-down request.
					if (isAtBottom && !mListView.isRefreshing()) {
						mListView.showFooterLoading();
						onPullUpToRefresh(mListView);

					}
				}else{
					isIdle = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				// Skipped while a video is full screen, so the layout change of full-screen mode
				// neither loads more nor stops playback.
				if(!VideoPlayerManager.isFullScreen){
					// True when the last visible row reaches the last or next-to-last item; e.g.
					// 20 items, first visible 15, 4 visible gives 19 >= 19.
					if(totalItemCount>0&&(firstVisibleItem+visibleItemCount>=totalItemCount-1)){
						isAtBottom = true;
					}else{
						isAtBottom = false;
					}
					if (VideoAutoPlayConfig.isPlaying&&!isIdle) {
						if (VideoViewHolder.getPlayingView()!= null) {
							VideoViewHolder.getPlayingView().getLocationInWindow(location);
							int height = VideoViewHolder.getPlayingView().getHeight();
							// The video stops when its bottom edge is above topBound or its top is
							// below bottomBound. Example: topBound 120px and height 600px give
							// -480, so a top at -500 (bottom at 100) stops it.
							int bottom = topBound - height;
							if (location[1] < bottom || location[1] > bottomBound) {
								VideoPlayerManager.stopPlay();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the timer from posting carousel ticks after the fragment is gone.
		if(carouselTimer!=null){
			carouselTimer.cancel();
			carouselTimer = null;
		}
	}

	@Override
	protected void loadData(final boolean refresh) {
		// mPage comes from the base class; all values are sent as strings.
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "" + categoryId);
		params.put("page", "" + mPage);
		params.put("mark", "" + loadType);

		HttpCallback callback = new HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				handleResult((DataBean<NewsList>) result);
			}

			@Override
			public void onStart() {
				// Status 2 only shows the spinner when the list is still empty, so a refresh over
				// existing items keeps them visible.
				showLoadResult(2, null);
				// The listener is told of a start only for pull-down refreshes, while errors and
				// completions always report a finish.
				if (refresh && loadType == 1) {
					if (loadingListener != null) {
						loadingListener.onLoadStart();
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				// On a network error onLoadFinish fires here at once and again from
				// showLoadResult's delayed completion.
				if (loadingListener != null) {
					loadingListener.onLoadFinish();
				}
				showLoadResult(0, AppApplication.getInstance()
						.getString(R.string.neterror));

			}

			private void handleResult(DataBean<NewsList> data) {
				if(data.noError()){
					NewsList newsList_data=data.getData();
					if (newsList_data != null) {
						// The last entry's adPosition in each ad list is refreshed on every
						// response, unlike adPositionMap, and is handed to AdUtils.insertAds.
						if(newsList_data.getAdConfig()!=null&&newsList_data.getAdConfig().size()>0){
							lastConfigAdPosition = newsList_data.getAdConfig().get(newsList_data.getAdConfig().size()-1).getAdPosition();
						}
						if(newsList_data.getAdArcList()!=null&&newsList_data.getAdArcList().size()>0){
							lastArcAdPosition = newsList_data.getAdArcList().get(newsList_data.getAdArcList().size()-1).getAdPosition();
						}
						if(adPositionMap==null){
							adPositionMap = AdUtils.buildAdPositionMap(newsList_data.getAdConfig(),newsList_data.getAdArcList());
							circleNum = newsList_data.getCircleNum();
							circleAd = newsList_data.getRealCircleAd();
						}
						List<NewsEntity> newsList = newsList_data.getNewsList();
						if (newsList != null && newsList.size() > 0) {
							if (mData == null) {
								mData = new ArrayList<>();
							}
							// Filtering runs on every batch, but pinned items are moved to the
							// front only on a first-page load (refresh with loadType 0).
							promoteTopNews(newsList, refresh && loadType == 0);
							if (refresh) {
								if (loadType == 0) {
									addCarousel(newsList_data.getCarouselList(), newsList_data.getColumnCateList(), false);
									insertAds(newsList);
									mData.addAll(newsList);
									//首页显示要闻弹窗剧透页
									if(hasFocusNews && !focusNewsShown){
										if(PreferenceManager2.getInstance().getBoolean(PrefKeys.FOCUS_NEWS_GUIDE, true)) {
											ArrayList<String> param = new ArrayList<>();
											param.add("2");
											EventBus.getDefault().post(param);
											PreferenceManager2.getInstance().putBoolean(PrefKeys.FOCUS_NEWS_GUIDE, false);
										}
										focusNewsShown = true;
									}
								} else {
									// Drops the previous pull-down's placeholder first; the range
									// check skips it while removeIndex is still -1 or out of
									// range.
									if (removeIndex >= 0 && removeIndex < mData.size()) {
										mData.remove(removeIndex);
									}
									// With updateData true, addCarousel only tears down the
									// existing header and its timer.
									addCarousel(newsList_data.getCarouselList(), newsList_data.getColumnCateList(), true);
									// The offset takes topArticleIndex only while it is still
									// zero, i.e. once.
									if (topArticleIndex >= 0 && adInsertOffset == 0) {
										adInsertOffset += topArticleIndex;
									}
									insertRandomAds(newsList, newsList_data.getRandAdConfig());// 插入随机广告
									adInsertOffset += newsList.size();
									// Clicking this "100" entry makes onItemClick call
									// resetRefresh instead of opening an article.
									NewsEntity more = new NewsEntity();
									more.setArticleType("100");
									newsList.add(more);
									// More than one entry means at least one real item besides the
									// placeholder; filtering may have removed every real item.
									if (newsList.size() > 1) {
										// The placeholder's index in mData once the batch is in at
										// index, used to remove it on the next prepend.
										removeIndex = newsList.size() - 1;
										try {
											// The index is clamped to the list size. E.g.
											// topArticleIndex 1 and 5 news plus the placeholder:
											// removeIndex starts at 5, the batch goes in at 1, so
											// the placeholder ends up at 6.
											int index = topArticleIndex > mData.size() ? mData.size() : topArticleIndex;
											mData.addAll(index, newsList);
											removeIndex += index;
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										try {
											// With no new items, only the placeholder is put back
											// where the previous one was, clamped to the list end.
											int index = removeIndex > mData.size() ? mData.size() : removeIndex;
											mData.add(index, more);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								// A non-refresh page load appends, with ad positions counted from
								// the current mData size.
								insertAds(newsList);
								mData.addAll(newsList);
							}

							// The adapter wraps mData itself, so every change above must be done
							// before notifyDataSetChanged.
							if (mAdapter == null) {
								mAdapter = new NewsListAdapter(mData,
										mActivity, channelType);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							if (refresh) {
								if (newsList.size() > 1) {
									if (loadType != 0) {
										// The count excludes the placeholder, e.g. 6 entries
										// report 5 new items.
										String originText = "推荐引擎有<font color='#ea1f1f'>" + (newsList.size() - 1) + "</font>条新数据";
										showLoadResult(3, Html.fromHtml(originText));
									} else {
										showLoadResult(3, "");
									}
								} else {
									showLoadResult(3, getString(R.string.pullup_nomore_data));
								}
							} else {
								showLoadResult(3, "");
							}
						} else {
							showLoadResult(3, getString(R.string.pullup_nomore_data));
						}
					} else {
						showLoadResult(1, DataBean.getErrorMsg());
					}
				}else{
					showLoadResult(1, data.getMsg());
				}
			}
		};
		// Pull-down loads use GET and every other load uses POST, with the same parameters and
		// response type.
		if (loadType >= 1) {
			requestGet("http://api.news.example/news/newsList",
					new com.google.gson.reflect.TypeToken<DataBean<NewsList>>() {
					}.getType(), params, callback);
		} else {
			requestPost("http://api.news.example/news/newsList",
					new com.google.gson.reflect.TypeToken<DataBean<NewsList>>() {
					}.getType(), params, callback);
		}
	}

	// status: 0 网络错误，1 数据错误，2 加载中，3 加载完成
	@Override
	protected void showLoadResult(int status, CharSequence msg) {
		// Statuses 0 and 1 show the error view only when no data is shown; statuses 0, 1 and 3 all
		// end the refresh and notify the listener after 800 ms.
		switch (status) {
		case 2:
			if (mData == null || mData.size() == 0) {
				mLoadView.showLoading(msg);
			}
			break;
		case 0:
		case 1:
			if (mData == null || mData.size() == 0) {
				mLoadView.showError(msg);
			}
			if (mListView != null) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
						if(loadingListener!=null){
							loadingListener.onLoadFinish();
						}
					}
				}, 800);
			}
			break;
		case 3:
			// Status 3 hides the load view when there are items, otherwise shows status view 0.
			if (mData != null && mData.size() > 0) {
				mLoadView.dismiss();
			} else {
				mLoadView.showStatus(0, "");
			}
			if (mListView != null) {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
						if(loadingListener!=null){
							loadingListener.onLoadFinish();
						}
					}
				}, 800);
			}
			break;
		default:
		}

		// Any non-empty message appears in the notice banner for 2 seconds; null (loading) or ""
		// shows nothing.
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
	 * <p>
	 * Description:添加头部轮播
	 * </p>
	 */
	private void addCarousel(List<NewsEntity> circleCate, final List<VideoChannel> columnCateList, boolean updateData) {
		// With updateData true this only removes an existing header and stops its timer.
		// Otherwise, given at least one item, it inflates a new header with pages and dots, starts
		// auto-advance and adds it to the list.
		if(mListView == null){
			return;
		}
		if(updateData){
			boolean hasHead =  headerView !=null ;
			// The header is removed only when the list holds more than one header view.
			if(hasHead&&mListView.getRefreshableView().getHeaderViewsCount() > 1){
				mListView.getRefreshableView().removeHeaderView(headerView);
				headerView = null;
				if(carouselTimer!=null){
					carouselTimer.cancel();
					carouselTimer = null;
				}
			}
			return;
		}
		if(circleCate == null || circleCate.size() == 0){
			return;
		}
		final boolean hasHead =  headerView !=null ;
		if(hasHead&&mListView.getRefreshableView().getHeaderViewsCount() > 1){
			mListView.getRefreshableView().removeHeaderView(headerView);
		}
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_newslist_head, null);
		// 图片容器
		ArrayList<ImageView> hotAdvVpDatas = new ArrayList<>();
		// 标题
		final TextView titleView = (TextView) headerView.findViewById(android.R.id.text1);
		// 改变底部圆点布局
		final ViewGroup llContainer = (ViewGroup) headerView.findViewById(android.R.id.widget_frame);
		final PairViewPager pager = (PairViewPager) headerView.findViewById(R.id.head_vp);
		// 设置预加载页数
		pager.setOffscreenPageLimit(circleCate.size()+2);
		// 遍历头部轮播图片数据
		for (int i = 0; i < circleCate.size(); i++) {
			NewsEntity itemEntity = circleCate.get(i);
			if (itemEntity == null) {
				continue;
			}
			// *添加轮播头部数据**************
			//如果是第一条轮播数据，就添加最后一页为轮播首页，实现伪循环
			if (i == 0 && circleCate.get(circleCate.size()-1)!=null&&circleCate.size()>1) {
				NewsEntity itemEntity_last = circleCate.get(circleCate.size()-1);
				if (itemEntity_last.getArticleThumb() != null
						&& itemEntity_last.getArticleThumb().length > 0) {
					CustomImageView image = new CustomImageView(mActivity);
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT
							, RelativeLayout.LayoutParams.MATCH_PARENT
							);
					image.setLayoutParams(params);
					// 额外添加的一页也设置tag
					image.setTag(circleCate.get(circleCate.size()-1));
					ImageLoader.getInstance().displayImage(image, itemEntity_last.getArticleThumb()[0]);
					hotAdvVpDatas.add(image);
				}
			}
			// 添加轮播图片
			if (itemEntity.getArticleThumb() != null
					&& itemEntity.getArticleThumb().length > 0) {
				CustomImageView image = new CustomImageView(mActivity);
				android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT
						, RelativeLayout.LayoutParams.MATCH_PARENT
						);
				image.setLayoutParams(params);
				image.setTag(itemEntity);
				ImageLoader.getInstance().displayImage(image, itemEntity.getArticleThumb()[0]);
				hotAdvVpDatas.add(image);
				// 添加下方选择点
				final ImageView point = new ImageView(mActivity);
				point.setLayoutParams(new LinearLayout.LayoutParams(
						ScreenUtils.dip2px(
								mActivity, 7),
						ScreenUtils.dip2px(
								mActivity, 5)));
				point.setImageResource(R.drawable.news_list_head_yuandian_selector);
				llContainer.addView(point);
			}
			
			//如果是最后一条轮播数据，就添加第一条为最后一页，实现伪循环
			if (i == circleCate.size()-1 && circleCate.get(0)!=null&&circleCate.size()>1) {
				NewsEntity itemEntity_frist = circleCate.get(0);
				if (itemEntity_frist.getArticleThumb() != null
						&& itemEntity_frist.getArticleThumb().length > 0) {
					CustomImageView image = new CustomImageView(mActivity);
					android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT
							, RelativeLayout.LayoutParams.MATCH_PARENT
							);
					image.setLayoutParams(params);
					// 额外添加的一页也设置tag
					image.setTag(circleCate.get(0));
					ImageLoader.getInstance().displayImage(image, itemEntity_frist.getArticleThumb()[0]);
					hotAdvVpDatas.add(image);
				}
			}
		}
		// 圆点不超过一个时隐藏容器
		if (llContainer.getChildCount() <= 1) {
			llContainer.setVisibility(View.GONE);
		}
		final HeadCarouselAdapter carouselAdapter = new HeadCarouselAdapter(hotAdvVpDatas,llContainer, circleCate,
				titleView, mActivity ,pager);
		// 设置轮播数据适配器
		pager.setAdapter(carouselAdapter);
		// Page 0 holds the copy of the last item, so page 1 is the first real one.
		pager.setCurrentItem(1);// 跳转到第二页
		pager.setOnPageChangeListener(carouselAdapter);

		// 初始化视图
		// 初始化标题
		if (circleCate.get(0) != null) {
			// The title and first dot are set by hand because the page listener only fires on a
			// change.
			titleView.setText(circleCate.get(0).getArticleTitle());
		}
		// 初始化底部小圆点
		if (llContainer.getChildAt(0) != null) {
			llContainer.getChildAt(0).setSelected(true);
			llContainer
					.getChildAt(0)
					.setLayoutParams(
							new LinearLayout.LayoutParams(ScreenUtils
									.dip2px(mActivity,
											8), ScreenUtils.dip2px(
											mActivity, 6)));
		}

		ScreenUtils.setHeightRatio(pager, 0.49F);
		// Auto-advance runs only with more than one dot. On the last real page (pageCount - 2) a
		// tick jumps back to page 1 rather than moving on; with 5 pages, page 3 goes to 1.
		if(llContainer.getChildCount()>1){
			
			carouselHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if (pager != null) {
							if(pager.getCurrentItem()==carouselAdapter.getPageCount() -2){
								pager.setCurrentItem(1);
							}else{
								pager.setCurrentItem(pager.getCurrentItem()+1);
							}
						}
						break;
					default:
						break;
					}
				}
			};
			
			// Cancelling any previous timer keeps only one ticking, even when the header is
			// rebuilt.
			if(carouselTimer!=null){
				carouselTimer.cancel();
				carouselTimer = null;
			}
			carouselTimer = new Timer();
			// The first tick comes after 5 s, then every 5 s.
			carouselTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					carouselHandler.sendEmptyMessage(0);
				}
			}, 5000, 5000);//定时器，实现图片轮播
		}

		// The new header is added after the old one, if any, has been removed.
		mListView.getRefreshableView().addHeaderView(headerView);
	}

	/**
	 * <p>
	 * Description:删除数据源有误的条目
	 * </p>
	 */
	private void removeInvalidNews(List<NewsEntity> data, boolean update) {
		// Filters the list in place. Nulls are kept. Video types "3" and "12" need urlStatus 1, 2
		// or 3 and at least one video URL, types NewsRouter does not know are dropped, and
		// repeated ids are dropped. With update it records the index of a pinned item (articleAttr
		// "1") in topArticleIndex. Each removal steps i back so the shifted item is checked.
		if (data != null
				&& data.size() != 0) {
			for (int i = 0; i < data.size() && i < data.size(); i++) {
				NewsEntity item = data.get(i);
				if(item==null){
					continue;
				}
				// 视频条目需状态有效且有播放地址
				if (TextUtils.equals(item.getArticleType(), "3") 
						|| TextUtils.equals(item.getArticleType(), "12")) {
					if (!TextUtils.equals(item.getUrlStatus(), "1")
							&& !TextUtils.equals(item.getUrlStatus(), "2")
							&& !TextUtils.equals(item.getUrlStatus(), "3")) {
						data.remove(i);
						i--;
						continue;
					}
					if (TextUtils.isEmpty(item.getVideoUrl())
							&& TextUtils.isEmpty(item.getVideoCurl())) {
						data.remove(i);
						i--;
						continue;
					}
				}
				if (TextUtils.isEmpty(NewsRouter.getTypeKey(item
						.getArticleType()))) {
					data.remove(i);
					i--;
				} else {
					// 标记置顶
					if (update && "1".equals(item.getArticleAttr())) {
						topArticleIndex = i;
					}
					// 去重
					if (displayedIds.get(item.getArticleId()) == null) {
						displayedIds
								.put(item.getArticleId(), item.getArticleId());
					} else {
						data.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	/**<p>Description:置顶 并删除数据源有误的条目</p>*/
	private void promoteTopNews(List<NewsEntity> data, boolean update) {
		// Applies the same filters as removeInvalidNews, but with update a pinned item is taken
		// out and re-added at index 0, with topArticleIndex set to 1; the duplicate check then
		// removes the item by object, not by index.
		if (data != null
				&& data.size() != 0) {
			for (int i = 0; i < data.size() && i < data.size(); i++) {
				NewsEntity item = data.get(i);
				if(item==null){
					continue;
				}
				// 视频条目需状态有效且有播放地址
				if (TextUtils.equals(item.getArticleType(), "3") 
						|| TextUtils.equals(item.getArticleType(), "12")) {
					if (!TextUtils.equals(item.getUrlStatus(), "1")
							&& !TextUtils.equals(item.getUrlStatus(), "2")
							&& !TextUtils.equals(item.getUrlStatus(), "3")) {
						data.remove(i);
						i--;
						continue;
					}
					if (TextUtils.isEmpty(item.getVideoUrl())
							&& TextUtils.isEmpty(item.getVideoCurl())) {
						data.remove(i);
						i--;
						continue;
					}
				}
				if (TextUtils.isEmpty(NewsRouter.getTypeKey(item
						.getArticleType()))) {
					data.remove(i);
					i--;
				} else {
					// 标记置顶
					if (update && "1".equals(item.getArticleAttr())) {
						topArticleIndex = 1;
						item = data.remove(i);
						if (item != null) {
							data.add(0, item);
						}
					}
					// 去重
					if (displayedIds.get(item.getArticleId()) == null) {
						displayedIds
								.put(item.getArticleId(), item.getArticleId());
					} else {
						data.remove(item);
						i--;
					}
				}
			}
		}
	}
	
	/**<p>Description:插入广告位置</p>*/
	private void insertAds(List<NewsEntity> data){
		// A missing or empty position map makes this a no-op; mData's size lets AdUtils count
		// positions from the end of what is already listed.
		if(adPositionMap==null || adPositionMap.isEmpty()){
			return;
		}
		int dataSize = mData==null?0:mData.size();
		AdUtils.insertAds(data, adPositionMap, lastConfigAdPosition,lastArcAdPosition,dataSize, circleNum, circleAd);
	}

	/**<p>Description:插入随机配置广告</p>*/
	private void insertRandomAds(List<NewsEntity> data, List<NativeAd> adRandomConfig){
		// The offset and pinned-item index let AdUtils place random ads relative to the whole
		// list, not just this batch.
		AdUtils.insertRandomAds(data, adRandomConfig,adInsertOffset,topArticleIndex);
	}
	
	/**<p>Description:插入按位置展示广告</p>*/
	private void insertPositionedAds(List<NewsEntity> adList, List<NewsEntity> newsList){
		// Positions are 1-based across the whole list: with 10 items shown, batch index 0 is
		// position 11. A matching ad is inserted before that item and bcount grows so shifted
		// items are still scanned; the scan stops once the position passes the last ad's
		// adPosition.
		if(adList==null || adList.size()==0 || newsList ==null || newsList.size()==0){
			return;
		}
		int dataSize = mData==null?0:mData.size();
		int bcount = newsList.size();
		for (int i = 0; i < bcount; i++) {
			int position = i + dataSize + 1;// 广告位置从1开始
			if (position > adList.get(adList.size() - 1)
					.getAdPosition()) {
				break;
			}
			for (int j = 0; j < adList.size(); j++) {
				if (position == adList.get(j).getAdPosition()) {
					newsList.add(i, adList.get(j));
					bcount++;
					break;
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullRefreshView<ListView> refreshView) {
		// loadType must be set before the base class starts the load so loadData sees it.
		loadType = 1;
		super.onPullDownToRefresh(refreshView);
	}

	@Override
	public void onPullUpToRefresh(PullRefreshView<ListView> refreshView) {
		loadType = 0;
		super.onPullUpToRefresh(refreshView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header rows, e.g. with 2 headers, position 2 maps to mData index
		// 0; the result is then clamped into the data range.
		if (mListView.getRefreshableView().getHeaderViewsCount() > 0) {//有头部，要减去头部item
			position =position - mListView.getRefreshableView().getHeaderViewsCount();
		}
		if (position >= mData.size()) {
			position = mData.size()-1;
		} else if (position < 0) {
			position = 0;
		}

		NewsEntity data = mData.get(position);
		// The "100" placeholder cannot be opened as news, so clicking it starts a refresh instead.
		if (!NewsRouter.openNews(data, mActivity, "1")) {// 未能打开时，处理加载更多条目
			if (data == null) {
				return;
			}
			if (TextUtils.equals(data.getArticleType(), "100")) {// 加载更多的item
				resetRefresh();
				return;
			}

		}
		final TextView titleView = (TextView) view
				.findViewById(R.id.item_public_title);
		if (titleView != null) {
			// Disabling the title and recording the id marks the item as read.
			titleView.setEnabled(false);
		}
		NewsListAdapter.addReadId(data.getArticleId());
	}

	@Override
	public void startActivity(Intent intent) {
		// Goes through the host activity when there is one, otherwise through the fragment.
		if (mActivity != null) {
			mActivity.startActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// A null view is ignored rather than passed to the base class.
		if (v != null) {
			super.onClick(v);
		}
	}
	
	public List getNewsList(){
		// Returns the list the adapter uses itself, which is null before the first successful
		// load.
		return mData;
	}

	@Override
	public void onSearchClick(View v) {
		startActivity(new Intent(mActivity, SearchActivity.class));
	}

	/**
	 * 加载开始与结束回调
	 *
	 */
	public interface LoadingListener{
		void onLoadStart();
		void onLoadFinish();
	}

	public void setLoadingListener(LoadingListener listener) {
		this.loadingListener = listener;
	}
}
