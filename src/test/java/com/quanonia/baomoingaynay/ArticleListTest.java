/*
 * Tests the article list and the screens reached from it: paging on scroll, refresh that adds or
 * replaces articles, saved articles with their delete dialog, articles without a source, and the
 * read history. Each test serves articles built by article() and waits for rows. It then acts
 * through menu clicks, row taps and list layouts, and checks rows, toasts, preferences and the
 * requests the server recorded.
 */
package com.quanonia.baomoingaynay;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;
import com.quanonia.baomoingaynay.model.ArticleGroup;
import com.quanonia.baomoingaynay.sqlite.DbHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import newsapi.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ArticleListTest extends AppTestBase {

    String itemId(int position) {
        // Each list item is a group, and its first article's id identifies the row.
        return ((ArticleGroup) list().getItemAtPosition(position)).articles.get(0).id;
    }

    static void layoutAt(ListView list, int position) {
        // setSelection alone moves nothing until a layout pass. Measuring and laying out at the
        // current size applies the new position, so the list's scroll callbacks run.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Scrolls to the end of the list, as a user does, until it holds count rows. */
    void scrollUntil(int count) {
        waitUntil(() -> {
            // Each round lays out at the last row and the next-to-last row, so every round moves
            // the list and triggers scroll callbacks again as pages arrive.
            layoutAt(list(), list().getCount() - 1);
            layoutAt(list(), list().getCount() - 2);
            return list().getCount() == count;
        });
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPageOnceAndAgainAfterAReplacingRefresh() throws Exception {
        // There are 60 articles. The first page fills 50 rows, as the wait below shows, so page 2
        // brings the other 10.
        JsonObject[] articles = new JsonObject[60];
        for (int i = 0; i < articles.length; i++) {
            articles[i] = article(String.valueOf(i + 1), "a");
        }
        serve(articles);
        start(null);
        waitUntil(() -> list().getCount() == 50);

        // Two scroll callbacks before the page can come back.
        layoutAt(list(), 49);
        // Both callbacks come before page 2 returns, so any duplicate request would show up in the
        // count below.
        layoutAt(list(), 48);
        waitUntil(() -> list().getCount() == 60);

        assertEquals("51", itemId(50));
        assertEquals(1, server.requests.stream().filter(r -> r.contains("page=2")).count());

        // A refresh that replaces the whole list pages from page 2 again.
        for (int i = 0; i < articles.length; i++) {
            // Ids 101 to 160 share none with the old list, so the refresh has to replace it rather
            // than add in front.
            articles[i] = article(String.valueOf(i + 101), "a");
        }
        serve(articles);
        shadowOf(activity).clickMenuItem(R.id.btnRefresh);
        // Going back to 50 rows with 101 first shows that the old 60 rows were dropped.
        waitUntil(() -> list().getCount() == 50 && "101".equals(itemId(0)));
        scrollUntil(60);
        // 151 at position 50 means page 2 of the new data was fetched after the replace.
        assertEquals("151", itemId(50));
    }

    @Test
    public void pagingGoesOnAfterAFailedPageAndAPageOfShownArticles() throws Exception {
        JsonObject[] articles = new JsonObject[110];
        for (int i = 0; i < articles.length; i++) {
            // Page 2 repeats page 1; page 3 holds articles 51 to 60.
            articles[i] = article(String.valueOf(i < 100 ? i % 50 + 1 : i - 49), "a");
        }
        serve(articles);
        start(null);
        waitUntil(() -> list().getCount() == 50);
        // With the server down, the page-2 request fails, and the failure shows as the
        // txtCanNotLoadData toast.
        server.stop();
        layoutAt(list(), 49);
        waitUntil(() -> activity.getString(R.string.txtCanNotLoadData).equals(ShadowToast.getTextOfLatestToast()));

        // A new server on the same file returns the same 110 articles.
        server = new NewsServer(dataFile);
        server.start();
        // Reaching 60 rows with 51 at position 50 means page 2, whose articles were all already
        // shown, added nothing and paging went on to page 3.
        scrollUntil(60);

        assertEquals("51", itemId(50));
    }

    @Test
    public void refreshPutsNewArticlesInFront() throws Exception {
        serve(article("1", "a"), article("2", "a"));
        startWithList(2);
        // Two new articles come ahead of the two already listed.
        serve(article("3", "a"), article("4", "a"), article("1", "a"), article("2", "a"));

        shadowOf(activity).clickMenuItem(R.id.btnRefresh);
        waitUntil(() -> list().getCount() == 4);

        // The new articles go first in server order, and the old 1 and 2 follow them.
        assertEquals("3", itemId(0));
        assertEquals("4", itemId(1));
        assertEquals("Dữ liệu đã được cập nhật", ShadowToast.getTextOfLatestToast());

        // A second refresh with unchanged data keeps 4 rows and shows the toast saying there is
        // nothing newer.
        shadowOf(activity).clickMenuItem(R.id.btnRefresh);
        waitUntil(() -> "Chưa có tin mới hơn".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list().getCount());
    }

    @Test
    public void savedArticlesOpenFromTheirContentAndAreDeletedOnYes() throws Exception {
        serve(article("1", "a"), article("2", "a"));
        startWithList(2);
        openRow(1);
        // This saves article 2, the row just opened.
        shadowOf(activity).clickMenuItem(R.id.btnSave);
        back();
        // With no server, the saved list and the reopened article have to come from what was
        // saved. Clearing the field stops the @After method from stopping the server again.
        server.stop();
        server = null;

        shadowOf(activity).clickMenuItem(R.id.menuSavedArc);
        idle(0);
        ListView saved = (ListView) activity.findViewById(R.id.listSavedArticles);
        // getChildCount counts laid-out rows, which equals the item count for a list this short.
        assertEquals(1, saved.getChildCount());
        assertEquals("Tin số 2", rowTitle(saved, 0, R.id.title));

        saved.performItemClick(saved.getChildAt(0), 0, 0);
        waitUntil(() -> shown() instanceof ViewArcFragment && articleText().contains("Hết tin 2"));
        back();
        saved = (ListView) activity.findViewById(R.id.listSavedArticles);

        shadowOf(activity).clickMenuItem(R.id.btnDeleteSavedArc);
        // The negative button keeps the saved article, as the unchanged count shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(1, saved.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.btnDeleteSavedArc);
        // The positive button removes the article. The savedArc preference ends up absent, not
        // holding an empty array.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, saved.getChildCount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("savedArc", null));
        assertEquals(activity.getString(R.string.txt_deletedsavedarc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articlesWithoutSourceShowAsRelatedAndSaved() throws Exception {
        JsonObject first = article("1", "a");
        JsonObject second = article("2", "a");
        // Even with no source, the wait below finds a related row at the end of the article, and
        // the saved list still shows the title.
        first.remove("source");
        second.remove("source");
        serve(first, second);
        startWithList(2);
        openRow(0);
        waitUntil(() -> articleViews().getChildAt(articleViews().getChildCount() - 1).findViewById(R.id.title) != null);
        shadowOf(activity).clickMenuItem(R.id.btnSave);
        back();

        shadowOf(activity).clickMenuItem(R.id.menuSavedArc);
        idle(0);
        ListView saved = (ListView) activity.findViewById(R.id.listSavedArticles);
        assertEquals("Tin số 1", rowTitle(saved, 0, R.id.title));
    }

    @Test
    public void historyListsEachReadArticleOnceNewestFirst() throws Exception {
        serve(article("1", "a"), article("2", "a"));
        startWithList(2);
        // Opens article 1, then 2, then 1 again.
        openRow(0);
        back();
        openRow(1);
        back();
        openRow(0);
        back();

        // There are two entries, not three, and the list below shows 2 above 1. Reopening 1 last
        // neither adds a row nor moves it to the top.
        assertEquals(2, DbHelper.getInstance().getReadHistory().size());
        shadowOf(activity).clickMenuItem(R.id.menuHistoryArc);
        idle(0);
        ListView history = (ListView) activity.findViewById(R.id.listSavedArticles);
        assertEquals(2, history.getChildCount());
        assertEquals("Tin số 2", rowTitle(history, 0, R.id.title));
        assertEquals("Tin số 1", rowTitle(history, 1, R.id.title));

        // The top history row opens article 2 from the history screen.
        history.performItemClick(history.getChildAt(0), 0, 0);
        waitUntil(() -> shown() instanceof ViewArcFragment && articleText().contains("Hết tin 2"));
    }
}
