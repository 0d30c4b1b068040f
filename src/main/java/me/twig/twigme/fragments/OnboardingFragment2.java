/*
 * Onboarding page that only inflates onboarding_screen2, taking no arguments and keeping no state.
 */
package me.twig.twigme.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import me.twig.twigme.R;

public class OnboardingFragment2 extends Fragment
{

    public OnboardingFragment2() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the host adds the returned view itself.
        View view = inflater.inflate(R.layout.onboarding_screen2, container, false);
        return view;
    }
}
