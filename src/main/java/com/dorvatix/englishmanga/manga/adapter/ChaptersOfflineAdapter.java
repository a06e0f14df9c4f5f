/*
 * Lists chapters that have been downloaded. Each chapter is a JSONObject with "chapterid" and
 * "chapterNumber". A tap opens PagesOfflineActivity with the chapter id, the book id and the ids
 * of the neighbouring chapters. The download button is hidden on every row.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.activity.DetailActivity;
import com.dorvatix.englishmanga.manga.activity.PagesOfflineActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaptersOfflineAdapter extends RecyclerView.Adapter<ChaptersOfflineAdapter.ChapterViewHolder> {

    /**
     * Each element is expected to hold "chapterid" and "chapterNumber" as strings.
     */
    private ArrayList<JSONObject> mChapters;
    private Context mContext;
    String bookid = "";

    public ChaptersOfflineAdapter(Context mContext, ArrayList<JSONObject> mChapters, String bookid) {
        this.mChapters = mChapters;
        this.mContext = mContext;
        this.bookid = bookid;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_chapters, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {

        Log.d("checl", "onBindViewHolder: " + bookid);
        String chapterId = "";
        String chapterNumber = "";
        // getString throws on a missing key, leaving the strings empty, so such a row shows
        // "Chapter - " and opens with an empty id.
        try {
            chapterId = mChapters.get(position).getString("chapterid");
            chapterNumber = mChapters.get(position).getString("chapterNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        holder.chapterNumber.setText("Chapter - " + chapterNumber);

        final String finalChapterId = chapterId;
        final String finalChapterNumber = chapterNumber;
        // optString yields "" for a missing key, the same value used at the list ends; with two
        // chapters, position 0 gets previous "" and position 1 gets next "".
        final String previous = position > 0 ? mChapters.get(position - 1).optString("chapterid") : "";
        final String next = position + 1 < mChapters.size() ? mChapters.get(position + 1).optString("chapterid") : "";
        // The cast requires the hosting context to be a DetailActivity.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DetailActivity) mContext).downloadchapter(bookid, finalChapterId, finalChapterNumber);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the online list, no cover or book name is passed to the reader.
                Intent intent = new Intent(view.getContext(), PagesOfflineActivity.class);
                intent.putExtra("ParcelChapter", finalChapterId);
                intent.putExtra("ParcelBook", bookid);
                intent.putExtra("PreviousChapter", previous);
                intent.putExtra("NextChapter", next);

                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mChapters.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        ImageView download;
        TextView chapterNumber;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            chapterNumber = itemView.findViewById(R.id.chapter_number);
            download = itemView.findViewById(R.id.download);
            // Downloads are not offered for chapters that are already offline.
            download.setVisibility(View.GONE);
        }
    }
}
