/*
 * Reads the image URLs, the optional captions and the optional JSON actions from the intent once.
 * A ViewPager adapter then builds one ImageDetailFragment per URL on demand and opens at the
 * requested page. The actions are decoded a single time, and the same array goes to every page.
 */
package me.twig.twigme.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import me.twig.twigme.R;
import me.twig.twigme.fragments.ImageDetailFragment;
import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * An image card's images full size, one ImageDetailFragment page each, opened on the tapped one.
 * Extras: "imageUrls", "imageCaptions" (one a page, or none), "imageActions" (the card's image
 * actions as JSON, shown on every page, or none) and "position".
 */
public class ImageDetailActivity extends BaseActivity {
    /**
     * "imageUrls" has to be present: getCount and getItem read it without a null check.
     */
    public static final String EXTRA_IMAGE_URLS = "imageUrls";
    public static final String EXTRA_IMAGE_CAPTIONS = "imageCaptions";
    public static final String EXTRA_IMAGE_ACTIONS = "imageActions";
    public static final String EXTRA_POSITION = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        final String[] captions = getIntent().getStringArrayExtra(EXTRA_IMAGE_CAPTIONS);
        String actionsJson = getIntent().getStringExtra(EXTRA_IMAGE_ACTIONS);
        // A missing actions extra leaves actions null, which every page receives as is.
        final InputWidgetDataSource[] actions = actionsJson == null ? null : new Gson().fromJson(actionsJson, InputWidgetDataSource[].class);

        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Captions may be missing or shorter than the URLs. A page past their end gets
                // none; for example, three URLs with two captions leave page 2 without a caption.
                String caption = captions != null && position < captions.length ? captions[position] : null;
                return ImageDetailFragment.newInstance(urls[position], caption, actions);
            }

            @Override
            public int getCount() {
                return urls.length;
            }
        });
        // Passing false skips the scroll animation, so the pager opens straight on the tapped
        // image. A missing extra opens the first.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
    }
}
