/*
 * Fetches a tag's cards and shows them under the toolbar. onCreate passes the intent's url,
 * method, jsondata and tagid extras to fetchCards. fetchCards builds the request body and shows
 * the spinner. On reply it either puts a CardsListFragment made from the response text into the
 * fragment container, or shows the failure message.
 */
package me.twig.twigme.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

/**
 * The card page of a scanned tag: posts the tag id ("tagId", added to "jsondata") to "url" with
 * "method" and shows the cards of the reply.
 */
public class ShowCardsActivity extends BaseActivity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Constants.APP_NAME);
        progressBar = findViewById(R.id.progress_spinner);
        fetchCards(getIntent().getStringExtra("url"), getIntent().getStringExtra("method"),
                getIntent().getStringExtra("jsondata"), getIntent().getStringExtra("tagid"));
    }

    private void fetchCards(String url, String method, String jsonData, String tagId) {
        JSONObject body;
        try {
            // A null or blank jsondata starts from an empty object. For example, {"a":1} with tag
            // T1 becomes {"a":1,"tagId":"T1"}. A null tag id leaves no tagId key, since org.json's
            // put removes the name for a null value.
            body = jsonData == null || jsonData.trim().isEmpty() ? new JSONObject() : new JSONObject(jsonData);
            body.put("tagId", tagId);
        } catch (JSONException e) {
            Log.e("TwigMe", "Not JSON: " + jsonData);
            // JSON that cannot be parsed sends an empty body, so the tag id is dropped as well.
            body = new JSONObject();
        }
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        TwigmeAPI.fetch(this, url, method, body.toString(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                progressBar.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, CardsListFragment.createInstance(result.getResponseText(), false, false, -1))
                        .commit();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                progressBar.setVisibility(View.GONE);
                Utils.showToast(ShowCardsActivity.this, "" + result.getFailureMessage());
            }
        });
    }
}
