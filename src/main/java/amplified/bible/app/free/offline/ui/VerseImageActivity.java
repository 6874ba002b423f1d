/*
 * Shows one Bible verse over a background image as a shareable card, with an ad slot under it.
 * onCreate takes the verse from intent extras, then from saved state, then from a random database
 * row. It sets the background and posts a runnable that sizes the verse text and ad layouts from
 * the ad container's measured height. Button taps go through ihilkiahDbrkt to shareVerse, which on
 * API 28 and lower may first ask for storage permission and then shares from the EasyPermissions
 * callbacks. Ads start with the provider the helper returns and fall back among AdMob native,
 * AdMob banner and Facebook native while the shared adAttempts counter is 6 or less, then load a
 * web banner; the lifecycle methods pause, resume and release whatever ad objects exist and close
 * the database opened in onCreate.
 */
package amplified.bible.app.free.offline.ui;

import base.BaseActivity;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.GraciouHuxdo;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.ChiefBehol;
import data.BibleDatabase;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements EasyPermissions.PermissionCallbacks so the storage permission result reaches
 * onPermissionsGranted or onPermissionsDenied with the request code that shareVerse chose.
 */
public class VerseImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    private RelativeLayout rootLayout;
    private BibleDatabase verseRepository;
    private ChiefBehol verseView;
    private TextView citationView;
    private String verseText;
    private String bookName;
    private String citation;
    /**
     * File name passed to saveBitmap: the package name, an underscore, then bookId, chapterNumber
     * and verseNumber run together; for package p, book 1, chapter 2, verse 3 it is p_123.
     */
    private String imageName;
    private AdView admobBanner;
    /**
     * True when the verse was picked at random (origin "call", or no extras and no saved state);
     * only then does the refresh control in ihilkiahDbrkt also replace the verse.
     */
    private boolean fromCall;
    /**
     * Layout ids inflated for the AdMob native and Facebook native ads; onCreate sets defaults and
     * layoutRunnable replaces them once the container height is known.
     */
    private int nativeAdLayoutId;
    private int fbAdLayoutId;
    private Context appContext;
    private AppCompatActivity activity;
    /**
     * Row from getRandomVerse, read by index: 0 verse number, 1 book id, 2 chapter number, 3 book
     * name, 4 verse text; an empty list means no row.
     */
    private ArrayList<String> verseInfo;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    /**
     * Intent extras "from" and "ref"; source is also saved and restored under "ref", and origin
     * "call" changes what back does.
     */
    private String origin, source;
    private LinearLayout fbAdView;
    private NativeAdListener fbAdListener;
    private NativeAd fbNativeAd;
    private NativeAdLayout fbAdLayout;
    private MediaView fbAdIconView, fbAdMediaView;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView admobNativeView;
    private WebView webView;
    /**
     * Set when the pre-Lollipop layout is used; it picks the refresh icon drawable.
     */
    private boolean legacyLayout;
    /**
     * Shared by all three ad loaders; each fallback adds one, and once it passes 6 the next loader
     * goes to loadWebBanner instead.
     */
    private int adAttempts = 1;
    /**
     * backgroundId is kept for saved state, textSize is the base size chosen by layoutRunnable,
     * and fontSize comes from preferences and feeds the font scale in onResume.
     */
    private int backgroundId, textSize, fontSize;
    /**
     * Posted once in onCreate and removed in onPause and onDestroy.
     */
    private Runnable layoutRunnable;
    private LinearLayout bannerContainer;

    /**
     * Loads an AdMob native ad when getAdmobAdType is 1 and a banner otherwise. When AdMob is off
     * or there is no container, it counts an attempt and moves to the Facebook native ad.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {

        // With both networks off the count runs like this: values 1 to 6 alternate between this
        // method and loadFacebookNative, each adding one, and at 7 this method loads the web
        // banner.
        if (adAttempts <= 6) {

            if (BeggedDisgrac.admobEnabled && (bannerContainer != null)) {
                // Type 1 asks for a native ad; any other value goes straight to the banner without
                // counting an attempt.
                int adType = helper.getAdmobAdType(appContext);

                if (adType == 1) {

                    // The ad unit id comes from a string resource, and a new loader is built on
                    // each call.
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(amplified.bible.app.free.offline.R.string.othreeBethle));

                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                            // Check if the activity is still valid and set up the ad
                            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || !isDestroyed()) {
                                // A finishing or recreating activity would never show the ad, so
                                // it is destroyed at once.
                                if (isFinishing() || isChangingConfigurations()) {
                                    nativeAd.destroy();
                                    return;
                                }
                                // Only one native ad is kept: the previous one is destroyed before
                                // the field is replaced, and onDestroy releases the last one.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = nativeAd;
                                // Uses whatever nativeAdLayoutId holds when the ad arrives, so an
                                // ad that loads after layoutRunnable has run gets the
                                // height-matched layout.
                                admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                                helper.populateNativeAdView(nativeAd, admobNativeView, true);
                                // Clearing the container first leaves a single ad view in it, even
                                // if an earlier banner or native view was added.
                                bannerContainer.removeAllViews();
                                bannerContainer.addView(admobNativeView);
                            } else {
                                nativeAd.destroy();
                            }
                        }
                    });

                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(nativeAdOptions);
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    // The location stored on BeggedDisgrac is attached to the request only when it
                    // is non-null.
                    Location location = BeggedDisgrac.userLocation;

                    if (location != null) {
                        adRequest.setLocation(location);
                    }

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.sendEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.sendEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure any native view already added is removed, an attempt is
                            // counted and the banner is tried next; the banner in turn falls back
                            // to Facebook.
                            bannerContainer.removeView(admobNativeView);
                            analytics.sendEvent(appContext, "Admob", "Native", "Error: " + adError.toString());
                            advanceAdAttempt();
                            loadAdmobBanner();
                        }
                    }).build().loadAd(adRequest.build());

                } else {
                    loadAdmobBanner();
                }

            } else {
                // With AdMob off or no container, one attempt is counted and Facebook is tried.
                advanceAdAttempt();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar behaves like back, so the "call" handling in onBackPressed applies
        // here too.
        onBackPressed();
        return true;
    }

    /**
     * Logs a denial, then shares the same way as onPermissionsGranted does. Sharing goes ahead
     * even without storage permission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        analytics.sendEvent(appContext, "Permission", "Write external", "Denied");

        // Codes are the ones shareVerse derives from the target: 15 ig, 14 wp, 13 fb, 12 all.
        // Passing false for buildUri stops shareVerse from asking again and also passes false as
        // the viewRect flag to saveBitmap.
        switch (requestCode) {
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
        }

    }

    /**
     * Click handler dispatched on the tapped view's id, where each branch accepts either of two
     * ids. Share branches pass buildUri true, so on API 28 and lower the storage permission may be
     * requested before any share.
     */
    public void ihilkiahDbrkt(View view) {

        int id = view.getId();

        if (id == amplified.bible.app.free.offline.R.id.dspearWhoever
                || id == amplified.bible.app.free.offline.R.id.tstriveOdipb) {

            shareVerse(rootLayout, true, "all");

        } else if (id == amplified.bible.app.free.offline.R.id.mtirzahForward
                || id == amplified.bible.app.free.offline.R.id.dburnishRepha) {

            shareVerse(rootLayout, true, "wp");

        } else if (id == amplified.bible.app.free.offline.R.id.nmaideHebre
                || id == amplified.bible.app.free.offline.R.id.cvzdchHaname) {

            shareVerse(rootLayout, true, "fb");

        } else if (id == amplified.bible.app.free.offline.R.id.lkindnTelaim
                || id == amplified.bible.app.free.offline.R.id.rdevoureThese) {

            shareVerse(rootLayout, true, "ig");

        } else if (id == amplified.bible.app.free.offline.R.id.fabinaThron
                || id == amplified.bible.app.free.offline.R.id.peyesNethani) {

            // Opens GraciouHuxdo on top of this screen.
            startActivity(new Intent(this, GraciouHuxdo.class));

        } else if (id == amplified.bible.app.free.offline.R.id.igittiQuarry
                || id == amplified.bible.app.free.offline.R.id.vcamelsAnswere) {

            // Picks a new background through helper.getImageBackground and fades it in; the verse
            // itself changes only on random-verse screens.
            rootLayout.setBackground(helper.getBackgroundDrawable(appContext, helper.getImageBackground(appContext)));
            Animation fadeIn = AnimationUtils.loadAnimation(appContext, amplified.bible.app.free.offline.R.anim.ewzax_insid);
            rootLayout.startAnimation(fadeIn);

            if (fromCall) {

                verseInfo = verseRepository.getRandomVerse();
                // An empty row leaves the current verse and all its fields as they were.
                if (verseInfo.size() > 0) {

                    verseText = verseInfo.get(4);
                    bookName = verseInfo.get(3);
                    verseNumber = Integer.parseInt(verseInfo.get(0));
                    chapterNumber = Integer.parseInt(verseInfo.get(2));
                    bookId = Integer.parseInt(verseInfo.get(1));
                    // chapterCount is refreshed for the new book so the chapter click listeners
                    // pass a matching count.
                    chapterCount = verseRepository.getChapterCount(bookId);
                    // Rebuilt here so that taps and shares use the new verse.
                    imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                    citation = bookName + " " + chapterNumber + ":" + verseNumber;
                    // The click listeners set in onCreate read these fields at tap time, so they
                    // open the new verse's chapter without being set again.
                    citationView.setText(citation);
                    verseView.setText(verseText);

                }
            }
        }
    }

    /**
     * Logs a grant, then shares with the same code-to-target mapping as onPermissionsDenied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Same code-to-target mapping as onPermissionsDenied, with buildUri false so no second
        // permission request is made.
        analytics.sendEvent(appContext, "Permission", "Write external", "Granted");

        switch (requestCode) {
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Screens opened with origin "call" clear the call-screen flag and finish this activity
        // together with those below it in the task that share its affinity; otherwise only this
        // activity finishes.
        if ((origin != null) && (origin.equals("call"))) {
            helper.setCallScreenActive(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int layoutId;

        super.onCreate(bundle);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // appContext and activity both hold this activity and are used by the listeners and helper
        // calls below.
        appContext = this;
        activity = this;

        // Ad and promo setup are skipped once their static flag on BeggedDisgrac is true.
        if (!BeggedDisgrac.adsInitialized) {
            helper.initAds(getApplicationContext());
        }

        if (!BeggedDisgrac.promoInitialized) {
            helper.initPromo(appContext.getApplicationContext());
        }

        // API 21 and up gets the main layout; older versions get the other one and set
        // legacyLayout, which later picks the refresh icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = amplified.bible.app.free.offline.R.layout.appoint_before;
        } else {
            layoutId = amplified.bible.app.free.offline.R.layout.forbad_exami;
            legacyLayout = true;
        }

        setContentView(layoutId);
        ActionBar actionBar = getSupportActionBar();
        helper.setupWindow(appContext, getWindow());

        SharedPreferences prefs;
        rootLayout = findViewById(amplified.bible.app.free.offline.R.id.mswordFifties);
        bannerContainer = findViewById(amplified.bible.app.free.offline.R.id.jremaineObeyed);
        verseView = findViewById(amplified.bible.app.free.offline.R.id.vfiftieHarbon);
        citationView = findViewById(amplified.bible.app.free.offline.R.id.hsacrifSherif);
        TextView appNameView = findViewById(amplified.bible.app.free.offline.R.id.geldersGrass);

        // Text starts empty; layoutRunnable fills the verse and citation once the size is chosen,
        // and the name label shows the package name.
        verseView.setText("");
        citationView.setText("");
        appNameView.setText("");
        appNameView.setText(appContext.getPackageName());

        // Default ad layouts, used until layoutRunnable picks ones for the measured height.
        nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.overse_goshen;
        fbAdLayoutId = amplified.bible.app.free.offline.R.layout.tresses_weepin;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.trackScreen(this, "After");
        }

        // Preferences are looked up under this class's simple name; a purchase or the noBanner
        // flag turns off every ad path below.
        prefs = helper.getPreferences(appContext, getClass().getSimpleName());
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        fontSize = prefs.getInt("fontSize", 0);

        // Resets the shared counter on BeggedDisgrac each time this screen is created.
        BeggedDisgrac.counter = 0;

        // Ads load only with a network, no noBanner flag and no purchase.
        if (helper.isNetworkAvailable(appContext) && !noBanner && !isPurchased) {

            int adProvider = helper.getAdProvider(appContext);

            // Provider 0 clears the container then loads Facebook, 1 loads Facebook, 2 AdMob
            // native, 3 the web banner; any other value loads nothing.
            switch (adProvider) {

                case 0:
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                    }

                    loadFacebookNative();

                    break;

                case 1:
                    loadFacebookNative();
                    break;

                case 2:
                    loadNativeAd();
                    break;

                case 3:
                    loadWebBanner();
                    break;
            }

        }

        // The database is opened here and closed in onDestroy under this class's simple name.
        verseRepository = BibleDatabase.getInstance(appContext);
        verseRepository.open();
        // A random row is fetched up front for the random-verse paths; the other paths do not use
        // it.
        verseInfo = verseRepository.getRandomVerse();

        chapterCount = verseRepository.getChapterCount(bookId);

        // Sources in order: intent extras, then the saved bundle only when there are no extras,
        // then a random verse. A recreated activity still has its intent, so its extras win over
        // saved state.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            origin = extras.getString("from");
            source = extras.getString("ref");

            // "call" shows a random verse and a random background.
            if ((origin != null) && origin.equals("call")) {

                // fromCall lets the refresh control replace this verse later.
                fromCall = true;

                if (verseInfo.size() > 0) {

                    verseText = verseInfo.get(4);
                    bookName = verseInfo.get(3);
                    verseNumber = Integer.parseInt(verseInfo.get(0));
                    chapterNumber = Integer.parseInt(verseInfo.get(2));
                    bookId = Integer.parseInt(verseInfo.get(1));
                    // Random-verse screens also take a random background; the other paths take
                    // imgBg from extras or saved state.
                    backgroundId = helper.getImageBackground(appContext);
                    chapterCount = verseRepository.getChapterCount(bookId);

                }

            } else {

                // Screens not opened by "call" relabel the refresh control, with an icon chosen by
                // legacyLayout.
                ImageView refreshIcon = findViewById(amplified.bible.app.free.offline.R.id.igittiQuarry);
                TextView refreshText = findViewById(amplified.bible.app.free.offline.R.id.vcamelsAnswere);

                if (legacyLayout) {
                    refreshIcon.setImageResource(amplified.bible.app.free.offline.R.drawable.ic_low_image);
                } else {
                    refreshIcon.setImageResource(amplified.bible.app.free.offline.R.drawable.shepher_though);
                }

                refreshText.setText(amplified.bible.app.free.offline.R.string.hobadiaGibeah);

                // The same keys are written by onSaveInstanceState and read in the saved-bundle
                // branch below.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");

            }
        } else if (bundle != null) {

            verseText = bundle.getString("v_text");
            bookName = bundle.getString("b_name");
            verseNumber = bundle.getInt("v_number");
            chapterNumber = bundle.getInt("c_number");
            bookId = bundle.getInt("b_id");
            chapterCount = bundle.getInt("ChapQuant");
            backgroundId = bundle.getInt("imgBg");
            source = bundle.getString("ref");

        } else {

            // With no extras and no saved state the screen acts as a random-verse screen and
            // fetches once more if the first row was empty.
            fromCall = true;
            if (verseInfo.size() == 0) {
                verseInfo = verseRepository.getRandomVerse();
            }
            verseText = verseInfo.get(4);
            bookName = verseInfo.get(3);
            verseNumber = Integer.parseInt(verseInfo.get(0));
            chapterNumber = Integer.parseInt(verseInfo.get(2));
            bookId = Integer.parseInt(verseInfo.get(1));
            backgroundId = helper.getImageBackground(appContext);
            chapterCount = verseRepository.getChapterCount(bookId);

        }

        // Built after every source branch, so it uses the final book, chapter and verse numbers.
        imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(helper.getBackgroundDrawable(appContext, backgroundId));
        Animation fadeAnimation = AnimationUtils.loadAnimation(appContext, amplified.bible.app.free.offline.R.anim.ewzax_insid);
        rootLayout.startAnimation(fadeAnimation);

        // Captured by layoutRunnable, so the runnable shows the verse chosen here in onCreate.
        final String quoted_text = "\"" + verseText + "\"";
        citation = bookName + " " + chapterNumber + ":" + verseNumber;
        textSize = 15;

        layoutRunnable = new Runnable() {
            @Override
            public void run() {

                // Converts the container's pixel height to dp and picks both ad layouts and the
                // base text size by band, with inclusive upper bounds. For 200 dp the 190 to 250
                // band applies and the size is 16; exactly 150 dp still gets size 10.
                int height = helper.pxToDp(appContext, bannerContainer.getHeight());

                if (height <= 150) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.repair_offered;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.pethahi_gilea;
                    textSize = 10;
                } else if ((height > 150) && (height <= 190)) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.overse_goshen;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.tresses_weepin;
                    textSize = 14;
                } else if ((height > 190) && (height <= 250)) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.philist_enemies;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.prospe_frien;
                    textSize = 16;
                } else if ((height > 250) && (height <= 350)) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.lives_nation;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.assem_servan;
                    textSize = 18;
                } else if ((height > 350) && (height <= 450)) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.destro_jerusal;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.pumoh_seek;
                    textSize = 22;
                } else if ((height > 450) && (height <= 550)) {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.destro_jerusal;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.pumoh_seek;
                    textSize = 24;
                } else {
                    nativeAdLayoutId = amplified.bible.app.free.offline.R.layout.destro_jerusal;
                    fbAdLayoutId = amplified.bible.app.free.offline.R.layout.pumoh_seek;
                    textSize = 26;
                }

                // fitTextSize gets the base size and the quoted text, and its result is applied in
                // sp.
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.fitTextSize(textSize, quoted_text));
                Animation textAnimation = AnimationUtils.loadAnimation(appContext, amplified.bible.app.free.offline.R.anim.ewzax_insid);
                verseView.startAnimation(textAnimation);
                verseView.setText(quoted_text);
                citationView.setText(citation);
            }
        };
        // Posting to the container's queue delays the run until after its first layout pass, when
        // getHeight is measured.
        bannerContainer.post(layoutRunnable);


        // Both listeners read the fields at tap time and pass 1 as the last argument to
        // openChapter.
        verseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        citationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each ad object and the WebView are released only if a load path created it.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        // Drops the layout runnable in case it is still pending.
        if (bannerContainer != null && layoutRunnable != null) {
            bannerContainer.removeCallbacks(layoutRunnable);
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (fbNativeAd != null) {
            // Destroy the Facebook ad
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }

        // The fields are cleared after removal so they no longer point at the views.
        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }

        if (fbAdListener != null) {
            fbAdListener = null;
        }

        if (fbAdIconView != null) {
            fbAdIconView.destroy();
        }

        if (fbAdMediaView != null) {
            fbAdMediaView.destroy();
        }

        // The name passed to close is this class's simple name, matching the open in onCreate.
        if (verseRepository != null) {
            verseRepository.close(activity.getClass().getSimpleName());
        }

    }

    @Override
    public void onPause() {

        // The WebView is paused only when a network is available, the same check onResume uses.
        if (helper.isNetworkAvailable(appContext) && webView != null) {
            webView.onPause();
        }

        if (admobBanner != null) {
            admobBanner.pause();
        }

        // If the pause comes before the first layout pass, the pending sizing run is dropped here
        // and onResume does not post it again.
        if (bannerContainer != null && layoutRunnable != null) {
            bannerContainer.removeCallbacks(layoutRunnable);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result to onPermissionsGranted or onPermissionsDenied with the
        // same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        // fontSize becomes the digits after "1.": 0 gives 1.0 and 3 gives 1.3, and that parsed
        // float is the scale passed to applyFontScale.
        String fsize = "1." + fontSize + "f";

        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fsize));

        // The AdMob banner and the WebView resume here, mirroring onPause.
        if (admobBanner != null) {
            admobBanner.resume();
        }

        if (helper.isNetworkAvailable(appContext) && (webView != null)) {
            webView.onResume();
        }
        // Clears "ExtraData", as the other screens do, so a toolbar button that opened this
        // screen does not open it again from home.
        helper.getPreferences(this, getClass().getSimpleName()).edit().putString("ExtraData", "").apply();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Keys match the saved-bundle branch of onCreate; origin and fromCall are not saved, so a
        // screen restored from this bundle without extras has fromCall false and its refresh
        // control changes only the background.
        super.onSaveInstanceState(bundle);
        bundle.putInt("ChapQuant", chapterCount);
        bundle.putString("v_text", verseText);
        bundle.putString("b_name", bookName);
        bundle.putInt("v_number", verseNumber);
        bundle.putInt("c_number", chapterNumber);
        bundle.putInt("b_id", bookId);
        bundle.putInt("imgBg", backgroundId);
        bundle.putString("ref", source);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        if (helper.isNetworkAvailable(appContext)) {

            webView = findViewById(amplified.bible.app.free.offline.R.id.bbethesdTambou);

            if (webView == null) {
                return;
            }

            webView.setVisibility(View.VISIBLE);

            // Hardware layer on API 19 and up, software layer below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            final WebSettings webSettings = webView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are allowed only on API 21 and up, where the setting exists.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true means the WebView does not load the url itself; false lets it
                    // load the banner page and any url of another scheme.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                        // Links other than the banner page itself open outside the WebView
                        if (!url.endsWith(".banner.html")) {

                            helper.openUrl(appContext, url);
                            return true;

                        }
                    }
                    return false;
                }
            });

            // The url is a base string resource, then "a/", then the package name and
            // ".banner.html"; for package p that is the base plus a/p.banner.html.
            webView.loadUrl(getResources().getString(amplified.bible.app.free.offline.R.string.ytimesNeithe) + "a/" + this.getPackageName() + ".banner.html");

        }

    }

    /**
     * Renders the view to a bitmap and passes it to saveBitmap with the citation, text and
     * imageName; viewRect is the buildUri flag from shareVerse, and a null result leaves the share
     * without an image.
     */
    private Uri createShareUri(View view, boolean viewRect) {
        Bitmap viewImage = helper.getBitmapFromView(view);
        return helper.saveBitmap(appContext, viewImage, viewRect, citation, verseText, imageName, "", true);
    }

    /**
     * The only place adAttempts grows; every loader compares it against 6.
     */
    private void advanceAdAttempt() {
        adAttempts++;
    }

    /**
     * Rationale dialog shown by EasyPermissions, with texts and theme from resources; the request
     * code travels back to the permission callbacks.
     */
    private PermissionRequest buildPermissionRationale(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(appContext.getString(amplified.bible.app.free.offline.R.string.qhaventSending))
                .setPositiveButtonText(appContext.getString(amplified.bible.app.free.offline.R.string.jcursedAbijah))
                .setNegativeButtonText(appContext.getString(amplified.bible.app.free.offline.R.string.egatesCastin))
                .setTheme(amplified.bible.app.free.offline.R.style.popupRationaleStyle)
                .build();
    }

    /**
     * Builds one ACTION_SEND intent with subject, share text and image type, pins it to a target
     * package when one applies, and opens a chooser.
     */
    private void shareVerse(View view, boolean buildUri, String intentType) {

        // Write access to external storage is requested only up to API 28, from a button. The
        // request code names the target, and the share then happens once, in the callback.
        if (buildUri && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                && !EasyPermissions.hasPermissions(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Codes: ig 15, wp 14, fb 13, anything else 12; both permission callbacks map them
            // back to the same target.
            EasyPermissions.requestPermissions(buildPermissionRationale(intentType.equals("ig") ? 15 : intentType.equals("wp") ? 14 : intentType.equals("fb") ? 13 : 12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            return;
        }

        // The share text comes from helper.buildShareText with "Other" and the verse fields.
        String shareText = helper.buildShareText(appContext,
                "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(amplified.bible.app.free.offline.R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("image/jpeg");

        // ig, wp and fb set a package only when the helper reports that app installed; "all" and
        // any other type leave the intent open to every handler.
        switch (intentType) {
            case "ig":

                if (helper.isInstagramInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.sendEvent(appContext, "After",
                                    "Share image", "Instagram");
                        }
                        intent.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;


            case "wp":
                if (helper.isWhatsAppInstalled(appContext)) {

                    try {
                        if (analytics != null) {
                            analytics.sendEvent(appContext, "After",
                                    "Share image", "Whatsapp");
                        }
                        intent.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;


            case "fb":
                if (helper.isFacebookInstalled(appContext)) {

                    if (analytics != null) {
                        analytics.sendEvent(appContext, "After",
                                "Share image", "Facebook");
                    }

                    // The first installed of the four package names is used; if none is installed
                    // the intent stays unpinned.
                    if (helper.isAppInstalled(appContext, "com.facebook.katana")) {
                        intent.setPackage("com.facebook.katana");
                    } else if (helper.isAppInstalled(appContext, "com.facebook.orca")) {
                        intent.setPackage("com.facebook.orca");
                    } else if (helper.isAppInstalled(appContext, "com.facebook.android")) {
                        intent.setPackage("com.facebook.android");
                    } else if (helper.isAppInstalled(appContext, "com.facebook.lite")) {
                        intent.setPackage("com.facebook.lite");
                    }
                }
                break;

        }

        String title = appContext.getResources().getString(amplified.bible.app.free.offline.R.string.mperazEleazar);
        // The query runs with the package, if any, already set, so it checks whether that app
        // takes image/jpeg.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // With a handler the view is saved and attached as EXTRA_STREAM; without one only the text
        // is shared, as text/plain.
        if (resInfo.size() > 0) {
            Uri uri = createShareUri(view, buildUri);
            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }

        try {
            // The chooser's title comes from a string resource, and a missing handler is ignored.
            startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ignored) {
        }

    }

    /**
     * Facebook native ad counterpart of loadNativeAd; it needs the Facebook app installed, the
     * facebookEnabled flag and a container, and otherwise counts an attempt and goes back to
     * loadNativeAd.
     */
    private void loadFacebookNative() {

        if (adAttempts <= 6) {
            boolean facebookInstalled = helper.isFacebookInstalled(appContext);

            if (facebookInstalled && BeggedDisgrac.facebookEnabled && (bannerContainer != null)) {

                // A new ad object replaces the field on each call; the unit id is a string
                // resource.
                fbNativeAd = new NativeAd(appContext, getString(amplified.bible.app.free.offline.R.string.vpersonsMdzas));

                fbAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On error the ad view is removed, an attempt is counted and AdMob is
                        // tried again through loadNativeAd.
                        analytics.sendEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        bannerContainer.removeView(fbAdView);
                        advanceAdAttempt();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        if (fbNativeAd != null) {
                            // Unregister last ad
                            fbNativeAd.unregisterView();

                            // Add the Ad view into the ad container.
                            fbAdLayout = findViewById(amplified.bible.app.free.offline.R.id.eshepheHorribl);
                            // The ad goes into a separate layout found by id, not into
                            // bannerContainer, and is inflated with fbAdLayoutId as it stands when
                            // the ad arrives.
                            fbAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(VerseImageActivity.this);
                            // Inflate the Ad view
                            fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdLayout, false);

                            // If either the inflate or the lookup gave null, the ad is not shown.
                            if (fbAdView == null || fbAdLayout == null) {
                                return;
                            }

                            fbAdLayout.addView(fbAdView);

                            fbAdIconView = fbAdView.findViewById(amplified.bible.app.free.offline.R.id.eazariaCoats);
                            TextView nativeAdTitle = fbAdView.findViewById(amplified.bible.app.free.offline.R.id.gcompasResurre);
                            TextView nativeAdBody = fbAdView.findViewById(amplified.bible.app.free.offline.R.id.yfugitCommo);

                            fbAdMediaView = fbAdView.findViewById(amplified.bible.app.free.offline.R.id.native_ad_media);

                            Button nativeAdCallToAction = fbAdView.findViewById(amplified.bible.app.free.offline.R.id.hdhnqiTribes);

                            // Set the Text.
                            nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                            nativeAdBody.setText(fbNativeAd.getAdBodyText());
                            nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                            // Facebook choice
                            LinearLayout choicesContainer = findViewById(amplified.bible.app.free.offline.R.id.pbirthdTalma);
                            // The choices icon goes first in its own container, with its color
                            // from resources, a single icon and a 15 dp size.
                            AdOptionsView adOptionsView = new AdOptionsView(VerseImageActivity.this, fbNativeAd, fbAdLayout);

                            adOptionsView.setIconColor(ContextCompat.getColor(appContext, amplified.bible.app.free.offline.R.color.rmilcahWizar));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(15);

                            choicesContainer.removeAllViews();
                            choicesContainer.addView(adOptionsView, 0);

                            // Register the clickable views of the ad
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(fbAdIconView);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            // Only the listed views respond to clicks; the media view and icon are
                            // also passed on their own.
                            fbNativeAd.registerViewForInteraction(fbAdView, fbAdMediaView, fbAdIconView, clickableViews);

                        } else {
                            // With a null ad field the failure is logged and AdMob is tried
                            // through loadNativeAd.
                            analytics.sendEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            bannerContainer.removeView(fbAdView);
                            loadNativeAd();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.sendEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // The listener is attached through the load config and stays in fbAdListener until
                // onDestroy clears it.
                fbNativeAd.loadAd(
                        fbNativeAd.buildLoadAdConfig()
                                .withAdListener(fbAdListener)
                                .build());
            } else {
                advanceAdAttempt();
                loadNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Loads a banner sized by helper.getAdSize; on failure it goes to Facebook, and past 6
     * attempts to the web banner.
     */
    private void loadAdmobBanner() {

        if (adAttempts <= 6) {

            if (BeggedDisgrac.admobEnabled && (bannerContainer != null)) {

                admobBanner = new AdView(appContext);
                admobBanner.setAdSize(helper.getAdSize(appContext, activity));
                admobBanner.setAdUnitId(appContext.getString(amplified.bible.app.free.offline.R.string.hremnaUgnt));
                bannerContainer.setGravity(Gravity.CENTER);

                AdRequest.Builder builder = new AdRequest.Builder();
                Location location = BeggedDisgrac.userLocation;

                if (location != null) {
                    builder.setLocation(location);
                }
                // The banner is added to the container before it loads and is centered by the
                // container's gravity.
                bannerContainer.addView(admobBanner);

                admobBanner.loadAd(builder.build());

                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.sendEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.sendEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed banner is removed and destroyed, an attempt is counted and
                        // Facebook is tried.
                        bannerContainer.removeView(admobBanner);
                        admobBanner.destroy();
                        analytics.sendEvent(appContext, "Admob", "Banner", "Error: " + adError.toString());
                        advanceAdAttempt();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                // No attempt is counted here; loadFacebookNative counts one if it cannot load
                // either.
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

}
