/*
 * Feeds the home ViewPager with one centre-cropped ImageView per banner; each page loads its image
 * and, when tapped, opens the banner's book id in BookDetailsActivity. Pages are plain views added
 * to and removed from the container, and the view itself is the key object that isViewFromObject
 * compares.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletor.readdog.entity.BannerEntity;
import com.torletor.readdog.utils.PicLoadingUtils;

import java.util.List;

/**
 * 首页轮播图，点击进入书籍详情
 */
public class HomeBannerAdapter extends PagerAdapter {
    private Context context;
    private List<BannerEntity> banners;

    public HomeBannerAdapter(Context context, List<BannerEntity> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built fresh on each call and nothing is cached, so destroyItem only has to
        // remove the view.
        final BannerEntity banner = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        PicLoadingUtils.displayImage(banner.getImgUrl(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryAdapter.openBook(v, banner.getId());
            }
        });
        // PagerAdapter expects the page added here; the returned view is the object later passed
        // to isViewFromObject and destroyItem.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
