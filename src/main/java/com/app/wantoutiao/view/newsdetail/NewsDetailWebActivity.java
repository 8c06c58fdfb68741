/*
 * Shows one article whose ID and source type come in as intent extras, fetches its content with a
 * cached POST request, and renders it in a web view only when the article type is "17"; any other
 * type is forwarded to NewsDetailActivity. For rewardable articles, a one-second Timer sets the
 * time flag and a scroll callback sets the scroll flag, and whichever finishes last calls
 * submitReadReward. The Timer thread and the script-bridge thread do no view work themselves; they
 * post to the shared handler, which runs on the main thread. The page script calls back into
 * JavascriptInterface to view images, share, comment, open other articles and open shop pages. The
 * static rewardedArticles map outlives each instance, so an article rewarded once in this process
 * gets no further timer or scroll tracking.
 */
package com.app.wantoutiao.view.newsdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.ad.feed.AdFeedView;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsContent;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.SlideSelectView;
import com.app.wantoutiao.custom.view.dialog.ReportDialog;
import com.app.wantoutiao.custom.view.listivew.CommentListView;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.listener.ShareListener;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.CommentManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.PageReloader;
import com.app.wantoutiao.helper.PopupHelper;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.newsdetail.view.DetailWebNewsView;
import com.app.wantoutiao.view.newsdetail.view.DetailWebScrollView;
import com.app.wantoutiao.view.newsdetail.view.ScrollWebView;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("JavascriptInterface")
public class NewsDetailWebActivity extends BaseActivity implements View.OnClickListener {

	// 记录已领取阅读奖励的文章ID
	private static HashMap<String, String> rewardedArticles = new HashMap<String, String>();

	private DetailWebScrollView scrollView;
	// 新闻内容
	private DetailWebNewsView newsView;

	// 评论列表 与 加载
	private CommentListView commentList;
	private LoadView2 loadView;
	private ProgressBar progressBar;

	private TextView commentCountView;
	private TextView functionMsgView;

	private String articleId;
	private String sourceType;

	private NewsContent newsContent;

	private NativeAd picAd;

	/**
	 * Set by the first onPageFinished so script injection and ad loading run once per load;
	 * reloadPage clears it.
	 */
	private boolean pageLoaded;

	/**
	 * Seconds of reading before the time flag is set; the server value is parsed with a default of
	 * 30. The timer sets the flag when elapsedSeconds >= readRewardSeconds + 1, so with 30 it
	 * fires on tick 31, about 31 s after scheduling.
	 */
	public int readRewardSeconds;
	/**
	 * Incremented only by the timer task, and kept across onPause/onResume so the count continues.
	 */
	private int elapsedSeconds;
	/**
	 * Guard against repeat submissions: set true once a submission has started or been skipped,
	 * and set back to false only on request error, error response, or a lost task.
	 */
	private boolean rewardRequesting;// 是否已阅读文章,阅读后变为true
	private boolean scrolledEnough; // 阅读比例是否超过阈值
	private boolean timeElapsed; // 阅读是否超过设定时间
	private Timer readTimer;
	private TimerTask readTask;
	/**
	 * Wall-clock time in ms of the first scroll past the threshold; it stays 0 until then and is
	 * later compared with expandStartTime.
	 */
	private long scrollPassTime;
	/**
	 * Set when the page script calls exspand(); scroll progress is only measured after that.
	 */
	private long expandStartTime;
	private boolean expanded;
	// 阅读比例阈值
	private float scrollRatioThreshold;
	private View footerView;
	private CommentCallback commentCallback;
	private ShareManager shareHelper;
	private ReportDialog reportDialog;
	/**
	 * Message codes used by the shop-page bridge; the handler also uses 2, 3 and 556 inline.
	 */
	private static final int MSG_TAOBAO_ERROR = 5;
	private static final int MSG_TAOBAO_JUMP = 6;

