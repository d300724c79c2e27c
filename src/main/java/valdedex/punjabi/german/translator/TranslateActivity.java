/*
 * Shows one translation pair received through intent extras, with both language names, and lets
 * the user copy, share or speak either side and flip the pair's favorite flag in
 * TranslationDatabase. setupViews binds every view, builds two adaptive banners and wires the
 * buttons; it runs from onCreate and again on each orientation change. Each speak tap creates a
 * new TextToSpeech engine whose init callback sets the language and then speaks, and onStop and
 * onDestroy shut the engines down. Copy, share and speak taps go through showInterstitialOrCount,
 * which advances the shared AppState.adCounter and tries to show an interstitial on every seventh
 * counted tap.
 */
package valdedex.punjabi.german.translator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

public class TranslateActivity extends AppCompatActivity {
    /**
     * Holds "1" when the pair is a favorite; any other value counts as not favorite. It starts
     * from the "Fav" extra and flips after each toggle with non-empty output.
     */
    String favoriteFlag;
    FloatingActionButton speakInputButton, copyInputButton, shareButton, favoriteButton, speakOutputButton, copyOutputButton;
    /**
     * One engine per side so each can use its own locale; both stay null until the matching speak
     * button is first tapped.
     */
    private TextToSpeech speechInput;
    private TextToSpeech speechOutput;
    /**
     * Filled by the loadInterstitialAd callback and set to null when a load fails; no load is
     * requested before the counter reaches 7.
     */
    InterstitialAd interstitialAd;
    TranslationDatabase database;
    TextView langLabel1, inputView, langLabel2, outputView;
    /**
     * The tags come from the "tagLang1" and "tagLang2" extras and serve three roles: label text,
     * speech locale and part of the key that selects the favorite row.
     */
    String inputLangTag, outputLangTag, inputString, outputString;
    public FrameLayout topAdContainer, bottomAdContainer;
    private AdView topAdView, bottomAdView;

    /**
     * Returns the language name in the device's default locale, e.g. "de" gives "German" on an
     * English device.
     */
    private String languageName(String tag) {
        return Locale.forLanguageTag(tag).getDisplayLanguage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = newConfig.orientation;
        // Re-inflating drops every view binding, so setupViews must run again. That also builds
        // new banner views and reloads both banners.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE || currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_translate);
            setupViews();
        }

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.75 gives 392 dp after the cast truncates 392.7; the SDK then picks a height for the
     * current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before setupViews looks up any view.
        setContentView(R.layout.activity_translate);
        // A failure inside setupViews is only logged, so the screen stays open with whatever was
        // bound before the exception.
        try {
            setupViews();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Either engine can still be null here if its speak button was never tapped.
        if (speechInput != null) {
            speechInput.stop();
            speechInput.shutdown();
        }
        if (speechOutput != null) {
            speechOutput.stop();
            speechOutput.shutdown();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow closes the screen, and the event is still passed to super.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStop() {
        // The fields keep the shut-down engines, and the next speak tap replaces them through
        // initSpeechInput or initSpeechOutput.
        if (speechInput != null) {
            speechInput.stop();
            speechInput.shutdown();
        }
        if (speechOutput != null) {
            speechOutput.stop();
            speechOutput.shutdown();
        }
        super.onStop();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Only the object is built here; toggleFavorite opens the actual connection.
        database = new TranslationDatabase(this);
        // These extras carry the screen's input: both texts, their language tags, and the favorite
        // flag read further down.
        inputString = getIntent().getStringExtra("strLang1");
        outputString = getIntent().getStringExtra("strLang2");
        inputLangTag = getIntent().getStringExtra("tagLang1");
        outputLangTag = getIntent().getStringExtra("tagLang2");
        langLabel1 = findViewById(R.id.tvlang1);
        langLabel2 = findViewById(R.id.tvlang2);
        favoriteFlag = getIntent().getStringExtra("Fav");

        // Each banner gets its own ad unit id from resources and is attached to a container before
        // its load request goes out.
        topAdContainer = findViewById(R.id.ad_view_container);
        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string.ads_bannerid));
        topAdContainer.addView(bottomAdView);
        loadBottomBannerAd();

        speakInputButton = findViewById(R.id.btnToSpeach1);
        copyOutputButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);
        favoriteButton = findViewById(R.id.btnAddToFavorites);
        speakOutputButton = findViewById(R.id.btnToSpeach2);
        copyInputButton = findViewById(R.id.topbtnCopy);
        bottomAdContainer = findViewById(R.id.adViewLearn);

        topAdView = new AdView(this);
        topAdView.setAdUnitId(getApplicationContext().getResources()
                .getString(R.string.ads_top_bannerid));
        bottomAdContainer.addView(topAdView);
        loadTopBannerAd();

