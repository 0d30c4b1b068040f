package me.twig.twigme.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.twig.twigme.R;
import me.twig.twigme.fragments.HelpFragment;

/**
 * The help screen, opened by MainActivity the first time it opens after sign-in: a pager of
 * HelpFragment pages whose captions and pictures go round again after the last one.
 */
public class HelpActivity extends BaseActivity {
    /** How many times the pages repeat in the pager. */
    private static final int LOOPS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewPager pager = (ViewPager) findViewById(R.id.help_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = HelpFragment.newInstance(HelpActivity.this, position);
                // Full size: newInstance leaves "scale" out, and HelpFragment reads it as 0.
                fragment.getArguments().putFloat("scale", 1f);
                return fragment;
            }

            @Override
            public int getCount() {
                return HelpFragment.HELP_DRAWABLES.length * LOOPS;
            }
        });
    }
}
