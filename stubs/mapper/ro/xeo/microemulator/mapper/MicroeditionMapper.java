// Stand-in for the ro.xeo.microemulator mapper library, which no registry serves:
// only the three members that BeetleJu calls, compiled into the MIDlet.
package ro.xeo.microemulator.mapper;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MicroeditionMapper {

    /** The named resource of the MIDlet's jar, whatever class is passed; it can be reset to its start. */
    public static InputStream getResourceAsStream(Class c, String name) throws IOException {
        InputStream in = MicroeditionMapper.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            out.write(b, 0, n);
        }
        in.close();
        return new java.io.ByteArrayInputStream(out.toByteArray());
    }

    /** Fills the whole array, or throws at the end of the stream. */
    public static void read(InputStream in, byte[] b) throws IOException {
        for (int off = 0; off < b.length;) {
            int n = in.read(b, off, b.length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
    }

    public static Image createImage(String name) throws IOException {
        return Image.createImage(name);
    }
}
