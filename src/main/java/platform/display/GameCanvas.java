/*
 * The back buffer doubles as the lock object: serviceRepaints, onDraw and every input handler
 * synchronize on it, and subclasses override paint plus the empty pointer, key and show/hide
 * hooks. One Graphics over the buffer lives as long as the canvas, so any clip or translation a
 * frame leaves behind carries into the next frame.
 */
package platform.display;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

import platform.graphics.Graphics;

/**
 * J2ME-style game canvas on an Android view. The game thread paints each frame into a 640x360
 * back buffer through serviceRepaints(); onDraw only scales that buffer onto the view. Touches are
 * mapped to the 640x360 canvas and keys handed on as Android key codes. Events and frames share
 * one lock, so a handler never runs in the middle of a frame.
 */
public abstract class GameCanvas extends View {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private final android.graphics.Bitmap buffer =
            android.graphics.Bitmap.createBitmap(WIDTH, HEIGHT, android.graphics.Bitmap.Config.ARGB_8888);
    private final Graphics graphics = new Graphics(new Canvas(buffer));
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected GameCanvas() {
        super(Diablo3_Small_ad.instance);
        // Focusable in both modes so key events reach this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    protected abstract void paint(Graphics g);

    /** Paints one frame into the back buffer on the calling thread, then asks the view to show it. */
    public final void serviceRepaints() {
        synchronized (buffer) {
            paint(graphics);
        }
        // postInvalidate may be called off the UI thread; the later onDraw takes the same lock, so
        // it never copies a half-painted buffer.
        postInvalidate();
    }

    /** The player's point on screen. The view always shows the whole canvas, so there is nothing to centre. */
    public final void setViewCenter(int x, int y) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (buffer) {
            // Stretches the buffer over the whole view, ignoring aspect ratio, with bitmap
            // filtering for smoother scaling.
            canvas.drawBitmap(buffer, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Scales view pixels to canvas pixels: on a 1280x720 view a touch at (640, 360) becomes
        // (320, 180); before layout, with zero size, raw coordinates pass through.
        int x = getWidth() > 0 ? (int) (e.getX() * WIDTH / getWidth()) : (int) e.getX();
        int y = getHeight() > 0 ? (int) (e.getY() * HEIGHT / getHeight()) : (int) e.getY();
        synchronized (buffer) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerDragged(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    pointerReleased(x, y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    pointerExited(x, y);
                    break;
                // Other actions, such as a second pointer going down, are declined so the system
                // can handle them.
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent e) {
        // Only hover moves are used, and only once the view has a size, since the scaling divides
        // by it.
        if (e.getActionMasked() != MotionEvent.ACTION_HOVER_MOVE || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        synchronized (buffer) {
            pointerHover((int) (e.getX() * WIDTH / getWidth()), (int) (e.getY() * HEIGHT / getHeight()));
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        synchronized (buffer) {
            // Auto-repeat events are swallowed, so a held key sends one keyPressed; returning true
            // for every key keeps the system from handling any of them.
            if (event.getRepeatCount() == 0) {
                keyPressed(keyCode);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        synchronized (buffer) {
            keyReleased(keyCode);
        }
        return true;
    }

    /** The host calls these when its activity pauses and resumes. */
    public final void hostPaused() {
        hideNotify();
    }

    public final void hostResumed() {
        showNotify();
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerRepeated(int x, int y) {
    }

    protected void pointerHover(int x, int y) {
    }

    protected void pointerExited(int x, int y) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void hideNotify() {
    }

    protected void showNotify() {
    }
}
