package me.twig.twigme.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.twig.twigme.helpers.ThemeColors;

/**
 * The base of the app's activities: it applies the stored theme colour before the activity
 * inflates its views.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThemeColors(this);
        super.onCreate(savedInstanceState);
    }
}
