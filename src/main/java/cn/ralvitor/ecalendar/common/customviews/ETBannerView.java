package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner carousel: pages of images (setImages) or given views (setADCustomView) that turn by
 * themselves every setADLongTime milliseconds while the banner is on screen. The listener hears
 * each page change; an attached ad layout is checked for exposure then.
 */
public class ETBannerView extends FrameLayout {
    private final ViewPager pager;
    private final List<View> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 5000L;
    private IndicatorListener indicatorListener;
    private ETADLayout adLayout;

    public interface IndicatorListener {
        void onIndicatorChanged(int position);

        /** A page was tapped. */
        void onItemClick(int position);
    }

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1 && isOnScreen()) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            handler.postDelayed(this, interval);
        }
    };

    public ETBannerView(Context context) {
        this(context, null);
    }

    public ETBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                if (page.getParent() != null) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                // A page without its own click action tells the listener that it was tapped.
                if (!page.hasOnClickListeners()) {
                    page.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (indicatorListener != null) {
                                indicatorListener.onItemClick(position);
                            }
                        }
                    });
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    indicatorListener.onIndicatorChanged(position);
                }
                if (adLayout != null) {
                    adLayout.checkExposure(AppConstants.screenHeight, AppConstants.screenWidth);
                }
            }
        });
    }

    private boolean isOnScreen() {
        return isShown() && getGlobalVisibleRect(new Rect());
    }

    /** How long each page stays, in milliseconds. */
    public void setADLongTime(long interval) {
        this.interval = interval;
    }

    public void setIndicatorListener(IndicatorListener listener) {
        indicatorListener = listener;
    }

    /** One page for each image url; placeholderResId shows while one loads (0: none). */
    public void setImages(List<String> urls, int placeholderResId) {
        List<View> views = new ArrayList<>();
        for (String url : urls) {
            ETNetworkImageView image = new ETNetworkImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.loadImage(url, placeholderResId);
            views.add(image);
        }
        setPages(views);
    }

    public void setADCustomView(View[] views) {
        List<View> list = new ArrayList<>();
        for (View view : views) {
            list.add(view);
        }
        setPages(list);
    }

    private void setPages(List<View> views) {
        pages.clear();
        pages.addAll(views);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    /**
     * The banner sits in the header of a list: it turns only while scrolled into view, which
     * isOnScreen checks at each turn.
     */
    public void attachToListView(ViewGroup header, AbsListView listView) {
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    /** The ad layout whose exposure is checked at each page change. */
    public void attachAdLayout(ETADLayout adLayout, AbsListView listView) {
        this.adLayout = adLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!pages.isEmpty()) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }
    }
}
