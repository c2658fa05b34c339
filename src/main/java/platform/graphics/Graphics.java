/*
 * Keeps its own translation in tx and ty and adds it to every coordinate instead of moving the
 * canvas; one Paint carries colour, style and font for shapes and text, while images use a
 * separate plain Paint. Anchors are resolved by alignX and alignY for images and by font metrics
 * for text.
 */
package platform.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * J2ME-style drawing context over an Android canvas: int colours, anchors, a replaceable clip and
 * a translated origin.
 */
public final class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;
    public static final int DEFAULT_SIZE = 16;

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Paint imagePaint = new Paint();
    private final int base;
    private int color;
    private int tx;
    private int ty;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        // The save count before any clip; setClip restores to it, dropping the previous clip, then
        // saves again so the next call can do the same.
        base = canvas.save();
        paint.setAntiAlias(true);
        paint.setTextSize(DEFAULT_SIZE);
        setColor(0);
    }

    public void setColor(int rgb) {
        // Alpha is dropped and the paint made opaque, so setColor(0x80FF0000) paints 0xFFFF0000;
        // the alpha-free colour is kept for restoring after fillTranslucentRect.
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    /** Replaces the clip, unlike Canvas.clipRect which only narrows it. */
    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(base);
        canvas.save();
        // The clip uses the translation at call time; a later translate does not move it.
        canvas.clipRect(x + tx, y + ty, x + tx + w, y + ty + h);
    }

    public void translate(int dx, int dy) {
        tx += dx;
        ty += dy;
    }

    public void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
    }

    public void fillTranslucentRect(int x, int y, int w, int h, int argb) {
        paint.setColor(argb);
        fillRect(x, y, w, h);
        // Restores the last opaque colour, since the translucent argb went into the shared paint.
        setColor(color);
    }

    public void drawRect(int x, int y, int w, int h) {
        drawRect(x, y, w, h, 1);
    }

    public void drawRect(int x, int y, int w, int h, int lineWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLine(x1, y1, x2, y2, 1f);
    }

    public void drawLine(int x1, int y1, int x2, int y2, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty, paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1 + tx, y1 + ty);
        path.lineTo(x2 + tx, y2 + ty);
        path.lineTo(x3 + tx, y3 + ty);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public void drawImage(Bitmap img, int x, int y, int anchor) {
        if (img != null) {
            canvas.drawBitmap(img.image, alignX(x, img.getWidth(), anchor) + tx, alignY(y, img.getHeight(), anchor) + ty, imagePaint);
        }
    }

    public void drawRegion(Bitmap src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (src == null) {
            return;
        }
        if (transform != 0) {
            // Any transform makes a new transformed copy of the region on every call; transform 0
            // draws straight from src.
            drawImage(Bitmap.create(src, sx, sy, w, h, transform), x, y, anchor);
            return;
        }
        int left = alignX(x, w, anchor) + tx;
        int top = alignY(y, h, anchor) + ty;
        canvas.drawBitmap(src.image, new Rect(sx, sy, sx + w, sy + h), new Rect(left, top, left + w, top + h), imagePaint);
    }

    public void setFont(Typeface face, int sizePx) {
        paint.setTypeface(face == null ? Typeface.DEFAULT : face);
        paint.setTextSize(sizePx);
    }

    public int stringWidth(String s) {
        // Rounded up so a measured width never falls short of the drawn text.
        return (int) Math.ceil(paint.measureText(s));
    }

    public void drawString(String s, int x, int y, int anchor) {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        int left = alignX(x, stringWidth(s), anchor);
        int baseline;
        if ((anchor & BASELINE) != 0) {
            baseline = y;
        } else if ((anchor & BOTTOM) != 0) {
            baseline = y - m.descent;
        } else if ((anchor & VCENTER) != 0) {
            // Android ascent is negative: with ascent -15 and descent 4, VCENTER gives baseline y
            // + 5 (-11 / 2 truncates to -5) and the default top anchor gives y + 15.
            baseline = y - (m.ascent + m.descent) / 2;
        } else {
            baseline = y - m.ascent;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(s, left + tx, baseline + ty, paint);
    }

    private static int alignX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            // HCENTER wins over RIGHT; an odd width rounds left, so width 5 at x 10 starts at 8.
            return x - w / 2;
        }
        return (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        // Images have no baseline, so BASELINE aligns them by the bottom edge like BOTTOM.
        return (anchor & (BOTTOM | BASELINE)) != 0 ? y - h : y;
    }
}
