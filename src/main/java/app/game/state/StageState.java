package app.game.state;

/**
 * Type of GameMain.stageState, which nothing assigns; it has no members.
 */
public final class StageState {
}
