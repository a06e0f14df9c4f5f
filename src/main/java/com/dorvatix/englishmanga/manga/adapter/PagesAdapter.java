/*
 * Shows one chapter's pages in a RecyclerView, one zoomable PhotoView per page loaded through
 * Picasso. Each element of the list is a list of strings whose index 1 holds the page image
 * location. Locations that already contain an http or https scheme load as given; others are
 * treated as paths relative to the manga image CDN. Pages can be appended after construction
 * through add.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.dorvatix.englishmanga.manga.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to set the manga chapter's pages
 */
public class PagesAdapter extends RecyclerView.Adapter<PagesAdapter.PagesViewHolder> {
    private Context mContext;
    private List<List<String>> mList;

    public PagesAdapter(Context mContext, List<List<String>> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    public class PagesViewHolder extends RecyclerView.ViewHolder {
     PhotoView imageView ;

        public PagesViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pages_image);
        }
    }

    @Override
    public PagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pages_adapter, parent, false);
        return new PagesViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final PagesViewHolder holder, int position) {
        List<String> listItems = mList.get(position);
        // Each page entry needs at least two elements; a shorter list throws
        // IndexOutOfBoundsException.
        String url = listItems.get(1);
        // The scheme check matches anywhere in the string, not only at its start. A relative value
        // such as "ab/cd.jpg" takes the else branch and is loaded as the CDN base path followed by
        // "ab/cd.jpg".
        if (url.contains("http://") || url.contains("https://")) {
            Picasso.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.progress_drawable)
                    .into(holder.imageView);
        } else {
            Picasso.with(mContext)
                    .load("https://cdn.mangaeden.com/mangasimg/" + url)
                    .placeholder(R.drawable.progress_drawable)
                    .into(holder.imageView);

        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, not only the appended one.
     */
    public void add(List<String> lists) {
        mList.add(lists);
        notifyDataSetChanged();
    }
}
