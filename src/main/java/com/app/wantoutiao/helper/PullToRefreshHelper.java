/*
 * Configures a pull-to-refresh list so that only a pull from the top triggers refresh, while
 * reaching the last visible item calls the list's own pull-up listener to load more. It also fills
 * the header and footer labels from app string resources and blanks the header's last-updated
 * label. setHtmlText renders an HTML string into a TextView.
 */
package com.app.wantoutiao.helper;

import android.text.Html;
import android.widget.TextView;

import com.app.utils.pulltorefresh.ILoadingLayout;
import com.app.utils.pulltorefresh.PullToRefreshBase;
import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;

public class PullToRefreshHelper {

	public static void setupPullToRefresh(final PullToRefreshListView listView) {
		// 设置pulltorefresh 模式
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Because the mode only allows pulling from the start, loading more is driven by scrolling
		// to the end. The isRefreshing check keeps repeated last-item callbacks from starting
		// overlapping loads.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 判断是否在刷新列表
				// 调用刷新Listener
				if (!listView.isRefreshing()) {
					if (listView.getOnRefreshListener2() != null) {
						listView.getOnRefreshListener2().onPullUpToRefresh(listView);
					}
					// Runs even when no OnRefreshListener2 is registered, putting the list into
					// its refresh state after the callback.
					listView.prepareRefresh();// 准备刷新
				}
			}
		});

		// 自定义刷新头部和底部文字
		ILoadingLayout loadingProxyStart = listView.getLoadingLayoutProxy(true, false);
		// getLoadingLayoutProxy(true, false) addresses only the header layout, so these labels do
		// not affect the footer.
		loadingProxyStart.setPullLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_down));
		loadingProxyStart.setRefreshingLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_loading));
		loadingProxyStart.setReleaseLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_ready));

		// The footer proxy uses its own pull and refreshing labels but shares the header's "ready"
		// release label.
		ILoadingLayout loadingProxyEnd = listView.getLoadingLayoutProxy(false, true);
		loadingProxyEnd.setPullLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_up));
		loadingProxyEnd.setRefreshingLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_loading_up));
		loadingProxyEnd.setReleaseLabel(AppApplication.getInstance().getString(R.string.pulltorefresh_ready));

		// 不显示时间
		loadingProxyStart.setLastUpdatedLabel("");
	}

	public static void setHtmlText(TextView textView, String sourceText) {
		textView.setText(Html.fromHtml(sourceText));
	}
}
