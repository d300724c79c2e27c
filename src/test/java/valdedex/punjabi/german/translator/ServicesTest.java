/*
 * Robolectric tests for the features around translation. The AppUpdateManager, ReviewManager and
 * FirebaseRemoteConfig classes expose static fields that the tests set: updateAvailability,
 * installStatus, reviewAvailable and SERVER. setUp resets them, together with the hosts and
 * adCounter, and tearDown clears SERVER, so no test inherits another's state. Dialog checks go
 * through ShadowDialog's list of shown dialogs, which counts every dialog shown in the current
 * test.
 */
package valdedex.punjabi.german.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdedex.punjabi.german.translator.MainActivityTest.click;
import static valdedex.punjabi.german.translator.MainActivityTest.start;
import static valdedex.punjabi.german.translator.MainActivityTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Ads, the drawer, Back, in-app update, the rate prompt, the other-app promotion and rotation. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Before
    public void setUp() throws Exception {
        Launch.useStandInServer();
        AppState.adCounter = 2;
        // By default no update is offered and no store review is available; the update and rate
        // tests raise these values themselves.
        AppUpdateManager.updateAvailability = 1;
        AppUpdateManager.installStatus = 0;
        ReviewManager.reviewAvailable = false;
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.SERVER.clear();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast limits this to dialogs built with the androidx AlertDialog.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void everySeventhCountedActionShowsTheInterstitial() {
        MainActivity main = start();
        // From 2, six counted clicks raise adCounter to 8 with no dialog; the seventh shows the
        // interstitial and resets the counter to 2.
        for (int action = 1; action <= 6; action++) {
            click(main, R.id.btnRemove);
        }
        assertEquals(8, AppState.adCounter);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        click(main, R.id.btnRemove);
        assertEquals(2, AppState.adCounter);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent pair = new Intent(main, TranslateActivity.class).putExtra("strLang1", "Danke").putExtra("strLang2", "ਧੰਨਵਾਦ")
                .putExtra("tagLang1", "de").putExtra("tagLang2", "pa").putExtra("Fav", "0");
        // TranslateActivity shares AppState.adCounter. Seven copy clicks from 2 show one more
        // interstitial, making two shown dialogs, and leave the counter at 2 again.
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, pair).setup().get();
        for (int action = 1; action <= 7; action++) {
            click(translate, R.id.topbtnCopy);
        }
        assertEquals(2, AppState.adCounter);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void drawerSharesTheStoreLinkAndRates() {
        MainActivity main = start();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item as if tapped. The share item starts a chooser
        // whose inner intent carries the app name and store address as EXTRA_TEXT.
        navigation.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("-German Punjabi Translator\n(https://play.google.com/store/apps/details?id=valdedex.punjabi.german.translator\n)", shared);

        // The rate item shows a rating dialog once the looper has run.
        navigation.getMenu().performIdentifierAction(R.id.nav_rate_app, 0);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExitOverANativeAd() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is open at once and the first Back only has to close it.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Thirty steps of 20 ms give the closing slide 600 ms of looper time.
        for (int frame = 0; frame < 30; frame++) {
            // Robolectric draws no frames: step the closing slide as the draw passes would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // With the drawer closed, Back shows the exit dialog with a native ad in fl_adplaceholder
        // and hides both banner containers.
        main.onBackPressed();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        NativeAdView ad = (NativeAdView) ((ViewGroup) exit.findViewById(R.id.fl_adplaceholder)).getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.getHeadlineView()).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ad_top_view_container).getVisibility());
        // Exit ends the process (killProcess, System.exit), which would end the test JVM: not run.
        assertEquals("Exit", ((AlertDialog) exit).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button closes the dialog, shows the banners again and leaves the activity
        // running.
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_top_view_container).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void anAvailableUpdateIsDownloadedAndInstalledFromTheSnackbar() {
        AppUpdateManager.updateAvailability = 2;
        MainActivity main = start();
        // With an update available, start launches the update flow for a result with request code
        // 999.
        assertEquals(999, shadowOf(main).getNextStartedActivityForResult().requestCode);
        idle();
        // The snackbar's action view, found by the Material library's id after the looper has run.
        View install = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("INSTALL", ((TextView) install).getText().toString());
        install.performClick();
        // Let the snackbar finish hiding, so that SnackbarManager can show the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the INSTALL press the static installStatus reads 4.
        assertEquals(4, AppUpdateManager.installStatus);
        // Passing RESULT_OK for request 999 into onActivityResult gives the success toast.
        main.onActivityResult(999, Activity.RESULT_OK, null);
        assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast());

        // A download finished earlier is offered again when the app resumes.
        AppUpdateManager.installStatus = 11;
        MainActivity resumed = start();
        idle();
        // The new activity shows a snackbar action again.
        assertNotNull(resumed.findViewById(com.google.android.material.R.id.snackbar_action));
    }

    @Test
    public void everyThirdLaunchPromptsForARatingUntilTheUserRates() {
        ReviewManager.reviewAvailable = true;
        // Launch 3 is a prompt launch, but with the store review available no dialog of the app's
        // own is shown.
        start();
        start();
        start();
        assertEquals("the store's own review was shown", 0, ShadowDialog.getShownDialogs().size());

        ReviewManager.reviewAvailable = false;
        start();
        start();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Launch 6 is the next prompt launch and shows the dialog, since the store review is now
        // unavailable.
        start();
        idle();
        // "Later" dismisses and leaves NOT_RATE_APP as "", so prompting continues.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", new PrefsHelper(ShadowDialog.getLatestDialog().getContext()).getValue("NOT_RATE_APP"));

        // 48 hours after the first launch every launch prompts.
        MainActivity main = start();
        // Launch 7 shows no prompt. Moving date_firstlaunch back 49 hours puts it past the 48-hour
        // mark, so launch 8 prompts even though 8 is not a multiple of three, giving 2 shown
        // dialogs.
        main.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
        MainActivity late = start();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // "Rate Now" stores "TRUE" and opens the market: address. After that, launches 9 and 10
        // show nothing, though 9 is a multiple of three, so the count stays 2.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=valdedex.punjabi.german.translator", shadowOf(late).getNextStartedActivity().getDataString());
        assertEquals("TRUE", new PrefsHelper(late).getValue("NOT_RATE_APP"));
        start();
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void remoteConfigOtherAppReplacesTheHeaderWithImagesFromItsLinks() throws Exception {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.hideheader).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.appicon).getVisibility());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB PNG kept in memory and served for every path, so both links return a
        // decodable image.
        ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // A concurrent set, because the HttpServer handler records paths on a server thread.
        Set<String> served = ConcurrentHashMap.newKeySet();
        // Port 0 lets the system choose a free port, which is read back into base.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        // Remote Config values for the promotion: a tag, image links for the drawer and the icon,
        // and the package opened when the icon is tapped.
        FirebaseRemoteConfig.SERVER.put("other_appicon_tag", "other");
        FirebaseRemoteConfig.SERVER.put("other_menudrawer_link", base + "/drawer.png");
        FirebaseRemoteConfig.SERVER.put("other_appicon_link", base + "/icon.png");
        FirebaseRemoteConfig.SERVER.put("other_pakage_name", "com.example.other");
        start();
        idle();
        // The values are set before both starts; the assertions run on the second activity, which
        // starts after the first has idled.
        MainActivity promoted = start();
        ImageView appicon = promoted.findViewById(R.id.appicon);
        ImageView drawerImage = promoted.findViewById(R.id.imageView);
        // Polls for up to 30 seconds, idling the looper, until both ImageViews have drawables,
        // since the images arrive asynchronously.
        for (long deadline = System.currentTimeMillis() + 30000; (appicon.getDrawable() == null || drawerImage.getDrawable() == null) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            idle();
        }
        images.stop(0);
        assertEquals(View.GONE, promoted.findViewById(R.id.hideheader).getVisibility());
        // Two distinct paths were requested: one for the drawer image and one for the icon.
        assertEquals(2, served.size());
        assertNotNull(appicon.getDrawable());
        assertNotNull(drawerImage.getDrawable());
        // Tapping the promoted icon opens the store page of other_pakage_name.
        appicon.performClick();
        assertEquals("market://details?id=com.example.other", shadowOf(promoted).getNextStartedActivity().getDataString());
    }

    @Test
    public void rotationRebindsEveryView() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless it handles the orientation change
        // itself; the test reads the current instance from the controller afterwards.
        controller.configurationChange(landscape);
        MainActivity main = controller.get();
        assertEquals("German", text(main, R.id.tvlang1));

        // Translate and clear must work on the views bound after rotation.
        Launch.translate(main, "Danke");
        assertEquals("ਧੰਨਵਾਦ", text(main, R.id.tvOutput));
        click(main, R.id.btnRemove);
        assertEquals("", text(main, R.id.tvOutput));
    }
}
