/*
 * Methods each screen supplies for setup, per-frame update and drawing, touches at (x, y) with an
 * action code, and teardown.
 */
package app.screen;

import platform.graphics.Graphics;

public interface Screen {
	
	public abstract void handleInput(int x, int y, byte action);
	
	public abstract void render(Graphics g);
	
	public abstract void update();
	
	public abstract void exit();
	
	public abstract void enter();
}
