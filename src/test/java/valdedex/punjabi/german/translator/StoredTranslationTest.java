/*
 * Exercises, under Robolectric, the screens that MainActivity's navigation drawer opens and the
 * TranslateActivity that their list rows open. Each test starts MainActivity through
 * MainActivityTest.start and stores translations with Launch.translate. It then moves on with
 * openFromDrawer or openRow, which take the intent the current screen queued and build the next
 * activity from it, because Robolectric never launches a started activity by itself. Results are
 * checked in three places: the screen's adapter, the static AppState lists, and the stored rows.
 * MainActivityTest.rows formats those rows as source|translation|source tag|target tag|favourite
 * flag, so the last field turns 1 or 0 as a favourite is added or removed. Since AppState is
 * static and seen by every activity, setUp sets AppState.adCounter before each test.
 */
package valdedex.punjabi.german.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdedex.punjabi.german.translator.MainActivityTest.click;
import static valdedex.punjabi.german.translator.MainActivityTest.rows;
import static valdedex.punjabi.german.translator.MainActivityTest.setText;
import static valdedex.punjabi.german.translator.MainActivityTest.text;
import static valdedex.punjabi.german.translator.MainActivityTest.words;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The drawer's History, Favourites, Settings and privacy policy, and TranslateActivity. */
@RunWith(RobolectricTestRunner.class)
public class StoredTranslationTest {
    /**
     * AppState.adCounter is static, so building new activities does not reset it; each test
     * therefore assigns it before it starts rather than inheriting an earlier value.
     */
    @Before
    public void setUp() throws Exception {
        Launch.useStandInServer();
        AppState.adCounter = 2;
    }

    /** Taps a drawer item and lets the host start the screen that MainActivity asked for. */
    static <T extends Activity> ActivityController<T> openFromDrawer(MainActivity activity, int itemId, Class<T> screen) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Taking the intent also removes it from the shadow's queue, so the next call after
        // another tap sees the newly started screen and not this one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The whole flags value is compared, so any flag besides FLAG_ACTIVITY_CLEAR_TOP fails the
        // test as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        // setup() runs create, start, post-create, resume and visible, so the screen returned is
        // laid out and ready for clicks and findViewById.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps a row and lets the host start TranslateActivity with the intent the list sent. */
    static ActivityController<TranslateActivity> openRow(Activity list, int position) {
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, position, position);
        // Building from the list's own intent means TranslateActivity sees exactly the extras the
        // list put in; the position doubles as the row id.
        return Robolectric.buildActivity(TranslateActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    @Test
    public void historyListsOpensDeletesAndClearsStoredTranslations() throws Exception {
        MainActivity main = MainActivityTest.start();
        Launch.translate(main, "Danke");
        Launch.translate(main, "Guten Morgen");
        HistoryActivity history = openFromDrawer(main, R.id.nav_hist, HistoryActivity.class).get();
        ListView list = history.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Danke was translated first and Guten Morgen second, so index 1 holding Guten Morgen
        // shows the history keeps insertion order, oldest first.
        assertEquals("Guten Morgen", AppState.history.get(1).getSourceText());

        Intent opened = openRow(history, 1).getIntent();
        // The five extras are joined so one assert checks them all: source, translation, tags de
        // and pa, and Fav "0", since this row was never made a favourite.
        assertEquals("Guten Morgen ਸ਼ੁਭ ਸਵੇਰ de pa 0", opened.getStringExtra("strLang1") + " " + opened.getStringExtra("strLang2") + " "
                + opened.getStringExtra("tagLang1") + " " + opened.getStringExtra("tagLang2") + " " + opened.getStringExtra("Fav"));

        // A long click on row 0 (Danke) deletes it with no further step, and both the adapter and
        // the stored rows drop to the Guten Morgen entry alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singletonList("Guten Morgen|ਸ਼ੁਭ ਸਵੇਰ|de|pa|0"), rows(history));

        // Clearing empties the adapter and the stored rows together, not only the visible list.
        click(history, R.id.btnClear);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(rows(history).isEmpty());
    }

    @Test
    public void favouritesListOnlyFavouritesAndTheirToggleRemovesThem() throws Exception {
        MainActivity main = MainActivityTest.start();
        Launch.translate(main, "Guten Morgen");
        Launch.translate(main, "Danke");
        // The button marks the latest translation, Danke, so Guten Morgen stays out of the
        // favourites list that is checked next.
        click(main, R.id.btnAddToFavorites);
        ActivityController<Favoritectivity> favourites = openFromDrawer(main, R.id.nav_fav, Favoritectivity.class);
        ListView list = favourites.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Danke", AppState.favorites.get(0).getSourceText());

        // The favourites screen is paused while TranslateActivity is on top and resumed after, as
        // on a device; the count is checked only after resume().
        favourites.pause();
        TranslateActivity translate = openRow(favourites.get(), 0).get();
        // The row already is a favourite, so the same button now removes it, as its toast
        // confirms.
        click(translate, R.id.btnAddToFavorites);
        assertEquals("Remove favorite successfully", ShadowToast.getTextOfLatestToast());
        favourites.resume();
        assertEquals(0, list.getAdapter().getCount());
        // Removing a favourite does not delete the translation: both rows stay stored in order,
        // Danke's flag back at 0.
        assertEquals(Arrays.asList("Guten Morgen|ਸ਼ੁਭ ਸਵੇਰ|de|pa|0", "Danke|ਧੰਨਵਾਦ|de|pa|0"), rows(main));
    }

    @Test
    public void translateScreenShowsThePairAndCopiesSharesSpeaksAndAddsTheFavourite() throws Exception {
        MainActivity main = MainActivityTest.start();
        Launch.translate(main, "Danke");
        HistoryActivity history = openFromDrawer(main, R.id.nav_hist, HistoryActivity.class).get();
        TranslateActivity translate = openRow(history, 0).get();
        // Pair and language names come from the row's intent: tag de is shown as German and pa as
        // Punjabi.
        assertEquals("Danke", text(translate, R.id.etInput));
        assertEquals("ਧੰਨਵਾਦ", text(translate, R.id.tvOutput));
        assertEquals("German", text(translate, R.id.tvlang1));
        assertEquals("Punjabi", text(translate, R.id.tvlang2));
        // words joins the six buttons' labels in the order of the ids given, so one string checks
        // every label and their order.
        assertEquals("Copy input Speak input Copy Share Favorite Speak", words(translate, R.id.topbtnCopy,
                R.id.btnToSpeach1, R.id.btnCopy, R.id.btnShare, R.id.btnAddToFavorites, R.id.btnToSpeach2));

        // Toggling twice ends where it began: flag 1 after the first tap, 0 after the second, each
        // tap with its own toast.
        click(translate, R.id.btnAddToFavorites);
        assertEquals("Add favorite successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Danke|ਧੰਨਵਾਦ|de|pa|1"), rows(translate));
        click(translate, R.id.btnAddToFavorites);
        assertEquals("Remove favorite successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Danke|ਧੰਨਵਾਦ|de|pa|0"), rows(translate));

