/*
 * Checks single play rules, each on a small map that Harness.stage lays over the grid of a new
 * game made before every test. Each test drives the beetle with steps and keys. It then waits for
 * the resulting tile values, sprites, score, HP and flags, because falls, blasts and openings
 * happen over time rather than at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Play: each rule on a small stage laid into the live grid of a new game. */
public class WorldTest {

    private static Level w() {
        return Harness.world();
    }

    /**
     * Indexes tiles[row][col], row first, so cell(1, 3) is the fourth character of the second map
     * string.
     */
    private static int cell(int row, int col) {
        return w().tiles[row][col];
    }

    /**
     * Runs before each test, so every map starts from the new-game defaults of 3 HP and 3 charges.
     */
    @Before
    public void newGame() throws Exception {
        Harness.toMenu();
        Harness.newGame(0);
    }

    @Test
    public void theBeetleDigsEarth() throws Exception {
        Harness.stage("#####",
                      "#@..#",
                      "#####");
        Harness.step(Harness.RIGHT);
        // The cell left behind reads 0, the beetle's cell reads 100, and the earth not yet reached
        // keeps 5.
        assertEquals(0, cell(1, 1));
        assertEquals(100, cell(1, 2));
        assertEquals(5, cell(1, 3));
    }

    @Test
    public void aBombBlastClearsEarthAndStonesButSparesWalls() throws Exception {
        Harness.stage("#########",
                      "#   o#  #",
                      "#   .@  #",
                      "#   ....#",
                      "#########");
        // SELECT lays a bomb on the beetle's cell (2, 5); isClear turns true there and one charge
        // is used (3 → 2).
        Harness.key(Harness.SELECT);
        Harness.waitFor("the bomb laid", () -> w().isClear(2, 5));
        assertEquals(2, w().player.charges);
        // Two steps right take the beetle to column 7, two cells from the bomb.
        Harness.step(Harness.RIGHT);
        Harness.step(Harness.RIGHT);
        Harness.waitFor("the blast", () -> cell(1, 4) == 0 && cell(3, 5) == 0);
        assertEquals(0, cell(2, 4));
        assertEquals(0, cell(3, 4));
        assertEquals(0, cell(3, 6));
        // The blast clears the cells one step around the bomb, diagonals included, while the wall
        // at (1, 5) keeps 1 and the earth at (3, 7), two columns off, keeps 5.
        assertEquals(1, cell(1, 5));
        assertEquals(5, cell(3, 7));
        assertFalse(w().isClear(2, 5));
        // The stone blown loose stays in the sprite list for a while; the beetle, two cells away,
        // keeps all 3 HP.
        Harness.waitFor("the stone gone", () -> w().sprites.isEmpty());
        assertEquals(3, w().player.hitsLeft);
    }

    @Test
    public void stonesFollowTheBeetleOutFromUnderThemHurtHimAndExplosiveOnesBlast() throws Exception {
        Harness.stage("#####",
                      "#.o.#",
                      "#.@.#",
                      "#...#",
                      "#####");
        // Stepping aside lets the stone fall into (2, 2), which then reads 11, with one sprite
        // left and no HP lost.
        Harness.step(Harness.RIGHT);
        Harness.waitFor("the stone fallen", () -> cell(2, 2) == 11 && cell(1, 2) == 0);
        assertEquals(1, w().sprites.size());
        assertEquals(3, w().player.hitsLeft);

        Harness.stage("#####",
                      "#.o.#",
                      "#.@.#",
                      "#...#",
                      "#...#",
                      "#####");
        // Stepping down keeps the beetle right under the falling stone, which costs him one HP.
        Harness.step(Harness.DOWN);
        Harness.waitFor("the stone fallen", () -> cell(2, 2) == 11 && cell(1, 2) == 0);
        Harness.waitFor("the beetle hurt", () -> w().player.hitsLeft == 2);

        // An explosive stone '*' blasts where it lands, clearing (2, 2) and its neighbours and
        // leaving no sprite.
        Harness.stage("#####",
                      "#.*.#",
                      "#.@.#",
                      "#...#",
                      "#...#",
                      "#####");
        Harness.step(Harness.DOWN);
        Harness.waitFor("the stone blasted", () -> cell(2, 1) == 0 && cell(3, 1) == 0);
        assertEquals(0, cell(2, 2));
        assertTrue(w().sprites.isEmpty());
        Harness.waitFor("the beetle hurt", () -> w().player.hitsLeft == 2);
    }

