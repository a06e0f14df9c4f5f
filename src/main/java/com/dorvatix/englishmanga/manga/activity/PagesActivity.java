/*
 * Shows one chapter's page images as a swipeable pager or as a vertical scrolling list, chosen by
 * the saved "type_scroll" and "direction" preferences. onCreate marks the chapter as read, loads
 * an interstitial ad for non-premium users, and sends two requests. The book-detail response
 * builds the ordered chapter-id list and the previous and next neighbours. The page-list response
 * fills the static pageUrls and then builds the chosen view. Changing page saves a bookmark with
 * the current position, and reaching the chapter's edge opens a dialog whose choice sets is_last
 * and then shows the ad, whose listener calls gotonextch, or calls gotonextch at once.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.PagesAdapter;
import com.dorvatix.englishmanga.manga.custom.CustomViewPagerEndSwipe;
import com.dorvatix.englishmanga.manga.data.MangaProvider;
import com.dorvatix.englishmanga.manga.model.Detail;
import com.dorvatix.englishmanga.manga.model.Pages;
import com.dorvatix.englishmanga.manga.retrofit.MangaUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagesActivity extends AppCompatActivity {

    /**
     * Static so the static PagePagerAdapter and PageFragment can read it without a reference to
     * the activity. Every PagesActivity instance shares this one list, so whichever instance last
     * filled it decides what the pager shows.
     */
    static ArrayList<String> pageUrls = new ArrayList<>();
    /**
     * Only set in scroll mode, where it is built from the raw image entries rather than from
     * pageUrls.
     */
    private PagesAdapter pagesAdapter;
    /**
     * Assigned only in scroll mode; in swipe mode it stays null.
     */
    RecyclerView recyclerView;
    /**
     * Created only when onCreate reads a premium flag other than 1, so in every later branch it
     * may be null and each use checks for that first.
     */
    InterstitialAd mInterstitialAds;
    /**
     * One builder field is shared by all three end-of-chapter dialogs; each swipe-out or bottom
     * scroll replaces it with a fresh builder before adding buttons.
     */
    AlertDialog.Builder builder;
    /**
     * Holds the dialog shown in right-to-left swipe mode and in scroll mode, so that onPause and
     * the scroll guard can check whether it is still showing.
     */
    AlertDialog ad;
    /**
     * Records the reader's dialog choice: -1 for previous, 1 for next, 0 before any tap. The ad
     * listener reads it after the ad closes to know which chapter to open.
     */
    int is_last = 0;
    /**
     * The chapter whose pages are shown; it is sent to both requests and to every bookmark.
     */
    String chapterId = "";
    /**
     * Neighbour chapter ids. "" means unknown or absent, and an empty value keeps its dialog
     * button from being added.
     */
    String prechapterId = "";
    String nextchapterId = "";
    /**
     * The book id, used for the detail request, the read-mark and every bookmark.
     */
    String BookId = "";
    /**
     * A saved pager or list position, as a decimal string, that the view jumps to after loading.
     * "" means start at the default position.
     */
    String pageid = "";
    String bookname_nxt, cover_nxt;
    /**
     * Chapter ids in the reverse of the server's order. An id's neighbours in this list become the
     * previous and next chapters.
     */
    List<String> allch = new ArrayList<>();
    /**
     * Null until the detail response arrives. Bookmarks are skipped while it is null, because the
     * cover and title come from it.
     */
    Detail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets full-screen mode before setContentView, so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pages);
        // The static list may still hold an earlier chapter's URLs from another instance. It must
        // be emptied before the page response appends to it, or the pager would show both
        // chapters.
        pageUrls.clear();
        chapterId = getIntent().getStringExtra("ParcelChapter");
        // Missing extras become "" so that the later equalsIgnoreCase checks never run on null.
        // When gotonextch started this instance, neither extra is present, so both stay "" until
        // the detail response fills them.
        prechapterId = getIntent().hasExtra("PreviousChapter")?getIntent().getStringExtra("PreviousChapter"):"";
        nextchapterId = getIntent().hasExtra("NextChapter")?getIntent().getStringExtra("NextChapter"):"";
        BookId = getIntent().getStringExtra("ParcelBook");
        pageid = getIntent().getStringExtra("pageid");
        // A null pageid becomes "", so that the "jump to saved position" checks simply skip.
        if (pageid == null) {
            pageid = "";
        }
        MangaProvider mangaProvider = new MangaProvider();
        SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // Records this chapter as read for the saved language, or "en" when none is stored.
        mangaProvider.addreadchid(BookId, chapterId, PagesActivity.this, settings.getString("language", "en"));
        int is_premium = settings.getInt("is_premium", 0);
        settings.getInt("package_id", 0);
        settings.getInt("package_id2", 0);
        // Any stored value other than 1, including the default 0, counts as not premium, so the ad
        // is created and loading starts now, ahead of any dialog choice.
        if (!(is_premium == 1)) {
            mInterstitialAds = new InterstitialAd(this);
            mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(adRequest);
            // Once the ad is closed or unavailable, open the chapter the user picked
            mInterstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A tap while the ad was loading has already opened the chapter.
                    if (isFinishing()) {
                        return;
                    }
                    // is_last is still 0 when loading fails before any button tap, so this does
                    // nothing then. After a tap it opens the chosen chapter instead of waiting for
                    // an ad that will not come.
                    if (is_last == -1) {
                        gotonextch(prechapterId , BookId);
                    } else if (is_last == 1) {
                        gotonextch(nextchapterId, BookId);
                    }
                }
                @Override
                public void onAdClosed() {
                    // The ad is shown only after a dialog button has set is_last, so closing it
                    // carries on to the chapter that was picked.
                    if (is_last == -1) {
                        gotonextch(prechapterId, BookId);
                    } else if (is_last == 1) {
                        gotonextch(nextchapterId , BookId);
                    }
                }
            });
        }
        // This try covers only building and enqueueing the two calls. Their callbacks run later,
        // outside it, so exceptions thrown inside them are not caught here.
        try {
            MangaUtils.getAPIService().getDetail(BookId).enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                    // A missing body, for example on a non-2xx status, is routed to onFailure with
                    // the HTTP code, which shows the "Can not bookmark" toast and leaves detail
                    // null.
                    detail = response.body();
                    if (detail == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // Cleared first so a repeated response does not duplicate ids.
                    allch.clear();
                    List<List<Object>> data = response.body().getChapters();
                    // Walks the chapter entries from last to first, taking the fourth element of
                    // each, which is the value matched against chapterId. Example: entries with
                    // ids [c3, c2, c1] give allch = [c1, c2, c3].
                    for (int i = (data.size() - 1); i >= 0; i--) {
                        allch.add((String) data.get(i).get(3));
                        Log.d("mylist", "onResponse: " + data.get(i).get(3));
                    }

                    Log.d("finding", "onResponse: "+chapterId);
                    // Continuing the example, chapterId c2 is at index 1, so prechapterId becomes
                    // c1 and nextchapterId becomes c3. For c1 only the next id is set, and for c3
                    // only the previous one. If the id is not found (-1), the values from the
                    // intent are kept.
                    int index = allch.indexOf(chapterId);


                    if (index != -1)
                    {
                        if (index > 0)
                        {
                            prechapterId = allch.get(index - 1);
                        }
                        if (index + 1 < allch.size())
                        {
                            nextchapterId = allch.get(index + 1);
                        }
                    }

                }

                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(PagesActivity.this, "Can not bookmark", Toast.LENGTH_SHORT).show();
                }
            });
            // Runs at the same time as the detail request, with no set order between the two
            // responses. This is why the page listeners check detail before bookmarking, and why
            // the dialogs read the neighbour ids only when they are built.
            MangaUtils.getAPIService().getPages(chapterId).enqueue(new Callback<Pages>() {
                @Override
                public void onResponse(@NonNull Call<Pages> call, @NonNull Response<Pages> response) {
                    // A missing body is routed to onFailure, which shows the error toast, and the
                    // view is never built.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    List<List<String>> data = response.body().getImages();
                    // Reverses the server's list in place. The pager reads pageUrls, built from it
                    // next, and the scroll adapter receives this same reversed list.
                    Collections.reverse(data);
                    for (int i = 0; i < data.size(); i++) {
                        // The second element of each entry is the image path, which is appended to
                        // a fixed base address. An entry with fewer than two elements throws here.
                        String image_url = data.get(i).get(1);
                        pageUrls.add("https://cdn.mangaeden.com/mangasimg/" + image_url);
                    }

                    // Builds the view from the preferences. Retrofit delivers callbacks on the
                    // main thread on Android, and runOnUiThread then runs the body at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both preferences are compared with string resources, ignoring case.
                            // If type_scroll matches neither swipe nor scroll, or direction
                            // matches neither orientation, no view is made visible.
                            if (settings.getString("type_scroll", "").equalsIgnoreCase(getString(R.string.swipe))) {
                                if (settings.getString("direction", "").equalsIgnoreCase(getString(R.string.right_to_left))) {
                                    CustomViewPagerEndSwipe viewPagerEndSwipe = findViewById(R.id.viewpager);
                                    viewPagerEndSwipe.setVisibility(View.VISIBLE);
                                    if (viewPagerEndSwipe != null) {
                                        // The adapter reads the static pageUrls, which is complete
                                        // by this point because the loop above has finished.
                                        viewPagerEndSwipe.setAdapter(new PagePagerAdapter(getSupportFragmentManager()));
                                        viewPagerEndSwipe.setPageTransformer(false, new PageCurlPageTransformer());
                                        if (!pageid.equalsIgnoreCase("")) {
                                            // The saved position must be a decimal integer. A
                                            // non-numeric value throws NumberFormatException here,
                                            // outside any try. Without a saved position,
                                            // right-to-left mode opens at item 0.
                                            viewPagerEndSwipe.setCurrentItem(Integer.parseInt(pageid));
                                        }
                                        viewPagerEndSwipe.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int i, float v, int i1) {

                                            }
                                            @Override
                                            public void onPageSelected(int position) {
                                                Log.d("currentpage", "onPageScrolled: " + position);

                                                // The detail response may not have arrived yet, so a
                                                // page change before then saves no bookmark.
                                                if (detail != null) {
                                                    String cover = "https://cdn.mangaeden.com/mangasimg/" + detail.getImage();
                                                    String title = detail.getTitle();
                                                    MangaProvider mangaProvider = new MangaProvider();
                                                    // A new formatter is created on each call and
                                                    // formats the current local time, 24-hour, as the
                                                    // bookmark date.
                                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    String data_today = df.format(new Date());
                                                    // Saves the zero-based pager position as text.
                                                    // Reopening with it as pageid passes it straight
                                                    // back to setCurrentItem, so this round trip only
                                                    // holds within the same direction mode.
                                                    mangaProvider.insertbookmark(BookId, chapterId, data_today, cover, title, PagesActivity.this, settings.getString("language", "en"), "" + position);
                                                } else {
                                                    Log.d("check", "isnull: ");
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int i) {

                                            }
                                        });
                                        viewPagerEndSwipe.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                            @Override
                                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction swipeAction) {
                                                // In right-to-left mode only a swipe past the last
                                                // page opens the dialog; other swipe-out actions
                                                // fall through the switch with no effect.
                                                switch (swipeAction) {
                                                    case AFTER_LAST_PAGE:
                                                        // On Lollipop and above the dialog uses the platform
                                                        // Material alert theme; older versions use the
                                                        // default theme.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                            builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                                        } else {
                                                            builder = new AlertDialog.Builder(PagesActivity.this);
                                                        }
                                                        builder.setTitle(R.string.app_name)
                                                                .setMessage(getString(R.string.read_other_ch));
                                                        // Each button is added only when its neighbour id is
                                                        // known, so a chapter with no known predecessor gets
                                                        // only a "Next" button.
                                                        if (!prechapterId.equalsIgnoreCase("")) {
                                                            builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Set before the ad is shown, because the ad
                                                                    // listener reads is_last in onAdClosed to decide
                                                                    // where to go.
                                                                    is_last = -1;
                                                                    // Reads the flags again at tap time rather than
                                                                    // reusing the onCreate values, so a premium change
                                                                    // since then takes effect here.
                                                                    SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                                    int is_premium = settings.getInt("is_premium", 0);
                                                                    int phase1 = settings.getInt("package_id", 0);
                                                                    int phase2 = settings.getInt("package_id2", 0);
                                                                    // Not premium: a loaded ad is shown and navigation
                                                                    // waits for the listener. If no ad is ready, the
                                                                    // chapter opens now.
                                                                    if (!(is_premium == 1)) {
                                                                        if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }
                                                                        else
                                                                        {
                                                                            if (is_last == -1) {
                                                                                gotonextch(prechapterId, BookId);
                                                                            } else if (is_last == 1) {
                                                                                gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // Premium path. If both package ids are 0, a ready ad
                                                                        // is shown. Otherwise the chapter changes at once
                                                                        // without an ad.
                                                                        if (phase1 == 0 && phase2 == 0) {
                                                                            // mInterstitialAds exists only if onCreate saw a
                                                                            // non-premium flag. For a user who was already
                                                                            // premium then, it is null and this branch opens the
                                                                            // chapter at once.
                                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                            else
                                                                            {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (is_last == -1) {
                                                                                gotonextch(prechapterId, BookId);
                                                                            } else if (is_last == 1) {
                                                                                gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        if (!nextchapterId.equalsIgnoreCase("")) {
                                                            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Mirrors the "Previous" handler with is_last = 1.
                                                                    // Because is_last was just set, only the
                                                                    // nextchapterId call in the branches below can run.
                                                                    is_last = 1;
                                                                    SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                                    int is_premium = settings.getInt("is_premium", 0);
                                                                    int phase1 = settings.getInt("package_id", 0);
                                                                    int phase2 = settings.getInt("package_id2", 0);
                                                                    if (!(is_premium == 1)) {
                                                                        if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                            mInterstitialAds.show();
                                                                        }
                                                                        else
                                                                        {
                                                                            if (is_last == -1) {
                                                                                gotonextch(prechapterId, BookId);
                                                                            } else if (is_last == 1) {
                                                                                gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        if (phase1 == 0 && phase2 == 0) {
                                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                            else
                                                                            {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (is_last == -1) {
                                                                                gotonextch(prechapterId, BookId);
                                                                            } else if (is_last == 1) {
                                                                                gotonextch(nextchapterId, BookId);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                        // When neither neighbour is known, the dialog would
                                                        // have no buttons, so nothing is shown.
                                                        if (nextchapterId.equalsIgnoreCase("") && prechapterId.equalsIgnoreCase("")) {

                                                        } else {
                                                            // Kept in ad, with the scroll dialog, so onPause can
                                                            // dismiss it.
                                                            ad = builder.show();
                                                        }
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                } else if (settings.getString("direction", "").equalsIgnoreCase(getString(R.string.left_to_right))) {
                                    // Reverses the already-reversed list back to the server's
                                    // order. The first page then sits at the last pager position,
                                    // which matches reading from left to right.
                                    Collections.reverse(pageUrls);
                                    CustomViewPagerEndSwipe viewPagerEndSwipe = findViewById(R.id.viewpager);
                                    viewPagerEndSwipe.setVisibility(View.VISIBLE);
                                    if (viewPagerEndSwipe != null) {
                                        viewPagerEndSwipe.setAdapter(new PagePagerAdapter(getSupportFragmentManager()));
                                        viewPagerEndSwipe.setPageTransformer(false, new PageCurlPageTransformer());
                                        if (!pageid.equalsIgnoreCase("")) {
                                            viewPagerEndSwipe.setCurrentItem(Integer.parseInt(pageid));
                                        } else {
                                            // Without a saved position, the pager opens on its
                                            // last item, for example item 19 of 20 pages, which
                                            // holds the chapter's first page in this order.
                                            viewPagerEndSwipe.setCurrentItem(pageUrls.size() - 1);
                                        }
                                        viewPagerEndSwipe.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int i, float v, int i1) {

                                            }
                                            @Override
                                            public void onPageSelected(int position) {
                                                Log.d("currentpage", "onPageScrolled: " + position);
                                                // Unlike the right-to-left listener, this one logs
                                                // nothing when detail is still null. It saves the
                                                // same zero-based pager position otherwise.
                                                if (detail != null) {
                                                    String cover = "https://cdn.mangaeden.com/mangasimg/" + detail.getImage();
                                                    String title = detail.getTitle();
                                                    MangaProvider mangaProvider = new MangaProvider();
                                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    String data_today = df.format(new Date());
                                                    mangaProvider.insertbookmark(BookId, chapterId, data_today, cover, title, PagesActivity.this, settings.getString("language", "en"), "" + position);
                                                }
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int i) {

                                            }
                                        });
                                        viewPagerEndSwipe.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                            @Override
                                            public void onSwipe(CustomViewPagerEndSwipe.SwipeAction swipeAction) {
                                                // Any exception while building or showing the dialog
                                                // is swallowed here, and only a short toast is
                                                // shown.
                                                try {
                                                    switch (swipeAction) {
                                                        // In this orientation the chapter ends at pager
                                                        // position 0, so swiping before the start, not after
                                                        // the last page, opens the dialog.
                                                        case BEFORE_START_PAGE:
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                                builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                                            } else {
                                                                builder = new AlertDialog.Builder(PagesActivity.this);
                                                            }
                                                            builder.setTitle(R.string.app_name)
                                                                    .setMessage(getString(R.string.read_other_ch));
                                                            if (!prechapterId.equalsIgnoreCase("")) {
                                                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Same choice handling as in the other modes:
                                                                        // is_last = -1 here, then the ad or gotonextch path
                                                                        // according to the premium flags.
                                                                        is_last = -1;
                                                                        SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                                        int is_premium = settings.getInt("is_premium", 0);
                                                                        int phase1 = settings.getInt("package_id", 0);
                                                                        int phase2 = settings.getInt("package_id2", 0);
                                                                        if (!(is_premium == 1)) {
                                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                            else
                                                                            {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (phase1 == 0 && phase2 == 0) {
                                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                    mInterstitialAds.show();
                                                                                }
                                                                                else
                                                                                {
                                                                                    if (is_last == -1) {
                                                                                        gotonextch(prechapterId, BookId);
                                                                                    } else if (is_last == 1) {
                                                                                        gotonextch(nextchapterId, BookId);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                            if (!nextchapterId.equalsIgnoreCase("")) {
                                                                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // is_last = 1 selects nextchapterId for both the
                                                                        // immediate call and the later ad-listener call.
                                                                        is_last = 1;
                                                                        SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                                        int is_premium = settings.getInt("is_premium", 0);
                                                                        int phase1 = settings.getInt("package_id", 0);
                                                                        int phase2 = settings.getInt("package_id2", 0);
                                                                        if (!(is_premium == 1)) {
                                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                mInterstitialAds.show();
                                                                            }
                                                                            else
                                                                            {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (phase1 == 0 && phase2 == 0) {
                                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                                    mInterstitialAds.show();
                                                                                }
                                                                                else
                                                                                {
                                                                                    if (is_last == -1) {
                                                                                        gotonextch(prechapterId, BookId);
                                                                                    } else if (is_last == 1) {
                                                                                        gotonextch(nextchapterId, BookId);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                if (is_last == -1) {
                                                                                    gotonextch(prechapterId, BookId);
                                                                                } else if (is_last == 1) {
                                                                                    gotonextch(nextchapterId, BookId);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                                                            if (nextchapterId.equalsIgnoreCase("") && prechapterId.equalsIgnoreCase("")) {

                                                            } else {
                                                                // The result is not stored in ad, so onPause and the
                                                                // show-guard in scroll mode do not track this
                                                                // dialog.
                                                                builder.show();
                                                            }
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    // The swipe listener already runs on the UI thread,
                                                    // so this Runnable executes immediately.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(PagesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (settings.getString("type_scroll", "").equalsIgnoreCase(getString(R.string.scroll))) {
                                recyclerView = findViewById(R.id.recycler_view);
                                recyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(PagesActivity.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(true);
                                // Receives the reversed image entries themselves, not pageUrls, so
                                // how each list row builds its image address is up to
                                // PagesAdapter.
                                pagesAdapter = new PagesAdapter(PagesActivity.this, data);
                                recyclerView.setAdapter(pagesAdapter);
                                if (!pageid.equalsIgnoreCase("")) {
                                    // As in the pager, pageid must parse as an integer. Here it is
                                    // treated as a zero-based adapter position.
                                    recyclerView.scrollToPosition(Integer.parseInt(pageid));
                                }
                                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // False once the list cannot move further down, so the
                                        // dialog is offered whenever a scroll callback fires with
                                        // the bottom in view. This can happen many times during
                                        // one fling.
                                        if (!recyclerView.canScrollVertically(1)) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(PagesActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(PagesActivity.this);
                                            }
                                            builder.setTitle(R.string.app_name)
                                                    .setMessage(getString(R.string.read_other_ch));
                                            if (!prechapterId.equalsIgnoreCase("")) {
                                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Sets the direction before the ad logic, exactly as
                                                        // in the swipe dialogs, so the ad listener and the
                                                        // direct call agree on the target.
                                                        is_last = -1;
                                                        SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = settings.getInt("is_premium", 0);
                                                        int phase1 = settings.getInt("package_id", 0);
                                                        int phase2 = settings.getInt("package_id2", 0);
                                                        if (!(is_premium == 1)) {
                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }
                                                            else
                                                            {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (phase1 == 0 && phase2 == 0) {
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                }
                                                                else
                                                                {
                                                                    if (is_last == -1) {
                                                                        gotonextch(prechapterId, BookId);
                                                                    } else if (is_last == 1) {
                                                                        gotonextch(nextchapterId, BookId);
                                                                    }
                                                                }
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                            if (!nextchapterId.equalsIgnoreCase("")) {
                                                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // is_last = 1 makes the later branches open
                                                        // nextchapterId, either now or after the ad closes.
                                                        is_last = 1;
                                                        SharedPreferences settings = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = settings.getInt("is_premium", 0);
                                                        int phase1 = settings.getInt("package_id", 0);
                                                        int phase2 = settings.getInt("package_id2", 0);
                                                        if (!(is_premium == 1)) {
                                                            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            }
                                                            else
                                                            {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (phase1 == 0 && phase2 == 0) {
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                }
                                                                else
                                                                {
                                                                    if (is_last == -1) {
                                                                        gotonextch(prechapterId, BookId);
                                                                    } else if (is_last == 1) {
                                                                        gotonextch(nextchapterId, BookId);
                                                                    }
                                                                }
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                            builder.setIcon(android.R.drawable.ic_dialog_alert);

                                            // When neither neighbour is known, no dialog is shown,
                                            // even at the bottom of the list.
                                            if (nextchapterId.equalsIgnoreCase("") && prechapterId.equalsIgnoreCase("")) {

                                            } else if (ad == null || !ad.isShowing()) {
                                                // Each scroll at the bottom lands here; one dialog at a time.
                                                ad = builder.show();
                                            }

                                        }
                                    }

                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(PagesActivity.this.recyclerView, newState);
                                        // The bookmark is saved only after scrolling stops rather
                                        // than on every scroll frame.
                                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                            // The first item even partly on screen is saved as the
                                            // position. An empty list yields
                                            // RecyclerView.NO_POSITION, which is saved as "-1".
                                            int position = layoutManager.findFirstVisibleItemPosition();
                                            Log.d("currentpage", "onScrollStateChanged: " + position);
                                            if (detail != null) {
                                                String cover = "https://cdn.mangaeden.com/mangasimg/" + detail.getImage();
                                                String title = detail.getTitle();
                                                MangaProvider mangaProvider = new MangaProvider();
                                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                String data_today = df.format(new Date());
                                                // Saves the same fields as the pager bookmarks, so
                                                // the saved position is read back as a list index
                                                // when scroll mode reopens it.
                                                mangaProvider.insertbookmark(BookId, chapterId, data_today, cover, title, PagesActivity.this, settings.getString("language", "en"), "" + position);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull Call<Pages> call, @NonNull Throwable t) {
                    // A network failure or a missing body leaves the screen without pages; only
                    // this toast reports it.
                    Toast.makeText(PagesActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts a new PagesActivity for the given chapter and finishes this one. The new instance
     * clears the shared pageUrls in its onCreate. No pageid or neighbour ids are passed, so it
     * opens at its default position and finds its neighbours from its own detail response.
     */
    void gotonextch(String chapterId , String bookId) {
        Intent intent = new Intent(PagesActivity.this, PagesActivity.class);
        intent.putExtra("ParcelChapter", chapterId);
        intent.putExtra("ParcelBook", bookId);
        intent.putExtra("fromother", "true");
        startActivity(intent);
        finish();
    }


    /**
     * Makes one PageFragment per URL in the static pageUrls. The count is read live from that
     * list, so the list must be filled before the adapter is set.
     */
    public static class PagePagerAdapter extends FragmentPagerAdapter {

        PagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                return PageFragment.getInstance(position + 1);
            } catch (Exception e) {
                // The fallback page 0 maps to index -1, which makes onCreateView's catch swallow
                // the error and leave the layout without an image.
                return PageFragment.getInstance(0);
            }
        }

        @Override
        public int getCount() {
            // Reads the list shared by every instance, so it counts whatever the most recent
            // onCreate and page response put there.
            return pageUrls.size();
        }
    }

    /**
     * Shows one page image in a zoomable view. Its page number travels in the arguments Bundle, so
     * it survives fragment re-creation.
     */
    public static class PageFragment extends Fragment {

        private int mPage;

        /**
         * The page number is stored in the arguments Bundle rather than a field, because the
         * framework re-creates fragments from their arguments.
         */
        public static PageFragment getInstance(int page) {
            PageFragment f = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("page", page);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments mPage stays 0, which leads to the same failed lookup as the
            // fallback page.
            if (getArguments() != null) {
                mPage = getArguments().getInt("page");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_test, container, false);
            try {
                PhotoView photoView = v.findViewById(R.id.pages_image);
                // Picasso shows the progress drawable until the image loads into the view. An
                // index outside pageUrls throws here and is caught below, leaving the
                // placeholder-free layout.
                Picasso.with(getActivity()).load(pageUrls.get(mPage - 1)).placeholder(R.drawable.progress_drawable).into(photoView);
                // Tags the view with its zero-based index under the viewpager id key.
                v.setTag(R.id.viewpager, mPage - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    /**
     * Animates only pages whose view is a PageCurl; any other view passes through unchanged.
     */
    public static class PageCurlPageTransformer implements ViewPager.PageTransformer {
        @SuppressLint("NewApi")
        @Override
        public void transformPage(@NonNull View view, float position) {
            if (view instanceof PageCurl) {
                // For visible pages, the translation cancels the pager's own slide so the page
                // stays in place while it curls. For example, position 0.5 with a width of 1000
                // gives translationX -500.
                if (position > -1 && position < 1) {
                    view.setTranslationX(-position * view.getWidth());

                } else {
                    // Pages at or beyond a full width away are reset to 0, so a reused view does
                    // not keep an old offset.
                    view.setTranslationX(0f);
                }

                // Includes the exact ±1 ends, so a page that has just left the screen is still
                // given its final curl value.
                if (position <= 1 && position >= -1) {
                    ((PageCurl) view).setCurlFactor(position);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Dismisses the tracked dialog so it does not stay attached to an activity that is pausing
        // or being replaced, for example after gotonextch calls finish.
        super.onPause();
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
    }

}
