/*
 * Holds a grid object's cell, type, pixel position (20 pixels per cell) and state flags; its
 * animation player exists only when animation data is given.
 */
import javax.microedition.lcdui.Image;

public final class Sprite {
    int    col, row, type;
    int    pixelX, pixelY;
    AnimationPlayer animation;
    int    state, timer;
    boolean  active, visible, flipped, dirty;
    
    public Sprite (Level grid, int col, int row, int type, AnimationData anim, Image[] frames) {
        this.col = col;
        this.row = row;
        this.type = type;
        pixelY = row * 20;
        pixelX = col * 20;
        if(anim != null)
        	animation = new AnimationPlayer(anim, frames, 0);
    }
}
