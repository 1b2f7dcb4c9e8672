/*
 * Runs one stage of a tile-grid game. It loads images and animation tables, reads a stage grid of
 * byte codes, and turns the special codes into object lists. Each tick it advances the player,
 * rocks and fused sprites, blasts, walkers, locks, boxes, mosquitoes and pickups, and it paints
 * them over a scrolled 176x176 view with a status bar below. The tiles grid is the shared state:
 * objects read and write codes there, and code 100 stands for the player, which startStage writes
 * at the start cell. Setup calls loadImages, initData and initSprites, then loadMap, initActors,
 * initHud and startStage; endStage reruns the last four.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

    // 关卡数据
    int     stage, score, lives;
    /**
     * tiles holds each cell's live code and changes during play; this class writes types only in
     * loadMap, where it gets the same codes.
     */
    int[][] tiles, types;
    /**
     * Cells are 20 pixels square, so the map spans cols*20 by rows*20 pixels.
     */
    int     rows, cols;
    /**
     * Pixel offset of the view's top-left corner, subtracted from every draw position.
     */
    int     scrollX, scrollY;

    // 动画
    AnimationPlayer anim, endAnim, leadSprite, trailSprite;
    AnimationData   bombData;
    Image[]         bmBomb;

    /**
     * reloading holds game logic and play keys while endAnim runs; finished makes endStage go to
     * the lost screen instead of reloading.
     */
    boolean reloading, finished;
    Player player;
    /**
     * sprites gets codes 11 and 15 from initActors, and update and draw treat type 33 as a fused
     * sprite with a 40-tick timer.
     */
    Vector  actors, entities, sprites;
    /**
     * update opens boxes of kind 53 on gateA, 54 on gateB and any other kind on gateC; startStage
     * resets all three.
     */
    boolean gateA, gateB, gateC;
    /**
     * Set by picking up codes 25 to 30 in that order; startStage clears them.
     */
    boolean keyFlag19, keyFlag20, keyFlag21, keyFlag22, keyFlag23, keyFlag24;

    private BeetleCanvas  canvas;
    private Random        random;
    private ResourcePack  pack;
    /**
     * Shared by every Level and filled only by cropRegion.
     */
    private static RingCache mirrors = new RingCache(16);

    private Image   bmTiles;
    private Image[] bmBeetle, bmFly, bmMosquito, bmBlast, bmLock, bmButton, bmBox, bmEnd;
    private AnimationData beetleData, flyData, mosquitoData, blastData, lockData, buttonData, boxData, endData;

    /**
     * walkers come from code 90, locks from 19-24, mosquitoes from 32 and items from the pickup
     * codes; blasts holds live explosions.
     */
    private Vector  walkers, blasts, locks, mosquitoes, items;
    /**
     * Exit for code 39; with several, the last one scanned wins, and with none it stays null and
     * the stage cannot be cleared.
     */
    private Marker  gate;
    /**
     * bombs comes from the map header and goes to the Player; pauseIndex is the pause row, 0 to 2.
     */
    private int     bombs, mosquitoCount, pauseIndex;
    /**
     * Set only on reaching the exit, and tells endStage whether to advance.
     */
    private boolean paused, cleared;

    public Level(BeetleCanvas canvas) {
        this.canvas = canvas;
        random = new Random();
        pack = new ResourcePack('e', 8);
    }

    /**
     * One image per animation, loaded from /game/<name>.png.
     */
    private Image[] frames(String name) {
        return new Image[] { canvas.loadImage("/game/" + name + ".png") };
    }

    /**
     * Each table is read from <name>.bin inside the pack.
     */
    private AnimationData data(String name) {
        AnimationData d = new AnimationData();
        d.load(pack.openStream(name + ".bin"));
        return d;
    }

    public final void loadImages() {
        bmTiles = canvas.loadImage("/game/tiles.png");
        bmBeetle = frames("beetle");
        bmFly = frames("fly");
        bmMosquito = frames("mosquito");
        bmBomb = frames("bomb");
        bmBlast = frames("blast");
        bmLock = frames("lock");
        bmButton = frames("button");
        bmBox = frames("box");
        bmEnd = frames("end");
    }

    public final void initData() {
        beetleData = data("beetle");
        flyData = data("fly");
        mosquitoData = data("mosquito");
        bombData = data("bomb");
        blastData = data("blast");
        lockData = data("lock");
        buttonData = data("button");
        boxData = data("box");
        endData = data("end");
    }

    public final void initSprites() {
        // anim is the one hurt switches to animation 10; endAnim plays while reloading.
        anim = new AnimationPlayer(beetleData, bmBeetle, 0);
        endAnim = new AnimationPlayer(endData, bmEnd, 0);
        leadSprite = new AnimationPlayer(beetleData, bmBeetle, 0);
        trailSprite = new AnimationPlayer(mosquitoData, bmMosquito, 0);
    }

    // 地图: 行数, 列数, 炸弹数, 然后每格一个字节
    public final void loadMap(int stage) {
        // Errors are printed and swallowed, so fields keep what was set before the failure;
        // failing at the first read leaves the previous stage's grid in place.
        try {
            DataInputStream in = pack.openStream("map" + stage);
            // Header bytes are read signed, so rows, cols and bombs must each be at most 127.
            rows = in.readByte();
            cols = in.readByte();
            bombs = in.readByte();
            tiles = new int[rows][cols];
            types = new int[rows][cols];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Codes are 0 to 255 in row-major order, so byte r*cols+c fills cell (r, c).
                    tiles[r][c] = types[r][c] = in.readUnsignedByte();
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Argument order differs by class: Sprite, Trigger, Unit, Actor and Marker get (c, r), while
     * Entity, Box and Walker get (r, c).
     */
    public final void initActors() {
        actors = new Vector();
        entities = new Vector();
        sprites = new Vector();
        walkers = new Vector();
        blasts = new Vector();
        locks = new Vector();
        mosquitoes = new Vector();
        items = new Vector();
        // Reset here so a map without code 39 leaves no exit from the last stage.
        gate = null;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int code = tiles[r][c];
                if (code == 11 || code == 15) {
                    sprites.addElement(new Sprite(this, c, r, code, null, null));
                } else if (code >= 19 && code <= 24) {
                    locks.addElement(new Trigger(this, c, r, code, lockData, bmLock));
                } else if ((code >= 25 && code <= 30) || (code >= 34 && code <= 38) || code == 59) {
                    items.addElement(new Unit(this, c, r, code));
                } else if (code == 32) {
                    mosquitoes.addElement(new Actor(this, c, r, code, mosquitoData, bmMosquito));
                } else if (code == 39) {
                    gate = new Marker(this, c, r, code);
                } else if (code >= 50 && code <= 52) {
                    entities.addElement(new Entity(this, r, c, code, buttonData, bmButton));
                } else if (code >= 53 && code <= 55) {
                    actors.addElement(new Box(this, r, c, code, boxData, bmBox));
                } else if (code == 90) {
                    walkers.addElement(new Walker(this, r, c, 3, flyData, bmFly));
                } else if (code == 100) {
                    // The start is packed as one index; row 2, col 5 with 12 columns gives 29. If
                    // no cell holds 100, player keeps its earlier object.
                    player = new Player(this, bombs, r * cols + c);
                }
            }
        }
    }

    // 需要救出的蚊子数
    public final void initHud() {
        // Matches mosquitoes.size() right after initActors, but stays fixed while that list
        // shrinks.
        mosquitoCount = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (tiles[r][c] == 32) {
                    mosquitoCount++;
                }
            }
        }
    }

    /**
     * Needs initActors first for player and cols. Index 29 with 12 columns unpacks to col 5, row
     * 2, and 100 is written there.
     */
    public final void startStage(int stage) {
        gateA = gateB = gateC = false;
        keyFlag19 = keyFlag20 = keyFlag21 = keyFlag22 = keyFlag23 = keyFlag24 = false;
        paused = false;
        reloading = false;
        cleared = false;
        player.setPosition(player.startPos % cols, player.startPos / cols);
        tiles[player.startPos / cols][player.startPos % cols] = 100;
        // Keeps the player about 75 px from the left and 90 px from the top, clamped to the map;
        // with 20 columns the maximum is 224, so x=300 gives 225, clamped to 224. Maps narrower
        // than 176 px get 0.
        scrollX = Math.max(0, Math.min(player.x - 75, cols * 20 - 176));
        scrollY = Math.max(0, Math.min(player.y - 90, rows * 20 - 176));
    }

    public final int randomInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Returns true when a type-33 sprite sits in that cell.
     */
    public final boolean isClear(int row, int col) {
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.type == 33 && s.row == row && s.col == col) {
                return true;
            }
        }
        return false;
    }

    // 甲虫受伤
    private void hurt() {
        // States 17 and 18 ignore further hurts, so several hits in one tick count once.
        if (player.state != 17 && player.state != 18) {
            player.state = 17;
            player.moving = false;
            anim.setAnimation(10, 1);
        }
    }

    /**
     * Starts an explosion at its first frame; active stays true until damage is applied once at
     * frame 9.
     */
    private void blast(int row, int col) {
        Tile t = new Tile(this, row, col, blastData, bmBlast);
        t.state = 0;
        t.active = true;
        t.sprite.setAnimation(0, 1);
        blasts.addElement(t);
    }

    public final void update() {
        if (paused) {
            return;
        }
        if (reloading) {
            // When animation 0 of endAnim reaches its last frame, endStage runs on this tick
            // instead of another update.
            if (endAnim.frameIndex == endData.animFrames[0].length - 1) {
                endStage();
            } else {
                endAnim.update();
            }
            return;
        }
        // The player goes first, so the checks below see its new cell.
        player.update();

        // 管道: 静止时推向相邻的管道
        if (player.state <= 8 && player.moveSteps == 0 && player.moving) {
            int r = player.y / 20, c = player.x / 20, tube = 0, mode = 0;
            switch (player.direction) {
                case 1: tube = tiles[r - 1][c]; mode = 16; break;
                case 2: tube = tiles[r + 1][c]; mode = 10; break;
                case 3: tube = tiles[r][c - 1]; mode = 5; break;
                case 4: tube = tiles[r][c + 1]; mode = 6; break;
            }
            if (tube >= 44 && tube <= 49) {
                player.state = 15;
                player.nextMode = mode;
                player.waitTicks = 0;
                tiles[r][c] = 0;
            }
        }

        // 炸弹和石头
        for (int i = sprites.size() - 1; i >= 0; i--) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.type == 33) {
                // dirty restarts the timer, so re-marking a fused sprite resets its 40-tick count.
                if (s.dirty) {
                    s.dirty = false;
                    s.active = true;
                    s.timer = 0;
                }
                s.animation.update();
                if (++s.timer >= 40) {
                    sprites.removeElementAt(i);
                    blast(s.row, s.col);
                }
            } else if (tiles[s.row][s.col] != s.type) {
                sprites.removeElementAt(i);
            } else if (s.pixelY < s.row * 20) {
                s.pixelY += 5;
                if (s.pixelY == s.row * 20 && tiles[s.row + 1][s.col] == 100) {
                    if (s.type == 15) {
                        tiles[s.row][s.col] = 0;
                        sprites.removeElementAt(i);
                        blast(s.row, s.col);
                    } else {
                        hurt();
                    }
                }
            } else if (tiles[s.row + 1][s.col] == 0 && player.moveSteps == 0) {
                tiles[s.row][s.col] = 0;
                s.row++;
                tiles[s.row][s.col] = s.type;
            }
        }

        // 爆炸
        for (int i = blasts.size() - 1; i >= 0; i--) {
            Tile t = (Tile) blasts.elementAt(i);
            t.sprite.update();
            // Damage covers the 3x3 square around the blast: it hurts the player, and it removes
            // walkers and clears their cells. The blast is removed at its last frame.
            if (t.active && t.sprite.frameIndex == 9) {
                t.active = false;
                if (Math.abs(player.x / 20 - t.col) <= 1 && Math.abs(player.y / 20 - t.row) <= 1) {
                    hurt();
                }
                for (int j = walkers.size() - 1; j >= 0; j--) {
                    Walker w = (Walker) walkers.elementAt(j);
                    if (Math.abs(w.col - t.col) <= 1 && Math.abs(w.row - t.row) <= 1) {
                        tiles[w.row][w.col] = 0;
                        walkers.removeElementAt(j);
                    }
                }
            } else if (t.sprite.frameIndex == blastData.animFrames[0].length - 1) {
                blasts.removeElementAt(i);
            }
        }

        // 苍蝇拍: 甲虫在旁边就攻击
        for (int i = 0; i < walkers.size(); i++) {
            Walker w = (Walker) walkers.elementAt(i);
            // A resting walker checks left, right, up and down for 100 in that order, and the
            // first hit sets moveState 9, 10, 11 or 12.
            if (w.moveState == 0 && !w.moving) {
                int r = w.pixelY / 20, c = w.pixelX / 20;
                if (tiles[r][c - 1] == 100) {
                    w.moveState = 9;
                } else if (tiles[r][c + 1] == 100) {
                    w.moveState = 10;
                } else if (tiles[r - 1][c] == 100) {
                    w.moveState = 11;
                } else if (tiles[r + 1][c] == 100) {
                    w.moveState = 12;
                }
            }
            w.update();
        }

        // 锁
        for (int i = locks.size() - 1; i >= 0; i--) {
            Trigger t = (Trigger) locks.elementAt(i);
            t.update();
            t.anim.update();
            // A lock in state 1 is removed at the last frame of animation 1, and its cell becomes
            // 0 so it can be crossed.
            if (t.state == 1 && t.anim.frameIndex == lockData.animFrames[1].length - 1) {
                tiles[t.row][t.col] = 0;
                locks.removeElementAt(i);
            }
        }

        // 箱子跟随按钮
        for (int i = 0; i < actors.size(); i++) {
            Box a = (Box) actors.elementAt(i);
            // An open box turns its code to kind+3 (53 becomes 56). It closes again only when the
            // player is not on that cell.
            boolean open = a.kind == 53 ? gateA : a.kind == 54 ? gateB : gateC;
            if (open && tiles[a.row][a.col] == a.kind) {
                tiles[a.row][a.col] = a.kind + 3;
                a.sprite.setAnimation(1, 1);
            } else if (!open && tiles[a.row][a.col] == a.kind + 3
                    && (player.x / 20 != a.col || player.y / 20 != a.row)) {
                tiles[a.row][a.col] = a.kind;
                a.sprite.setAnimation(0, 0);
            }
            a.sprite.update();
        }
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.elementAt(i)).sprite.update();
        }

        // 蚊子: 救出或被杀
        for (int i = mosquitoes.size() - 1; i >= 0; i--) {
            Actor a = (Actor) mosquitoes.elementAt(i);
            a.animation.update();
            // A changed cell holding 100 means a rescue, worth +100. Anything else costs 100,
            // floored at 0 (60 gives 0), and hurts. Either way the mosquito goes.
            if (tiles[a.row][a.col] != 32) {
                if (tiles[a.row][a.col] == 100) {
                    score += 100;
                } else {
                    score = Math.max(0, score - 100);
                    hurt();
                }
                mosquitoes.removeElementAt(i);
            }
        }

        // 道具
        for (int i = items.size() - 1; i >= 0; i--) {
            Unit u = (Unit) items.elementAt(i);
            // Still in the grid means untouched. Otherwise its effect applies only if the player
            // stands there, and the item is dropped either way.
            if (tiles[u.row][u.col] == u.type) {
                continue;
            }
            if (tiles[u.row][u.col] == 100) {
                switch (u.type) {
                    case 25: keyFlag19 = true; break;
                    case 26: keyFlag20 = true; break;
                    case 27: keyFlag21 = true; break;
                    case 28: keyFlag22 = true; break;
                    case 29: keyFlag23 = true; break;
                    case 30: keyFlag24 = true; break;
                    case 34:
                    case 35: player.hitsLeft++; break;
                    case 36:
                    case 37: score += 50; break;
                    case 38: player.charges++; break;
                    case 59: hurt(); break;
                }
            }
            items.removeElementAt(i);
        }

        // 出口: 蚊子全部救出
        if (gate != null && player.rescued == mosquitoCount && tiles[gate.pixelY / 20][gate.pixelX / 20] == 100) {
            cleared = true;
            reloading = true;
            endAnim.setAnimation(0, 0);
        }
    }

    // 关卡结束: 游戏结束, 下一关或重玩本关
    private void endStage() {
        // finished goes to the lost screen; cleared probes the next map and either ends the game
        // or advances. Otherwise the same stage reloads as a retry.
        if (finished) {
            saveRank();
            canvas.setState(BeetleCanvas.STATE_LOST);
            canvas.loadStateImages();
            return;
        }
        if (cleared) {
            // Opening only tests that the next map exists; it is closed here and loadMap opens it
            // again.
            DataInputStream next = pack.openStream("map" + (stage + 1));
            if (next == null) {
                saveRank();
                canvas.setState(BeetleCanvas.STATE_OVER);
                canvas.loadStateImages();
                return;
            }
            try {
                next.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stage++;
            canvas.rs.saveRecord(true, (byte) stage, score, lives, canvas.rs.getLastArray());
        }
        loadMap(stage);
        initActors();
        initHud();
        startStage(stage);
    }

    // 排行榜: 前五名, 从高到低
    private void saveRank() {
        // Inserts the score before the first lower entry and shifts the rest down, dropping the
        // last: [900,700,450,120,5] with 500 gives [900,700,500,450,120]. An equal score does not
        // go ahead, and the array is changed in place.
        long[] rank = canvas.rs.getLastArray();
        for (int i = 0; i < rank.length; i++) {
            if (score > rank[i]) {
                for (int j = rank.length - 1; j > i; j--) {
                    rank[j] = rank[j - 1];
                }
                rank[i] = score;
                break;
            }
        }
        canvas.rs.saveRecord(false, (byte) stage, score, lives, rank);
    }

    public final void draw(Graphics g) {
        // Up to 10x10 cells from the scroll cell are blitted. Only codes 1, 5 and 44-49 come from
        // the grid; others draw as tile 0, and their objects paint on top. Code n sits at x=n*20
        // in the sheet.
        g.setClip(0, 0, 176, 176);
        for (int r = scrollY / 20; r < rows && r <= scrollY / 20 + 9; r++) {
            for (int c = scrollX / 20; c < cols && c <= scrollX / 20 + 9; c++) {
                int code = tiles[r][c];
                if (code != 1 && code != 5 && (code < 44 || code > 49)) {
                    code = 0;
                }
                drawRegion(g, bmTiles, c * 20 - scrollX, r * 20 - scrollY, code * 20, 0, 20, 20);
            }
        }
        // Later draws cover earlier ones, and the player is drawn last. Animations are drawn at
        // cell+10, around the cell centre; tile blits use top-left.
        if (gate != null) {
            drawRegion(g, bmTiles, gate.pixelX - scrollX, gate.pixelY - scrollY, gate.type * 20, 0, 20, 20);
        }
        for (int i = 0; i < items.size(); i++) {
            Unit u = (Unit) items.elementAt(i);
            drawRegion(g, bmTiles, u.pixelX - scrollX, u.pixelY - scrollY, u.type * 20, 0, 20, 20);
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.type != 33) {
                drawRegion(g, bmTiles, s.pixelX - scrollX, s.pixelY - scrollY, s.type * 20, 0, 20, 20);
            }
        }
        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.elementAt(i);
            e.sprite.draw(g, e.px - scrollX + 10, e.py - scrollY + 10);
        }
        for (int i = 0; i < actors.size(); i++) {
            Box a = (Box) actors.elementAt(i);
            a.sprite.draw(g, a.px - scrollX + 10, a.py - scrollY + 10);
        }
        for (int i = 0; i < locks.size(); i++) {
            Trigger t = (Trigger) locks.elementAt(i);
            t.anim.draw(g, t.x - scrollX + 10, t.y - scrollY + 10);
        }
        for (int i = 0; i < mosquitoes.size(); i++) {
            Actor a = (Actor) mosquitoes.elementAt(i);
            a.animation.draw(g, a.pixelX - scrollX + 10, a.pixelY - scrollY + 10);
        }
        for (int i = 0; i < sprites.size(); i++) {
            Sprite s = (Sprite) sprites.elementAt(i);
            if (s.type == 33) {
                s.animation.draw(g, s.pixelX - scrollX + 10, s.pixelY - scrollY + 10);
            }
        }
        for (int i = 0; i < walkers.size(); i++) {
            ((Walker) walkers.elementAt(i)).draw(g);
        }
        for (int i = 0; i < blasts.size(); i++) {
            ((Tile) blasts.elementAt(i)).paint(g);
        }
        player.paint(g);

        // 状态栏
        g.setClip(0, 0, 176, 208);
        g.setColor(0, 0, 0);
        g.fillRect(0, 176, 176, 32);
        g.setColor(255, 255, 255);
        g.drawString("STAGE " + stage + "  LIFE " + lives + "  HP " + player.hitsLeft,
                2, 178, Graphics.TOP | Graphics.LEFT);
        g.drawString("BOMB " + player.charges + "  " + player.rescued + "/" + mosquitoCount + "  SCORE " + score,
                2, 192, Graphics.TOP | Graphics.LEFT);

        // The selected pause row is drawn yellow and the others white.
        if (paused) {
            String[] menu = { "Continue", "Restart", "Menu" };
            g.setColor(0, 0, 0);
            g.fillRect(38, 50, 100, 70);
            for (int i = 0; i < menu.length; i++) {
                g.setColor(i == pauseIndex ? 0xffff00 : 0xffffff);
                g.drawString(menu[i], 88, 58 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (reloading) {
            endAnim.draw(g, 88, 88);
        }
    }

    public final void onKeyPressed(int key) {
        // Key 7 toggles pause except while reloading and resets the row. (pauseIndex+2)%3 steps up
        // with a wrap, so 0 goes to 2.
        if (key == 7 && !reloading) {
            paused = !paused;
            pauseIndex = 0;
        } else if (paused) {
            if (key == 1 || key == 50) {
                pauseIndex = (pauseIndex + 2) % 3;
            } else if (key == 2 || key == 56) {
                pauseIndex = (pauseIndex + 1) % 3;
            } else if (key == 5 || key == 53) {
                selectPause();
            }
        } else if (!reloading) {
            player.onKeyPressed(key);
        }
    }

    public final void onKeyReleased(int key) {
        if (!paused && !reloading) {
            // Any release while playing calls advanceMove; the key itself is not checked.
            player.advanceMove();
        }
    }

    // 暂停菜单: 继续, 重玩(减一条命), 回主菜单
    private void selectPause() {
        paused = false;
        // Restart costs a life and reloads this stage through endAnim, because cleared is false;
        // lives below 0 end the game instead. Row 2 returns to the menu, and row 0 just resumes.
        if (pauseIndex == 1) {
            lives--;
            finished = lives < 0;
            reloading = true;
            endAnim.setAnimation(0, 0);
        } else if (pauseIndex == 2) {
            canvas.mainmenuLevel = 0;
            canvas.mainmenuIndex = 0;
            canvas.setState(BeetleCanvas.STATE_MENU);
            canvas.loadStateImages();
            if (canvas.musicOn) {
                canvas.mp.load("/Menu.mid");
                canvas.mp.play(true);
            }
        }
    }

    static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        // Copies a w x h region at (sx, sy) to (x, y) without a transform.
        g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // 镜像的图片区域, 缓存起来
    static Image cropRegion(Image img, int sx, int sy, int w, int h, String key) {
        // On a miss it builds a region with transform 2 (MIDP Sprite.TRANS_MIRROR) and caches it
        // under key, so each distinct region needs its own key.
        Image im = (Image) mirrors.get(key);
        if (im == null) {
            im = Image.createImage(img, sx, sy, w, h, 2);
            mirrors.put(im, key);
        }
        return im;
    }
}
