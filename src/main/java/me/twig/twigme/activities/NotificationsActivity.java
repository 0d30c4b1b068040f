package me.twig.twigme.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import me.twig.twigme.R;
import me.twig.twigme.fragments.CardNotificationsGroupFragment;
import me.twig.twigme.util.Utils;

/**
 * The notifications screen that MainActivity's top bar opens for a result
 * (Constants.REQUEST_NOTIFICATIONS): the stored notifications in CardNotificationsGroupFragment,
 * grouped or in one list. Pulling down reads them again. A notification picked in the grouped
 * list comes back to MainActivity as the result ("url", "method", "jsondata", "businessTagID").
 */
public class NotificationsActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private CardNotificationsGroupFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.notifications);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.initView();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        fragment = CardNotificationsGroupFragment.createInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void enableSwipeToRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Closes the screen, handing MainActivity the page to open.
     */
    public void exitScreen(String url, String method, String jsonData, String businessId) {
        Intent result = new Intent();
        result.putExtra("url", url);
        result.putExtra("method", method);
        result.putExtra("jsondata", jsonData);
        result.putExtra("businessTagID", businessId);
        setResult(RESULT_OK, result);
        finish();
    }
}