    @Test
    public void aFlyswatterAttacksAndABlastKillsIt() throws Exception {
        Harness.stage("#####",
                      "#@w##",
                      "#####");
        // The flyswatter next to the beetle attacks with no input, taking one HP.
        Harness.waitFor("the attack", () -> w().player.hitsLeft == 2);
        Harness.waitFor("the beetle up again", () -> w().player.state == 4);
        // The bomb is laid beside the flyswatter and kills it, but the beetle, who does not move
        // away, loses another HP.
        Harness.key(Harness.SELECT);
        Harness.waitFor("the flyswatter gone", () -> cell(1, 2) == 0);
        Harness.waitFor("the beetle hurt by the blast", () -> w().player.hitsLeft == 1);
    }

    @Test
    public void rescuingAMosquitoScoresAndKillingOneCosts() throws Exception {
        Harness.stage("########",
                      "#@m m..#",
                      "########");
        // Score 150 before the rescue, so a rescue shows as +100 and the later kill shows as a
        // return to 150.
        w().score = 150;
        Harness.step(Harness.RIGHT);
        assertEquals(250, w().score);
        assertEquals(1, w().player.rescued);
        Harness.step(Harness.RIGHT);
        // The bomb goes on (1, 3), next to the second mosquito at (1, 4), before the beetle walks
        // two cells left.
        Harness.key(Harness.SELECT);
        Harness.waitFor("the bomb laid", () -> w().isClear(1, 3));
        Harness.step(Harness.LEFT);
        Harness.step(Harness.LEFT);
        Harness.waitFor("the mosquito killed", () -> w().score == 150);
        assertEquals(0, cell(1, 4));
        Harness.waitFor("the beetle hurt", () -> w().player.hitsLeft == 2);
    }

    @Test
    public void itemsTakeEffect() throws Exception {
        Harness.stage("########",
                      "#@hy+^ #",
                      "########");
        // h raises HP to 4, y gives 50 points, + adds a charge (3 → 4), and fire ^ burns one HP
        // back to 3.
        Harness.step(Harness.RIGHT);
        assertEquals(4, w().player.hitsLeft);
        Harness.step(Harness.RIGHT);
        assertEquals(50, w().score);
        Harness.step(Harness.RIGHT);
        assertEquals(4, w().player.charges);
        Harness.step(Harness.RIGHT);
        Harness.waitFor("the fire burnt", () -> w().player.hitsLeft == 3);
    }

    @Test
    public void aKeyOpensTheLockOfItsColour() throws Exception {
        Harness.stage("#######",
                      "#@A.ab#",
                      "#######");
        // Taking key A sets keyFlag19 and opens lock a without a touch, while lock b keeps 20; the
        // beetle then walks through to x 80 (column 4 × 20).
        Harness.step(Harness.RIGHT);
        assertTrue(w().keyFlag19);
        Harness.waitFor("the lock open", () -> cell(1, 4) == 0);
        assertEquals(20, cell(1, 5));
        Harness.step(Harness.RIGHT);
        Harness.step(Harness.RIGHT);
        assertEquals(80, w().player.x);
    }

    @Test
    public void aButtonOpensItsBoxesAndWalkingOutShutsThem() throws Exception {
        Harness.stage("#######",
                      "#@pP. #",
                      "#######");
        // The beetle stands on button p; SELECT turns box P from 53 to 56 and sets gateA, so he
        // can walk into the box cell (x 60). Leaving it clears gateA and shuts the box again.
        Harness.step(Harness.RIGHT);
        Harness.key(Harness.SELECT);
        Harness.waitFor("the box open", () -> cell(1, 3) == 56);
        assertTrue(w().gateA);
        Harness.step(Harness.RIGHT);
        assertEquals(60, w().player.x);
        Harness.step(Harness.RIGHT);
        assertFalse(w().gateA);
        Harness.waitFor("the box shut", () -> cell(1, 3) == 53);
    }

    @Test
    public void aTubeCarriesTheBeetleToItsOtherEnd() throws Exception {
        Harness.stage("#######",
                      "#@-- .#",
                      "#######");
        // RIGHT is held until the beetle enters the tube state 15, then released. He still travels
        // to x 80, and moveSteps 0 marks the move finished, where his cell reads 100.
        Harness.press(Harness.RIGHT);
        Harness.waitFor("the beetle in the tube", () -> w().player.state == 15);
        Harness.release(Harness.RIGHT);
        assertEquals(0, cell(1, 1));
        Harness.waitFor("the far end", () -> w().player.x == 80 && w().player.moveSteps == 0);
        assertEquals(100, cell(1, 4));
    }
}
