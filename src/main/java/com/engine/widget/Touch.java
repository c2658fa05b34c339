/*
 * Holds one touch point as public x and y, which set changes in place.
 */
package com.engine.widget;

/**
 * The point last touched; (-10, -10) when no finger is down.
 */
public class Touch {
    public int x;
    public int y;

    public Touch(int x, int y) {
        set(x, y);
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
