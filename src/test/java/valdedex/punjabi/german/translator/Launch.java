/*
 * Runs MainActivity under Robolectric against a local TranslationServer. useStandInServer,
 * translate and waitForChain are also shared helpers for the other test classes. The server lives
 * in a static field and is reused across calls, while the four AppState host fields are reassigned
 * on every call, so a test can swap single hosts out and restore them.
 */
package valdedex.punjabi.german.translator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import translation.TranslationServer;

/**
 * Starts the app as Android does: the host (here Robolectric) creates MainActivity, the launcher
 * activity, with the translation hosts pointed at the stand-in server of stubs/. Given a text it
 * types it, taps Translate and waits for the answer; then it prints the screen.
 * mvn -q test -Dtest=Launch -Dtext="Guten Morgen"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static TranslationServer server;

    /** Starts the stand-in translation server once and points the four hosts at it. */
    static void useStandInServer() throws Exception {
        // Created only when null, so repeated setUp calls share one server; start stops it and
        // clears the field, so the next run creates a new one.
        if (server == null) {
            server = new TranslationServer();
        }
        AppState.googleTranslateHost = server.url();
        AppState.googleDictHost = server.url();
        AppState.googleApisHost = server.url();
        AppState.myMemoryHost = server.url();
    }

    /** Types the text, taps Translate and runs the main looper until the chain has answered. */
    static void translate(MainActivity activity, String text) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.etInput)).setText(text);
        ((TextView) activity.findViewById(R.id.tvOutput)).setText("");
        // tvOutput was emptied just before, so waitForChain stops only on the answer to this
        // click.
        activity.findViewById(R.id.btnSearch).performClick();
        waitForChain(activity);
    }

    /** The chain ends by writing the output: an answer or R.string.language_not. */
    static void waitForChain(MainActivity activity) throws InterruptedException {
        // Polls every 10 ms and idles the main looper so posted callbacks run. After 60000 ms it
        // returns even if the output is still empty, so the caller's assertion fails instead of
        // the test hanging. The do-while idles at least once even when output is already filled.
        long deadline = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (text(activity, R.id.tvOutput).isEmpty() && System.currentTimeMillis() < deadline);
    }

    @Test
    public void start() throws Exception {
        useStandInServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String text = System.getProperty("text");
        // Without -Dtext only the starting screen is printed.
        if (text != null) {
            translate(activity, text);
        }
        System.out.println(text(activity, R.id.tvlang1) + "  <->  " + text(activity, R.id.tvlang2));
        System.out.println("Input:  " + text(activity, R.id.etInput));
        System.out.println("Output: " + text(activity, R.id.tvOutput));
        // Stopping and clearing lets a later useStandInServer in the same JVM start a new server.
        server.stop();
        server = null;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