	/**
	 * Created as a field of the activity, so its messages run on the main thread. Code 2 starts
	 * loading comments, 3 rechecks the reward flags, 556 carries web progress in arg1, and 5/6
	 * handle the shop jump's error and loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 2:
					if (!isFinishing()) {
						commentList.setEmptyViewOnClickListener(NewsDetailWebActivity.this);
						// Sent 1200 ms after the article is bound; it loads the comment list for
						// this article and makes the comment panel reachable in the scroll view.
						commentList.resetAndLoad(NewsDetailWebActivity.this, newsContent.getArticleId(), TAG);
						scrollView.setScrollSecondView(true);
					}

					break;
				case 3:
					// The timer sets only timeElapsed, so this recheck on the main thread covers
					// the case where scrolling finished first.
					if (timeElapsed && scrolledEnough && !rewardRequesting)
						submitReadReward();
					break;
				case 556:
					int progress = msg.arg1;
					if (progressBar != null && NewsDetailWebActivity.this != null && !isFinishing()) {
						progressBar.setProgress(progress);
						// The bar is hidden at 100 and shown again by bindNewsContent on the next
						// load.
						if (progress == 100) {
							progressBar.setVisibility(View.GONE);
						}
					}
					break;
				case MSG_TAOBAO_ERROR:
					ToastUtil.showShort("商品异常,请重试");
					DialogManager.getInstance().dismissLoading();
					break;
				case MSG_TAOBAO_JUMP:
					DialogManager.getInstance().showLoading(NewsDetailWebActivity.this, "正在跳转");
					break;
				default:
					break;
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// TAG, useDefaultStyle and the intent fields are set before super.onCreate, so they are
		// already in place while BaseActivity's onCreate runs.
		TAG = "NewsDetailWebActivity";
		useDefaultStyle = false;
		readIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_web_detail);
		initViews();
		loadNewsData();
	}

	private void initViews() {
		scrollView = (DetailWebScrollView) findViewById(R.id.psv_psrsolview);
		scrollView.setScrollSecondView(true);
		newsView = (DetailWebNewsView) findViewById(R.id.dnv_newsview);
		if (newsView != null) {
			newsView.init(this);
			newsView.pageTag = TAG;
		}
		commentList = (CommentListView) findViewById(R.id.prlv_listview);
		loadView = (LoadView2) findViewById(R.id.lv_loadview);
		loadView.setErrorPageClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
		TextView commentTextView = (TextView) findViewById(R.id.tv_comment);
		commentCountView = (TextView) findViewById(R.id.tv_commentSum);
		functionMsgView = (TextView) findViewById(R.id.page_head_function_msg);
		functionMsgView.setOnClickListener(this);
		View tvCommentNum = findViewById(R.id.newsDetail_comment_layout);//点击评论数
		// The comment box takes 4.13/7 of the screen width, e.g. 1080 px gives (int)(1080 × 4.13 /
		// 7) = 637 px.
		int width =  (int) (ScreenUtils.getScreenWidth() * 4.13 / 7);
		commentTextView.getLayoutParams().width = width;
		tvCommentNum.requestLayout();
		tvCommentNum.invalidate();
		commentTextView.setText(Html.fromHtml("评论送<font color='#ea1f1f'>金币...</font>"));
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.newsDetail_share_layout).setOnClickListener(this);
		findViewById(R.id.iv_report).setOnClickListener(this);
		findViewById(R.id.report_container).setOnClickListener(this);
		commentTextView.setOnClickListener(this);
		tvCommentNum.setOnClickListener(this);
		findViewById(R.id.page_head_function).setOnClickListener(this);

		// The remaining-read counter is only filled in for a user who has a task; submitReadReward
		// refreshes it after a reward.
		if (UserInforManager.getInstance().hasTask()) {
			functionMsgView.setText(UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum());
		}
		setWebClients();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebClients() {
		// Clients are attached only to a web view that exists and has not been destroyed.
		if (newsView != null && newsView.webView != null && !newsView.webView.getIsDestory()) {
			newsView.webView.setWebViewClient(new MyWebViewClient());
			newsView.webView.setWebChromeClient(new MyChrome());
		}
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave these null; loadNewsData then sends the text "null", because it
			// appends "".
			articleId = intent.getStringExtra("parameter1");
			sourceType = intent.getStringExtra("parameter2");

		}
	}

	private void loadNewsData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleId", articleId + "");
		params.put("sourceType", sourceType + "");
		if (UserInforManager.getInstance().hasTask()) {
			params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
		}
		HttpCallback httpCallback = new HttpCallback<DataBean<NewsContent>>() {

			@Override
			public void onStart() {
				if (loadView != null) {
					loadView.showLoading("");
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (loadView != null)
					loadView.showError(AppApplication.getInstance().getString(R.string.neterror_click));
			}

			@Override
			public void onSuccess(DataBean<NewsContent> response) {
				// An error response, or a success that arrives while the activity is finishing,
				// shows the response message on the load view.
				if (response.noError() && !isFinishing()) {
					newsContent = response.getData();
					bindNewsContent();
				} else {
					loadView.showError(response.getMsg());
				}

			}
		};
		Type type = new TypeToken<DataBean<NewsContent>>() {
		}.getType();
		// On success, bindNewsContent decides whether to render the article here or forward it.
		addPostCacheRequest("http://api.app.wantoutiao.net/news/newArcDetail", type, params, httpCallback);
	}

	private void bindNewsContent() {
		if (newsContent != null && newsView != null && newsView.webView != null) {
			// Types other than "17" open NewsDetailActivity with the same extras, and this
			// activity stays open underneath.
			if (!TextUtils.equals(newsContent.getArticleType(), "17")) {
				Intent ins = new Intent(NewsDetailWebActivity.this, NewsDetailActivity.class);
				ins.putExtra("parameter1", articleId);
				ins.putExtra("parameter2", sourceType);
				startActivity(ins);
			} else {
				// 绑定javascript
				newsView.webView.addJavascriptInterface(new JavascriptInterface(activity), "imagelistner");
				newsView.setNewsData(newsContent);
				// Scroll tracking is attached only if the article pays a reward, the user has a
				// task, and this article is not in rewardedArticles.
				if (newsContent.getIsReward() && UserInforManager.getInstance().hasTask() && rewardedArticles.get(articleId) == null) // 仅当任务开启且新闻未阅读时才开始加载
				{
					scrollRatioThreshold = NumberUtils.parseFloat(newsContent.getRewardScrollRatio(), 0.7f);
					newsView.webView.setScrollCallback(new ScrollWebView.ScrollListener() {

						@Override
						public void scroll(int x, int y, int ox, int oy) {
							if (newsView == null || newsView.webView == null)
								return;
							if (expanded)// 如果被JS展开了
							{
								// Scrollable distance is content height × scale − view height. For
								// example, content 3000, scale 1.5 and view 1200 give 3300, so
								// with a threshold of 0.7 the flag is set once y > 2310.
								int contentHeight = (int) (newsView.webView.getContentHeight() * newsView.webView.getScale()
										- newsView.webView.getHeight());
								if (contentHeight > 0 && y > 0) {
									if ((float) y / contentHeight > scrollRatioThreshold) // 滚动超过阈值时记录滚动时间
									{
										scrolledEnough = true;
										// Only the first pass is timed; later scrolls past the
										// threshold keep the original time.
										if (scrollPassTime == 0L)
											scrollPassTime = System.currentTimeMillis();
									}
								}
								if (timeElapsed && scrolledEnough && !rewardRequesting) {
									submitReadReward();
								}
							}
						}
					});
				}
				if (!TextUtils.isEmpty(newsContent.getCommentNum())
						&& !"0".equals(newsContent.getCommentNum())) {
					commentCountView.setText(newsContent.getCommentNum());
					commentCountView.setVisibility(View.VISIBLE);
				}

				handler.sendEmptyMessageDelayed(2, 1200);

				// Uses the same three conditions as the scroll tracking, so the timer and the
				// callback are either both set up or both skipped.
				if (newsContent.getIsReward() && rewardedArticles.get(articleId) == null && UserInforManager.getInstance().hasTask()) {
					readRewardSeconds = NumberUtils.parseInt(newsContent.getReadRewardTime(), 30);
					// 重新加载(如改字体)时先停掉旧的计时器
					if (readTimer != null) {
						readTimer.cancel();
					}
					readTimer = new Timer();
					readTimer.schedule(readTask = new TimerTask() {

						@Override
						public void run() {
							elapsedSeconds += 1;
							// The first tick comes 1 s after scheduling, so elapsedSeconds counts
							// whole seconds; once the limit is reached the timer cancels itself
							// and fires only once.
							if (elapsedSeconds >= readRewardSeconds + 1) {
								if (UserInforManager.getInstance().hasTask()) {
									timeElapsed = true;
									// The flag is checked on the main thread through message 3
									// instead of calling submitReadReward from the Timer thread.
									handler.sendEmptyMessage(3);
								}
								if (readTimer != null) {
									readTimer.cancel();
									readTimer = null;
								}
							}
						}
					}, 1000, 1000);
				}
				// picAd must be set before onPageFinished, which uses it in loadAd; openImage also
				// passes it as "last_pic".
				setPicAd(newsContent.getPicAdList());
				loadView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {// 第一次空返回
			loadView.showError(DataBean.getErrorMsg());
		}

	}

	private void setPicAd(List<NativeAd> picAdList) {
		// 图集广告
		picAd = AdUtils.mergeAdList(picAdList);
	}

	private class MyChrome extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress is forwarded only for type "17" articles; it goes through the handler
			// because the bar is a view.
			if (newsContent != null && TextUtils.equals(newsContent.getArticleType(), "17")) {
				Message msg = Message.obtain();
				msg.what = 556;
				msg.arg1 = newProgress;
				handler.sendMessage(msg);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			// Page loading is stopped on any certificate error.
			handler.cancel();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverride = true;
			if (!TextUtils.isEmpty(url)) {
				if (url.length() >= 5) {
					String head = null;
					try {
						head = url.substring(0, 4);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					if (!TextUtils.isEmpty(head)) {
						if ((!head.equals("http")) && (!head.equals("https")) && !head.equals("abou")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							// Component and selector are cleared so the system picks the handler
							// only from the URI and the BROWSABLE category; if nothing can handle
							// it, startActivity throws and the exception is only logged.
							intent.setComponent(null);
							intent.setSelector(null);

							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return isOverride;
						} else if (!head.equals("abou")) {
							if (view != null) {
								Intent i = new Intent(NewsDetailWebActivity.this, WebActivity.class);
								i.putExtra("url", url);
								startActivity(i);
							}
							return isOverride;
						}
					}
					return isOverride;
				}
			}
			isOverride = false;
			return isOverride;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished can fire more than once per load; the pageLoaded flag keeps injection
			// and ad loading to the first call.
			if (!pageLoaded && !isFinishing()) {
				pageLoaded = true;

				if (loadView != null) {
					loadView.hideLoading();
				}

				injectImageClickScript();
				loadAd();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the web view first steps back in its history, then the default
			// handling runs.
			view.goBack();
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}

	/**
	 * Chooses a loader by the merged ad's type string. Each loader class keeps a static cache
	 * keyed by ad ID, and a new instance is built only when the cache has none; the instance is
	 * not stored in this activity.
	 */
	private void loadAd() {
		if (picAd != null) {
			String type = picAd.getAdType();
			String squareId = picAd.getAdId();

			picAd.getSerialId();

			switch (type) {
			case "9":
				AdBannerView adBannerView = AdBannerView.cache.get(squareId);
				if (adBannerView == null) {
					adBannerView = new AdBannerView(this, squareId);
				}
				break;
			case "13":
				AdFeedView adFeedView = AdFeedView.cache.get(squareId);
				if (adFeedView == null) {
					adFeedView = new AdFeedView(this, squareId);
				}
				break;
			case "27":
				TouTiaoAdLoader adLoader = TouTiaoAdLoader.cache.get(squareId);
				if (adLoader == null) {
					adLoader = new TouTiaoAdLoader(this, picAd);
				}
				break;
			default:
				break;
			}
		}
	}

