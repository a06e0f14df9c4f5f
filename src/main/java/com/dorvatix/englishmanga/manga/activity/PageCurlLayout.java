package com.dorvatix.englishmanga.manga.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A reader's page, drawn turned by the curl factor that PageCurlPageTransformer gives it. At 0
 * the whole page shows. Toward -1 the leaving page keeps its left part, toward 1 the coming page
 * keeps its right part, so the two meet at one fold line, whose edge is shaded.
 */
public class PageCurlLayout extends FrameLayout implements PageCurl {

    private float curlFactor = 0;
    private final Paint shade = new Paint();

    public PageCurlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurlFactor(float level) {
        curlFactor = level;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At 0 the page draws normally, with no clip and no shade.
        if (curlFactor == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // With width 400, -0.25 gives fold 300 and keeps 0..300, while 0.25 gives fold 100 and
        // keeps 100..400.
        float fold = curlFactor < 0 ? width * (1 + curlFactor) : width * curlFactor;
        // The edge is 24dp, capped at a quarter of the width. At density 2 and width 400 that is
        // min(48, 100) = 48.
        float edge = Math.min(24 * getResources().getDisplayMetrics().density, width / 4f);
        // The restore comes after the shade, so the shade is clipped too and no clip reaches later
        // drawing.
        canvas.save();
        if (curlFactor < 0) {
            canvas.clipRect(0, 0, fold, height);
        } else {
            canvas.clipRect(fold, 0, width, height);
        }
        super.dispatchDraw(canvas);
        float inner = curlFactor < 0 ? fold - edge : fold + edge;
        shade.setShader(new LinearGradient(fold, 0, inner, 0, 0x66000000, 0, Shader.TileMode.CLAMP));
        // For the leaving page, inner lies left of fold, hence min and max.
        canvas.drawRect(Math.min(fold, inner), 0, Math.max(fold, inner), height, shade);
        canvas.restore();
    }
}