        inputView = findViewById(R.id.etInput);
        // Both text views use the shared AppState.textSize in scaled pixels, so the user's system
        // font scale also affects them.
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppState.textSize);
        inputView.setText(inputString);
        outputView = findViewById(R.id.tvOutput);
        outputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppState.textSize);
        outputView.setText(outputString);
        ProgressBar progressBar = findViewById(R.id.progressBar1);
        // The favorite button is the only one that skips the ad counter; every other button wired
        // below calls showInterstitialOrCount.
        favoriteButton.setOnClickListener(view -> toggleFavorite(view));
        langLabel1.setText(languageName(inputLangTag));
        langLabel2.setText(languageName(outputLangTag));
        copyInputButton.setOnClickListener(view -> copyInput(view));
        copyOutputButton.setOnClickListener(view -> copyOutput(view));
        shareButton.setOnClickListener(view -> shareTranslation(view));
        speakOutputButton.setOnClickListener(view -> onSpeakOutputClick(view));
        speakInputButton.setOnClickListener(view -> onSpeakInputClick(view));
    }

    private void onSpeechInputInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Speaking waits for this callback because the engine cannot speak before
            // initialization succeeds.
            int result = speechInput.setLanguage(new Locale(inputLangTag));
            // On missing data or an unsupported language the user gets a toast and nothing is
            // spoken; a failed init status is ignored without any message.
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED)
                Toast.makeText(getApplicationContext(), "This Language is not supported", Toast.LENGTH_SHORT).show();
            else {
                speakInput();
            }
        }
    }

    private void onSpeechOutputInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = speechOutput.setLanguage(new Locale(outputLangTag));
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getApplicationContext(), "This Language is not supported", Toast.LENGTH_SHORT).show();
            } else {
                // Any exception thrown while speaking is caught and dropped without a message.
                try {
                    speakOutput();
                } catch (Exception exception) {
                }
            }
        }
    }

    private void toggleFavorite(View view) {
        // Opens a new writable connection on every tap.
        database.openWritable();
        // Both texts are trimmed before matching, so the update changes only a row whose stored
        // texts equal the trimmed strings and whose two tags match.
        String outputText = outputView.getText().toString().trim();
        String inputText = inputView.getText().toString().trim();
        String toastMessage;

        // When the output is empty, nothing is written and no toast appears.
        if (outputText.length() > 0) {
            // The local flag flips after the update whether or not a row matched, so the next tap
            // writes the opposite value.
            if (favoriteFlag.equalsIgnoreCase("1")) {
                database.updateFavorite(inputText, outputText, inputLangTag, outputLangTag, "0");
                favoriteFlag = "0";
                toastMessage = "Remove favorite successfully";
            } else {
                database.updateFavorite(inputText, outputText, inputLangTag, outputLangTag, "1");
                favoriteFlag = "1";
                toastMessage = "Add favorite successfully";
            }

            Toast.makeText(TranslateActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void copyInput(View view) {
        String message;

        // The check uses the untrimmed text, so input made only of whitespace is still copied.
        if (!inputView.getText().toString().isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("key", inputView.getText().toString());
            clipboard.setPrimaryClip(clipData);
            message = "Copied to Clipboard!";
        } else {
            message = "No text to be copied";
        }

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // The tap counts toward the interstitial even when nothing was copied.
        showInterstitialOrCount();
    }

    private void copyOutput(View view) {
        String message;

        if (!outputView.getText().toString().isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("key", outputView.getText().toString());
            clipboard.setPrimaryClip(clipData);
            message = "Copied to Clipboard!";
        } else {
            message = "No text to be copied";
        }

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        showInterstitialOrCount();
    }

    private void shareTranslation(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share translated text");
        // Shares whatever the output view holds, even an empty string; the chooser is titled with
        // the app name.
        intent.putExtra(Intent.EXTRA_TEXT, outputView.getText().toString());
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
        showInterstitialOrCount();
    }

    private void onSpeakOutputClick(View view) {
        // Speech starts later from the init callback, after the counter has already moved on.
        initSpeechOutput();
        showInterstitialOrCount();
    }

    private void onSpeakInputClick(View view) {
        initSpeechInput();
        showInterstitialOrCount();
    }

    /**
     * AdView needs its size before loadAd, and the size is recomputed from the current screen
     * width on every load.
     */
    private void loadBottomBannerAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bottomAdView.setAdSize(adSize);
        bottomAdView.loadAd(request);
    }

    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        // The callback runs later, and until it does interstitialAd keeps its previous value, so a
        // show at counter 8 works only if an earlier load has finished.
        InterstitialAd.load(this, getResources().getString(R.string.ads_interid), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                interstitialAd = loadedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }
        });
    }

    private void loadTopBannerAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        topAdView.setAdSize(adSize);
        topAdView.loadAd(request);
    }

    protected void initSpeechInput() {
        // Each tap builds a new engine after shutting down the previous one, and speech starts from
        // the init callback. onStop shuts the engines down, so speech ends when the screen leaves
        // the foreground.
        if (speechInput != null) {
            speechInput.shutdown();
        }
        speechInput = new TextToSpeech(this, status -> onSpeechInputInit(status));
    }

    protected void initSpeechOutput() {
        if (speechOutput != null) {
            speechOutput.shutdown();
        }
        speechOutput = new TextToSpeech(this, status -> onSpeechOutputInit(status));
    }

    protected void speakInput() {
        String text = inputView.getText().toString();
        // The activity's hash code serves as the utterance id for both engines; QUEUE_FLUSH drops
        // anything still queued on that engine before the new text is spoken.
        String utteranceId = hashCode() + "";
        speechInput.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    protected void speakOutput() {
        String text = outputView.getText().toString();
        String utteranceId = hashCode() + "";
        speechOutput.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    // Shows the interstitial on every few actions and reloads it when none is ready
    private void showInterstitialOrCount() {
        // Trace from 2: calls one to five raise it to 7, the sixth raises it to 8 and preloads,
        // and the seventh resets it to 2 and shows the ad if one has loaded, otherwise it starts a
        // new load. The counter is static, so taps on every instance share one cycle.
        if (AppState.adCounter == 8) {
            AppState.adCounter = 2;
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                loadInterstitialAd();
            }
        } else if (AppState.adCounter == 7) {
            ++AppState.adCounter;
            loadInterstitialAd();
        } else {
            ++AppState.adCounter;
        }
    }
}
