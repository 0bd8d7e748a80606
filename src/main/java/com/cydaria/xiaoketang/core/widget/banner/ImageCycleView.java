/*
 * Stacks a ViewPager with a row of indicator dots along its bottom, fed by a list of image URLs.
 * setImageResources copies the list, installs a fresh adapter and rebuilds the dots; the adapter
 * loads each page with Picasso and passes clicks to the listener. Auto paging uses one delayed
 * Runnable posted on this view. startCycle clears any pending post and reposts only while attached
 * and with more than one image. Page selection, scroll idle and attach all call startCycle, while
 * dragging and detach cancel the pending post.
 */
package com.cydaria.xiaoketang.core.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.image.PicassoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告栏：左右滑动的图片，底部圆点指示当前页，多于一张时每隔几秒自动翻页。
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long CYCLE_DELAY = 4000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorArea;
    private List<String> imageUrlList = new ArrayList<String>();
    private ImageCycleViewListener listener;
    /**
     * Tracks window attachment, so no task is posted while the view is not in a window.
     */
    private boolean attached;

    /**
     * Advances one page with a smooth scroll and wraps at the end: with 3 images, page 2 goes to
     * (2+1)%3 = 0. It is posted only when the list has more than one entry, so the modulo never
     * divides by 0.
     */
    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // 翻页后 onPageSelected 会安排下一次
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrlList.size(), true);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorArea = new LinearLayout(context);
        indicatorArea.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_banner_dot_margin) * 2;
        indicatorArea.setPadding(padding, padding, padding, padding);
        addView(indicatorArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Selection both moves the highlighted dot and restarts the timer, so the delay always
        // counts from the latest page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
                startCycle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 手指拖动时暂停自动翻页
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Cancels the pending turn while the user drags; settling back to idle reposts
                    // it.
                    removeCallbacks(cycleTask);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startCycle();
                }
            }
        });
    }

    /**
     * 设置要显示的图片地址，替换原有的图片，并回到第一张
     */
    public void setImageResources(List<String> imageUrlList, ImageCycleViewListener listener) {
        // A copy is kept so that later changes to the caller's list cannot put getCount out of
        // step with the pages; null becomes an empty list.
        this.imageUrlList = imageUrlList == null ? new ArrayList<String>() : new ArrayList<String>(imageUrlList);
        this.listener = listener;
        // A new adapter on each call drops the old pages and starts the pager over from the first
        // page.
        viewPager.setAdapter(new ImagePagerAdapter());
        indicatorArea.removeAllViews();
        // A single image, or none, gets no dots, and selectIndicator then has nothing to mark.
        if (this.imageUrlList.size() > 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.widget_banner_dot_size);
            int margin = getResources().getDimensionPixelSize(R.dimen.widget_banner_dot_margin);
            for (int i = 0; i < this.imageUrlList.size(); i++) {
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.widget_banner_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, 0, margin, 0);
                indicatorArea.addView(dot, params);
            }
        }
        // Highlights dot 0 directly, because installing a new adapter may not fire onPageSelected.
        selectIndicator(0);
        startCycle();
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorArea.getChildCount(); i++) {
            indicatorArea.getChildAt(i).setSelected(i == position);
        }
    }

    private void startCycle() {
        // Removing first keeps at most one task pending, even when several triggers arrive close
        // together, such as onPageSelected and then scroll idle after a swipe.
        removeCallbacks(cycleTask);
        if (attached && imageUrlList.size() > 1) {
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Cancelling here stops the posted task from running after the view has left the window.
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final String imageUrl = imageUrlList.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null or empty URL skips Picasso and leaves a blank ImageView, yet the listener
            // below still receives it.
            if (!TextUtils.isEmpty(imageUrl)) {
                PicassoTools.getPicasso(getContext()).load(imageUrl).into(imageView);
            }
            if (listener != null) {
                listener.displayImage(imageUrl, imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the adapter index captured when the page was created,
                        // matching the index in the list given to setImageResources.
                        listener.onImageClick(imageUrl, position, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图片的回调
     */
    public interface ImageCycleViewListener {

        /**
         * 图片已交给 imageView 加载后调用，可在此做额外处理
         */
        void displayImage(String imageURL, ImageView imageView);

        /**
         * 点击了第 position 张图片
         */
        void onImageClick(String imageUrl, int position, View imageView);
    }
}
