/*
 * Shows one downloaded manga chapter offline. onCreate reads the book, chapter and neighbouring
 * chapter ids from the intent and the reader settings from the "userData" preferences, then loads
 * the page list from MangaProvider. The pages appear either in a swipeable ViewPager with a curl
 * transformer or in a vertical RecyclerView. The static pages list is the state shared with the
 * nested PageFragment and PagePagerAdapter. Swiping out of the chapter opens a dialog for the
 * previous or next chapter, sometimes after an interstitial ad. The is_last flag tells the ad
 * listener which way to go, and gotonextch relaunches this activity for that chapter.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.PagesOfflineAdapter;
import com.dorvatix.englishmanga.manga.custom.CustomViewPagerEndSwipe;
import com.dorvatix.englishmanga.manga.data.MangaProvider;
import com.dorvatix.englishmanga.manga.model.Detail;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reads one offline chapter. The reader is chosen by the "type_scroll" and
 * "direction" preferences, and moving to a neighbouring chapter replaces this instance with a new
 * one.
 */
public class PagesOfflineActivity extends AppCompatActivity {
    /**
     * Static so that the static PageFragment and PagePagerAdapter can read it without an activity
     * reference. Each new instance clears and replaces it in onCreate, so only the most recently
     * created reader's pages are visible to every fragment.
     */
    static ArrayList<JSONObject> pages = new ArrayList<>();
    /**
     * Set and shown only in scroll mode. In swipe mode it stays null.
     */
    RecyclerView recyclerView;
    // -1 when moving to the previous chapter, 1 when moving to the next one
    int is_last = 0;
    /**
     * prechapterId and nextchapterId become "" when the intent lacks the matching extra. An empty
     * id hides that dialog button, and when both are empty no dialog is shown.
     */
    String chapterId = "", prechapterId = "", nextchapterId = "", BookId = "", cover_nxt, bookname_nxt;
    Detail detail;
    /**
     * Optional starting position, parsed with Integer.parseInt, so any non-empty value must be a
     * decimal integer. It is used as a 0-based pager or list index. An empty string means "start
     * at the default page".
     */
    String pageid = "";
    List<String> allch = new ArrayList<>();
    /**
     * Rebuilt on every swipe-out, so each dialog reflects the current chapter ids.
     */
    AlertDialog.Builder builder;
    /**
     * Holds only the dialog from the right-to-left pager, which is the one onPause dismisses.
     */
    AlertDialog ad;
    /**
     * Created only for users whose is_premium is not 1. onAdClosed and onAdFailedToLoad carry out
     * the navigation chosen in the dialog.
     */
    InterstitialAd mInterstitialAds;
    /**
     * One two-element list per page, an empty string and then the image path, built in the
     * original page order for PagesOfflineAdapter in scroll mode.
     */
    private List<List<String>> mList = new ArrayList<>();
    private PagesOfflineAdapter pagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so pages fill the screen. It is set before setContentView so the
        // layout is inflated into the fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pages);
        // Empties the shared list object, which an earlier reader instance may still reference,
        // before the static field is pointed at a new list below.
        pages.clear();
        chapterId = getIntent().getStringExtra("ParcelChapter");
        prechapterId = getIntent().hasExtra("PreviousChapter") ? getIntent().getStringExtra("PreviousChapter") : "";
        nextchapterId = getIntent().hasExtra("NextChapter") ? getIntent().getStringExtra("NextChapter") : "";
        BookId = getIntent().getStringExtra("ParcelBook");
        pageid = getIntent().getStringExtra("pageid");
        if (pageid == null) {
            pageid = "";
        }
        MangaProvider mangaProvider = new MangaProvider();
        final SharedPreferences preferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
        // A missing is_premium key reads as 0, which counts as non-premium and so enables ads.
        int is_premium = preferences.getInt("is_premium", 0);
        int p1 = preferences.getInt("package_id", 0);
        int p2 = preferences.getInt("package_id2", 0);
        // Only users whose is_premium is not 1 get an interstitial created and loaded here. For
        // premium users it stays null, so the button handlers check for null before showing it.
        if (is_premium != 1) {
            mInterstitialAds = new InterstitialAd(this);
            mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(adRequest);
            mInterstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A tap while the ad was loading has already opened the chapter.
                    if (isFinishing()) {
                        return;
                    }
                    // is_last is 0 until a dialog button sets it, so a load failure before any tap
                    // does nothing.
                    if (is_last == -1) {
                        gotonextch(prechapterId, BookId);
                    } else if (is_last == 1) {
                        gotonextch(nextchapterId, BookId);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad is what moves to the chosen chapter. is_last must already be
                    // set, because the button handler assigns it before calling show().
                    if (is_last == -1) {
                        gotonextch(prechapterId, BookId);
                    } else if (is_last == 1) {
                        gotonextch(nextchapterId, BookId);
                    }
                }
            });
        }


        // Replaces the static list with this chapter's downloaded pages. Each entry is expected to
        // carry an "image" path relative to the .DorvaTix folder on external storage.
        pages = mangaProvider.getdownloadpages(PagesOfflineActivity.this, BookId, chapterId, preferences.getString("language", "en"));

        // Converts each JSON page into the list form the scroll adapter expects.
        for (int i = 0; i < pages.size(); i++) {

            List<String> mlist1 = new ArrayList<>();
            // If "image" is missing, getString throws after the empty string has been added. That
            // entry then holds one element but is still appended, so mList keeps the same length
            // as pages.
            try {
                mlist1.add("");
                mlist1.add(pages.get(i).getString("image"));
                Log.d("mypages", "" + pages.get(i).getString("image"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mList.add(mlist1);
        }

        // onCreate already runs on the main thread, so runOnUiThread executes this Runnable at
        // once rather than later. The reader is set up before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Both settings are compared case-insensitively with localized strings. If
                // type_scroll matches neither swipe nor scroll, neither view is made visible and
                // no pages are shown.
                if (preferences.getString("type_scroll", "").equalsIgnoreCase(getString(R.string.swipe))) {
                    if (preferences.getString("direction", "").equalsIgnoreCase(getString(R.string.right_to_left))) {
                        final CustomViewPagerEndSwipe viewPager = findViewById(R.id.viewpager);
                        viewPager.setVisibility(View.VISIBLE);
                        if (viewPager != null) {
                            // The adapter reads the static pages list in its natural order, so
                            // index 0 is the chapter's first page.
                            viewPager.setAdapter(new PagePagerAdapter(getSupportFragmentManager()));
                            // false keeps the normal drawing order, with pages drawn in adapter
                            // order.
                            viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                            if (!pageid.equalsIgnoreCase("")) {
                                // In right-to-left mode pageid maps straight to the page index,
                                // for example "4" opens the fifth page.
                                viewPager.setCurrentItem(Integer.parseInt(pageid));
                            }
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    Log.d("currentpage", "onPageScrolled: " + position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // Swiping past the end offers the neighbouring chapters
                            viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                @Override
                                public void onSwipe(CustomViewPagerEndSwipe.SwipeAction swipeAction) {
                                    // Only swiping past the last page is handled. Swipes before
                                    // the first page fall to default and are ignored.
                                    switch (swipeAction) {
                                        case AFTER_LAST_PAGE:
                                            // Theme_Material_Dialog_Alert exists only from API 21,
                                            // so older devices use the default dialog theme.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(PagesOfflineActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(PagesOfflineActivity.this);
                                            }
                                            builder.setTitle(R.string.app_name)
                                                    .setMessage(getString(R.string.read_other_ch));
                                            // The Previous button sets is_last to -1 before any ad
                                            // is shown, so the ad listener can later navigate
                                            // backwards.
                                            if (!prechapterId.equalsIgnoreCase("")) {
                                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        is_last = -1;
                                                        SharedPreferences preferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = preferences.getInt("is_premium", 0);
                                                        int p1 = preferences.getInt("package_id", 0);
                                                        int p2 = preferences.getInt("package_id2", 0);
                                                        // Show the interstitial if it is ready (for premium
                                                        // users only when both package ids are 0), otherwise
                                                        // navigate at once.
                                                        if (is_premium != 1) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (p1 == 0 && p2 == 0) {
                                                                // The null check matters here because onCreate does
                                                                // not create the interstitial for users whose
                                                                // is_premium is 1.
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                } else {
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
                                                        // Marks the forward direction for whichever path,
                                                        // immediate or after the ad, performs the
                                                        // navigation.
                                                        is_last = 1;
                                                        SharedPreferences preferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = preferences.getInt("is_premium", 0);
                                                        int p1 = preferences.getInt("package_id", 0);
                                                        int p2 = preferences.getInt("package_id2", 0);
                                                        // Same decision as the Previous handler. Show a
                                                        // loaded ad and let onAdClosed navigate, or navigate
                                                        // now when no ad applies or none is ready.
                                                        if (is_premium != 1) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (p1 == 0 && p2 == 0) {
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                } else {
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
                                            // With no neighbouring chapter in either direction
                                            // there is nothing to offer, so the dialog is built
                                            // but never shown.
                                            if (nextchapterId.equalsIgnoreCase("") && prechapterId.equalsIgnoreCase("")) {
                                                return;
                                            } else {
                                                // The shown dialog is kept in ad so onPause can
                                                // dismiss it if the activity leaves the foreground.
                                                ad = builder.show();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                        }
                    } else if (preferences.getString("direction", "").equalsIgnoreCase(getString(R.string.left_to_right))) {
                        // Reverses the shared list in place so the chapter's first page sits at
                        // the highest index. Because mList was filled earlier, scroll-mode order
                        // is unaffected.
                        Collections.reverse(pages);
                        final CustomViewPagerEndSwipe viewPager = findViewById(R.id.viewpager);
                        viewPager.setVisibility(View.VISIBLE);
                        if (viewPager != null) {
                            viewPager.setAdapter(new PagePagerAdapter(getSupportFragmentManager()));
                            viewPager.setPageTransformer(false, new PageCurlPageTransformer());
                            if (!pageid.equalsIgnoreCase("")) {
                                viewPager.setCurrentItem(Integer.parseInt(pageid));
                            } else {
                                // With no pageid the pager starts on the chapter's first page,
                                // which after reversal is the last index. For 20 pages that is
                                // item 19.
                                viewPager.setCurrentItem(pages.size() - 1);
                            }
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    Log.d("currentpage", "onPageScrolled: " + position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // Pages are reversed here, so swiping before the start offers the neighbouring chapters
                            viewPager.setOnSwipeOutListener(new CustomViewPagerEndSwipe.OnSwipeOutListener() {
                                @Override
                                public void onSwipe(CustomViewPagerEndSwipe.SwipeAction swipeAction) {
                                    switch (swipeAction) {
                                        case BEFORE_START_PAGE:
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(PagesOfflineActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                            } else {
                                                builder = new AlertDialog.Builder(PagesOfflineActivity.this);
                                            }
                                            builder.setTitle(R.string.app_name)
                                                    .setMessage(getString(R.string.read_other_ch));
                                            if (!prechapterId.equalsIgnoreCase("")) {
                                                builder.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Sets the backward direction before showing an ad,
                                                        // as in the right-to-left reader.
                                                        is_last = -1;
                                                        SharedPreferences preferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = preferences.getInt("is_premium", 0);
                                                        int p1 = preferences.getInt("package_id", 0);
                                                        int p2 = preferences.getInt("package_id2", 0);
                                                        // Non-premium users see a loaded ad first. Premium
                                                        // users see one only when both package ids are 0 and
                                                        // an ad exists and is loaded. Everyone else
                                                        // navigates immediately.
                                                        if (is_premium != 1) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (p1 == 0 && p2 == 0) {
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                } else {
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
                                                        // Sets the forward direction that onAdClosed or the
                                                        // immediate branch below uses.
                                                        is_last = 1;
                                                        SharedPreferences preferences = getSharedPreferences("userData", Context.MODE_PRIVATE);
                                                        int is_premium = preferences.getInt("is_premium", 0);
                                                        int p1 = preferences.getInt("package_id", 0);
                                                        int p2 = preferences.getInt("package_id2", 0);
                                                        if (is_premium != 1) {
                                                            if (mInterstitialAds.isLoaded()) {
                                                                mInterstitialAds.show();
                                                            } else {
                                                                if (is_last == -1) {
                                                                    gotonextch(prechapterId, BookId);
                                                                } else if (is_last == 1) {
                                                                    gotonextch(nextchapterId, BookId);
                                                                }
                                                            }
                                                        } else {
                                                            if (p1 == 0 && p2 == 0) {
                                                                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                                                                    mInterstitialAds.show();
                                                                } else {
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
                                                return;
                                            } else {
                                                // The result is not stored in ad, so onPause does
                                                // not dismiss this dialog.
                                                builder.show();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                        }
                    }
                } else if (preferences.getString("type_scroll", "").equalsIgnoreCase(getString(R.string.scroll))) {
                    final LinearLayoutManager ll;
                    recyclerView = findViewById(R.id.recycler_view);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Vertical orientation with reverseLayout false, so pages run top to bottom in
                    // the original order.
                    ll = new LinearLayoutManager(PagesOfflineActivity.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(ll);
                    // Declares that adapter changes do not alter the RecyclerView's own size,
                    // which lets it skip a relayout of itself on content updates.
                    recyclerView.setHasFixedSize(true);
                    pagesAdapter = new PagesOfflineAdapter(PagesOfflineActivity.this, mList);
                    recyclerView.setAdapter(pagesAdapter);
                    if (!pageid.equalsIgnoreCase("")) {
                        // pageid is treated as a 0-based index into mList.
                        recyclerView.scrollToPosition(Integer.parseInt(pageid));
                    }

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // Passes the activity's recyclerView field to the superclass rather
                            // than the callback parameter. In this activity both refer to the same
                            // view.
                            super.onScrollStateChanged(PagesOfflineActivity.this.recyclerView, newState);
                            // The first visible position is logged only once scrolling
                            // has settled.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                Log.d("currentpage", "onScrollStateChanged: " + ll.findFirstVisibleItemPosition());
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }
                    });
                }

            }
        });

    }

    /**
     * Starts a fresh reader for chapter ch of book and finishes this one, so chapters do not pile
     * up on the back stack. The new intent carries no PreviousChapter, NextChapter or pageid
     * extras. The new reader therefore has both neighbour ids empty, opens at its default page,
     * and its swipe-out dialog returns without showing.
     */
    void gotonextch(String ch, String book) {
        Intent i = new Intent(PagesOfflineActivity.this, PagesOfflineActivity.class);
        i.putExtra("ParcelChapter", ch);
        i.putExtra("ParcelBook", book);
        i.putExtra("fromother", "true");
        startActivity(i);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying attached to a window that is leaving the
        // foreground or being finished.
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
    }

    /**
     * Makes pages curl in place instead of sliding. Only views that are PageCurl instances are
     * affected, and other page views keep the pager's normal sliding.
     */
    public static class PageCurlPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View view, float v) {
            if (view instanceof PageCurl) {
                // The pager offsets each page by its position times the page width. Translating by
                // -v times width cancels that offset, so a page at v = 0.5 and width 1000 moves by
                // -500 and stays over the screen. Pages off screen, where the absolute value of v
                // is at least 1, are reset to 0.
                if (v > -1 && v < 1) {
                    view.setTranslationX(-v * view.getWidth());
                } else {
                    view.setTranslationX(0);
                }
                // The curl factor is applied over the inclusive range from -1 to 1, so pages
                // exactly one position away still receive their fully curled value.
                if (v <= 1 && v >= -1) {
                    PageCurl pageCurl = (PageCurl) view;
                    pageCurl.setCurlFactor(v);
                }
            }
        }
    }

    /**
     * Shows one page image. mPage is 1-based, matching PagePagerAdapter.getItem which passes
     * position + 1.
     */
    public static class PageFragment extends Fragment {
        /**
         * Defaults to 0 if the fragment has no arguments, since onCreate only reads the bundle
         * when it is non-null.
         */
        private int mPage;

        /**
         * The page number travels in the arguments bundle rather than a constructor, so the system
         * can restore it when it recreates the fragment.
         */
        public static PageFragment getInstance(int page) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("page", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mPage = getArguments().getInt("page");
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout must contain a PhotoView with id pages_image, which gives the page zoom
            // and pan gestures.
            View view = inflater.inflate(R.layout.fragment_test, container, false);
            PhotoView photoView = view.findViewById(R.id.pages_image);
            Uri uri=null;
            try {
                // Converts the 1-based mPage back to a list index. The path is the external
                // storage root plus "/.DorvaTix/" plus the page's "image" value. A
                // JSONException leaves uri null.
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.DorvaTix/" + pages.get(mPage - 1).get("image")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Picasso shows the progress placeholder until the file is decoded and then fills the
            // PhotoView. For example, mPage 4 loads pages.get(3), the fourth entry of the current
            // list order.
            Picasso.with(getActivity()).load(uri).placeholder(R.drawable.progress_drawable). into(photoView);
            // Tags the root view with its 0-based page index under the viewpager id, undoing the
            // +1 applied in getItem.
            view.setTag(R.id.viewpager, mPage - 1);
            return view;
        }

    }

    /**
     * Supplies one PageFragment per entry of the static pages list. FragmentPagerAdapter keeps
     * each created fragment in the FragmentManager, so pages already visited are reattached rather
     * than rebuilt. In left-to-right mode the list is reversed before the adapter is set, so
     * position 0 shows the chapter's last page.
     */
    public static class PagePagerAdapter extends FragmentPagerAdapter {

        PagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Converts the 0-based pager position into the 1-based page number PageFragment
                // expects, so position 0 becomes page 1.
                return PageFragment.getInstance(position + 1);
            } catch (Exception e) {
                return PageFragment.getInstance(0);
            }
        }

        @Override
        public int getCount() {
            // Reads the shared list on every call, so the page count follows whatever list the
            // static field currently holds.
            return pages.size();
        }
    }
}
