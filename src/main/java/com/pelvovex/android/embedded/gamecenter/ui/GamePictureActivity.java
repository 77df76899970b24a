/*
 * Shows a set of game screenshots full-screen in a swipeable pager, with a row of dots beneath
 * that marks the current page. onCreate looks up the views, then initDate builds an image loader,
 * reads the starting position and the screenshot list from the intent extras, and creates one page
 * ImageView and one dot per screenshot. setViewPager then attaches the adapter and the page
 * listener and jumps to the starting page. pageViews and imageViews are filled in the same loop,
 * so index i in both lists refers to the same screenshot, and the adapter and the listener both
 * rely on that.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.ScreenShotInfo;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;

/**
 * 
 * 描述：游戏截图大图显示Activity
 */
public class GamePictureActivity extends Activity {
    /**
     * Index of the page to open first, read from the "position" extra; it stays 0 when there are
     * no extras, and it also decides which dot starts focused.
     */
    private int picPosition; // 哪一页
    private ViewPager viewPager;
    private ViewGroup viewPoints;
    private ImageView imageView;
    /**
     * Pages are built once and handed to the adapter, so the pager adds and removes these same
     * views instead of creating new ones.
     */
    private ArrayList<ImageView> pageViews;
    /**
     * One indicator dot per page, kept parallel to pageViews.
     */
    private ArrayList<ImageView> imageViews;
    private ArrayList<ScreenShotInfo> infos;
    /**
     * Loader that fills each page's ImageView from its screenshot URL, decoding at 128dp square,
     * showing empty_photo while loading and backed by the application's file cache.
     */
    private JPBitmapCacheWork imageFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamepicture);
        // findViews must run first because initDate adds dots into viewPoints, and setViewPager
        // must run last because the adapter reads pageViews.
        findViews();
        initDate();
        setViewPager();
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
    }

    @SuppressWarnings("unchecked")
    private void initDate() {
        // 初始化图片加载组件
        JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(this, DensityUtils.dipTopx(this,
                128), DensityUtils.dipTopx(this, 128));
        JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
        taBitmapCallBackHanlder.setLoadingImage(this, R.drawable.empty_photo);
        imageFetcher = new JPBitmapCacheWork(this);
        imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
        imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
        imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
        // 得到数据数据
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            picPosition = bundle.getInt("position");
            // The cast is unchecked because getSerializable only returns a Serializable.
            infos = (ArrayList<ScreenShotInfo>) bundle.getSerializable("infos");
        }

        // 初始化
        pageViews = new ArrayList<ImageView>();
        imageViews = new ArrayList<ImageView>();
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            // The imageView field is reused as scratch: it holds the page here, then the dot
            // below.
            imageView = new ImageView(this);
            imageFetcher.loadFormCache(infos.get(i).getPicurl(), imageView);
            pageViews.add(imageView);

            // 下面的 view's
            imageViews.add(new ImageView(this));
            imageView = imageViews.get(i);
            // Example: with position 2 and four screenshots, dots 0, 1 and 3 get dot_normal and
            // dot 2 gets dot_focused, which matches the page that setViewPager selects.
            if (i == picPosition)
                imageView.setBackgroundResource(R.drawable.dot_focused);
            else
                imageView.setBackgroundResource(R.drawable.dot_normal);

            // Each dot is 16dp square.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dipTopx(this, 16), DensityUtils.dipTopx(this, 16));
            lp.setMargins(DensityUtils.dipTopx(this, 8), 0, 8, 0);
            imageView.setLayoutParams(lp);
            viewPoints.addView(imageView);
        }
    }

    private void setViewPager() {
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Runs after the adapter is set so that the page exists; the dots already show this page
        // as focused from initDate.
        viewPager.setCurrentItem(picPosition);
    }

    /**
     * Serves the prebuilt views, and the object returned for a page is the view itself, which is
     * why isViewFromObject compares by identity.
     */
    class GuidePageAdapter extends PagerAdapter {

        /**
         * Only detaches the view from the pager; the ImageView stays in pageViews and is added
         * again when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public int getItemPosition(Object paramObject) {
            return super.getItemPosition(paramObject);
        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Moves the focus mark by resetting every dot, so dot i is focused only when i equals the
         * selected page.
         */
        @Override
        public void onPageSelected(int position) {
            int size = imageViews.size();
            for (int i = 0; i < size; i++) {
                if (position == i) {
                    imageViews.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    imageViews.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }

    }
}
