/*
 * Applies a colour theme saved in private shared preferences to a context, and lets the saved
 * choice be changed. The constructor reads the stored name, maps it case-insensitively to one of
 * eleven styles, and falls back to the base AppTheme; as with any setTheme call, it has to run
 * before the context inflates its views. setNewThemeColor saves a new name and can recreate the
 * activity, so the constructor runs again and picks up the new style.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import me.twig.twigme.R;

public class ThemeColors {
    /**
     * The preference file name and key are shared by the constructor and setNewThemeColor, so both
     * always read and write the same entry.
     */
    private final static String NAME = "ThemeColors";
    private final static String KEY = "theme";

    public ThemeColors(Context context){
        SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String theme = prefs.getString(KEY, "default");
        // Lowercasing lets "Blue" and "BLUE" match; the missing-key default "default" or any
        // unknown name ends up as -1 and the base AppTheme.
        String lc = theme.toLowerCase();

        int themeInt;
        switch (lc){
            case "red":
                themeInt = 0;
                break;
            case "blue":
                themeInt = 1;
                break;
            case "yellow":
                themeInt = 2;
                break;
            case "orange":
                themeInt = 3;
                break;
            case "brown":
                themeInt = 4;
                break;
            case "purple":
                themeInt = 5;
                break;
            case "lime":
                themeInt = 6;
                break;
            case "pink":
                themeInt = 7;
                break;
            case "teal":
                themeInt = 8;
                break;
            case "grey":
                themeInt = 9;
                break;
            case "bluegrey":
                themeInt = 10;
                break;
            default:
                themeInt = -1;
                break;
        }

        // The second switch turns the index from the first into a style resource; -1 and any
        // unmatched value select AppTheme.
        switch (themeInt)
        {
            case 0:
                context.setTheme(R.style.AppThemeRed);
                break;
            case 1:
                context.setTheme(R.style.AppThemeBlue);
                break;
            case 2:
                context.setTheme(R.style.AppThemeYellow);
                break;
            case 3:
                context.setTheme(R.style.AppThemeOrange);
                break;
            case 4:
                context.setTheme(R.style.AppThemeBrown);
                break;
            case 5:
                context.setTheme(R.style.AppThemePurple);
                break;
            case 6:
                context.setTheme(R.style.AppThemeLime);
                break;
            case 7:
                context.setTheme(R.style.AppThemePink);
                break;
            case 8:
                context.setTheme(R.style.AppThemeTeal);
                break;
            case 9:
                context.setTheme(R.style.AppThemeGrey);
                break;
            case 10:
                context.setTheme(R.style.AppThemeBlueGrey);
                break;
            default:
                context.setTheme(R.style.AppTheme);
                break;
        }
    }

    /* Set the new Theme color */
    public static void setNewThemeColor(Activity currentActivity, String selectedThemeColor, boolean reloadCurrentActivity) {
        SharedPreferences prefs = currentActivity.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String oldTheme = prefs.getString(KEY, "default");
        SharedPreferences.Editor e = prefs.edit();
        e.putString(KEY, selectedThemeColor.trim());
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a recreated activity reading them right away sees the new theme.
        e.apply();

        // The comparison uses the untrimmed argument while the trimmed value is stored, so " red"
        // against a stored "red" counts as a change; "Red" against "red" also differs and
        // recreates even though the style is the same.
        if(reloadCurrentActivity && !oldTheme.equals(selectedThemeColor)) {
            currentActivity.recreate();
        }
    }
}
