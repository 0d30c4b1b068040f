/*
 * Shows a report passed gzip-compressed in the "TABLE" extra. When it decodes to a TableModal with
 * right headers and cell data it is drawn directly as a Table view; otherwise the same bytes are
 * read as a TableReportTabsModel and shown through a TableReportPagerFragment. isTabularView
 * records which path was taken so back handling can differ.
 */
package me.twig.twigme.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.twig.libs.table.Table;
import me.twig.twigme.R;
import me.twig.twigme.fragments.TableReportPagerFragment;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.util.Utils;

public class TableReportActivity extends AppCompatActivity {

    TableModal tableModal;
    TableReportTabsModel tableReportTabsModel;
    boolean isTabularView = false;
    String userContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The full-screen flag goes on the window before super.onCreate and before any content
        // view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        try {
            tableModal = new Gson().fromJson(Utils.ungzip(getIntent().getExtras().getByteArray("TABLE")), TableModal.class);
            // userContext defaults to an empty string when the extra is absent; if decoding above
            // throws, this line is skipped and it stays null.
            userContext = getIntent().hasExtra("userContext") ? getIntent().getStringExtra("userContext") : "";
        } catch (Exception e){
            e.printStackTrace();
        }

        // A decoding failure leaves tableModal null, which also routes to the tabbed layout.
        if(tableModal != null && tableModal.getRightHeaders() != null && tableModal.getRightCellsData() != null) {
            Table t = new Table(this,tableModal);
            setContentView(t);
        } else {
            try {
                isTabularView = true;
                setContentView(R.layout.activity_table_report_with_tabs);
                // The bytes are decompressed a second time; a null model or any exception shows a
                // toast through Utils.showToast with a null message.
                tableReportTabsModel = new Gson().fromJson(Utils.ungzip(getIntent().getExtras().getByteArray("TABLE")), TableReportTabsModel.class);

                if (tableReportTabsModel != null) {
                    initView();
                } else {
                    Utils.showToast(TableReportActivity.this, null);
                }
            } catch (Exception e){
                e.printStackTrace();
                Utils.showToast(TableReportActivity.this, null);
            }
        }
    }


    private void initView(){
        // Added to the back stack so onBackPressed can count the entry; commitAllowingStateLoss
        // lets the commit go ahead even after state was saved.
        FragmentTransaction fragmentManager = this.getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.fragment, TableReportPagerFragment.createInstance(tableReportTabsModel,userContext));
        fragmentManager.addToBackStack(null);
        fragmentManager.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if(!isTabularView){
            super.onBackPressed();
        } else {
            // The single entry added in initView, or none if it never ran, ends the activity.
            // super is not called, so that fragment is never popped into an empty container.
            if (this.getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            }
        }
        // Runs on every back press, including when the tabbed view stays open.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home arrow acts as back, but the item is not reported as handled; super's
                // result is returned.
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFragment keeps
     * them the same length.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentList.clear();
            fragmentTitleList.clear();
        }

        public void addFragment(Fragment fragment, String fragmentTitle) {
            fragmentList.add(fragment);
            fragmentTitleList.add(fragmentTitle);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // recreates all pages.
            return POSITION_NONE;
        }

    }

}
