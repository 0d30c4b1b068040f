/*
 * Runs a four-page onboarding pager. Next moves one page forward and becomes Done on the last
 * page. There, Done calls finishOnboarding, as Skip does from any page; it stores the completion
 * flag and opens the sign-in screen in place of this one.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.twig.twigme.R;
import me.twig.twigme.fragments.OnboardingFragment1;
import me.twig.twigme.fragments.OnboardingFragment2;
import me.twig.twigme.fragments.OnboardingFragment3;
import me.twig.twigme.fragments.OnboardingFragment4;

/**
 * The onboarding pages that AuthenticationActivity.initOnboarding opens once. Skip, or Next on the
 * last page, marks onboarding complete in the preferences that initOnboarding reads and returns to
 * the sign-in screen.
 */
public class OnboardingActivity extends BaseActivity {

    private ViewPager pager;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        pager = findViewById(R.id.onboardingPager);
        // The fragments are built once here. The adapter's getItem is asked for a page only when
        // the fragment manager holds none for that position, and the behaviour flag resumes only
        // the page on screen.
        final Fragment[] pages = {new OnboardingFragment1(), new OnboardingFragment2(), new OnboardingFragment3(), new OnboardingFragment4()};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        btnNext = findViewById(R.id.btnNext);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With four pages, index 3 is the last, so it shows Done and every other page
                // shows Next.
                btnNext.setText(position == pages.length - 1 ? R.string.done : R.string.next);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On pages 0 to 2 the button advances by one; on page 3 the same button ends
                // onboarding.
                if (pager.getCurrentItem() < pages.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    finishOnboarding();
                }
            }
        });
        findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
    }

    private void finishOnboarding() {
        // apply stores the flag without blocking the click; the stored true is what the sign-in
        // screen's check reads afterwards.
        getSharedPreferences("my_preferences", MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).apply();
        startActivity(new Intent(this, AuthenticationActivity.class));
        // Finishing removes this screen from the back stack, so Back from sign-in does not return
        // to the pages.
        finish();
    }
}
