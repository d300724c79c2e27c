/*
 * The app's main translation screen. Text comes from the keyboard, the clipboard or the speech
 * recognizer, and is translated on background threads against up to four HTTP services in turn.
 * Each worker stores its result in AppState.translatedText and posts a message to its own
 * main-thread handler. That handler shows the result and saves it to history, or hands the same
 * input to the next service. The language pair lives in the "MyApp_Settings" preferences, which
 * swapLanguages flips. The screen also offers speech output, copying, favourites, banner,
 * interstitial and native ads, Play in-app updates and review prompts. initViews must have run
 * before any handler or click fires, because they all use the views it looks up.
 */
package valdedex.punjabi.german.translator;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rating.RateDialog;

/**
 * The activity is its own click listener (swap and search buttons), text watcher and editor-action
 * listener. The watcher and editor-action methods do nothing, so translation starts only from
 * buttons or paste.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * appSettings is the "MyApp_Settings" file holding lan1/lan2 (codes sent to the services),
     * speaklan1/speaklan2 (speech locales) and str1/str2 (label texts). defaultPrefs is the
     * default preference file, read only for the font size.
     */
    SharedPreferences appSettings, defaultPrefs;
    Context appContext;
    InterstitialAd interstitialAd;
    TextView sourceLangLabel, targetLangLabel;
    FloatingActionButton microphoneButton, copyButton, favoriteButton, pasteButton, speakButton, removeButton;
    com.google.android.material.floatingactionbutton.FloatingActionButton searchButton;
    ImageButton swapButton;
    EditText inputText;
    private TextToSpeech tts;
    TextView outputText;
    TranslationDatabase translationDatabase;
    ProgressBar progressBar;
    private AppUpdateManager appUpdateManager;
    /**
     * Passed as the update-type argument of startUpdateFlowForResult, while the flow's request
     * code is 999. initViews sets it to 0.
     */
    private int updateRequestCode;
    private Task<AppUpdateInfo> updateInfoTask;
    private InstallStateUpdatedListener installStateListener;
    /**
     * The savedInstanceState from onCreate, handed unchanged to RateDialog.show. It is null on a
     * fresh start.
     */
    Bundle bundle;
    PrefsHelper settingsHelper;
    public FrameLayout bottomAdContainer;
    public FrameLayout topAdContainer;
    private AdView bottomAdView;
    private AdView topAdView;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * First stage of a fallback chain of four sources. The handler is built on the looper of the
     * thread constructing the activity, which is the main thread, so handleMessage may touch
     * views; requireNonNull throws if the activity were built on a thread with no looper. what 0
     * means a result is in AppState.translatedText and what 1 means failure. An empty result or a
     * failure hands the same input to the dict endpoint.
     */
    private final Handler googleTranslateHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message message) {
            // The worker thread sends what 0 only when it built a non-empty text, but the empty
            // check is repeated here before anything is shown.
            switch (message.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    // An empty result is cleared and the same input goes to the dict endpoint.
                    // Because of the return, nothing is shown or saved for this stage.
                    if (AppState.translatedText == null || TextUtils.isEmpty(AppState.translatedText)) {
                        try {
                            AppState.translatedText = "";
                            runDictTranslation(MainActivity.this, inputText.getText().toString().trim());
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    outputText.setText(AppState.translatedText);
                    // The pair is saved with the input field's current text, not the query given
                    // to the worker, so edits made while the request ran end up in the row. The
                    // last argument is "0", while addFavorite passes "1".
                    translationDatabase.openWritable();
                    translationDatabase.insert(inputText.getText().toString().trim(), AppState.translatedText.trim(), appSettings.getString("lan1", "1"), appSettings.getString("lan2", "1"), "0");
                    translationDatabase.close();
                    return;
                // Any failure here (an exception, an empty body or a parse error) moves on to the
                // dict stage with the current input.
                case 1:
                    try {
                        progressBar.setVisibility(View.GONE);
                        AppState.translatedText = "";
                        runDictTranslation(MainActivity.this, inputText.getText().toString().trim());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        }
    };
    /**
     * Second stage. It takes the same what 0 / what 1 protocol as the first, but falls through to
     * the googleapis single endpoint instead of the dict endpoint.
     */
    private final Handler dictHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    // An empty result moves on to the third stage. No exception guard is needed
                    // here because the run call only starts a thread.
                    if (AppState.translatedText == null || TextUtils.isEmpty(AppState.translatedText)) {
                        AppState.translatedText = "";
                        runGoogleApisTranslation(MainActivity.this, inputText.getText().toString().trim());
                        return;
                    }
                    outputText.setText(AppState.translatedText);
                    translationDatabase.openWritable();
                    translationDatabase.insert(inputText.getText().toString().trim(), AppState.translatedText.trim(), appSettings.getString("lan1", "1"), appSettings.getString("lan2", "1"), "0");
                    translationDatabase.close();
                    return;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    AppState.translatedText = "";
                    runGoogleApisTranslation(MainActivity.this, inputText.getText().toString().trim());
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Third stage. It handles results of fetchGoogleApisTranslation and falls through to MyMemory,
     * the last service tried.
     */
    private final Handler googleApisHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    if (AppState.translatedText == null || TextUtils.isEmpty(AppState.translatedText)) {
                        AppState.translatedText = "";
                        runMyMemoryTranslation(MainActivity.this, inputText.getText().toString().trim());
                        return;
                    }
                    outputText.setText(AppState.translatedText);
                    translationDatabase.openWritable();
                    translationDatabase.insert(inputText.getText().toString().trim(), AppState.translatedText.trim(), appSettings.getString("lan1", "1"), appSettings.getString("lan2", "1"), "0");
                    translationDatabase.close();
                    return;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    AppState.translatedText = "";
                    runMyMemoryTranslation(MainActivity.this, inputText.getText().toString().trim());
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Last stage. This handler chains to nothing more: an empty result or a failure shows the
     * R.string.language_not text and stores no history row.
     */
    private final Handler myMemoryHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    // MyMemory can answer with status 200 and an empty translatedText. That case
                    // ends here with the message instead of blank output.
                    if (AppState.translatedText == null || TextUtils.isEmpty(AppState.translatedText)) {
                        outputText.setText(getResources().getString(R.string.language_not));
                        return;
                    }
                    outputText.setText(AppState.translatedText);
                    translationDatabase.openWritable();
                    translationDatabase.insert(inputText.getText().toString().trim(), AppState.translatedText.trim(), appSettings.getString("lan1", "1"), appSettings.getString("lan2", "1"), "0");
                    translationDatabase.close();
                    return;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    outputText.setText(getResources().getString(R.string.language_not));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * registerForActivityResult must be called before the activity reaches STARTED. Running it in
     * a field initialiser meets that, and speechLauncher.launch is later called from
     * launchSpeechRecognizer.
     */
    ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only the first, highest-ranked recognition result replaces
            // the input. A cancel or a missing result list leaves the field as startVoiceInput
            // left it, which is empty.
            if (result.getResultCode() == RESULT_OK) {
                ArrayList<String> speechResult = null;
                Intent data = result.getData();
                if (data != null) {
                    speechResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                }
                if (speechResult != null) {
                    inputText.setText(speechResult.get(0));
                }
            }
        }
    });

    /**
     * updateInfoTask is set in initViews just before this call. The listener runs only if the Play
     * update query succeeds; a failed query is silently ignored.
     */
    private void startUpdateCheck() {
        try {
            updateInfoTask.addOnSuccessListener(updateInfo -> startImmediateUpdate(updateInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole screen and is called from onCreate and again from onConfigurationChanged
     * after setContentView. Every view field is looked up again here, so the code must not keep
     * old view references across those calls. Each call also creates new ad views, a new database
     * helper and a new update manager, and it counts one launch toward the rate prompt.
     */
    private void initViews() {
        settingsHelper = new PrefsHelper(getApplicationContext());
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initFirstRunSettings must run before any read of this file, because every read below
        // falls back to "1".
        appSettings = getSharedPreferences("MyApp_Settings", MODE_PRIVATE);
        initFirstRunSettings();
        translationDatabase = new TranslationDatabase(this);
        appContext = getApplicationContext();
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The value is stored as a string. A non-numeric value leaves AppState.textSize at
        // whatever it held before, and "20" is used when the key is absent.
        String fontSize = defaultPrefs.getString(getString(R.string.sp_key_fontsize), "20");
        if (null != fontSize) {
            try {
                AppState.textSize = Integer.parseInt(fontSize);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The toggle links the toolbar's home button to the drawer. syncState sets the icon to
        // match the drawer's current open or closed state.
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The top banner is created in code and added to its container before loading, because
        // loadTopBanner needs the ad view to exist and its size depends on the screen width.
        topAdContainer = this.findViewById(R.id.ad_top_view_container);
        topAdView = new AdView(this);
        topAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string.ads_top_bannerid));
        topAdContainer.addView(topAdView);
        loadTopBanner();
        // The rate check may start an asynchronous Play review request. Any exception, including
        // one from settingsHelper, is swallowed so that the rest of the screen still gets built.
        try {
            maybeShowRateDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NavigationView navigationView = this.findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 36000 seconds is a minimum of 10 hours between server fetches. The defaults come from
        // R.xml.remote_config_defaults.
        FirebaseRemoteConfigSettings.Builder fetchSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(36000);
        remoteConfig.setConfigSettingsAsync(fetchSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate is asynchronous, so the getString calls below read whatever values are
        // active at this moment. A fresh fetch takes effect on a later initViews.
        remoteConfig.fetchAndActivate();
        LinearLayout myHeader = headerView.findViewById(R.id.hideheader);
        ImageView otherAppInDrawer = headerView.findViewById(R.id.imageView);
        ImageView appicon = findViewById(R.id.appicon);
        // With the tag "test", only the app's own drawer header is shown. Otherwise the two promo
        // images are loaded with Glide from the configured links, and a tap on either one opens
        // the store page of the configured package.
        if (remoteConfig.getString("other_appicon_tag").equalsIgnoreCase("test")) {
            myHeader.setVisibility(View.VISIBLE);
            otherAppInDrawer.setVisibility(View.GONE);
            appicon.setVisibility(View.GONE);
        } else {
            myHeader.setVisibility(View.GONE);
            otherAppInDrawer.setVisibility(View.VISIBLE);
            appicon.setVisibility(View.VISIBLE);
            Glide.with(this).load(remoteConfig.getString("other_menudrawer_link")).into(otherAppInDrawer);
            otherAppInDrawer.setOnClickListener(this::openOtherAppMarket);
            Glide.with(this).load(remoteConfig.getString("other_appicon_link")).into(appicon);
            appicon.setOnClickListener(this::openOtherAppPage);
        }
        sourceLangLabel = this.findViewById(R.id.tvlang1);
        targetLangLabel = this.findViewById(R.id.tvlang2);
        swapButton = this.findViewById(R.id.btnSwap);
        pasteButton = this.findViewById(R.id.btnPaste);
        removeButton = this.findViewById(R.id.btnRemove);
        searchButton = this.findViewById(R.id.btnSearch);
        microphoneButton = this.findViewById(R.id.btnMicrohpone);
        copyButton = this.findViewById(R.id.btnCopy);
        favoriteButton = this.findViewById(R.id.btnAddToFavorites);
        speakButton = this.findViewById(R.id.btnToSpeach2);
        bottomAdContainer = this.findViewById(R.id.ad_view_container);
        bottomAdView = new AdView(this);
        bottomAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string.ads_bannerid));
        bottomAdContainer.addView(bottomAdView);
        loadBottomBanner();
        inputText = this.findViewById(R.id.etInput);
        outputText = this.findViewById(R.id.tvOutput);
        inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppState.textSize);
        outputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppState.textSize);
        progressBar = this.findViewById(R.id.progressBar1);
        // On a second run of initViews, the previous manager's listener is removed before the
        // manager is replaced, so that only one install-state listener stays registered.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        appUpdateManager = AppUpdateManagerFactory.create(this);
        updateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The listener is registered here and unregistered in onDestroy, or above when initViews
        // runs again.
        this.installStateListener = state -> onInstallStateChanged(state);
        appUpdateManager.registerListener(installStateListener);
        // 0 is the update type that startImmediateUpdate checks with isUpdateTypeAllowed and
        // passes to the update flow.
        updateRequestCode = 0;
        try {
            this.startUpdateCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
        swapButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this::addFavorite);
        inputText.addTextChangedListener(this);
        inputText.setOnEditorActionListener(this);
        // The left (source) label shows str2 and the right (target) label shows str1.
        // swapLanguages writes both labels the same way.
        sourceLangLabel.setText(appSettings.getString("str2", "1"));
        targetLangLabel.setText(appSettings.getString("str1", "1"));
        copyButton.setOnClickListener(this::copyOutput);
        speakButton.setOnClickListener(this::speakOutput);
        pasteButton.setOnClickListener(this::pasteAndTranslate);
        removeButton.setOnClickListener(this::clearInput);
        microphoneButton.setOnClickListener(this::startVoiceInput);
    }

    /**
     * Runs when the exit dialog's native ad finishes loading. The placeholder is emptied before
     * the filled ad view is added, so at most one ad view sits in the dialog.
     */
    private void showNativeAd(View dialogView, NativeAd nativeAd) {
        FrameLayout adPlaceholder = dialogView.findViewById(R.id.fl_adplaceholder);
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateAdView(nativeAd, adView);
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(adView);
    }

    /**
     * Reached only from the Cancel button. The dialog is not cancelable otherwise, so this is the
     * only path that brings back the banners hidden by showExitDialog.
     */
    private void restoreAdsOnCancel(DialogInterface dialog, int i) {
        bottomAdContainer.setVisibility(View.VISIBLE);
        topAdContainer.setVisibility(View.VISIBLE);
        dialog.cancel();
    }

    /**
     * The task is sent to the back and the activity finished before the process is killed.
     */
    private void exitApp(DialogInterface dialog, int i) {
        dialog.cancel();
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Runs on a worker thread started by startDictTranslation and always ends by sending what 0 or
     * what 1 to dictHandler. The text is built in AppState.translatedText, which the handler
     * reads.
     */
    private void fetchDictTranslation(String query) {
        AppState.translatedText = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            httpParams.setParameter("http.connection.timeout", 10000);
            httpParams.setParameter("http.socket.timeout", 10000);
            httpParams.setParameter("http.protocol.content-charset", "UTF-8");
            HttpProtocolParams.setUserAgent(httpParams, "AndroidTranslate/2.5.3 2.5.3 (gzip)");
            // The request uses the lan1/lan2 codes from appSettings and the trimmed, URL-encoded
            // query. The timeouts set above are 10 seconds each for connecting and for reading.
            InputStream content = httpClient.execute(new HttpPost(AppState.googleDictHost + "/translate_a/t?client=dict-chrome-ex&sl=" + appSettings.getString("lan1", "1") + "&tl=" + appSettings.getString("lan2", "1") + "&ie=UTF-8&oe=UTF-8&q=" + URLEncoder.encode(query.trim(), "UTF-8"))).getEntity().getContent();
            // Only the first line of the body is read, so a JSON reply spread across several lines
            // would be parsed from its first line alone. The 8 is the reader's buffer size in
            // characters.
            String line = new BufferedReader(new InputStreamReader(content, StandardCharsets.UTF_8), 8).readLine();
            httpClient.getConnectionManager().shutdown();
            // An empty first line counts as failure and skips parsing.
            if (line == null || line.length() <= 0) {
                dictHandler.sendMessage(dictHandler.obtainMessage(1));
                return;
            }
            // A body that is not a JSON object throws here, and the catch sends what 1.
            JSONObject jsonResult = new JSONObject(line);
            AppState.translatedText = "";
            // getJSONArray throws when "sentences" is missing, so such replies also end in the
            // catch with what 1. The "trans" pieces of every sentence are joined with no
            // separator.
            JSONArray sentences = jsonResult.getJSONArray("sentences");
            if (sentences != null) {
                StringBuilder transText = new StringBuilder(AppState.translatedText);
                for (int i = 0; i < sentences.length(); i++) {
                    JSONObject sentence = sentences.getJSONObject(i);
                    if (sentence.has("trans")) {
                        transText.append(sentence.getString("trans"));
                    }
                }
                AppState.translatedText = transText.toString();
            }
            // Dictionary terms follow the sentence text after one blank line. For example, "Haus"
            // becomes "Haus\n\n", then one term per line.
            if (jsonResult.has("dict")) {
                AppState.translatedText = AppState.translatedText + "\n\n";
                JSONArray dictArray = jsonResult.getJSONArray("dict");
                for (int i = 0; i < dictArray.length(); i++) {
                    JSONArray terms = dictArray.getJSONObject(i).getJSONArray("terms");
                    if (terms != null) {
                        StringBuilder dictText = new StringBuilder(AppState.translatedText);
                        for (int j = 0; j < terms.length(); j++) {
                            String term = terms.getString(j);
                            // A term is skipped when it already occurs anywhere in the text,
                            // ignoring case and counting substrings. For example, with "house\n\n"
                            // so far, "House" and "use" are both skipped and "home" is appended.
                            if (!dictText.toString().toLowerCase(Locale.getDefault()).contains(term.toLowerCase(Locale.getDefault()))) {
                                dictText.append(term);
                                dictText.append("\n");
                            }
                        }
                        AppState.translatedText = dictText.toString();
                    }
                }
            }
            // With a "dict" block present, the text is at least "\n\n" long, so that path always
            // reports what 0. googleTranslateHandler's check then sees a non-empty text.
            if (AppState.translatedText.length() > 0) {
                dictHandler.sendMessage(dictHandler.obtainMessage(0));
            } else {
                dictHandler.sendMessage(dictHandler.obtainMessage(1));
            }
        } catch (Exception e) {
            dictHandler.sendMessage(dictHandler.obtainMessage(1));
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread from startGoogleApisTranslation and reports to googleApisHandler.
     * The response is cut by string position rather than parsed as JSON.
     */
    private void fetchGoogleApisTranslation(String query) {
        AppState.translatedText = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            params.setParameter("http.connection.timeout", 10000);
            params.setParameter("http.socket.timeout", 10000);
            params.setParameter("http.protocol.content-charset", "UTF-8");
            HttpProtocolParams.setUserAgent(params, "AndroidTranslate/2.5.3 2.5.3 (gzip)");
            String responseString = new BufferedReader(new InputStreamReader(httpClient.execute(new HttpPost(AppState.googleApisHost + "/translate_a/single?client=gtx&sl=" + appSettings.getString("lan1", "1") + "&tl=" + appSettings.getString("lan2", "1") + "&dt=t&q=" + URLEncoder.encode(query.trim(), "UTF-8"))).getEntity().getContent(), StandardCharsets.UTF_8), 8).readLine();
            httpClient.getConnectionManager().shutdown();
            // Four characters or fewer leaves nothing to take after the cut below, so it is
            // reported as failure straight away.
            if (responseString == null || responseString.length() <= 4) {
                googleApisHandler.sendMessage(googleApisHandler.obtainMessage(1));
                return;
            }
            // Cut out the first translated segment of the raw array response
            String trimmedResponse = responseString.substring(4);
            // The text is taken raw, with no JSON unescaping. For a line beginning
            // [[["Hallo","Hello", dropping four characters gives Hallo","Hello",… and the cut at
            // the first "," leaves Hallo. With no "," in the rest, indexOf gives -1, substring
            // throws, and the catch sends what 1.
            AppState.translatedText = trimmedResponse.substring(0, trimmedResponse.indexOf("\",\""));
            if (AppState.translatedText.length() > 0) {
                googleApisHandler.sendMessage(googleApisHandler.obtainMessage(0));
            } else {
                googleApisHandler.sendMessage(googleApisHandler.obtainMessage(1));
            }
        } catch (Exception e) {
            googleApisHandler.sendMessage(googleApisHandler.obtainMessage(1));
            e.printStackTrace();
        }
    }

    /**
     * Called by the engine created in initTts when it finishes starting. Speech happens only after
     * a successful start and a supported locale, and a failed start shows nothing.
     */
    private void onTtsInit(int statusCode) {
        if (statusCode == TextToSpeech.SUCCESS) {
            // The locale is built from speaklan2, the target side, as a language code. The "1"
            // fallback applies only when the key is absent; initFirstRunSettings normally writes
            // it first.
            int result = tts.setLanguage(new Locale(Objects.requireNonNull(appSettings.getString("speaklan2", "1"))));
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getApplicationContext(), "This Language is not supported", Toast.LENGTH_SHORT).show();
            } else {
                speakResult();
            }
        }
    }

    /**
     * First service tried for every translation, run from startGoogleTranslation on a worker
     * thread. It parses the reply the same way as fetchDictTranslation, but uses the "at" client
     * and a "text" parameter, and reports to googleTranslateHandler.
     */
    private void fetchGoogleTranslation(String query) {
        AppState.translatedText = "";
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            params.setParameter("http.connection.timeout", 10000);
            params.setParameter("http.socket.timeout", 10000);
            params.setParameter("http.protocol.content-charset", "UTF-8");
            HttpProtocolParams.setUserAgent(params, "AndroidTranslate/2.5.3 2.5.3 (gzip)");
            // Only the first line is read, as in the dict request. Timeouts are 10 seconds for
            // connecting and for reading.
            String responseString = new BufferedReader(new InputStreamReader(httpClient.execute(new HttpPost(AppState.googleTranslateHost + "/translate_a/t?client=at&sc=1&v=2.0&sl=" + appSettings.getString("lan1", "1") + "&tl=" + appSettings.getString("lan2", "1") + "&ie=UTF-8&oe=UTF-8&text=" + URLEncoder.encode(query.trim(), "UTF-8"))).getEntity().getContent(), StandardCharsets.UTF_8), 8).readLine();
            httpClient.getConnectionManager().shutdown();
            if (responseString == null || responseString.length() <= 0) {
                googleTranslateHandler.sendMessage(googleTranslateHandler.obtainMessage(1));
                return;
            }
            JSONObject jsonResponse = new JSONObject(responseString);
            AppState.translatedText = "";
            JSONArray jsonArray = jsonResponse.getJSONArray("sentences");
            if (jsonArray != null) {
                StringBuilder builder = new StringBuilder(AppState.translatedText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    if (jsonObj.has("trans")) {
                        builder.append(jsonObj.getString("trans"));
                    }
                }
                AppState.translatedText = builder.toString();
            }
            // A result with only a "dict" block and no "trans" text starts with the blank line and
            // then the terms. The same substring check drops terms already present.
            if (jsonResponse.has("dict")) {
                AppState.translatedText = AppState.translatedText + "\n\n";
                JSONArray dictArray = jsonResponse.getJSONArray("dict");
                for (int i = 0; i < dictArray.length(); i++) {
                    JSONObject dictObj = dictArray.getJSONObject(i);
                    JSONArray termsArray = dictObj.getJSONArray("terms");
                    if (termsArray != null) {
                        StringBuilder stringBuilder = new StringBuilder(AppState.translatedText);
                        for (int j = 0; j < termsArray.length(); j++) {
                            String word = termsArray.getString(j);
                            if (!stringBuilder.toString().toLowerCase(Locale.getDefault()).contains(word.toLowerCase(Locale.getDefault()))) {
                                stringBuilder.append(word);
                                stringBuilder.append("\n");
                            }
                        }
                        AppState.translatedText = stringBuilder.toString();
                    }
                }
            }
            if (AppState.translatedText.length() > 0) {
                googleTranslateHandler.sendMessage(googleTranslateHandler.obtainMessage(0));
            } else {
                googleTranslateHandler.sendMessage(googleTranslateHandler.obtainMessage(1));
            }
        } catch (Exception e) {
            googleTranslateHandler.sendMessage(googleTranslateHandler.obtainMessage(1));
            e.printStackTrace();
        }
    }

    protected void initTts() {
        // A new engine is created on every speak tap after the previous one is shut down, and
        // onStop shuts it down. The output text is read when initialisation completes, not at the
        // moment of the tap.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(MainActivity.this, status -> onTtsInit(status));
    }

    /**
     * Starts the update flow only when the availability code is 2 and the type in
     * updateRequestCode is allowed. The flow's result comes back to onActivityResult with request
     * code 999. A failed send is ignored.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(updateRequestCode)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateRequestCode, this, 999);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    private void openOtherAppMarket(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + remoteConfig.getString("other_pakage_name"))));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + remoteConfig.getString("other_pakage_name"))));
        }
    }

    private void openOtherAppPage(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + remoteConfig.getString("other_pakage_name"))));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + remoteConfig.getString("other_pakage_name"))));
        }
    }

    /**
     * Registered in initViews for download progress events. Status 11 brings up the indefinite
     * snackbar saying an update was downloaded.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == 11) {
            showUpdateSnackbar();
        }
    }

    /**
     * An empty output does nothing, not even a counter step. Otherwise the trimmed input and
     * output are saved with lan1/lan2 and the flag "1", and the ad counter advances.
     */
    private void addFavorite(View view) {
        translationDatabase.openWritable();
        if (outputText.getText().toString().length() > 0) {
            translationDatabase.updateFavorite(inputText.getText().toString().trim(), outputText.getText().toString().trim(), appSettings.getString("lan1", "1"), appSettings.getString("lan2", "1"), "1");
            Toast.makeText(this, "Add favorite successfully", Toast.LENGTH_SHORT).show();
            maybeShowInterstitial();
        }
    }

    /**
     * The ad counter advances on both outcomes, including when there was nothing to copy.
     */
    private void copyOutput(View view) {
        String message;
        if (!outputText.getText().toString().isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("key", outputText.getText().toString());
            clipboard.setPrimaryClip(clipData);
            message = "Copied to Clipboard!";
        } else {
            message = "No text to be copied";
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        maybeShowInterstitial();
    }

    /**
     * Only starts a new engine. The output is spoken later from onTtsInit, once the engine is
     * ready.
     */
    private void speakOutput(View view) {
        initTts();
        maybeShowInterstitial();
    }

    /**
     * Pasting replaces the input and starts the full four-stage chain at once.
     */
    private void pasteAndTranslate(View view) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            // A missing clip or an item with no text throws here. The outer catch then shows the
            // copy-first message and the ad counter does not advance.
            inputText.setText(item.getText().toString());
            if (inputText.getText().toString().length() > 0) {
                if (isNetworkAvailable(this)) {
                    try {
                        startGoogleTranslation(inputText.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_internet_connnection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Enter Text", Toast.LENGTH_SHORT).show();
            }
            // Reached after a successful paste whether or not a request started.
            maybeShowInterstitial();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "PLease Copy Text First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears both fields but not AppState.translatedText. A request that is still running can fill
     * the output again when its handler fires.
     */
    private void clearInput(View view) {
        inputText.setText("");
        outputText.setText("");
        maybeShowInterstitial();
    }

    /**
     * The input is emptied before the recognizer opens, so a cancel leaves the field blank.
     */
    private void startVoiceInput(View view) {
        inputText.setText("");
        try {
            launchSpeechRecognizer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        maybeShowInterstitial();
    }

    /**
     * Last service in the chain, run from startMyMemoryTranslation. Unlike the other fetches, it
     * sets no timeouts, reads the whole body and parses it as JSON.
     */
    private void fetchMyMemoryTranslation(String query) {
        try {
            // The pair is sent as lan1 and lan2 joined by "|", then URL-encoded together, so the
            // bar goes out as %7C.
            String encodedQuery = AppState.myMemoryHost + "/api/get?q=" + URLEncoder.encode(query, "UTF-8") + "&langpair=" + URLEncoder.encode(appSettings.getString("lan1", "1") + "|" + appSettings.getString("lan2", "1"), "UTF-8");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(encodedQuery));
            // A status other than 200 counts as failure and is not parsed. A 200 reply that lacks
            // responseData or translatedText throws and reaches the catch.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String responseString = EntityUtils.toString(httpResponse.getEntity());
                httpClient.getConnectionManager().shutdown();
                AppState.translatedText = new JSONObject(responseString).getJSONObject("responseData").getString("translatedText");
                myMemoryHandler.sendMessage(myMemoryHandler.obtainMessage(0));
            } else {
                httpClient.getConnectionManager().shutdown();
                myMemoryHandler.sendMessage(myMemoryHandler.obtainMessage(1));
            }
        } catch (Exception e) {
            myMemoryHandler.sendMessage(myMemoryHandler.obtainMessage(1));
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume. Availability code 3 resumes an update flow that was already running,
     * with the same type and request code 999.
     */
    private void resumePendingUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateRequestCode, this, 999);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onResume so that a download finished while the app was in the background still
     * brings up the restart snackbar.
     */
    private void checkDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == 11) {
            showUpdateSnackbar();
        }
    }

    /**
     * The snackbar's INSTALL action. It asks the update manager to finish installing the
     * downloaded update.
     */
    private void completeUpdate(View view) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * The review flow's completion listener. It has nothing to do, because the Play review flow
     * reports no outcome.
     */
    private static void onReviewFlowComplete(Task task) {
    }

    /**
     * Every item closes the drawer afterwards, and the method returns true so the item shows as
     * selected. An unknown id only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.nav_hist) {
            intent = new Intent(this, HistoryActivity.class);
            // If the target is already in the task, the activities above it are closed instead of
            // another copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_fav) {
            intent = new Intent(this, Favoritectivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_privacy_policy) {
            intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_share_app) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The share text is the app name and a store line built from this package's own name,
            // sent through a chooser titled with the app name.
            String shareBody = "-" + getApplicationContext().getResources().getString(R.string.app_name) + "\n" + "(https://play.google.com/store/apps/details?id=" + getPackageName() + "\n" + ")";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            intent = Intent.createChooser(intent, getApplicationContext().getResources().getString(R.string.app_name));
            startActivity(intent);
        } else if (id == R.id.nav_rate_app) {
            // bundle is the saved state from onCreate, and it may be null.
            RateDialog.show(this, bundle);
        }
        ((DrawerLayout) this.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Gets the result of requestReviewFlow. On success the Play review card is launched with that
     * ReviewInfo. On failure the app's own RateDialog is shown instead.
     */
    private void launchReviewFlow(ReviewManager reviewManager, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(MainActivity::onReviewFlowComplete);
        } else {
            RateDialog.show(this, bundle);
        }
    }

    /**
     * Adaptive banners need their size set before loadAd. The width comes from getAdSize.
     */
    private void loadBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bottomAdView.setAdSize(adSize);
        bottomAdView.loadAd(adRequest);
    }

    /**
     * Unlike the other start methods, this one does not show the progress bar. The handler that
     * calls it has just hidden it, so the MyMemory request runs with no spinner.
     */
    private void startMyMemoryTranslation(String query) {
        new Thread(() -> fetchMyMemoryTranslation(query)).start();
    }

    /**
     * Reads the output at the moment the engine is ready. QUEUE_FLUSH drops any speech still
     * queued on this engine.
     */
    protected void speakResult() {
        String text = outputText.getText().toString();
        // The activity's hash code in text form serves as the utterance id. No progress listener
        // is set, so the id is not used here.
        String utteranceId = hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * Swaps the three preference pairs, animates both labels and, when there is input and a
     * network, translates again with the new direction.
     */
    private void swapLanguages() {
        SharedPreferences.Editor editor = appSettings.edit();
        // Both labels slide the same distance in opposite directions, using this dimension
        // resource as the offset in pixels.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        TranslateAnimation slideOutLeft = new TranslateAnimation(0, dimensionPixelSize, 0, 0);
        slideOutLeft.setDuration(150);
        slideOutLeft.setFillAfter(true);
        sourceLangLabel.startAnimation(slideOutLeft);
        TranslateAnimation slideOutRight = new TranslateAnimation(0, -dimensionPixelSize, 0, 0);
        slideOutRight.setDuration(150);
        slideOutRight.setFillAfter(true);
        targetLangLabel.startAnimation(slideOutRight);
        // Each pair is swapped by splitting the concatenation of both stored values
        String sourceValue = appSettings.getString("str1", "1");
        String targetValue = appSettings.getString("str2", "1");
        String combinedValues = sourceValue + targetValue;
        // The concatenation recovers both values. With str1 "abc" and str2 "de", the combined
        // "abcde" gives the first 5-2 = 3 characters "abc" and the rest "de", so str1 becomes "de"
        // and str2 "abc".
        String swappedSource = combinedValues.substring(0, combinedValues.length() - Objects.requireNonNull(appSettings.getString("str2", "1")).length());
        String swappedTarget = combinedValues.substring(swappedSource.length());
        editor.putString("str1", swappedTarget);
        editor.putString("str2", swappedSource);
        editor.apply();
        // apply() updates the in-memory preferences at once, so these reads already see the
        // swapped values even though the disk write happens later.
        sourceLangLabel.setText(appSettings.getString("str2", "1"));
        targetLangLabel.setText(appSettings.getString("str1", "1"));
        TranslateAnimation slideInRight = new TranslateAnimation(dimensionPixelSize, 0, 0, 0);
        slideInRight.setDuration(150);
        slideInRight.setFillAfter(true);
        sourceLangLabel.startAnimation(slideInRight);
        TranslateAnimation slideInLeft = new TranslateAnimation(-dimensionPixelSize, 0, 0, 0);
        slideInLeft.setDuration(150);
        slideInLeft.setFillAfter(true);
        targetLangLabel.startAnimation(slideInLeft);
        // The speech locales are swapped with the same split. speaklan1 then drives the recognizer
        // and speaklan2 drives speech output.
        String voiceCode1 = appSettings.getString("speaklan1", "1");
        String voiceCode2 = appSettings.getString("speaklan2", "1");
        String combinedVoiceCodes = voiceCode1 + voiceCode2;
        String newVoiceCode2 = combinedVoiceCodes.substring(0, combinedVoiceCodes.length() - Objects.requireNonNull(appSettings.getString("speaklan2", "1")).length());
        editor.putString("speaklan1", combinedVoiceCodes.substring(newVoiceCode2.length()));
        editor.putString("speaklan2", newVoiceCode2);
        editor.apply();
        // The service codes are swapped last. The lan1/lan2 values read by the translation workers
        // reflect the new direction before the request below starts.
        String langCode1 = appSettings.getString("lan1", "1");
        String langCode2 = appSettings.getString("lan2", "1");
        String combinedLangCodes = langCode1 + langCode2;
        String newLangCode2 = combinedLangCodes.substring(0, combinedLangCodes.length() - Objects.requireNonNull(appSettings.getString("lan2", "1")).length());
        editor.putString("lan1", combinedLangCodes.substring(newLangCode2.length()));
        editor.putString("lan2", newLangCode2);
        editor.apply();
        String message;
        // The toast shows only when there is no input or no network. A started translation returns
        // without any message.
        if (inputText.getText().toString().length() > 0) {
            if (isNetworkAvailable(this)) {
                try {
                    startGoogleTranslation(inputText.getText().toString().trim());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            message = "Check Internet Connection";
        } else {
            message = "Enter Text";
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each asset view is registered with the ad view first, then filled or hidden depending on
     * whether the ad supplies that asset. Missing text assets become INVISIBLE and keep their
     * space, while a missing icon becomes GONE. setNativeAd comes last so that the SDK sees the
     * filled, registered views.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        ((MediaView) Objects.requireNonNull(adView.getMediaView())).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));
        // Body, call-to-action, price, store, rating and advertiser are optional in a native ad.
        // The headline and media content are required above, and requireNonNull throws if either
        // is absent.
        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binding the ad after the views are filled lets the SDK track impressions and clicks on
        // them.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Shown until dismissed. Tapping INSTALL calls completeUpdate. A missing colour resource is
     * caught so the snackbar code does not crash the caller.
     */
    private void showUpdateSnackbar() {
        try {
            Snackbar snackbar = Snackbar.make(this.findViewById(android.R.id.content), "An update has just been downloaded.\nRestart to update", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("INSTALL", this::completeUpdate);
            snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The swap button spins before the preferences are swapped. The animation runs while
     * swapLanguages works.
     */
    private void onSwapClicked() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        swapButton.startAnimation(rotateAnimation);
        swapLanguages();
    }

    /**
     * requestReviewFlow is asynchronous. launchReviewFlow checks whether it succeeded and falls
     * back to RateDialog if it did not.
     */
    private void requestReview() {
        ReviewManager reviewManager = ReviewManagerFactory.create(MainActivity.this);
        Task<ReviewInfo> requestTask = reviewManager.requestReviewFlow();
        requestTask.addOnCompleteListener(request -> launchReviewFlow(reviewManager, request));
    }

    /**
     * The loaded ad is kept in interstitialAd for maybeShowInterstitial. A failed load sets it
     * back to null, so the next show attempt loads again instead of showing.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.ads_interid), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MainActivity.this.interstitialAd = null;
            }
        });
    }

    /**
     * Same steps as loadBottomBanner for the top ad view, which initViews creates and adds first.
     */
    private void loadTopBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        topAdView.setAdSize(adSize);
        topAdView.loadAd(adRequest);
    }

    /**
     * The three static helpers let the anonymous handlers start the next stage through
     * MainActivity.this.
     */
    static void runDictTranslation(MainActivity mainActivity, String query) {
        mainActivity.startDictTranslation(query);
    }

    static void runGoogleApisTranslation(MainActivity mainActivity, String query) {
        mainActivity.startGoogleApisTranslation(query);
    }

    static void runMyMemoryTranslation(MainActivity mainActivity, String text) {
        mainActivity.startMyMemoryTranslation(text);
    }

    /**
     * Back press with the drawer closed. Both banners are hidden while the dialog is up, and a
     * native ad is requested into its placeholder.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure you want to exit ?");
        View dialogView = getLayoutInflater().inflate(R.layout.layout_custom_dialog, null);
        builder.setView(dialogView);
        // Because the dialog is not cancelable, it can only be closed through Cancel, which
        // restores the banners, or Exit.
        builder.setCancelable(false);
        bottomAdContainer.setVisibility(View.GONE);
        topAdContainer.setVisibility(View.GONE);
        // The native ad loads asynchronously. showNativeAd fills the placeholder whenever the load
        // finishes.
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native)).forNativeAd(nativeAd -> showNativeAd(dialogView, nativeAd)).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        builder.setNegativeButton("Cancel", (dialog, which) -> restoreAdsOnCancel(dialog, which));
        builder.setPositiveButton("Exit", (dialog, which) -> exitApp(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The spinner is shown on the main thread before the worker starts. The stage's handler hides
     * it again.
     */
    private void startDictTranslation(String query) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> fetchDictTranslation(query)).start();
    }

    private void startGoogleApisTranslation(String query) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> fetchGoogleApisTranslation(query)).start();
    }

    private void startGoogleTranslation(String query) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> fetchGoogleTranslation(query)).start();
    }

    /**
     * Free-form recognition in the language tag stored as speaklan1, the source side. The result
     * arrives in speechLauncher's callback.
     */
    private void launchSpeechRecognizer() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String languageTag = appSettings.getString("speaklan1", "1");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        speechLauncher.launch(recognizerIntent);
    }

    /**
     * Runs once per install. The "firstRun" flag lives in its own preference file, so clearing
     * "MyApp_Settings" alone does not write the defaults again.
     */
    private void initFirstRunSettings() {
        SharedPreferences firstRunPrefs = getApplicationContext().getSharedPreferences("firstRun", MODE_PRIVATE);
        SharedPreferences.Editor firstRunEditor = firstRunPrefs.edit();
        // The defaults for all six language keys are written together, so later reads never need
        // their "1" fallbacks after a first run.
        if (firstRunPrefs.getBoolean("firstRun", true)) {
            SharedPreferences.Editor settingsEditor = appSettings.edit();
            settingsEditor.putString("lan1", AppState.defaultLang1Code);
            settingsEditor.putString("lan2", AppState.defaultLang2Code);
            settingsEditor.putString("speaklan1", AppState.defaultLocaleTag);
            settingsEditor.putString("speaklan2", AppState.defaultLang2Tag);
            settingsEditor.putString("str1", getResources().getString(R.string.lang1));
            settingsEditor.putString("str2", getResources().getString(R.string.lang2));
            settingsEditor.apply();
            firstRunEditor.putBoolean("firstRun", false);
            firstRunEditor.apply();
        }
    }

    /**
     * Computes the banner width in density-independent pixels. For example, 1080 px at density
     * 2.625 gives 1080 / 2.625 = 411.4, truncated to 411 dp, which the SDK turns into an anchored
     * adaptive size for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called after most user actions. From a counter of 2, five calls only count up to 7, the
     * sixth call preloads an interstitial and moves to 8, and the seventh shows it (or loads one
     * if none is ready) and resets to 2.
     */
    private void maybeShowInterstitial() {
        // The counter is reset before showing, so a show attempt that fails still starts a new
        // cycle.
        if (AppState.adCounter == 8) {
            AppState.adCounter = 2;
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                loadInterstitial();
            }
        } else if (AppState.adCounter == 7) {
            AppState.adCounter = AppState.adCounter + 1;
            loadInterstitial();
        } else {
            AppState.adCounter = AppState.adCounter + 1;
        }
    }

    /**
     * Returning false leaves the IME action to the default handling. Pressing the keyboard's
     * action key does not translate.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Only checks that an active network reports itself as connected. It does not test whether the
     * services can be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Request code 999 is the code passed in both update-flow calls. Other codes only reach the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            Toast.makeText(this, resultCode == RESULT_OK ? "Update Successfully" : "Update flow failed! Try Again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first back press closes an open drawer. Otherwise the exit dialog appears instead of the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    /**
     * Search translates the trimmed input through the full chain. The length check runs on the
     * untrimmed text, so whitespace-only input still starts a request, with an empty query.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSwap) {
            onSwapClicked();
        } else if (id == R.id.btnSearch) {
            String message;
            if (inputText.getText().toString().length() > 0) {
                if (isNetworkAvailable(this)) {
                    try {
                        startGoogleTranslation(inputText.getText().toString().trim());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                message = "Check Internet Connection";
            } else {
                message = "Enter Text";
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when the system delivers orientation changes here instead of recreating the
     * activity. The layout is inflated again for the new orientation, and initViews rebinds
     * everything, leaving the new input and output fields empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_main);
            initViews();
        }
    }

    /**
     * The saved state is kept only for RateDialog. No field values are restored from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception in initViews is swallowed. A partly built screen can then leave later
        // fields such as appUpdateManager null, which the try in onResume absorbs.
        bundle = savedInstanceState;
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The speech engine and the install listener are released before the superclass runs.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Two separate update queries run each time the screen resumes. One resumes a flow in
     * progress, and the other shows the restart snackbar for a finished download.
     */
    @Override
    protected void onResume() {
        try {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> resumePendingUpdate(updateInfo));
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> checkDownloadedUpdate(updateInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * The speech engine is shut down when the screen stops, which also cuts off any speech in
     * progress. The next speak tap creates a new one.
     */
    @Override
    protected void onStop() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Called once per initViews. Returns early once "dontshowagain" is set in "apprater".
     * Otherwise it counts launches and records the first launch time, then asks for a review when
     * due, unless settingsHelper's NOT_RATE_APP is "TRUE".
     */
    public void maybeShowRateDialog(MainActivity mainActivity) {
        SharedPreferences rateAppPrefs = mainActivity.getSharedPreferences("apprater", MODE_PRIVATE);
        if (rateAppPrefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = rateAppPrefs.edit();
        // The count includes this launch. A first run stores 1.
        long launchCount = rateAppPrefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        // 0 means the first launch has not been recorded yet, and the current time is stored only
        // then.
        long firstLaunchDate = rateAppPrefs.getLong("date_firstlaunch", 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunchDate);
        }
        boolean shouldShowDialog;
        // Every third launch is due. For example, launches 1 and 2 within two days ask nothing,
        // and launch 3 asks.
        if (launchCount % 3 == 0) {
            shouldShowDialog = !settingsHelper.getValue("NOT_RATE_APP").equals("TRUE");
        } else {
            // 172800000 ms is 48 hours. After two days from the first launch, every launch is due.
            if (System.currentTimeMillis() >= firstLaunchDate + 172800000L) {
                shouldShowDialog = !settingsHelper.getValue("NOT_RATE_APP").equals("TRUE");
            } else {
                shouldShowDialog = false;
            }
        }
        if (shouldShowDialog) {
            requestReview();
        }
        // The count and first-launch time are saved whether or not a review was requested.
        editor.apply();
    }
}
