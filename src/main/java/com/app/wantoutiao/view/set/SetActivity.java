/*
 * Shows and edits the app's settings screen: switch states and the text size index are read from
 * shared preferences at creation and written back with commit on each change, and some choices are
 * also copied into static fields of PushConfig and AppConfig. The cache size is computed on a
 * background thread and posted back to the UI thread. Clearing the cache and logging out share one
 * confirmation dialog from DialogManager, so onClick sets isClearingCache before showing it and
 * onConfirm reads that flag to pick the action. The text size dialog is built on first use and
 * kept for later openings.
 */
package com.app.wantoutiao.view.set;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.file.FileUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.cache.CacheManager;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.custom.view.SwitchButton;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.helper.ChannelHelper;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.NetworkUtil;
import com.app.wantoutiao.helper.UpgradeChecker;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.PushManager;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, DialogManager.DialogCallback {

	private TextView textSizeText;
	private TextView cacheSizeText;
	private TextView versionText;

	private SharedPreferences preferences;
	/**
	 * Labels indexed by the stored text size value 0 to 4, in the same order as the five radio
	 * buttons of the text size dialog.
	 */
	private String[] textSizeLabels = {
			AppApplication.getInstance().getString(
					R.string.set_textsize_xiao),
			AppApplication.getInstance().getString(
					R.string.set_textsize_zhong),
			AppApplication.getInstance().getString(
					R.string.set_textsize_da),
			AppApplication.getInstance().getString(
					R.string.set_textsize_teda),
			AppApplication.getInstance().getString(
					R.string.set_textsize_chaoda) };

	private SwitchButton wifiSwitch;
	private SwitchButton pushSwitch;
	private SwitchButton soundSwitch;
	private View aboutOption;
	private View textSizeOption;
	private View ratingOption;
	private View versionOption;
	private View clearOption;
	private View cancelLoginOption;
	private AlertDialog textSizeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageName = "SetActivity";
		addContentView(R.layout.activity_set);

		bindViews();
		// Views must be bound before loadSettings, which writes into them and starts the thread
		// that later sets cacheSizeText.
		loadSettings();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start rather than only in onCreate, so coming back from another screen
		// shows or hides the logout entry to match the current hasTask result.
		if (cancelLoginOption != null) {
			cancelLoginOption
					.setVisibility(UserInforManager.getInstance().hasTask() ? View.VISIBLE
							: View.GONE);
		}
	}

	private void bindViews() {
		setTitle("设置");
		// Taps on the page title feed the five-tap counter in showChannel.
		findViewById(R.id.page_head_title).setOnClickListener(this);
		wifiSwitch = (SwitchButton) findViewById(R.id.option_wifi);
		textSizeText = (TextView) findViewById(R.id.textView_size);
		cacheSizeText = (TextView) findViewById(R.id.clear);
		versionText = (TextView) findViewById(R.id.option_version_size);
		pushSwitch = (SwitchButton) findViewById(R.id.option_pull);
		soundSwitch = (SwitchButton) findViewById(R.id.option_shenyin);
		aboutOption = findViewById(R.id.option_about);
		textSizeOption = findViewById(R.id.option_textsize);
		ratingOption = findViewById(R.id.option_pingfen);
		versionOption = findViewById(R.id.option_vertion);
		clearOption = findViewById(R.id.option_clear);
		cancelLoginOption = findViewById(R.id.textView_cancel_login);

		aboutOption.setOnClickListener(this);
		textSizeOption.setOnClickListener(this);
		ratingOption.setOnClickListener(this);
		pushSwitch.setOnClickListener(this);
		soundSwitch.setOnClickListener(this);
		wifiSwitch.setOnClickListener(this);
		versionOption.setOnClickListener(this);
		clearOption.setOnClickListener(this);
		cancelLoginOption.setOnClickListener(this);
	}

	private void loadSettings() {
		preferences = PreferenceManager2.getInstance().getPreferences();

		// With nothing saved the default index 1 picks the second label; the stored value indexes
		// textSizeLabels directly.
		textSizeText.setText(textSizeLabels[preferences.getInt(
				PrefKeys.KEY_TEXT_SIZE, 1)]);
		wifiSwitch.setChecked(preferences.getBoolean(
				PrefKeys.KEY_WIFI, false));
		// Folder sizes are summed off the UI thread; if the first size call throws the total stays
		// 0, and if the second throws it keeps the first folder's size.
		new Thread() {
			public void run() {
				// 计算缓存大小
				double size = 0;
				try {
					size = FileUtils.getFolderSize(
							new File(AppConfig.IMAGE_CACHE_PATH));
					size += FileUtils.getFolderSize(
							new File(AppConfig.FILE_CACHE_PATH));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Bytes to megabytes rounded up to two decimals: 1,572,864 bytes gives 1.5 and
				// 1,048,577 bytes gives 1.01, so any non-empty cache shows at least 0.01 while an
				// empty one prints as "0.0MB", the exact text confirmClearCache checks for.
				final double sizeMb = new BigDecimal(size / (1024 * 1024))
						.setScale(2, RoundingMode.UP).doubleValue();// 保留两位小数
				// The label is only changed on the main thread, so the result is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 刷新UI
						cacheSizeText.setText(sizeMb + "MB");
					}
				});
			};
		}.start();
		// 版本
		versionText.setText(DeviceUtil.getVersionName());
		pushSwitch.setChecked(preferences.getBoolean(
				PrefKeys.KEY_PUSH, true));
		// The literal key "isSound" must match the one onClick passes to saveSwitchState for the
		// sound switch.
		soundSwitch.setChecked(preferences.getBoolean("isSound", true));

	}

	/**
	 * Builds the dialog once and reuses it afterwards. The radio button is preset from
	 * PushConfig.textSize only on the first build. Later openings show whatever was last left
	 * checked.
	 */
	public void showTextSizeDialog() {
		if (this.textSizeDialog == null) {
			View menuView = getLayoutInflater()
					.inflate(R.layout.dialog_set_textsize, null);
			ViewGroup.LayoutParams params = menuView.findViewById(
					android.R.id.background).getLayoutParams();
			// 设置宽度为屏幕宽度的4/5
			params.width = ScreenUtils.getScreenWidth() / 5 * 4;
			TextView btnNegative = (TextView) menuView
					.findViewById(R.id.btn_negative);
			TextView btnPositive = (TextView) menuView
					.findViewById(R.id.btn_positive);

			btnNegative.setText(getResources().getString(
					R.string.common_cancel));
			btnPositive.setText(getResources().getString(
					R.string.common_confirm));

			RadioGroup textSizeGroup = (RadioGroup) menuView
					.findViewById(R.id.text_radio_group);

			// Maps the index to a radio button id; any value outside 0 to 4 falls back to the
			// first button.
			switch (PushConfig.textSize) {
			case 0:
				textSizeGroup.check(android.R.id.button1);
				break;
			case 1:
				textSizeGroup.check(android.R.id.button2);
				break;
			case 2:
				textSizeGroup.check(android.R.id.button3);
				break;
			case 3:
				textSizeGroup.check(R.id.button4);
				break;
			case 4:
				textSizeGroup.check(R.id.button5);
				break;
			default:
				textSizeGroup.check(android.R.id.button1);
				break;
			}

			// One listener serves both buttons; after its switch it dismisses the dialog whichever
			// button was pressed.
			View.OnClickListener optionListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_negative:
						if (textSizeDialog != null) {
							try {
								textSizeDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case R.id.btn_positive:
						// getCheckedRadioButtonId获得选中的RadioButton的id
						int selectedSize = 0;
						// If an unknown id is checked, selectedSize stays 0 and the smallest size is
						// saved.
						switch (textSizeGroup.getCheckedRadioButtonId()) {
						case android.R.id.button1:
							selectedSize = 0;
							break;
						case android.R.id.button2:
							selectedSize = 1;
							break;
						case android.R.id.button3:
							selectedSize = 2;
							break;
						case R.id.button4:
							selectedSize = 3;
							break;
						case R.id.button5:
							selectedSize = 4;
							break;
						default:
							break;
						}
						// The choice is committed synchronously, then copied into
						// PushConfig.textSize and the label; for example checking button4 stores 3
						// and shows textSizeLabels[3].
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt(PrefKeys.KEY_TEXT_SIZE,
								selectedSize);
						edit.commit();
						PushConfig.textSize = selectedSize;
						textSizeText.setText(textSizeLabels[PushConfig.textSize]);
						break;
					default:
						break;
					}

					if (textSizeDialog != null) {
						try {
							textSizeDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			btnNegative.setOnClickListener(optionListener);
			btnPositive.setOnClickListener(optionListener);

			// The dialog is only created while the activity is not finishing; otherwise
			// textSizeDialog stays null and the next call builds it again.
			if (!isFinishing()) {
				textSizeDialog = (new AlertDialog.Builder(this,
						R.style.Dialog)).create();
				textSizeDialog.show();
				textSizeDialog.setCanceledOnTouchOutside(true);

				// Replaces the shown dialog's window content with the inflated layout, so the
				// layout's own buttons are the ones the user sees.
				textSizeDialog.getWindow().setContentView(menuView);
				// 设置对话框的弹出方式
				textSizeDialog.getWindow().setGravity(Gravity.CENTER);
			}
		} else {
			try {
				if (!isFinishing()) {
					textSizeDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Stores the switch's checked state as read at click time under the given key; commit writes
	 * synchronously before returning.
	 */
	private void saveSwitchState(SwitchButton button, String key) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, button.isChecked());
		edit.commit();
	}

	private void confirmClearCache() {
		// Compares against the exact text loadSettings or clearCache write for an empty cache; any
		// other label text leads to the confirmation dialog.
		if ("0.0MB".equals(cacheSizeText.getText())) {
			// 如果缓存为0 提示没缓存
			ToastUtil.showShort(
					AppApplication.getInstance().getString(
							R.string.set_clear_cache_no));
		} else {
			// 有缓存对话框显示是否确认清理
			showPromptDialog(R.string.set_clear_cache_sure);
		}
	}

	private void openMarket() {
		// 打开应用市场
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 打开应用市场失败 提示一下
			ToastUtil
					.showLong(AppApplication.getInstance().getString(R.string.set_nomark));
		}
	}

	/**
	 * Selects what onConfirm does for the shared prompt dialog: true clears the cache, false logs
	 * out, so it must be set before showPromptDialog is called.
	 */
	private boolean isClearingCache;
	/**
	 * Counts title taps for showChannel and is reset to 0 on every fifth tap.
	 */
	int clickCount;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_wifi:
			toggleWifi();
			break;
		case R.id.option_pull:
			// The saved state is written first, then push is resumed or stopped to match it.
			saveSwitchState(pushSwitch, PrefKeys.KEY_PUSH);
			if (pushSwitch.isChecked()) {
				PushManager.getInstance().resumePush();
			} else {
				PushManager.getInstance().stopPush();
			}
			break;
		case R.id.option_about:
			Intent about = new Intent(this, WebActivity.class);
			about.putExtra("title", "关于我们");
			about.putExtra("url", "https://portal.example/app/task/about");
			about.putExtra("encryption", false);
			SetActivity.this.startActivity(about);
			break;
		case R.id.option_textsize:
			showTextSizeDialog();
			break;
		case R.id.option_clear:
			isClearingCache = true;
			confirmClearCache();
			break;
		case R.id.option_pingfen:
			// 目标:跳转到应用市场
			openMarket();
			break;
		case R.id.option_vertion:
			new UpgradeChecker().checkUpdate(SetActivity.this, true);
			break;
		case R.id.textView_cancel_login:
			// Checked again here because the entry's visibility is only refreshed in onStart.
			if (UserInforManager.getInstance().hasTask()) {
				isClearingCache = false;
				showPromptDialog(R.string.exitlogin_text1);
			}
			break;
		case R.id.page_head_title:
			showChannel();
			break;
		case R.id.option_shenyin:
			saveSwitchState(soundSwitch, "isSound");
			// The static flag mirrors the saved preference for other code that reads
			// AppConfig.soundEnabled.
			if (soundSwitch.isChecked()) {
				AppConfig.soundEnabled = true;
			} else {
				AppConfig.soundEnabled = false;
			}
			break;
		default:
			break;
		}
	}

	private void clearCache() {
		// 清除缓存方法
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// 刷新textView
				cacheSizeText.setText("0.0MB");
				ToastUtil.showShort(getString(R.string.set_clear_cache_suces));
			};
		};

		new Thread() {
			public void run() {
				FileUtils.deleteFolder(new File(AppConfig.IMAGE_CACHE_PATH));
				FileUtils.deleteFolder(new File(AppConfig.FILE_CACHE_PATH));
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void toggleWifi() {
		if (wifiSwitch != null) {
			saveSwitchState(wifiSwitch, PrefKeys.KEY_WIFI);
			// Images are turned off only when the device is on mobile data and wifi-only is
			// checked; on wifi, or with the switch off, images stay enabled. The network type is
			// read once, at toggle time.
			PushConfig.wifiOnlyImages = wifiSwitch.isChecked();
			if (NetworkUtil.getNetworkType() == NetworkUtil.TYPE_MOBILE
					&& PushConfig.wifiOnlyImages) {
				ImageLoader.getInstance().setImageEnabled(false);
				AppConfig.imageEnabled = false;
			} else {
				ImageLoader.getInstance().setImageEnabled(true);
				AppConfig.imageEnabled = true;
			}
		}
	}

	private void showChannel() {
		clickCount++;
		// Every fifth tap logs a stat event and shows the channel name, falling back to
		// "no_channel", plus build info.
		if (clickCount >= 5) {
			// 弹Toast
			StatService.onEvent(this, "012", "渠道点击", 1);
			ToastUtil.showLong("当前渠道:\n"
					+ ChannelHelper.getChannel(
							this, "no_channel") + "\n"
					+ DeviceUtil.getBuildInfo());

			clickCount = 0;
		}
	}

	@Override
	public void onConfirm() {
		// The shared dialog is dismissed before either action runs.
		DialogManager.getInstance().dismiss();
		if (isClearingCache) {
			clearCache();
		} else {
			// 执行注销登陆的方法
			UserInforManager.getInstance()
					.setUserInfor(null);
			CacheManager.getInstance()
					.remove("user_infor", this);
			CacheManager.getInstance()
					.remove("user_task", this);
			BlacklistHelper.getInstance().clear();
			UserInforManager
					.getInstance()
					.notifyChanged();
			// notifyChanged runs only after the user info, both cache entries and the blacklist
			// are cleared, so what it notifies sees the logged-out state; onBackPressed then
			// leaves the settings screen.
			onBackPressed();
		}
	}

	@Override
	public void onCancel() {
		DialogManager.getInstance().dismiss();
	}

	/**
	 * Passes the dialog text under the keys title, desc, btnPosi and btnNega and registers this
	 * activity as callback, so onConfirm or onCancel runs on the user's choice.
	 */
	private void showPromptDialog(int messageId) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("title",
				context.getResources().getString(
						R.string.common_prompt));
		args.put("desc", getString(messageId));
		args.put("btnPosi",
				getString(R.string.common_confirm));
		args.put("btnNega",
				getString(R.string.common_cancel));
		DialogManager.getInstance().setCallback(this);
		DialogManager.getInstance().showDialog(SetActivity.this,
				args);
	}
}
