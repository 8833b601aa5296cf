/*
 * Sets up the app's single activity. It records the screen width into Common and installs the
 * shared DbHelper over the read-history database. On a first start it adds the article list under
 * the tag "mainFragment". Menu actions go to whichever fragment is on top of content_frame:
 * refresh goes to the tagged list, and save and share go to a shown article. Zoom and night mode
 * flip stored preferences and then ask the shown views to redraw. The saved and history lists are
 * pushed over the current screen with a back-stack entry, so Back returns to it.
 */
package com.quanonia.baomoingaynay;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.quanonia.baomoingaynay.base.BaseActivity;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.fragment.ListArticleFragment;
import com.quanonia.baomoingaynay.fragment.ListHistoryArcticleFragment;
import com.quanonia.baomoingaynay.fragment.ListSavedArcticleFragment;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;
import com.quanonia.baomoingaynay.sqlite.ArticleReaderDbHelper;
import com.quanonia.baomoingaynay.sqlite.DbHelper;

/**
 * Hosts every screen in content_frame, starting with the popular-article list.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This is set before the list fragment is added below.
        Common.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The shared DbHelper is replaced on every onCreate, including after a recreate, with a
        // new helper bound to this activity.
        DbHelper.setInstance(new DbHelper(new ArticleReaderDbHelper(this)));

        // After a recreate, the fragment manager restores the fragments it had, so adding the list
        // again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new ListArticleFragment(), "mainFragment")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the list up by tag rather than by container lets it be found while another
        // screen covers it on the back stack.
        ListArticleFragment mainFragment = (ListArticleFragment) fragmentManager.findFragmentByTag("mainFragment");
        // The fragment on top of content_frame is the one the user sees.
        Fragment shownFragment = fragmentManager.findFragmentById(R.id.content_frame);
        // This is null whenever the screen on top is not an article.
        ViewArcFragment viewArcFragment = shownFragment instanceof ViewArcFragment ? (ViewArcFragment) shownFragment : null;

        switch (item.getItemId()) {
            case R.id.btnRefresh:
                mainFragment.refreshList();
                return true;
            case R.id.btnSave:
                viewArcFragment.savearc();
                return true;
            case R.id.btnShare:
                viewArcFragment.shareArc();
                return true;
            case R.id.btnZoom:
                // Only two sizes exist. The default 20 (used when nothing is stored) becomes 24,
                // and any other value, including 24, becomes 20.
                int textSize = PreferenceManager.getDefaultSharedPreferences(this).getInt("setting_textsize", 20);
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("setting_textsize", textSize == 20 ? 24 : 20)
                        .commit();
                // This rebuilds the options menu so the zoom item's icon can follow the new size,
                // as the zoom test checks.
                supportInvalidateOptionsMenu();
                // The article is re-rendered from content it already holds, so the change shows
                // without a new download. This step is skipped until the content has arrived.
                if (viewArcFragment != null && viewArcFragment.getArticle().content != null) {
                    viewArcFragment.renderView(viewArcFragment.getArticle().content);
                }
                return true;
            case R.id.menuSavedArc:
                showScreen(new ListSavedArcticleFragment(), "listSavedArcFragment");
                return true;
            case R.id.menuHistoryArc:
                showScreen(new ListHistoryArcticleFragment(), "listHistoryArcFragment");
                return true;
            case R.id.menuNightView:
                // Night view counts as on when the preference is unset, so the first tap turns it
                // off.
                boolean isNightView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_is_night_view", true);
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("setting_is_night_view", !isNightView)
                        .commit();
                // Each screen that exists is told to redraw. The list may still be on the back
                // stack behind an article.
                if (mainFragment != null) {
                    mainFragment.changeViewMode();
                }
                if (viewArcFragment != null) {
                    viewArcFragment.changeViewMode();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * replace removes the current screen's view, and addToBackStack lets Back restore it. The
     * back-stack entry has no name because nothing pops to it by name.
     */
    private void showScreen(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
