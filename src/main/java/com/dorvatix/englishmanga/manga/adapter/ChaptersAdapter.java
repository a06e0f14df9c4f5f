/*
 * Lists the chapters of a book that is being read online. Each chapter is a list of strings in
 * which index 0 is the displayed number and index 3 is the chapter id. A row's read marker depends
 * on readch, the chapter ids MangaProvider reports as read for this book and language. readch is
 * reloaded when a holder is created, when one is recycled, and when position 0 is bound. A tap
 * opens PagesActivity with the ids of the neighbouring chapters. The download button calls
 * DetailActivity.downloadchapter, so the context must be a DetailActivity.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.activity.DetailActivity;
import com.dorvatix.englishmanga.manga.activity.PagesActivity;
import com.dorvatix.englishmanga.manga.data.MangaProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ChapterViewHolder> {

    /**
     * Each inner list is positional: get(0) is the chapter number text and get(3) is the chapter
     * id.
     */
    private List<List<String>> mChapters;
    private Context mContext;
    String bookid="";
    String bookname="";
    String bookcover="";
    /**
     * Set only when a context is given; every readch reload reads the language from it.
     */
    SharedPreferences prefs;
    int is_download=0;
    /**
     * One list shared by all rows; each reload replaces it rather than editing it.
     */
    ArrayList<String> readch;

    public ChaptersAdapter(Context mContext, List<List<String>> mChapters,String bookid,ArrayList<String> readch,String bookname,String bookcover) {
        this.mChapters = mChapters;
        this.mContext = mContext;
        this.bookid=bookid;
        this.bookname=bookname;
        this.bookcover=bookcover;
        if (mContext != null) {
            prefs = mContext.getSharedPreferences("userData", 0);

            prefs.getInt("package_id", 0);
            int package_id1 = prefs.getInt("package_id1", 0);
            int package_id2 = prefs.getInt("package_id2", 0);

            // Either package flag being 1 enables downloading; for example package_id1=0 and
            // package_id2=1 gives is_download=1.
            if (package_id1 == 1 || package_id2 == 1) {
                is_download = 1;
            }
        }
    }

    @Override
    public void onViewRecycled(ChapterViewHolder holder) {
        super.onViewRecycled(holder);
        MangaProvider mp=new MangaProvider();
        // Reloading when a row is recycled lets rows bound later show chapters marked read since
        // the last load.
        readch= mp.getreadchid(mContext,bookid, prefs.getString("language", "en"));

    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_chapters, parent, false);
        MangaProvider mp=new MangaProvider();
        readch= mp.getreadchid(mContext,bookid, prefs.getString("language", "en"));
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {

        // Binding the first row refreshes readch, so scrolling back to the top picks up chapters
        // read in the meantime.
        if(position==0){
            MangaProvider mp=new MangaProvider();
            readch= mp.getreadchid(mContext,bookid, prefs.getString("language", "en"));
        }

        final String chapterId = mChapters.get(position).get(3);
        if(readch.contains(chapterId)){

            holder.read.setVisibility(View.VISIBLE);
        }else{
            holder.read.setVisibility(View.GONE);
        }
        final String chapterNumber = mChapters.get(position).get(0);
        // For example a number of "12" shows as "Chapter - 12".
        holder.chapterNumber.setText("Chapter - " + chapterNumber);

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 ((DetailActivity)mContext).downloadchapter(bookid,chapterId, chapterNumber);
            }
        });


        // The neighbours follow the list's current order. With three chapters, position 0 gets
        // previous "" and the id at position 1 as next, and position 2 gets next "". After
        // reverse() the two roles swap.
        String previous = "";
        String next = "";

        try {
            if (position > 0) {
                previous = mChapters.get(position-1).get(3);
            }
            next = position+1 < mChapters.size() ? mChapters.get(position+1).get(3): "";

        }catch(Exception e){
            Log.d("valis", "onBindViewHolder: "+position+" "+mChapters.size());

            if (position > 0) {
                previous = mChapters.get(position-1).get(3);
            }
            if (position+1 < mChapters.size()) {
                next = mChapters.get(position+1).get(3);
            }

            e.printStackTrace();
        }finally {
            final String finalNext = next;
            final String finalPrevious = previous;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PagesActivity.class);
                    intent.putExtra("ParcelChapter", chapterId);
                    intent.putExtra("NextChapter", finalNext);
                    intent.putExtra("PreviousChapter", finalPrevious);
                    intent.putExtra("ParcelBook", bookid);
                    intent.putExtra("cover", bookcover);
                    intent.putExtra("bookname", bookname);

                    view.getContext().startActivity(intent);
                }
            });
        }



    }

    @Override
    public int getItemCount() {
        return mChapters.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        ImageView download;
        TextView chapterNumber;
        ImageView read;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            chapterNumber = itemView.findViewById(R.id.chapter_number);
            download = itemView.findViewById(R.id.download);
            read = itemView.findViewById(R.id.read);
            download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends to the shared list and rebinds every row, not only the new one.
     */
    public void add(List<String> r) {
        mChapters.add(r);
        notifyDataSetChanged();
    }

    public void clear() {
        mChapters.clear();
        notifyDataSetChanged();
    }

    /**
     * Reverses in place; the labels and the previous/next ids are recomputed in the new order when
     * rows rebind.
     */
    public void reverse() {
        Collections.reverse(mChapters);
        notifyDataSetChanged();
    }
}
