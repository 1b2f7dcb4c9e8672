/*
 * Places an animation on one cell of a level grid with 20-pixel cells and paints it relative to
 * the level's scroll offsets. The construction step turns row and column into pixel coordinates
 * once, and paint reads them together with the shared Level's tiles grid and scrollX/scrollY. In
 * state 1 it draws a single copy on its own cell. In state 0 it visits the 3x3 block centred on
 * its cell, draws on each neighbour whose code is outside a fixed exclusion list, and rewrites
 * some of those cells to 0 in the shared grid when the animation's frameIndex is 9. So painting
 * also changes level data.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile
{
	// row and col on the map
	int row, col;
	// pixel coordinates
	int px, py;
	boolean active;

	/**
	 * Level whose tiles grid and scroll offsets paint reads, and whose tiles entries paint may
	 * overwrite.
	 */
	Level map;
	AnimationPlayer sprite;
	/**
	 * Selects the paint mode: 1 draws only this cell, 0 draws on the surrounding 3x3 block and may
	 * clear cells, and any other value draws nothing.
	 */
	int state;

	/**
	 * Stores the grid position and derives the pixel position at 20 pixels per cell, so row 2, col
	 * 3 gives px 60 and py 40.
	 */
	public Tile(Level m, int row, int col, AnimationData spriteData, Image[] spriteFrames)
	{
		this.map = m;
		this.row = row;
		this.col = col;

		px = col * 20;
		py = row * 20;

		sprite = new AnimationPlayer(spriteData, spriteFrames, 0);
	}

	/**
	 * Every screen coordinate is the cell's pixel position plus a half-cell offset of 10, minus
	 * the level's scroll, so px 60 with scrollX 15 gives x 55. Neighbour offsets of 20 shift by
	 * exactly one cell. The example positions below use px 60, py 40 and zero scroll.
	 */
	public final void paint(Graphics g)
	{	


		// Single draw on this tile's own cell, with no check of the grid and no change to it.
		if (state == 1)
			sprite.draw(g, px + 10 - map.scrollX, py + 10 - map.scrollY);

		// Reads rows row-1 to row+1 and columns col-1 to col+1 of map.tiles, so row and col must
		// be at least 1 and below the last index of each dimension, or an
		// ArrayIndexOutOfBoundsException is thrown. The nine cells are handled in row-major order,
		// and each check reads only its own entry, so clearing one cell leaves the checks for the
		// others in this call unchanged.
		if (state == 0)
		{
			// Upper-left neighbour. A cell is drawn only when its code is none of 1 to 4, 19 to
			// 30, 40 to 49, 53 to 55 or 100. The same list is repeated for all nine cells, so any
			// change to it must be made in every block.
			if (map.tiles[row-1][col-1] != 1 && map.tiles[row-1][col-1] != 2  && map.tiles[row-1][col-1] != 3   && (map.tiles[row-1][col-1] != 4)   && (map.tiles[row-1][col-1] != 100)
			&& map.tiles[row-1][col-1] != 40 && map.tiles[row-1][col-1] != 41  && map.tiles[row-1][col-1] != 42   && map.tiles[row-1][col-1] != 43   && map.tiles[row-1][col-1] != 44
			&& map.tiles[row-1][col-1] != 45 && map.tiles[row-1][col-1] != 46  && map.tiles[row-1][col-1] != 47   && map.tiles[row-1][col-1] != 48   && map.tiles[row-1][col-1] != 49
			&& map.tiles[row-1][col-1] != 19 && map.tiles[row-1][col-1] != 20  && map.tiles[row-1][col-1] != 21   && map.tiles[row-1][col-1] != 22   && map.tiles[row-1][col-1] != 23
			&& map.tiles[row-1][col-1] != 24 && map.tiles[row-1][col-1] != 25  && map.tiles[row-1][col-1] != 26   && map.tiles[row-1][col-1] != 27   && map.tiles[row-1][col-1] != 28
			&& map.tiles[row-1][col-1] != 29 && map.tiles[row-1][col-1] != 30  && map.tiles[row-1][col-1] != 53   && map.tiles[row-1][col-1] != 54   && map.tiles[row-1][col-1] != 55)
			{
				// Drawn one cell up and one cell left, at (50, 30) in the example.
				sprite.draw(g, px - 20 + 10 - map.scrollX, py - 20 + 10 - map.scrollY);

				// Codes 56, 57 and 58 pass the draw check but are never cleared by this method.
				// Any other drawn code becomes 0 once frameIndex equals 9, and the cell still
				// passes the check afterwards because 0 is not excluded.
				if (map.tiles[row-1][col-1] != 56 && map.tiles[row-1][col-1] != 57  && map.tiles[row-1][col-1] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row-1][col-1] = 0;
					}
				}
			}
			
			
			// Cell directly above, tested against the same exclusion list.
			if (map.tiles[row-1][col] != 1 && map.tiles[row-1][col] != 2  && map.tiles[row-1][col] != 3   && (map.tiles[row-1][col] != 4) && (map.tiles[row-1][col] != 100)
			&& map.tiles[row-1][col] != 40 && map.tiles[row-1][col] != 41  && map.tiles[row-1][col] != 42   && map.tiles[row-1][col] != 43   && map.tiles[row-1][col] != 44
			&& map.tiles[row-1][col] != 45 && map.tiles[row-1][col] != 46  && map.tiles[row-1][col] != 47   && map.tiles[row-1][col] != 48   && map.tiles[row-1][col] != 49
			&& map.tiles[row-1][col] != 19 && map.tiles[row-1][col] != 20  && map.tiles[row-1][col] != 21   && map.tiles[row-1][col] != 22   && map.tiles[row-1][col] != 23
			&& map.tiles[row-1][col] != 24 && map.tiles[row-1][col] != 25  && map.tiles[row-1][col] != 26   && map.tiles[row-1][col] != 27   && map.tiles[row-1][col] != 28
			&& map.tiles[row-1][col] != 29 && map.tiles[row-1][col] != 30  && map.tiles[row-1][col] != 53   && map.tiles[row-1][col] != 54   && map.tiles[row-1][col] != 55)
			
			{
				// Drawn one cell up in the same column, at (70, 30) in the example.
				sprite.draw(g, px + 10 - map.scrollX, py - 20 + 10 - map.scrollY);
				if (map.tiles[row-1][col] != 56 && map.tiles[row-1][col] != 57  && map.tiles[row-1][col] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row-1][col] = 0;
					}
				}
			}
		
	
		
			
			// Upper-right neighbour, same exclusion list.
			if (map.tiles[row-1][col+1] != 1 && map.tiles[row-1][col+1] != 2  && map.tiles[row-1][col+1] != 3   && (map.tiles[row-1][col+1] != 4) && (map.tiles[row-1][col+1] != 100)
			&& map.tiles[row-1][col+1] != 40 && map.tiles[row-1][col+1] != 41  && map.tiles[row-1][col+1] != 42   && map.tiles[row-1][col+1] != 43   && map.tiles[row-1][col+1] != 44
			&& map.tiles[row-1][col+1] != 45 && map.tiles[row-1][col+1] != 46  && map.tiles[row-1][col+1] != 47   && map.tiles[row-1][col+1] != 48   && map.tiles[row-1][col+1] != 49
			&& map.tiles[row-1][col+1] != 19 && map.tiles[row-1][col+1] != 20  && map.tiles[row-1][col+1] != 21   && map.tiles[row-1][col+1] != 22   && map.tiles[row-1][col+1] != 23
			&& map.tiles[row-1][col+1] != 24 && map.tiles[row-1][col+1] != 25  && map.tiles[row-1][col+1] != 26   && map.tiles[row-1][col+1] != 27   && map.tiles[row-1][col+1] != 28
			&& map.tiles[row-1][col+1] != 29 && map.tiles[row-1][col+1] != 30  && map.tiles[row-1][col+1] != 53   && map.tiles[row-1][col+1] != 54   && map.tiles[row-1][col+1] != 55)
			
			{
				// Drawn one cell up and one cell right, at (90, 30) in the example.
				sprite.draw(g, px + 20 + 10 - map.scrollX, py - 20 + 10 - map.scrollY);
				if (map.tiles[row-1][col+1] != 56 && map.tiles[row-1][col+1] != 57  && map.tiles[row-1][col+1] != 58 )
				{	
					if (sprite.frameIndex == 9)
					{
						map.tiles[row-1][col+1] = 0;
					}
				}
			}
	
			
			
			// Left neighbour on the tile's own row.
			if (map.tiles[row][col-1] != 1 && map.tiles[row][col-1] != 2  && map.tiles[row][col-1] != 3   && (map.tiles[row][col-1] != 4)  && (map.tiles[row][col-1] != 100)
			&& map.tiles[row][col-1] != 40 && map.tiles[row][col-1] != 41  && map.tiles[row][col-1] != 42   && map.tiles[row][col-1] != 43   && map.tiles[row][col-1] != 44
			&& map.tiles[row][col-1] != 45 && map.tiles[row][col-1] != 46  && map.tiles[row][col-1] != 47   && map.tiles[row][col-1] != 48   && map.tiles[row][col-1] != 49
			&& map.tiles[row][col-1] != 19 && map.tiles[row][col-1] != 20  && map.tiles[row][col-1] != 21   && map.tiles[row][col-1] != 22   && map.tiles[row][col-1] != 23
			&& map.tiles[row][col-1] != 24 && map.tiles[row][col-1] != 25  && map.tiles[row][col-1] != 26   && map.tiles[row][col-1] != 27   && map.tiles[row][col-1] != 28
			&& map.tiles[row][col-1] != 29 && map.tiles[row][col-1] != 30  && map.tiles[row][col-1] != 53   && map.tiles[row][col-1] != 54   && map.tiles[row][col-1] != 55)
			{
				// Drawn one cell left, at (50, 50) in the example.
				sprite.draw(g, px - 20 + 10 - map.scrollX, py + 10 - map.scrollY);
				if (map.tiles[row][col-1] != 56 && map.tiles[row][col-1] != 57  && map.tiles[row][col-1] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row][col-1] = 0;
					}
				}
			}
			

			
			// The tile's own cell goes through the same check and can clear itself to 0 on frame
			// 9.
			if (map.tiles[row][col] != 1 && map.tiles[row][col] != 2  && map.tiles[row][col] != 3   && (map.tiles[row][col] != 4) && (map.tiles[row][col] != 100)
			&& map.tiles[row][col] != 40 && map.tiles[row][col] != 41  && map.tiles[row][col] != 42   && map.tiles[row][col] != 43   && map.tiles[row][col] != 44
			&& map.tiles[row][col] != 45 && map.tiles[row][col] != 46  && map.tiles[row][col] != 47   && map.tiles[row][col] != 48   && map.tiles[row][col] != 49
			&& map.tiles[row][col] != 19 && map.tiles[row][col] != 20  && map.tiles[row][col] != 21   && map.tiles[row][col] != 22   && map.tiles[row][col] != 23
			&& map.tiles[row][col] != 24 && map.tiles[row][col] != 25  && map.tiles[row][col] != 26   && map.tiles[row][col] != 27   && map.tiles[row][col] != 28
			&& map.tiles[row][col] != 29 && map.tiles[row][col] != 30  && map.tiles[row][col] != 53   && map.tiles[row][col] != 54   && map.tiles[row][col] != 55)
			{
				// Same position that state 1 uses, (70, 50) in the example.
				sprite.draw(g, px + 10 - map.scrollX, py + 10 - map.scrollY);
				if (map.tiles[row][col] != 56 && map.tiles[row][col] != 57  && map.tiles[row][col] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row][col] = 0;
					}
				}
			}
			

			
			// Right neighbour on the tile's own row.
			if (map.tiles[row][col+1] != 1 && map.tiles[row][col+1] != 2  && map.tiles[row][col+1] != 3   && (map.tiles[row][col+1] != 4) && (map.tiles[row][col+1] != 100)
			&& map.tiles[row][col+1] != 40 && map.tiles[row][col+1] != 41  && map.tiles[row][col+1] != 42   && map.tiles[row][col+1] != 43   && map.tiles[row][col+1] != 44
			&& map.tiles[row][col+1] != 45 && map.tiles[row][col+1] != 46  && map.tiles[row][col+1] != 47   && map.tiles[row][col+1] != 48   && map.tiles[row][col+1] != 49
			&& map.tiles[row][col+1] != 19 && map.tiles[row][col+1] != 20  && map.tiles[row][col+1] != 21   && map.tiles[row][col+1] != 22   && map.tiles[row][col+1] != 23
			&& map.tiles[row][col+1] != 24 && map.tiles[row][col+1] != 25  && map.tiles[row][col+1] != 26   && map.tiles[row][col+1] != 27   && map.tiles[row][col+1] != 28
			&& map.tiles[row][col+1] != 29 && map.tiles[row][col+1] != 30  && map.tiles[row][col+1] != 53   && map.tiles[row][col+1] != 54   && map.tiles[row][col+1] != 55)
			
			{
				// Drawn one cell right, at (90, 50) in the example.
				sprite.draw(g, px + 20 + 10 - map.scrollX, py + 10 - map.scrollY);
				if (map.tiles[row][col+1] != 56 && map.tiles[row][col+1] != 57  && map.tiles[row][col+1] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row][col+1] = 0;
					}
				}
			}
			

			 
			// Lower-left neighbour.
			if (map.tiles[row+1][col-1] != 1 && map.tiles[row+1][col-1] != 2  && map.tiles[row+1][col-1] != 3   && (map.tiles[row+1][col-1] != 4) && (map.tiles[row+1][col-1] != 100)
			&& map.tiles[row+1][col-1] != 40 && map.tiles[row+1][col-1] != 41  && map.tiles[row+1][col-1] != 42   && map.tiles[row+1][col-1] != 43   && map.tiles[row+1][col-1] != 44
			&& map.tiles[row+1][col-1] != 45 && map.tiles[row+1][col-1] != 46  && map.tiles[row+1][col-1] != 47   && map.tiles[row+1][col-1] != 48   && map.tiles[row+1][col-1] != 49
			&& map.tiles[row+1][col-1] != 19 && map.tiles[row+1][col-1] != 20  && map.tiles[row+1][col-1] != 21   && map.tiles[row+1][col-1] != 22   && map.tiles[row+1][col-1] != 23
			&& map.tiles[row+1][col-1] != 24 && map.tiles[row+1][col-1] != 25  && map.tiles[row+1][col-1] != 26   && map.tiles[row+1][col-1] != 27   && map.tiles[row+1][col-1] != 28
			&& map.tiles[row+1][col-1] != 29 && map.tiles[row+1][col-1] != 30  && map.tiles[row+1][col-1] != 53   && map.tiles[row+1][col-1] != 54   && map.tiles[row+1][col-1] != 55)
			{
				// Drawn one cell down and one cell left, at (50, 70) in the example.
				sprite.draw(g, px - 20 + 10 - map.scrollX, py + 20 + 10 - map.scrollY);
				if (map.tiles[row+1][col-1] != 56 && map.tiles[row+1][col-1] != 57  && map.tiles[row+1][col-1] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row+1][col-1] = 0;
					}
				}
			}
			

			
			// Cell directly below.
			if (map.tiles[row+1][col] != 1 && map.tiles[row+1][col] != 2  && map.tiles[row+1][col] != 3   && (map.tiles[row+1][col] != 4) && (map.tiles[row+1][col] != 100)
			&& map.tiles[row+1][col] != 40 && map.tiles[row+1][col] != 41  && map.tiles[row+1][col] != 42   && map.tiles[row+1][col] != 43   && map.tiles[row+1][col] != 44
			&& map.tiles[row+1][col] != 45 && map.tiles[row+1][col] != 46  && map.tiles[row+1][col] != 47   && map.tiles[row+1][col] != 48   && map.tiles[row+1][col] != 49
			&& map.tiles[row+1][col] != 19 && map.tiles[row+1][col] != 20  && map.tiles[row+1][col] != 21   && map.tiles[row+1][col] != 22   && map.tiles[row+1][col] != 23
			&& map.tiles[row+1][col] != 24 && map.tiles[row+1][col] != 25  && map.tiles[row+1][col] != 26   && map.tiles[row+1][col] != 27   && map.tiles[row+1][col] != 28
			&& map.tiles[row+1][col] != 29 && map.tiles[row+1][col] != 30  && map.tiles[row+1][col] != 53   && map.tiles[row+1][col] != 54   && map.tiles[row+1][col] != 55)
			{
				// Drawn one cell down, at (70, 70) in the example.
				sprite.draw(g, px + 10 - map.scrollX, py + 20 + 10 - map.scrollY);
				if (map.tiles[row+1][col] != 56 && map.tiles[row+1][col] != 57  && map.tiles[row+1][col] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						map.tiles[row+1][col] = 0;
					}
				}
			}
			
			// Lower-right neighbour, the last of the nine cells visited.
			if (map.tiles[row+1][col+1] != 1 && map.tiles[row+1][col+1] != 2  && map.tiles[row+1][col+1] != 3   && (map.tiles[row+1][col+1] != 4) && (map.tiles[row+1][col+1] != 100)
			&& map.tiles[row+1][col+1] != 40 && map.tiles[row+1][col+1] != 41  && map.tiles[row+1][col+1] != 42   && map.tiles[row+1][col+1] != 43   && map.tiles[row+1][col+1] != 44
			&& map.tiles[row+1][col+1] != 45 && map.tiles[row+1][col+1] != 46  && map.tiles[row+1][col+1] != 47   && map.tiles[row+1][col+1] != 48   && map.tiles[row+1][col+1] != 49
			&& map.tiles[row+1][col+1] != 19 && map.tiles[row+1][col+1] != 20  && map.tiles[row+1][col+1] != 21   && map.tiles[row+1][col+1] != 22   && map.tiles[row+1][col+1] != 23
			&& map.tiles[row+1][col+1] != 24 && map.tiles[row+1][col+1] != 25  && map.tiles[row+1][col+1] != 26   && map.tiles[row+1][col+1] != 27   && map.tiles[row+1][col+1] != 28
			&& map.tiles[row+1][col+1] != 29 && map.tiles[row+1][col+1] != 30  && map.tiles[row+1][col+1] != 53   && map.tiles[row+1][col+1] != 54   && map.tiles[row+1][col+1] != 55)
			{
				// Drawn one cell down and one cell right, at (90, 70) in the example.
				sprite.draw(g, px + 20 + 10 - map.scrollX, py + 20 + 10 - map.scrollY);
				if (map.tiles[row+1][col+1] != 56 && map.tiles[row+1][col+1] != 57  && map.tiles[row+1][col+1] != 58 )
				{
					if (sprite.frameIndex == 9)
					{
						// Writes made here stay in the shared Level grid after paint returns.
						map.tiles[row+1][col+1] = 0;
					}
				}
			}
			
		 }



    }
}
