/*
 * Shows the user's channels in a DragGrid and the remaining channels in an OtherGridView, and
 * moves a tapped channel from one grid to the other with a flying snapshot. A tap appends the
 * channel to the target adapter with its last cell hidden, then after 50 ms reads that cell's
 * window position as the flight's end point. When the flight ends, the target's last cell is shown
 * again, ChannelManager records the move, and the source adapter removes the entry at the position
 * stored earlier. On back, if the user adapter reports a change, both lists are saved and
 * RESULT_OK is set.
 */
package com.app.wantoutiao.view.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.wantoutiao.R;
import com.app.wantoutiao.adapter.OtherChannelAdapter;
import com.app.wantoutiao.adapter.UserChannelAdapter;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.custom.view.gridview.DragGrid;
import com.app.wantoutiao.custom.view.gridview.OtherGridView;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.view.main.MainActivity;

import java.util.ArrayList;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private DragGrid userGrid;
    private OtherGridView otherGrid;
    UserChannelAdapter userAdapter;
    OtherChannelAdapter otherAdapter;
    /**
     * Both lists are replaced in initGrids by the lists from ChannelManager, so these empty
     * instances only hold the fields until then.
     */
    ArrayList<ChannelItem> otherChannels = new ArrayList<ChannelItem>();
    ArrayList<ChannelItem> userChannels = new ArrayList<ChannelItem>();
    /**
     * True from the tap that starts a move until its fly animation ends; taps are ignored then, so
     * a second move cannot start before the first one's pending removal is applied.
     */
    boolean isDragging = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        swipeBackEnabled = false;
        super.onCreate(savedInstanceState);
        addContentView(R.layout.channel);
        // initViews must run first, because initGrids calls setAdapter on userGrid and otherGrid,
        // which stay null until initViews looks them up.
        initViews();
        initGrids();

    }

    private void initGrids(){
        // The casts need ChannelManager to hand back ArrayList instances, and these same
        // references are given to the adapters.
        userChannels= (ArrayList<ChannelItem>) ChannelManager.getInstance().getUserChannels();
        otherChannels =  (ArrayList<ChannelItem>) ChannelManager.getInstance().getOtherChannels();
        userAdapter = new UserChannelAdapter(this, userChannels);
        userGrid.setAdapter(userAdapter);
        otherAdapter = new OtherChannelAdapter(this, otherChannels);
        otherGrid.setAdapter(otherAdapter);
        // 设置GRIDVIEW的ITEM的点击监听
        otherGrid.setOnItemClickListener(this);
        // Both grids share this activity as their listener, and onItemClick tells them apart by
        // the AdapterView id.
        userGrid.setOnItemClickListener(this);
    }
    private void initViews(){
        setTitle("频道管理");
        userGrid = (DragGrid) findViewById(R.id.userGridView);
        otherGrid = (OtherGridView) findViewById(R.id.otherGridView);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
        if(isDragging){
            return;
        }
        switch (adapterView.getId()){
            case R.id.userGridView :
                // 前两个频道固定，不可移动
                if (position != 0&&position!=1) {
                    final ImageView moveImageView = createItemSnapshot( view);
                    if (moveImageView != null) {
                        isDragging = true;
                        View newTextView = view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        // The start point is the window position of the cell's text view, not of
                        // the whole cell.
                        newTextView.getLocationInWindow(startLocation);
                        final ChannelItem channel = ((UserChannelAdapter) adapterView.getAdapter()).getChannel(position);//获取点击的频道内容
                        // Hiding the target's last cell before appending lets the flying snapshot
                        // stand in for the new entry until onAnimationEnd makes the cell visible
                        // again.
                        otherAdapter.setLastVisible(false);//设置最后一项不可见
                        otherAdapter.addChannel(channel);//添加到最后一个
                        // The end point is read 50 ms later, giving the target grid a chance to
                        // lay out the appended cell so its last visible child is that cell.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    //获取终点的坐标
                                    otherGrid.getChildAt(otherGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    animateItemMove(moveImageView, startLocation, endLocation, channel, userGrid);
                                    // Only the position is stored here; the entry leaves the
                                    // source list in onAnimationEnd, after the manager has been
                                    // told which channel moved.
                                    userAdapter.setRemovePosition(position);
                                } catch (Exception e) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            case R.id.otherGridView :
                final ImageView moveImageView = createItemSnapshot( view);
                if (moveImageView != null){
                    isDragging = true;
                    View newTextView = view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherChannelAdapter) adapterView.getAdapter()).getChannel(position);
                    userAdapter.setLastVisible(false);
                    userAdapter.addChannel(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                userGrid.getChildAt(userGrid.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                animateItemMove(moveImageView, startLocation, endLocation, channel, otherGrid);
                                otherAdapter.setRemovePosition(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 50L);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Snapshot flight for 300 ms from startLocation to endLocation in window coordinates. A
     * DragGrid as clickGridView means a user-to-other move; any other grid means other-to-user.
     */
    private void animateItemMove(View moveImageView, int[] startLocation, int[] endLocation, final ChannelItem channel,
                                 final GridView clickGridView){
        int[] initLocation = new int[2];
        moveImageView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = createAnimLayer();
        final View moveView = addToLayer(moveViewGroup, moveImageView, initLocation);
        // TranslateAnimation values are offsets from where the view is laid out, and addToLayer
        // places the snapshot at initLocation through its margins.
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The snapshot is not kept at its end position, because onAnimationEnd removes it from the
        // layer anyway.
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        moveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isDragging = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The target's hidden cell is shown only now, so the real entry appears where the
                // snapshot disappears.
                moveViewGroup.removeView(moveView);
                if (clickGridView instanceof DragGrid){
                    otherAdapter.setLastVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    // getRemoveChannel is read before removeChannel, so the manager receives the
                    // channel while the adapter still holds it.
                    ChannelManager.getInstance().moveToOtherChannels(userAdapter.getRemoveChannel());
                    userAdapter.removeChannel();
                }else{
                    userAdapter.setLastVisible(true);
                    userAdapter.notifyDataSetChanged();
                    ChannelManager.getInstance().moveToUserChannels(otherAdapter.getRemoveChannel());
                    otherAdapter.removeChannel();
                }
                // Clearing the flag here, not when the tap starts, keeps a second move from
                // starting before this removal is applied.
                isDragging = false;
            }
        });

    }
    /**
     * The layer is a LinearLayout, so left and top margins place the view at the given coordinates
     * relative to the layer's top-left corner.
     */
    private View addToLayer(ViewGroup layer, View view, int[] location){
        layer.addView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = location[0];
        layoutParams.topMargin = location[1];
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * A fresh full-size layer is added on top of the decor view for each move, so the snapshot can
     * cross from one grid to the other without being clipped by either grid.
     */
    private ViewGroup createAnimLayer(){
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(layoutParams);
        decorView.addView(animLayout);
        return animLayout;
    }
    private ImageView createItemSnapshot(View view){
        // Destroying the old cache first makes the next getDrawingCache draw the cell as it looks
        // now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // createBitmap takes its own copy, so the image stays usable after the cache is disabled
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
    private void saveChannels(){
        // Stored channels are cleared once, then the user list and the other list are written in
        // that order from the adapters' current contents.
        ChannelManager.getInstance().clearChannels();
        ChannelManager.getInstance().saveChannels(userAdapter.getChannels());
        ChannelManager.getInstance().saveChannels(otherAdapter.getChannels());
    }
    @Override
    public void onBackPressed() {
        // Only the user adapter's change flag decides whether anything is saved; an unchanged user
        // list leaves storage and the result untouched.
        if(userAdapter.isListChanged()){
            saveChannels();
            setResult(RESULT_OK,new Intent(getApplicationContext(),MainActivity.class));
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }

    }

}
