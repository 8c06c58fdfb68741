/*
 * Loads a grid of preset avatars, lets the user mark one, and sends the choice to the server.
 * loadAvatars runs on creation and again when the error page is tapped, and its result fills or
 * refreshes AvatarAdapter. Grid taps flip the selected flag on the same AvatarBean objects the
 * adapter draws from. selectedAvatar, lastSelected and lastSelectedMark hold the current and
 * previous pick between taps. The title-bar button then calls saveAvatar, which on success writes
 * the chosen picture URL into the cached user info and leaves the screen.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.AvatarBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.adapter.AvatarAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class AvatarActivity extends BaseActivity implements View.OnClickListener {
	private GridView avatarGrid;
	private LoadView2 loadView;
	private AvatarAdapter adapter;
	/**
	 * The mark view and bean from the previous tap, used to clear the old pick when a different
	 * cell is tapped.
	 */
	private ImageView lastSelectedMark;
	private AvatarBean selectedAvatar, lastSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_huge_avater);
		initViews();
	}

	protected void initViews() {
		setTitle("虎哥头像");
		setTitleRightText("完成").setOnClickListener(this);
		avatarGrid = (GridView) findViewById(R.id.mier_avatar_gridview);
		loadView = (LoadView2) findViewById(R.id.mier_avatar_loadview);
		loadView.setErrorPageClickListener(this);
		avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAvatar = (AvatarBean) parent.getItemAtPosition(position);
				if (selectedAvatar != null) {
					ImageView selectMark = (ImageView) view.findViewById(R.id.mieravatar_item_select);
					// Only a different bean loses its flag here. Tapping the same cell falls
					// through to the toggle below, so a second tap on it clears the pick.
					if (lastSelected != null && !selectedAvatar.equals(lastSelected)) {
						lastSelected.selected = false;
					}
					// The mark's current visibility decides the new state. For example, tapping a
					// marked cell hides the mark and sets selected to false, which the done button
					// then rejects.
					if (selectMark.getVisibility() == View.VISIBLE) {
						selectMark.setVisibility(View.GONE);
						selectedAvatar.selected = false;
					} else {
						selectMark.setVisibility(View.VISIBLE);
						selectedAvatar.selected = true;
					}
					if (lastSelectedMark != null && !lastSelectedMark.equals(selectMark)) {
						lastSelectedMark.setVisibility(View.GONE);
					}
					lastSelectedMark = selectMark;
					lastSelected = selectedAvatar;
					// Redraws every cell from the beans' selected flags, so the grid stays in line
					// with the data and not only with the views changed above.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		loadAvatars();
	}

	/**
	 * 加载虎哥头像
	 */
	private void loadAvatars() {
		// The request sends no parameters of its own, so this map stays empty.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				handleResult((DataBean) result);
			}

			@Override
			public void onStart() {
				if (loadView != null) {
					loadView.showLoading("");
				}
			}

			@Override
			public void onError(VolleyError volleyError) {
				if (loadView != null) {
					loadView.showError(AppApplication.getInstance().getString(R.string.neterror_click));
				}
			}

			public void handleResult(DataBean<List<AvatarBean>> t) {
				// Data is applied only while the activity is not finishing. A reload keeps the
				// existing adapter and swaps in the new list.
				if (t.noErrorData() && !isFinishing()) {
					if (adapter == null) {
						adapter = new AvatarAdapter(t.getData(), context);
						avatarGrid.setAdapter(adapter);
					} else {
						adapter.setData(t.getData());
						adapter.notifyDataSetChanged();
					}
					if (avatarGrid.getVisibility() == View.GONE) {
						avatarGrid.setVisibility(View.VISIBLE);
					}
					loadView.showContent();
				} else {
					// Reached on a server-side error and also when the result arrives while
					// finishing. Tapping the error view retries through onClick.
					loadView.showError(t.getUnderstoodMsg());
				}
			}

		};
		addPostCacheRequest("http://api.sample-news.example/user/defaultHeadList", (new TypeToken<DataBean<List<AvatarBean>>>() {
		}).getType(), paramsMap, httpCallback);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.error_page:// error页面点击
				loadAvatars();
				break;

			case R.id.page_head_function_text:// 完成点击
				// selectedAvatar can still be set after a second tap has cleared its flag, so the
				// flag is checked as well.
				if (selectedAvatar != null && selectedAvatar.selected) {
					saveAvatar();
				} else {
					ToastUtil.show("请选择头像");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存头像
	 */
	private void saveAvatar() {
		// When hasTask() is false, no request is made and only the loading dialog is dismissed.
		if (UserInforManager.getInstance().hasTask() && selectedAvatar != null) {
			RequestParams params = new RequestParams();
			params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
			params.put("headId", selectedAvatar.headId);
			HttpClient.addCommonParams(params);
			HttpCallback httpCallback = new HttpCallback() {
				@Override
				public void onSuccess(Object result) {
					handleResult((DataBean) result);
				}

				@Override
				public void onStart() {
					DialogManager.getInstance().showLoading(AvatarActivity.this, "正在修改");
				}

				@Override
				public void onError(VolleyError volleyError) {
					DialogManager.getInstance().dismissLoading();
					ToastUtil.show("修改失败！");
				}

				public void handleResult(DataBean<AvatarBean> t) {
					DialogManager.getInstance().dismissLoading();
					// Success needs both noError() and an activity that is not finishing. The
					// cached user's head picture becomes the chosen avatar's url and the user is
					// saved. The screen closes only when cached user info exists.
					if (t.noError() && !isFinishing()) {
						ToastUtil.show("修改成功！");
						if (UserInforManager.getInstance().getUserInfor() != null) {
							UserInforManager.getInstance().getUserInfor().setHeadPic(selectedAvatar.url);
							UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
							onBackPressed();
						}
					} else {
						ToastUtil.show("修改失败！");
					}
				}
			};
			addPostCacheRequest("http://api.sample-news.example/user/changeHead", (new TypeToken<DataBean<AvatarBean>>() {
			}).getType(), params, httpCallback);
		} else {
			DialogManager.getInstance().dismissLoading();
		}
	}
}
