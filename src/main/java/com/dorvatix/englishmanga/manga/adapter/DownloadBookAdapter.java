/*
 * Shows downloaded books as a list of rows, each built from a JSONObject that carries the cover
 * image as raw bytes plus "bookname" and "bookid" entries. Binding decodes the cover bytes into a
 * bitmap, fills the title and hides the favourite icon. Tapping a row's cover opens
 * OfflineChapter, passing the book id under the "ParcelBook" extra.
 */
package com.dorvatix.englishmanga.manga.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.activity.OfflineChapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBookAdapter  extends RecyclerView.Adapter<DownloadBookAdapter.MangaListHolder>  {
    private Context context;
    /**
     * Held by reference, so changes to this list need a notify call on the adapter before rows
     * reflect them.
     */
    private ArrayList<JSONObject> mManga;

    public DownloadBookAdapter(Context context, ArrayList<JSONObject> mManga) {
        this.context = context;
        this.mManga = mManga;
    }
    public class MangaListHolder extends RecyclerView.ViewHolder  {
        private MaterialRippleLayout materialRippleLayout;
        private ImageView img,imageView;
        private TextView mangaName;
        public MangaListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mana_photo);
            mangaName = itemView.findViewById(R.id.manga_name);
            img = itemView.findViewById(R.id.fav);
            materialRippleLayout = itemView.findViewById(R.id.manga_cover);
        }
    }

    @Override
    public MangaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_display, parent, false);
        return new MangaListHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return mManga.size();
    }

    @Override
    public void onBindViewHolder(MangaListHolder holder, int position) {
        // Declared final so the click listener below can read the same object when the row is
        // tapped.
        final JSONObject list = mManga.get(position);
        try {

            // The "cover" value must be a byte[]; any other type throws ClassCastException, which
            // the JSONException handler below does not catch. If the bytes don't decode,
            // decodeByteArray returns null and setImageBitmap clears the image.
            byte[] img=(byte[])list.get("cover");
            Bitmap d = BitmapFactory.decodeByteArray(img, 0, img.length);
            Log.d("imageis", "onBindViewHolder: "+img);
            final String title = list.getString("bookname");
            String bookid = list.getString("bookid");
            holder.imageView.setImageBitmap(d);
            holder.mangaName.setText(title);

        } catch (JSONException e) {
            e.printStackTrace();}
        holder.materialRippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(v.getContext(), OfflineChapter.class);
                    intent.putExtra("ParcelBook", list.getString("bookid"));
                    v.getContext().startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Downloaded rows reuse the catalogue row layout, so its favourite icon is hidden here.
        holder.img.setVisibility(View.GONE);
    }
}
