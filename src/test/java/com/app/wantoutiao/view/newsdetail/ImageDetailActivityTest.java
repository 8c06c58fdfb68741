/*
 * Opens photo galleries through NewsDetailActivityTest.open and checks paging with its captions,
 * saving a picture, the recommendations page with its links to the next gallery, closing by a
 * downward swipe, and adding and removing a favourite. openGallery waits for the pager's adapter
 * and lays the screen out before any test touches the pager, so every test starts from a gallery
 * whose pages exist.
 */
package com.app.wantoutiao.view.newsdetail;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.custom.view.HackyViewPager;
import com.app.wantoutiao.view.newsdetail.adapter.ImageDetailAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ReadingRoutes;
import server.ServerState;

import static org.junit.Assert.*;

/**
 * Photo galleries (ImageDetailActivity): paging through the pictures, the recommendations at the end
 * and the next gallery, saving a picture, and the favourite.
 */
public class ImageDetailActivityTest extends AppTest {

    static ImageDetailActivity openGallery(String id) {
        // Passing "2" to open is what yields an ImageDetailActivity here, as the cast requires.
        ImageDetailActivity a = (ImageDetailActivity) NewsDetailActivityTest.open(id, "2", "1");
        AppHost.runUntil(10000, () -> pager(a).getAdapter() != null);
        NewsDetailActivityTest.layout(a);
        return a;
    }

    static HackyViewPager pager(ImageDetailActivity a) {
        return (HackyViewPager) a.findViewById(R.id.hvp_imagecontainer);
    }

    static String caption(ImageDetailActivity a) {
        return ((TextView) a.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void browseGalleryToTheNext() throws Exception {
        ImageDetailActivity a = openGallery("107");
        // three pictures and the recommendations page
        assertEquals(4, pager(a).getAdapter().getCount());
        // The caption reads position/total, two spaces, then the picture's text.
        assertEquals("1/3  雪后的古镇街道", caption(a));
        pager(a).setCurrentItem(1);
        assertEquals("2/3  石桥与流水", caption(a));

        // a long press offers to save the picture, which is downloaded to the pictures folder
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(AppConfig.downloadDir, "4a4a4a_360_240.png.jpg");
        // The file is deleted first, so a non-empty file afterwards was written by this save.
        saved.delete();
        // The pager's second child is long-pressed, and the dialog it shows offers the save.
        pager(a).getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        AppHost.runUntil(10000, () -> "图片已保存到相册".equals(NewsDetailActivityTest.toast()));
        assertTrue(saved.length() > 0);

        // at the end, the other galleries are recommended; a tap opens one, as does "next gallery"
        pager(a).setCurrentItem(3);
        AppHost.run(1500);
        // The recommendations page has no caption.
        assertEquals("", caption(a));
        GridView grid = (GridView) ((ImageDetailAdapter) pager(a).getAdapter()).getAboutImageView()
                .findViewById(R.id.aboutImageGridView);
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("秋日田野 金色麦浪", ((TextView) item.findViewById(R.id.about_image_item_title)).getText().toString());
        // A tap on the single recommendation starts gallery 108.
        grid.performItemClick(item, 0, 0);
        Intent next = NewsDetailActivityTest.nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("108", next.getStringExtra("parameter1"));
        ((ImageDetailAdapter) pager(a).getAdapter()).getAboutImageView().findViewById(R.id.about_image_next).performClick();
        assertEquals("108", NewsDetailActivityTest.nextStarted().getStringExtra("parameter1"));

        // the next gallery swiped far down closes alone
        ImageDetailActivity b = (ImageDetailActivity) AppHost.launch(next);
        AppHost.runUntil(10000, () -> pager(b).getAdapter() != null);
        NewsDetailActivityTest.layout(b);
        View container = b.findViewById(R.id.vrl_container);
        // Each row holds an action and a y coordinate at x 500: pressed at 400, dragged down to
        // 1200 (800 pixels in all), then released.
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 1200},
                {MotionEvent.ACTION_UP, 1200}};
        for (int[] e : swipe) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 500, e[1], 0));
        }
        // Only the swiped gallery finishes; the one that opened it stays.
        AppHost.runUntil(5000, b::isFinishing);
        assertFalse(a.isFinishing());
    }

    @Test
    public void favouriteGallery() {
        ServerState.Account user = AppHost.newUser();
        ImageDetailActivity a = openGallery("108");
        // The collect icon starts unselected for a gallery not yet kept.
        assertFalse(a.findViewById(R.id.iv_collect).isSelected());
        a.findViewById(R.id.iv_collect).performClick();
        assertEquals("收藏成功", NewsDetailActivityTest.toast());
        AppHost.run(1000);
        // After the wait, the server lists 108 among the user's favourites.
        assertTrue(ReadingRoutes.of(AppHost.server).favourites(user.uid).contains("108"));
        // a favourite when opened again: a tap removes it
        openGallery("108").findViewById(R.id.iv_collect).performClick();
        assertEquals("取消收藏", NewsDetailActivityTest.toast());
        AppHost.run(1000);
        assertFalse(ReadingRoutes.of(AppHost.server).favourites(user.uid).contains("108"));
    }
}