        ClipboardManager clipboard = translate.getSystemService(ClipboardManager.class);
        // topbtnCopy copies the input and btnCopy the output; each copy replaces the primary clip,
        // so the second read sees the translation.
        click(translate, R.id.topbtnCopy);
        assertEquals("Danke", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(translate, R.id.btnCopy);
        assertEquals("ਧੰਨਵਾਦ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(translate, R.id.btnShare);
        // The share goes through a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT, not in the started intent itself.
        Intent share = shadowOf(translate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ਧੰਨਵਾਦ", share.getStringExtra(Intent.EXTRA_TEXT));

        // Both locales are registered as available before the buttons create their speech engines.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pa"));
        click(translate, R.id.btnToSpeach1);
        ShadowTextToSpeech input = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Each button creates a new engine, and the test fires onInit SUCCESS by hand before
        // checking what was spoken and in which language.
        input.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Danke " + Locale.GERMAN, input.getLastSpokenText() + " " + input.getCurrentLanguage());
        click(translate, R.id.btnToSpeach2);
        ShadowTextToSpeech output = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        output.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The Punjabi engine's language prints as pa, the tag the translation carried.
        assertEquals("ਧੰਨਵਾਦ pa", output.getLastSpokenText() + " " + output.getCurrentLanguage());

        // With an empty output the copy button only toasts a message instead of copying.
        setText(translate, R.id.tvOutput, "");
        click(translate, R.id.btnCopy);
        assertEquals("No text to be copied", ShadowToast.getTextOfLatestToast());
        // The home button and back both finish the screen; a second TranslateActivity is opened
        // from the same history row for the back check.
        shadowOf(translate).clickMenuItem(android.R.id.home);
        assertTrue(translate.isFinishing());
        TranslateActivity again = openRow(history, 0).get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsStoreTheFontSizeThatMainActivityUses() {
        MainActivity main = MainActivityTest.start();
        SettingsActivity settings = openFromDrawer(main, R.id.nav_settings, SettingsActivity.class).get();
        // Row 0 of the settings list is the font-size preference; its dialog appears only after
        // the main looper is idled.
        shadowOf(settings.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 3 of the dialog stores "30", as a string, under the sp_key_fontsize key in the
        // default SharedPreferences.
        sizes.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(settings).getString(settings.getString(R.string.sp_key_fontsize), ""));
        MainActivity restarted = MainActivityTest.start();
        // A fresh MainActivity applies the stored size in sp, so the expected pixels are 30 sp
        // converted with this device's display metrics; 0.01 absorbs float rounding.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, restarted.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) restarted.findViewById(R.id.etInput)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) restarted.findViewById(R.id.tvOutput)).getTextSize(), 0.01);
    }

    @Test
    public void privacyPolicyShowsThePolicyText() {
        MainActivity main = MainActivityTest.start();
        PrivacyPolicyActivity policy = openFromDrawer(main, R.id.nav_privacy_policy, PrivacyPolicyActivity.class).get();
        // The text is compared with the string resource itself, so a change of wording in the
        // policy does not break the test.
        assertEquals(policy.getString(R.string.privacy_policy_text), text(policy, R.id.tvPolicy));
    }
}
