/*
 * Shows the home screen: a horizontal bar of channel tabs kept in step with a paging list of news
 * fragments, plus a timed treasure-chest reward and a few entry icons. The channel list from
 * ChannelManager is built into tab views by buildChannelTabs and into pager pages by setupPager or
 * rebuildPager, and those two must run after loadChannels and in that order. The pager holds one
 * blank fragment at each end so that swiping past the first or last channel wraps around. The
 * chest flow runs from requestChest, which sets countdownSeconds from the server reply, to
 * scheduleCountdown, a Timer and countdownHandler; together they tick the countdown, ask the
 * server again at zero, and show the claim dialog and reward dialog.
 */
package com.app.wantoutiao.view.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.guideview.Guide;
import com.app.utils.guideview.GuideBuilder;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.adapter.HomeFragmentAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseFragment;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.bean.infor.ChestBean;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.share.ShareImgData;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.ColumnHorizontalScrollView1;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.PopupHelper;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.manager.ActivityPopupManager;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.main.activity.ChannelActivity;
import com.app.wantoutiao.view.main.mine.GuidePage;
import com.app.wantoutiao.view.set.SearchActivity;
import com.app.wantoutiao.view.user.usertask.TaskActivity;
import com.google.gson.reflect.TypeToken;
import com.baidu.mobstat.StatService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own pager, handles clicks on its header views, and receives load callbacks from
 * each NewsListFragment page so it can stop the refresh animation.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, NewsListFragment.LoadingListener {
    /**
     * Host activity saved in onAttach; used for inflating, dialogs and starting activities, with
     * getActivity() as a fallback in some places.
     */
    private Activity activity;
    private ViewGroup rootView;
    public ImageView shadeLeft;
    public ImageView shadeRight;
    private ImageView hongbaoIcon;
    private ColumnHorizontalScrollView1 columnScrollView;
    private LinearLayout radioGroupContent;
    private RelativeLayout columnLayout;
    private ViewPager viewPager;
    /**
     * Public so other code can reach the tab bar parts; set in initViews.
     */
    public View moreColumnsView;
    /**
     * Coin area and count text inside the first tab's layout; they are replaced each time
     * buildChannelTabs inflates that tab again.
     */
    public View coinView;
    public TextView numText;
    private ImageView taskIcon;
    private TextView chestText;
    private ImageView chestImg;
    private CustomImageView iconLeft;
    /**
     * Channel list as last read from ChannelManager; tab i and pager page i + 1 both come from
     * channels.get(i).
     */
    private List<ChannelItem> channels = new ArrayList<>();
    /**
     * Index of the selected tab (not the pager position); buildChannelTabs uses it to mark the
     * selected tab again after a rebuild.
     */
    private int selectedIndex = 0;
    private int screenWidth = 0;
    /**
     * Pager pages: a blank Fragment at index 0, one NewsListFragment per channel, then a blank
     * Fragment at the end, so the size is channels + 2.
     */
    private ArrayList<Fragment> pageFragments = new ArrayList<>();
    /**
     * Non-null only while a countdown is running; scheduleCountdown starts a new one only when
     * this is null.
     */
    private Timer countdownTimer;
    /**
     * Tab index to channel name, refilled in buildChannelTabs and read in onPageSelected for the
     * statistics event.
     */
    private HashMap<Integer, String> channelNameMap;
    AlertDialog chestDialog;
    /**
     * Seconds left until the chest opens: 0 means ready now, a negative value means no open time
     * was given, and a positive value is counted down once a second.
     */
    int countdownSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * The inflated root is kept on the fragment, so when the view is recreated the same tree comes
     * back and initViews, with its first chest request, runs only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_page, null);
            initViews();
        }
        return rootView;
    }

    /**
     * Looks up the header views, wires their clicks to onClick, then starts the first chest
     * request and builds tabs and pages.
     */
    private void initViews() {
        columnScrollView = (ColumnHorizontalScrollView1) rootView.findViewById(R.id.mColumnHorizontalScrollView);
        radioGroupContent = (LinearLayout) rootView.findViewById(R.id.mRadioGroup_content);
        columnLayout = (RelativeLayout) rootView.findViewById(R.id.rl_column);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        shadeLeft = (ImageView) rootView.findViewById(R.id.shade_left);
        shadeRight = (ImageView) rootView.findViewById(R.id.shade_right);
        moreColumnsView = rootView.findViewById(R.id.ll_more_columns);
        taskIcon = (ImageView) rootView.findViewById(R.id.iv_main_task);
        chestText = (TextView) rootView.findViewById(R.id.chest_text);
        chestImg = (ImageView) rootView.findViewById(R.id.chest_img);

        moreColumnsView.setOnClickListener(this);
        taskIcon.setOnClickListener(this);
        chestText.setOnClickListener(this);
        chestImg.setOnClickListener(this);

        iconLeft = (CustomImageView) rootView.findViewById(R.id.icon_left);
        iconLeft.setVisibility(View.VISIBLE);
        iconLeft.setOnClickListener(this);
        //初始化
        ImageLoader.getInstance().display(iconLeft, R.drawable.nav_baoxiang);

        hongbaoIcon = (ImageView) rootView.findViewById(R.id.iv_hongbao);
        // The red-packet icon is shown at once only when UserInforManager reports no task data;
        // otherwise it stays as the layout sets it until updateHongbaoIcon runs.
        if (!UserInforManager.getInstance().hasTask()) {
            hongbaoIcon.setVisibility(View.VISIBLE);
        }
        hongbaoIcon.setOnClickListener(this);
        //初始化
        requestChest("");
        refresh();
    }

    /**
     * Rereads the channel list and rebuilds both the tab bar and the pager from it.
     */
    public void refresh() {
        loadChannels();
        buildChannelTabs();
        setupPager();
    }

    /**
     * 读取频道列表
     */
    private void loadChannels() {
        channels = ChannelManager.getInstance().getChannels();
    }

    /**
     * 创建所有tab
     */
    private void buildChannelTabs() {
        // The tab bar is sized from the full screen width and the channel count, and itemWidth is
        // read after setup so it reflects that count.
        screenWidth = ScreenUtils.getScreenWidth();
        // Old tab views are cleared so repeated calls don't stack duplicate tabs.
        radioGroupContent.removeAllViews();
        int count = channels.size();
        columnScrollView.setup(activity, screenWidth, count, radioGroupContent, shadeLeft, shadeRight, moreColumnsView, columnLayout);
        int itemWidth = columnScrollView.getItemWidth();
        LayoutInflater inflater = activity.getLayoutInflater();
        if (channelNameMap == null) {
            channelNameMap = new HashMap<>();
        }
        channelNameMap.clear();//清空map
        for (int i = 0; i < count; i++) {
            TextView channelText = null;
            LinearLayout.LayoutParams params = null;
            String name = channels.get(i).getName();
            channelNameMap.put(i, name);
            //推荐tab特殊处理
            View root = null;
            // The first tab uses its own layout that also holds the coin badge and remaining
            // count; its text view sits inside that layout, so the click handler compares the
            // parent, not the view, for index 0.
            if (i == 0) {//推荐特殊处理
                root = inflater.inflate(R.layout.layout_scroll_text_tuijian, null);
                channelText = (TextView) root.findViewById(R.id.text_channel);
                coinView = root.findViewById(R.id.jinbi);
                numText = (TextView) root.findViewById(R.id.tv_num);
                // The first tab wraps its content, while every other tab takes the fixed itemWidth
                // from the scroll view.
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                root.findViewById(R.id.jinbi).setOnClickListener(this);
            } else {
                channelText = (TextView) inflater.inflate(R.layout.layout_scroll_text, null);
                params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            channelText.setTextAppearance(activity, R.style.top_category_scroll_view_item_text);
            channelText.setPadding(5, 5, 5, 5);
            channelText.setText(name);
            if (selectedIndex == i) {
                channelText.setSelected(true);
            }
            // On a click, every tab is deselected except the clicked one, and the pager moves to
            // position j + 1 because page 0 is the leading blank.
            channelText.setOnClickListener(new View.OnClickListener() {//点击切换tab
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
                        View checkView = radioGroupContent.getChildAt(j);
                        if (j == 0) {//推荐分类的特殊处理
                            if (checkView != v.getParent()) {
                                checkView.setSelected(false);
                            } else {
                                VideoPlayerManager.stopPlayback();
                                checkView.setSelected(true);
                                viewPager.setCurrentItem(j + 1);
                                // The tag marks a tab that has been clicked before: the first
                                // click only switches and stores "true", and later clicks on the
                                // same view also refresh its list.
                                if (v != null && v.getTag() != null) {//点击推荐--刷新操作
                                    refreshCurrentFragment(null);
                                } else {  //第一次选中--不刷新操作
                                    if (v != null) {
                                        v.setTag("true");
                                    }
                                }
                            }
                        } else {
                            if (checkView != v) {
                                checkView.setSelected(false);
                            } else {
                                VideoPlayerManager.stopPlayback();
                                checkView.setSelected(true);
                                viewPager.setCurrentItem(j + 1);
                                if (v != null && v.getTag() != null) {//点击其他--刷新操作
                                    refreshCurrentFragment(null);
                                } else {  //第一次选中--不刷新操作
                                    if (v != null) {
                                        v.setTag("true");
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // The first tab adds its whole inflated layout; the others add their text view
            // directly, each at index i to match its channel.
            if (i == 0) {//推荐用不同的布局
                if (root != null) {
                    radioGroupContent.addView(root, i, params);
                } else {
                    radioGroupContent.addView(channelText, i, params);
                }
            } else {
                radioGroupContent.addView(channelText, i, params);
            }
        }
    }

    /**
     * Clamps the index into the range of tab children, records it, scrolls the bar, and marks only
     * that tab as selected.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex >= radioGroupContent.getChildCount()) {
            tabIndex = radioGroupContent.getChildCount() - 1;
        }
        if (tabIndex < 0) {//最小选0
            tabIndex = 0;
        }
        selectedIndex = tabIndex;
        // Scrolling happens only with five or more channels; the target puts the tab's centre at
        // the screen centre, e.g. left 600, width 100, screen 1080 gives 600 − 540 + 50 = 110.
        if (channels.size() >= 5) {
            for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
                View checkView = radioGroupContent.getChildAt(tabIndex);
                int width = checkView.getMeasuredWidth();
                int newScrollX = checkView.getLeft() - (screenWidth / 2) + width / 2;
                columnScrollView.smoothScrollTo(newScrollX, 0);
            }
        }
        for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
            radioGroupContent.getChildAt(i).setSelected(i == tabIndex);
        }
    }

    /**
     * 构建viewPager
     */
    private void setupPager() {
        // Builds one NewsListFragment per channel, passing id, name and type id as arguments and
        // this fragment as its loading listener.
        pageFragments.clear();
        int count = channels.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            data.putString("id", channels.get(i).getId());
            data.putString("name", channels.get(i).getName());
            data.putString("type", channels.get(i).getTypeid());
            if (i == 0) {
                // Only the first channel's page gets the "focus_news" argument.
                data.putString("focus_news", "focus");
            }
            NewsListFragment newsList = new NewsListFragment();
            newsList.setArguments(data);
            newsList.setLoadingListener(this);
            pageFragments.add(newsList);

        }
        //假设左边有数据
        Fragment left = new Fragment();
        pageFragments.add(0, left);
        Fragment right = new Fragment();
        pageFragments.add(right);
        HomeFragmentAdapter pageAdapter = new HomeFragmentAdapter(getChildFragmentManager(),
                pageFragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(this);
        // Position 1 is the first real channel, since position 0 is the blank page.
        viewPager.setCurrentItem(1);
    }

    /**
     * 点击推荐刷新当前的fragment
     */
    public void refreshCurrentFragment(View v) {
        if (pageFragments == null || viewPager == null) {
            return;
        }
        lastClickedView = v;
        // The blank end pages are plain Fragments, so the instanceof check lets only real news
        // pages be refreshed.
        if (pageFragments.get(viewPager.getCurrentItem()) instanceof NewsListFragment) {
            NewsListFragment fragemnt = (NewsListFragment) pageFragments.get(viewPager.getCurrentItem());
            if (fragemnt != null) {
                fragemnt.resetRefresh();
            }
        }
    }

    // 倒计时控制
    private void scheduleCountdown() {
        if (countdownSeconds == 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            setChestState(true);
            return;
        } else if (countdownSeconds < 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            setChestState(true);
            return;
        } else {
            setChestState(false);
        }

        if (countdownTimer == null) {
            countdownTimer = new Timer();
            // The TimerTask runs on the Timer's own thread, so it only posts an empty message and
            // leaves all view updates to countdownHandler.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (countdownHandler != null) {
                        countdownHandler.sendEmptyMessage(0);
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Created when the fragment is constructed, so messages are handled on that thread's looper;
     * each message is one tick of the countdown.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            // At zero the chest is shown as ready, the timer is stopped, and the server is asked
            // again with type "1".
            if (countdownSeconds == 0) {
                setChestState(true);
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                requestChest("1");
            } else if (countdownSeconds > 0) {
                // Decrements first and then shows the new value as two-digit minutes and seconds,
                // e.g. 125 becomes 124 and shows "02:04"; minutes are not split into hours, so
                // 3700 shows "61:39".
                countdownSeconds--;
                if (chestText != null) {
                    String showTime = "";
                    if (countdownSeconds / 60 < 10) {
                        showTime = showTime + 0 + "";
                    }
                    showTime += countdownSeconds / 60 + ":";
                    if (countdownSeconds % 3600 % 60 < 10) {
                        showTime = showTime + "0";
                    }
                    showTime += countdownSeconds % 3600 % 60 + "";
                    chestText.setText(showTime);
                }
            }
        }
    };

    /**
     * true shows the chest icon and opens the claim dialog through DialogManager; false hides the
     * icon and shows the countdown image and an empty text that the handler fills on the next
     * tick.
     */
    private void setChestState(boolean ready) {
        if (ready) {
            iconLeft.setVisibility(View.VISIBLE);
            chestText.setVisibility(View.GONE);
            chestImg.setVisibility(View.GONE);
            // 领悬浮红包
            View hongbaoDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_newhongbao_1, null);
            ImageView img = (ImageView) hongbaoDialog.findViewById(R.id.img);
            img.setImageResource(R.drawable.baoxiang_dialog);
            // 点击领取
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(activity, "008", "", 1);
                    DialogManager.getInstance().dismissDialog();
                    requestChest("2");
                }
            });
            // Tapping anywhere else on the dialog layout only closes it.
            hongbaoDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().dismissDialog();
                }
            });
            // Display options passed to DialogManager: width, whether an outside touch closes it,
            // and the window animation style.
            HashMap<String, Object> map = new HashMap<>();
            map.put("width", 280);
            map.put("touchOutside", true);
            map.put("anim", R.style.dialogWindowAnim2);
            DialogManager.getInstance().showDialog(hongbaoDialog, activity, map, null);
        } else {
            iconLeft.setVisibility(View.GONE);
            chestImg.setVisibility(View.VISIBLE);
            chestText.setVisibility(View.VISIBLE);
            chestText.setText("");
        }
    }

    boolean chestLoaded = true;

    /**
     * Type "" checks the chest state, "1" is sent when the countdown ends, and "2" claims the
     * reward; without task data, only "2" does anything, and it opens the login flow.
     */
    private void requestChest(final String type) {
        if (!UserInforManager.getInstance().hasTask()) {    //未注册、未登录
            if (TextUtils.equals(type, "2")) {
                UserInforManager.getInstance().startPhoneLogin(activity);
            }
        } else {    //已登录
            RequestParams params = new RequestParams();
            if (UserInforManager.getInstance().hasTask()) {
                // The uid and the type go into the request along with the common parameters added
                // by HttpClient.
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            }
            params.put("type", type);// 2表示领取
            HttpClient.addCommonParams(params);
            HttpCallback callBack = new HttpCallback() {
                @Override
                public void onSuccess(Object baseBean) {
                    handleChestData((DataBean) baseBean);
                }

                @Override
                public void onError(VolleyError err) {
                    // On a network error the chest is shown as ready, which also opens the claim
                    // dialog.
                    setChestState(true);
                    chestLoaded = true;
                }

                //进行了网络请求之后，对结果进行处理
                public void handleChestData(DataBean<ChestBean> bean) {
                    // The wait time is nextOpenTime − curTime, both parsed as longs with 0 as the
                    // default, e.g. cur 1000 and next 1300 give 300 seconds; a next time at or
                    // before now gives 0, and an empty next time gives −1.
                    if (bean.noErrorData()) {
                        ChestBean data = bean.getData();
                        if (!(TextUtils.isEmpty(data.getNextOpenTime()))) {
                            if (NumberUtils.toLong(data.getCurTime(), 0) >= NumberUtils.toLong(data.getNextOpenTime(), 0)) {
                                countdownSeconds = 0;
                            } else {
                                countdownSeconds = (int) (NumberUtils.toLong(data.getNextOpenTime(), 0) - NumberUtils.toLong(data.getCurTime(), 0));
                            }
                        } else {
                            countdownSeconds = -1;
                        }
                        //设置宝箱状态
                        chestLoaded = false;
                        // A reward is shown only for a claim whose amount is non-empty and not "0"
                        // while the view exists; the locally held gold and cash then take the
                        // server's new values.
                        if ("2".equals(type)) {
                            if (!TextUtils.isEmpty(data.getMilitarPay()) && !"0".equals(data.getMilitarPay()) && rootView != null) {
                                showChestReward(data);
                                if (UserInforManager.getInstance().hasTask()) {
                                    UserInforManager.getInstance().getUserInfor().getTask().setGold(data.getGold());
                                    UserInforManager.getInstance().getUserInfor().getTask().setCash(data.getCash());
                                }
                                chestLoaded = true;
                            }
                        }
                    } else {
                        countdownSeconds = -1;
                        chestLoaded = true;
                    }
                    // Every reply that gets this far, good or bad, restarts the countdown logic
                    // from the new countdownSeconds.
                    scheduleCountdown();
                }
            };
            Type resultType = new TypeToken<DataBean<ChestBean>>() {
            }.getType();
            HttpClient.request("http://api.news.example/taskcenter/treasureBox", resultType, "", params, callBack);
        }
    }

    /**
     * Plays the reward sound and builds a dialog with the amount, a message, and up to three share
     * entries, each chosen by the share item's type code.
     */
    private void showChestReward(ChestBean chestResult) {
        GetTaskBean.playSound();
        View view = LayoutInflater.from(AppApplication.getAppContext()).inflate(R.layout.layout_chest_new, null);
        TextView chestWord = (TextView) view.findViewById(R.id.chest_word);
        TextView chestMsg = (TextView) view.findViewById(R.id.chest_msg);
        TextView chestButton1 = (TextView) view.findViewById(R.id.chest_btn1);
        TextView chestButton2 = (TextView) view.findViewById(R.id.chest_btn2);
        chestWord.setText("+" + chestResult.getMilitarPay() + "");
        //三个分享入口
        List<ShareImgData> shareList = chestResult.getShareList();
        View shareQuan = view.findViewById(R.id.share_pyq);
        View shareWX = view.findViewById(R.id.share_wx);
        View shareQQ = view.findViewById(R.id.share_qq);
        // Each share item is stored as the tag of its matching entry, which is made visible; a
        // later item of the same group replaces the earlier tag, and with no items the whole share
        // row is hidden.
        if (shareList != null && shareList.size() > 0) {
            for (int i = 0; i < shareList.size(); i++) {
                ShareImgData shareObj = shareList.get(i);
                if ("2".equals(shareObj.getType()) || "5".equals(shareObj.getType())) {//微信分享
                    shareWX.setTag(shareObj);
                    shareWX.setVisibility(View.VISIBLE);
                } else if ("1".equals(shareObj.getType()) || "4".equals(shareObj.getType())) {//朋友圈分享
                    shareQuan.setTag(shareObj);
                    shareQuan.setVisibility(View.VISIBLE);
                } else if ("3".equals(shareObj.getType())) {//QQ分享
                    shareQQ.setTag(shareObj);
                    shareQQ.setVisibility(View.VISIBLE);
                }
            }
        } else {
            view.findViewById(R.id.share_layout).setVisibility(View.GONE);
        }
        chestResult.getShareInfo();
        // The message view stays INVISIBLE rather than GONE when there is no text, so the layout
        // keeps its space.
        if (!TextUtils.isEmpty(chestResult.getShareDesc())) {
            chestMsg.setText(chestResult.getShareDesc());
            chestMsg.setVisibility(View.VISIBLE);
        } else {
            chestMsg.setVisibility(View.INVISIBLE);
        }
        chestButton1.setText(chestResult.getShareBtn());
        chestButton2.setText(AppApplication.getAppContext().getResources().getString(R.string.common_confirm));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.chest_btn2:// 打开红包后-- 确定
                        if (chestDialog != null) {
                            chestDialog.dismiss();
                            chestDialog.cancel();
                            chestDialog = null;
                        }
                        break;
                    case R.id.share_pyq:
                    case R.id.share_wx:
                    case R.id.share_qq:
                        // Only entries with a ShareImgData tag share anything; the else branch
                        // sends "QQ" as the channel string for type "3" and any other type.
                        if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                            ShareImgData img = (ShareImgData) v.getTag();
                            String currentType = img.getType();
                            String typeStr = "";
                            if ("2".equals(currentType) || "5".equals(currentType)) {//微信分享
                                typeStr = "";
                            } else if ("1".equals(currentType) || "4".equals(currentType)) {//朋友圈分享
                                typeStr = "";
                            } else {//QQ分享
                                typeStr = "QQ";
                            }
                            // Type "4" is rewritten to "1" on the tag object itself before
                            // sharing, so a later tap on the same entry sends "1".
                            if ("4".equals(currentType)) {//4按1处理
                                img.setType("1");
                            }
                            ShareHelper3.getInstance().share2(img, "" + typeStr);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        chestButton2.setOnClickListener(click);
        shareQuan.setOnClickListener(click);
        shareWX.setOnClickListener(click);
        shareQQ.setOnClickListener(click);
        // The dialog is built only on a live activity and cannot be closed by an outside touch;
        // setContentView comes after show() because AlertDialog sets up its own content when first
        // shown, which would replace a view set earlier.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                chestDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle).create();
                chestDialog.setCanceledOnTouchOutside(false);
                chestDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
                chestDialog.show();
                chestDialog.setContentView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserInforManager.getInstance().hasTask()) {
            if (numText != null) {
                numText.setText(UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum());
            }
        } else {
            if (numText != null) {
                numText.setText("50");
            }
        }
    }

    @Override
    public void onStart() {
        // The home popup with id "0" is shown only when ActivityPopupManager's status code is 0.
        super.onStart();
        if (ActivityPopupManager.getInstance().getStatusCode() == 0) {
            ActivityPopupManager.getInstance().showPopup(getActivity(), "0");    //0主页
        }
    }

    /**
     * ViewPager切换监听方法
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // After a swipe settles on a blank end page, the pager jumps without animation to the real
        // page on the other side: position 0 goes to size − 2 (the last channel), and the final
        // position goes to 1.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (viewPager.getCurrentItem() < 1) {
                viewPager.setCurrentItem(pageFragments.size() - 2, false);
            } else if (viewPager.getCurrentItem() > (pageFragments.size() - 2)) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ViewPager切换监听方法
     */
    @Override
    public void onPageSelected(int position) {
        // Maps a pager position to a tab index, with the blank ends wrapped: with 5 channels (size
        // 7), positions 1–5 give tabs 0–4, position 0 gives 4, and position 6 gives 0.
        int tabIndex;
        if (position < 1) {
            tabIndex = pageFragments.size() - 3;
        } else if (position > pageFragments.size() - 2) {
            tabIndex = 0;
        } else {
            tabIndex = position - 1;
        }
        // Any video playing is stopped before the tab changes, so it doesn't keep playing under
        // another channel.
        VideoPlayerManager.stopPlayback();//切换频道时，把全局视频播放停掉
        selectTab(tabIndex);
        if (channelNameMap == null || channelNameMap.isEmpty()) {
            return;
        }
        // The statistics event is sent with the channel name only when the map has an entry for
        // that tab.
        if (activity != null && channelNameMap.get(tabIndex) != null) {
            StatService.onEvent(activity, "002", channelNameMap.get(Integer.valueOf(tabIndex)), 1);
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinish() {
        // 刷新按钮停止旋转
        if (lastClickedView != null) {
            lastClickedView.clearAnimation();
        }
    }

    /**
     * The drawable level set here is what onHongbaoClick reads: level 2 for a user with task data
     * who has not signed in, level 1 for no task data, and hidden once signed in.
     */
    public void updateHongbaoIcon() {
        if (hongbaoIcon != null) {
            hongbaoIcon.setVisibility(View.VISIBLE);
            if (UserInforManager.getInstance().hasTask()) {
                UserInfor user = UserInforManager.getInstance().getUserInfor();
                if (user.getTask().getSignIn()) {
                    hongbaoIcon.setVisibility(View.GONE);
                } else {
                    hongbaoIcon.getDrawable().setLevel(2);
                }
                if (numText != null) {
                    numText.setText(user.getTask().getRemainReadNum());
                }
            } else {
                hongbaoIcon.getDrawable().setLevel(1);
                if (numText != null) {
                    numText.setText("50");
                }
            }
        }
    }

    private View lastClickedView;

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_more_columns:
                if (activity != null) {
                    // The channel editor is started with REQUEST_CODE_RELOAD, so a RESULT_OK in
                    // onActivityResult rebuilds the tabs and pages.
                    activity.startActivityForResult(new Intent(activity, ChannelActivity.class), MainActivity.REQUEST_CODE_RELOAD);
                } else {
                    startActivityForResult(new Intent(activity, ChannelActivity.class), MainActivity.REQUEST_CODE_RELOAD);
                }
                break;
            case R.id.iv_main_task:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.chest_img:
            case R.id.chest_text:
                // Tapping the countdown opens an information dialog; it is built the first time
                // and only shown again on later taps.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (noticeDialog == null) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_notify, null);
                        TextView titleTV = (TextView) view.findViewById(R.id.title);
                        TextView descTV = (TextView) view.findViewById(R.id.desc);
                        TextView determineTV = (TextView) view.findViewById(R.id.determine);
                        titleTV.setText("时段宝箱奖励");
                        descTV.setText("送金币了,累计在线一定时长,即可领取海量金币,具体金额以实际获得金币奖励为准!");
                        determineTV.setText("");
                        determineTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (noticeDialog != null && noticeDialog.isShowing()) {
                                        noticeDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        try {
                            noticeDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle).create();
                            noticeDialog.setCanceledOnTouchOutside(true);
                            noticeDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
                            noticeDialog.show();
                            noticeDialog.setContentView(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (!noticeDialog.isShowing()) {
                                noticeDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If no countdown is running, the chest state is also requested again.
                if (countdownTimer == null) {
                    requestChest("");
                }
                break;
            case R.id.icon_left:
                requestChest("");
                break;
            case R.id.iv_hongbao:
                onHongbaoClick();
                break;
            case R.id.jinbi:
                showCoinPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Without task data this always opens phone login; otherwise the icon's drawable level chooses
     * the action, and level 3 does nothing.
     */
    private void onHongbaoClick() {
        if (!UserInforManager.getInstance().hasTask()) {    //未注册、未登录
            //去登录
            UserInforManager.getInstance().startPhoneLogin(activity);
        } else {
            int level = hongbaoIcon.getDrawable().getLevel();
            if (level == 1) {
                if (activity != null && !activity.isFinishing()) {
                    ActivityPopupManager.getInstance().showHongbaoDialog(activity, (DialogInterface.OnKeyListener) null);
                }
            } else if (level == 2) {    //签到引导
                if (activity != null) {
                    Intent intent = new Intent(activity, TaskActivity.class);
                    // The "is_sigin" extra opens the task screen in its sign-in mode.
                    intent.putExtra("is_sigin", "is_sigin");
                    activity.startActivity(intent);
                }
            } else if (level == 3) {    //已签到

            } else {    //跳任务列表
                if (activity != null) {
                    activity.startActivity(new Intent(getActivity(), TaskActivity.class));
                }
            }
        }
    }

    /**
     * Shows a small popup under the coin area with the remaining read count put into a format
     * string, or "50" without task data.
     */
    private void showCoinPopup() {
        if (activity != null && !activity.isFinishing()) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.popwin_main_jinbi, null);
            TextView popupText = (TextView) contentView.findViewById(R.id.text);
            if (AppApplication.getAppContext().getResources() != null) {
                String res = AppApplication.getAppContext().getString(R.string.main_jinbi_pop);
                if (UserInforManager.getInstance().hasTask()) {
                    popupText.setText(String.format(res, UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum()));
                } else {
                    popupText.setText(String.format(res, "50"));
                }
                PopupHelper popupHelper = new PopupHelper.PopupBuilder(activity)
                        .setContentView(contentView)
                        .setFocusable(false)
                        .setOutsideTouchable(true)
                        .build();
                try {
                    if (activity != null && !activity.isFinishing()) {
                        // The popup is offset 60 pixels to the left of the coin view.
                        popupHelper.showAt(coinView, -60, 0, android.view.Gravity.BOTTOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as refresh, but rebuildPager removes the old child fragments and tries to keep
     * the current page.
     */
    public void reloadTabs() {
        loadChannels();
        buildChannelTabs();
        rebuildPager();
    }

    /**
     * 重新绘制Pager
     */
    private void rebuildPager() {
        if (viewPager == null) {
            return;
        }
        if (pageFragments == null) {
            setupPager();
        } else {
            // The current position is read before the old pages are removed so it can be restored
            // after the new adapter is set.
            int currentItem = viewPager.getCurrentItem();
            if (pageFragments != null && !pageFragments.isEmpty()) {
                for (Fragment fg : pageFragments) {
                    // Each old fragment is removed in its own transaction; commitAllowingStateLoss
                    // lets this run even after state has been saved.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(fg);
                    transaction.commitAllowingStateLoss();
                }
                pageFragments.clear();

            }

            /*Pager的重新设置*/
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                Bundle data = new Bundle();
                data.putString("id", channels.get(i).getId());
                data.putString("name", channels.get(i).getName());
                data.putString("type", channels.get(i).getTypeid());
                if (i == 0) {
                    data.putString("focus_news", "focus");
                }
                NewsListFragment newsList = new NewsListFragment();
                newsList.setArguments(data);
                newsList.setLoadingListener(this);
                pageFragments.add(newsList);

            }
            //假设左边有数据
            Fragment left = new Fragment();
            pageFragments.add(0, left);
            Fragment right = new Fragment();
            pageFragments.add(right);
            HomeFragmentAdapter pageAdapter = new HomeFragmentAdapter(getChildFragmentManager(),
                    pageFragments);
            viewPager.setAdapter(pageAdapter);

            // The old position is clamped to the last real page, e.g. page 6 with 4 channels now
            // (size 6) becomes 4; it is also clamped when it is past the last tab index.
            if (currentItem > pageFragments.size() - 2 || currentItem > radioGroupContent.getChildCount() - 1) {
                currentItem = pageFragments.size() - 2;
            }
            try {
                // If setting the position throws, the pager falls back to position 0, the leading
                // blank page.
                viewPager.setCurrentItem(currentItem);
            } catch (Exception e) {
                e.printStackTrace();
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Returns the pager position, which counts the leading blank, so 1 means the first channel; 0
     * when there is no pager yet.
     */
    public int getCurrentPage() {
        return  (viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Sets the page after a 500 ms delay, using the same clamp as rebuildPager; a new Handler is
     * made on each call, and any exception in the handler is only printed.
     */
    public void setCurrentPageDelayed(int page) {
       Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int currentItem = (int) msg.obj;
                    if (currentItem > pageFragments.size() - 2 || currentItem > radioGroupContent.getChildCount() - 1) {
                        currentItem = pageFragments.size() - 2;
                    }
                    viewPager.setCurrentItem(currentItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Message msg = new Message();
        msg.obj = page;
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for the channel-editor request rebuilds the tabs; every result is still
        // passed to the superclass.
        switch (requestCode) {
            case MainActivity.REQUEST_CODE_RELOAD:
                if (resultCode == Activity.RESULT_OK) {
                    reloadTabs();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Notice dialog for the countdown, created once in onClick and reused after that.
     */
    AlertDialog noticeDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The one-time guide over the chest icon is shown only to users with task data and only
        // until the "main_show" flag is set, which happens when the guide is dismissed.
        if (!PreferenceManager2.getInstance().getBoolean("main_show", false)) {
            if (UserInforManager.getInstance().hasTask()) {
                // The 500 ms delay gives the target view time to be laid out before the guide
                // measures it.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideBuilder builder = new GuideBuilder();
                        builder.setTargetView(iconLeft)
                                .setAlpha(150)
                                .setHighTargetCorner(10)
                                .setHighTargetGraphStyle(2)
                                .setOverlayTarget(false)
                                .setOutsideCancel(false);
                        builder.setExitAnimationId(android.R.anim.fade_out);
                        builder.setOnGuideListener(new GuideBuilder.GuideListener() {
                            @Override
                            public void onShown() {
                            }

                            @Override
                            public void onDismiss() {
                                PreferenceManager2.getInstance().putBoolean("main_show", true);
                            }
                        });
                        builder.addGuidePage(new GuidePage(R.drawable.guide_f, 4, 16, 0, 0));
                        Guide guide = builder.createGuide();
                        guide.setShouldCheckLocInWindow(false);
                        guide.show(activity == null ? getActivity() : activity);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空倒计时计时器
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }
}
