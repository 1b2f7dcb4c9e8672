/*
 * Places an animated object on a grid cell; its pixel position is 20 pixels per cell, so column 3
 * gives x 60.
 */
import javax.microedition.lcdui.Image;

public final class Actor {

    int col, row, type;
    int pixelX, pixelY;
    AnimationPlayer animation;

    public Actor(Level grid, int col, int row, int type, AnimationData anim, Image [] actorAnimation) {
        this.col = col;
        this.row = row;
        pixelY = row * 20;
        pixelX = col * 20;
        this.type = type;
        animation = new AnimationPlayer(anim, actorAnimation, 0);
    }
    
}
