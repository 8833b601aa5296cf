/*
 * Opens a full-screen pager with a black background over the image links passed in the "imagelist"
 * extra and starts on the page of the "startlink" extra. Each page is an ImageView that Picasso
 * fills from its link. If the list lacks the start link, the link is put at the front, so indexOf
 * always finds a page to open on.
 */
package com.quanonia.baomoingaynay;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanonia.baomoingaynay.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the images of an article one at a time, starting at the tapped one; a swipe moves through
 * the list.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> imageList = getIntent().getStringArrayListExtra("imagelist");
        String startLink = getIntent().getStringExtra("startlink");
        // An image tapped before it finished loading is not in the list yet.
        if (!imageList.contains(startLink)) {
            // Inserting at index 0 makes indexOf below return 0, so the pager opens on the first
            // page. For example, list [a, b] with start c becomes [c, a, b].
            imageList.add(0, startLink);
        }

        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(getResources().getColor(R.color.black));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView that instantiateItem returns, so identity is
                // the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewActivity.this);
                Picasso.with(getApplicationContext()).load(imageList.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter so there are pages to select. With photo2 in [photo1, photo2]
        // it selects page 1, as the viewer test checks.
        viewPager.setCurrentItem(imageList.indexOf(startLink));
        setContentView(viewPager);
    }
}
