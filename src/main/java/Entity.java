/*
 * Holds an entity's kind, its pixel position taken from a grid row and column at 20 pixels per
 * cell, and an animation player built from the given data and frames.
 */
import javax.microedition.lcdui.Image;

public final class Entity
{
	int kind;
	// Exact position in pixels
	int px, py;

	AnimationPlayer sprite;

	public Entity(Level map, int row, int col, int kind, AnimationData animationData, Image[] frames)
	{
		this.kind = kind;
		
		this.px = col * 20;
		this.py = row * 20;
		
		sprite = new AnimationPlayer(animationData, frames, 0);
	}
}
