/*
 * Shows a swipeable full-screen photo gallery for one article, with a caption counter, comment,
 * collect and share controls, and a last page of related galleries. onCreate reads the article id
 * from the intent, builds the views, and posts a cached request whose result bindData feeds to an
 * ImageDetailAdapter. Page changes update the caption and can open the next article. Vertical
 * drags reported by the container shift the pager and the title and bottom bars through padding
 * and margin animators. A drag past a sixth of the screen height slides the pager away and
 * finishes the activity, while a shorter one springs everything back. Long-press, download and
 * comment callbacks come back into the same instance.
 */
package com.app.wantoutiao.view.newsdetail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.anim.AnimationUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.BackHandler;
import com.app.utils.util.view.LoadingDialog;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.PermissionActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.news.GalleryEntity;
import com.app.wantoutiao.bean.news.ImageDetailBean;
import com.app.wantoutiao.bean.news.RecommendGalleryEntity;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.HackyViewPager;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.VerticalRelativeLayout;
import com.app.wantoutiao.helper.CollectManager;
import com.app.wantoutiao.helper.CommentManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpHelper;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.newsdetail.adapter.ImageDetailAdapter;
import com.app.wantoutiao.view.newsdetail.view.AboutImageView;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BackHandler.BackListener, VerticalRelativeLayout.OnTouchMoveListener, AboutImageView.AboutImageClickListener{

	
	public static final int STATE_HIDDEN = 1;
	public static final int STATE_SHOWN = 2;
	private HackyViewPager viewPager;
	private TextView commentTv; // 评论
	private ImageView collectIv;
	private TextView commentCountTv, shareCountTv; // 评论数 分享数
	private RelativeLayout commentLayout;// 输入评论布局
	private LoadView2 loadView; // 加载view
	private CustomImageView authorAvatar;// 作者头像图片
	private TextView contentTv; // 内容
	private HashMap<String, Object> dialogParams;
	private LinearLayout titleBar;
	private LinearLayout bottomBar;
	/**
	 * 顶部右侧按钮
	 */
	private ImageView rightIv;
	/**
	 * 顶部左侧按钮
	 */
	private ImageView leftIv;
	/**
	 * 顶部标题
	 */
	private TextView titleTv;
	
	private ImageDetailAdapter adapter;
	private int currentPosition = 0;
	private String commentNum;
	private String articleId;
	private String sourceType;

	private Intent intent;

	private CommentCallback commentCallback;

	private TranslateAnimation hideAnim;

	private TranslateAnimation showAnim;

	/**
	 * Used both by onTouchEnd and animateBg, so the close decision and the background fade always
	 * agree; with a 1920 px screen the threshold is 320 px.
	 */
	private final int scrollDivisor = 6; // a swipe longer than screen height / scrollDivisor closes the page
	private static LoadingDialog loadingDialog;

	private ShareManager shareManager;

	private ImageDetailBean imageDetail;

	private View saveDialogView;
	/**
	 * Set false when a drag starts and true once the pager settles or goes idle;
	 * onPageScrollStateChanged reads it to tell an overscroll drag on the last page from a normal
	 * page change.
	 */
	private boolean wasScrollingToEnd;
	
	private static final int MSG_DOWNLOAD_OK = 1010;
	private static final int MSG_NET_ERROR = 1011;
	
	/**
	 * Read by toggleChrome to pick the direction and by animatorListener to decide whether the
	 * bars should end up VISIBLE or GONE.
	 */
	private boolean isChromeHidden; // whether the title and bottom bars are hidden
	/**
	 * Filled lazily by onTouchMove from ScreenUtils; it stays 0 until the first move event
	 * arrives.
	 */
	private int screenHeight;
	private final int animDuration = 400; // animation duration, ms

	private VerticalRelativeLayout containerLayout;

	private AboutImageView aboutImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		//设置初始化默认值
		isTranslucent = true;
		// readIntent must run before loadData, because fillRequestParams builds the request from
		// articleId. initViews must run before loadData too, since the request callbacks use
		// loadView.
		super.onCreate(savedInstanceState);
		swipeBackEnabled = true;
		pageName = "ImageDetailActivity";

		//设置属性
		changeBaseActivityBg(R.color.transparent);
		
		//逻辑、界面处理
		readIntent();
		setTitleShow(false);
		addContentView(R.layout.activity_imagedetail);
		setStylerBar(R.color.common_bg_color_8);
		initViews();
		initListeners();
		loadData();
	}


	/**
	 * 网络数据获取
	 */
	private void loadData(){
		HashMap<String,String> requestParams = new HashMap<>();
		fillRequestParams(requestParams);
		
		Type type = new com.google.gson.reflect.TypeToken<DataBean<ImageDetailBean>>(){}.getType();
		// The request callbacks move loadView through loading, error and content states. A failed
		// or malformed response leaves the error page showing, and a click on it reaches onClick
		// as R.id.error_page, which calls loadData again.
		addPostCacheRequest("http://api.newsapp.example/news/galleryDetail", type, requestParams, new HttpCallback(){

			@Override
			public void onStart() {
				super.onStart();
				loadView.showLoading(null);
			}

			@Override
			public void onError(VolleyError error){
				loadView.showError(getResources().getString(R.string.neterror_click));
			}

			@Override
			public void onSuccess(Object response){
				DataBean<ImageDetailBean> bean = (DataBean<ImageDetailBean>)response;
				handleData(bean);
			}
			
			public void handleData(DataBean<ImageDetailBean> bean){
				// Data arrives in three outcomes: a server-side error flag gives the data-error
				// text, a null bean or null gallery list gives the network-error text, and
				// anything else is bound.
				if(!bean.noError()){
					loadView.showError(getResources().getString(R.string.dataerror));
				}else{
					imageDetail = bean.getData();
					if(imageDetail==null || imageDetail.getGalleryList() == null){
						loadView.showError(getResources().getString(R.string.neterror));
					} else {
						bindData(imageDetail);
					}
				}
			}
		});
		
	}

	/**
	 * 数据绑定
	 */
	private void bindData(ImageDetailBean bean){
		// A second call reuses the existing adapter and only notifies it. The pager is always
		// reset to the first picture and keeps up to three pages on each side alive.
		loadView.showContent();

		// 作者头像
		ImageLoader.getInstance().displayImage(authorAvatar, bean.getAuthorHeadPic());
		
		// 评论数
		setCommentCount(bean.getCommentNum());
		
		// 分享数量
		if(!TextUtils.isEmpty(bean.getShareNum()) && !"0".equals(bean.getShareNum())){
			shareCountTv.setText(bean.getShareNum());
			
			shareCountTv.setBackgroundResource(R.drawable.detail_comment_count_bg);
			RelativeLayout.LayoutParams shareLayout = (RelativeLayout.LayoutParams)shareCountTv.getLayoutParams();
			if(shareLayout != null){
				shareLayout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				shareLayout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				shareCountTv.setLayoutParams(shareLayout);
			}
		}
		shareIv.setOnClickListener(this);
		// 图片列表，内容及头部
		if(adapter==null){
			adapter = new ImageDetailAdapter(bean);
			adapter.setListener(this);
			viewPager.setAdapter(adapter);
			viewPager.setPageMargin(ScreenUtils.dip2px(ImageDetailActivity.this, 30));
		}
		else adapter.notifyDataSetChanged();
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(0);
		
		refreshHeader();

	}

	/**
	 * 顶部评论数等信息刷新
	 */
	private void refreshHeader(){
		// Returns early when the comment count is empty or there are no pictures. In that case the
		// collect tag stays unset, and toggleCollect treats it as not collected.
		if(imageDetail == null || TextUtils.isEmpty(imageDetail.getCommentNum()) || imageDetail.getGalleryList() == null || imageDetail.getGalleryList().size()<=0){
			return;
		}
		commentNum = imageDetail.getCommentNum();
		boolean isCollect = imageDetail.getIsCollect();
		commentCountTv.setText(commentNum);
		collectIv.setImageResource(isCollect ? R.drawable.infor_tabbar_collection_vis : R.drawable.detail_collect_white_selector);
		// The tag is the only record of collect state on screen; toggleCollect reads and flips it
		// after each CollectManager call.
		collectIv.setTag(isCollect);
		updateIndicator(0, imageDetail.getGalleryList());
	}


	private void setCommentCount(String commentCount) {
		if(commentCountTv!=null){
			// Empty text and "0" both hide the badge. Any other string, numeric or not, is shown
			// as given.
			if(!TextUtils.isEmpty(commentCount) && !TextUtils.equals("0", commentCount)){
				commentCountTv.setVisibility(View.VISIBLE);
				commentCountTv.setText(commentCount);
			}else{
				commentCountTv.setVisibility(View.GONE);
			}
		}
		
	}


	/**
	 * 视图层获取
	 */
	private void initViews(){
		//照片ViewPager容器
		containerLayout = (VerticalRelativeLayout)findViewById(R.id.vrl_container);
		containerLayout.setOnTouchMoveListener(this);
		// 顶部标题栏
		titleBar = (LinearLayout)findViewById(R.id.ll_title);
		View statusBarShape = findViewById(R.id.view_bg);
		statusBarShape.setVisibility(View.VISIBLE);
		statusBarShape.setBackgroundColor(getResources().getColor(R.color.common_black_transparent70per));
		// 底部评论栏
		bottomBar = (LinearLayout)findViewById(R.id.ll_botm);
		// 图片列表
		viewPager = (HackyViewPager)findViewById(R.id.hvp_imagecontainer);
		// 评论
		commentTv = (TextView)findViewById(R.id.tv_comment);
		// 评论数
		commentCountTv = (TextView)findViewById(R.id.tv_commentSum);
		shareCountTv = (TextView)findViewById(R.id.tv_shareSum);
		commentLayout = (RelativeLayout)findViewById(R.id.imagedetail_comment_layout);
		collectIv = (ImageView)findViewById(R.id.iv_collect);
		shareIv = (ImageView)findViewById(R.id.iv_share);
		// 加载体
		loadView = (LoadView2)findViewById(R.id.lv_loadview);
		// 图片详情文字
		contentTv = (TextView)findViewById(R.id.tv_content);
		// 作者头像
		authorAvatar = (CustomImageView)findViewById(R.id.civ_author);
		authorAvatar.setOnClickListener(this);
		authorAvatar.setVisibility(View.VISIBLE);
		// The comment entry field is fixed to half the screen width regardless of the layout file.
		commentTv.getLayoutParams().width = ScreenUtils.getScreenWidth()/2;
		
		hideAnim = AnimationUtils.getHideAnim();
		showAnim = AnimationUtils.getShowAnim();
		
		leftIv = (ImageView) findViewById(R.id.iv_appleft);
		leftIv.setImageResource(R.drawable.infor_picture_shut);
		titleTv = (TextView) findViewById(R.id.tv_apptitle);
		rightIv = (ImageView) findViewById(R.id.tv_appright);
		titleTv.setVisibility(View.GONE);
		rightIv.setImageResource(R.drawable.detail_menu_white_selector);
	}

	/**
	 * 监听器注册
	 */
	private void initListeners(){
		// The load view's error page is routed to this activity, so a tap on it lands in onClick
		// and retries the request.
		loadView.setErrorPageClickListener(this);
		
		commentTv.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		collectIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
	}
	
	/**
	 * 监听器实现
	 */
	@Override
	public void onClick(View v){
		if(v == null)
			return;
		
		// The ids tv_cancel and tv_save belong to the save-image dialog inflated in onLongPress,
		// and error_page belongs to loadView. All of them share this single click handler.
		switch(v.getId()){
			case R.id.tv_comment:
				openComment();
				break;
			case R.id.iv_collect: // 收藏
				toggleCollect();
				break;
			case R.id.iv_share: // 分享
				share();
				break;
			case R.id.tv_appright:
				share();
				break;
			case R.id.tv_cancel:
				DialogManager.getInstance().dismiss();
				break;
			case R.id.tv_save:
				DialogManager.getInstance().dismiss();
				saveImage();
				break;
			case R.id.error_page:
				loadData();
				break;
			case R.id.imagedetail_comment_layout:
				if(!TextUtils.isEmpty(articleId)){
					// When a launch intent exists, it is reused, so the comment screen gets the
					// same extras this page received (parameter1 and, if present, parameter2).
					// Otherwise a fresh intent carries only the article id. Both start with
					// request code 1, whose result passes through onActivityResult.
					if(this.intent != null){
						intent.setClass(this, ImageDetailCommentActivity.class);
						startActivityForResult(intent, 1);
					}else{
						Intent intent= new Intent();
						intent.setClass(this, ImageDetailCommentActivity.class);
						intent.putExtra("parameter1", articleId);
						startActivityForResult(intent, 1);
					}
				}
			default:
				break;
		}
	}


	private void saveImage() {
		// Saves the picture at currentPosition, which onPageSelected keeps in step with the pager.
		// With permission it downloads at once; otherwise it asks for WRITE_EXTERNAL_STORAGE and
		// downloads only from the granted callback, doing nothing on denial.
		if(imageDetail != null  && imageDetail.getGalleryList() != null && !imageDetail.getGalleryList().isEmpty()){
			String filePath = null;
			if(hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				// The file name is the URL's last path segment plus ".jpg", so a URL ending in
				// "/p42" is saved as "p42.jpg" inside AppConfig.downloadDir.
				filePath = imageDetail.getGalleryList().get(currentPosition).getGalleryUrl().substring(imageDetail.getGalleryList().get(currentPosition).getGalleryUrl().lastIndexOf("/")+1)+".jpg";
				HttpHelper.getInstance().downloadFile(imageDetail.getGalleryList().get(currentPosition).getGalleryUrl(), AppConfig.downloadDir, filePath, downloadCallback);
				ToastUtil.showToast("开始下载");
			}else{
				requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionActivity.PermissionCallback() {
					@Override
					public void onPermissionsDenied(ArrayList<String> permissions) {
						
					}
					@Override
					public void onPermissionsGranted() {
						String filePath = imageDetail.getGalleryList().get(currentPosition).getGalleryUrl().substring(imageDetail.getGalleryList().get(currentPosition).getGalleryUrl().lastIndexOf("/")+1)+".jpg";
						HttpHelper.getInstance().downloadFile(imageDetail.getGalleryList().get(currentPosition).getGalleryUrl(), AppConfig.downloadDir, filePath, downloadCallback);
						ToastUtil.showToast("开始下载");
					}
				});
			}
		}
	}

	/**
	 * Created with no looper argument, so it binds to the thread that constructs the activity. The
	 * download listener posts here instead of showing toasts directly.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_OK:
				String filePath = (String)msg.obj;
				ToastUtil.showToast(getResources().getString(R.string.detail_image_down_prompt));
				break;
			case MSG_NET_ERROR:
				ToastUtil.showToast(getResources().getString(R.string.neterror));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * On success with a file, a media-scanner broadcast is sent for its Uri so other apps can see
	 * the new image. A null file is reported the same way as a network failure.
	 */
	private HttpHelper.DownloadListener downloadCallback = new HttpHelper.DownloadListener() {

		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onFailure() {
			super.onFailure();
			messageHandler.sendEmptyMessage(MSG_NET_ERROR);
		}
		@Override
		public void onSucess(File file) {
			super.onSucess(file);
			if(file != null){
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				Message msg = Message.obtain();
				msg.what = MSG_DOWNLOAD_OK;
				msg.obj = file.getAbsolutePath();
				messageHandler.sendMessage(msg);
			}else{
				messageHandler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}
	};
	private ImageView shareIv;
	private void share(){
		initShare();
		
		// The ShareManager is created once per activity and reused; imageDetail is passed as is,
		// even if loading has not finished yet.
		shareManager.showShareDialog(imageDetail,"1");
	}

	private void initShare() {
	
			if(shareManager==null)
				shareManager = new ShareManager(this);
	}



	/**
	 * Only a successful CollectManager call changes the icon and tag, so on failure the on-screen
	 * state stays what it was before the tap.
	 */
	private void toggleCollect(){
		if(imageDetail != null){
			// The collect state is kept in the view's tag (set by refreshHeader). A null or false
			// tag means not collected.
			Object tagObject = collectIv.getTag();
			if(tagObject != null && (boolean)tagObject){
				if(CollectManager.getInstance().removeCollect(imageDetail.getArticleId())){
					ToastUtil.showIconToast(R.drawable.infor_pop_collection_cancel,"取消收藏");
					collectIv.setImageResource(R.drawable.detail_collect_white_selector);
					collectIv.setTag(false);
				}else{
					ToastUtil.showIconToast(R.drawable.handle_fail,"操作失败");
				}
			}else{
				if(CollectManager.getInstance().addCollect(imageDetail.getArticleId())){
					ToastUtil.showIconToast(R.drawable.infor_pop_collection_yes,"收藏成功");
					collectIv.setImageResource(R.drawable.infor_tabbar_collection_vis);
					collectIv.setTag(true);
				}else{
					ToastUtil.showIconToast(R.drawable.handle_fail,"操作失败");
				}
			}
		}else{
			ToastUtil.showIconToast(R.drawable.handle_fail,"操作失败");
		}

		
	}	

	private void openComment(){
		if(commentCallback==null){
			// Created once and reused for every comment dialog opened from this page.
			commentCallback = new CommentCallback(){

				@Override
				public void commentStart() {
					
				}

				@Override
				public void commentFail(VolleyError error) {
					
				}

				@Override
				public void commentSuccess(NewsComment response) {
					if(commentCountTv!=null){
						// Adds one to whatever the badge shows: "12" becomes "13", and empty or
						// non-numeric text parses as 0 and becomes "1". The badge is then made
						// visible in case a zero count had hidden it.
						int num = NumberUtils.parseInt(commentCountTv.getText().toString(),0);
						commentCountTv.setText((num+1)+"");
						if(commentCountTv.getVisibility()==View.GONE){
							commentCountTv.setVisibility(View.VISIBLE);
						}
					}
				}
				
			};
		}
		// pageName is passed as the comment dialog's source, and the reply target is null.
		CommentManager.getInstance().showCommentDialog(this, pageName, articleId, null, commentCallback);
	}

	public void fillRequestParams(Map<String, String> map) {
		// Clears the map first, so a reused map never carries stale keys. With no article id it
		// only shows a toast and leaves the map empty; loadData still sends the request
		// afterwards.
		map.clear();
		if(TextUtils.isEmpty(articleId)){
			ToastUtil.showToast(getResources().getString(R.string.neterror));
			return;
		}
		map.put("articleId", articleId);
		
		if(!TextUtils.isEmpty(sourceType)){
			map.put("sourceType", sourceType);
		}
		
		// 已登录用户
		if (UserInforManager.getInstance().hasTask()) {
			map.put("uid",  UserInforManager.getInstance().getUserInfor().getUid());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	@Override
	public void onPageSelected(int position){
		// Saved before the guard, so saveImage uses the page the user is on even before data has
		// loaded.
		currentPosition = position;
		if(imageDetail == null ||  imageDetail.getGalleryList() == null || imageDetail.getGalleryList().size() <= 0){
			return;
		}
		//如果不是文章结尾
		if(position <= imageDetail.getGalleryList().size()-1 ){
			List<GalleryEntity> galleryEntities = imageDetail.getGalleryList();
			contentTv.setVisibility(View.VISIBLE);
			updateIndicator(position, galleryEntities);
			if(authorAvatar.getVisibility() == View.GONE) authorAvatar.setVisibility(View.VISIBLE);
		// 文章结尾
		}else {
			// aboutImageView is captured here, and onAboutImageLoad later fills this same instance
			// with related galleries.
			aboutImageView = adapter.getAboutImageView();
			if(aboutImageView != null){
				aboutImageView.setOnImageDetailAboutClickListener(this);
			}

			contentTv.setVisibility(View.GONE);
			authorAvatar.setVisibility(View.GONE);
			clearContent();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state){
		if(imageDetail == null){
			return;
		}
		// A drag that ends on the last page without the pager ever settling goes straight from
		// DRAGGING to IDLE, which is an overscroll past the end; that alone opens the next
		// article. Setting the flag to true on IDLE keeps a later idle event from opening it a
		// second time.
		switch(state){

			case ViewPager.SCROLL_STATE_DRAGGING:
				// reset flag
				wasScrollingToEnd = false;
				break;

			case ViewPager.SCROLL_STATE_SETTLING:
				// the pager is settling, so no next article is opened when it becomes idle
				wasScrollingToEnd = true;
				break;

			case ViewPager.SCROLL_STATE_IDLE:
				// dragging on the last page without settling opens the next article
				if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !wasScrollingToEnd && !TextUtils.isEmpty(imageDetail.getNextArticleId())){
					openArticle(imageDetail.getNextArticleId());
				}
				wasScrollingToEnd = true;			
				break;

		}
	}

	/**
	 * 更新指示器，显示图片位置及标题 eg:5/10
	 */
	private void updateIndicator(int position, List<GalleryEntity> galleryEntities){
		// For position 4 of 10 with title "Sunset", content is "5/10  Sunset", positionText is "5"
		// (length 1) and counterText is "5/10  " (length 6). The spans are [0,1) at size 18, [1,6)
		// at size 14 and [6,12) at size 16. The title is taken from the list passed in, but the
		// total in counterText is taken from imageDetail, so both must be the same list for the
		// offsets to line up.
		String content = String.valueOf((position + 1)) + "/"+galleryEntities.size()+"  "+galleryEntities.get(position).getGalleryTitle();
		String counterText = String.valueOf((position + 1)) + "/"+imageDetail.getGalleryList().size()+"  ";
		String positionText = ""+(position+1);
		SpannableString spanText = new SpannableString(content);
		spanText.setSpan(new TextAppearanceSpan(this,R.style.style_font_size_18),0,positionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new TextAppearanceSpan(this,R.style.style_font_size_14),positionText.length(),counterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new TextAppearanceSpan(this,R.style.style_font_size_16),counterText.length(),content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(contentTv!=null)
			contentTv.setText(spanText, TextView.BufferType.SPANNABLE);
	}

	private void clearContent(){
		contentTv.setText("");
	}
	
	/**
	 * 读取传递过来的参数
	 */
	private void readIntent(){
		// The intent is kept in a field so onClick can forward the same extras to the comment
		// screen.
		intent = getIntent();
		if (intent != null){
			articleId = intent.getStringExtra("parameter1");
			sourceType = intent.getStringExtra("parameter2");
		}
	}

	private void toggleChrome(){
		// Hiding slides each bar off by its own height using animateChrome. Showing animates the
		// padding back to 0 using animatePadding. The flag flips before the animators start, so
		// animatorListener sees the new state.
		if(!isChromeHidden){
			// slide the title and bottom bars out of view
			isChromeHidden = true;
			animateChrome(bottomBar, false);
			animateChrome(titleBar, true);

		}else{
			// slide the title and bottom bars back into place
			isChromeHidden = false;
			animatePadding(bottomBar, false);
			animatePadding(titleBar, true);

		}
	}	
	
	@Override
	public void onBackPressed(){
		// When MainActivity is still in the activity stack, back behaves normally. Otherwise every
		// tracked activity is finished and MainActivity is started fresh, so back never leaves the
		// app with nothing open.
		if(ActivityStack.getInstance().hasActivity(MainActivity.class)){
			super.onBackPressed();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			ActivityStack.getInstance().finishAll();
			startActivity(intent);
		}
		
	}
	@Override
	public void onBack() {
		toggleChrome();
	}
	@Override
	public void onLongPress() {
		// The dialog view and its params are built on the first long press and reused. Its Cancel
		// and Save buttons route to onClick, where Save dismisses the dialog and then calls
		// saveImage.
		if(saveDialogView == null){
			saveDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_save_image, null);
			TextView cancel = (TextView) saveDialogView.findViewById(R.id.tv_cancel);
			TextView save = (TextView) saveDialogView.findViewById(R.id.tv_save);
			cancel.setOnClickListener(this);
			save.setOnClickListener(this);
		}
		if(dialogParams == null){
			dialogParams = new HashMap<String,Object>();
			dialogParams.put("anim", R.style.dialogWindowAnim);
			dialogParams.put("local", Gravity.BOTTOM);
		}
		DialogManager.getInstance().showDialog(saveDialogView, this, dialogParams, null);
	}
	@Override
	public void onTouchEnd(int distance) {
		// Past the threshold, the pager slides fully off in the drag's direction and finishes the
		// activity when done, the bars slide away and the background fades to 0. Below it, the
		// pager and bars animate their padding back to 0 and the background returns to opaque.
		if (Math.abs(distance) > (screenHeight / scrollDivisor)){
			// slide the pager off screen and close the page
			animateMargin(viewPager, distance);
			animateChrome(titleBar, true);
			animateChrome(bottomBar, false);

			animateBg(distance);
		}else{
			// bring the pager back to its proper place
			animatePadding(viewPager, true);
			animatePadding(titleBar, true);
			animatePadding(bottomBar, false);

			animateBg(distance);
		}
	}

	@Override
	public void onTouchMove(int padding, int direction) {
		// screenHeight must be non-zero before setBgAlpha divides by it, so it is fetched here on
		// the first move event.
		if(screenHeight == 0){
			screenHeight = ScreenUtils.getScreenHeight();
		}
		// The background dims with the drag distance, the pager's content moves by this step's
		// delta, and the bars are pushed out according to the step and its direction.
		setBgAlpha(direction);
		shiftPadding(viewPager, padding);
		updateTopPadding(titleBar, padding, direction);
		updateBottomPadding(bottomBar, padding, direction);
	}

	@Override
	public void gridViewClick(View v) {
		// The grid item's tag under aboutImageGridView carries the related gallery. Items without
		// such a tag, or with an empty article id, are ignored.
		if(v.getTag(R.id.aboutImageGridView) instanceof RecommendGalleryEntity){
			String articleId = ((RecommendGalleryEntity)v.getTag(R.id.aboutImageGridView)).getArticleId();
			if (!TextUtils.isEmpty(articleId)) {
				openArticle(articleId);
			}
		}
		
	}

	@Override
	public void onAboutImageLoad() {
		// Related galleries are requested for the current article behind a blocking loading
		// dialog, which every outcome dismisses. Only a non-empty list is handed to the
		// aboutImageView captured in onPageSelected.
		if(!TextUtils.isEmpty(articleId)){
			Map<String,String> requestParams = new HashMap<>();
			requestParams.put("articleId", articleId);
			Type type = new com.google.gson.reflect.TypeToken<DataBean<List<RecommendGalleryEntity>>>(){}.getType();
					addPostRequest("http://api.newsapp.example/news/galleryList", type, requestParams, new HttpCallback(){

						@Override
						public void onStart() {
							super.onStart();
							DialogManager.getInstance().showLoading(ImageDetailActivity.this);
						}

						@Override
						public void onError(VolleyError error){
							DialogManager.getInstance().dismissLoading();
							ToastUtil.showToast(getResources().getString(R.string.neterror));
						}

						@Override
						public void onSuccess(Object response){
							DataBean<List<RecommendGalleryEntity>> bean = (DataBean<List<RecommendGalleryEntity>>)response;
							handleData(bean);
						}
						
						public void handleData(DataBean<List<RecommendGalleryEntity>> bean){
							if(!bean.noError()){
								DialogManager.getInstance().dismissLoading();
								ToastUtil.showToast(getResources().getString(R.string.neterror));
							}else{
								List<RecommendGalleryEntity> imageList = bean.getData();
								DialogManager.getInstance().dismissLoading();
								if(imageList!=null && imageList.size() > 0)
									aboutImageView.setData(imageList);
							}
						}
					});
		}
	}

	@Override
	public void onNextArticle() {
		if(imageDetail != null){
			String nextArticleId = imageDetail.getNextArticleId();
			if (!TextUtils.isEmpty(nextArticleId)) {
				openArticle(nextArticleId);
		    }
		}
		
	}

	/**
	 * 打开文章详情
	 * @param articleId 文章id
	 */
	private void openArticle(String articleId) {
		// Starts a new instance with only parameter1, so the next article loads without a
		// sourceType. This page is not finished, so back returns to it.
		Intent intent = new Intent();
		intent.setClass(this,ImageDetailActivity.class);
		intent.putExtra("parameter1", articleId);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the share SDK only when they carry data; any exception it
		// throws is printed and swallowed.
		if(data != null){
			try {
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * slide a bar out of view by shifting its padding by its own height
	 *
	 * @param chrome the view to animate
	 * @param top    true to animate the top padding, false to animate the bottom padding
	 */
	private void animateChrome(final View chrome, final boolean top){
		// The bar's measured height sets the travel. For a 120 px title bar with top padding 0,
		// the value runs from 0 to -120, and the top branch applies it as top padding with the
		// opposite bottom padding, so the content moves up without the bar changing size.
		final int chromeHeight = chrome.getHeight();
		ValueAnimator animator;
		if(top){
			final int paddingTop = chrome.getPaddingTop();
			animator = ValueAnimator.ofInt(paddingTop, -chromeHeight + paddingTop);
		}else{
			final int paddingBottom = chrome.getPaddingBottom();
			animator = ValueAnimator.ofInt(paddingBottom, -chromeHeight + paddingBottom);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation){
				final int padding = (Integer)animation.getAnimatedValue();
				if(top){
					chrome.setPadding(0, padding, 0, -padding);
				}else{
					chrome.setPadding(0, 0, 0, padding);
				}
			}
		});
		// The shared listener makes the bars VISIBLE at the start only while chrome is shown, and
		// GONE at the end only while chrome is hidden; otherwise both callbacks do nothing.
		animator.addListener(animatorListener);
		animator.setDuration(animDuration);
		animator.start();
	}
	
	/**
	 * shows the title and bottom bars when an animation starts and hides them when it ends
	 */
	com.nineoldandroids.animation.Animator.AnimatorListener animatorListener = new com.nineoldandroids.animation.Animator.AnimatorListener(){
		@Override
		public void onAnimationStart(com.nineoldandroids.animation.Animator animator){
			if(isChromeHidden) return;
			if(titleBar != null && bottomBar != null){
				if(titleBar.getVisibility() == View.GONE){
					titleBar.setVisibility(View.VISIBLE);
				}
				if(bottomBar.getVisibility() == View.GONE){
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animator){
			if(!isChromeHidden) return;
			if(titleBar != null && bottomBar != null){
				if(titleBar.getVisibility() == View.VISIBLE){
					titleBar.setVisibility(View.GONE);
				}
				if(bottomBar.getVisibility() == View.VISIBLE){
					bottomBar.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onAnimationCancel(com.nineoldandroids.animation.Animator animation){}

		@Override
		public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation){
		}
	};

	private void animateMargin(final View imageContainer, float direction){
		// The top margin runs to +height for a downward drag or -height for an upward one. The
		// bottom margin mirrors it, so the pager moves by its full height in that direction while
		// keeping its size.
		final int height = imageContainer.getHeight();
		final ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
		if(params != null && params instanceof ViewGroup.MarginLayoutParams){
			final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)params;
			int margin = marginLayoutParams.topMargin;
			ValueAnimator animator;
			if(direction > 0){
				animator = ValueAnimator.ofInt(margin, height);
			}else{
				animator = ValueAnimator.ofInt(margin, -height);
			}
			animator.setDuration(animDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation){
					int curPadding = (int)animation.getAnimatedValue();
					marginLayoutParams.setMargins(0, curPadding, 0, -curPadding);
					imageContainer.setLayoutParams(marginLayoutParams);
				}
			});
			animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation){

				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation){
					// This closes this page alone and fades it out with base_alpha_out.
					finish();
					ImageDetailActivity.this.overridePendingTransition(0,R.anim.base_alpha_out);
				}

				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation){

				}

				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation){

				}
			});
			animator.start();
		}
	}
	
	private void setBgAlpha(float direction){
		View bgView = findViewById(R.id.image_bg);
		// The ratio falls linearly with drag distance: on a 1920 px screen, a 480 px drag gives
		// 0.75, and a full-height drag gives 0.
		float alpha = (this.screenHeight - Math.abs(direction)) / this.screenHeight;
		bgView.setAlpha(alpha);
	}
	
	private void animateBg(float distance){
		final View bgView = findViewById(R.id.image_bg);
		// Starts from the alpha left by the last setBgAlpha call, so the fade continues from where
		// the finger stopped instead of jumping.
		float alpha = bgView.getAlpha();
		if (Math.abs(distance) > (this.screenHeight / scrollDivisor)){
			// fade out the background while the page closes
			ValueAnimator animator;
			animator = ValueAnimator.ofFloat(alpha,0f);
			animator.setDuration(animDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation){
					float curAlpha = (float)animation.getAnimatedValue();
					bgView.setAlpha(curAlpha);
				}
			});
			animator.start();
		}else{
			// make the background fully opaque again
			ValueAnimator animator;
			animator = ValueAnimator.ofFloat(alpha,1f);
			animator.setDuration(animDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation){
					float curAlpha = (float)animation.getAnimatedValue();
					bgView.setAlpha(curAlpha);
				}
			});
			animator.start();
		}
	}
	
	private void animatePadding(final ViewGroup view, final boolean top){
		ValueAnimator va;
		int paddingValue = top?view.getPaddingTop():view.getPaddingBottom();
		// Always animates back to 0. In the top case, the bottom padding is set to the negative of
		// the top padding, matching animateChrome and animateMargin so the view keeps its size
		// while moving.
		va = ValueAnimator.ofInt(paddingValue,0);

		va.setDuration(animDuration);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation){
				int animatedValue = (int)animation.getAnimatedValue();
				if(top){
					view.setPadding(0, animatedValue, 0, -animatedValue);					
				}else{
					view.setPadding(0, 0, 0, animatedValue);
				}
			}
		});
		va.addListener(animatorListener);
		va.start();
	}
	private void shiftPadding(final ViewGroup view, int padding){
		// Adds the delta to the top padding and removes it from the bottom, so the content shifts
		// by padding pixels with its height unchanged. Repeated moves accumulate until
		// animatePadding resets them.
		view.setPadding(0,view.getPaddingTop() + padding,0,view.getPaddingBottom() - padding);
		view.requestLayout();
	}
	
	private void updateBottomPadding(final ViewGroup imageContainer, int padding, int direction){
		int bottomPadding = 0;
		// The positive and negative padding branches compute the same thing. For a non-zero step,
		// a positive direction subtracts the step and a negative one adds it, while a zero
		// direction leaves 0. For example, bottom padding -20, step 5 and direction 1 give -25.
		if(padding>0){
			if(direction>0){
				bottomPadding = imageContainer.getPaddingBottom() - padding;
			}else if(direction<0){
				bottomPadding = imageContainer.getPaddingBottom() + padding;
			}
		}else if(padding<0){
			if(direction>0){
				bottomPadding = imageContainer.getPaddingBottom() - padding;
			}else if(direction<0){
				bottomPadding = imageContainer.getPaddingBottom() + padding;
			}
		}else{
			bottomPadding = imageContainer.getPaddingBottom();
		}
		// Any positive result is clamped to 0, so the bar can only be pushed out of view and never
		// pulled above its rest position.
		imageContainer.setPadding(0, 0, 0, bottomPadding>0?0:bottomPadding);
		imageContainer.requestLayout();
	}
	private void updateTopPadding(final ViewGroup imageContainer, int padding, int direction){
		int topPadding = 0;
		// Same arithmetic as updateBottomPadding applied to the top padding: top -10, step -4 and
		// direction 1 give -6.
		if(padding>0){
			if(direction>0){
				topPadding = imageContainer.getPaddingTop() - padding;
			}else if(direction<0){
				topPadding = imageContainer.getPaddingTop() + padding;
			}
		}else if(padding<0){
			if(direction>0){
				topPadding = imageContainer.getPaddingTop() - padding;
			}else if(direction<0){
				topPadding = imageContainer.getPaddingTop() + padding;
			}
		}else{
			topPadding = imageContainer.getPaddingTop();
		}
		// Clamped to at most 0 like the bottom bar. The bottom padding is forced to 0 here, unlike
		// shiftPadding, which keeps the two sides opposite.
		imageContainer.setPadding(0, topPadding>0?0:topPadding, 0, 0);
		imageContainer.requestLayout();
	}

	
}
