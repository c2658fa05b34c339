/*
 * A single static slot index, shared by the saving and loading code.
 */
package app.game.panel;

/**
 * The save slot (0 or 1) that the current run is saved in.
 */
public final class SlotPanel {
    public static int currentSlot;
}
