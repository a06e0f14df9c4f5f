/*
 * Checks the page-curl transformers of PagesActivity and PagesOfflineActivity by drawing a 200 by
 * 100 page into a bitmap and reading pixels. NATIVE graphics mode is used so that draw writes real
 * pixels. The page's image is painted red. At position -0.5 the left part stays red and the right
 * is transparent. At 0.5 the reverse holds, and at 0 the whole page is red again. The same view is
 * reused across all three transforms.
 */
package com.dorvatix.englishmanga.manga.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvatix.englishmanga.manga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageCurlLayoutTest {

    private static Bitmap draw(View page) {
        // With a 200 pixel width, a half-turned page folds near x 100.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aTurningPageDrawsOnlyItsUnturnedPart() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_test, null);
        page.findViewById(R.id.pages_image).setBackgroundColor(Color.RED);
        // The view is measured and laid out at exactly 200 by 100 so it has that size before it is
        // transformed and drawn.
        page.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 200, 100);

        // As a swipe pager turns it: position -0.5 is the leaving page, half turned.
        new PagesActivity.PageCurlPageTransformer().transformPage(page, -0.5f);
        Bitmap turned = draw(page);
        assertEquals(Color.RED, turned.getPixel(10, 50));
        assertEquals(Color.TRANSPARENT, turned.getPixel(150, 50));
        // The pixel just left of the fold must differ from plain red.
        assertNotEquals(Color.RED, turned.getPixel(99, 50));

        // The coming page at 0.5 keeps its right part, from the same fold line.
        new PagesOfflineActivity.PageCurlPageTransformer().transformPage(page, 0.5f);
        Bitmap coming = draw(page);
        assertEquals(Color.TRANSPARENT, coming.getPixel(50, 50));
        assertEquals(Color.RED, coming.getPixel(190, 50));

        // Position 0 must draw the full page again, so no clipping from the earlier transforms may
        // remain.
        new PagesActivity.PageCurlPageTransformer().transformPage(page, 0f);
        Bitmap whole = draw(page);
        assertEquals(Color.RED, whole.getPixel(10, 50));
        assertEquals(Color.RED, whole.getPixel(150, 50));
    }
}
