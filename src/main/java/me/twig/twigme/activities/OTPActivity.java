package me.twig.twigme.activities;

public class OTPActivity extends BaseActivity {
}
