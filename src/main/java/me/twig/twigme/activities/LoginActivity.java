package me.twig.twigme.activities;

public class LoginActivity extends BaseActivity {
}
