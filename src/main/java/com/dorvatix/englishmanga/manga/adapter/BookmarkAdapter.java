/*
 * Shows bookmarked books in a RecyclerView, one JSONObject per row carrying cover, bookname,
 * bookid and chapterid. Binding loads the cover with Picasso and sets the title. A tap looks up
 * the book's bookmark for the language saved in preferences (default "en") through MangaProvider
 * and opens PagesActivity at the stored chapter and page.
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

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.activity.PagesActivity;
import com.dorvatix.englishmanga.manga.data.MangaProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MangaListHolder> {

    /**
     * The caller's list is kept as given, so any change to it needs a notify call from the caller.
     */
    private ArrayList<JSONObject> mManga;
    private Context context;

    public BookmarkAdapter(Context context, ArrayList<JSONObject> mManga) {
        this.context = context;
        this.mManga = mManga;
    }

    @Override
    public MangaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_display, parent, false);
        return new MangaListHolder(view);
    }

    @Override
    public void onBindViewHolder(MangaListHolder holder, int position) {
        final JSONObject manga = mManga.get(position);
        // Both default to empty so the click handler still has values when parsing fails.
        String image = "" ,book="";
        try {
            image=manga.getString("cover");
            Log.d("imageis", "onBindViewHolder: "+image);
            book=manga.getString("bookname");
            // The results are discarded, but a missing bookid or chapterid throws here, which
            // skips the cover and title for that row.
            manga.getString("bookid");
            manga.getString("chapterid");

            Picasso.with(context).load( image).placeholder(R.drawable.bookicon).into(holder.imageView);
            holder.mangaName.setText(book);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalImage = image;
        final String finalTitle = book;
        holder.materialRippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try {
                    MangaProvider mp = new MangaProvider();
                    SharedPreferences prefs = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                    // The bookmark is fetched at tap time, so the page opened is whatever is saved
                    // for this book and language at that moment.
                    JSONObject obj=mp.getbookmarkbybook(context,prefs.getString("language", "en"),manga.getString("bookid"));

                    Intent intent = new Intent(view.getContext(), PagesActivity.class);
                    intent.putExtra("ParcelChapter", manga.getString("chapterid"));
                    intent.putExtra("ParcelBook", manga.getString("bookid"));
                    intent.putExtra("fromother", "true");
                    intent.putExtra("cover", finalImage);
                    intent.putExtra("bookname", finalTitle);
                    // If the lookup returns nothing usable or lacks pageid, the catch below
                    // swallows the error and no screen opens.
                    intent.putExtra("pageid", obj.getString("pageid"));

                    view.getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
        // The favourite icon is hidden on every bookmark row.
        holder.img.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mManga.size();
    }

    public class MangaListHolder extends RecyclerView.ViewHolder {

        private ImageView imageView,img;
        private TextView mangaName;
        private MaterialRippleLayout materialRippleLayout;

        public MangaListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mana_photo);
            mangaName = itemView.findViewById(R.id.manga_name);
            img = itemView.findViewById(R.id.fav);
            materialRippleLayout = itemView.findViewById(R.id.manga_cover);
        }
    }
}
