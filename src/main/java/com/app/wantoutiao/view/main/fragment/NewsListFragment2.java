/*
 * Shows one category's news feed in a pull-to-refresh list, with a fixed title header, an optional
 * auto-scrolling carousel header, and ads mixed into the rows. loadData sends the category, page
 * and loadMode to the feed endpoint, and its callback then processes the reply: it filters the
 * batch, inserts ads, and merges the rows into mData. A first load or load-more appends the batch,
 * while a pull-down inserts it after the pinned article and follows it with a placeholder row.
 * showLoadResult then ends the refresh animation and notifies the LoadListener. The pull callbacks
 * must set loadMode before they delegate, and seenArticleIds deduplicates across every load.
 */
package com.app.wantoutiao.view.main.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.pulltorefresh.PullRefreshView;
import com.app.utils.pulltorefresh.callback.PullToRefreshCallbacks;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.view.main.activity.NewsListAdapter;
import com.app.wantoutiao.adapter.carousel.HeadCarouselAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseHeadListFragment;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.app.wantoutiao.bean.news.VideoChannel;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.custom.components.downandupload.DownloadState;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.PairViewPager;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.videoplayer.VideoAutoPlayConfig;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.view.set.SearchActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:展示新闻列表内容的fragment、
 */

public class NewsListFragment2 extends BaseHeadListFragment<NewsEntity> implements PullToRefreshCallbacks.Callback
{

    /**
     * Ad config handed to AdUtils.insertAds together with circleNum; it is replaced only when a
     * response carries a non-empty adConfig list, and otherwise the previous value stays.
     */
    private NativeAd              circleAd;
    /**
     * Position in mData of the placeholder row added by the last pull-down, or -1 before any. It
     * equals the batch size plus topArticleIndex: with topArticleIndex -1 and five new rows plus
     * the placeholder (six in all), the batch goes in at 0 and the placeholder lands at 6 + (-1) =
     * 5.
     */
    int                           pendingInsertIndex = -1;
    /**
     * Index within its batch of the last pinned article (attr "1", type not "10"), found while
     * filtering a refresh in loadMode 0; pull-down batches are inserted just after this index.
     */
    int                           topArticleIndex    = -1;
    private int                   circleNum;
    private String                categoryId;                                                // 栏目id
    private String                categoryName;                                              // 栏目名称
    /**
     * Read from the "type" argument; when it is "3", onScroll skips all video release tracking.
     */
    private String                channelType;
    private LinearLayout          headerContainer;
    /**
     * Carousel header currently attached to the list, or null; kept so it can be removed before a
     * new one is added or when a pull-down clears it.
     */
    private View                  headerView;
    /**
     * Ads with fixed list positions, kept across loads until a response brings a non-empty
     * replacement.
     */
    private List<NewsEntity>      adArticles;
    /**
     * Running total of pull-down batch sizes, counted after native ads are inserted and before the
     * placeholder; passed to AdUtils.insertRandomAds as its offset.
     */
    int                           adOffset;
    private List<NativeAd>        adConfigs;                                                 // 广告配置
    /**
     * Used as a set of article ids accepted so far (key and value are the same id). Nothing here
     * clears it, so an article already accepted is dropped from every later batch, including
     * pull-down ones.
     */
    private HashMap<String, String> seenArticleIds     = new HashMap<String, String>();
    /**
     * Set by onScroll when the last visible row is within one row of the total;
     * onScrollStateChanged then starts a load-more once scrolling stops.
     */
    private boolean               reachedEnd;
    private int                   loadMode;                                                  // 加载模式：0为上拉加载更多；1为下拉刷新
    /**
     * Fires the carousel auto-advance every 5 s; cancelled in onDestroy, when the carousel is
     * cleared, and before a new one is scheduled.
     */
    private Timer                 timer;
    /**
     * Last AppConfig.listVersion this fragment rendered, so onResume redraws only after that
     * global value changes.
     */
    private int lastRefreshVersion;
    /**
     * Receives the timer's ticks and moves the carousel page, because TimerTask runs on a
     * background thread.
     */
    private Handler handler;
    /**
     * Host hook for load progress. onLoadStart fires only when a pull-down refresh starts.
     * onLoadEnd fires from the delayed runnables in showLoadResult; on a network error it fires
     * once directly and again from that runnable.
     */
    public interface LoadListener
    {
        public void onLoadStart();

