/*
 * Covers the comment screens against the test server: paged hot and newest lists for a gallery and
 * an article, posting a comment and a reply, a comment's thread with its likes, the likers list,
 * and threads that are gone or opened without an id. Other users act through call, which posts a
 * form straight to the server, so the app sees their comments and likes only when it loads them.
 * call also reads back what the server kept. rows, row and text read the screen from list adapters
 * and views, while until and scrollToEnd wait for the app to catch up.
 */
package com.app.wantoutiao.view.newsdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.pulltorefresh.PullToRefreshListView;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.custom.view.listivew.CommentListView;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.comment.SecondaryCommentDetailActivity;
import com.app.wantoutiao.view.login.PhoneLoginNewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 31-33: reading the comments, posting a comment or a reply, a comment's thread, its likes and likers.
 */
public class CommentJobsTest extends AppTest {

    /** A request to the stand-in, e.g. another user's action (by that user's uid); returns the reply. */
    public static JsonObject call(String path, String... keyValues) throws Exception {
        // keyValues holds name, value pairs, and an odd count throws on the missing value. Each
        // value is URL-encoded as UTF-8 and every pair ends with '&', so ("content", "good pic")
        // gives "content=good+pic&".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.url() + path).openConnection();
        // Enabling output makes the connection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The reply is parsed as one JSON object; an error status makes getInputStream throw,
        // which fails the test.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Another user comments (parent "0") or replies; returns the comment's id. */
    public static String post(ServerState.Account a, String articleId, String parent, String content) throws Exception {
        // The new comment's id is read from the reply's data.id.
        return call("/comment/publishComment", "uid", a.uid, "articleId", articleId, "content", content,
                "parentCmtId", parent).getAsJsonObject("data").get("id").getAsString();
    }

    public static ServerState.Account someone(String name) {
        // The phone number is "137" plus 10000000 and a random int below 89999999, so it always
        // has eight more digits, eleven in all.
        return AppHost.server.state().newAccount("137" + (10000000 + (int) (Math.random() * 89999999)), "123456", name);
    }

    static JsonObject thread(String id) throws Exception {
        // Returns the data object of the comment's detail, from which praiseNum and childList are
        // read.
        return call("/comment/commentDetail", "commentId", id).getAsJsonObject("data");
    }

    public static ListView list(Activity a) {
        // The ListView inside the pull-to-refresh wrapper; its adapter includes the header views.
        return ((PullToRefreshListView) a.findViewById(R.id.prlv_listview)).getRefreshableView();
    }

    /** The rows the list shows below its headers: a title's text or a comment's content. */
    public static List<String> rows(ListView list) {
        // The header wrapper is removed, so index 0 is the first row under the headers.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> texts = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A comment row shows comment_message and a section title row shows
            // comment_section_title. A row with neither reads as an empty string, so indexes stay
            // in line with the adapter.
            TextView t = (TextView) row.findViewById(R.id.comment_message);
            t = t != null ? t : (TextView) row.findViewById(R.id.comment_section_title);
            texts.add(t == null ? "" : t.getText().toString());
        }
        return texts;
    }

    static View row(ListView list, String content) {
        // rows counts from below the headers while list.getAdapter() includes them, so the header
        // count is added back. Content not in the list gives index -1, and so the position just
        // before the first row.
        return list.getAdapter().getView(rows(list).indexOf(content) + list.getHeaderViewsCount(), null, list);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opened as ImageDetailActivity's comment button opens it. */
    public static ImageDetailCommentActivity galleryComments(String articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailCommentActivity.class);
        // parameter1 carries the article id; opened without it, the activity finishes, as the last
        // test checks.
        intent.putExtra("parameter1", articleId);
        return (ImageDetailCommentActivity) AppHost.launch(intent);
    }

