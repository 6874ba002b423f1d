/*
 * Shows one verse as an image card on a chosen background. From the card the user can share it as
 * a JPEG, reload it, or open its chapter, and the space below the card holds one ad. The verse
 * comes from the intent extras, or else from saved instance state, or else from a random database
 * row, and onSaveInstanceState writes the same keys back. Sharing checks the write-storage
 * permission through EasyPermissions, and the request code carries the share target through the
 * permission dialog to the callbacks. Ad loading starts at a provider number from the helper and
 * falls back between Facebook native, AdMob native and AdMob banner, with the shared adAttempts
 * counter switching to a web banner once it passes six.
 */
package amplified.bible.app.free.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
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

import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.amosothni.ChiefBehol;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import data.BibleDatabase;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class DaughterIsrael extends BaseActivity implements EasyPermissions.PermissionCallbacks
{
    /**
     * Singletons reached through INSTANCE: every analytics event goes through tracker, and most
     * preference, network, bitmap and layout utilities go through helper.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * Set to this activity at the start of onCreate, so the anonymous listeners and callbacks
     * below can pass it without a qualified this.
     */
    private Context context;
    /**
     * The card that gets the background and fade-in, and the view that shareImage turns into the
     * shared bitmap, including from the permission callbacks.
     */
    private RelativeLayout verseImageLayout;
    /**
     * Base sp size handed to helper.fitTextSize for the verse text.
     */
    private int textSizeSp;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    /**
     * Passed to helper.getBackgroundDrawable and saved under "imgBg", so a restored screen keeps
     * its background while a reload asks the helper for a new one.
     */
    private int backgroundId;
    /**
     * The "Book chapter:verse" label shown under the verse and passed to saveBitmap along with the
     * verse text.
     */
    private String reference;
    /**
     * File name for the saved card, built in onCreate from the package name and the verse's
     * numbers.
     */
    private String imageName;

    /**
     * Set only when an AdMob native ad loads, and destroyed in onDestroy.
     */
    private UnifiedNativeAdView admobAdView;
    private MediaView admobMediaView;

    private AdView bannerAdView;
    private WebView webView;

    /**
     * Facebook native ad state: created in loadFacebookNative, filled in onAdLoaded, then
     * destroyed or set to null in onDestroy.
     */
    private NativeAd fbNativeAd;
    private NativeAdLayout fbAdLayout;
    private NativeAdListener fbAdListener;
    private com.facebook.ads.MediaView fbIconView;
    private com.facebook.ads.MediaView fbMediaView;

    /**
     * Layout resources inflated for native ads. They get defaults in onCreate and are replaced by
     * layoutRunnable once the ad container has a measured height.
     */
    private int admobLayoutId, fbLayoutId;
    private LinearLayout fbAdView;

    /**
     * True only when onCreate picked the verse from the database. A reload then passes no extras,
     * so the next screen picks a fresh random verse.
     */
    private boolean randomVerse;
    /**
     * Taken from the "ref" extra or from saved state. When it is null or empty, back opens
     * GraciouHuxdo instead of just finishing.
     */
    private String referrer;
    /**
     * Counts ad requests across all providers. Each loader keeps trying while it is at most 6 and
     * switches to the web banner once it is higher.
     */
    private int adAttempts = 1;

    /**
     * Ad host view. Its measured height drives layoutRunnable, and each loader treats a null
     * container like a disabled provider and moves on.
     */
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the platform only accepts window features
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        // Lollipop and later use one layout, older releases another. Both have to supply the ids
        // looked up below, because several of them are used without a null check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setContentView(R.layout.consented_another);
        }
        else
        {
            setContentView(R.layout.brought_joram);
        }

        final ActionBar actionBar = getSupportActionBar();
        helper.setupWindow(context, getWindow());

        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);

        final ChiefBehol verseTitle = findViewById(R.id.verseTitle);
        final TextView referenceView = findViewById(R.id.verseNumber);

        final TextView pkgName = findViewById(R.id.pkgName);
        pkgName.setText(context.getPackageName());

        // Defaults for the 151–190 dp band. An ad whose load completes before layoutRunnable has
        // run inflates with these.
        admobLayoutId = R.layout.shelemiah_eastward;
        fbLayoutId = R.layout.mutter_eighty;
        textSizeSp = 12;
        textSizeSp = 15;

        if(actionBar!=null)
        {
            actionBar.hide();
        }

        if(tracker!=null)
        {
            tracker.trackScreen(this, "After");
        }

        // Preferences are opened under this class's simple name, so the two flags are read from
        // that store.
        final SharedPreferences preferences = helper.getPreferences(context, getClass().getSimpleName());
        final boolean isPurchased = preferences.getBoolean("isPurchased", false);
        final boolean noBanner = preferences.getBoolean("noBanner", false);

        // Ads are requested only when a network is available and neither "noBanner" nor
        // "isPurchased" is set. Otherwise no loader runs and the container stays as inflated.
        if(helper.isNetworkAvailable(context) && !noBanner && !isPurchased)
        {
            // The provider number only picks where the fallback chain starts. Each loader can
            // still hand over to the others on failure.
            switch(helper.getAdProvider(this))
            {
                // Provider 0 clears whatever the layout put in the container before starting with
                // Facebook native. Provider 1 starts there without clearing.
                case 0:

                    if(adContainer!=null)
                    {
                        adContainer.removeAllViews();
                    }

                    loadFacebookNative();

                    break;

                case 1:

                    loadFacebookNative();

                    break;

                case 2:

                    loadAdmobNative();

                    break;

                case 3:

                    loadWebBanner();

                    break;

                // Any other provider value requests no ad at all.
                default:

                    break;
            }
        }

        final Bundle extras = getIntent().getExtras();

        // Extras take precedence, so a screen launched with a verse shows that verse even when it
        // is recreated with saved state.
        if(extras!=null)
        {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundId = extras.getInt("imgBg");
            referrer = extras.getString("ref");

            extras.getString("from");
        } else

            if(savedInstanceState!=null)
        {
            // Reached only when the intent has no extras, such as when a random-verse screen is
            // recreated. The keys match onSaveInstanceState, so the same verse comes back instead
            // of a new random one.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else

        {
            // No extras and no saved state means this is a fresh random-verse screen, and a reload
            // will keep it random.
            randomVerse = true;

            final BibleDatabase db = new BibleDatabase(context);
            db.open();
            // The returned list is read by position: 0 verse number, 1 book id, 2 chapter number,
            // 3 book name, 4 verse text. parseInt throws if any of the numeric entries is not an
            // integer.
            final ArrayList<String> verseInfo = db.getRandomVerse();

            // With an empty list every field keeps its default: null text and book name, zero
            // numbers and background.
            if(verseInfo.size()>0)
            {
                verseText = verseInfo.get(4);
                bookName = verseInfo.get(3);
                verseNumber = Integer.parseInt(verseInfo.get(0));
                chapterNumber = Integer.parseInt(verseInfo.get(2));
                bookId = Integer.parseInt(verseInfo.get(1));
                chapterCount = db.getChapterCount(bookId);
                // The background is picked by the helper here, while in the extras path it comes
                // from the caller.
                backgroundId = helper.getImageBackground(context);
            }

            // The database is closed in both cases, including when no row came back.
            db.close(getClass().getSimpleName());
        }

        final String referenceAndText = bookName+" "+chapterNumber+":"+verseNumber+" \""+verseText+"\"";
        // The numbers are joined as text because the left operand is a String. For example, book
        // 43, chapter 3 and verse 16 give "<package>_43316".
        imageName = getPackageName()+"_"+bookId+chapterNumber+verseNumber;

        verseImageLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));


        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // The card fades in each time the screen is created, including after a reload.
        verseImageLayout.startAnimation(fadeIn);

        String quotedText = "\"" +verseText +"\"";

        reference = bookName+" "+chapterNumber+":"+verseNumber;
        // The size comes from helper.fitTextSize, given the base sp size and the quoted text.
        verseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.fitTextSize(textSizeSp, quotedText));
        verseTitle.setText(quotedText);
        referenceView.setText(reference);

        // Tapping either the verse or its reference opens the chapter at this verse through
        // helper.openChapter, with the same arguments in both listeners.
        verseTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Picks the ad layouts and verse text size from the height left for ads
        layoutRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The container height is converted from pixels to dp by the helper. For example,
                // 170 dp falls into the second band and selects the mid-size layouts and 12 sp.
                final int adHeight = helper.pxToDp(context, adContainer.getHeight());

                // The bands are up to 150, 151–190, 191–200 and above 200 dp. A 240 dp container
                // takes the last branch, which selects the largest layouts and 17 sp.
                if(adHeight<=150)
                {
                    admobLayoutId = R.layout.jeremiah_circumcised;
                    fbLayoutId = R.layout.name_said;
                    textSizeSp = 9;
                } else

                    if(adHeight>150 && adHeight<=190)
                {
                    admobLayoutId = R.layout.shelemiah_eastward;
                    fbLayoutId = R.layout.mutter_eighty;
                    textSizeSp = 12;
                } else

                    if(adHeight>190 && adHeight<=200)
                {
                    admobLayoutId = R.layout.grapes_spoken;
                    fbLayoutId = R.layout.winter_altars;
                    textSizeSp = 13;
                } else
                    {
                    textSizeSp = 17;
                    admobLayoutId = R.layout.horseback_therefore;
                    fbLayoutId = R.layout.yahweh_expression;
                }
            }
        };

        // Posted rather than run directly, so it runs after the container's layout pass, when
        // getHeight returns the measured height instead of 0.
        adContainer.post(layoutRunnable);
    }

    /**
     * Kept as a field so that onPause and onDestroy can remove the pending post.
     */
    private Runnable layoutRunnable;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // The request code tells which button asked for the permission: 12 share to any app, 13
        // "fb", 14 "wp", 15 "ig". These must stay in step with afterClick.
        tracker.sendEvent(context, "Permission", "Write external", "Granted");

        switch(requestCode)
        {
            case 12:

                shareImage(verseImageLayout, false, "all");

                break;

            case 13:

                shareImage(verseImageLayout, false, "fb");

                break;

            case 14:

                shareImage(verseImageLayout, false, "wp");

                break;

            case 15:

                shareImage(verseImageLayout, false, "ig");

                break;

            default:

                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // A denial still shares to the same target, but passes false as the permission flag so
        // saveBitmap knows storage permission was not granted.
        tracker.sendEvent(context, "Permission", "Write external", "Denied");

        switch(requestCode)
        {
            case 12:

                shareImage(verseImageLayout, false, "all");

                break;

            case 13:

                shareImage(verseImageLayout, false, "fb");

                break;

            case 14:

                shareImage(verseImageLayout, false, "wp");

                break;

            case 15:

                shareImage(verseImageLayout, false, "ig");

                break;

            default:

                break;
        }
    }

    /**
     * Forwarding to EasyPermissions is what routes the result to the onPermissionsGranted and
     * onPermissionsDenied callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity itself is passed as the receiver, which is why it implements
        // PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds the EasyPermissions request with a rationale text, yes and no button labels and a
     * popup style. The request code is passed through unchanged, so the callbacks receive it.
     */
    private PermissionRequest buildPermissionDialog(int requestCode, String permission)
    {
        final PermissionRequest.Builder builder = new PermissionRequest.Builder(this, requestCode, permission);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);

        return builder.build();
    }

    public void afterClick(View view)
    {
        // Dispatches on the clicked view's id. The four share buttons differ only in their target
        // string and request code.
        switch(view.getId())
        {
            case R.id.btn_whats:

                // With the permission already held, the card is shared at once with the flag set
                // to true. Otherwise the request dialog opens, and the share happens later in a
                // permission callback.
                if(EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    shareImage(verseImageLayout, true, "wp");
                } else
                {
                    EasyPermissions.requestPermissions(buildPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;

            case R.id.btn_face:

                if(EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    shareImage(verseImageLayout, true, "fb");
                } else
                {
                    EasyPermissions.requestPermissions(buildPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;

            case R.id.btn_ig:

                if(EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    shareImage(verseImageLayout, true, "ig");
                } else
                {
                    EasyPermissions.requestPermissions(buildPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;

            case R.id.btn_share:

                if(EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    shareImage(verseImageLayout, true, "all");
                } else
                {
                    EasyPermissions.requestPermissions(buildPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }

                break;

            case R.id.btn_reload:

                // Reopens this same activity. With CLEAR_TOP and the finish below, the old card
                // does not stay behind in the back stack.
                final Intent reload = new Intent(this, DaughterIsrael.class);
                reload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // When the verse was random, no extras are added, so the new instance falls
                // through to another database pick with a new background.
                if(!randomVerse)
                {
                    // Carries the same verse with a new random background. "ref" is not passed, so
                    // back from the reloaded screen opens GraciouHuxdo.
                    reload.putExtra("ChapQuant", chapterCount);
                    reload.putExtra("v_text", verseText);
                    reload.putExtra("b_name", bookName);
                    reload.putExtra("v_number", verseNumber);
                    reload.putExtra("c_number", chapterNumber);
                    reload.putExtra("b_id", bookId);
                    reload.putExtra("imgBg", helper.getImageBackground(context));
                }

                startActivity(reload);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;

            case R.id.bibleName:
            case R.id.imgVerse:

                // GraciouHuxdo is started without finishing this screen, so back returns here.
                startActivity(new Intent(this, GraciouHuxdo.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


                break;

            default:

                break;
        }
    }

    private void shareImage(View layout, boolean isPermissionGranted, String target)
    {
        final Bitmap mBitmap = helper.getBitmapFromView(layout);
        // The card is captured from the layout as it is drawn now, and then saved through the
        // helper together with its reference, text and imageName.
        final Uri bmpUri = helper.saveBitmap(context, mBitmap, isPermissionGranted, reference, verseText, imageName, "", true);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Declared as JPEG to match the captured image, so the chooser offers apps that accept
        // images.
        shareIntent.setType("image/jpeg");

        // A null Uri from saveBitmap ends the share without any message or chooser.
        if(bmpUri!=null)
        {
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));

            // The target only decides whether a package is pinned. When the target app is absent,
            // the intent stays open to any app that accepts images.
            switch(target)
            {
                case "wp":

                    // The package is pinned only when the helper reports the app as installed, and
                    // the event is tracked only in that case too.
                    if(helper.isWhatsAppInstalled(context))
                    {
                        try
                        {
                            if(tracker!=null)
                            {
                                tracker.sendEvent(context, "After", "Share image", "Whatsapp");
                            }

                            shareIntent.setPackage("com.whatsapp");
                        }
                        catch(ActivityNotFoundException e)
                        {
                            e.getStackTrace();
                        }
                    }

                    break;

                case "fb":

                    if(helper.isFacebookInstalled(context))
                    {
                        if(tracker!=null)
                        {
                            tracker.sendEvent(context, "After", "Share image", "Facebook");
                        }

                        // The listed packages are checked in order and the first installed one is
                        // pinned. If none is installed, the intent is left open even though the
                        // helper reported an install.
                        if(helper.isAppInstalled(context, "com.facebook.katana"))
                        {
                            shareIntent.setPackage("com.facebook.katana");
                        } else if(helper.isAppInstalled(context, "com.facebook.orca"))
                        {
                            shareIntent.setPackage("com.facebook.orca");
                        } else if(helper.isAppInstalled(context, "com.facebook.android"))
                        {
                            shareIntent.setPackage("com.facebook.android");
                        } else if(helper.isAppInstalled(context, "com.facebook.lite"))
                        {
                            shareIntent.setPackage("com.facebook.lite");
                        }
                    }

                    break;

                case "ig":

                    if(helper.isInstagramInstalled(context))
                    {
                        try
                        {
                            if(tracker!=null)
                            {
                                tracker.sendEvent(context, "After", "Share image", "Instagram");
                            }

                            shareIntent.setPackage("com.instagram.android");
                        }
                        catch(ActivityNotFoundException e)
                        {
                            e.getStackTrace();
                        }
                    }

                    break;

                // "all" and unknown targets pin nothing, so any matching app can receive the
                // image.
                case "all":

                default:

                    break;
            }

            // The intent is always wrapped in a chooser. With a package pinned, only that
            // package's activities can appear in it.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    private AdSize getAdSize()
    {
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The screen width is converted to dp and truncated. For example, 1080 px at density 2.625
        // gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Asks for an anchored adaptive banner sized to that width, which lets the SDK pick a
        // height for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void incrementAttempts()
    {
        // Shared by all three loaders, so failures from every provider count toward the same limit
        // of 6.
        adAttempts++;
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative()
    {
        // Once adAttempts is above 6, AdMob is not requested again and the web banner takes over.
        if(adAttempts<=6)
        {
            if(BeggedDisgrac.admobEnabled && adContainer!=null)
            {
                // Ad type 1 asks for a native ad; any other value goes straight to the banner.
                if(helper.getAdmobAdType(context)==1)
                {
                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native));

                    AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
                    {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
                        {
                            // The layout id is read at load time, so the ad picks up
                            // layoutRunnable's choice if it has already run. With a null root, the
                            // view is attached by the addView call below.
                            admobAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobLayoutId, null);
                            populateAdmobAd(unifiedNativeAd, admobAdView);

                            adContainer.addView(admobAdView);
                        }

                    }).withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError)
                        {
                            // After a native failure, the counter goes up and the chain tries the
                            // AdMob banner next.
                            adContainer.removeView(admobAdView);

                            tracker.sendEvent(context, "Admob", "Native", "Error: " +adError.toString());

                            incrementAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked()
                        {
                            tracker.sendEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed()
                        {
                            tracker.sendEvent(context, "Admob", "Native", "Closed");
                        }

                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();

                    final AdRequest.Builder adBuilder = new AdRequest.Builder();

                    // The AdMob requests set a location only when BeggedDisgrac.userLocation is
                    // set; otherwise they go out without one.
                    if(BeggedDisgrac.userLocation!=null)
                    {
                        adBuilder.setLocation(BeggedDisgrac.userLocation);
                    }

                    adLoader.loadAd(adBuilder.build());
                } else
                    {
                    loadAdmobBanner();
                }
            }  else

                {
                // With AdMob disabled or the container missing, the attempt still counts, and the
                // chain moves on to Facebook native.
                incrementAttempts();
                loadFacebookNative();
            }
        } else

            {
            // Reached when the counter has passed 6; the web banner needs no provider SDK.
            loadWebBanner();
        }
    }

    private void loadAdmobBanner()
    {
        if(adAttempts<=6)
        {
            if(BeggedDisgrac.admobEnabled && adContainer!=null)
            {
                // A new banner view is created on every call, and the field then points at the
                // newest one for pause, resume and destroy.
                bannerAdView = new AdView(getApplicationContext());
                bannerAdView.setAdSize(getAdSize());
                bannerAdView.setAdUnitId(context.getString(R.string.admob_banner));

                // Centers the banner, whose width comes from getAdSize, inside the container.
                adContainer.setGravity(Gravity.CENTER);

                final AdRequest.Builder builder = new AdRequest.Builder();

                if(BeggedDisgrac.userLocation!=null)
                {
                    builder.setLocation(BeggedDisgrac.userLocation);
                }

                // The view is added before loading, so it holds its place in the container while
                // the request is in flight.
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd(builder.build());

                bannerAdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError)
                    {
                        // A failed banner is removed and destroyed before the counter goes up and
                        // the chain moves on to Facebook native.
                        adContainer.removeView(bannerAdView);
                        bannerAdView.destroy();

                        tracker.sendEvent(context, "Admob", "Banner", "Error: " +adError.toString());

                        incrementAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLoaded()
                    {
                    }

                    @Override
                    public void onAdClicked()
                    {
                        tracker.sendEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed()
                    {
                        tracker.sendEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdOpened()
                    {
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                    }
                });

            }  else

                {
                // With AdMob disabled or the container missing, the banner step hands over
                // directly to Facebook native.
                loadFacebookNative();
            }
        } else

            {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner()
    {
        // Without a network nothing happens, and the web view keeps whatever visibility the layout
        // gave it.
        if(helper.isNetworkAvailable(this))
        {
            // This is the only place webView is assigned, so the lifecycle methods find it null
            // unless this method found the view.
            webView = findViewById(R.id.iframe_view);

            if(webView!=null)
            {
                webView.setVisibility(View.VISIBLE);

                // KitKat and later render the web view on a hardware layer, while older releases
                // use a software layer.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else
                    {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                final WebSettings webSettings = webView.getSettings();

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                {
                    // Third-party cookies are turned on only from Lollipop, the first release that
                    // has this per-view setting.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        final Boolean handled;

                        // Web, http and market links are handed to helper.openUrl, and returning
                        // true keeps the banner page from navigating away. Any other scheme, or a
                        // null url, returns false, so the WebView loads it in place.
                        if(url!=null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")))
                        {
                            handled = true;

                            helper.openUrl(context, url);
                        } else
                            {
                            handled = false;
                        }


                        return handled;
                    }
                });

                // The address is server_url followed by "a/", the package name and ".banner.html".
                // For example, package "x.y" gives "<server_url>a/x.y.banner.html".
                webView.loadUrl(getResources().getString(R.string.server_url)+"a/"+getPackageName()+".banner.html");
            }
        }
    }

    private void populateAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        // The asset views are registered with the ad view first and filled after that, so each
        // cast below works on the view the layout provides for that asset.
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(admobMediaView);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Without an icon, the first ad image stands in for it. If there are no images either, the
        // icon view keeps what the layout set.
        if(nativeAd.getIcon()==null)
        {
            List<Image> images = nativeAd.getImages();

            if(images.size()>0)
            {
                ((ImageView)adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else
            {
            ((ImageView)adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE rather than GONE keeps the body's space, so the layout does not shift when an
        // asset is missing. The call-to-action below is handled the same way.
        if(nativeAd.getBody()==null)
        {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else
            {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }

        if(nativeAd.getCallToAction()==null)
        {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else
            {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The media content is shown scaled to fit inside the media view without cropping.
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

        // Called last, so the ad is bound to a view whose asset views are already set and filled.
        adView.setNativeAd(nativeAd);
    }

    private void loadFacebookNative()
    {
        if(adAttempts<=6)
        {
            // Facebook is tried only when the helper reports its app as installed, the static
            // facebookEnabled flag is on and the container exists. Otherwise the attempt counts
            // and AdMob native is next.
            if(helper.isFacebookInstalled(this) && BeggedDisgrac.facebookEnabled && adContainer!=null)
            {
                // A new NativeAd replaces the field on every attempt. Its listener below reads the
                // field, not the ad passed to the callback.
                fbNativeAd = new NativeAd(this, getString(R.string.fb_native));

                fbAdListener = new NativeAdListener()
                {
                    @Override
                    public void onMediaDownloaded(Ad ad)
                    {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        tracker.sendEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

                        // On error the counter goes up and the chain moves on to AdMob native.
                        adContainer.removeView(fbAdView);

                        incrementAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        if(fbNativeAd!=null)
                        {
                            // Clears any earlier registration before the views are bound again
                            // further down.
                            fbNativeAd.unregisterView();

                            // The ad goes into native_banner_ad_container from the activity
                            // layout, which is not the adContainer the other providers use.
                            fbAdLayout = findViewById(R.id.native_banner_ad_container);
                            fbAdLayout.setVisibility(View.VISIBLE);

                            LayoutInflater inflater = LayoutInflater.from(DaughterIsrael.this);
                            // Inflated with the parent for layout params but not attached, so that
                            // the addView below is the only attach.
                            fbAdView = (LinearLayout) inflater.inflate(fbLayoutId, fbAdLayout, false);

                            if(fbAdView!=null && fbAdLayout!=null)
                            {
                                fbAdLayout.addView(fbAdView);

                                fbIconView = fbAdView.findViewById(R.id.native_ad_icon);
                                final TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                                final TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                                fbMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                final Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);

                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                                final LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The ad-choices icon is built against the ad layout and placed in
                                // its own container.
                                final AdOptionsView adOptionsView = new AdOptionsView(DaughterIsrael.this, fbNativeAd, fbAdLayout);

                                adOptionsView.setIconColor(ContextCompat.getColor(DaughterIsrael.this.context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);

                                // The container is emptied first, so a repeated load does not
                                // stack a second icon.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only the icon, title, body and button react to taps. The media
                                // view is passed separately to registerViewForInteraction.
                                final List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(fbIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                fbNativeAd.registerViewForInteraction(fbAdView, fbMediaView, fbIconView, clickableViews);
                            }
                        } else
                            {

                            // With the field already null, the load is reported as an error and
                            // the chain goes to AdMob native.
                            tracker.sendEvent(context, "Facebook", "Native", "Error: null onAdLoaded");

                            adContainer.removeView(fbAdView);

                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        tracker.sendEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }
                };

                // The listener is attached through the load config, so every callback above
                // reports on this one request.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
            }  else

                {
                incrementAttempts();
                loadAdmobNative();
            }
        } else

            {
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The up button uses the same back logic, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Without a referrer, for example after a reload or a random verse, back opens
        // GraciouHuxdo as a cleared task. The activity finishes in every case.
        if(referrer==null || referrer.equals(""))
        {
            final Intent i = new Intent(this, GraciouHuxdo.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Each ad object, the web view and the media view is released only if it was created,
        // because every one of them depends on which provider loaded.
        if(admobAdView !=null)
        {
            admobAdView.destroy();
        }

        if(bannerAdView !=null)
        {
            bannerAdView.destroy();
        }

        if(webView!=null)
        {
            webView.destroy();
        }

        if(admobMediaView!=null)
        {
            admobMediaView.removeAllViews();
        }

        if(adContainer!=null)
        {
            // Removes a layout pass that may still be queued, so it cannot run against a destroyed
            // screen.
            adContainer.removeCallbacks(layoutRunnable);
        }

        if(adContainer!=null)
        {
            adContainer.removeAllViews();
        }

        if(fbNativeAd!=null)
        {
            // The ad is destroyed and unregistered, then the field is set to null so no later code
            // can use it.
            fbNativeAd.destroy(); fbNativeAd.unregisterView();
            fbNativeAd = null;
        }


        if(fbAdLayout!=null)
        {
            fbAdLayout.removeAllViews(); fbAdLayout = null;
        }

        if(fbAdListener!=null)
        {
            fbAdListener = null;
        }

        if(fbIconView!=null)
        {
            fbIconView.destroy();
        }

        if(fbMediaView!=null)
        {
            fbMediaView.destroy();
        }
    }

    @Override
    public void onPause()
    {
        // The web view is paused only when it exists and a network is available, which matches the
        // condition onResume checks.
        if(helper.isNetworkAvailable(this) && webView!=null)
        {
            webView.onPause();
        }

        if(bannerAdView !=null)
        {
            bannerAdView.pause();
        }

        if(adContainer!=null)
        {
            // Drops a layout pass that has not run yet; onResume does not post it again.
            adContainer.removeCallbacks(layoutRunnable);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        if(bannerAdView !=null)
        {
            bannerAdView.resume();
        }

        if(helper.isNetworkAvailable(this) && webView!=null)
        {
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // These keys mirror the intent extras, so onCreate's saved-state branch reads them back
        // with the same names, including the referrer that back depends on.
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("ref", referrer);
    }
}