        public void onLoadEnd();
    }

    private LoadListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * A missing argument bundle gives categoryId "0", categoryName the literal text "null" and a
     * null channelType; categoryId is later sent as the "type" request parameter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        categoryId = bundle != null ? bundle.getString("id", "0") : "0";
        categoryName = bundle != null ? bundle.getString("name", "null") : "null";
        channelType = bundle != null ? bundle.getString("type", null) : null;
    }

    /**
     * Runs after the base list is built: adds a title row as the first list header, then installs
     * the scroll listener that drives auto load-more and video release.
     */
    @Override
    protected void onViewInited()
    {
        TextView titleView = new TextView(mActivity);
        titleView.setText("精彩视频");
        titleView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_font_size18));
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_7));
        // The height is 44 dp.
        titleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(null, 44.0F)));
        // The carousel code only removes its header when more than one header is present, and this
        // title counts as one of them.
        addHeaderView2(titleView);
        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // One past the last visible position seen in the previous onScroll call; together with
            // previousFirstVisible it tells which way the list moved.
            int previousLastVisible;
            // These are list positions, headers included; the list's header count is subtracted
            // to read the adapter. This starts at 1, the first row below one header.
            int previousFirstVisible = 1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 滚动停止
                if(scrollState == SCROLL_STATE_IDLE && reachedEnd && !mListView.isRefreshing())
                {
                    // Shows the footer spinner and calls onPullUpToRefresh, which sets loadMode to
                    // 0, so reaching the bottom behaves like a manual pull-up; the isRefreshing
                    // check prevents a second load while one runs.
                    mListView.showFooterLoading();
                    onPullUpToRefresh(mListView);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                // While the video player holds a scroll lock, neither end detection nor video
                // release runs, so reachedEnd keeps its last value.
                if(!VideoPlayerManager.scrollLocked)
                {
                    // Example: total 20, first 15, visible 4 gives 19 >= 19, so the end counts as
                    // reached one row early.
                    if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1))
                    {
                        reachedEnd = true;
                    } else
                    {
                        reachedEnd = false;
                    }

                    // When this branch is skipped, both remembered positions stay frozen until it
                    // runs again.
                    if(!TextUtils.equals(channelType, "3") && VideoAutoPlayConfig.autoPlay)
                    {
                        // 向下滚动
                        if(previousFirstVisible < firstVisibleItem)
                        {
                            // The row that was at the top before this scroll left the screen; if
                            // it carries a video curl, the shared player is released. With one
                            // header and previousFirstVisible 3, the adapter index is 2.
                            int topIndex = previousFirstVisible - ((ListView) view).getHeaderViewsCount();
                            if(mAdapter != null && topIndex >= 0 && topIndex < mAdapter.getCount() && !TextUtils.isEmpty(mAdapter.getItem(topIndex).getVideoCurl()))
                            {
                                VideoPlayerManager.release();
                            }
                            previousFirstVisible = firstVisibleItem;
                        }
                        // 向上滚动
                        else if(previousLastVisible > (firstVisibleItem + visibleItemCount))
                        {
                            // previousLastVisible is one past the old last row, so subtracting 1
                            // and the header count gives that row's adapter index, and a video row
                            // scrolled off the bottom releases the player.
                            int bottomIndex = previousLastVisible - 1 - ((ListView) view).getHeaderViewsCount();
                            if(bottomIndex >= 0 && bottomIndex < mAdapter.getCount() && !TextUtils.isEmpty(mAdapter.getItem(bottomIndex).getVideoCurl()))
                            {
                                VideoPlayerManager.release();
                            }
                            previousFirstVisible = firstVisibleItem;
                        }
                        // Updated on every pass so the next callback can compare against this one.
                        previousLastVisible = firstVisibleItem + visibleItemCount;
                    }
                }

            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws once per change of the global list version, for example when the set of read
        // articles has changed elsewhere.
        if(lastRefreshVersion != AppConfig.listVersion)
        {
            if(mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            lastRefreshVersion = AppConfig.listVersion;
        }
        // Also checked on every resume, independent of the version check above.
        refreshIfDownloadStateChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // A fragment switched into view may have missed download state changes while hidden.
            refreshIfDownloadStateChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(null != timer)
        {
            timer.cancel();
            timer = null;
        }
    }


    public void refreshIfDownloadStateChanged()
    {
        // 状态改变后刷新列表
        if(DownloadState.status != 0 && mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }

    }



    // 加载数据
    @Override
    protected void loadData(final boolean refresh)
    {
        // 新闻列表请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + categoryId);
        params.put("page", "" + mPage);
        // "mark" tells the server the direction: 0 for load-more or first load, 1 for pull-down.
        params.put("mark", "" + loadMode);

        // 请求回调
        HttpCallback httpCallBack = new HttpCallback()
        {

            @Override
            public void onStart()
            {
                // Type 2 shows the loading view only when the list is still empty, so an existing
                // list stays visible while loading.
                showLoadResult(2, null);
                if(refresh && loadMode == 1 && callback != null)
                {
                    callback.onLoadStart();
                }
            }

            @Override
            public void onSuccess(Object t)
            {
                // The TypeToken given to the request makes the parsed result a DataBean of
                // NewsList, which this cast relies on.
                handleResult((DataBean<NewsList>) t);
            }

            // Chooses one of three merges (append, pull-down insert, or load-more append), then
            // creates or notifies the adapter and reports the outcome through showLoadResult.
            public void handleResult(DataBean<NewsList> newsListBean)
            {
                if(newsListBean.noError())
                {
                    NewsList newsList = newsListBean.getData();
                    if(newsList != null)
                    {
                        // Both ad settings keep their previous values when a response has no ad
                        // config, so later pages still get ads.
                        if(newsList.getAdConfig() != null && newsList.getAdConfig().size() > 0)
                        {
                            adConfigs = newsList.getAdConfig(); // 广告配置
                            circleNum = newsList.getCircleNum();
                            circleAd = newsList.getCircleAdConfig();
                        }
                        if(newsList.getAdArcList() != null && newsList.getAdArcList().size() > 0)
                        {
                            adArticles = newsList.getAdArcList();
                        }

                        List<NewsEntity> data = newsList.getNewsList(); // 新闻列表数据源
                        if(data != null && data.size() > 0)
                        {
                            if(mData == null)
                            {
                                // Created lazily on the first non-empty batch; the adapter is
                                // built on this same list, so later changes show up after
                                // notifyDataSetChanged.
                                mData = new ArrayList();
                            }

                            // 过滤不支持的文章类型：文章有效性；已存在数据
                            filterArticles(data, refresh && loadMode == 0);
                            // 是否刷新置顶
                            if(refresh)
                            {
                                if(loadMode == 0)
                                {
                                    // 设置轮播
                                    addCarouselHeader(newsList.getCarouselList(), newsList.getColumnCateList(), false);
                                    insertAdConfigAds(data);
                                    insertAdsAtPositions(adArticles, data);
                                    mData.addAll(data);
                                } else
                                {
                                    // Removes the previous placeholder first, so topArticleIndex
                                    // points into the list as it was before the last pull-down.
                                    if(pendingInsertIndex >= 0 && pendingInsertIndex < mData.size())
                                    {
                                        mData.remove(pendingInsertIndex);
                                    }
                                    // A pull-down removes the carousel header entirely; it comes
                                    // back only on a later loadMode 0 refresh.
                                    addCarouselHeader(newsList.getCarouselList(), newsList.getColumnCateList(), true);
                                    insertNativeAds(data, newsList.getRandAdConfig());
                                    // Counted after native ads are added, so the next pull-down's
                                    // random ads are offset past this batch.
                                    adOffset += data.size();
                                    // 类型为100的占位条目
                                    NewsEntity placeholder = new NewsEntity();
                                    // Type "100" marks the placeholder; onItemClick treats a tap
                                    // on it as a request to refresh.
                                    placeholder.setArticleType("100");
                                    data.add(placeholder);
                                    // A size above 1 means at least one real row survived
                                    // filtering besides the placeholder.
                                    if(data.size() > 1)
                                    {
                                        pendingInsertIndex = data.size() + topArticleIndex;
                                        try
                                        {
                                            // Clamped so a stale topArticleIndex past the end
                                            // appends instead: with mData size 4 and
                                            // topArticleIndex 7, the batch goes in at 4.
                                            int idx = topArticleIndex + 1 > mData.size() ? mData.size() : topArticleIndex + 1;
                                            mData.addAll(idx, data);
                                        } catch(Exception exception)
                                        {
                                            exception.printStackTrace();
                                        }
                                    } else
                                    {
                                        // No new rows: only the placeholder is put back at its old
                                        // position, clamped to the list size; an exception from
                                        // the insert is caught and printed.
                                        try
                                        {
                                            int idx = pendingInsertIndex > mData.size() ? mData.size() : pendingInsertIndex;
                                            mData.add(idx, placeholder);
                                        } catch(Exception exception)
                                        {
                                            exception.printStackTrace();
                                        }
                                    }
                                }
                            } else
                            {
                                // Load-more appends; both ad helpers use the current mData size as
                                // the batch's starting position in the list.
                                insertAdConfigAds(data);
                                insertAdsAtPositions(adArticles, data);
                                mData.addAll(data);
                            }
                            // 列表数据不为空，刷新
                            if(mAdapter == null)
                            {
                                // The adapter is created once, with "3" as its last argument, and
                                // afterwards only notified.
                                mAdapter = new NewsListAdapter(mData, mActivity, "3");
                                mListView.setAdapter(mAdapter);
                            } else
                            {
                                mAdapter.notifyDataSetChanged();
                            }
                            if(refresh)
                            {
                                // A loadMode 0 refresh has no placeholder, so a batch of exactly
                                // one row also reports "no more data" here.
                                if(data.size() > 1)
                                {
                                    // 刷新加载更多数据通知
                                    if(loadMode != 0)
                                    {
                                        // The count shown is every inserted row except the
                                        // placeholder, including any native ads; seven entries
                                        // would show 6.
                                        String tip = "推荐引擎有" + "<font color='#ea1f1f'>" + (data.size() - 1) + "</font>" + "条新数据";
                                        showLoadResult(3, Html.fromHtml(tip));
                                    } else
                                    {
                                        showLoadResult(3, "");
                                    }
                                } else
                                {
                                    showLoadResult(3, getString(R.string.pullup_nomore_data));
                                }
                            } else
                            {
                                // 加载更多数据通知
                                showLoadResult(3, "");
                            }
                        } else
                        {
                            // 没有列表数据
                            showLoadResult(3, getString(R.string.pullup_nomore_data));
                        }
                    } else
                    {
                        // 服务器返回数据为空
                        showLoadResult(1, DataBean.getErrorMsg());
                    }
                } else
                {
                    // 失败
                    showLoadResult(1, newsListBean.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error)
            {

                // showLoadResult type 0 calls onLoadEnd again after its delay.
                if(callback != null)
                {
                    callback.onLoadEnd();
                }
                showLoadResult(0, AppApplication.getInstance().getString(R.string.neterror));

            }
        };
        // get请求
        if(loadMode >= 1)
        {
            requestGet("http://api.newsfeed.example/news/newsList",
                    new TypeToken<DataBean<NewsList>>()
                    {
                    }.getType(), params, httpCallBack);
        }
        // post请求
        else
        {
            requestPost("http://api.newsfeed.example/news/newsList",
                    new TypeToken<DataBean<NewsList>>()
                    {
                    }.getType(), params, httpCallBack);
        }
    }

    /**
     * 显示加载结果：0网络错误；1加载失败；2加载中；3加载完成
     */
    @Override
    protected void showLoadResult(int type, CharSequence msg)
    {
        switch(type)
        {
            case 0:
                // Error views replace content only when there is nothing to show; otherwise only
                // the message bar reports the failure.
                if(mData == null || mData.size() == 0)
                {
                    mLoadView.showError(msg);
                }
                if(mListView != null)
                {
                    // The 800 ms delay lets the refresh header stay visible briefly before it
                    // collapses.
                    mListView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mListView.onRefreshComplete();

                            if(callback != null)
                            {
                                callback.onLoadEnd();
                            }

                        }
                    }, 800);
                }
                break;
            case 1:
                if(mData == null || mData.size() == 0)
                {
                    mLoadView.showError(msg);
                }
                if(mListView != null)
                {
                    mListView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mListView.onRefreshComplete();
                            if(callback != null)
                            {
                                callback.onLoadEnd();
                            }

                        }
                    }, 800);
                }
                break;
            case 3:
                // Type 3 hides the load view when rows exist and shows the empty state otherwise.
                if(mData != null && mData.size() > 0)
                {
                    mLoadView.hide();
                } else
                {
                    mLoadView.showEmpty(0, "");
                }
                if(mListView != null)
                {
                    mListView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mListView.onRefreshComplete();
                            if(callback != null)
                            {
                                callback.onLoadEnd();
                            }
                        }
                    }, 800);
                }
                break;
            case 2:
                if(mData == null || mData.size() == 0)
                {
                    mLoadView.showLoading(msg);
                }
                break;

            default:
                break;
        }

        // Only a non-empty message reaches the notify bar; load-more success passes "" and so
        // shows nothing.
        if(msg != null && !"".equals(msg))
        {
            mNotifyView.setText(msg);
            mNotifyView.setVisibility(View.VISIBLE);
            // Each message schedules its own hide, so a second message within 2 s is hidden by the
            // first one's timer.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mNotifyView.setVisibility(View.GONE);
                }
            }, 2000);

        }
    }

    /**
     * 设置轮播与图标
     *
     * @param carouselList
     * @param clearCarousel
     *            是否清空轮播数据
     */
    private void addCarouselHeader(List<NewsEntity> carouselList, List<VideoChannel> data, boolean clearCarousel)
    {
        if(null != mListView)
        {
            if(clearCarousel)
            {
                // More than one header is required because the title row from onViewInited is
                // always one of them.
                if(mListView.getRefreshableView().getHeaderViewsCount() > 1 && headerView != null)
                {
                    mListView.getRefreshableView().removeHeaderView(headerView);
                    headerView = null;
                    if(null != timer)
                    {
                        timer.cancel();
                        timer = null;
                    }
                }
            } else
            {
                if(carouselList == null || carouselList.size() == 0)
                {
                    // An empty carousel list returns early, so any existing carousel stays in
                    // place.
                    return;
                }

                if(mListView.getRefreshableView().getHeaderViewsCount() > 1 && headerView != null)
                {
                    mListView.getRefreshableView().removeHeaderView(headerView);
                }
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_newslist_head, null);
                final ArrayList<ImageView> pagerViews = new ArrayList<ImageView>();
                final TextView head_tv = (TextView) headerView.findViewById(android.R.id.text1);
                final ViewGroup head_ll = (ViewGroup) headerView.findViewById(android.R.id.widget_frame);
                final PairViewPager head_vp = (PairViewPager) headerView.findViewById(R.id.head_vp);

                // Keeps every page, copies included, alive offscreen, so the wrap-around jumps do
                // not reload images.
                head_vp.setOffscreenPageLimit(carouselList.size() + 2);

                for(int i = 0; i < carouselList.size(); i++)
                {
                    NewsEntity articleInfo = carouselList.get(i);

                    if(articleInfo != null)
                    {
                        if(i == 0)
                        {
                            // The leading copy is added only when there are at least two items and
                            // the last one is non-null; a one-item carousel gets no copies.
                            if(carouselList.get((carouselList.size() - 1)) != null && carouselList.size() > 1)
                            {
                                NewsEntity articleInfo2 = carouselList.get((carouselList.size() - 1));
                                if(null != articleInfo2.getArticleThumb() && articleInfo2.getArticleThumb().length > 0)
                                {
                                    CustomImageView contentImg = new CustomImageView(mActivity);
                                    contentImg.setLayoutParams(new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    contentImg.setTag(carouselList.get((carouselList.size() - 1)));
                                    ImageLoader.getInstance().displayThumb(contentImg, articleInfo2.getArticleThumb()[0]);
                                    pagerViews.add(contentImg);
                                }
                            }
                        }
                        if(null != articleInfo.getArticleThumb() && articleInfo.getArticleThumb().length > 0)
                        {
                            CustomImageView contentImg = new CustomImageView(mActivity);
                            contentImg.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            contentImg.setTag(articleInfo);
                            ImageLoader.getInstance().displayThumb(contentImg, articleInfo.getArticleThumb()[0]);
                            pagerViews.add(contentImg);

                            // Only real items with a thumbnail get a dot, so the dot count equals
                            // the number of non-copy pages.
                            ImageView yuandian = new ImageView(mActivity);
                            yuandian.setLayoutParams(new LinearLayout.LayoutParams(
                                    ScreenUtils.dipToPx(mActivity, 7.0F), ScreenUtils.dipToPx(mActivity, 5.0F)));
                            yuandian.setImageResource(R.drawable.news_list_head_yuandian_selector);
                            head_ll.addView(yuandian);
                        }
                        if(i == carouselList.size() - 1)
                        {
                            if(carouselList.get(0) != null && carouselList.size() > 1)
                            {
                                if(null != carouselList.get(0).getArticleThumb()
                                        && carouselList.get(0).getArticleThumb().length > 0)
                                {
                                    CustomImageView contentImg = new CustomImageView(mActivity);
                                    contentImg.setLayoutParams(new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    contentImg.setTag(carouselList.get(0));
                                    ImageLoader.getInstance().displayThumb(contentImg, carouselList.get(0).getArticleThumb()[0]);
                                    pagerViews.add(contentImg);
                                }
                            }
                        }
                    }
                }

                // With one dot or none the indicator is hidden, and the auto-advance timer below
                // is never started.
                if(head_ll.getChildCount() <= 1)
                {
                    head_ll.setVisibility(View.GONE);
                }
                final HeadCarouselAdapter carouselAdapter = new HeadCarouselAdapter(pagerViews, head_ll, carouselList, head_tv,
                        mActivity, head_vp);
                head_vp.setAdapter(carouselAdapter);// 数据适配器
                // Page 1 is the first real item when the leading copy exists; page 0 is the copy
                // of the last item.
                head_vp.setCurrentItem(1);
                head_vp.setOnPageChangeListener(carouselAdapter);
                if(carouselList.get(0) != null)
                {
                    head_tv.setText(carouselList.get(0).getArticleTitle());
                }
                // The first dot starts selected and slightly larger, 8 by 6 dp against 7 by 5 dp
                // for the others.
                if(null != head_ll.getChildAt(0))
                {
                    head_ll.getChildAt(0).setSelected(true);
                    head_ll.getChildAt(0).setLayoutParams(
                            new LinearLayout.LayoutParams(ScreenUtils.dipToPx(mActivity, 8.0F), ScreenUtils.dipToPx(mActivity, 6.0F)));
                }
                // Sizes the pager height as 0.49 of its width ratio setting, via the utility.
                ScreenUtils.setHeightRatio(head_vp, 0.49F);

                if(head_ll.getChildCount() > 1)
                {
                    handler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            switch(msg.what)
                            {
                                case 0:
                                    if(null != head_vp)
                                    {
                                        // On reaching the page two below the adapter's page count,
                                        // it jumps back to page 1 instead of moving onto the
                                        // trailing copy.
                                        if(head_vp.getCurrentItem() == (carouselAdapter.getPageCount() - 2))
                                        {
                                            head_vp.setCurrentItem(1);
                                        } else
                                        {
                                            head_vp.setCurrentItem((head_vp.getCurrentItem() + 1));
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

                    // Any timer from an earlier carousel is cancelled first, so only one schedule
                    // drives the pager.
                    if(null != timer)
                    {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    // The first tick comes 5 s after scheduling and then every 5 s; each tick only
                    // posts message 0 to the handler.
                    timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            handler.sendEmptyMessage(0);
                        }
                    }, 5 * 1000, 5 * 1000);
                }
                // Added last, after the old carousel header was removed above, so at most one
                // carousel header is attached.
                mListView.getRefreshableView().addHeaderView(headerView);
            }
        }
    }

    /**
     * 过滤不支持的文章类型：文章有效性
     *
     * @param data
     */
    private void filterArticles(List<NewsEntity> data, boolean updateTopIndex)
    {
        if(data != null && data.size() != 0)
        {
            for(int i = 0; i < data.size() && i < data.size(); i++)
            {
                NewsEntity articleInfo = data.get(i);
                if (articleInfo != null) {
                    if (TextUtils.equals(articleInfo.getArticleType(), "3") || TextUtils.equals(articleInfo.getArticleType(), "12")) {
                        if(!TextUtils.equals(articleInfo.getUrlStatus(), "1")
                                && !TextUtils.equals(articleInfo.getUrlStatus(), "2")
                                && !TextUtils.equals(articleInfo.getUrlStatus(), "3"))
                        {// 过滤失效视频
                            // Each removal steps i back so the row that shifted into this slot is
                            // examined next; for A, duplicate A and B, B is checked at index 1
                            // after the duplicate goes.
                            data.remove(i);
                            i--;
                            continue;
                        }
                        if(TextUtils.isEmpty(articleInfo.getVideoUrl()) && TextUtils.isEmpty(articleInfo.getVideoCurl()))
                        {
                            data.remove(i);
                            i--;
                            continue;
                        }
                    }
                    if(TextUtils.isEmpty(NewsRouter.getTypeKey(articleInfo.getArticleType())))
                    {// 过滤不支持的栏目
                        data.remove(i);
                        i--;
                    } else
                    {// 重新设置置顶文章的下标
                        // The last pinned match in the batch wins; the index is taken before later
                        // rows are removed.
                        if(updateTopIndex && "1".equals(articleInfo.getArticleAttr()) && !"10".equals(articleInfo.getArticleType()))
                        {
                            topArticleIndex = i;
                        }
                        if(seenArticleIds.get(articleInfo.getArticleId()) == null)
                        {// 列表数据去重
                            // The id is recorded before the row is kept, so a duplicate later in
                            // the same batch is also dropped.
                            seenArticleIds.put(articleInfo.getArticleId(), articleInfo.getArticleId());
                        } else
                        {// 去重后拿掉重复的文章
                            data.remove(i);
                            i--;
                        }
                    }
                }

            }
        }
    }

    /**
     * 组装广告数据并插入列表
     *
     * @param data
     */
    private void insertAdConfigAds(List<NewsEntity> data)
    {
        int size = 0;
        if(adConfigs == null || adConfigs.size() == 0)
        {
            return;
        }
        if(mData == null)
        {
            size = 0;
        } else
        {
            size = mData.size();
        }
        AdUtils.insertAds(data, adConfigs, size, circleNum, circleAd);
    }

    /**
     * Random native ads use adOffset, the running pull-down row total, instead of mData's size.
     */
    private void insertNativeAds(List<NewsEntity> data, List<NativeAd> nativeAd)
    {
        AdUtils.insertRandomAds(data, nativeAd, adOffset);
    }

    /**
     * 按广告位置追加广告文章
     *
     * @param adArcList
     * @param data
     */
    private void insertAdsAtPositions(List<NewsEntity> adArcList, List<NewsEntity> data)
    {
        // 手动追加广告
        if(adArcList == null || adArcList.size() == 0 || data == null || data.size() == 0)
        {
            return;
        }

        int size = 0;
        if(mData == null)
        {
            size = 0;
        } else
        {
            size = mData.size();
        }

        int adLen = adArcList.size();
        int dataLen = data.size();

        int curPosition = 0;
        for(int i = 0; i < dataLen; i++)
        {
            curPosition = i + size + 1;

            // The early exit uses the last ad's position as the upper bound, so with ads listed in
            // ascending position order no ad is skipped.
            if(curPosition > adArcList.get(adArcList.size() - 1).getAdPosition())
            {
                return;
            }

            for(int j = 0; j < adLen; j++)
            {
                if(curPosition == adArcList.get(j).getAdPosition())
                {
                    data.add(i, adArcList.get(j));
                    // The growing length keeps the loop running over the rows pushed down by the
                    // inserted ad.
                    dataLen += 1;
                    break;
                }
            }
        }
    }

    // ==========================上啦\下啦===================================
    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullRefreshView<ListView> refreshView)
    {
        // Set before delegating because loadData reads loadMode for the mark parameter, the HTTP
        // method and the merge path.
        loadMode = 1;
        super.onPullDownToRefresh(refreshView);
    }

    /**
     * 上拉加载更多
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullRefreshView<ListView> refreshView)
    {
        // Also reached from the scroll listener when the list hits bottom.
        loadMode = 0;
        super.onPullUpToRefresh(refreshView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions include header rows; subtracting them and clamping gives a valid mData index.
        // With two headers, position 5 maps to index 3, and a tap on a header maps to 0.
        int index = position;
        if(mListView.getRefreshableView().getHeaderViewsCount() > 0)
        {
            index -= mListView.getRefreshableView().getHeaderViewsCount();
        }

        if(index >= mData.size())
        {
            index = mData.size() - 1;
        } else if(index < 0)
        {
            index = 0;
        }

        NewsEntity entity = mData.get(index);
        // 跳转
        boolean ifSkip = NewsRouter.openNews(entity, mActivity, "1");

        // The placeholder is refreshed only when the router did not open it, and it returns before
        // being marked as read.
        if(!ifSkip)
        {
            if(entity == null)
            {
                return;
            }

            if(TextUtils.equals(entity.getArticleType(), "100")) // 占位条目：点击后刷新
            {
                resetRefresh();
                return;
            }
        }

        TextView mTitleTv = (TextView) view.findViewById(R.id.item_public_title);
        if(null != mTitleTv)
        {
            // Disables the tapped row's title at once, without waiting for the adapter to redraw
            // with the new read id.
            mTitleTv.setEnabled(false);
        }

        // 标记已读
        NewsListAdapter.addReadId(entity.getArticleId());
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Routes launches through the host activity while one is attached, and falls back to the
        // fragment's own method otherwise.
        if(mActivity != null)
        {
            mActivity.startActivity(intent);
        } else
        {
            super.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A null view is ignored instead of being passed to the base handler.
        if (v!=null)
        super.onClick(v);
    }


    public List getNewsList()
    {
        // Returns the live backing list, which can be null before the first non-empty batch.
        return mData;
    }

    @Override
    public void openSearch(View view)
    {
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    public void setLoadListener(LoadListener loadListener)
    {
        // Replaces any earlier listener; passing null stops the start and end callbacks.
        callback = loadListener;
    }
}
