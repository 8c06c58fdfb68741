package com.app.wantoutiao.view.lunch;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void loginThroughTheApp() {
        AppHost.newUser();
        assertNotNull(UserInforManager.getInstance().getUserInfor().getToken());
    }
}
