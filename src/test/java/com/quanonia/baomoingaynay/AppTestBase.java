/*
 * Base for Robolectric tests that drive the app from MainActivity against a local NewsServer,
 * which reads its articles from a JSON file in a temporary folder. A test calls serve with
 * articles, then start or startWithList, then polls with waitUntil. Each waitUntil round sleeps in
 * real time for network replies and then advances the main looper so posted work runs. The helpers
 * find the list, the fragment on top of content_frame and the article's views, and openRow and
 * back move between screens as a user would.
 */
package com.quanonia.baomoingaynay;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from MainActivity against the stand-in news server, which serves the articles a
 * test gives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The folder holds the data file and the two images the server returns, and it is cleared
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    NewsServer server;
    Path dataFile;
    MainActivity activity;

    /** An article whose text and image come in that order. */
    static JsonObject article(String id, String site) {
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("title", "Tin số " + id);
        article.addProperty("source", "Báo " + site + "-Thời sự");
        article.addProperty("site", site);
        // The content runs text, image, image, text. The view tests count child views in this
        // order and wait for the closing "Hết tin" text as the sign that rendering has finished.
        article.addProperty("content", "<p>Nội dung tin " + id + "</p><img src=\"http://news-api.example/photo1.png\">"
                + "<img src=\"http://news-api.example/photo2.png\"><p>Hết tin " + id + "</p>");
        return article;
    }

    void serve(JsonObject... articles) throws Exception {
        JsonArray array = new JsonArray();
        for (JsonObject article : articles) {
            array.add(article);
        }
        // The server and the images are set up on the first call only. Later calls just rewrite
        // the file, so the next requests see the new articles.
        if (server == null) {
            dataFile = folder.getRoot().toPath().resolve("articles.json");
            for (String image : new String[]{"photo1.png", "photo2.png"}) {
                // The source path is resolved against the working directory the tests run in.
                Files.copy(Paths.get("stubs/data/img", image), folder.getRoot().toPath().resolve(image));
            }
            server = new NewsServer(dataFile);
            server.start();
        }
        // With no arguments this writes "[]", which the token tests use just to get a running
        // server.
        Files.writeString(dataFile, array.toString());
    }

    @After
    public void stopServer() {
        // This is null when a test stopped the server and cleared the field itself.
        if (server != null) {
            server.stop();
        }
    }

    MainActivity start(Intent intent) {
        // setup() runs create, start and resume. A null intent gives a plain launch with no
        // extras.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    MainActivity startWithList(int rows) {
        start(null);
        waitUntil(() -> list().getChildCount() == rows);
        return activity;
    }

    static void waitUntil(BooleanSupplier condition) {
        // There are at most 100 rounds, each with 50 ms of real sleep and 250 ms of looper time,
        // so about 5 s real and 25 s simulated before the final assert fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The sleep gives OkHttp's threads time to finish. idleFor then runs main-thread work that
        // is due within the next 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.listArticles);
    }

    String rowTitle(ListView list, int row, int titleId) {
        // row is an index among the laid-out children, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(titleId)).getText().toString();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    ViewGroup articleViews() {
        return (ViewGroup) shown().getView().findViewById(R.id.viewArcParent);
    }

    /** All the text that the shown article's views hold, one view a line. */
    String articleText() {
        StringBuilder text = new StringBuilder();
        ViewGroup views = articleViews();
        for (int i = 0; i < views.getChildCount(); i++) {
            View view = views.getChildAt(i);
            if (view instanceof TextView) {
                // Only direct TextView children add text. Images and row groups add nothing.
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Taps a row as a user does and waits until its article's text is shown. */
    ViewArcFragment openRow(int row) {
        // The click goes to the row's parentLeft view, not to the list item itself.
        list().getChildAt(row).findViewById(R.id.parentLeft).performClick();
        // The final "Hết tin" text of article() content means the whole article has been rendered.
        waitUntil(() -> shown() instanceof ViewArcFragment && articleText().contains("Hết tin"));
        return (ViewArcFragment) shown();
    }

    void back() {
        activity.onBackPressed();
        // idle(0) skips the sleep but still runs pending main-thread work, so the popped screen is
        // in place on return.
        idle(0);
    }
}
