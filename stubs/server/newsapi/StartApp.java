// Host stand-in: runs the app's start, MainActivity, under Robolectric (the Android host here)
// against the stand-in news server, which serves the data file named by -Dnews.data
// (stubs/data/articles.json by default), and prints the article list that the screen shows.
package newsapi;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonia.baomoingaynay.MainActivity;
import com.quanonia.baomoingaynay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A relative path resolves against the working directory.
        NewsServer server = new NewsServer(Paths.get(System.getProperty("news.data", "stubs/data/articles.json")));
        server.start();
        // The finally stops the server even when setup or printing throws, freeing port 80 for the
        // next run.
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            ListView list = (ListView) activity.findViewById(R.id.listArticles);
            // Up to 40 rounds, about 2 s of real sleep and 10 s of looper time, until rows appear
            // or a toast shows; sleep lets other threads progress, while idleFor advances the main
            // looper and runs its due tasks.
            for (int i = 0; i < 40 && list.getChildCount() == 0 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            // getCount counts adapter items, while the loop below prints only rows the ListView
            // has laid out as children, which can be fewer.
            System.out.println("== " + activity.getString(R.string.app_name) + ": " + list.getCount() + " tin ==");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View single = row.findViewById(R.id.parentLeft);
                // Each row shows parentLeft or another layout; whether parentLeft is visible
                // decides which title and source views are read.
                int title = single.getVisibility() == View.VISIBLE ? R.id.titleLeft : R.id.titleMiddle;
                int source = single.getVisibility() == View.VISIBLE ? R.id.sourceLeft : R.id.sourceLeftExtra;
                System.out.println(((TextView) row.findViewById(title)).getText()
                        + "  (" + ((TextView) row.findViewById(source)).getText() + ")");
            }
            // A run that ends on a toast prints its text as well, beside whatever rows were
            // listed.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }
}
