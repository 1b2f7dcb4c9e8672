/*
 * Plays one animation from an AnimationData by tracking the current animation and frame, and draws
 * each frame as a set of image clips. Callers pick an animation with setAnimation, call draw each
 * frame and call update to advance. update does nothing until draw has run once. The loop mode
 * given to setAnimation decides whether the frame index wraps, holds on the last frame, or runs
 * past the end. Two static counters are shared by all players, and the data's animation count
 * decides which one is reset and incremented: exactly 25 animations selects frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {
    // Shared counters: frameCounter is used for data with 25 animations, tickCounter otherwise
    public static int frameCounter;
    public static int tickCounter;
    private AnimationData  data;
    int                    animIndex  = 0;
    /**
     * Animation to switch to when a mode 3 animation ends. The default -1 is rejected by
     * setAnimation, so only the mode and the frame index reset.
     */
    public int                    clipIndex  = -1;
    /**
     * 0 loops, 1 holds on the last frame, 2 counts each step and can run past the end, and 3
     * switches to clipIndex after the end.
     */
    private int            loopMode   = 0;
    public int                    frameIndex = 0;
    /**
     * When false, clips go through cropRegion instead of drawRegion and are placed from their
     * right edge.
     */
    boolean forward = true;
    boolean              drawn = false;
    private Image[]		   img;
    /**
     * Picks the tag passed to cropRegion in the mirrored path; a value outside 0 to 2 draws
     * nothing there.
     */
    public int drawMode = 0;

    public AnimationPlayer (AnimationData animationData, Image[] frames, int drawMode) {
        data = animationData;
        img = frames;
        this.drawMode = drawMode;
        if (data.animCount == 25) {
            frameCounter = 0;
        } else {
            tickCounter = 0;
        }
    }

    /**
     * Draws one clip at x,y. A null image array, an out-of-range clip or a null source image draws
     * nothing.
     */
    private void drawClip (Graphics g, int clipIndex, int x, int y) {
		if (img == null) {
			Logger.print("img is null");
			return;
		}
		if (clipIndex < 0 || clipIndex >= data.clipCount) {
			Logger.print("clip is not exist!");
		    return;
		}
        if(img[data.clips[clipIndex][0]] != null)
        if (this.forward) {
        	if (clipIndex >= 0)
            Level.drawRegion(g, img[data.clips[clipIndex][0]], x, y,
                      data.clips[clipIndex][1], data.clips[clipIndex][2],
                      data.clips[clipIndex][3], data.clips[clipIndex][4]);
        } 
        else 
        {
            if(drawMode==0)
            g.drawImage(Level.cropRegion(img[data.clips[clipIndex][0]], data.clips[clipIndex][1],
                    data.clips[clipIndex][2], data.clips[clipIndex][3],
                    data.clips[clipIndex][4], "" + clipIndex), x, y, Graphics.TOP | Graphics.LEFT);
            
            // The tag is built by string concatenation, not addition: clip 5 gives "51000" here,
            // while drawMode 0 gives "5".
            if(drawMode==1)
                g.drawImage(Level.cropRegion(img[data.clips[clipIndex][0]], data.clips[clipIndex][1],
                        data.clips[clipIndex][2], data.clips[clipIndex][3],
                        data.clips[clipIndex][4], "" + clipIndex+1000), x, y, Graphics.TOP | Graphics.LEFT);
            if(drawMode==2)
                g.drawImage(Level.cropRegion(img[data.clips[clipIndex][0]], data.clips[clipIndex][1],
                        data.clips[clipIndex][2], data.clips[clipIndex][3],
                        data.clips[clipIndex][4], "" + clipIndex+1120), x, y, Graphics.TOP | Graphics.LEFT);
    }
    }

    private void drawFrame (Graphics g, int animationFrame, int x, int y) {
        int i;

        if (animationFrame < 0 || animationFrame >= data.frameSetCount) {
			Logger.print("frame is not exist!");
			return ;
        }
        if (data.frames == null) {
			Logger.print("animation is no init ,please init!");
			return ;
		}
        for (i = 0; i < data.frameCounts[animationFrame]; i++) {
            // Mirrored example: with x 100, an offset of 10 and a clip region value of 20 in
            // column 3, the clip starts at 70.
            if (forward) {
                this.drawClip(g, data.frames[animationFrame][i][0],
                              x + data.frames[animationFrame][i][1],
                              y + data.frames[animationFrame][i][2]);
            } else {
                // mirrored: offset is measured from the clip's right edge
                this.drawClip(g, data.frames[animationFrame][i][0],
                              x - data.frames[animationFrame][i][1]
                              - data.clips[data.frames[animationFrame][i][0]][3],
                              y + data.frames[animationFrame][i][2]);
            }
        }
    }

    /**
     * An out-of-range id keeps the current animation, but the mode is still applied, the frame
     * index goes back to 0 and the matching shared counter is cleared.
     */
    public final void setAnimation (int id, int mode) {
        if (id < 0 || id >= data.animCount) {
			Logger.print("animation is not exist!");
        } else {
            animIndex = id;
        }

        loopMode   = mode;
        frameIndex = 0;
        if (data.animCount == 25) {
            frameCounter = 0;
        } else {
            tickCounter = 0;
        }
    }

    public final void update () {
        if (!drawn) {
            return;
        }
        switch(loopMode) {
            case 0: {

                // With 4 frames, index 3 becomes 4 and wraps back to 0.
                if (++frameIndex >= data.animFrames[animIndex].length) {
                    frameIndex = 0;
                }
                break;
            }
            case 1: {
                if (frameIndex < data.animFrames[animIndex].length - 1) {
                    frameIndex++;
                }

                break;
            }
            case 2: {
                // The index can reach the length itself; draw then resets it to 0, so the
                // animation replays while the counter keeps growing.
                if (frameIndex < data.animFrames[animIndex].length ) {
                    if (data.animCount == 25) {
                        frameCounter++;
                    } else {
                        tickCounter++;
                    }

                    frameIndex++;
                }

                break;
            }
            case 3: {
                if (frameIndex < data.animFrames[animIndex].length) {
                    frameIndex++;
                }
                else {

                    // Falls back to looping mode 0 on the animation numbered by clipIndex.
                    setAnimation(clipIndex, 0);
                }

                break;
            }
        }
    }

    public final void draw (Graphics g, int x, int y)
    {
            if ((frameIndex < 0) || (frameIndex >= data.animFrames[animIndex].length)) {
                // Mode 1 stops drawing once the index is out of range; every other mode restarts
                // at frame 0.
                if (loopMode == 1) {
                    return;
                } else {
                    frameIndex = 0;
                }
            }

        drawFrame(g, data.animFrames[animIndex][frameIndex], x, y);

        // Marks the player as shown, so update starts advancing frames.
        drawn = true;
    }
}
