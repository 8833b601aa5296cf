/*
 * Tests the article screen: the order of its text and image views, a content load that fails,
 * related items, the hand-off to the image viewer, save, share, zoom and night mode. Most tests
 * serve a few articles and open a row with openRow. They then click items and check views,
 * preferences, toasts and the intents the activity started.
 */
package com.quanonia.baomoingaynay;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanonia.baomoingaynay.custom.ContentImageView;
import com.quanonia.baomoingaynay.custom.ContentTextView;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;
import com.quanonia.baomoingaynay.model.Article;
import com.quanonia.baomoingaynay.sqlite.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class ArticleViewTest extends AppTestBase {

    @Test
    public void tappingARowShowsTheArticleInReadingOrderAndKeepsItInHistory() throws Exception {
        serve(article("1", "a"));
        startWithList(1);

        ViewArcFragment fragment = openRow(0);

        // The fragment on top is the same one that is registered under "viewArcFragment".
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentByTag("viewArcFragment"));
        ViewGroup views = articleViews();
        // The views follow the content: text at 0, images at 1 and 3, text at 4. Index 2, between
        // the images, is not checked.
        assertEquals("Nội dung tin 1", ((TextView) views.getChildAt(0)).getText().toString().trim());
        assertEquals(ContentImageView.class, views.getChildAt(1).getClass());
        assertEquals(ContentImageView.class, views.getChildAt(3).getClass());
        assertEquals("Hết tin 1", ((TextView) views.getChildAt(4)).getText().toString().trim());
        // Opening the article adds it to the read history in the database.
        ArrayList<Article> history = DbHelper.getInstance().getReadHistory();
        assertEquals("1", history.get(0).id);
    }

    @Test
    public void anArticleEndingInAnImageOrInTextShowsAllItsText() throws Exception {
        JsonObject first = article("1", "a");
        JsonObject second = article("2", "a");
        // One article ends in an image and the other starts with one, which covers both edges of
        // the split into views.
        first.addProperty("content", "Đầu tin 1<img src=\"http://news-api.example/photo1.png\">");
        second.addProperty("content", "<img src=\"http://news-api.example/photo1.png\">Hết tin 2");
        serve(first, second);
        startWithList(2);

        list().getChildAt(0).findViewById(R.id.parentLeft).performClick();
        // openRow is not used here because article 1 has no "Hết tin" to wait for.
        waitUntil(() -> shown() instanceof ViewArcFragment && articleText().contains("Đầu tin 1"));
        assertEquals(ContentImageView.class, articleViews().getChildAt(1).getClass());
        back();
        openRow(1);
        // The text that follows the image is shown in full at index 2.
        assertEquals("Hết tin 2", ((TextView) articleViews().getChildAt(2)).getText().toString().trim());
    }

    @Test
    public void aFailedContentLoadShowsCanNotLoadData() throws Exception {
        serve(article("1", "a"));
        startWithList(1);
        // The list is already loaded, so with the server gone only the content request fails.
        server.stop();
        server = null;

        list().getChildAt(0).findViewById(R.id.parentLeft).performClick();

        // The error text appears in the webViewArticle view in place of the article.
        waitUntil(() -> shown() instanceof ViewArcFragment
                && activity.getString(R.string.txtCanNotLoadData).equals(
                ((TextView) shown().getView().findViewById(R.id.webViewArticle)).getText().toString()));
    }

    @Test
    public void relatedArticlesOfTheSameSiteOpenOnATap() throws Exception {
        // Articles 1 and 3 share site a. Article 2 is on site b and must not appear as related.
        serve(article("1", "a"), article("2", "b"), article("3", "a"));
        startWithList(3);
        openRow(0);

        waitUntil(() -> articleText().contains(activity.getString(R.string.txt_related))
                && articleViews().getChildAt(articleViews().getChildCount() - 1).findViewById(R.id.title) != null);
        View related = articleViews().getChildAt(articleViews().getChildCount() - 1);
        assertEquals("Tin số 3", ((TextView) related.findViewById(R.id.title)).getText().toString());
        // The five content views plus two more for the related part, the last of which is the row
        // for article 3.
        assertEquals(7, articleViews().getChildCount());

        related.performClick();
        waitUntil(() -> articleText().contains("Hết tin 3"));
        // The shown fragment now holds article 3.
        assertEquals("3", ((ViewArcFragment) shown()).getArticle().id);
    }

    @Test
    public void tappingAnImageShowsItInTheImageViewer() throws Exception {
        serve(article("1", "a"));
        startWithList(1);
        openRow(0);
        ContentImageView second = (ContentImageView) articleViews().getChildAt(3);
        // Waiting for both drawables makes the imagelist extra hold both links, because a link is
        // listed only once its image has loaded.
        waitUntil(() -> second.getDrawable() != null && ((ContentImageView) articleViews().getChildAt(1)).getDrawable() != null);

        second.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // startlink is the tapped image, and imagelist keeps the content order.
        assertEquals("http://news-api.example/photo2.png", intent.getStringExtra("startlink"));
        assertEquals(Arrays.asList("http://news-api.example/photo1.png", "http://news-api.example/photo2.png"),
                intent.getStringArrayListExtra("imagelist"));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // photo2 is at index 1 of the list, so the pager opens on its second page.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void saveKeepsTheArticleOnce() throws Exception {
        serve(article("1", "a"));
        startWithList(1);
        openRow(0);

        shadowOf(activity).clickMenuItem(R.id.btnSave);
        // Saving twice still leaves one entry, as the array length below checks.
        shadowOf(activity).clickMenuItem(R.id.btnSave);

        assertEquals("Đã lưu tin", ShadowToast.getTextOfLatestToast());
        String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("savedArc", null);
        // savedArc holds the saved articles as a JSON array of Article.
        Article[] articles = new com.google.gson.Gson().fromJson(saved, Article[].class);
        assertEquals(1, articles.length);
        assertEquals("1", articles[0].id);
    }

    @Test
    public void shareHandsOnTheSlugLinkOfTheTitle() throws Exception {
        JsonObject article = article("7", "a");
        // The accents, the colon and the exclamation mark test the slug. Accents are removed, each
        // other run of characters becomes one dash, and the id follows after a dash.
        article.addProperty("title", "Đường phố Hội An: rực rỡ đèn lồng!");
        serve(article);
        startWithList(1);
        openRow(0);

        shadowOf(activity).clickMenuItem(R.id.btnShare);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("http://news-site.example/bai-viet/duong-pho-hoi-an-ruc-ro-den-long-7",
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void zoomTogglesTheTextSizeAndItsIcon() throws Exception {
        serve(article("1", "a"));
        startWithList(1);
        openRow(0);

        // The stored size goes from 20 to 24 on the first tap and back to 20 on the second.
        shadowOf(activity).clickMenuItem(R.id.btnZoom);
        idle(0);

        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(activity).getInt("setting_textsize", 20));
        // The text view reports 24 here and 18 after the second tap, which are the rendered sizes
        // for stored values 24 and 20.
        assertEquals(24f, ((ContentTextView) articleViews().getChildAt(0)).getTextSize(), 0.01);
        // The menu was rebuilt after the toggle, so the icon for the larger size is ic_remove.
        assertEquals(R.drawable.ic_remove, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.btnZoom).getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.btnZoom);
        idle(0);

        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(activity).getInt("setting_textsize", 20));
        assertEquals(18f, ((ContentTextView) articleViews().getChildAt(0)).getTextSize(), 0.01);
        assertEquals(R.drawable.ic_add, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.btnZoom).getIcon()).getCreatedFromResId());
    }

    @Test
    public void nightModeRedrawsTheListAndTheArticle() throws Exception {
        serve(article("1", "a"));
        startWithList(1);
        // Night view is on before any toggle, because the preference defaults to true.
        int night = activity.getResources().getColor(R.color.main_layout_bg_night);
        int white = activity.getResources().getColor(R.color.white);
        assertEquals(night, ((ColorDrawable) list().getChildAt(0).getBackground()).getColor());

        shadowOf(activity).clickMenuItem(R.id.menuNightView);
        idle(0);

        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setting_is_night_view", true));
        // The list row redraws in day colours at once, without a reload.
        assertEquals(white, ((ColorDrawable) list().getChildAt(0).getBackground()).getColor());
        openRow(0);
        assertEquals(white, ((ColorDrawable) articleViews().getBackground()).getColor());

        // Toggling back while the article is shown redraws it too, with no idle needed before the
        // check.
        shadowOf(activity).clickMenuItem(R.id.menuNightView);

        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("setting_is_night_view", false));
        assertEquals(night, ((ColorDrawable) articleViews().getBackground()).getColor());
    }
}
