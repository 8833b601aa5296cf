/*
 * Checks the first screen: with two served articles, the fragment tagged mainFragment is a
 * ListArticleFragment whose rows show titles and sources; after start(null), the can-not-load
 * toast appears and the list holds no items.
 */
package com.quanonia.baomoingaynay;

import com.quanonia.baomoingaynay.fragment.ListArticleFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsThePopularArticles() throws Exception {
        serve(article("1", "a"), article("2", "b"));
        startWithList(2);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mainFragment") instanceof ListArticleFragment);
        assertEquals("Tin số 1", rowTitle(list(), 0, R.id.titleLeft));
        assertEquals("Tin số 2", rowTitle(list(), 1, R.id.titleLeft));
        assertEquals("Báo b-Thời sự", rowTitle(list(), 1, R.id.sourceLeft));
    }

    @Test
    public void startWithoutServerShowsCanNotLoadData() {
        start(null);

        // The toast is compared with the string resource rather than a literal, so the check
        // follows the app's own wording.
        waitUntil(() -> activity.getString(R.string.txtCanNotLoadData).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list().getCount());
    }
}
