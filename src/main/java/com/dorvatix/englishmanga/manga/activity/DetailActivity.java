/*
 * Shows one manga's details in a tabbed pager and downloads a chapter's page images for offline
 * reading. onCreate fetches the book's title and cover path through the API service, and a
 * background task turns the cover into PNG bytes kept in coverimage. A chapter download starts at
 * downloadchapter. It goes straight on for a premium user with a package flag and otherwise offers
 * a rewarded video. onRewarded and onRequestPermissionsResult resume from the chapter stashed in
 * gbookid, gchapterid and gchapterNumber. downloadpages requests the page list and starts one
 * GetPageImage task per page; each task writes a JPEG file and a row in the download table, and
 * their onPostExecute calls drive the circular progress bar until download_remaining reaches zero
 * and the tabs return.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.SectionPagerAdapter;
import com.dorvatix.englishmanga.manga.data.MangaDbHelper;
import com.dorvatix.englishmanga.manga.data.MangaProvider;
import com.dorvatix.englishmanga.manga.model.Detail;
import com.dorvatix.englishmanga.manga.model.Pages;
import com.dorvatix.englishmanga.manga.retrofit.MangaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the rewarded video listener in onCreate. Of those callbacks,
 * only onRewarded does any work.
 */
public class DetailActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Shown only when MangaProvider returns a non-empty bookmarked chapter for this book in the
     * current language; tapping it opens PagesActivity at that chapter.
     */
    Button bookmark;
    private SectionPagerAdapter mSectionPagerAdapter;
    private ViewPager mViewPager;
    /**
     * mangaId comes from the "ParcelId" extra and keys every query here. bookname and cover stay
     * null until the detail response arrives, so a page task started before then stores null for
     * them.
     */
    private String mangaId, bookname, cover;
    private TabLayout mTabLayout;
    /**
     * Stays null for a premium user with a package id set, so every use of it checks for null
     * first.
     */
    private InterstitialAd mInterstitialAds;
    private SharedPreferences sharedPreferences;
    /**
     * PNG bytes of the cover, set on the main thread when GetCoverImage finishes. It stays null
     * until then, and also stays null if that task fails.
     */
    byte[] coverimage;
    ProgressDialog pd;
    /**
     * download_remaining starts at the page count and is decremented per page, download_done
     * counts finished page tasks, and weightage is the percent each page adds to the bar.
     */
    int download_remaining = 0, download_done = 0, count = 0,weightage=0;
    ProgressBar mProgress;
    TextView tv, tv1;
    ArrayList<String> files = new ArrayList<>();
    /**
     * Chapter ids MangaProvider reports as read for this book; reloaded in onResume and handed out
     * through sendread.
     */
    ArrayList<String> readch;
    private SharedPreferences prefs;
    /**
     * The chapter waiting for a rewarded video or a storage permission. Empty strings mean nothing
     * is waiting.
     */
    String gbookid = "", gchapterid = "", gchapterNumber = "";
    private RewardedVideoAd mAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Details);
        pd = new ProgressDialog(DetailActivity.this);
        pd.setTitle("Downloading...");
        pd.setMessage("Please wait.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        bookmark = findViewById(R.id.bookmark);
        mViewPager = findViewById(R.id.tab_pager);
        mTabLayout = findViewById(R.id.main_tabs);

        // The rewarded video is loaded up front so it can already be loaded when the watch-ad
        // button is tapped; onResume loads it again.
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        loadRewardedVideo();
        Drawable drw = getResources().getDrawable(R.drawable.circular);

        mProgress = findViewById(R.id.circularProgressbar);
        // The secondary progress is set to the full track behind the main progress. The max of 100
        // matches the percentage that GetPageImage computes.
        mProgress.setProgress(0);   // Main Progress
        mProgress.setSecondaryProgress(100); // Secondary Progress
        mProgress.setMax(100); // Maximum Progress
        mProgress.setProgressDrawable(drw);
        tv = findViewById(R.id.tv);
        tv1 = findViewById(R.id.tv1);

        // The "isChecked" preferences file, whose "isChecked" flag is set to true on every back
        // press.
        sharedPreferences = getSharedPreferences("isChecked", MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mangaId = getIntent().getStringExtra("ParcelId");
        final MangaProvider m = new MangaProvider();

        prefs = getSharedPreferences("userData", MODE_PRIVATE);

        // The language falls back to "en" when the user has not picked one, here and in every
        // other MangaProvider call.
        readch = m.getreadchid(DetailActivity.this, mangaId, prefs.getString("language", "en"));

        // The request runs asynchronously, and Retrofit delivers its callbacks on the main thread.
        // The fields it fills can therefore still be null when onCreate returns.
        Call<Detail> result = MangaUtils.getAPIService().getDetail(mangaId);
        result.enqueue(new Callback<Detail>() {
            @Override
            public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                Detail body = response.body();
                // A null body leaves the cover URL empty. The URL constructor in the cover task
                // then throws, the task catches the exception, and coverimage stays null.
                if (body != null) cover = "https://cdn.mangaeden.com/mangasimg/" + body.getImage();
                else cover = "";
                // The cover task is started before bookname is set. Both assignments happen on the
                // main thread, so this order changes nothing for the task.
                new GetCoverImage(cover).execute();
                if (body != null) bookname = body.getTitle();
                else bookname = "";

            }

            @Override
            public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                // On failure only a toast appears, and cover, bookname and coverimage all stay
                // null.
                Toast.makeText(DetailActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
            }
        });

        SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
        mSectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);
        // Missing keys read as 0, which the ad checks below treat as a non-premium user with no
        // package.
        int premium = sp.getInt("is_premium", 0);
        int packageid = sp.getInt("package_id", 0);
        int packageid2 = sp.getInt("package_id2", 0);

        // An interstitial is loaded for non-premium users, and for premium users whose package_id
        // and package_id2 are both 0. onBackPressed applies the same test.
        if (premium != 1) {
            mInterstitialAds = new InterstitialAd(DetailActivity.this);
            mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
            mInterstitialAds.loadAd(new AdRequest.Builder().build());
            mInterstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // This calls the superclass back press directly, skipping this class's
                    // override. Closing the ad therefore finishes the back navigation without
                    // trying to show an ad again.
                    DetailActivity.super.onBackPressed();
                }

                // When the ad fails to load, isLoaded stays false and onBackPressed falls through
                // to a plain back.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        } else {
            if (packageid == 0 && packageid2 == 0) {
                mInterstitialAds = new InterstitialAd(DetailActivity.this);
                mInterstitialAds.setAdUnitId(getString(R.string.interstitial_ads));
                mInterstitialAds.loadAd(new AdRequest.Builder().build());
                mInterstitialAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        DetailActivity.super.onBackPressed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
            }

        }
        final MangaProvider m1 = new MangaProvider();
        String bookmarkchapter1 = m1.getbookmarksingle(DetailActivity.this, mangaId, sp.getString("language", "en"));
        // An empty string from getbookmarksingle means the book has no bookmark.
        if (bookmarkchapter1.equalsIgnoreCase("")) {
            bookmark.setVisibility(View.GONE);
        } else {
            bookmark.setVisibility(View.VISIBLE);
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bookmark is read again at click time, so a bookmark changed since the
                    // button was set up is still followed.
                    String chapter = m1.getbookmarksingle(DetailActivity.this, mangaId, prefs.getString("language", "en"));
                    Intent intent = new Intent(DetailActivity.this, PagesActivity.class);
                    intent.putExtra("ParcelChapter", chapter);
                    intent.putExtra("ParcelBook", mangaId);
                    intent.putExtra("fromother", "true");
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Called from onCreate and from each onResume, so the video is requested again every time the
     * activity comes back to the front.
     */
    private void loadRewardedVideo() {
        mAd.loadAd(getString(R.string.reward_ad_id),
                new AdRequest.Builder().addTestDevice("AB2785CEE90B760C2C7AA0535F3CC74F").build());
    }

    /**
     * Public so other code can switch this screen to its second tab. The Handler posts to the
     * calling thread's looper after 100 ms, and getTabAt(1) returns null if the adapter has fewer
     * than two pages.
     */
    public void changetonextpage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTabLayout.getTabAt(1).select();
            }
        }, 100);
    }

    /**
     * Downloads the cover and re-encodes it as PNG bytes for the database rows.
     */
    private class GetCoverImage extends AsyncTask<Object, Object, Object> {
        private String requestUrl;
        private Bitmap bitmap;
        byte[] byteArray = null;

        private GetCoverImage(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                URL url = new URL(requestUrl);
                InputStream is = url.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode. compress then throws, the
                // exception is caught, and byteArray stays null.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
                Log.d("message", "Loading from web");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. Page tasks read coverimage later from their background
            // threads when they insert rows.
            coverimage = byteArray;

        }
    }


    /**
     * Callers first switch the screen to the progress view. Both the failure path and the last
     * page task switch it back.
     */
    public void downloadpages(final String chid, final String chapterNumber) {
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        Call<Pages> result = MangaUtils.getAPIService().getPages(chid);
        result.enqueue(new Callback<Pages>() {
            @Override
            public void onResponse(@NonNull Call<Pages> call, @NonNull Response<Pages> response) {
                // A missing or empty page list goes through onFailure, so the toast and the view
                // reset live in one place.
                if (response.body() == null || response.body().getImages().isEmpty()) {
                    onFailure(call, new IOException("No pages for chapter " + chid));
                    return;
                }
                List<List<String>> images = response.body().getImages();
                // Since Android 3.0, AsyncTask.execute runs tasks one at a time in the order they
                // were started. The pages therefore download in this reversed order.
                Collections.reverse(images);
                // The count includes pages with an empty name, which the loop subtracts again as
                // it skips them.
                download_remaining = images.size();
                // Integer division: 7 pages gives a weightage of 14, so the bar ends at 98%, not
                // 100. More than 100 pages gives 0.
                weightage=100/images.size();
                        for (int i = 0; i < images.size(); i++) {
                            // Index 1 of each entry is taken as the image path, so every entry
                            // must have at least two elements.
                            String image = images.get(i).get(1);
                            if (!image.equalsIgnoreCase("")) {
                                new GetPageImage("https://cdn.mangaeden.com/mangasimg/" + image, mangaId, chid, cover, bookname, chapterNumber, image).execute();
                            } else {
                                download_remaining = download_remaining - 1;
                            }
                        }

            }


            @Override
            public void onFailure(@NonNull Call<Pages> call, @NonNull Throwable t) {
                Toast.makeText(DetailActivity.this, "Something's Wrong :(", Toast.LENGTH_SHORT).show();
                // Nothing is downloading, so the progress gives way to the tabs again.
                tv.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Downloads one page image, saves it as a file and records a row for it in the download table.
     */
    private class GetPageImage extends AsyncTask<Object, Object, Object> {
        private String requestUrl;
        private Bitmap bitmap;
        String bookid, chapterid, cover, bookname, image, imagename, chapterNumber;

        private GetPageImage(String requestUrl, String bookid, String chapterid, String cover, String bookname, String chapterNumber, String imagename) {
            this.requestUrl = requestUrl;
            this.bookid = bookid;
            this.chapterid = chapterid;
            this.cover = cover;
            this.bookname = bookname;
            this.chapterNumber = chapterNumber;
            this.imagename = imagename;

        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                URL url = new URL(requestUrl);
                InputStream is = url.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // Slashes become "__", so a path such as "ab/cd.jpg" is saved as the single file
                // name "ab__cd.jpg" in one flat directory. The database row gets the same name.
                createDirectoryAndSaveFile(bitmap, imagename.replace("/", "__"));
                saveImageInDB(imagename.replace("/", "__"), bookid, chapterid, cover, bookname, image, chapterNumber);
                // The bitmap is released only after both the file write and the row insert have
                // used it.
                bitmap.recycle();
                Log.d("message", "Loading from web");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            download_done = download_done + 1;
            // Example: with a weightage of 14, the third finished page sets the bar to 42.
            int percentage=weightage*download_done;
            mProgress.setProgress(percentage);   // Main Progress
            tv.setText(percentage+"%");
            // Each image task counts down once, success or failure, because doInBackground
            // swallows its exceptions. Pages skipped for an empty name were counted down when
            // they were skipped.
            download_remaining = download_remaining - 1;
            // Using <= 0 instead of == 0 still ends the progress view if the count drops below
            // zero.
            if (download_remaining <= 0) {
                Toast.makeText(DetailActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
                tv.setVisibility(View.GONE);
                tv1.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);

            }

        }


    }

    public String sendData() {
        // Returns null if the activity was started without a "ParcelId" extra.
        return mangaId;
    }

    public ArrayList<String> sendread() {
        return readch;
    }

    /**
     * Queries MangaProvider on every call, so the result reflects bookmarks saved since the screen
     * opened.
     */
    public JSONObject checkbookmark() {
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
        final MangaProvider m = new MangaProvider();
        return m.getbookmarkbybook(DetailActivity.this, sharedPreferences.getString("language", "en"), mangaId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // onBackPressed sets the same flag again, so the Up button behaves exactly like the
            // back key, ad included.
            sharedPreferences.edit().putBoolean("isChecked", true).apply();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        sharedPreferences.edit().putBoolean("isChecked", true).apply();
        SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
        int premium = sp.getInt("is_premium", 0);
        int packageid = sp.getInt("package_id", 0);
        int packageid2 = sp.getInt("package_id2", 0);

        if (premium != 1) {
            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                mInterstitialAds.show();
            } else {
                super.onBackPressed();
            }
        } else {
            if (packageid == 0 && packageid2 == 0) {
                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                    mInterstitialAds.show();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }

    }


    /**
     * Catches any exception from insertImage and logs it, so a failed insert does not abort the
     * page task.
     */
    Boolean saveImageInDB(String imagename, String bookid, String chapterid, String cover, String bookname, String image, String chapterNumber) {
        try {
            insertImage(imagename, bookid, chapterid, cover, bookname, image, chapterNumber);
            return true;
        } catch (Exception e) {
            Log.e("error in insert", "<saveImageInDB> Error : " + e.getLocalizedMessage());
            return false;

        }
    }

    /**
     * Writes to a hidden directory under the external storage root, which needs
     * WRITE_EXTERNAL_STORAGE. An existing file of the same name is deleted first, so a re-download
     * replaces it. Write errors are only printed, so the caller goes on to insert the database row
     * even when no file was written.
     */
    private void createDirectoryAndSaveFile(Bitmap imageToSave, String fileName) {

        String DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/.DorvaTix/";
        File direct = new File(DIR_PATH);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        File file = new File(new File(DIR_PATH), fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a page task's background thread. It opens and closes its own helper for each page,
     * and the image column gets the flattened file name.
     */
    public void insertImage(String image, String bookid, String chapterid, String cover, String bookname, String img, String chapterNumber) {
        MangaDbHelper mDbHelper = new MangaDbHelper(DetailActivity.this);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image", image);
        values.put("bookid", bookid);
        values.put("chapterid", chapterid);
        // This writes the activity's coverimage field, not the cover parameter. The row gets
        // whatever bytes GetCoverImage has finished with by the time this page is saved.
        values.put("cover", coverimage);
        values.put("bookname", bookname);
        values.put("chapterNumber", chapterNumber);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted, so
        // such a failure shows up only in this log line.
        long newRowId = db.insert("download", null, values);
        Log.d("result", "insertImage: " + newRowId);
        db.close();
        mDbHelper.close();
    }

    /**
     * Downloads start at once only when is_premium is 1 and package_id1 or package_id2 is 1. Any
     * other user gets the dialog offering a purchase or a rewarded video.
     */
    public void downloadchapter(String bookid, final String chapterid, final String chapterNumber) {
        final int premium = prefs.getInt("is_premium", 0);
        final int packageid = prefs.getInt("package_id", 0);
        final int packageid1 = prefs.getInt("package_id1", 0);
        final int packageid2 = prefs.getInt("package_id2", 0);
        Log.d("pck", "call: " + packageid1 + " " + premium);
        if (premium == 1 && (packageid1 == 1 || packageid2 == 1)) {
            MangaProvider mp = new MangaProvider();
            SharedPreferences sp = getSharedPreferences("userData", MODE_PRIVATE);
            // Storage permission is asked at runtime only on Android 6.0 and later; older versions
            // grant it at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mp.deletepages(DetailActivity.this, bookid, chapterid, sp.getString("language", "en"));
                    // The bar is reset to 0 and the pager is hidden before the page list is
                    // requested.
                    mProgress.setProgress(0);
                    tv.setText("0%");
                    mProgress.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    tv1.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                    downloadpages(chapterid, chapterNumber);
                } else {
                    // The chapter is kept for onRequestPermissionsResult, which downloads it once
                    // storage is allowed.
                    gbookid = bookid;
                    gchapterid = chapterid;
                    gchapterNumber = chapterNumber;
                    // Request code 1001 is the one onRequestPermissionsResult checks before
                    // downloading.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
            } else {
                mp.deletepages(DetailActivity.this, bookid, chapterid, sp.getString("language", "en"));
                mProgress.setProgress(0);
                tv.setText("0%");
                mProgress.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                downloadpages(chapterid, chapterNumber);
            }
        } else {
            // The chapter is stashed here because onRewarded receives no chapter of its own.
            gbookid = bookid;
            gchapterid = chapterid;
            gchapterNumber = chapterNumber;
            AlertDialog.Builder alertadd = new AlertDialog.Builder(DetailActivity.this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.alert_download_ad, null);
            alertadd.setView(view);
            final AlertDialog ad = alertadd.create();
            // A transparent window background lets the custom layout's own shape show.
            ad.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button buy = view.findViewById(R.id.buy);
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);
                    String islogin = sharedPreferences.getString("islogin", "0");
                    // Logged-in users, marked by "islogin" equal to "1", go to the premium screen,
                    // and all others go to registration.
                    if (islogin.equalsIgnoreCase("1")) {
                        Intent intent = new Intent(DetailActivity.this, PremiumDialog.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DetailActivity.this, Register.class);
                        startActivity(intent);
                    }
                }
            });

            Button watchAd = view.findViewById(R.id.watchad);
            watchAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mAd.isLoaded()) {
                            // The dialog is dismissed before the video is shown, so it does not
                            // remain on screen behind the video.
                            ad.dismiss();
                            mAd.show();
                        } else {
                            Toast.makeText(DetailActivity.this, R.string.fail_ad_load, Toast.LENGTH_SHORT).show();
                        }
                    } catch (NullPointerException e) {
                        Toast.makeText(DetailActivity.this, R.string.fail_ad_load, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            Button noThanks = view.findViewById(R.id.nothanks);
            noThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            ad.show();

        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.i("ad", "Rewarded:  onRewarded! currency: " + reward.getType() + "  amount: " +
                reward.getAmount());
        // Reward the user.
        final MangaProvider m = new MangaProvider();
        SharedPreferences sharedPreferences = getSharedPreferences("userData", MODE_PRIVATE);

        // This uses the chapter stashed by downloadchapter(). If those fields are already empty, the
        // delete and the download run with empty ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                m.deletepages(DetailActivity.this, gbookid, gchapterid, sharedPreferences.getString("language", "en"));
                mProgress.setProgress(0);
                tv.setText("0%");
                mProgress.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv1.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                downloadpages(gchapterid, gchapterNumber);
            } else {
                // The chapter stays stashed for onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                return;
            }
        } else {
            m.deletepages(DetailActivity.this, gbookid, gchapterid, sharedPreferences.getString("language", "en"));
            mProgress.setProgress(0);
            tv.setText("0%");
            mProgress.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            downloadpages(gchapterid, gchapterNumber);
        }
        // Cleared right after starting, so a later reward with no new downloadchapter() gets
        // empty ids instead of repeating this chapter.
        gchapterid = "";
        gbookid = "";
        gchapterNumber = "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Downloads the chapter that downloadchapter() or onRewarded stashed while storage was
        // not allowed.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new MangaProvider().deletepages(DetailActivity.this, gbookid, gchapterid, prefs.getString("language", "en"));
            mProgress.setProgress(0);
            tv.setText("0%");
            mProgress.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            downloadpages(gchapterid, gchapterNumber);
        }
    }

    /**
     * Only onRewarded acts on rewarded video events; the next video is requested in onResume, not
     * when this one closes.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("inresume", "onResume: ");
        loadRewardedVideo();
        final MangaProvider m1 = new MangaProvider();
        String bookmarkchapter1 = m1.getbookmarksingle(DetailActivity.this, mangaId, prefs.getString("language", "en"));
        // The read list is reloaded so chapters read in PagesActivity appear as read when the tabs
        // next ask for it.
        readch = new MangaProvider().getreadchid(DetailActivity.this, mangaId, prefs.getString("language", "en"));
        if (bookmarkchapter1.equalsIgnoreCase("")) {
            bookmark.setVisibility(View.GONE);
        } else {
            bookmark.setVisibility(View.VISIBLE);
            // The listener is replaced on each resume. Each click still looks the bookmark up
            // again instead of using the value read above.
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String chapter = m1.getbookmarksingle(DetailActivity.this, mangaId, prefs.getString("language", "en"));
                    Intent intent = new Intent(DetailActivity.this, PagesActivity.class);
                    intent.putExtra("ParcelChapter", chapter);
                    intent.putExtra("ParcelBook", mangaId);
                    intent.putExtra("fromother", "true");
                    startActivity(intent);
                }
            });
        }

    }


}
