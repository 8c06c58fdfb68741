/*
 * Exercises login, registration, password reset, password change, binding a phone and changing the
 * bound phone through the real activities, against the local server whose accounts
 * AppHost.server.state() exposes. A static block copies everything printed to System.out into LOG,
 * and the tests read SMS codes and count login requests from it. The static helpers enter text,
 * tap views, wait for toasts and for started activities through AppHost.runUntil, and hand each
 * finished child's result to its parent. Several of them are public for other tests. Each test
 * then checks both the screens and the server's account record.
 */
package com.app.wantoutiao.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.data.DataCenter;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.UserInforActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-44: log in, register, find and change the password, bind and change the phone. */
public class AccountJobsTest extends AppTest {

    /** the stand-in's log, where a person reads the SMS codes */
    public static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        // Keeps the original stream, so output still reaches the console while every byte is also
        // copied into LOG.
        final PrintStream out = System.out;
        // write is synchronized so that bytes printed from different threads go into both streams
        // one at a time and in the same order. Autoflush is on.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                LOG.write(b);
            }
        }, true));
    }

    /** On a phone the start (MainActivity) makes it on the main thread before any request reads it. */
    @Before
    public void userManagerOnTheMainThread() {
        // Creating the instance here puts it on the test thread before any request callback can
        // ask for it.
        UserInforManager.getInstance();
    }

    public static String smsCode(final String mobile) {
        final String[] code = new String[1];
        // Rescans the whole log on every poll and keeps the last match, so a code sent again for
        // the same number replaces the earlier one. The call fails after 10 s with no code.
        AppHost.runUntil(10000, () -> {
            Matcher m = Pattern.compile("SMS code for " + mobile + ": (\\d+)").matcher(LOG.toString());
            while (m.find()) {
                code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    static int loginRequests() {
        // Counts occurrences of the login request path in the log. The -1 limit keeps trailing
        // empty pieces, so a log ending in the marker still counts: two occurrences split into
        // three pieces, giving 2.
        return LOG.toString().split("\\] /user/login ", -1).length - 1;
    }

    public static String newPhone() {
        // 10000000 plus a value from 0 to 89999998 gives eight digits, so every number is 137
        // followed by eight digits, eleven in all. Nothing checks it against numbers already in
        // use.
        return "137" + (10000000 + (int) (Math.random() * 89999999));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        // Resetting first means the latest toast can only come from this tap or what follows it,
        // never from an earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    public static void awaitToast(final String text) {
        try {
            // Turns a timeout into a message naming the expected toast and the last one seen.
            AppHost.runUntil(10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits until the app starts the activity, and creates it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(final Class<T> cls) {
        final Activity[] found = new Activity[1];
        AppHost.runUntil(10000, () -> {
            // Each poll creates whatever activities the app has started and keeps the last one of
            // the wanted class. The call fails after 10 s with none.
            for (Activity a : AppHost.launchStarted()) {
                if (cls.isInstance(a)) {
                    found[0] = a;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Waits until the child finishes, and hands its result to the parent as Android does. */
    public static void finishInto(Activity parent, final Activity child) {
        // Waits for the child to call finish, then passes the parent the child's own intent
        // together with the result code and data the child set.
        AppHost.runUntil(10000, child::isFinishing);
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    public static Activity launch(Class<? extends Activity> cls) {
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @Test
    public void loginFromAGatedPlaceReturnsOk() {
        ServerState.Account account = AppHost.server.state().newAccount(newPhone(), "654321", "读者");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity stands in as the caller. The login must be started for a result under
        // REQUEST_LOGIN_CODE.
        UserInforManager.getInstance().startPhoneLogin(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UserInforManager.REQUEST_LOGIN_CODE, request.requestCode);

        Activity login = AppHost.launch(request.intent);
        type(login, R.id.et_phonenum, account.mobile);
        type(login, R.id.et_password, "654321");
        tap(login, R.id.tv_login);
        finishInto(caller, login);

        // Success gives RESULT_OK, the server's uid and token in memory, loaded task data, the
        // same uid in the store DataCenter loads from, and a login broadcast.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfor user = UserInforManager.getInstance().getUserInfor();
        assertEquals(account.uid, user.getUid());
        assertEquals(account.token, user.getToken());
        assertNotNull(user.getTask());
        assertEquals(account.uid, DataCenter.getInstance().loadUserInfor(RuntimeEnvironment.getApplication()).getUid());
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.wantoutiao.USER_LOGIN_IN".equals(i.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void loginRefusesWhatTheCodeRefuses() {
        ServerState.Account account = AppHost.server.state().newAccount(newPhone(), "654321", "读者");
        Activity login = launch(PhoneLoginNewActivity.class);
        // The count is taken first, so the check below proves the invalid inputs sent no login
        // request.
        int requests = loginRequests();

        // the other controls do their own work and send no login
        type(login, R.id.et_phonenum, account.mobile);
        type(login, R.id.et_password, "12345");
        // A five-character password keeps the login button disabled.
        assertFalse(login.findViewById(R.id.tv_login).isEnabled());
        tap(login, R.id.rb_show_or_hide_pwd);
        assertTrue(((EditText) login.findViewById(R.id.et_password)).getTransformationMethod()
                instanceof HideReturnsTransformationMethod);
        tap(login, R.id.iv_input_cancel);
        assertEquals("", ((EditText) login.findViewById(R.id.et_phonenum)).getText().toString());
        // With the number cleared, the tap is refused locally with a toast shown at once, before
        // any request.
        tap(login, R.id.tv_login);
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        AppHost.run(300);
        assertEquals(requests, loginRequests());

        type(login, R.id.et_phonenum, account.mobile);
        // Wrong password, then a number the server does not know. Each time the server's answer
        // shows as a toast, and the page stays open with no user loaded.
        type(login, R.id.et_password, "1234567");
        tap(login, R.id.tv_login);
        awaitToast("密码错误");
        type(login, R.id.et_phonenum, newPhone());
        tap(login, R.id.tv_login);
        awaitToast("该手机号未注册");
        assertFalse(login.isFinishing());
        assertNull(UserInforManager.getInstance().getUserInfor());

        // the password page with no user loaded still sends the number, and shows the answer
        Activity change = launch(ChangePassActivity.class);
        type(change, R.id.et_phonenum, account.mobile);
        // With no user loaded, the number is still sent, and the server's answer is shown.
        tap(change, R.id.tv_next);
        awaitToast("请先登录");
    }

    @Test
    public void registerWithAnSmsCode() {
        // a code the server refuses to send can be asked for again on the page
        Intent refused = new Intent(RuntimeEnvironment.getApplication(), PhoneResgiterCodeActivity.class);
        // Opening the code page directly for a number the server treats as registered shows the
        // refusal in its prompt. The countdown stays clickable so the code can be asked for again.
        Activity refusedPage = AppHost.launch(refused.putExtra("phone", "13800000000").putExtra("action_type", "register"));
        AppHost.runUntil(10000, () -> "该手机号已被注册".equals(text(refusedPage, R.id.tv_propmt)));
        assertTrue(refusedPage.findViewById(R.id.tv_countdown).isClickable());

        Activity login = launch(PhoneLoginNewActivity.class);
        tap(login, R.id.rl_register);
        PhoneRegisterActivity register = started(PhoneRegisterActivity.class);
        type(register, R.id.et_phonenum, "13800000000");
        tap(register, R.id.tv_next);
        awaitToast("该手机号已被注册");

        String phone = newPhone();
        type(register, R.id.et_phonenum, phone);
        tap(register, R.id.tv_next);
        PhoneResgiterCodeActivity codePage = started(PhoneResgiterCodeActivity.class);
        String code = smsCode(phone);
        // The wrong code always differs from the real one: 222222 if the sent code is 111111, else
        // 111111.
        type(codePage, R.id.et_phonecode, code.equals("111111") ? "222222" : "111111");
        tap(codePage, R.id.tv_next);
        awaitToast("验证码错误");
        type(codePage, R.id.et_phonecode, code);
        tap(codePage, R.id.tv_next);

        PhoneRegisterOptionActivity option = started(PhoneRegisterOptionActivity.class);
        type(option, R.id.et_password, "abc123");
        // A nickname with a space and punctuation is refused locally with user_nickname_error.
        type(option, R.id.et_nickname, "新 读者!");
        tap(option, R.id.tv_login);
        assertEquals(option.getString(R.string.user_nickname_error), ShadowToast.getTextOfLatestToast());
        type(option, R.id.et_nickname, "新读者");
        tap(option, R.id.tv_login);
        // the new-user red packet, then the pages close one by one back to the caller
        AppHost.runUntil(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).contains("红包奖励已存入您的账户"));
        // The pages finish from the innermost out, each result passed to the page that opened it,
        // until login itself finishes with RESULT_OK.
        finishInto(codePage, option);
        finishInto(register, codePage);
        finishInto(login, register);
        AppHost.runUntil(1000, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        ServerState.Account account = AppHost.server.state().byMobile(phone);
        assertEquals("新读者", account.nickName);
        assertEquals("abc123", account.password);
        // The new account is stored with the given nickname and password and 110 gold, and the app
        // holds its token and task data.
        assertEquals(110, account.gold);
        assertEquals(account.token, UserInforManager.getInstance().getUserInfor().getToken());
        assertTrue(UserInforManager.getInstance().hasTask());
    }

    @Test
    public void findAForgottenPassword() {
        ServerState.Account account = AppHost.server.state().newAccount(newPhone(), "123456", "读者");
        // the code cannot be sent, for want of a network and then refused: each time it can be asked for again
        System.setProperty(HttpClient.SERVER_PROPERTY, AppHost.server.url() + "/offline");
        Intent send = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class);
        Activity unsent = AppHost.launch(send.putExtra("phone", newPhone()).putExtra("action_type", "findpwd"));
        awaitToast(unsent.getString(R.string.neterror));
        AppHost.startServer();
        assertEquals("发送失败", text(unsent, R.id.tv_prompt));
        assertEquals(android.view.View.VISIBLE, unsent.findViewById(R.id.tv_prompt).getVisibility());
        assertEquals("重新发送", text(unsent, R.id.tv_countdown));
        assertTrue(unsent.findViewById(R.id.tv_countdown).isClickable());
        tap(unsent, R.id.tv_countdown);
        // The retry reaches the server, which refuses an unknown number. The button stays
        // clickable after this refusal too.
        AppHost.runUntil(10000, () -> "该手机号未注册".equals(text(unsent, R.id.tv_prompt)));
        assertTrue(unsent.findViewById(R.id.tv_countdown).isClickable());

        Activity login = launch(PhoneLoginNewActivity.class);
        tap(login, R.id.tv_forgot_pwd);
        FindPassActivity find = started(FindPassActivity.class);
        type(find, R.id.et_phonenum, newPhone());
        tap(find, R.id.tv_next);
        awaitToast("该手机号未注册");
        type(find, R.id.et_phonenum, account.mobile);
        tap(find, R.id.tv_next);

        ResetPwdActivity reset = started(ResetPwdActivity.class);
        String code = smsCode(account.mobile);
        type(reset, R.id.et_phonecode, code.equals("111111") ? "222222" : "111111");
        type(reset, R.id.et_password, "newpass1");
        tap(reset, R.id.tv_confirm);
        awaitToast("验证码错误");
        // A wrong code leaves the stored password unchanged.
        assertEquals("123456", account.password);
        type(reset, R.id.et_phonecode, code);
        tap(reset, R.id.tv_confirm);
        awaitToast("重置密码成功");
        // After the reset, its result reaches the find-password page, which then finishes too.
        finishInto(find, reset);
        assertTrue(find.isFinishing());
        assertEquals("newpass1", account.password);

        // The login page opened earlier is still there, and the new password logs in on it.
        type(login, R.id.et_phonenum, account.mobile);
        type(login, R.id.et_password, "newpass1");
        tap(login, R.id.tv_login);
        AppHost.runUntil(10000, login::isFinishing);
        assertEquals(account.uid, UserInforManager.getInstance().getUserInfor().getUid());
    }

    @Test
    public void changeThePasswordWhileLoggedIn() {
        ServerState.Account account = AppHost.newUser();
        Activity profile = launch(UserInforActivity.class);
        tap(profile, R.id.rl_resetpwd);
        ChangePassActivity change = started(ChangePassActivity.class);
        type(change, R.id.et_phonenum, newPhone());
        tap(change, R.id.tv_next);
        // A number that is not the bound one is refused locally: the toast is read at once,
        // without waiting for a server reply.
        assertEquals("请填写绑定的手机号", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_phonenum, account.mobile);
        tap(change, R.id.tv_next);

        ResetPwdActivity reset = started(ResetPwdActivity.class);
        type(reset, R.id.et_phonecode, smsCode(account.mobile));
        type(reset, R.id.et_password, "secret99");
        tap(reset, R.id.tv_confirm);
        awaitToast("重置密码成功");
        finishInto(change, reset);
        finishInto(profile, change);
        assertEquals("secret99", account.password);
        // no level passed: no level-up dialog
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown, the last one is closed, or its text has no level-up
        // wording.
        assertFalse(latest != null && latest.isShowing() && dialogText(latest).contains("升级"));
    }

    @Test
    public void bindAPhoneThenSeeTheLevelUp() {
        // an account without a phone, which has earned a level since the app last heard
        ServerState.Account account = AppHost.newUser();
        // Clearing the phone and adding 1000 gold on the server makes the account both unbound and
        // due a level. Refreshing the task centre makes the app see it as unbound before the
        // profile opens.
        account.mobile = "";
        account.gold += 1000;
        UserInforManager.getInstance().fetchTaskCenter(RuntimeEnvironment.getApplication(), false);
        AppHost.runUntil(10000, () -> !UserInforManager.getInstance().getUserInfor().getTask().getMobileBind());

        Activity profile = launch(UserInforActivity.class);
        assertEquals("绑定手机号", ((TextView) profile.findViewById(R.id.tv_phonenum)).getText().toString());
        tap(profile, R.id.rl_phone);
        BindPhoneActivity bind = started(BindPhoneActivity.class);
        // A number the server treats as registered is refused before any code is sent.
        type(bind, R.id.et_phonenum, "13800000000");
        tap(bind, R.id.tv_next);
        awaitToast("该手机号已被注册");
        String phone = newPhone();
        type(bind, R.id.et_phonenum, phone);
        tap(bind, R.id.tv_next);

        ResetPwdActivity reset = started(ResetPwdActivity.class);
        type(reset, R.id.et_phonecode, smsCode(phone));
        type(reset, R.id.et_password, "bound123");
        tap(reset, R.id.tv_confirm);
        finishInto(bind, reset);
        finishInto(profile, bind);
        // No loading dialog may stay open after the flow.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog left showing", shown instanceof ProgressDialog && shown.isShowing());
        }

        assertEquals(phone, account.mobile);
        assertEquals("bound123", account.password);
        // The server's gold total after the bind and the added 1000, checked as an exact value.
        assertEquals(1210, account.gold);
        UserInfor user = UserInforManager.getInstance().getUserInfor();
        assertEquals(phone, user.getMobile());
        assertTrue(user.getTask().getMobileBind());
        Dialog levelUp = ShadowDialog.getLatestDialog();
        assertTrue(levelUp.isShowing());
        // The latest dialog announces the level-up from LV1 to LV2, shown after returning to the
        // profile.
        assertTrue(dialogText(levelUp).contains("您已从 LV1 升级为 LV2"));
    }

    @Test
    public void changeTheBoundPhone() {
        ServerState.Account account = AppHost.newUser();
        // Kept so the check below can confirm that the server no longer finds any account under
        // the old number.
        String old = account.mobile;
        Activity profile = launch(UserInforActivity.class);
        tap(profile, R.id.rl_phone);
        ChangePhoneActivity change = started(ChangePhoneActivity.class);
        type(change, R.id.et_currentphonenum, old);
        type(change, R.id.et_newphonenum, "13800000000");
        tap(change, R.id.tv_next);
        awaitToast("该手机号已被注册");
        String phone = newPhone();
        type(change, R.id.et_newphonenum, phone);
        tap(change, R.id.tv_next);

        PhoneResgiterCodeActivity codePage = started(PhoneResgiterCodeActivity.class);
        // The code page shows the new number the code was sent to.
        assertEquals(phone, ((TextView) codePage.findViewById(R.id.tv_phonenum)).getText().toString());
        type(codePage, R.id.et_phonecode, smsCode(phone));
        tap(codePage, R.id.tv_next);
        awaitToast("更换手机号成功");
        finishInto(change, codePage);
        assertTrue(change.isFinishing());

        assertEquals(phone, account.mobile);
        assertNull(AppHost.server.state().byMobile(old));
        assertEquals(phone, UserInforManager.getInstance().getUserInfor().getMobile());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String dialogText(Dialog dialog) {
        // Gathers the text of every TextView under the dialog's decor view, depth-first, one per
        // line, so contains works across the whole dialog.
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
