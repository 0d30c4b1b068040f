package me.twig.twigme.activities;

public class OnboardingActivity extends BaseActivity {
}
