import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots the real GameMIDlet headless in this JVM and drives it by keys. */
final class Harness {
    // the emulator's key codes: arrows, select, soft keys
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7;

    static GameMIDlet midlet;
    static BeetleCanvas canvas;

    static GameMIDlet boot(String... options) throws Exception {
        // The MIDlet current before booting is kept, so the wait below can tell the newly started
        // one apart from the one left by an earlier boot.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<>();
        args.add("--appclassloader");
        args.add("system");
        for (String o : options) {
            args.add(o);
        }
        // Record stores are in memory unless the caller passes its own --rms, so each boot starts
        // with empty stores by default.
        if (!args.contains("--rms")) {
            args.add("--rms");
            args.add("memory");
        }
        args.add("GameMIDlet");
        // a phone runs one GameMIDlet, this JVM one after another: each gets a status item of its own
        if (midlet != null) {
            GameMIDlet.statusItem = new javax.microedition.lcdui.StringItem("", "");
        }
        Headless.main(args.toArray(new String[0]));
        // Done only once the current MIDlet is a new GameMIDlet and the display shows a screen;
        // the fields read next come from that instance.
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
                && MIDletBridge.getCurrentMIDlet() != before && display().getCurrent() != null);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.mainCanvas;
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 30 s; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until the display has handled every event posted before. */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues behind every event already posted, so the latch opens only after
        // they have all run.
        display().getDisplay().callSerially(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) throws InterruptedException {
        display().keyReleased(key);
        sync();
    }

    static void key(int key) throws InterruptedException {
        press(key);
        release(key);
    }

    /** Boots and goes logo, music question (answered no), cover, main menu. */
    static void toMenu() throws Exception {
        boot();
        waitFor("the music question", () -> canvas.gameState == BeetleCanvas.STATE_MUSIC);
        // DOWN then SELECT answers the music question with its second choice; the next SELECT
        // passes the cover.
        key(DOWN);
        key(SELECT);
        key(SELECT);
        assertTrue(canvas.gameState == BeetleCanvas.STATE_MENU);
    }

    /** From the main menu: New game, then its first item, until stage 1 is in play. */
    static void newGame(int item) throws Exception {
        key(SELECT);
        for (int i = 0; i < item; i++) {
            key(DOWN);
        }
        key(SELECT);
        waitFor("the stage in play", () -> canvas.gameState == BeetleCanvas.STATE_GAME);
    }

    static Level world() {
        return canvas.world;
    }

    /** Lays a small stage into the live grid (cell codes, as in the stage data) and starts it as the game does. */
    static void stage(String... rows) {
        // The grid is swapped under the lock on canvas.thrdGame, so code holding that lock never
        // sees rows, cols and the arrays out of step.
        synchronized (canvas.thrdGame) {
            Level w = canvas.world;
            w.rows = rows.length;
            // The width comes from the first row alone; a shorter row later throws
            // StringIndexOutOfBoundsException.
            w.cols = rows[0].length();
            w.tiles = new int[w.rows][w.cols];
            w.types = new int[w.rows][w.cols];
            for (int r = 0; r < w.rows; r++) {
                for (int c = 0; c < w.cols; c++) {
                    // Both grids start from the same code for each cell.
                    w.tiles[r][c] = w.types[r][c] = code(rows[r].charAt(c));
                }
            }
            // Actors and HUD are rebuilt from the new grid before the stage is started.
            w.initActors();
            w.initHud();
            w.startStage(w.stage);
        }
    }

    private static int code(char ch) {
        String keys = "abcdef", items = "ABCDEF";
        if (keys.indexOf(ch) >= 0) {
            // 'a' to 'f' give 19 to 24 and 'A' to 'F' give 25 to 30, so 'c' is 21 and 'C' is 27.
            return 19 + keys.indexOf(ch);
        }
        if (items.indexOf(ch) >= 0) {
            return 25 + items.indexOf(ch);
        }
        switch (ch) {
            case '#': return 1;
            case '.': return 5;
            case ' ': return 0;
            case 'o': return 11;
            case '*': return 15;
            case 'm': return 32;
            case 'h': return 34;
            case 'y': return 36;
            case '+': return 38;
            case 'G': return 39;
            case '-': return 49;
            case 'p': return 50;
            case 'P': return 53;
            case '^': return 59;
            case 'w': return 90;
            case '@': return 100;
            // Any character not listed is rejected rather than laid as an empty cell.
            default: throw new IllegalArgumentException("no code for " + ch);
        }
    }

    /** One step: a tap of the key, then the beetle at rest again. */
    static void step(int key) throws InterruptedException {
        // The tap is sent only once moveSteps is 0 and state is below 15; the step counts as done
        // once moveSteps is 0 and direction is 0 again.
        waitFor("the beetle at rest", () -> world().player.moveSteps == 0 && world().player.state < 15);
        key(key);
        waitFor("the step", () -> world().player.moveSteps == 0 && world().player.direction == 0);
    }
}
