/*
 * Shows video channels as a horizontal tab strip above a ViewPager of NewsListFragment pages, and
 * reload() rebuilds both in three steps: fetch channels, build tabs, build pages. With two or more
 * channels the page list is padded with a blank Fragment at each end, so tab i is page i + 1.
 * onPageSelected maps pages back to tabs, and onPageScrollStateChanged jumps off a blank end page
 * to the real page at the other end, so swipes wrap around. Tab clicks and page changes pause all
 * video before switching, and a repeat click on a tab refreshes its page.
 */
package com.app.wantoutiao.view.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseFragment;
import com.app.wantoutiao.adapter.HomeFragmentAdapter;
import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.custom.view.ColumnHorizontalScrollView;
import com.app.wantoutiao.manager.ActivityPopupManager;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.view.main.activity.HotNews24HoursActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页主容器fragment
 */
public class VideoHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, NewsListFragment.LoadingListener {

    /**
     * Set by refreshCurrentPage; onLoadFinish clears its animation once a page reports its load
     * finished.
     */
    private View animatedView;//需要执行动画的View
	private LinearLayout radioGroup;//用于存放导航标题的tab页
	public ImageView leftShade;
	public ImageView rightShade;

	/**
	 * Video channels from ChannelManager. No channels gives one default page, one channel gives a
	 * single page with no strip, and two or more give tabs plus padded pages.
	 */
	private List<ChannelItem> channels;
	/** 当前选中的栏目 */
	private int currentIndex = 0;
	/** 屏幕宽度 */
	private int screenWidth = 0;

	private ViewGroup rootView;
	private ColumnHorizontalScrollView columnScrollView;
	private ViewPager viewPager;
	private RelativeLayout columnLayout;

