/*
 * Stores a grid box's cell, pixel position, kind and an animation player that starts at frame
 * zero.
 */
import javax.microedition.lcdui.Image;

public final class Box
{
	// Row and column coordinates
	int row, col;
	// Exact position in pixels
	int px, py;
	int frame;

	AnimationPlayer sprite;
	int kind;

	public Box(Level map, int row, int col, int kind, AnimationData animationData, Image[] frames)
	{
		this.col = col;
		this.row = row;
		this.kind = kind;
		
		// Pixel position is the cell index times 20, so row 3 and col 2 give py 60 and px 40.
		py = row * 20;
		px = col * 20;

		sprite = new AnimationPlayer(animationData, frames, 0);
		frame = 0;

	}

}