	// 注入js函数监听,js中的点击事件,需要先注入js函数代码
	private void injectImageClickScript() {
		// The script reads data-original from every image under .art-det into a comma-joined list
		// with a trailing comma, gives each image its index as myid, and wires its click to
		// openImage(list, index). It depends on the page defining $.
		if (newsView.webView != null || !newsView.webView.getIsDestory()) {
			newsView.webView
					.loadUrl("javascript:(function(){"
							+ "var objs = $('.art-det img');"
							+ "var imgurl=''; "
							+ "for(var i=0;i<objs.length;i++) "
							+ " {"
							+ "imgurl+=objs[i].getAttribute('data-original')+',';"
							+ "objs[i].setAttribute('myid',''+i);"
							+ "objs[i].onclick=function(){  "
							+ "var myid=this.getAttribute('myid');  "
							+ "window.imagelistner.openImage(imgurl,myid);      "
							+ "}" + "  }" +
							"})()");
		}

	}

	/**
	 * 新闻页面js与java交互
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String imgurl, String num) {
			Intent intent = new Intent();
			String[] split = imgurl.split(",");
			ArrayList<String> imageUrls = new ArrayList<String>();
			for (String str : split)
				imageUrls.add(str);

			intent.putStringArrayListExtra("parameter1", imageUrls);
			intent.putExtra("parameter2", Integer.valueOf(num));
			intent.putExtra("last_pic", picAd);
			if (newsContent != null) {
				intent.putExtra("title",newsContent.getShareTitle());
			}			
			intent.setClass(context, ImageShowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.base_alpha_in, R.anim.base_slide_remain);
		}

		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void exspand() {
			expanded = true;
			expandStartTime = System.currentTimeMillis();
		}

		@android.webkit.JavascriptInterface
		public void exspand(String scrollRatio) {
			scrollRatioThreshold = NumberUtils.parseFloat(scrollRatio, 0.7f);
		}

		@android.webkit.JavascriptInterface
		public void openNewsById(final String articleId, final String articleType) {
			if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(articleType)) {
				NewsEntity news = new NewsEntity();
				news.setArticleId(articleId);
				news.setArticleType(articleType);
				NewsRouter.openNews(news, NewsDetailWebActivity.this, "2");
			}

		}

		@android.webkit.JavascriptInterface
		public void toTaobaoWithIdAndUrl(String id, String url) {
			AlibcPage alibcPage = null;
			handler.sendEmptyMessage(MSG_TAOBAO_JUMP);
			// 传入包含商品id的淘宝或者天猫链接url
			if (!TextUtils.isEmpty(url)) {
				alibcPage = new AlibcPage(url);
			} else if (!TextUtils.isEmpty(id)) {
				alibcPage = new AlibcPage(id);
			}
			if (TextUtils.isEmpty(id) && TextUtils.isEmpty(url) && alibcPage == null)
				handler.sendEmptyMessage(MSG_TAOBAO_ERROR);
			else {
				AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
				AlibcTrade.show(NewsDetailWebActivity.this, alibcPage, alibcShowParams, null, null, new AlibcTradeCallback() {
					@Override
					public void onTradeSuccess(TradeResult tradeResult) {

					}

					@Override
					public void onFailure(int code, String msg) {
						handler.sendEmptyMessage(MSG_TAOBAO_ERROR);
					}
				});
			}
		}

		@android.webkit.JavascriptInterface
		public void shareNews(final String shareType) {
			if (!TextUtils.isEmpty(shareType)) {
				// Shares newsContent on the channel named by shareType; empty values are ignored.
				ShareManager.getInstance().shareByType(NewsDetailWebActivity.this, shareType, newsContent);
			}
		}

		@android.webkit.JavascriptInterface
		public void commentNews() {
			openCommentDialog();
		}
	}

	/**
	 * Synchronized so only one submission runs at a time. It first removes the scroll callback so
	 * scrolling cannot trigger it again. If the threshold was passed less than 2 s after exspand
	 * (e.g. 10000 ms to 11500 ms gives 1.5 s), the request is marked as handled and skipped.
	 */
	private synchronized void submitReadReward() {
		newsView.webView.setScrollCallback(null);
		if (rewardedArticles.get(articleId) == null) {

			float scrollSeconds = (float) (scrollPassTime - expandStartTime) / 1000;
			if (scrollSeconds < 2) {
				rewardRequesting = true;
				return;
			}
			// Set before the request goes out, so triggers from message 3 or scrolling are skipped
			// while it is in flight.
			rewardRequesting = true;

			RequestParams params = new RequestParams();
			if (UserInforManager.getInstance().hasTask()) {
				params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
			}
			params.put("type", "0");
			HttpClient.addCommonParams(params);
			HttpCallback httpCallback = new HttpCallback<DataBean<GetTaskBean>>() {

				@Override
				public void onError(VolleyError error) {
					rewardRequesting = false;
				}

				@Override
				public void onSuccess(DataBean<GetTaskBean> response) {
					if (response.noErrorData()) {
						// The reward counts only if the response marks the "阅读文章" task as granted;
						// then cash, gold and the remaining count are updated, and the article is
						// recorded so it is not tracked again in this process.
						if (UserInforManager.getInstance().hasTask()&&response.getData().getIsGetTask("阅读文章")) {
							UserInforManager.getInstance().getUserInfor().getTask().setCash(response.getData().getCash());
							UserInforManager.getInstance().getUserInfor().getTask().setGold(response.getData().getGold());
							UserInforManager.getInstance().getUserInfor().getTask().changeRemainReadNum();
							if (functionMsgView != null)
								functionMsgView.setText(UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum());

							// 提示是否需要继续分享领取金币
							Handler shareHandler = new Handler() {
								@Override
								public void handleMessage(android.os.Message msg) {
									showSharePopup();
								};
							};
							// The share prompt appears 1.5 s after the reward is applied.
							shareHandler.sendEmptyMessageDelayed(0, 1500);

							if (rewardedArticles != null) {
								rewardedArticles.put(articleId, articleId);
							}
						} else if (!UserInforManager.getInstance().hasTask()) {
							ToastUtil.showLong("账户异常已退出,请重新登录");
							rewardRequesting = false;
						}
					} else// 记录失败
					{
						rewardRequesting = false;
					}
				}
			};
			Type type = new TypeToken<DataBean<GetTaskBean>>() {
			}.getType();
			HttpClient.post("http://api.app.wantoutiao.net/taskcenter/getReadReward",
					type, TAG, params, httpCallback);
		} else {// 已经记录
			rewardRequesting = true;
		}
	}

