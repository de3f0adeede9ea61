/*
 * Runs the player's main screen, which has three tabs: opus files found on external storage,
 * recently played entries and favourites. A side drawer and a pop-up menu add store, share and
 * feedback links. The home list comes from a recursive scan that runs in the background behind a
 * progress dialog. The recent and favourite lists are read synchronously from DatabaseAccess,
 * which each load opens and closes again. onCreate sets up Google and Facebook ads, wires the
 * drawer and tab buttons, and loads all three lists once with home shown. Tab buttons and drawer
 * items run the same switching steps, and Refresh reloads all three lists.
 */
package com.ElteTra.opusmediaplayer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElteTra.opusmediaplayer.R;
import com.ElteTra.opusmediaplayer.adpater.OpusAudioAdpater;
import com.ElteTra.opusmediaplayer.adpater.OpusAudioFavAdpater;
import com.ElteTra.opusmediaplayer.adpater.OpusAudioRecentAdpater;
import com.ElteTra.opusmediaplayer.db.DatabaseAccess;
import com.ElteTra.opusmediaplayer.utils.Permission;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is itself the drawer's item listener, so every drawer tap arrives in
 * onNavigationItemSelected below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    ImageView menu_btn;
    RecyclerView opus_recyclerview, recent_recyclerview, favriouts_recyclerview;
    String file_Pattern;
    ProgressDialog progressDialog;
    /**
     * Holds the paths from the latest storage scan. showList swaps in a new list for each scan,
     * and the home adapter keeps the list it was given.
     */
    ArrayList<String> allopus_list = new ArrayList<>();
    /**
     * This list and the favourites list are replaced on every allOpusRecentAudio and
     * allOpusFavAudio call by the list the database returns.
     */
    ArrayList<String> allopus_recent_list = new ArrayList<>();
    ArrayList<String> allopus_fav_list = new ArrayList<>();
    ImageView grayicon1, grayicon2, grayicon3;
    TextView graytext1, graytext2, graytext3;
    AdView adView;
    LinearLayout adContainer;
    ImageView recent, home, favriouts;
    RelativeLayout recentlayout, homelayout, favrioutslayout;
    /**
     * Two ad networks are kept side by side: adView and interstitialAd are the Facebook ones,
     * while mAdView and mInterstitialAd are the Google ones.
     */
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.AdView mAdView;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static int count = 0;


    /**
     * Shows the Google interstitial if it has loaded, otherwise the Facebook one. When neither is
     * ready it shows nothing this time and asks both networks to load, so a later call can show
     * one. Needs onCreate to have built mInterstitialAd first.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                interstitialAd.loadAd();
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the Facebook banner and interstitial, each only if it was created.
        if (adView != null) {
            adView.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // A storage scan may still be running; its dialog goes with this screen.
        progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dashboard);
        boolean isPermissionOn = Permission.checkPermission(this);
        adContainer = findViewById(R.id.banner_container);

        // The initialisation callback is empty, so the banner and interstitial requests below go
        // out at once without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //set the ad listener
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Once a Google banner loads, the Facebook container is hidden so that only one banner
            // is on screen.
            public void onAdLoaded() {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each Google failure puts a new Facebook banner, 50 dp high, in adContainer in
                // place of the one from an earlier failure.
                if (adView != null) {
                    adView.destroy();
                }
                adView = new AdView(MainActivity.this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
                adContainer.setVisibility(View.VISIBLE);
                adContainer.removeAllViews();
                adContainer.addView(adView);

                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    // A loaded Facebook banner hides the Google banner view, mirroring what the
                    // Google onAdLoaded above does to the Facebook container.
                    public void onAdLoaded(Ad ad) {
                        mAdView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            }
        });


        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstil));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads after the Google interstitial closes, unless a load is already running
                // or finished, so requests don't pile up.
                if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest1);
                }
            }
        });
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_intrestail));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The Facebook interstitial is requested again each time it is dismissed, so
                // displayInterstitial can find it ready next time.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

        menu_btn = findViewById(R.id.menu_btn);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = drawerLayout.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.LEFT opens the drawer anchored at the left edge.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // All three lists load before the tab views are looked up. Each load method finds its own
        // views, so this order works.
        allOpusAudio();
        allOpusFavAudio();
        allOpusRecentAudio();
        home = findViewById(R.id.home);
        recent = findViewById(R.id.recent);
        favriouts = findViewById(R.id.favriouts);
        homelayout = findViewById(R.id.homelayout);
        recentlayout = findViewById(R.id.recentlayout);
        favrioutslayout = findViewById(R.id.favrioutslayout);
        // Home starts as the shown tab. Its layout is visible, its icon uses the selected home2
        // image and the other two tabs use their plain images.
        homelayout.setVisibility(View.VISIBLE);
        recentlayout.setVisibility(View.GONE);
        favrioutslayout.setVisibility(View.GONE);
        // Fades the view from full to 80% opacity as a press cue. A new animation of the same kind
        // is built on every tab switch.
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
        home.startAnimation(buttonClick);
        home.setImageResource(R.drawable.home2);
        recent.setImageResource(R.drawable.ic_history_black_24dp);
        favriouts.setImageResource(R.drawable.ic_favorite_black_24dp);
        // Each tab click shows one layout and hides the other two. It swaps the icons so only the
        // tapped tab uses its selected image, then reloads that tab's list. The drawer cases
        // repeat these steps, so a change here needs the same change there.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homelayout.setVisibility(View.VISIBLE);
                recentlayout.setVisibility(View.GONE);
                favrioutslayout.setVisibility(View.GONE);
                final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                home.startAnimation(buttonClick);
                home.setImageResource(R.drawable.home2);
                recent.setImageResource(R.drawable.ic_history_black_24dp);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp);
                // Going back to home starts a full new storage scan, with its progress dialog,
                // every time.
                allOpusAudio();
            }
        });
        recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homelayout.setVisibility(View.GONE);
                recentlayout.setVisibility(View.VISIBLE);
                favrioutslayout.setVisibility(View.GONE);

                final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                recent.startAnimation(buttonClick);
                home.setImageResource(R.drawable.home1);
                recent.setImageResource(R.drawable.ic_history_black_24dp2);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp);
                // Reads the recent list from the database again, so entries added since the last
                // visit appear.
                allOpusRecentAudio();
            }
        });
        favriouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homelayout.setVisibility(View.GONE);
                recentlayout.setVisibility(View.GONE);
                favrioutslayout.setVisibility(View.VISIBLE);

                final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                favriouts.startAnimation(buttonClick);
                home.setImageResource(R.drawable.home1);
                recent.setImageResource(R.drawable.ic_history_black_24dp);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp2);

                // Reads the favourites again from the database, so changes made elsewhere show up
                // on this tab.
                allOpusFavAudio();
            }
        });

        ImageView rate_btm = findViewById(R.id.rate_btm);
        ImageView setting_btm = findViewById(R.id.setting_btm);
        ImageView more_btm = findViewById(R.id.more_btm);

        rate_btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the store link from this app's own package name. If no app can open it,
                // the exception is swallowed and the tap does nothing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {

                }
            }
        });
        setting_btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        more_btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the pop-up menu to the tapped button.
                ShowPopMenu(v);
            }
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Store links open as market URIs. When no app can handle the market URI, rate_us and
        // moreapps fall back to a web URL and the app links do nothing.
        switch (menuItem.getItemId()) {
            case R.id.m1:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.RMSolution.deletedphotorecovery")));
                } catch (ActivityNotFoundException e) {

                }
                break;

            // The drawer's home, recent and favriouts items use the same ids as the tab
            // ImageViews. Each of these cases repeats the steps of the matching tab button.
            case R.id.home:
                homelayout.setVisibility(View.VISIBLE);
                recentlayout.setVisibility(View.GONE);
                favrioutslayout.setVisibility(View.GONE);
                final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
                home.startAnimation(buttonClick);
                home.setImageResource(R.drawable.home2);
                recent.setImageResource(R.drawable.ic_history_black_24dp);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp);

                allOpusAudio();

                break;

            case R.id.recent:
                homelayout.setVisibility(View.GONE);
                recentlayout.setVisibility(View.VISIBLE);
                favrioutslayout.setVisibility(View.GONE);
                final AlphaAnimation buttonClick1 = new AlphaAnimation(1F, 0.8F);
                recent.startAnimation(buttonClick1);
                home.setImageResource(R.drawable.home1);
                recent.setImageResource(R.drawable.ic_history_black_24dp2);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp);
                allOpusRecentAudio();
                break;

            case R.id.favriouts:
                homelayout.setVisibility(View.GONE);
                recentlayout.setVisibility(View.GONE);
                favrioutslayout.setVisibility(View.VISIBLE);
                final AlphaAnimation buttonClick2 = new AlphaAnimation(1F, 0.8F);
                favriouts.startAnimation(buttonClick2);
                home.setImageResource(R.drawable.home1);
                recent.setImageResource(R.drawable.ic_history_black_24dp);
                favriouts.setImageResource(R.drawable.ic_favorite_black_24dp2);
                allOpusFavAudio();
                break;

            case R.id.m2:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ElteTra.ziprarfileextractor")));
                } catch (ActivityNotFoundException e) {

                }
                break;

            case R.id.m3:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ElteTra.LongScreenShotCapture")));
                } catch (ActivityNotFoundException e) {

                }
                break;

            case R.id.rate_us:
                try {
                    // Hard-codes this app's package here, while the rate buttons elsewhere read it
                    // from getPackageName.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ElteTra.opusmediaplayer")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ElteTra.opusmediaplayer")));
                }
                break;

            case R.id.moreapps:
                Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
                }
                break;

        }
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }


    /**
     * file_Pattern has to be set before showList starts, because Search_Dir reads it on the
     * background thread to match file names.
     */
    public void allOpusAudio() {
        file_Pattern = ".opus";
        grayicon1 = findViewById(R.id.grayicon1);
        graytext1 = findViewById(R.id.graytext1);
        // Views are looked up again on every call. onPostExecute later uses these fields on the UI
        // thread.
        opus_recyclerview = findViewById(R.id.opus_recyclerview);
        showList();
    }

    public void allOpusFavAudio() {
        // Gets the DatabaseAccess from getInstance, opens it, reads the favourites and closes it
        // before returning, so no connection is held between loads.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MainActivity.this);
        databaseAccess.open();
        grayicon3 = findViewById(R.id.grayicon3);
        graytext3 = findViewById(R.id.graytext3);
        favriouts_recyclerview = findViewById(R.id.favriouts_recyclerview);
        allopus_fav_list = databaseAccess.getAllfav();

        // An empty list hides the RecyclerView and shows the gray placeholder icon and text. A
        // non-empty list gets a new adapter, which replaces any earlier one.
        if (allopus_fav_list.size() != 0) {
            favriouts_recyclerview.setVisibility(View.VISIBLE);
            grayicon3.setVisibility(View.GONE);
            graytext3.setVisibility(View.GONE);
            // setHasFixedSize tells the RecyclerView that its own size doesn't depend on the
            // adapter's contents, which lets it skip some relayouts.
            favriouts_recyclerview.setHasFixedSize(true);
            favriouts_recyclerview.setLayoutManager(new LinearLayoutManager(this));
            OpusAudioFavAdpater adpater = new OpusAudioFavAdpater(allopus_fav_list, this);
            favriouts_recyclerview.setAdapter(adpater);
        } else {
            favriouts_recyclerview.setVisibility(View.GONE);
            grayicon3.setVisibility(View.VISIBLE);
            graytext3.setVisibility(View.VISIBLE);
        }
        // Closed only after the list has been read and handed to the adapter.
        databaseAccess.close();
    }

    public void allOpusRecentAudio() {
        // Follows the same open, read and close steps as allOpusFavAudio, using getAllRecent and
        // the second set of placeholder views.
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MainActivity.this);
        databaseAccess.open();
        grayicon2 = findViewById(R.id.grayicon2);
        graytext2 = findViewById(R.id.graytext2);
        recent_recyclerview = findViewById(R.id.recent_recyclerview);
        allopus_recent_list = databaseAccess.getAllRecent();

        if (allopus_recent_list.size() != 0) {
            recent_recyclerview.setVisibility(View.VISIBLE);
            grayicon2.setVisibility(View.GONE);
            graytext2.setVisibility(View.GONE);
            recent_recyclerview.setHasFixedSize(true);
            recent_recyclerview.setLayoutManager(new LinearLayoutManager(this));
            OpusAudioRecentAdpater adpater = new OpusAudioRecentAdpater(allopus_recent_list, this);
            recent_recyclerview.setAdapter(adpater);
        } else {
            recent_recyclerview.setVisibility(View.GONE);
            grayicon2.setVisibility(View.VISIBLE);
            graytext2.setVisibility(View.VISIBLE);
        }
        databaseAccess.close();
    }


    private void showList() {
        // The storage scan runs off the main thread. The views get its list only in
        // onPostExecute, which runs on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Each scan fills a new list, so the list that the shown adapter reads is not
                // changed from this thread.
                allopus_list = new ArrayList<>();
                // Starts at the root of primary external storage. Search_Dir adds each match to
                // allopus_list.
                Search_Dir(Environment.getExternalStorageDirectory());
                return null;
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground starts, so the dialog
                // is up before the scan begins. Each scan makes a new dialog and keeps it in
                // progressDialog for onPostExecute and onDestroy.
                progressDialog = new ProgressDialog(MainActivity.this);
                // Cancel only closes the dialog. The scan keeps running, and onPostExecute still
                // fills the list when it ends.
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        progressDialog.dismiss();
                    }
                });
                // With cancelable set to false, back presses and outside taps leave the dialog up,
                // so Cancel is the only way to close it early.
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Processing");
                progressDialog.setMessage("Getting all opus file.......");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A screen destroyed during the scan shows nothing; onDestroy closed its dialog.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // An empty result shows the home placeholder and also opens the Not Found dialog.
                // A non-empty result gets a new OpusAudioAdpater over the freshly scanned list.
                if (allopus_list.size() != 0) {
                    opus_recyclerview.setVisibility(View.VISIBLE);
                    grayicon1.setVisibility(View.GONE);
                    graytext1.setVisibility(View.GONE);
                    opus_recyclerview.setHasFixedSize(true);
                    opus_recyclerview.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    OpusAudioAdpater adpater = new OpusAudioAdpater(allopus_list, MainActivity.this);
                    opus_recyclerview.setAdapter(adpater);
                } else {
                    opus_recyclerview.setVisibility(View.GONE);
                    grayicon1.setVisibility(View.VISIBLE);
                    graytext1.setVisibility(View.VISIBLE);
                    Show_Dialog();
                }
            }
        }.execute();
    }

    /**
     * Reloads all three lists. Home gets a new background scan, while recent and favourites are
     * read from the database. The two database reads finish before this returns, but the scan
     * finishes later, in onPostExecute.
     */
    public void Refresh() {
        allOpusAudio();
        allOpusRecentAudio();
        allOpusFavAudio();
    }

    /**
     * Walks the tree depth first, recursing into each subdirectory and adding the full path of
     * every file whose name ends with file_Pattern. listFiles gives null for a directory it cannot
     * read, and that directory is skipped. The match is case sensitive: with ".opus", Music/a.opus
     * is added, but Music/b.OPUS and Music/c.opus.bak are not. Recursion goes as deep as the
     * directories nest.
     */
    public void Search_Dir(File dir) {
        File FileList[] = dir.listFiles();
        if (FileList != null) {
            for (int i = 0; i < FileList.length; i++) {
                if (FileList[i].isDirectory()) {
                    Search_Dir(FileList[i]);
                } else {
                    if (FileList[i].getName().endsWith(file_Pattern)) {
                        allopus_list.add(FileList[i].getPath());
                    }
                }
            }
        }
    }

    /**
     * Tells the user that the scan found no opus files. It is called only from onPostExecute on an
     * empty result. Tapping OK closes it, and so can a back press or an outside tap.
     */
    private void Show_Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Not Found");
        builder.setMessage("No OPUS file found. Please try again.");
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Gives the shown dialog's window a plain white background.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * Builds a fresh pop-up from options_menu on each call, anchored to the given view. Its
     * rate_us and moreapps items share ids with the drawer's items but are handled here. Here
     * rate_us uses getPackageName and has no web fallback, while moreapps falls back to a web
     * store search when no app takes the market link.
     */
    public void ShowPopMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.options_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rate_us:
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {

                        }
                        break;

                    case R.id.moreapps:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher"));
                            startActivity(intent);
                        }
                        break;
                    case R.id.feedback:
                        // Feedback opens a chooser for an ACTION_SEND message with a fixed
                        // recipient, a subject and an opening line already filled in.
                        Intent Email = new Intent(Intent.ACTION_SEND);
                        Email.setType("text/email");
                        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                        Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        Email.putExtra(Intent.EXTRA_TEXT, "Dear ..." + ",");
                        startActivity(Intent.createChooser(Email, "Send Feedback:"));
                        break;

                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text ends with a web store link built from this app's package
                        // name.
                        String SharedText = "Opus Media Player:\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, SharedText);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Send Via "));
                        break;
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        popupMenu.show();
    }

}