    /** Opened as the comment list (CommentAdapter) opens an article comment. */
    static Activity articleThread(String articleId, String commentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class);
        intent.putExtra("parameter1", articleId);
        // parameter2 carries the id of the comment whose thread is shown.
        intent.putExtra("parameter2", commentId);
        return AppHost.launch(intent);
    }

    static void until(Callable<Boolean> condition) {
        // Every wait in these tests shares a 15000 limit.
        AppHost.runUntil(15000, condition);
    }

    /** The user scrolls the list to its end and lets it come to rest. */
    static void scrollToEnd(Activity a) {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.prlv_listview);
        // The scroll is made only after any running refresh has ended.
        until(() -> !ptr.isRefreshing());
        // setSelection moves the list to its last item but reports no scroll state by itself.
        ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
        AppHost.run(100);
        // The idle state is handed to the wrapper's scroll listener directly; the tests expect
        // this notice to load the next page.
        ptr.onScrollStateChanged(ptr.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Dialog typeInto(String text) {
        // Expects the comment input dialog to be the latest dialog shown; it sets the text and
        // taps send, then returns the dialog so callers can check whether it stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_input_edit)).setText(text);
        dialog.findViewById(R.id.comment_input_send).performClick();
        return dialog;
    }

    @Test
    public void hotAndNewestCommentsPaged() throws Exception {
        AppHost.newUser();
        ServerState.Account a = someone("甲"), b = someone("乙");
        // Twelve comments on gallery 107, the first by a and the rest by b; two likes make the
        // first a hot comment.
        String first = post(a, "107", "0", "第1条");
        for (int i = 2; i <= 12; i++) {
            post(b, "107", "0", "第" + i + "条");
        }
        call("/comment/praise", "uid", a.uid, "commentId", first);
        call("/comment/praise", "uid", b.uid, "commentId", first);

        ImageDetailCommentActivity activity = galleryComments("107");
        ListView list = list(activity);
        // The first page holds a title, the hot comment, a title, then the ten newest, 第12条 down
        // to 第3条.
        until(() -> rows(list).size() == 13);
        assertEquals(Arrays.asList("热门评论", "第1条", "最新评论", "第12条", "第11条", "第10条", "第9条", "第8条",
                "第7条", "第6条", "第5条", "第4条", "第3条"), rows(list));
        // The hot row shows its two likes.
        assertEquals("2", ((TextView) row(list, "第1条").findViewById(R.id.comment_zan)).getText().toString());

        scrollToEnd(activity);
        // The second page adds the two oldest; the hot comment comes again among the newest.
        until(() -> rows(list).size() == 15);
        assertEquals(Arrays.asList("第2条", "第1条"), rows(list).subList(13, 15));
        scrollToEnd(activity);
        // A third scroll finds no more comments and adds nothing.
        until(() -> "没有更多评论了".equals(text(activity, R.id.tv_notify)));
        assertEquals(15, rows(list).size());

        // an article's comments: a page that fails is asked for again, a refresh keeps the hot ones
        String hot = post(a, "103", "0", "热评");
        call("/comment/praise", "uid", a.uid, "commentId", hot);
        call("/comment/praise", "uid", b.uid, "commentId", hot);
        for (int i = 1; i <= 10; i++) {
            post(b, "103", "0", "新" + i);
        }
        Activity article = NewsDetailActivityTest.open("103", "1", "1");
        CommentListView comments = (CommentListView) article.findViewById(R.id.prlv_listview);
        // The article shows the same layout: hot title, hot comment, newest title and the ten 新
        // comments.
        until(() -> rows(comments).size() == 13);
        assertEquals(Arrays.asList("热门评论", "热评", "最新评论", "新10"), rows(comments).subList(0, 4));
        System.setProperty(HttpClient.SERVER_PROPERTY, AppHost.server.url() + "/offline");
        comments.loadNextPage();
        // With the server offline, the next page fails and the list shows its error page.
        until(() -> comments.findViewById(R.id.load_error_page).getVisibility() == View.VISIBLE);
        AppHost.startServer();
        comments.loadNextPage();
        // Asked again online, the page brings the one remaining comment, the hot one, in its place
        // among the newest.
        until(() -> rows(comments).size() == 14);
        assertEquals("热评", rows(comments).get(13));
        // A refresh reloads the first page, so the count falls back to 13 with the hot comment
        // still second.
        comments.refreshAndLoad(article, "103", "NewsDetailActivity");
        until(() -> rows(comments).size() == 13);
        assertEquals("热评", rows(comments).get(1));
    }

    @Test
    public void postCommentAndReply() throws Exception {
        UserInforManager.getInstance(); // made on the main thread, as the app's start makes it
        ImageDetailCommentActivity gallery = galleryComments("108");
        // Lets the empty gallery list load before the box is tapped.
        AppHost.run(1500);
        // logged out: the comment box sends the user to login
        gallery.findViewById(R.id.fl_common_bottom).performClick();
        assertEquals(PhoneLoginNewActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ServerState.Account me = AppHost.newUser();
        gallery.findViewById(R.id.fl_common_bottom).performClick();
        // A blank comment is refused with a toast, and the dialog stays open.
        Dialog dialog = typeInto("  ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        typeInto("好图");
        ListView list = list(gallery);
        until(() -> rows(list).contains("好图"));
        // The new comment leads the newest section, and the dialog closes.
        assertEquals(Arrays.asList("最新评论", "好图"), rows(list).subList(0, 2));
        assertFalse(dialog.isShowing());
        JsonObject kept = call("/comment/newCmtList", "articleId", "108").getAsJsonObject("data")
                .getAsJsonArray("normalCmtList").get(0).getAsJsonObject();
        // The server kept the comment under the logged-in user's uid.
        assertEquals(me.uid + " 好图", kept.get("uid").getAsString() + " " + kept.get("content").getAsString());

        // a reply in an article comment's thread
        String id = post(someone("甲"), "101", "0", "地铁终于通了");
        Activity detail = articleThread("101", id);
        until(() -> "地铁终于通了".equals(text(detail, R.id.comment_message)));
        // Tapping the thread's top comment opens the input dialog as a reply, with a hint naming
        // the author.
        detail.findViewById(R.id.comment_message).performClick();
        assertEquals("回复 甲：", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment_input_edit)).getHint().toString());
        typeInto("确实方便");
        until(() -> rows(list(detail)).contains("确实方便"));
        assertEquals(Arrays.asList("全部评论", "确实方便"), rows(list(detail)));
        // The reply is stored as the first child of the comment.
        JsonObject reply = thread(id).getAsJsonArray("childList").get(0).getAsJsonObject();
        assertEquals(me.uid + " 确实方便", reply.get("uid").getAsString() + " " + reply.get("content").getAsString());
    }

    @Test
    public void threadLikesAndLikers() throws Exception {
        ServerState.Account me = AppHost.newUser();
        ServerState.Account a = someone("甲"), b = someone("乙"), c = someone("丙");
        // a gallery comment's thread, opened from the comment list
        String id = post(a, "108", "0", "雪景真美");
        // b replies to a's comment, so the thread holds one reply.
        post(b, "108", id, "想去看看");
        ImageDetailCommentActivity gallery = galleryComments("108");
        until(() -> rows(list(gallery)).contains("雪景真美"));
        row(list(gallery), "雪景真美").performClick();
        // The row opens the thread for a result; the test launches the captured intent itself and
        // later hands the result back.
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(gallery).getNextStartedActivityForResult();
        Activity thread = AppHost.launch(opened.intent);
        assertTrue(thread instanceof SecondaryCommentDetailActivity);
        until(() -> rows(list(thread)).size() == 2);
        assertEquals(Arrays.asList("全部评论", "想去看看"), rows(list(thread)));
        assertEquals("雪景真美", text(thread, R.id.comment_message));
        // a like counts once
        thread.findViewById(R.id.fl_laud_container).performClick();
        // The like shows in the count and in the sum line; a second tap only gives the
        // already-liked toast.
        until(() -> "1".equals(text(thread, R.id.comment_zan)));
        assertEquals("1人赞过", text(thread, R.id.comment_zan_sum));
        thread.findViewById(R.id.fl_laud_container).performClick();
        assertEquals("您已经赞过", ShadowToast.getTextOfLatestToast());
        AppHost.run(1000);
        // After the wait, the server counts the like once.
        assertEquals("1", thread(id).get("praiseNum").getAsString());
        // back in the list, the comment counts the like
        thread.onBackPressed();
        // The thread's result code and intent are delivered to the gallery by hand, and the
        // gallery's row then shows the like.
        Shadows.shadowOf(gallery).receiveResult(opened.intent, Shadows.shadowOf(thread).getResultCode(),
                Shadows.shadowOf(thread).getResultIntent());
        assertEquals("1", ((TextView) row(list(gallery), "雪景真美").findViewById(R.id.comment_zan)).getText().toString());

        // an article comment's thread, its like and who liked it
        String art = post(a, "101", "0", "支持");
        call("/comment/praise", "uid", b.uid, "commentId", art);
        call("/comment/praise", "uid", c.uid, "commentId", art);
        Activity detail = articleThread("101", art);
        // The two likes by other users are loaded before the user's own.
        until(() -> "2".equals(text(detail, R.id.comment_zan)));
        assertEquals("2个人赞过", text(detail, R.id.comment_zan_sum));
        detail.findViewById(R.id.comment_zan).performClick();
        // The count rises to 3 straight after the tap.
        assertEquals("3", text(detail, R.id.comment_zan));
        // the detail screen that opened the thread counts the like from its result
        assertTrue(Shadows.shadowOf(detail).getResultIntent().getBooleanExtra("parameter1", false));
        detail.findViewById(R.id.comment_zan).performClick();
        assertEquals("您已经赞过", ShadowToast.getTextOfLatestToast());
        // The server reaches 3, so the second tap did not count.
        until(() -> thread(art).get("praiseNum").getAsString().equals("3"));
        detail.findViewById(R.id.comment_parise_layout).performClick();
        // The likers screen is the first activity started since the last call.
        Activity likers = AppHost.launchStarted().get(0);
        assertTrue(likers instanceof CommentPariseActivity);
        List<String> names = new ArrayList<String>();
        // Waits for more than one liker row, then reads each name from the unwrapped adapter.
        until(() -> list(likers).getAdapter() != null && list(likers).getAdapter().getCount() > 1);
        ListAdapter adapter = ((HeaderViewListAdapter) list(likers).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list(likers)).findViewById(R.id.tv_parise_name)).getText().toString());
        }
        // The newest liker comes first: the user, then 丙, then 乙.
        assertEquals(Arrays.asList(me.nickName, "丙", "乙"), names);

        // a comment that is gone
        Activity gone = articleThread("101", "999999");
        // An unknown comment id ends with the deleted notice.
        until(() -> "该评论已删除".equals(text(gone, R.id.tv_notify)));
        // a thread or a gallery's comments opened without their id close
        assertTrue(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SecondaryCommentDetailActivity.class)).isFinishing());
        assertTrue(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ImageDetailCommentActivity.class)).isFinishing());
    }
}
