/*
 * Robolectric tests that drive MainActivity through its views and check the screen, toasts,
 * started intents, the clipboard, TextToSpeech and the rows in TranslationDatabase. Before each
 * test, setUp points all translation hosts at the local server and sets AppState.adCounter to 2.
 * The static helpers start, text, setText and click are reused by ServicesTest. click idles the
 * main looper so posted work has finished before assertions run.
 */
package valdedex.punjabi.german.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** MainActivity's own jobs: start, translate, swap, paste, clear, voice, speak, copy, favourite. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A loopback address on port 1, used wherever a translation source must fail to connect.
     */
    static final String DEAD_HOST = "http://127.0.0.1:1";

    @Before
    public void setUp() throws Exception {
        Launch.useStandInServer();
        // adCounter is shared static state. Starting at 2 allows six counted actions before the
        // interstitial: ServicesTest traces 2 rising to 8 and the seventh action showing it.
        // Resetting it here keeps an earlier test's clicks from putting a dialog in the way.
        AppState.adCounter = 2;
    }

    static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the returned activity has
        // its views bound and its onResume work done.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The words shown under the buttons: each button's column holds the button and its word. */
    static String words(Activity activity, int... buttonIds) {
        StringBuilder words = new StringBuilder();
        for (int id : buttonIds) {
            TextView word = (TextView) ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(1);
            assertTrue(word.isShown());
            words.append(word.getText()).append(' ');
        }
        return words.toString().trim();
    }

    /** The stored rows as "strlang1|strlang2|taglang1|taglang2|fav". */
    static List<String> rows(Context context) {
        // Reads the rows from getAll by position 1 to 5 in the order the comment above names;
        // position 0 is skipped.
        TranslationDatabase database = new TranslationDatabase(context).openReadable();
        Cursor cursor = database.getAll();
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4) + "|" + cursor.getString(5));
        }
        cursor.close();
        database.close();
        return rows;
    }

    @Test
    public void startSeedsGermanToPunjabiAndAppliesTheFontSize() {
        Context context = RuntimeEnvironment.getApplication();
        // The font size is kept as a string in the default preferences and written before start,
        // so MainActivity applies it while starting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.sp_key_fontsize), "30").commit();
        MainActivity activity = start();

        SharedPreferences settings = activity.getSharedPreferences("MyApp_Settings", 0);
        // On a first start MainActivity seeds MyApp_Settings with German as source, Punjabi as
        // target, and the speech locales de-DE and pa.
        assertEquals("de pa de-DE pa", settings.getString("lan1", "") + " " + settings.getString("lan2", "") + " " + settings.getString("speaklan1", "") + " " + settings.getString("speaklan2", ""));
        assertEquals("German", text(activity, R.id.tvlang1));
        assertEquals("Punjabi", text(activity, R.id.tvlang2));
        assertEquals("Swap Translate Paste Clear Voice Copy Favorite Speak", words(activity, R.id.btnSwap, R.id.btnSearch,
                R.id.btnPaste, R.id.btnRemove, R.id.btnMicrohpone, R.id.btnCopy, R.id.btnAddToFavorites, R.id.btnToSpeach2));
        // Expected pixel size is 30 sp converted with the device's display metrics, compared
        // within 0.01 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, activity.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) activity.findViewById(R.id.etInput)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) activity.findViewById(R.id.tvOutput)).getTextSize(), 0.01);
        // Each ad container holds exactly one child after start, and apprater counts this start as
        // launch 1.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_top_view_container)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount());
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void translateShowsTheAnswerAndStoresItAsHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A database left at version 1 by an earlier install is upgraded when the answer is stored.
        new TranslationDatabase(context).new DatabaseHelper(context, "MY_DATABASE", null, 1).getWritableDatabase().close();
        MainActivity activity = start();
        Launch.translate(activity, "Guten Morgen");

        assertEquals("ਸ਼ੁਭ ਸਵੇਰ", text(activity, R.id.tvOutput));
        // A single row with fav "0": a new translation is stored unmarked.
        assertEquals(Collections.singletonList("Guten Morgen|ਸ਼ੁਭ ਸਵੇਰ|de|pa|0"), rows(activity));
    }

    @Test
    public void eachSourceAnswersInItsOwnFormatWhenTheOthersFail() throws Exception {
        // translate.google.com and clients5 (dict) add the alternatives; googleapis and MyMemory don't.
        List<String> expected = Arrays.asList("ਘਰ\n\nਮਕਾਨ\n", "ਘਰ\n\nਮਕਾਨ\n", "ਘਰ", "ਘਰ");
        for (int source = 0; source < 4; source++) {
            String[] hosts = {DEAD_HOST, DEAD_HOST, DEAD_HOST, DEAD_HOST};
            // The server URL is read from googleTranslateHost before the hosts are overwritten;
            // useStandInServer at the end of each pass restores it for the next read.
            hosts[source] = AppState.googleTranslateHost;
            // The activity is started first; the host fields are switched afterwards, just before
            // the translate click.
            MainActivity activity = start();
            AppState.googleTranslateHost = hosts[0];
            AppState.googleDictHost = hosts[1];
            AppState.googleApisHost = hosts[2];
            AppState.myMemoryHost = hosts[3];
            Launch.translate(activity, "Haus");

            assertEquals("source " + source, expected.get(source), text(activity, R.id.tvOutput));
            Launch.useStandInServer();
        }
    }

    @Test
    public void noAnswerFromAnySourceShowsLanguageNotAndStoresNothing() throws Exception {
        MainActivity activity = start();
        String languageNot = activity.getString(R.string.language_not);
        // Every source answers empty for a text it doesn't know.
        Launch.translate(activity, "Xyzzy");
        assertEquals(languageNot, text(activity, R.id.tvOutput));
        // Every source fails.
        AppState.googleTranslateHost = AppState.googleDictHost = AppState.googleApisHost = AppState.myMemoryHost = DEAD_HOST;
        Launch.translate(activity, "Danke");
        assertEquals(languageNot, text(activity, R.id.tvOutput));
        // Neither the empty answers nor the failed requests leave a stored row.
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void translateNeedsTextAndANetwork() {
        MainActivity activity = start();
        click(activity, R.id.btnSearch);
        // With an empty input the "Enter Text" toast appears.
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());

        setText(activity, R.id.etInput, "Danke");
        // Clearing the active network makes the app report no connection, and the progress bar
        // must stay hidden.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(activity, R.id.btnSearch);
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void swapTurnsTheDirectionAndTranslatesTheTypedTextAgain() throws Exception {
        MainActivity activity = start();
        setText(activity, R.id.etInput, "ਸ਼ੁਭ ਸਵੇਰ");
        click(activity, R.id.btnSwap);
        // The swap starts a translation of the typed Punjabi itself, so the test waits for the
        // chain instead of clicking Translate.
        Launch.waitForChain(activity);

        assertEquals("Punjabi", text(activity, R.id.tvlang1));
        assertEquals("German", text(activity, R.id.tvlang2));
        SharedPreferences settings = activity.getSharedPreferences("MyApp_Settings", 0);
        // Swap exchanges both the language codes and the speech locales.
        assertEquals("pa de pa de-DE", settings.getString("lan1", "") + " " + settings.getString("lan2", "") + " " + settings.getString("speaklan1", "") + " " + settings.getString("speaklan2", ""));
        assertEquals("Guten Morgen", text(activity, R.id.tvOutput));
    }

    @Test
    public void pasteTranslatesTheClipboardText() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.btnPaste);
        // With nothing on the clipboard, paste toasts this message.
        assertEquals("PLease Copy Text First", ShadowToast.getTextOfLatestToast());

        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("key", "Danke"));
        click(activity, R.id.btnPaste);
        Launch.waitForChain(activity);
        // Paste puts the clip text into the input and translates it into Punjabi.
        assertEquals("Danke", text(activity, R.id.etInput));
        assertEquals("ਧੰਨਵਾਦ", text(activity, R.id.tvOutput));
    }

    @Test
    public void clearEmptiesBothFields() {
        MainActivity activity = start();
        setText(activity, R.id.etInput, "Danke");
        setText(activity, R.id.tvOutput, "ਧੰਨਵਾਦ");
        click(activity, R.id.btnRemove);
        assertEquals("", text(activity, R.id.etInput));
        assertEquals("", text(activity, R.id.tvOutput));
    }

    @Test
    public void voiceInputAsksInTheSourceLanguageAndTakesTheFirstResult() {
        MainActivity activity = start();
        click(activity, R.id.btnMicrohpone);
        // The voice button starts the recognizer for a result, and its language extra carries the
        // source speech locale de-DE.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", request.getAction());
        assertEquals("de-DE", request.getStringExtra("android.speech.extra.LANGUAGE"));

        // Of the two recognizer results, the first is written to the input.
        Intent result = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList("Hallo", "Halo")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Hallo", text(activity, R.id.etInput));
    }

    @Test
    public void speakSaysTheOutputInTheTargetLanguage() {
        MainActivity activity = start();
        setText(activity, R.id.tvOutput, "ਧੰਨਵਾਦ");
        click(activity, R.id.btnToSpeach2);
        // The shadow engine's init callback is fired by hand. With pa not registered as available,
        // the app toasts that the language is unsupported.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("This Language is not supported", ShadowToast.getTextOfLatestToast());

        // Registering pa as available makes the second press speak the output in that locale.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pa"));
        click(activity, R.id.btnToSpeach2);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("ਧੰਨਵਾਦ", engine.getLastSpokenText());
        assertEquals(new Locale("pa"), engine.getCurrentLanguage());
    }

    @Test
    public void copyPutsTheOutputOnTheClipboard() {
        MainActivity activity = start();
        click(activity, R.id.btnCopy);
        // Copy with an empty output gives this toast.
        assertEquals("No text to be copied", ShadowToast.getTextOfLatestToast());

        setText(activity, R.id.tvOutput, "ਧੰਨਵਾਦ");
        click(activity, R.id.btnCopy);
        assertEquals("Copied to Clipboard!", ShadowToast.getTextOfLatestToast());
        assertEquals("ਧੰਨਵਾਦ", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void favouriteMarksTheStoredPair() throws Exception {
        MainActivity activity = start();
        Launch.translate(activity, "Danke");
        // Marking a favourite after a translation sets fav to "1" on the row just stored rather
        // than adding a second row.
        click(activity, R.id.btnAddToFavorites);

        assertEquals("Add favorite successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Danke|ਧੰਨਵਾਦ|de|pa|1"), rows(activity));
    }
}
