/*
 * Tests the task centre: the seven-day sign-in strip and its red packet, signing in on launch when
 * an extra asks for it, and the task list buttons. cell returns the i-th child of sign_container.
 * levels reads the level of the top compound drawable of the first seven cells. button renders a
 * group's first child and returns its tv_button. day formats today plus an offset as yyyyMMdd, the
 * form found in signDays. In the levels lists, 2 marks a signed day, 1 the day awaiting sign-in
 * and 0 the days ahead, as the assertions before and after signing show. Each test sets server
 * state first, then opens the screen and compares it with the account.
 */
package com.app.wantoutiao.view.user.usertask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.ServerState;

import static com.app.wantoutiao.view.main.mine.MineFragmentTest.assertPage;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.enterCode;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.get;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.open;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.tap;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.text;
import static com.app.wantoutiao.view.main.mine.MineFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskActivityTest extends AppTest {

    /** Job 52: from Mine's 签到, the third day of a run is signed once, and its red packet pays once. */
    @Test
    public void signInFromMineAndOpenTheRedPacketOnce() {
        ServerState.Account me = AppHost.newUser();
        // Two consecutive earlier days make today the third day of the run, so the third cell is
        // the one to sign.
        me.signDays.addAll(Arrays.asList(day(-2), day(-1)));
        int gold = me.gold;
        Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(main, R.id.main_my_btn);
        // Seeing the current gold on Mine shows the user info has loaded.
        waitFor(main, R.id.tv_user_shoucang, String.valueOf(gold));
        Activity task = open(main, R.id.option_qiandao);
        waitFor(task, R.id.leftGold, "金币: " + gold);
        assertEquals(Arrays.asList(2, 2, 1, 0, 0, 0, 0), levels(task));
        // The cell text is the day label, a newline, then the reward; day 3 pays 30.
        assertEquals("第3天\n+30", cell(task, 2).getText().toString());

        task.findViewById(R.id.signReward).performClick();
        // The bonus dialog is recognised by its bonusNotice view, which appears only once the
        // sign-in has been answered.
        AppHost.runUntil(10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.bonusNotice) != null);
        assertEquals("领取成功 +30金币", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2, 2, 2, 0, 0, 0, 0), levels(task));
        assertEquals(gold + 30, me.gold);
        // Today's date, in day's format, is now stored among the account's sign days.
        assertTrue(me.signDays.contains(day(0)));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertEquals("第3天签到红包已送达，打开即可领取零钱",
                ((TextView) bonus.findViewById(R.id.bonusNotice)).getText().toString());

        bonus.findViewById(R.id.btn).performClick();
        // Opening the packet replaces the bonus dialog with the share dialog, so the wait compares
        // dialog identity.
        AppHost.runUntil(10000, () -> ShadowDialog.getLatestDialog() != bonus);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("0.30", ((TextView) share.findViewById(R.id.money)).getText().toString());
        assertEquals("签到红包0.30元已存入零钱，当前零钱0.30元，分享给好友一起领红包",
                ((TextView) share.findViewById(R.id.hongbaoDesc)).getText().toString());
        // cashFen counts in hundredths, so 30 matches the 0.30 shown.
        assertEquals(30, me.cashFen);
        // closed without sharing, the red packet waits on the page; it is paid only once
        share.findViewById(R.id.cancle).performClick();
        View entry = task.findViewById(R.id.signHongbao);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // A second claim is refused: the entry hides, the toast says it was already taken, and
        // cashFen stays at 30.
        entry.performClick();
        AppHost.runUntil(10000, () -> entry.getVisibility() == View.GONE);
        assertEquals("今天的签到红包已经领过了", ShadowToast.getTextOfLatestToast());
        assertEquals(30, me.cashFen);

        task.finish();
        // Finishing the page and delivering RESULT_CANCELED to main plays the return to Mine. Main
        // then shows the sign-in as done, with the new gold.
        Shadows.shadowOf(main).receiveResult(task.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(main, R.id.option_qiandao, "已签到");
        assertEquals(String.valueOf(gold + 30), text(main, R.id.tv_user_shoucang));
        Activity again = open(main, R.id.option_qiandao);
        AppHost.runUntil(10000, () -> Arrays.asList(2, 2, 2, 0, 0, 0, 0).equals(levels(again)));
        // Reopened the same day, the strip is unchanged and the sign button is disabled.
        assertFalse(again.findViewById(R.id.signReward).isEnabled());
    }

    /** Job 52: the Home red packet opens the task centre asking it to sign in, which it does at once. */
    @Test
    public void homeRedPacketSignsInAtOnce() {
        ServerState.Account me = AppHost.newUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class);
        intent.putExtra("is_sigin", "is_sigin");
        // Counted before the page exists, so after destroy the same number shows the page removed
        // its observer.
        int observers = UserInforManager.getInstance().countObservers();
        // setup runs create, start and resume, so the sign-in starts without any tap.
        ActivityController<TaskActivity> task = Robolectric.buildActivity(TaskActivity.class, intent).setup();
        AppHost.runUntil(10000, () -> ShadowToast.showedToast("领取成功 +10金币"));
        // A new user with no earlier days signs day 1, which pays 10, and signDays holds only
        // today.
        assertEquals(Arrays.asList(day(0)), me.signDays);
        // closed, the page no longer follows the user's gold
        task.pause().stop().destroy();
        assertEquals(observers, UserInforManager.getInstance().countObservers());
    }

    /** Job 53: the task list by section, each task's button, the guide link and the withdrawals marquee. */
    @Test
    public void taskButtonsDoWhatEachTaskSays() throws Exception {
        ServerState.Account me = AppHost.newUser();
        ServerState.Account friend = AppHost.server.state().newAccount("13700000003", "123456", "好友");
        // Links the two accounts by invite code, which is what shows the invite-a-friend task as
        // done, with its button disabled.
        enterCode(friend, me);
        Activity task = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class));
        ExpandableListView list = (ExpandableListView) task.findViewById(R.id.exListView);
        AppHost.runUntil(10000, () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        List<String> buttons = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View row = adapter.getGroupView(g, false, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_task_title);
            // A group row has either tv_task_title for a task or tv_task_section for a section
            // header. Only groups with children get a button.
            rows.add(((TextView) (title != null ? title : row.findViewById(R.id.tv_task_section))).getText().toString());
            if (adapter.getChildrenCount(g) > 0) {
                buttons.add(button(list, g).getText() + (button(list, g).isEnabled() ? "" : "(disabled)"));
            }
        }
        // Three section headers and four tasks. Only groups 1, 2, 4 and 6 carry buttons, matching
        // the four buttons below.
        assertEquals(Arrays.asList("新手任务", "填写邀请码", "邀请第一位好友", "日常任务", "阅读资讯", "更多任务", "了解赚钱攻略"), rows);
        assertEquals(Arrays.asList("去填写", "已完成(disabled)", "去阅读", "去完成"), buttons);
        // the link task says what its extra reward pays (AdRoutes)
        assertEquals("+30金币", ((TextView) adapter.getGroupView(6, false, null, list).findViewById(R.id.tv_task_reward)).getText().toString());
        // The first child of the marquee is a withdrawal line with a masked phone number.
        assertEquals("用户135****5678成功提现1.00元",
                ((TextView) ((ViewGroup) task.findViewById(R.id.marqueeView)).getChildAt(0)).getText().toString());

        button(list, 1).performClick();
        // The invite-code task opens the page titled 输入邀请码 at /apps/my/invite.
        assertPage(AppHost.launchStarted().get(0), "输入邀请码", "/apps/my/invite", me);
        button(list, 6).performClick();
        // The guide task opens a page whose extras carry the url, a rewardtime of 10 and a
        // childtype of 11.
        Activity link = AppHost.launchStarted().get(0);
        assertEquals(AppHost.server.url() + "/app/task/about", link.getIntent().getStringExtra("url"));
        assertEquals("10", link.getIntent().getStringExtra("rewardtime"));
        assertEquals("11", link.getIntent().getStringExtra("childtype"));
        // The question icon opens the same guide page, and its HTML has the expected title.
        assertTrue(get(assertPage(open(task, R.id.rightQuestion), "如何赚钱", "/app/task/about", me)).contains("<title>赚钱攻略</title>"));
        // reading returns to the news
        button(list, 4).performClick();
        // The reading task opens nothing. It finishes the page with RESULT_OK.
        assertTrue(task.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(task).getResultCode());
    }

    static TextView button(ExpandableListView list, int group) {
        // Renders child 0 with isLastChild true and no recycled view, because each group's button
        // sits in its first child.
        return (TextView) list.getExpandableListAdapter().getChildView(group, 0, true, null, list).findViewById(R.id.tv_button);
    }

    static TextView cell(Activity task, int i) {
        return (TextView) ((LinearLayout) task.findViewById(R.id.sign_container)).getChildAt(i);
    }

    static List<Integer> levels(Activity task) {
        List<Integer> levels = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            // Index 1 of getCompoundDrawables is the top drawable, and its level is the sign state
            // compared in the tests.
            levels.add(cell(task, i).getCompoundDrawables()[1].getLevel());
        }
        return levels;
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Uses the default calendar and time zone. For example, an offset of -1 gives yesterday as
        // eight digits, year then month then day.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
