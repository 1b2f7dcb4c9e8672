/*
 * Drives the booted game through its start screens and menu with emulated keys, checking canvas
 * fields after each key. It covers the way from logo to menu, music on and off, menu wrapping,
 * paged help and credits, the rank table and quitting, and it lays out PagedText directly in one
 * test. Harness.key waits until the display has handled the key, so the asserts right after it see
 * its effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the menu's screens, through the MIDlet booted headless. */
public class MenuTest {

    /**
     * Menu.mid starts asynchronously, so tests poll this through waitFor.
     */
    private static boolean playing() {
        BeetleCanvas c = Harness.canvas;
        return c.mp.player != null && c.mp.player.getState() == Player.STARTED;
    }

    @Test
    public void startGoesThroughLogoMusicQuestionAndCoverToTheMenu() throws Exception {
        Harness.boot();
        BeetleCanvas c = Harness.canvas;
        assertEquals(BeetleCanvas.STATE_LOGO, c.gameState);
        assertTrue(Harness.display().getCurrent() == c);
        Harness.waitFor("the music question", () -> c.gameState == BeetleCanvas.STATE_MUSIC);
        // DOWN then SELECT answers no; the cover then leaves on any key, LEFT here.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_ANYKEY, c.gameState);
        Harness.key(Harness.LEFT);
        assertEquals(BeetleCanvas.STATE_MENU, c.gameState);
        assertEquals(0, c.mainmenuIndex);
    }

    @Test
    public void musicQuestionAndMenuItemStartAndStopTheMusic() throws Exception {
        Harness.boot();
        BeetleCanvas c = Harness.canvas;
        Harness.waitFor("the music question", () -> c.gameState == BeetleCanvas.STATE_MUSIC);
        // SELECT answers yes. Then the cover is passed, two DOWNs reach item 2, and each SELECT
        // there toggles music.
        Harness.key(Harness.SELECT);
        assertTrue(c.musicOn);
        Harness.waitFor("Menu.mid playing", MenuTest::playing);
        Harness.key(Harness.SELECT);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.SELECT);
        assertFalse(c.musicOn);
        assertFalse(playing());
        Harness.key(Harness.SELECT);
        assertTrue(c.musicOn);
        Harness.waitFor("Menu.mid playing again", MenuTest::playing);
    }

    @Test
    public void menuWrapsBothWays() throws Exception {
        Harness.toMenu();
        BeetleCanvas c = Harness.canvas;
        // Level 0 has six items: UP from 0 wraps to 5, and DOWN goes back to 0. Level 1 has two,
        // so UP from 0 gives 1, and SOFT_RIGHT returns to level 0.
        Harness.key(Harness.UP);
        assertEquals(5, c.mainmenuIndex);
        Harness.key(Harness.DOWN);
        assertEquals(0, c.mainmenuIndex);
        Harness.key(Harness.SELECT);
        assertEquals(1, c.mainmenuLevel);
        Harness.key(Harness.UP);
        assertEquals(1, c.mainmenuIndex);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(0, c.mainmenuLevel);
        assertEquals(BeetleCanvas.STATE_MENU, c.gameState);
    }

    @Test
    public void helpTurnsPagesAndGoesBack() throws Exception {
        Harness.toMenu();
        BeetleCanvas c = Harness.canvas;
        // Help is item 1. Pages count from 1, LEFT on page 1 stays put, and page 2 starts at line
        // linesPerPage. pagenum more RIGHTs stop at the last page.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_HELP, c.gameState);
        PagedText pt = c.pagedText;
        assertTrue(pt.pagenum > 1);
        assertEquals(1, pt.page_index);
        Harness.key(Harness.LEFT);
        assertEquals(1, pt.page_index);
        Harness.key(Harness.RIGHT);
        assertEquals(2, pt.page_index);
        assertEquals(pt.lineBuffer.elementAt(pt.linesPerPage), pt.page[0]);
        for (int i = 0; i < pt.pagenum; i++) {
            Harness.key(Harness.RIGHT);
        }
        assertEquals(pt.pagenum, pt.page_index);
        Harness.key(Harness.LEFT);
        assertEquals(pt.pagenum - 1, pt.page_index);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(BeetleCanvas.STATE_MENU, c.gameState);
    }

    @Test(timeout = 10000)
    public void pagedTextPutsAWordWiderThanTheLineOnALineOfItsOwn() {
        // The timeout guards against endless layout. A word wider than the line gets its own line,
        // and '$' breaks a line, so " " + site keeps the space that came before it.
        String site = "www.sample-games.example/beetleju";
        PagedText pt = new PagedText();
        pt.layout("Please visit " + site, null, BeetleCanvas.WIDTH, BeetleCanvas.HEIGHT, 15, 36, 14, 24);
        assertEquals(2, pt.lineBuffer.size());
        assertEquals("Please visit ", pt.lineBuffer.elementAt(0));
        assertEquals(site, pt.lineBuffer.elementAt(1));
        pt.layout("Web: " + site + "$All rights reserved$", null, BeetleCanvas.WIDTH, BeetleCanvas.HEIGHT, 15, 36, 14, 24);
        assertEquals(" " + site, pt.lineBuffer.elementAt(1));
        assertEquals("All rights reserved", pt.lineBuffer.lastElement());
    }

    @Test
    public void creditsOpenOnOnePageAndGoBack() throws Exception {
        Harness.toMenu();
        BeetleCanvas c = Harness.canvas;
        // Credits are item 4 and fit one page, so RIGHT stays on page 1.
        for (int i = 0; i < 4; i++) {
            Harness.key(Harness.DOWN);
        }
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_CREDIT, c.gameState);
        assertEquals(1, c.pagedText.pagenum);
        Harness.key(Harness.RIGHT);
        assertEquals(1, c.pagedText.page_index);
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(BeetleCanvas.STATE_MENU, c.gameState);
    }

    @Test
    public void rankShowsTheStoredScores() throws Exception {
        Harness.toMenu();
        BeetleCanvas c = Harness.canvas;
        // Scores are stored directly before rank (item 3) opens, and the screen must list them in
        // order.
        long[] best = { 900, 700, 450, 120, 5 };
        c.rs.saveRecord(false, (byte) 1, 0, 8, best);
        for (int i = 0; i < 3; i++) {
            Harness.key(Harness.DOWN);
        }
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_RANK, c.gameState);
        for (int i = 0; i < best.length; i++) {
            assertEquals(best[i], c.recordArray[i]);
        }
        Harness.key(Harness.SOFT_RIGHT);
        assertEquals(BeetleCanvas.STATE_MENU, c.gameState);
    }

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        Harness.toMenu();
        GameMIDlet m = Harness.midlet;
        // UP from 0 wraps to the last item. Only a press is sent, with no sync, and the test waits
        // for the current MIDlet to change.
        Harness.key(Harness.UP);
        Harness.display().keyPressed(Harness.SELECT);
        Harness.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != m);
    }
}