	/**
	 * Places a popup just left of and above the share icon: x = iconX − width and y = iconY − 1.5
	 * × height. For an icon at (900, 1700) measuring 96×96 this gives (804, 1556). The text shows
	 * the article's share reward, or "30" when no content is loaded.
	 */
	private void showSharePopup() {
		if (activity == null || activity.isFinishing())
			return;
		final View anchor = findViewById(R.id.iv_share);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popwin_detail_share, null);
		TextView text = (TextView) contentView.findViewById(R.id.text);
		String msgFormat = AppApplication.getInstance().getString(R.string.detail_pop_share);
		text.setText(newsContent != null ? String.format(msgFormat, newsContent.getShareReward()) : String.format(msgFormat, "30"));
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null && !activity.isFinishing() && newsContent != null) {
					if (v.getId() == R.id.pop_pyq) {
						ShareManager.getInstance().shareWeixinMoments(activity, newsContent, null);
					} else if (v.getId() == R.id.pop_weixin) {
						ShareManager.getInstance().shareWeixin(activity, newsContent, null);
					}
				}
			}
		};
		contentView.findViewById(R.id.pop_pyq).setOnClickListener(listener);
		contentView.findViewById(R.id.pop_weixin).setOnClickListener(listener);
		PopupHelper popupHelper = new PopupHelper.PopupBuilder(activity).setContentView(contentView)
				.setFocusable(false).setOutsideTouchable(true).build();
		try {
			if (!activity.isFinishing()) {
				int coords[] = new int[2];
				anchor.getLocationOnScreen(coords);
				// The icon is measured UNSPECIFIED so its natural size is available for the offset
				// calculation.
				anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

				int measuredWidth = anchor.getMeasuredWidth();
				int measuredHeight = anchor.getMeasuredHeight();
				popupHelper.showAtLocation(anchor, Gravity.NO_GRAVITY, coords[0] - measuredWidth, (int) (coords[1] - measuredHeight * 1.5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		int viewId = v.getId();
		switch (viewId) {
		case R.id.page_head_function:// 查看金币详细信息
			showGoldPopup();
			break;
		// A tap on the load view's error page repeats the article request.
		case R.id.error_page:// 重新加载
		{
			loadNewsData();
		}
			break;
		case R.id.newsDetail_comment_layout:
			toggleCommentPanel();
			StatService.onEvent(NewsDetailWebActivity.this, "039", "新闻底部评论总数按钮", 1);
			break;
		case R.id.tv_comment:// 打开评论界面
			openCommentDialog();
			break;
		case R.id.newsDetail_share_layout:
		case R.id.iv_share:// 分享界面
			showShareDialog();
			StatService.onEvent(NewsDetailWebActivity.this, "030", "新闻下方分享按钮", 1);
			break;
		case R.id.iv_report:// 举报
		case R.id.report_container:
			showReportDialog();
			break;
		case R.id.load_empty_page:// 打开评论界面
			openCommentDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看金币详细信息
	 */
	private void showGoldPopup() {
		// Shows the remaining read count under the header button, or "50" for a user with no task.
		if (activity == null || activity.isFinishing())
			return;
		final View anchor = findViewById(R.id.page_head_function);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popwin_detail_jinbi, null);
		TextView text = (TextView) contentView.findViewById(R.id.text);
		String msgFormat = AppApplication.getInstance().getString(R.string.detail_pop_jinbi);
		text.setText(UserInforManager.getInstance().hasTask() ? String.format(msgFormat, UserInforManager.getInstance().getUserInfor().getTask().getRemainReadNum())
				: String.format(msgFormat, "50"));
		PopupHelper popupHelper = new PopupHelper.PopupBuilder(activity).setContentView(contentView)
				.setFocusable(false).setOutsideTouchable(true).build();
		try {
			if (!activity.isFinishing()) {
				popupHelper.showAsDropDown(anchor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showReportDialog() {
		// Created on first use and reused afterwards; reloadPage discards it.
		if (reportDialog == null) {
			reportDialog = new ReportDialog(activity);
		}
		if (newsContent != null)
			reportDialog.show(newsContent.getArticleId(), "1", "1");
	}

	private void showShareDialog() {
		if (newsContent != null) {
			if (shareHelper == null) {
				// A text-size choice is stored in PushConfig and in preferences, then the article
				// HTML is reloaded into the web view.
				SlideSelectView.OnSelectListener selectListener = new SlideSelectView.OnSelectListener() {
					@Override
					public void onSelect(int preview) {
						PushConfig.textSize = preview;
						PreferenceManager2.getInstance().putInt(PrefKeys.TEXT_SIZE,
								PushConfig.textSize);
						// 字体改变通知H5刷新
						if (newsContent != null
								|| newsView == null
								|| newsView.webView == null) {
							newsView.webView.loadDataWithBaseURL(null,newsContent.getArticleContent(), "text/html", "utf-8", null);
						}
					}
				};
				shareHelper = new ShareManager(this, selectListener);
				shareHelper.setTaskListener(new ShareListener() {

					@Override
					public void handleSuccess(ArrayList<Object> data) {

					}

					@Override
					public void handleStart(ArrayList<Object> data) {
					}

					// Closes the dialog, rebuilds the page, then posts ["1", false] on EventBus
					// for other subscribers.
					@Override
					public void changeView(ArrayList<Object> data) {
						shareHelper.dismissDialog();
						reloadPage();
						data=new ArrayList<Object>();
						data.add("1");
						data.add(false);
						EventBus.getDefault().post(data);
					}

					@Override
					public void handleFail(ArrayList<Object> data) {

					}
				});
			}
			shareHelper.showShareDialog(newsContent, "12");
		}
	}

	private void openCommentDialog() {
		// Comments are not opened for articles of type "15" or before content has loaded.
		if (newsContent != null && !TextUtils.equals(newsContent.getArticleType(), "15")) {
			if (commentCallback == null) {
				commentCallback = new CommentCallback() {

					@Override
					public void commentStart() {
					}

					@Override
					public void commentFail(VolleyError error) {
					}

					@Override
					public void commentSuccess(NewsComment news) {
						if (commentList != null) {
							commentList.insertComment(news);
						}
						if (commentCountView != null) {
							// The count is read back from the displayed text; an empty or
							// non-numeric value parses as 0, so the first comment shows 1.
							int commentNum = NumberUtils.parseInt(commentCountView.getText().toString(), 0);
							commentNum += 1;
							commentCountView.setText(commentNum + "");
							if (commentCountView.getVisibility() == View.GONE)
								commentCountView.setVisibility(View.VISIBLE);
						}
					}
				};
			}

			CommentManager.getInstance().showCommentDialog(this, TAG, articleId, null, commentCallback);
		}
	}

	public void reloadPage() {
		// Clears the lazily built helpers and pageLoaded so the next load redoes injection and ad
		// loading. It then sets activity_newsdetail and calls initViews again, which dereferences
		// views by ID, so that layout must provide them.
		new PageReloader(this, false).reload();
		shareHelper = null;
		reportDialog = null;
		commentCallback = null;
		pageLoaded = false;
		setContentView(R.layout.activity_newsdetail);
		setStylerBar(R.color.app_theme);
		initViews();
		loadNewsData();
	}
	// 展开/收起评论列表
	private void toggleCommentPanel() {
		if (scrollView == null || newsView == null || newsContent == null)
			return;
		// State 0 opens the comment panel; any other state closes it.
		if (scrollView.state == 0) {
			scrollView.openSecondView();
		} else {
			scrollView.closeSecondView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			try {
				// Results are forwarded to the sharing SDK whenever an intent is returned, and
				// failures are only logged.
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Request code 1 with RESULT_OK passes the boolean extra "parameter1" to the comment list
		// header.
		if (requestCode == 1 && resultCode == RESULT_OK && commentList != null && data != null) {
			commentList.updateAdapterHeader(data.getBooleanExtra("parameter1", false));
		}
	}

	@Override
	protected void onDestroy() {
		CommentManager.getInstance().release();
		if (newsView != null) {
			newsView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DialogManager.getInstance().dismissLoading();
		if (newsView != null) {
			newsView.resume();
		}
		// onPause停掉的阅读计时,回到页面后接着计
		if (readTimer == null && readTask != null && !timeElapsed) {
			readTimer = new Timer();
			readTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					readTask.run();
				}
			}, 1000, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (newsView != null) {
			newsView.pause();
		}

		// Stopping the timer means time spent away from the page does not count toward the read
		// reward.
		if (readTimer != null) {
			readTimer.cancel();
			readTimer = null;
		}
		ActivityStack.getInstance().remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the web view's history, then closes an open comment panel, and
		// only then falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (newsView != null && newsView.webView != null && newsView.webView.canGoBack()) {
				newsView.webView.goBack();
				return true;
			} else if (scrollView != null && scrollView.state == 1) {
				scrollView.closeSecondView();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// If MainActivity is not on the stack, it is started and this activity finishes, so back
		// always leads to the main screen.
		if (ActivityStack.getInstance().contains(MainActivity.class))
			super.onBackPressed();
		else {
			startActivity(new Intent(this, MainActivity.class));
			ActivityStack.getInstance().finishCurrent();
		}
	}
}
