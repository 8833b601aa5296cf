/*
 * Tests the push parts of the app. A notification-tap intent to MainActivity opens its article
 * above the list, and bad extras open nothing. The instance-ID service sends a refreshed token to
 * the server and stores it in the gcmtoken preference. A received message is only logged. The
 * token tests count the /api/send_token requests the server recorded.
 */
package com.quanonia.baomoingaynay;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quanonia.baomoingaynay.fragment.ListArticleFragment;
import com.quanonia.baomoingaynay.fragment.ViewArcFragment;
import com.quanonia.baomoingaynay.gcm.MyGcmListenerService;
import com.quanonia.baomoingaynay.gcm.MyInstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * These are the extras a notification tap carries. The caller picks a numeric or non-numeric
     * articleId, and the title can be nulled out afterwards.
     */
    Intent notificationTap(String articleId) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("articleId", articleId).putExtra("thumb", "http://news-api.example/photo1.png")
                .putExtra("source", "Báo a").putExtra("title", "Tin số " + articleId);
    }

    @Test
    public void aNotificationTapOpensItsArticleOverTheList() throws Exception {
        serve(article("1", "a"), article("2", "a"));

        start(notificationTap("2"));

        waitUntil(() -> shown() instanceof ViewArcFragment && articleText().contains("Hết tin 2"));
        assertEquals("2", ((ViewArcFragment) shown()).getArticle().id);
        // Back from the article lands on the list, so the article was pushed over the list on the
        // back stack.
        activity.onBackPressed();
        idle(0);
        assertTrue(shown() instanceof ListArticleFragment);
    }

    @Test
    public void aNonNumericIdOrAMissingExtraOpensNothing() throws Exception {
        serve(article("1", "a"));

        // One intent has a non-numeric id and the other has no title. Each starts a new activity,
        // which must stay on the list.
        for (Intent intent : new Intent[]{notificationTap("abc"), notificationTap("1").putExtra("title", (String) null)}) {
            start(intent);
            waitUntil(() -> list().getChildCount() == 1);
            assertTrue(shown() instanceof ListArticleFragment);
        }
    }

    long tokenRequests() {
        return server.requests.stream().filter(r -> r.startsWith("/api/send_token")).count();
    }

    @Test
    public void aRefreshedTokenIsSentOnceAndStored() throws Exception {
        serve();
        MyInstanceIDListenerService service = Robolectric.setupService(MyInstanceIDListenerService.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        // The refresh is expected to store exactly this token.
        String token = FirebaseInstanceId.getInstance().getToken();

        service.onTokenRefresh();
        waitUntil(() -> token.equals(preferences.getString("gcmtoken", null)));
        // Once the token is stored, a second refresh sends nothing. idle(500) gives any such
        // request time to reach the server.
        service.onTokenRefresh();
        idle(500);

        assertEquals(1, tokenRequests());
        // The request carries the package name and then the token as query values.
        assertTrue(server.requests.get(0).startsWith("/api/send_token?package=com.quanonia.baomoingaynay&token=" + token));
    }

    @Test
    public void theTokenIsStoredOnAKnownTokenButNotWithoutServer() throws Exception {
        serve();
        MyInstanceIDListenerService service = Robolectric.setupService(MyInstanceIDListenerService.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        service.onTokenRefresh();
        waitUntil(() -> preferences.getString("gcmtoken", null) != null);

        // The server answers errorCode "1" for a token it already keeps.
        preferences.edit().remove("gcmtoken").commit();
        service.onTokenRefresh();
        waitUntil(() -> preferences.getString("gcmtoken", null) != null);
        // Two requests were made, and the second, answered as a known token, still led to the
        // token being stored.
        assertEquals(2, tokenRequests());

        // Without a server the send fails, and nothing is stored even after a second of waiting.
        server.stop();
        server = null;
        preferences.edit().remove("gcmtoken").commit();
        service.onTokenRefresh();
        idle(1000);
        assertNull(preferences.getString("gcmtoken", null));
    }

    @Test
    public void aPushMessageIsLoggedWithoutNotification() {
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);

        // The message comes from sender 12345 and has a single "message" field.
        service.onMessageReceived(new RemoteMessage("12345", Collections.singletonMap("message", "Tin mới")));

        String logs = ShadowLog.getLogsForTag("appdev").toString();
        assertTrue(logs.contains("From: 12345"));
        assertTrue(logs.contains("Message: Tin mới"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted for the message.
        assertEquals(0, shadowOf(manager).size());
    }
}
