/*
 * Drives the block-list screen and the follow-list screen through their row buttons. Each change
 * is checked on screen, in the toast and against the server's own lists. Each test first sets up
 * relations directly on the server with call. It then opens the screen, taps a row's button and
 * waits with until for the rendered rows to change. For blocking, it also checks which gallery
 * comments are visible. The helpers render adapter rows afresh each time, so they always reflect
 * the adapter's current data.
 */
package com.app.wantoutiao.view.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.view.newsdetail.ImageDetailCommentActivity;
import com.app.wantoutiao.view.user.userinfo.activity.AttentionAndFansActivity;
import com.app.wantoutiao.view.user.userinfo.activity.BlacklistActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ServerState;

import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.call;
import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.galleryComments;
import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.list;
import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.post;
import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.rows;
import static com.app.wantoutiao.view.newsdetail.CommentJobsTest.someone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 34 and 35: blocking and unblocking a user, following and unfollowing one.
 */
public class SocialJobsTest extends AppTest {

    /** Each row as the user sees it: nickname and the text of its button. */
    static List<String> users(ListView list, int buttonId) {
        // The loop condition covers a null adapter, as before the data arrives, and returns an
        // empty list instead of throwing.
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing no recycled view builds a new row view from the adapter's current data,
            // independent of what the ListView has laid out.
            View row = adapter.getView(i, null, list);
            // Each entry is the nickname, one space, then the button text. For example, nickname
            // 广告号 with button 已拉黑 becomes "广告号 已拉黑", the form until compares against.
            rows.add(((TextView) row.findViewById(R.id.tv_nickname)).getText() + " "
                    + ((TextView) row.findViewById(buttonId)).getText());
        }
        return rows;
    }

    static TextView button(ListView list, int row, int buttonId) {
        // Clicking the returned view runs the adapter's listener for that row. Requires the
        // adapter to be set already, since a null adapter would throw here.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(buttonId);
    }

    static void until(ListView list, int buttonId, String... rows) {
        // Polls for up to 15000 ms until the rendered rows equal the given strings exactly and in
        // order. An extra or missing row keeps it waiting until the timeout.
        AppHost.runUntil(15000, () -> users(list, buttonId).equals(Arrays.asList(rows)));
    }

    static List<String> uids(String path, ServerState.Account a) throws Exception {
        List<String> uids = new ArrayList<String>();
        // Asks the server endpoint at path about account a and reads the uid of every element of
        // its data array, in server order. An empty array gives an empty list.
        JsonArray list = call(path, "uid", a.uid).getAsJsonArray("data");
        for (int i = 0; i < list.size(); i++) {
            uids.add(list.get(i).getAsJsonObject().get("uid").getAsString());
        }
        return uids;
    }

    static List<String> galleryRows(String articleId) {
        ListView list = list(galleryComments(articleId));
        // Waits for more than one row because the first row is the 最新评论 heading, as every expected
        // list shows.
        AppHost.runUntil(15000, () -> rows(list).size() > 1);
        return rows(list);
    }

    @Test
    public void blockAndUnblock() throws Exception {
        AppHost.startServer();
        ServerState.Account x = someone("广告号"), y = someone("路人");
        post(x, "107", "0", "加微信领红包");
        post(y, "107", "0", "拍得真好");
        ServerState.Account me = someone("我");
        // blocked before (the share panel's defriend on that user's page); the app fetches the list at login
        call("/my/operateBlack", "uid", me.uid, "blackUid", x.uid, "operateType", "1");
        AppHost.login(me.mobile, "123456");
        // The block list is fetched after login in the background. Waiting until BlacklistHelper
        // knows x ensures the gallery check below already filters x's comment.
        AppHost.runUntil(10000, () -> BlacklistHelper.getInstance().isBlacklisted(x.uid));
        // x's comment is hidden and only y's shows under the heading.
        assertEquals(Arrays.asList("最新评论", "拍得真好"), galleryRows("107"));

        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), BlacklistActivity.class));
        ListView list = list(screen);
        until(list, R.id.tv_blacklist, "广告号 已拉黑");
        // The button toggles. On a blocked row it unblocks: the label changes, a toast confirms,
        // and the server's list becomes empty.
        button(list, 0, R.id.tv_blacklist).performClick();
        until(list, R.id.tv_blacklist, "广告号 拉黑");
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), uids("/my/blackList", me));
        // With x unblocked, x's comment shows again in the gallery.
        assertEquals(Arrays.asList("最新评论", "拍得真好", "加微信领红包"), galleryRows("107"));

        // A second tap on the same row blocks x again. The server list and the local
        // BlacklistHelper must then agree.
        button(list, 0, R.id.tv_blacklist).performClick();
        until(list, R.id.tv_blacklist, "广告号 已拉黑");
        assertEquals(Arrays.asList(x.uid), uids("/my/blackList", me));
        assertTrue(BlacklistHelper.getInstance().isBlacklisted(x.uid));
        assertFalse(galleryRows("107").contains("加微信领红包"));
    }

    @Test
    public void followAndUnfollow() throws Exception {
        ServerState.Account me = AppHost.newUser();
        ServerState.Account p = someone("作者甲"), q = someone("作者乙");
        // followed before; q follows back
        call("/my/follow", "uid", me.uid, "toUid", p.uid, "type", "1");
        call("/my/follow", "uid", me.uid, "toUid", q.uid, "type", "1");
        // q following me back is what makes q's row read 互相关注 rather than 已关注.
        call("/my/follow", "uid", q.uid, "toUid", me.uid, "type", "1");

        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AttentionAndFansActivity.class));
        ListView list = list(screen);
        until(list, R.id.tv_attention, "作者甲 已关注", "作者乙 互相关注");
        // Unfollowing p changes only row 0. The server keeps only q in my follow list.
        button(list, 0, R.id.tv_attention).performClick();
        until(list, R.id.tv_attention, "作者甲 关注", "作者乙 互相关注");
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(q.uid), uids("/my/myAttention", me));

        // Following p again from the same row restores its label.
        button(list, 0, R.id.tv_attention).performClick();
        until(list, R.id.tv_attention, "作者甲 已关注", "作者乙 互相关注");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Unfollowing q turns its label into the plain follow label, even though q still follows
        // me, and leaves only p on the server.
        button(list, 1, R.id.tv_attention).performClick();
        until(list, R.id.tv_attention, "作者甲 已关注", "作者乙 关注");
        assertEquals(Arrays.asList(p.uid), uids("/my/myAttention", me));
    }
}
