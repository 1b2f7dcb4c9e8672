/*
 * Loads an archive named by a single language character from the resources and serves its member
 * files as streams by name. The archive holds a 3-byte head, a short file count, one int length
 * per file, one length-prefixed name per file, and then all file contents back to back. The
 * contents are read whole into one byte array. openStream finds a name, wraps that file's slice of
 * the array in a stream and hands the stream to a RingCache. Loading errors are printed, not
 * rethrown.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import ro.xeo.microemulator.mapper.MicroeditionMapper;

public final class ResourcePack {
    private String     header;
    private int        fileCount;
    private int[]      fileOffsets;
    private int[]      fileLengths;
    private String[]   fileNames;
    private byte[]     fileData;
    private RingCache  cache;
    private char       language;
    private int        cacheSize;

    public ResourcePack (char language, int cacheSize) {
        this.language = language;

        DataInputStream in = null;
        try {
            in = new DataInputStream(MicroeditionMapper.getResourceAsStream("/".getClass(), "/" + language));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cacheSize = cacheSize;
        cache     = new RingCache(this.cacheSize);

        try {
            int lengthSum = 0,
                i         = 0;
            byte[] b = new byte[3];

            // FileHead
            MicroeditionMapper.read(in, b);
            
            header = new String(b);
            Logger.print("bin FileHead : "+header);

            fileCount = in.readShort();
            fileLengths = new int[fileCount];
            fileOffsets = new int[fileCount];
            fileNames   = new String[fileCount];
            
            for (i = 0; i < fileCount; i++) {
                fileLengths[i] = in.readInt();
                lengthSum      += fileLengths[i];
                // Offsets are running sums: lengths 10, 5 and 8 give offsets 0, 10 and 15 and a
                // total of 23.
                fileOffsets[i] = lengthSum - fileLengths[i];
            }

            for (i = 0; i < fileCount; i++) {
                // A signed length byte comes before each name.
                b = new byte[in.readByte()];
                MicroeditionMapper.read(in, b);
                
                fileNames[i] = new String(b);
            }
            
            fileData = new byte[lengthSum];
            MicroeditionMapper.read(in, fileData);
            
            in.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
 
    /**
     * Searches linearly and returns the first matching index, or -1.
     */
    private int indexOf (String filename) {
        int i = 0;

        for (; i < fileCount; i++) {
            if (fileNames[i].equals(filename)) {
                return i;
            }
        }

        return -1;
    }

    public final DataInputStream openStream (String filename) {
        int             index;
        DataInputStream stream = null;

    	// A stream already in the cache is returned before any archive lookup.
    	stream = (DataInputStream) cache.get(filename);
        
        if (stream != null) {
            return stream;
        }

        index = indexOf(filename);

        if (index >= 0) {
            stream = new DataInputStream(new ByteArrayInputStream(fileData, fileOffsets[index],
                                         fileLengths[index]));
            cache.put(stream, "" + language + filename);

            return stream;
        }

        // An unknown name gives null.
        return null;
    }
}