	/**
	 * Pager pages. In multi-channel mode index 0 and the last index hold blank Fragments, so its
	 * size is the channel count plus two.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab index to channel name, filled in buildColumnTabs and read in onPageSelected for the
     * statistics event.
     */
    private HashMap<Integer, String> channelNames;//栏目名称
	private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Activity activity) {
    	// Kept for inflating tabs, setting up the strip, starting activities and reporting events,
    	// all of which run after attach.
    	this.activity = activity;
    	super.onAttach(activity);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view reuses the existing tabs and pager
		// instead of rebuilding them.
		if(null == rootView) {
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_home_page, null);
            initViews();
		}
		return rootView;
	}

	/**
	 * 初始化view及其它数据
	 */
	private void initViews() {
		columnScrollView = (ColumnHorizontalScrollView) rootView.findViewById(R.id.mColumnHorizontalScrollView);
		radioGroup = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
		columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
		viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		leftShade = (ImageView)rootView.findViewById(R.id.shade_left);
		rightShade = (ImageView)rootView.findViewById(R.id.shade_right);
		rootView.findViewById(R.id.icon_left).setOnClickListener(this);
		// Runs after every view above is found, since reload writes into the tab container, the
		// strip and the pager.
		reload();
	}

	/**
	 * 首页栏目重载
	 */
	public void reload () {
        // Order matters: tabs and pages both read the channels field that loadChannels sets.
        loadChannels();
        buildColumnTabs();
        setupViewPager();
	}

    /**
     * 加载栏目
     */
	private void loadChannels () {
        channels = ChannelManager.getInstance().getVideoChannels();
	}

    /**
     * 构建栏目scrollView
     */
	private void buildColumnTabs() {
		// A single channel needs no strip, so the else branch hides it and shows the plain header
		// text instead.
		if (null != channels && channels.size() > 1) {
			screenWidth = ScreenUtils.getScreenWidth();
			// Clearing first keeps repeated reloads from stacking duplicate tabs.
			radioGroup.removeAllViews();
			int count = channels.size();
            columnScrollView.setup(activity, screenWidth, count, radioGroup, leftShade, rightShade, columnLayout);
			
			// Read after setup, which is given the screen width and tab count, and used as each
			// tab's fixed width.
			int columnWidth = columnScrollView.getItemWidth();
			LayoutInflater inflater = activity.getLayoutInflater();

            if(channelNames == null) {
                channelNames = new HashMap<>();
            }
            channelNames.clear();
			//遍历生成tab
			for (int i = 0; i < count; i++) {
                String name = channels.get(i).getName();
                channelNames.put(i, name);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);  
				TextView columnTextView = (TextView) inflater.inflate(R.layout.layout_scroll_text, null);
				columnTextView.setTextAppearance(activity, R.style.top_category_scroll_view_item_text);
				columnTextView.setPadding(5, 5, 5, 5);
				columnTextView.setText(name);
				if (currentIndex == i) {
					columnTextView.setSelected(true);
				}
				columnTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This inner i shadows the outer one, so setCurrentItem(i + 1) uses the
						// clicked tab's own index, shifted past the left blank page.
						for (int i = 0; i < radioGroup.getChildCount(); i++) {
							View tabView = radioGroup.getChildAt(i);
							if (tabView != v) {
								tabView.setSelected(false);
								tabView.setTag(null);
							} else {
								//切换tab项后停止视频播放
								VideoPlayerManager.pauseAll();
								tabView.setSelected(true);
								viewPager.setCurrentItem(i + 1);
								// The first click on a tab only marks it through its tag, which a
								// click on another tab clears. A repeat click on the tagged tab also
								// scrolls the current page to the top.
								if(v == null || v.getTag() == null){
									if(v != null) {
                                        v.setTag("true");
                                    }
								}else{
                                    //重复点击时刷新当前页
									refreshCurrentPage(null);
								}
							}
						}
					}
				});
				// Inserting at i keeps tab order equal to channel order, which the i + 1 page
				// mapping depends on.
				radioGroup.addView(columnTextView, i ,params);
			}
		}else{
			columnLayout.setVisibility(View.GONE);
			rootView.findViewById(R.id.videoheadtext).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选择当前栏目
	 * @param position
	 */
	private void selectColumn(int position) {
        // Without a strip there are no tabs to highlight.
        if(channels == null || channels.size() <= 1) {
            return;
        }
        // Clamps into the tab range, e.g. position 7 with 4 tabs becomes 3.
        if(position >= radioGroup.getChildCount()){
        	position = radioGroup.getChildCount() - 1;
        }
        if(position < 0){
        	position = 0;
        }
        currentIndex = position;
        if (null != channels && channels.size() >= 5) {
		 	for (int i = 0; i < radioGroup.getChildCount(); i++) {
		 		View checkView = radioGroup.getChildAt(position);
				// Centres the selected tab: a tab with left 300 and width 200 on a 1080 pixel
				// screen gives 300 + 100 - 540 = -140. Only strips of five or more channels scroll
				// this way.
				int destScrollX = checkView.getMeasuredWidth()/2 + checkView.getLeft();
				destScrollX -= screenWidth/2;
				columnScrollView.smoothScrollTo(destScrollX, 0);
		 	}
		}
        //判断是否选中
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View checkView = radioGroup.getChildAt(i);
			boolean isChecked = i == position;
            checkView.setSelected(isChecked);
		}
	}

	/**
     * 加载viewPager
     */
	private void setupViewPager() {
		// Clearing lets reload replace the pages rather than append to the old set.
		this.fragments.clear();//清空fragments
		int curIndex;
		// With no channels the pager still shows one default video list built from fixed
		// arguments.
		if(null == channels || channels.size() == 0){
			NewsListFragment tabNews = new NewsListFragment();
			Bundle data = new Bundle();
			data.putString("id", "28");
			data.putString("name", "视频");
            data.putString("type", "3");
			tabNews.setArguments(data);
			tabNews.setLoadingListener(this);
			this.fragments.add(tabNews);
			curIndex = 0;
		}else if(channels.size() == 1){
			Bundle data = new Bundle();
            data.putString("id", channels.get(0).getId());
            data.putString("name", channels.get(0).getName());
            data.putString("type", channels.get(0).getTypeid());
			NewsListFragment tabNews = new NewsListFragment();
			tabNews.setArguments(data);
			tabNews.setLoadingListener(this);
			this.fragments.add(tabNews);
			curIndex = 0;
		}else{
			int count = channels.size();
			for (int i = 0; i < count; i++) {
	            Bundle data = new Bundle();
                data.putString("id", channels.get(i).getId());
                data.putString("name", channels.get(i).getName());
                data.putString("type", channels.get(i).getTypeid());
                // Only the first channel's page receives the focus_news flag.
                if(i == 0) {
                    data.putString("focus_news", "focus");
                }
				NewsListFragment tabNews = new NewsListFragment();
				tabNews.setArguments(data);
				tabNews.setLoadingListener(this);
				this.fragments.add(tabNews);
			}
			Fragment leftBlank = new Fragment();
			Fragment rightBlank = new Fragment();
			// Padding example: with 3 channels the list becomes blank, A, B, C, blank, and the
			// pager starts on page 1, channel A.
			this.fragments.add(0, leftBlank);
			this.fragments.add(rightBlank);
			curIndex = 1;
		}
        // Each reload sets a new adapter over the rebuilt list.
        HomeFragmentAdapter pagerAdapter = new HomeFragmentAdapter(getChildFragmentManager(), fragments);
		this.viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if(curIndex != 0) {
			viewPager.setCurrentItem(1);
		}
	}

	/**
     * 刷新当前页面
     * @param view
     */
	public void refreshCurrentPage(View view) {
		// Guards calls that arrive before initViews has built the pager.
		if (null == fragments || null == this.viewPager) { //防止Fragment未被初始化
			return;
		}
        // Remembered so onLoadFinish can stop this view's animation. Null means there is nothing
        // to stop.
        animatedView = view;
		Fragment fragment = fragments.get(this.viewPager.getCurrentItem());
		// Blank padding pages are plain Fragments and are skipped.
		if (fragment instanceof NewsListFragment) {
			NewsListFragment tabFragment = (NewsListFragment) fragments.get(this.viewPager.getCurrentItem());
			if (null != tabFragment) {
				tabFragment.resetRefresh();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Jumps only once the swipe settles and without animation, so a blank end page gives way
		// to the real page at the other end: with 6 pages, page 0 goes to 4 and page 5 goes to 1.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if(viewPager.getCurrentItem() < 1){
				viewPager.setCurrentItem(fragments.size() - 2, false);
			}else if(viewPager.getCurrentItem() > fragments.size() - 2){
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float percent, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		int cur;
		// Maps page to tab index: with 4 channels (6 pages), page 0 gives tab 3, page 5 gives tab
		// 0 and page 2 gives tab 1.
		if(position < 1){
			cur = fragments.size() - 3;
		}else if(position > fragments.size() - 2){
			cur = 0;
		}else{
			cur = position - 1;
		}
		VideoPlayerManager.pauseAll();
		selectColumn(cur);
        // Reports a channel-view event named by the tab's channel name, only when that name is
        // known.
        if(channelNames != null && !channelNames.isEmpty()
                && activity != null && channelNames.get(cur) != null) {
            StatService.onEvent(activity, "002", channelNames.get(cur), 1);
        }
	}

	@Override
	public void onLoadStart() {

	}

	@Override
	public void onLoadFinish() {
        if(animatedView != null) {
            animatedView.clearAnimation();
        }
	}
	
	@Override
	public void onClick(View v) {
        if(v != null) {
            switch (v.getId()) {
                case R.id.iv_hongbao: //领取红包
                    if (activity != null && !activity.isFinishing()) {
                        ActivityPopupManager.getInstance().showHongbaoDialog(activity, (DialogInterface.OnKeyListener) null);
                    }
                    break;

                case R.id.icon_left://24小时热闻
                    // Opens the 24-hour hot news screen for the left icon, whose listener
                    // initViews registers.
                    Intent intent = new Intent(activity, HotNews24HoursActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
	}
    /**
     * 获取当前页脚标
     * @return
     */
	public int getCurrentPage() {
		// Returns the pager index, which in multi-channel mode is the tab index plus one, or 0
		// before the pager exists.
		if (this.viewPager != null) {
			return this.viewPager.getCurrentItem();
		}
		return 0;
	}
    //延时设置当前页
	public void setCurrentPageDelayed(int page) {
		// Created without a Looper argument, so it binds to the calling thread's Looper, and the
		// page change runs there after 500 ms.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int p = (Integer) msg.obj;
					// Clamps to the last real page, e.g. 5 with 4 channels (6 pages) becomes 4.
					if(p > fragments.size() - 2 || p > radioGroup.getChildCount() - 1) {
						p = fragments.size() - 2;
					}
					viewPager.setCurrentItem(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Message msg = new Message();
		msg.obj = page;
		handler.sendMessageDelayed(msg, 500);
	}
}
