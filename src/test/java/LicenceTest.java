/*
 * Boots the game headless with a temporary JAD and checks the licence screen at start: a rental
 * check against a local server from RentalServer, a rental check with nothing listening, and trial
 * dates long past or after today. Each test waits for the status form, then checks its title, its
 * commands (found by label through reflection) and record 1 of the "check" store. user.home points
 * to a new temp directory so file record stores persist between boots in one test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** The rental (TYPE=TCC) and trial (TYPE=FET) checks at start, with JAD properties. */
public class LicenceTest {
    static {
        try {
            // the emulator's file record stores go under this home, so a second start sees the first one's
            System.setProperty("user.home", Files.createTempDirectory("beetleju").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the gameid line and then each property as given, "Key: value", and returns the path
     * for --propertiesjad.
     */
    private static String jad(String... properties) throws IOException {
        File f = File.createTempFile("beetleju", ".jad");
        FileWriter out = new FileWriter(f);
        out.write("gameid: beetleju\n");
        for (String p : properties) {
            out.write(p + "\n");
        }
        out.close();
        return f.getPath();
    }

    /**
     * Binds port 0 to learn a free port, then closes it; nothing listens there afterwards unless a
     * server is started on it.
     */
    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Asserts that the current screen is a Form with the status title.
     */
    private static Form statusForm() {
        Displayable d = Harness.display().getCurrent();
        assertTrue("the status form, not " + d, d instanceof Form);
        assertEquals("檢查月租", d.getTitle());
        return (Form) d;
    }

    /** The commands on a screen (MIDP has no public getter; the emulator's Displayable keeps them). */
    private static Vector commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when no command has the label, and tests use that to assert absence.
     */
    private static Command command(Displayable d, String label) {
        Vector cs = commands(d);
        for (int i = 0; i < cs.size(); i++) {
            Command c = (Command) cs.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Opens without create, so the store must already exist.
     */
    private static byte[] checkRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("check", false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        return b;
    }

    @Test
    public void rentalRefusedByTheServerShowsQuitAndRentalAndQuitExits() throws Exception {
        int port = freePort();
        HttpServer server = RentalServer.start(port);
        try {
            GameMIDlet m = Harness.boot("--propertiesjad", jad("TYPE: TCC", "URL_CHECK: http://localhost:" + port + "/check"));
            // Two commands mark the refusal form. After 500 ms the form is still current and the
            // canvas hidden, so the game did not go on; the exit command then destroys the MIDlet.
            Harness.waitFor("the refusal", () -> commands(Harness.display().getCurrent()).size() == 2);
            Form f = statusForm();
            assertTrue(command(f, "離開") != null);
            assertTrue(command(f, "去月租網") != null);
            assertTrue(command(f, "取消") == null);
            Thread.sleep(500);
            assertTrue(Harness.display().getCurrent() == f);
            assertFalse(Harness.canvas.isShown());
            Harness.display().commandAction(command(f, "離開"), f);
            Harness.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != m);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rentalWithNoServerShowsTheConnectionError() throws Exception {
        Harness.boot("--propertiesjad", jad("TYPE: TCC", "URL_CHECK: http://localhost:" + freePort() + "/check"));
        // A retry command marks the error form, and its text must contain the exception's
        // description.
        Harness.waitFor("the error", () -> command(Harness.display().getCurrent(), "重試") != null);
        Form f = statusForm();
        String text = ((StringItem) f.get(0)).getText();
        assertTrue(text, text.contains("Exception"));
        assertTrue(command(f, "離開") != null);
    }

    @Test
    public void trialLongExpiredIsRefusedAndStaysRefused() throws Exception {
        // File record stores keep the record, so a second boot dated today is still refused and
        // the record stays {1, 0, 2}.
        Harness.boot("--rms", "file", "--propertiesjad", jad("TYPE: FET", "DL_DATE: 20090101"));
        Harness.waitFor("the refusal", () -> command(Harness.display().getCurrent(), "離開") != null);
        assertTrue(command(statusForm(), "去月租網") != null);
        assertArrayEquals(new byte[] { 1, 0, 2 }, checkRecord());

        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Harness.boot("--rms", "file", "--propertiesjad", jad("TYPE: FET", "DL_DATE: " + today));
        Harness.waitFor("the refusal again", () -> command(Harness.display().getCurrent(), "離開") != null);
        assertArrayEquals(new byte[] { 1, 0, 2 }, checkRecord());
        assertFalse(Harness.canvas.isShown());
    }

    @Test
    public void trialDownloadedAfterTodayIsRefused() throws Exception {
        // A memory store starts empty, so this refusal and its record come from the future date
        // alone.
        Harness.boot("--propertiesjad", jad("TYPE: FET", "DL_DATE: 20991231"));
        Harness.waitFor("the refusal", () -> command(Harness.display().getCurrent(), "離開") != null);
        assertArrayEquals(new byte[] { 1, 0, 2 }, checkRecord());
    }
}
