/*
 * Plays whole games through the canvas with simulated keys: new and continued games, stage clears,
 * lost HP and lives, and the pause menu. Each test checks the Level, the save record and the
 * ranking that the game leaves behind. Every test begins with Harness.toMenu and reads state only
 * through the shared Harness.canvas. Changes that happen later, such as loading and stage-end
 * animations, are awaited with waitFor rather than asserted at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game from the menu, through the stages, to its end. */
public class PlayTest {

    /**
     * Called afresh at each check rather than cached, so every assertion reads whatever Level
     * Harness reports at that moment.
     */
    private static Level w() {
        return Harness.world();
    }

    @Test
    public void newGameLoadsStageOneIntoPlay() throws Exception {
        Harness.toMenu();
        // Two SELECT presses from the menu reach the new-game state, as the next line asserts.
        Harness.key(Harness.SELECT);
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_NEWGAME, Harness.canvas.gameState);
        Harness.waitFor("the loading screen's second part", () -> Harness.canvas.loadSequence == 1);
        Harness.waitFor("the stage in play", () -> Harness.canvas.gameState == BeetleCanvas.STATE_GAME);
        // A fresh game: stage 1, 8 lives, 3 HP, 3 charges, beetle at x 20.
        assertEquals(1, w().stage);
        assertEquals(8, w().lives);
        assertEquals(3, w().player.hitsLeft);
        assertEquals(3, w().player.charges);
        assertEquals(100, w().tiles[1][1]);
        assertEquals(20, w().player.x);
        // One step moves one cell, adding 20 to x (20 → 40).
        Harness.step(Harness.RIGHT);
        assertEquals(40, w().player.x);
    }

    @Test
    public void continueResumesTheSavedStageScoreAndLives() throws Exception {
        Harness.toMenu();
        // Seeds a flagged save as (flag, stage, score, lives, ranking); newGame(1) takes the
        // continue entry, which must load these instead of the defaults.
        Harness.canvas.rs.saveRecord(true, (byte) 2, 1234, 5, new long[5]);
        Harness.newGame(1);
        assertEquals(2, w().stage);
        assertEquals(1234, w().score);
        assertEquals(5, w().lives);
        assertEquals(16, w().cols);
    }

    @Test
    public void clearingStagesSavesTheNextAndTheLastOneWins() throws Exception {
        Harness.toMenu();
        Harness.newGame(0);
        // Harness.stage lays a small map into the live grid; here a mosquito sits between the
        // beetle and G.
        Harness.stage("#####",
                      "#@mG#",
                      "#####");
        // Stepping onto the mosquito rescues it for 100; the next RIGHT reaches G and ends the
        // stage, which is then awaited.
        Harness.step(Harness.RIGHT);
        assertEquals(100, w().score);
        Harness.key(Harness.RIGHT);
        Harness.waitFor("the stage-end animation", () -> w().reloading);
        Harness.waitFor("stage 2", () -> w().stage == 2 && !w().reloading);
        assertEquals(12, w().rows);
        assertEquals(16, w().cols);
        // After the clear, the save is flagged with stage 2, score 100 and 8 lives, the values a
        // continue resumes.
        assertTrue(Harness.canvas.rs.isAnyRecordFlagged());
        assertEquals(2, Harness.canvas.rs.getLastByte());
        assertEquals(100, Harness.canvas.rs.getLastLong());
        assertEquals(8, Harness.canvas.rs.getLastInt());

        // The beetle rescues the mosquito on its right, then walks back left past its start to G.
        Harness.stage("######",
                      "#G@m #",
                      "######");
        Harness.step(Harness.RIGHT);
        Harness.step(Harness.LEFT);
        Harness.key(Harness.LEFT);
        Harness.waitFor("the win screen", () -> Harness.canvas.gameState == BeetleCanvas.STATE_OVER);
        // Winning clears the save flag, so there is nothing left to continue.
        assertFalse(Harness.canvas.rs.isAnyRecordFlagged());
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_RANK, Harness.canvas.gameState);
        // The final 200 (two rescues at 100) tops the ranking.
        assertEquals(200, Harness.canvas.recordArray[0]);
    }

    @Test
    public void losingAllHpReplaysTheStageAndNoLivesLeftLoses() throws Exception {
        Harness.toMenu();
        // An unflagged save whose ranking already holds 500 and 300.
        Harness.canvas.rs.saveRecord(false, (byte) 1, 0, 0, new long[] { 500, 300, 0, 0, 0 });
        Harness.newGame(0);
        Harness.stage("#######",
                      "#@^^^ #",
                      "#######");
        // hp is the HP expected after each fire step (2, 1, 0); left copies it because the lambda
        // needs an effectively final variable.
        for (int hp = 2; hp >= 0; hp--) {
            Harness.step(Harness.RIGHT);
            final int left = hp;
            Harness.waitFor("an HP less", () -> w().player.hitsLeft == left);
        }
        // At zero HP the full stage is reloaded (12 rows) with HP back to 3, and one life is spent
        // (8 → 7).
        Harness.waitFor("the stage again", () -> w().rows == 12 && w().player.hitsLeft == 3);
        assertEquals(7, w().lives);
        assertEquals(1, w().stage);

        // Flags a save with score 250 and no lives; the pause menu's UP then SELECT returns to the
        // menu so that continue can load it.
        Harness.canvas.rs.saveRecord(true, (byte) 1, 250, 0, new long[] { 500, 300, 0, 0, 0 });
        Harness.key(Harness.SOFT_RIGHT);
        Harness.key(Harness.UP);
        Harness.key(Harness.SELECT);
        Harness.newGame(1);
        // With no lives left, the next HP loss ends the game instead of replaying the stage.
        assertEquals(0, w().lives);
        Harness.stage("#######",
                      "#@^^^ #",
                      "#######");
        for (int i = 0; i < 3; i++) {
            Harness.step(Harness.RIGHT);
        }
        Harness.waitFor("the lost screen", () -> Harness.canvas.gameState == BeetleCanvas.STATE_LOST);
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_RANK, Harness.canvas.gameState);
        // 250 is ranked below the seeded 500 and 300.
        assertEquals(500, Harness.canvas.recordArray[0]);
        assertEquals(300, Harness.canvas.recordArray[1]);
        assertEquals(250, Harness.canvas.recordArray[2]);
    }

    @Test
    public void pauseMenuContinuesRestartsAndGoesToTheMenu() throws Exception {
        Harness.toMenu();
        Harness.newGame(0);
        Harness.step(Harness.RIGHT);
        // SOFT_RIGHT pauses; a RIGHT press and a 300 ms wait must leave x unchanged.
        Harness.key(Harness.SOFT_RIGHT);
        int x = w().player.x;
        Harness.key(Harness.RIGHT);
        Thread.sleep(300);
        assertEquals(x, w().player.x);
        // SELECT on the first pause entry resumes, and a step moves one cell again.
        Harness.key(Harness.SELECT);
        Harness.step(Harness.RIGHT);
        assertEquals(x + 20, w().player.x);

        Harness.key(Harness.SOFT_RIGHT);
        // DOWN then SELECT restarts: x is back to 20, a life is spent, and the dug cell at row 1,
        // column 2 reads 5 again.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.SELECT);
        Harness.waitFor("the stage again", () -> !w().reloading && w().player.x == 20);
        assertEquals(7, w().lives);
        assertEquals(5, w().tiles[1][2]);

        // UP then SELECT goes to the main menu with its level and index both back to 0.
        Harness.key(Harness.SOFT_RIGHT);
        Harness.key(Harness.UP);
        Harness.key(Harness.SELECT);
        assertEquals(BeetleCanvas.STATE_MENU, Harness.canvas.gameState);
        assertEquals(0, Harness.canvas.mainmenuLevel);
        assertEquals(0, Harness.canvas.mainmenuIndex);
    }
}
