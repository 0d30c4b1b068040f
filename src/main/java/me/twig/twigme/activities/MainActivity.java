package me.twig.twigme.activities;

public class MainActivity extends BaseActivity {
}
