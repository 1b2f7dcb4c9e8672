/*
 * Parses a binary animation description into four tables: names, clips, frames and animations.
 * Each animation lists frame indices, each frame lists clips placed at offsets, and each clip
 * holds an image index plus four region values. AnimationPlayer reads these tables by index when
 * it draws, so load must run before any player uses the object. The stream is closed at the end of
 * a successful read. Any read error is printed and leaves the tables filled only up to the point
 * where reading stopped.
 */
import java.io.DataInputStream;

import ro.xeo.microemulator.mapper.MicroeditionMapper;

public final class AnimationData {
    int     nameCount;
    String[] names;
    int    clipCount;
    int [][] clips;
    int    frameSetCount;
    int [] frameCounts;
    int [][][] frames;
    int    animCount;
    int [] animLengths;
    int [][] animFrames;
    public void load(DataInputStream in) {
        try {
            byte[] b = new byte[3];

            // FileHead
            MicroeditionMapper.read(in, b);

            // Part 1 : read names
            nameCount = in.readShort();
            // Each name is stored as a signed length byte followed by that many bytes.
            names = new String[nameCount];

            for (int i = 0; i < nameCount; i++) {
                // Read Length Of String
                byte length = in.readByte();
                b = new byte[length];

                // Read String
                MicroeditionMapper.read(in, b);
                names[i] = new String(b);
            }

            // Part 2 : read clips
            clipCount = in.readShort();
            // Each clip is five unsigned bytes (0 to 255): the source image index, then four
            // region values that go to drawRegion or cropRegion.
            clips = new int[clipCount][5];

            for (int i = 0; i < clipCount; i++) {
                clips[i][0] = (0x000000FF & in.readByte());
                clips[i][1] = (0x000000FF & in.readByte());
                clips[i][2] = (0x000000FF & in.readByte());
                clips[i][3] = (0x000000FF & in.readByte());
                clips[i][4] = (0x000000FF & in.readByte());
            }

            // Part 3 : read frames
            frameSetCount = in.readShort();
            frameCounts = new int[frameSetCount];
            frames = new int[frameSetCount][][];

            for (int i = 0; i < frameSetCount; i++) {
                frameCounts[i] = in.readShort();
                frames[i] = new int[frameCounts[i]][3];

                for (int j = 0; j < frameCounts[i]; j++) {
                    // Frame entries are signed shorts: a clip index, then x and y offsets, which
                    // may be negative.
                    frames[i][j][0] = in.readShort();
                    frames[i][j][1] = in.readShort();
                    frames[i][j][2] = in.readShort();
                }
            }

            // Part 4 : read animations
            animCount = in.readShort();
            animLengths = new int[animCount];
            animFrames = new int[animCount][];

            for (int i = 0; i < animCount; i++) {
                // Animation lengths and frame indices are unsigned bytes, so an animation has at
                // most 255 frames, and each frame names one of the first 256 frame sets.
                animLengths[i] = (0x000000FF & in.readByte());
                animFrames[i] = new int[animLengths[i]];

                for (int j = 0; j < animLengths[i]; j++) {
                    animFrames[i][j] = (0x000000FF & in.readByte());
                }
            }

            in.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
}
