package com.app.wantoutiao.view.lunch;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartJobsTest extends AppTest {

    @Test
    public void loginThroughTheApp() {
        AppHost.newUser();
        assertNotNull(UserInforManager.getInstance().getUserInfor().getToken());
    }
}
