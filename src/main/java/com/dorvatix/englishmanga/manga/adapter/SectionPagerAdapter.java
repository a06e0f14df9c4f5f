/*
 * Supplies the two fixed tabs of DetailActivity. Each fragment, on building its view, sends its
 * own getDetail request for the id from activity.sendData() and fills itself from the reply. A
 * null body or a failed call leaves the inflated view untouched: the details keep an empty title
 * with the read button hidden, and the chapter list has no adapter. Both fragments cast
 * getActivity() to DetailActivity, so they work only inside it.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.activity.DetailActivity;
import com.dorvatix.englishmanga.manga.model.Detail;
import com.dorvatix.englishmanga.manga.retrofit.MangaUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * DetailActivity's two tabs: the manga's details, and its chapters.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gives the details; getCount keeps positions to 0 and 1, so every other
        // call yields the chapters.
        if (position == 0) {
            return new DetailsFragment();
        }
        return new ChaptersFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Details" : "Chapters";
    }

    /**
     * Cover, title, and a button to the chapters tab.
     */
    public static class DetailsFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_details, container, false);
            final DetailActivity activity = (DetailActivity) getActivity();
            final View read = view.findViewById(R.id.read);
            // Hidden until a detail body arrives, so the chapters tab cannot be reached this way
            // for a manga that did not load.
            read.setVisibility(View.GONE);
            read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changetonextpage();
                }
            });
            MangaUtils.getAPIService().getDetail(activity.sendData()).enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                    Detail body = response.body();
                    // A reply without a body, as for an unknown id, ends here with the title empty
                    // and read still hidden.
                    if (body == null) {
                        return;
                    }
                    ((TextView) view.findViewById(R.id.manga_name)).setText(body.getTitle());
                    // The image path from the API is appended to the fixed image host prefix;
                    // bookicon shows while the cover loads.
                    Picasso.with(activity).load("https://cdn.mangaeden.com/mangasimg/" + body.getImage())
                            .placeholder(R.drawable.bookicon).into((ImageView) view.findViewById(R.id.mana_photo));
                    read.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                }
            });
            return view;
        }
    }

    /**
     * The manga's chapters, in the order the API gives them.
     */
    public static class ChaptersFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout's root is the RecyclerView itself, so the cast holds and the list is
            // returned as the whole view.
            final RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_chapters, container, false);
            final DetailActivity activity = (DetailActivity) getActivity();
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            MangaUtils.getAPIService().getDetail(activity.sendData()).enqueue(new Callback<Detail>() {
                @Override
                public void onResponse(@NonNull Call<Detail> call, @NonNull Response<Detail> response) {
                    Detail body = response.body();
                    if (body == null) {
                        return;
                    }
                    // ChaptersAdapter reads text, and Gson reads the JSON numbers as doubles.
                    List<List<String>> chapters = new ArrayList<>();
                    for (List<Object> chapter : body.getChapters()) {
                        List<String> row = new ArrayList<>();
                        for (Object value : chapter) {
                            // For example 2.0 becomes "2", and the date 1500000000, which Gson
                            // reads as 1.5E9, becomes "1500000000". Meanwhile 2.5 stays "2.5", and
                            // a string id such as "d1c1" passes through String.valueOf unchanged.
                            boolean whole = value instanceof Double && (Double) value % 1 == 0;
                            row.add(whole ? String.valueOf(((Double) value).longValue()) : String.valueOf(value));
                        }
                        chapters.add(row);
                    }
                    // The cover is passed as a full URL, built with the same prefix as the details
                    // tab.
                    recyclerView.setAdapter(new ChaptersAdapter(activity, chapters, activity.sendData(), activity.sendread(),
                            body.getTitle(), "https://cdn.mangaeden.com/mangasimg/" + body.getImage()));
                }

                // A failure leaves the list with no adapter, which DetailActivityTest checks for
                // an unknown manga.
                @Override
                public void onFailure(@NonNull Call<Detail> call, @NonNull Throwable t) {
                }
            });
            return recyclerView;
        }
    }
}
