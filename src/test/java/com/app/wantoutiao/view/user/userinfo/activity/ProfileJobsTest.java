/*
 * Covers the profile screen: what a fresh account shows, picking a preset avatar, editing the
 * nickname and signature, and binding a payment account. The binding happens both through the
 * client sign-in and through the typed form. openMyProfile runs before each test, creating a
 * server account and launching UserInforActivity into fields that the tests and chooseInHeadDialog
 * share. Each change is checked in the toast, in the server's account fields and in the UserInfor
 * cached by UserInforManager.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

import static com.app.wantoutiao.view.login.AccountJobsTest.awaitToast;
import static com.app.wantoutiao.view.login.AccountJobsTest.launch;
import static com.app.wantoutiao.view.login.AccountJobsTest.started;
import static com.app.wantoutiao.view.login.AccountJobsTest.tap;
import static com.app.wantoutiao.view.login.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 46, 48-50: the profile, the preset avatars, nickname and signature, Alipay (47: AvatarUploadTest). */
public class ProfileJobsTest extends AppTest {

    private ServerState.Account account;
    private Activity profile;

    @Before
    public void openMyProfile() {
        UserInforManager.getInstance();
        account = AppHost.newUser();
        // as the Mine page opens it from the avatar or the name
        profile = launch(UserInforActivity.class);
    }

    private void chooseInHeadDialog(int id) {
        tap(profile, R.id.rl_userhead);
        // Taps the avatar row, then the given option in the dialog that opens.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void viewMyProfile() {
        UserInfor user = UserInforManager.getInstance().getUserInfor();
        assertEquals(account.nickName, ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        // A new account shows level 1.
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_level)).getText().toString());
        assertEquals(String.valueOf(account.gold), ((TextView) profile.findViewById(R.id.tv_militarypay)).getText().toString());
        String mobile = account.mobile;
        // The phone number is masked: the first three digits, four asterisks, then everything from
        // index 7 on. For example, 12345678901 shows as 123****8901.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) profile.findViewById(R.id.tv_phonenum)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_resetpwd).getVisibility());
        // A new account shows the unbound and unfilled labels, and its cached info is not bound.
        assertEquals("未绑定", ((TextView) profile.findViewById(R.id.user_lipay)).getText().toString());
        assertEquals("未填写", ((TextView) profile.findViewById(R.id.tv_signaturestr)).getText().toString());
        assertFalse(user.getBindAli());
    }

    @Test
    public void pickAPresetAvatar() {
        chooseInHeadDialog(R.id.tv_apphead);
        AvatarActivity avatars = started(AvatarActivity.class);
        final GridView grid = (GridView) avatars.findViewById(R.id.mier_avatar_gridview);
        // Waits for the adapter and for six laid-out children, so getChildAt(2) below is a real
        // item view.
        AppHost.runUntil(10000, () -> grid.getAdapter() != null && grid.getChildCount() == 6);
        // Confirming with no avatar selected only shows a toast.
        tap(avatars, R.id.page_head_function_text);
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        // tapped again, the avatar is no longer chosen
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        tap(avatars, R.id.page_head_function_text);
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        // A third click selects item 2 again, and its selection marker becomes visible.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.mieravatar_item_select).getVisibility());
        tap(avatars, R.id.page_head_function_text);
        awaitToast("修改成功！");
        assertTrue(avatars.isFinishing());
        assertTrue(account.headPic.endsWith("/img/5b8def_200_200.png"));
        // Both the server account and the cached user info hold the chosen preset's image URL.
        assertEquals(account.headPic, UserInforManager.getInstance().getUserInfor().getHeadPic());
    }

    @Test
    public void editTheNicknameAndTheSignature() {
        tap(profile, R.id.rl_nickname);
        EditorUserInfoActivity editor = started(EditorUserInfoActivity.class);
        EditText nickname = (EditText) editor.findViewById(R.id.et_content_nickname);
        assertEquals(account.nickName, nickname.getText().toString());
        // A whitespace-only nickname is refused with the no-empty message.
        type(editor, R.id.et_content_nickname, "  ");
        tap(editor, R.id.page_head_function_text);
        assertEquals(editor.getString(R.string.user_nickname_noempty), ShadowToast.getTextOfLatestToast());
        // a second tap on "完成" within half a second is dropped, as a person taps later
        AppHost.run(600);
        type(editor, R.id.et_content_nickname, "读者 1号");
        tap(editor, R.id.page_head_function_text);
        assertEquals(editor.getString(R.string.user_nickname_error), ShadowToast.getTextOfLatestToast());
        // over-long: the field keeps 16 bytes, 8 Chinese characters
        type(editor, R.id.et_content_nickname, "一二三四五六七八九十");
        assertEquals("一二三四五六七八", nickname.getText().toString());
        // Waits out the half-second throttle again before saving.
        AppHost.run(600);
        tap(editor, R.id.page_head_function_text);
        awaitToast("修改成功");
        assertTrue(editor.isFinishing());
        assertEquals("一二三四五六七八", account.nickName);
        assertEquals("一二三四五六七八", UserInforManager.getInstance().getUserInfor().getNickName());

        tap(profile, R.id.ll_signature);
        editor = started(EditorUserInfoActivity.class);
        type(editor, R.id.et_content_signature, "爱读书");
        // After three characters the counter reads 17, which fits a count of what remains from 20.
        assertEquals("17", ((TextView) editor.findViewById(R.id.tv_count)).getText().toString());
        tap(editor, R.id.page_head_function_text);
        awaitToast("修改成功");
        assertEquals("爱读书", account.signature);
        assertEquals("爱读书", UserInforManager.getInstance().getUserInfor().getSignature());
    }

    @Test
    public void bindAlipay() {
        // Tapping the row starts the client sign-in. When the server accepts its auth code, the
        // row reads 已绑定 followed by the nickname.
        tap(profile, R.id.rl_ipay);
        // the stand-in of the Alipay client signs in; the backend checks its auth code and binds the account
        awaitToast("绑定成功");
        assertEquals("已绑定 " + account.nickName, ((TextView) profile.findViewById(R.id.user_lipay)).getText().toString());
        assertTrue(account.bindAli);
        // the next login's user info carries the binding
        UserInfor before = UserInforManager.getInstance().getUserInfor();
        AppHost.login(account.mobile, "123456");
        // Compares by reference, then also waits for the task data, so the whole post-login
        // refresh has finished.
        AppHost.runUntil(10000, () -> UserInforManager.getInstance().getUserInfor() != before
                && UserInforManager.getInstance().hasTask());
        // A newly launched profile reads the binding from the refreshed user info.
        TextView row = (TextView) launch(UserInforActivity.class).findViewById(R.id.user_lipay);
        assertEquals("已绑定 " + account.nickName, row.getText().toString());

        // the typed-in form: the account, then the real name alone
        Activity form = launch(EditorIpayActivity.class);
        type(form, R.id.et_content_phone, "reader@example.com");
        tap(form, R.id.page_head_function_text);
        awaitToast("修改成功");
        // A fresh form saves only the real name, and the account saved just before is kept on the
        // server.
        form = launch(EditorIpayActivity.class);
        type(form, R.id.et_content_autonym, "王读者");
        tap(form, R.id.page_head_function_text);
        awaitToast("修改成功");
        assertEquals("reader@example.com", account.alipay);
        assertEquals("王读者", account.autonym);
        assertEquals("王读者", UserInforManager.getInstance().getUserInfor().getAutonym());
    }
}
