package me.twig.twigme.activities;

public class LoginGoogleActivity extends BaseActivity {
}
