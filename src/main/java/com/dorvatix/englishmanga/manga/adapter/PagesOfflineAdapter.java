/*
 * Shows a downloaded chapter's pages, one zoomable PhotoView per page, with images read from files
 * on external storage. Each list element is a list of strings whose index 1 holds the page's file
 * path, relative to the app's download folder. Binding turns that path into a file URI and loads
 * it through Picasso with a progress placeholder. Pages can be appended later through add, which
 * refreshes the whole list.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.dorvatix.englishmanga.manga.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter to set the manga chapter's pages in Offline mode
 */
public class PagesOfflineAdapter extends RecyclerView.Adapter<PagesOfflineAdapter.PagesViewHolder> {
    private Context mContext;
    private List<List<String>> mList;

    public PagesOfflineAdapter(Context mContext, List<List<String>> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    public class PagesViewHolder extends RecyclerView.ViewHolder {
        PhotoView imageView;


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
        // Entries need at least two elements; index 1 is the path relative to the download folder.
        String url = listItems.get(1);

        // Resolves the path under the hidden ".DorvaTix" folder at the external storage root.
        // For example, "x/1.jpg" maps to "<storage>/.DorvaTix/x/1.jpg". Reading it depends on
        // external storage being available to the app.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.DorvaTix/" + url);
        Uri uri = Uri.fromFile(file);

        Picasso.with(mContext)
                .load(uri)
                .placeholder(R.drawable.progress_drawable)
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The list is shared with the caller, so this append also changes the caller's list.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void add(List<String> listItems) {
        mList.add(listItems);
        notifyDataSetChanged();
    }
}
