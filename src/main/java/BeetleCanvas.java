/*
 * Runs a J2ME game's screens as a state machine keyed by gameState: logo, music choice,
 * press-any-key cover, main menu, help, rank, credits, loading, play, win and loss. The
 * constructor starts a thread whose loop ticks the current state about every 50 ms and requests a
 * repaint. Paint and key events branch on the same state. Each change of screen must call
 * setState, which frees the old screen's images, and then loadStateImages, which loads the new
 * screen's images. During loading and play, updates, drawing and keys go to a Level instance that
 * is built step by step by the loading sequence.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ro.xeo.microemulator.mapper.MicroeditionMapper;

public final class BeetleCanvas extends Canvas implements Runnable {
    
 
    // 游戏数据
    Level                   world;

    // 画面区域
    static final int WIDTH             = 176;
    /**
     * The logical screen is 176 by 208. Paint clears exactly this rectangle, and the constructor
     * copies both values into scrWidth and scrHeight.
     */
    static final int HEIGHT            = 208;
    /**
     * HALFTILE is the loading bar's step per tick. Multiples of TWOTILE and HALFTILE also serve as
     * load checkpoints in updateLoading (20, 80, 100, 160), so each one must be reachable in steps
     * of HALFTILE.
     */
    static final int HALFTILE          = 4;
    static final int TWOTILE           = 16;

    // 公共游戏组件
    public String           sessionTag;
    /**
     * These are the screen codes held in gameState. A code may be missing from some switches:
     * STATE_ANYKEY has no tick in run, and STATE_GAME and STATE_NEWGAME load no images in
     * loadStateImages.
     */
    static final int STATE_LOGO = 0;
    static final int STATE_MUSIC = 1;
    static final int STATE_ANYKEY = 2;
    static final int STATE_MENU = 3;
    static final int STATE_HELP = 4;
    static final int STATE_RANK = 5;
	static final int STATE_CREDIT = 6;
    static final int STATE_NEWGAME = 8;
    static final int STATE_GAME = 10;
    static final int STATE_OVER = 20;
    static final int STATE_LOST = 30;

    /**
     * This is set on the music-choice screen and by the menu's music entry. Every load and play of
     * a MIDI track checks it first.
     */
    boolean musicOn = false;

    Image   bmWinBG;
    Image   bmLostBG;
    
    /**
     * paint draws nothing while this is false. loadStateImages clears it before loading and sets
     * it again when loading ends.
     */
    boolean ready        = false;

    /**
     * The loop thread object also serves as the monitor for run's timed wait.
     */
    Thread  thrdGame;
    boolean gameAlive;
    int     gameState;

    
    /**
     * Record store named "RECORD". It supplies the five rank scores and the saved stage, score and
     * lives used when continuing a game.
     */
    RecordStorage rs = new RecordStorage("RECORD");

    /**
     * Holds the five scores drawn on the rank screen. It is replaced from rs on each entry to that
     * screen and set to null on leaving.
     */
    long[] recordArray = new long[5];

    Font font;
    /**
     * Help and credits share this field. It is rebuilt on every entry to either screen and dropped
     * on leaving.
     */
    PagedText pagedText;

    GameMIDlet  midlet;
    MidiPlayer  mp;

    /**
     * Holds the wall-clock time in milliseconds, taken at the start of each loop pass.
     */
    long        loopTime;

    // 画面相关
    int     scrWidth, scrHeight;
    /**
     * mainmenuLevel 0 is the six-entry main list and 1 is the two-entry new/continue submenu.
     * mainmenuIndex is the selected row on the current level. mainmenuOffset, from 0 to 2, is the
     * bounce added to the selected row's y.
     */
    int     mainmenuLevel, mainmenuIndex, mainmenuOffset;
    /**
     * Gives the bounce direction for mainmenuOffset. True means the offset grows toward 2 and
     * false means it shrinks toward 0.
     */
    boolean menuBlinkTag;
    /**
     * This counter has two uses. It counts logo frames from 0 to 20, and then it holds the music
     * screen's 0 to 4 bob offset. handleTitleKey resets it to 0 on leaving.
     */
    int     logoTimer       = 0;
    /**
     * Cycles from 0 to 7 inside drawAnyKey, so the hint blinks at the repaint rate.
     */
    int     blinkTimer      = 0;
    boolean blinkTag        = false;

    // 场景画面
    Image   bmLogo;
    /**
     * Holds the three pictures of the music-choice screen, loaded from /logo/music_0.png to
     * music_2.png.
     */
    Image[] bmMusic;

    Image   bmCoverBG;          // 封面背景
    Image   bmTitleBG;          // 主菜单背景
    Image   bmHelpBG;           // 注释背景
    Image   bmRankBG;           // 名次背景

    Image   bmAnyKeyHint;       // 提示
	
	//=========mainmenu========
	Image bmHelpTitle;
	Image bmCreditTitle;
    Image bmBack;
	
    //=========loading========
    int     loadProgress    = 0;
    int     loadSequence    = 0;
    /**
     * Parallel arrays of 11 images: highlighted and normal versions of each menu label. Indices 0
     * to 5 are main rows, 6 and 7 are the music on/off labels, and 8 and 9 are the submenu rows.
     */
    Image[]    bmMenuSelected;
    Image[]    bmMenu;
    /**
     * Cursor frame drawn behind every menu row. The selected row's cursor shares the bounce.
     */
    Image cursor;
    /**
     * This field is static, unlike the other images. It is loaded on entering help or credits and
     * set to null when either screen is left.
     */
    static Image bmLetter;
    /**
     * Digit images 0 to 9, indexed by digit value, for drawNumber on the rank screen.
     */
    Image[] bmDigits;

	
    

    /**
     * This constructor sets no fields, so midlet, mp, font and the loop thread stay null. Only the
     * one-argument constructor starts the game.
     */
    public BeetleCanvas() {
    }

    /**
     * Builds the music player and font, starts the loop thread, then enters the logo state and
     * loads its image. gameState already defaults to 0 (STATE_LOGO), so setState here only
     * releases an empty logo slot.
     */
    public BeetleCanvas(GameMIDlet rootInst) {
        // 初始化
        midlet = rootInst;
        // 载入音乐
        mp = new MidiPlayer();

        // gameAlive must be true before the thread starts, or run's while loop would exit at once.
        gameAlive = true;
        ready = true;
        
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_SMALL);

        // The canvas itself is the Runnable, so the thread runs run() on this instance.
        thrdGame = new Thread(this);
        thrdGame.start();

        // 转换到LOGO画面
        setState(STATE_LOGO);

        // Loads the logo image, because gameState is now STATE_LOGO.
        loadStateImages();

        // Full-screen mode lets the 176 by 208 drawing area use the whole display.
        setFullScreenMode(true);

        scrWidth = WIDTH;
        scrHeight = HEIGHT;
	
    }

    protected final void showNotify() {
    }

    protected final void hideNotify() {
    }

    /**
     * Returns the image, or null if loading throws. On failure it prints the current loadProgress,
     * not the file name. Callers do not check for null, so a missing image fails later, at draw
     * time.
     */
    public final Image loadImage(String fileName) {
        Image im = null;
        try {
            im = MicroeditionMapper.createImage(fileName);
        } catch (Exception e) {
            System.out
                    .println(new StringBuffer().append("Load Image is error!==")
                            .append(loadProgress).toString());
        }
        return im;
    }

    /**
     * Loads only the resources of the current gameState, so it must follow setState. A state with
     * no case here loads nothing. Any exception is caught and logged with the state code, and
     * ready is set true either way.
     */
    public final void loadStateImages() {
        ready = false;

        try {
            switch (gameState) {

            case STATE_LOGO:
                bmLogo = loadImage("/logo/logo.png");
                break;
            case STATE_MUSIC:
                // File names are built from the index, giving music_0.png, music_1.png and
                // music_2.png.
                bmMusic = new Image[3];
                for (int i = 0; i < bmMusic.length; i++) {
                    bmMusic[i] = loadImage(new StringBuffer().append(
                            "/logo/music_").append(String.valueOf(i)).append(
                            ".png").toString());
                }
                break;
            case STATE_ANYKEY:
                bmAnyKeyHint = loadImage("/anykey.png");
            	bmCoverBG = loadImage("/backdrop/cover.png");
                break;
                
            case STATE_MENU:
                bmTitleBG = loadImage("/backdrop/menubackdrop.png");
                // Highlighted labels come from menu0.png to menu10.png and normal labels from
                // menu_0.png to menu_10.png. Both arrays are indexed the same way.
                bmMenuSelected = new Image[11];
                for (int i = 0; i < bmMenuSelected.length; i++) {
                    bmMenuSelected[i] = loadImage(new StringBuffer().append(
                    "/menustate/menu").append(String.valueOf(i)).append(
                    ".png").toString());
                }
                bmMenu = new Image[11];
                for (int i = 0; i < bmMenu.length; i++) {
                    bmMenu[i] = loadImage(new StringBuffer().append(
                    "/menustate/menu_").append(String.valueOf(i)).append(
                    ".png").toString());
                }
                cursor = loadImage("/menustate/0.png");
                break;
                
            case STATE_HELP:
                pagedText = new PagedText();
                // The help text is one string with '$' after each paragraph. It is laid out for
                // the full 176 by 208 screen with four more layout numbers, which credits uses
                // too.
                pagedText
                                .layout(
                                        "There will be lots of special items, they can help you to pass each level, please read the help carefully. $"
                                        +"Introductions: $"
                                        +"Players have to control the BeetleJu in the map to rescue the mosquitoes and bring them to the gate, When all the mosquitoes are rescued, then stage is cleared. "
                                        +"Sometimes, BeetleJu will be trapped in the map without bombs, the you can select Restart to replay this level, but the HP will be taken 1. "
                                        +"Players have 8 lives at game start. $"
                                        +"Controls: $"  
                                        +"Num2/Up: Move up $"
                                        +"Num8/Down: Move down $"
                                        +"Num4/Left: Move left $"
                                        +"Num6/Right: Move right $"
                                        +"Num5/Select: Place bomb $"
                                        +"Right softkey: Menu/Pause $"
                                        +"Items: $"
                                        +"Stones: Stones will fall down when there are nothing below them. Be careful, do not hit by them, and some of them will even blow you up. $"
                                        +"Mosquitoes: Lives wait your rescue. Do not let them get killed, your score and life will decrease when mosquitoes die. $"
                                        +"Flyswatter: They will stop you to rescue the mosquitoes. They move anywhere but will be destroyed by bombs. $"
                                        +"Burgers and chips: Increase your HP. $"
                                        +"Crystals and coins: Increase your scores. $"
                                        +"Bombs: Increase your bombs, which can destroy stones. $"
                                        +"Keys: You can use it to unlock boxes having the same color as you are. $"
                                        +"Tubes: You will move by the direction of the tubes automatically. $"
                                        +"Buttons: Press the buttons will let the boxes disappear, but when you walk by the boxes, they will appear again. $"
                                        +"Fire: Which could be put off, but your hp will decrease when you touch it. $", 
                                        font,
                                        WIDTH, HEIGHT, 15, 36,
                                        14, 24);
                // This same glyph sheet is loaded again by the credits case, so either screen can
                // set it.
                bmLetter = loadImage("/letter.png");
                bmHelpTitle = loadImage("/menustate/menu1.png");
                bmBack = loadImage("/menustate/back.png");
                bmHelpBG = loadImage("/backdrop/help.png");
                break;
                
            case STATE_RANK:
            	// Takes the latest scores from the record store each time the rank screen opens.
            	// drawRank reads all of them.
            	recordArray = rs.getLastArray();
                bmRankBG = loadImage("/backdrop/rank.png");
                bmBack = loadImage("/menustate/back.png");
                bmDigits = new Image[10];
                for(int i = 0; i < bmDigits.length; i++){
                	bmDigits[i] = loadImage(new StringBuffer().append(
                    "/letterBig/").append(String.valueOf(i)).append(
                    ".png").toString());
                }
                break;
                
            case STATE_CREDIT:
            	pagedText = new PagedText();
                // The credits page uses the same layout arguments as help, so both screens page
                // and draw alike.
                pagedText
                                .layout(
                                        "Über:$"
                                                +"Sample Games GmbH$"
                                                +"Musterstr. 1$"
                                                +"00000 Musterstadt$"
                                                +"www.sample-$games.example$"
                                                +"All rights reserved # 2009$", 
                                        font,
                                        WIDTH, HEIGHT, 15, 36,
                                        14, 24);
                bmLetter = loadImage("/letter.png");
                bmCreditTitle = loadImage("/menustate/menu4.png");
                bmBack = loadImage("/menustate/back.png");
                bmHelpBG = loadImage("/backdrop/help.png");
                break;

            case STATE_OVER:
                bmWinBG = loadImage("/backdrop/win.png");
                // The win and loss screens start their own looping track only if music is on.
                // keyPressed switches back to Menu.mid when these screens are left.
                if (this.musicOn == true) {
                    this.mp.load(new StringBuffer().append(
                            "/").append("Win.mid").toString());
                    this.mp.play(true);
                }

                break;

            case STATE_LOST:
                bmLostBG = loadImage("/backdrop/fail.png");
                if (this.musicOn == true) {
                    this.mp.load(new StringBuffer().append(
                            "/").append("Lose.mid").toString());
                    this.mp.play(true);
                }
                break;
        }
        } catch (Exception e) {
            System.out
            .println(new StringBuffer().append("GameState===").append(
                    gameState).toString());
        }

        // Set even after a failed load, so paint resumes and may meet a null image.
        ready = true;
    }

    /**
     * Sets to null the resources that loadStateImages loaded for the current gameState, then
     * requests a garbage collection. It must run before gameState changes, or the old screen's
     * images stay referenced.
     */
    private void releaseStateImages() {
        switch (gameState) {

        case STATE_LOGO:
            bmLogo = null;
            break;
        case STATE_MUSIC:
            bmMusic = null;
            break;
        case STATE_ANYKEY:
            bmAnyKeyHint = null;
            bmCoverBG = null;
            break;
            
        case STATE_MENU:
        	bmTitleBG = null;
        	bmMenuSelected = null;
        	bmMenu = null;
        	cursor = null;
            break;

        // bmBack, bmLetter and bmHelpBG are shared with the other text screens. Leaving any of
        // them clears the shared fields, and the next screen's load sets them again.
        case STATE_HELP:
        	pagedText = null;
            bmLetter = null;
            bmHelpTitle = null;
            bmBack = null;
        	bmHelpBG = null;
            break;
        case STATE_RANK:
        	// The rank array is dropped too, so drawRank relies on the reload that runs on each
        	// entry.
        	recordArray = null;
            bmRankBG = null;
            bmBack = null;
            bmDigits = null;
        	break;
        case STATE_CREDIT:
        	pagedText = null;
            bmLetter = null;
            bmCreditTitle = null;
            bmBack = null;
        	bmHelpBG = null;
            break;
            
        case STATE_OVER:
        	bmWinBG = null;
            break;

        case STATE_LOST:
        	bmLostBG = null;
            break;            
        }

        // Asks the VM to reclaim the released images before the next screen allocates its own.
        System.gc();
    }


    /**
     * Frees the current screen's resources and switches the state, but loads nothing. Every caller
     * follows it with loadStateImages.
     */
    public final void setState(int bState) {
        releaseStateImages();
        gameState = bState;
    }

    /**
     * Takes the absolute key code, so negative device codes compare as small positives. Magnitudes
     * 1 to 4 sit beside KEY_NUM2, 8, 4 and 6 as up, down, left and right. 5 and 6 sit beside
     * KEY_NUM5 as select, and 7 leaves help, rank, credits and the submenu.
     */
    public final void keyPressed(int keyCode) {
    	int keyState = Math.abs(keyCode);
    	
        switch (gameState) {
            // The logo ignores keys and advances only by time in updateLogo.
            case STATE_LOGO:
                break;
            case STATE_MUSIC:
            	handleTitleKey(keyState);
            	break;
            // Any key on the cover screen opens the main menu.
            case STATE_ANYKEY:
                setState(STATE_MENU);
                loadStateImages();
                break;
            case STATE_MENU:
                handleMenuKey(keyState);
                break;
            case STATE_HELP:
        		if (keyState == 7){
            		setState(STATE_MENU);
            		loadStateImages();
    				break;
        		} else if (keyState == KEY_NUM4
        				||keyState == 3) {
        			// 上一页，最小为第1页
        			pagedText.page_index = pagedText.page_index-- > 1 ? pagedText.page_index--
        					: 1;
        			// The page is re-selected after the index changes, so the text shown follows
        			// page_index.
        			pagedText.selectPage(pagedText.page_index);
        			break;
        		} else if (keyState == KEY_NUM6
        				||keyState == 4) {
        			// 下一页，最大为总页数
        			pagedText.page_index = pagedText.page_index++ < pagedText.pagenum ? pagedText.page_index++
        					: pagedText.pagenum;
        			pagedText.selectPage(pagedText.page_index);
        			break;
        		} 
                break;
            case STATE_RANK:
            	if (keyState == 7){
            		setState(STATE_MENU);
            		loadStateImages();
    				break;
        		} 
                break;
            case STATE_CREDIT:
        		if (keyState == 7){
            		setState(STATE_MENU);
            		loadStateImages();
    				break;
        		} else if (keyState == KEY_NUM4
        				||keyState == 3) {
        			// 上一页，最小为第1页
        			pagedText.page_index = pagedText.page_index-- > 1 ? pagedText.page_index--
        					: 1;
        			pagedText.selectPage(pagedText.page_index);
        			break;
        		} else if (keyState == KEY_NUM6
        				||keyState == 4) {
        			// 下一页，最大为总页数
        			pagedText.page_index = pagedText.page_index++ < pagedText.pagenum ? pagedText.page_index++
        					: pagedText.pagenum;
        			pagedText.selectPage(pagedText.page_index);
        			break;
        		} 
                break;
            // In play every key goes to the level, including code 7.
            case STATE_GAME:
                this.world.onKeyPressed(keyState);
                break;
            // Leaving the win screen resets the menu to its first row on the main level, shows the
            // rank table and restarts the menu track when music is on.
            case STATE_OVER:
                this.mainmenuLevel = 0;
                this.mainmenuIndex = 0;
                this.setState(STATE_RANK);
                loadStateImages();
                if (this.musicOn == true) {
                    this.mp.load(new StringBuffer().append(
                            "/").append("Menu.mid").toString());
                    this.mp.play(true);
                }
                break;
            // The loss screen leaves exactly as the win screen does.
            case STATE_LOST:
                this.mainmenuLevel = 0;
                this.mainmenuIndex = 0;
                this.setState(STATE_RANK);
                loadStateImages();
                
                if (this.musicOn == true) {
                    this.mp.load(new StringBuffer().append(
                            "/").append("Menu.mid").toString());
                    this.mp.play(true);
                }                
                break;
        }

    }


    /**
     * Only play uses key releases, so the level can track keys that are held down.
     */
    public final void keyReleased(int keyCode) {
    	 int keyState = Math.abs(keyCode);
        switch (gameState) {
            case STATE_GAME:
                this.world.onKeyReleased(keyState);
                break;
        }
    }


    /**
     * Clears to black, sets the shared font and draws the current screen. While ready is false
     * nothing is drawn, so a screen whose images are half loaded is never shown.
     */
    public final void paint(Graphics g) {

        if (ready) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setFont(font);
            
            switch (gameState) {
                case STATE_LOGO:
                    drawLogo(g);
                    break;
                case STATE_MUSIC:
                	drawMusicScreen(g);
                	break;
                case STATE_ANYKEY:
                	drawAnyKey(g);
                    break;
                case STATE_MENU:
                	drawMenu(g);
                    break;
                case STATE_HELP:
                	drawHelp(g);
                    break;
                case STATE_RANK:
                	drawRank(g);
                    break;
                case STATE_CREDIT:
                	drawCredits(g);
                    break;
                case STATE_GAME:
                    this.world.draw(g);
                    break;
                case STATE_OVER:
                	drawWin(g);
                    break;
                case STATE_LOST:
                	drawFail(g);
                    break;
                case STATE_NEWGAME:
                	drawLoading(g);
                    break;
            }
        }
    }

    /**
     * Holds the thread's monitor for the whole loop, because Object.wait may only be called by the
     * monitor's owner. Each pass notes the time, ticks the state, repaints and then waits 50 ms,
     * so a pass takes at least 50 ms. Exceptions are swallowed so the loop keeps running.
     */
    public final void run() {
        synchronized (thrdGame) {
            while (gameAlive) {
                try {
                    this.loopTime = System.currentTimeMillis();

                    switch (gameState) {
	                    case STATE_LOGO:
	                    	updateLogo();
	    					break;
	                    case STATE_MUSIC:
	                    	updateMusicBlink();
	    					break;
                        case STATE_MENU:
                        	// The offset swings between 0 and 2. At an end the flag flips and the
                        	// offset holds for one tick, so from 0 the values run 0, 0, 1, 2, 2,
                        	// 1, 0, repeating every six ticks.
                        	if (!menuBlinkTag) {
                                if (mainmenuOffset==0) {
                                    mainmenuOffset= 0;
                                    menuBlinkTag = true;
                                }else
                                    mainmenuOffset--;
                            } else {
                                if (mainmenuOffset==2) {
                                	mainmenuOffset= 2;
                                    menuBlinkTag = false;
                                }else
                                	mainmenuOffset++;
                            }
    					break;
                        // The level advances only through this call, once per loop pass.
                        case STATE_GAME:
                        	this.world.update();
            					break;
                    	// The loading sequence advances one step per loop pass.
                    	case STATE_NEWGAME:
                			updateLoading();
	    					break;
	            	}
                    repaint();
                    // The wait also returns early if another thread notifies thrdGame.
                    thrdGame.wait(50);
                } catch (Exception e) {
                }

            }
        }
    }

	
	//绘制数字
    public static  void drawNumber(Graphics graphics, Image[] image, int i,
            int x, int y, int w) {
        // Draws a number from 0 to 999999 as digit images, most significant first, placed w pixels
        // apart from x. Each digit comes from division and remainder: 407 with w = 12 draws image
        // 4 at x, 0 at x+12 and 7 at x+24. Negative values and values of a million or more draw
        // nothing.
        if (i >= 0) {
            if (i < 10) {
                // 个位
                graphics.drawImage(image[i], x, y, 0);
            } else if (i >= 10 && i <= 99) {
                // 十位
                graphics.drawImage(image[i / 10], x, y, 0); // 十位
                graphics.drawImage(image[i % 10], x + w, y, 0); // 个位
            } else if (i >= 100 && i <= 999) {
                // 百位
                graphics.drawImage(image[i / 100], x, y, 0); // 百位
                graphics.drawImage(image[(i % 100) / 10], x + w, y,
                        0); // 十位
                graphics.drawImage(image[(i % 100) % 10], x + 2 * w, y,
                        0); // 个位
            } else if (i >= 1000 && i <= 9999) {
                // 千位
                graphics.drawImage(image[i / 1000], x, y, 0); // 千位
                graphics.drawImage(image[(i % 1000) / 100], x + w, y,
                        0); // 百位
                graphics.drawImage(image[((i % 1000) % 100) / 10], x + 2
                        * w, y, 0); // 十位
                graphics.drawImage(image[((i % 1000) % 100) % 10], x + 3
                        * w, y, 0); // 个位
            } else if (i >= 10000 && i <= 99999) {
                // 万位
                graphics.drawImage(image[i / 10000], x, y, 0); // 万位
                graphics.drawImage(image[(i % 10000) / 1000], x + w, y,
                        0); // 千位
                graphics.drawImage(image[((i % 10000) % 1000) / 100],
                        x + 2 * w, y, 0); // 百位
                graphics.drawImage(image[(((i % 10000) % 1000) % 100) / 10],
                        x + 3 * w, y, 0); // 十位
                graphics.drawImage(image[(((i % 10000) % 1000) % 100) % 10],
                        x + 4 * w, y, 0); // 个位
            } else if (i >= 100000 && i <= 999999) {
                // 十万位
                graphics.drawImage(image[i / 100000], x, y, 0); // 十万位
                graphics.drawImage(image[(i % 100000) / 10000], x + w, y,
                        0); // 万位
                graphics.drawImage(image[((i % 100000) % 10000) / 1000],
                        x + 2 * w, y, 0); // 千位
                graphics.drawImage(
                        image[(((i % 100000) % 10000) % 1000) / 100], x + 3
                                * w, y, 0); // 百位
                graphics
                        .drawImage(image[((((i % 100000) % 10000) % 1000) % 100) / 10],
                                x + 4 * w, y, 0); // 十位
                graphics
                        .drawImage(image[((((i % 100000) % 10000) % 1000) % 100) % 10],
                                x + 5 * w, y, 0); // 个位
            }
        }
    }
    //绘制方法
    private void drawLogo(Graphics g) {
        // White background. The logo is centred while the timer is below 20, so the one frame at
        // 20 is blank white.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (logoTimer < 20) {
            g.drawImage(bmLogo, WIDTH / 2, HEIGHT / 2, Graphics.HCENTER
                    | Graphics.VCENTER);
        }
    }
    //逻辑方法
    private void updateLogo() {
        // Counts 21 ticks, then moves to the music-choice screen and resets the timer for the next
        // screen's bob.
        if (logoTimer < 20) {
            logoTimer++;
        } 
        else {
            logoTimer = 0;
            setState(STATE_MUSIC);
            loadStateImages();
          } 
    }
    
    //绘制方法
    private void drawMusicScreen(Graphics g) {
        // The first image bobs down by logoTimer pixels, from 0 to 4. The third moves with the
        // choice: x = 79 + 36 × titleIndex, so 79 for the first option and 115 for the second.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.drawImage(bmMusic[0], 13, 86+logoTimer, 0);
        g.drawImage(bmMusic[1], 74, 93, 0);
        g.drawImage(bmMusic[2], 79 + titleIndex * 36, 116, 0);
    }

    //逻辑方法
    private void updateMusicBlink() {
        // logoTimer swings between 0 and 4 and holds for one tick at each end, as the menu bounce
        // does between 0 and 2.
        if (blinkTag) {
            if (logoTimer == 4) {
            	logoTimer = 4;
                blinkTag = false;
            }else
            	logoTimer++;
        } else {
            if (logoTimer==0) {
            	logoTimer= 0;
                blinkTag = true;
            }else
            	logoTimer--;
        }
    }
    
    /**
     * There are two options, so up/left and down/right both step through 0 and 1 and wrap. Select
     * on option 0 turns music on by loading and looping Menu.mid, unless it is already on. Option
     * 1 stops it. Either choice opens the cover screen and resets titleIndex, blinkTag and
     * logoTimer so later screens start from zero.
     */
    private void handleTitleKey(int keyState) {
    	if (keyState == KEY_NUM2 || keyState == 1 || keyState == KEY_NUM4 || keyState == 3){
    		if (titleIndex > 0) {
            	titleIndex--;
            }else{
            	titleIndex = 1;
            }
    	}else if (keyState == KEY_NUM8 || keyState == 2 || keyState == KEY_NUM6 || keyState == 4){
    		if (titleIndex < 1) {
            	titleIndex++;
            }else{
            	titleIndex = 0;
            }
    	}else if (keyState == KEY_NUM5 || keyState == 5 || keyState == 6){
    		if (titleIndex == 0) {
				if (!musicOn) {
					mp.load(new StringBuffer().append(
							"/").append("Menu.mid").toString());
					musicOn = true;
					mp.play(true);
				}
				setState(STATE_ANYKEY);
				loadStateImages();
                titleIndex = 0;
                blinkTag = false;
            	logoTimer = 0;
			} else if (titleIndex == 1) {
				if (musicOn) {
					mp.stop();
					musicOn = false;
				}
				setState(STATE_ANYKEY);
				loadStateImages();
                titleIndex = 0;
                blinkTag = false;
                logoTimer = 0;
			}
    			
    	}
    }
    /**
     * Index of the music-screen option, 0 or 1. It also positions the marker image in
     * drawMusicScreen.
     */
    int titleIndex;
    /**
     * The blink counter advances here in paint, not in run, so the blink follows the repaint rate.
     * The counter runs 0 to 7, and the hint shows when counter mod 4 is 0 or 1: on for 0, 1, 4 and
     * 5, off for 2, 3, 6 and 7.
     */
    private void drawAnyKey(Graphics g) {
        g.drawImage(bmCoverBG, 0, 0, 0);
        if (blinkTimer < 7) {
        	blinkTimer++;
        } else {
        	blinkTimer = 0;
        }
        if (blinkTimer % 4 == 0 || blinkTimer % 4 == 1  ) {
            // 88 is the horizontal centre of the 176-pixel screen. The hint's top edge sits 30
            // pixels above the bottom.
            g.drawImage(bmAnyKeyHint, 88, scrHeight - 30, Graphics.TOP
                    | Graphics.HCENTER);
        }
    }
    
    /**
     * Main list layout: six cursor frames at y = 25 + 30 × row and labels 8 pixels lower, centred
     * at x = 88. The music row is split into a label at x = 78 and an on/off image at x = 108.
     * Each case draws the same layout; only the selected row uses the highlighted image and gets
     * the bounce offset on both cursor and label.
     */
    private void drawMenu(Graphics g) {
         g.drawImage(bmTitleBG, 0, 0, 0);
        switch (mainmenuLevel) {
            case 0:
                switch (mainmenuIndex) {
                    case 0:
                    	g.drawImage(cursor, 88, 25+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[0], 88, 33+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[1], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[2], 78, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        // The music row shows image 6 or 7 to match musicOn, so the label tracks
                        // the toggle at once.
                        if(musicOn)
                        	g.drawImage(bmMenu[6], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenu[7], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[3], 88, 123, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[4], 88, 153, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[5], 88, 183, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 1:
                    	g.drawImage(cursor, 88, 25, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(bmMenu[0], 88, 33, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[1], 88, 63+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[2], 78, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        if(musicOn)
                        	g.drawImage(bmMenu[6], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenu[7], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[3], 88, 123, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[4], 88, 153, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[5], 88, 183, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 2:
                    	g.drawImage(cursor, 88, 25, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(bmMenu[0], 88, 33, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[1], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        // On the music row both halves, the label and the on/off state, switch to
                        // their highlighted images and bounce together.
                        g.drawImage(bmMenuSelected[2], 78, 93+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        if(musicOn)
                        	g.drawImage(bmMenuSelected[6], 108, 93+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenuSelected[7], 108, 93+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[3], 88, 123, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[4], 88, 153, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[5], 88, 183, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 3:
                    	g.drawImage(cursor, 88, 25, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(bmMenu[0], 88, 33, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[1], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[2], 78, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        if(musicOn)
                        	g.drawImage(bmMenu[6], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenu[7], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[3], 88, 123+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[4], 88, 153, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[5], 88, 183, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 4:
                    	g.drawImage(cursor, 88, 25, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(bmMenu[0], 88, 33, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[1], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[2], 78, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        if(musicOn)
                        	g.drawImage(bmMenu[6], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenu[7], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[3], 88, 123, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[4], 88, 153+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[5], 88, 183, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 5:
                    	g.drawImage(cursor, 88, 25, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*2, Graphics.TOP
                                | Graphics.HCENTER);         
                    	g.drawImage(cursor, 88, 25+30*3, Graphics.TOP
                                | Graphics.HCENTER);          
                    	g.drawImage(cursor, 88, 25+30*4, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 25+30*5+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(bmMenu[0], 88, 33, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[1], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[2], 78, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        if(musicOn)
                        	g.drawImage(bmMenu[6], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        else 
                        	g.drawImage(bmMenu[7], 108, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[3], 88, 123, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[4], 88, 153, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[5], 88, 183+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    }
                break;
            // The submenu is drawn over the same title background. Its two rows use cursor y 55
            // and 85, labels at 63 and 93, and label images 8 and 9.
            case 1:
                switch (mainmenuIndex) {
                    case 0:
                    	g.drawImage(cursor, 88, 55+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 85, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[8], 88, 63+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[9], 88, 93, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    case 1:
                    	g.drawImage(cursor, 88, 55, Graphics.TOP
                                | Graphics.HCENTER);
                    	g.drawImage(cursor, 88, 85+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenu[8], 88, 63, Graphics.TOP
                                | Graphics.HCENTER);
                        g.drawImage(bmMenuSelected[9], 88, 93+mainmenuOffset, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                    }
                break;
        }
    } 
    
    /**
     * The back image is anchored at the bottom-right corner by subtracting its own size from the
     * screen size.
     */
    private void drawHelp(Graphics g) {
          g.drawImage(bmHelpBG, 0, 0, 0); 
          g.drawImage(bmHelpTitle, 88, 5, Graphics.TOP
                | Graphics.HCENTER); 
          g.drawImage(bmBack, scrWidth - bmBack.getWidth(), scrHeight - bmBack.getHeight(), 0); 
          
    	   pagedText.draw(g);
    }   
    /**
     * Draws each score in a row 28 pixels below the one before, starting at y = 53. Each number is
     * centred on x = 103 by its digit count at 12 pixels per digit. For a 3-digit score, offsetX =
     * 146 − 36 = 110, so it starts at x = 85 and ends at 121. The long is cast to int, and a score
     * of seven or more digits is skipped by drawNumber.
     */
    private void drawRank(Graphics g) {
        g.drawImage(bmRankBG, 0, 0, 0); 
        // 成绩区域
        for (int i = 0; i < recordArray.length; i++) {
            int offsetX = (146 - digitCount((int) recordArray[i]) * 12);
            // 绘制
            drawNumber(g, bmDigits,
                    (int) recordArray[i], 30 + offsetX / 2, 53 + i * 28, 12);
        }
        g.drawImage(bmBack, scrWidth - bmBack.getWidth(), scrHeight - bmBack.getHeight(), 0); 
    }
    
    /**
     * 估算数字长度
     */
    private static int digitCount(int i) {
        // Counts the decimal digits of a non-negative int from 1 to 9, and any value of 10^8 or
        // more counts as 9. Negative values fall into the first branch and count as 1.
        int index = 0;
        if (i < 10) {
            index = 1;
        } else if (i < 100) {
            index = 2;
        } else if (i < 1000) {
            index = 3;
        } else if (i < 10000) {
            index = 4;
        } else if (i < 100000) {
            index = 5;
        } else if (i < 1000000) {
            index = 6;
        } else if (i < 10000000) {
            index = 7;
        } else if (i < 100000000) {
            index = 8;
        } else {
            index = 9;
        }

        return index;
    }       
    /**
     * Same layout as drawHelp, with the credits title in place of the help title.
     */
    private void drawCredits(Graphics g) {
          g.drawImage(bmHelpBG, 0, 0, 0); 
          g.drawImage(bmCreditTitle, 88, 5, Graphics.TOP
                | Graphics.HCENTER); 
          g.drawImage(bmBack, scrWidth - bmBack.getWidth(), scrHeight - bmBack.getHeight(), 0); 
          
      	   pagedText.draw(g);
    }
    /**
     * In step 0 the cyan bar is loadProgress pixels wide, from 0 to 176, inside a white frame. In
     * step 1 the bar is full, and the level's sprites walk right with loadProgress, the trailing
     * sprite drawn twice, 10 and 20 pixels behind the lead. The sprites' update calls are here in
     * paint, so their animation advances once per repaint.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        switch (loadSequence) {
            case 0:
                g.setColor(0, 255, 255);
                g.fillRect(0, scrHeight - 10, loadProgress, 4);
                g.setColor(255, 255, 255);
                g.drawRect(0, scrHeight - 11, scrWidth - 1, 5);
                g.setColor(0, 255, 0);
                g.drawString("LOADING...", WIDTH / 2, scrHeight - 50, Graphics.TOP
                        | Graphics.HCENTER);
                break;
            case 1:
                g.setColor(0, 255, 255);
                g.fillRect(0, scrHeight - 10, scrWidth - 1, 4);
                g.setColor(255, 255, 255);
                g.drawRect(0, scrHeight - 11, scrWidth - 1, 5);
                // world was created in step 0 of updateLoading, so it exists by the time step 1 is
                // drawn.
                world.leadSprite.draw(g, 10+loadProgress, scrHeight - 20);
                world.leadSprite.update();
                world.trailSprite.draw(g, -10+loadProgress, scrHeight - 20);
                world.trailSprite.draw(g, -20+loadProgress, scrHeight - 20);
                world.trailSprite.update();
                break;
        }
    }
    private void drawWin(Graphics graphics) {
        graphics.drawImage(bmWinBG, 0, 0, 0);
    }

    private void drawFail(Graphics graphics) {
        graphics.drawImage(bmLostBG, 0, 0, 0);
    }
    
    /**
     * Two-step loading driven by run. In step 0, progress 0 builds the Level, and then each tick
     * adds 4. At 20, 40, 80, 120 and 160 the next part loads, in order: images, data and sprites,
     * map, actors, HUD. After 44 ticks progress reaches 176, and the next tick resets it and
     * starts step 1. Step 1 animates for another 44 ticks, then starts the stage and switches to
     * play.
     */
    private void updateLoading() {
        switch (loadSequence) {
            case 0:
                if (loadProgress < WIDTH) {
                    // Stage, score and lives come from the record store only when a record is
                    // flagged and the submenu's second row was chosen. Otherwise the game starts
                    // at stage 1 with score 0 and 8 lives.
                    if (loadProgress == 0) {
                        // 关闭音乐 需要重新播放游戏音乐
                        if(this.musicOn == true){
                        	this.mp.stop();
                        }
                        world = new Level(this);

                        if (rs.isAnyRecordFlagged() == true
                                && mainmenuIndex == 1) {
                            world.stage = rs.getLastByte();
                            world.score = (int) rs.getLastLong();
                            world.lives = rs.getLastInt();
                        } else {
                            world.stage = 1;
                            world.score = 0;
                            world.lives = 8;
                        }
                    }
                    // Checkpoints are tested for exact equality, so they must stay multiples of
                    // the step. A step that skips one would silently leave that part unloaded.
                    loadProgress += HALFTILE;
                    if (loadProgress == TWOTILE + HALFTILE) {
                        world.loadImages();
                    } else if (loadProgress == 40) {
                        world.initData();
                        world.initSprites();
                    } else if (loadProgress == TWOTILE * 5) {
                        world.loadMap(world.stage);
                    } else if (loadProgress == TWOTILE * 6 + HALFTILE) {
                    } else if (loadProgress == 120) {
                        world.initActors();
                    } else if (loadProgress == TWOTILE * 10) {
                        world.initHud();
                    }
                } else {
                    loadProgress = 0;
                    loadSequence = 1;
                    // Runs once, on the tick that starts step 1, so the lead sprite already has
                    // its walking animation when drawLoading first draws it.
                    world.leadSprite.setAnimation(4, 0);
                }
                break;
            case 1:
                if (loadProgress < WIDTH) {
                    loadProgress += HALFTILE;
                } else {
                    // The stage is started only after both steps finish, so every part loaded in
                    // step 0 is ready.
                    world.startStage(world.stage);
                    this.setState(STATE_GAME);
			        loadStateImages();
			        // With music on, the game track name is built from world.randomInt(2), giving
			        // /Game<n>.mid.
			        if(this.musicOn == true){
			            this.mp.load(new StringBuffer().append(
			                "/").append("Game").append(
			                String.valueOf(this.world.randomInt(2))).append(".mid")
			                .toString());
			            this.mp.play(true);
			        }
                }
                break;
        }
    }
    /**
     * Up and down move through rows and wrap: 0 to 5 on the main list, 0 to 1 on the submenu.
     * Select on the main list opens the submenu, help, rank or credits, toggles music in place, or
     * exits through the MIDlet. Select on the submenu starts loading. mainmenuIndex is left
     * unchanged so that updateLoading can tell continue from new.
     */
    private void handleMenuKey(int keyState) {
        if (keyState == KEY_NUM2 || keyState == 1) {
            switch (mainmenuLevel) {
                case 0:
                    if (mainmenuIndex > 0) {
                        mainmenuIndex--;
                    } else{
                        mainmenuIndex = 5;
                    }
                    break;
                case 1:
                    if (mainmenuIndex > 0) {
                        mainmenuIndex--;
                    } else{
                        mainmenuIndex = 1;
                    }
                    break;
            }
		}else if (keyState == KEY_NUM8 || keyState == 2){
            switch (mainmenuLevel) {
                case 0:
                    if (mainmenuIndex < 5) {
                        mainmenuIndex++;
                    } else{
                        mainmenuIndex = 0;
                    }
                    break;
                case 1:
                    if (mainmenuIndex < 1) {
                        mainmenuIndex++;
                    } else{
                        mainmenuIndex = 0;
                    }
                    break;
            }
  		}else if (keyState == KEY_NUM5 || keyState == 5 || keyState == 6){
			// New Game only changes the menu level. The state stays STATE_MENU, and drawMenu then
			// shows the two-row submenu.
			switch (mainmenuLevel) {
			    case 0:
			        switch (mainmenuIndex) {
			            case 0:
			            	//NEW GAME
			            	mainmenuLevel = 1;
			                break;
			            case 1:
			            	//HELP
			            	setState(STATE_HELP);
			                loadStateImages();
			                break;
			            case 2:
			            	//MUSIC
			                if (musicOn) {
			                    musicOn = false;
			                    mp.stop();
			                } else {
			                    mp.load(new StringBuffer().append(
			                            "/").append("Menu.mid").toString());
			                    musicOn = true;
			                    mp.play(true);
			                }
			                break;
			            case 3:
			            	//RANK
			            	setState(STATE_RANK);
			                loadStateImages();
			                break;
			            case 4:
			            	//CREDIT
			            	setState(STATE_CREDIT);
			                loadStateImages();
			                break;
			            case 5:
			            	//QUIT
			                midlet.exitGame();
			                break;
			            }
			    break;

			    case 1:
			        switch (mainmenuIndex) {
			        	case 0:
			                // 开始新的游戏
			        		System.out.println("新游戏开始。。。");
			                loadSequence = 0;
			                loadProgress = 0;
			                setState(STATE_NEWGAME);
			                loadStateImages();
			                break;
			            case 1:
			            	// 读取存储的游戏
			            	if(rs.isAnyRecordFlagged()){
			                    System.out.println("有存储。。。");

			                    loadSequence = 0;
			                    loadProgress = 0;
			                    setState(STATE_NEWGAME);
			                    loadStateImages();

			                }else{
			                    System.out.println("没有存储。。。");

			                    loadSequence = 0;
			                    loadProgress = 0;
			                    setState(STATE_NEWGAME);
			                    loadStateImages();
			                }

			                break;
			        }
			    break;
			}  	
		}else if (keyState == 7){
	    	if(mainmenuLevel == 1){
	    		mainmenuLevel = 0;
	            mainmenuIndex = 0;
	    	}
	    }       
    }

    // 字符在字模图片中的下标
    public static int letterIndex(char ch) {
        // Maps a character to a position in the glyph sheet: '0' to '9' map to 0 to 9, 'A' to 'Z'
        // to 10 to 35, 'a' to 'z' to 36 to 61, and the listed punctuation and accented letters to
        // the positions after those. Any other character, space included, returns 0, the same as
        // '0'.
        int index = 0;
        switch (ch) {
            case '!': index = 64; break;
            case '#': index = 79; break;
            case '&': index = 84; break;
            case '(': index = 67; break;
            case ')': index = 68; break;
            case '*': index = 74; break;
            case ',': index = 62; break;
            case '-': index = 78; break;
            case '.': index = 63; break;
            case '/': index = 77; break;
            case '0': index = 0; break;
            case '1': index = 1; break;
            case '2': index = 2; break;
            case '3': index = 3; break;
            case '4': index = 4; break;
            case '5': index = 5; break;
            case '6': index = 6; break;
            case '7': index = 7; break;
            case '8': index = 8; break;
            case '9': index = 9; break;
            case ':': index = 66; break;
            case '=': index = 75; break;
            case '>': index = 76; break;
            case '?': index = 65; break;
            case '@': index = 69; break;
            case 'A': index = 10; break;
            case 'B': index = 11; break;
            case 'C': index = 12; break;
            case 'D': index = 13; break;
            case 'E': index = 14; break;
            case 'F': index = 15; break;
            case 'G': index = 16; break;
            case 'H': index = 17; break;
            case 'I': index = 18; break;
            case 'J': index = 19; break;
            case 'K': index = 20; break;
            case 'L': index = 21; break;
            case 'M': index = 22; break;
            case 'N': index = 23; break;
            case 'O': index = 24; break;
            case 'P': index = 25; break;
            case 'Q': index = 26; break;
            case 'R': index = 27; break;
            case 'S': index = 28; break;
            case 'T': index = 29; break;
            case 'U': index = 30; break;
            case 'V': index = 31; break;
            case 'W': index = 32; break;
            case 'X': index = 33; break;
            case 'Y': index = 34; break;
            case 'Z': index = 35; break;
            case '[': index = 70; break;
            case ']': index = 71; break;
            case 'a': index = 36; break;
            case 'b': index = 37; break;
            case 'c': index = 38; break;
            case 'd': index = 39; break;
            case 'e': index = 40; break;
            case 'f': index = 41; break;
            case 'g': index = 42; break;
            case 'h': index = 43; break;
            case 'i': index = 44; break;
            case 'j': index = 45; break;
            case 'k': index = 46; break;
            case 'l': index = 47; break;
            case 'm': index = 48; break;
            case 'n': index = 49; break;
            case 'o': index = 50; break;
            case 'p': index = 51; break;
            case 'q': index = 52; break;
            case 'r': index = 53; break;
            case 's': index = 54; break;
            case 't': index = 55; break;
            case 'u': index = 56; break;
            case 'v': index = 57; break;
            case 'w': index = 58; break;
            case 'x': index = 59; break;
            case 'y': index = 60; break;
            case 'z': index = 61; break;
            case '~': index = 72; break;
            case '\u00DC': index = 83; break;
            case '\u00E4': index = 82; break;
            case '\u00F6': index = 81; break;
            case '\u00FC': index = 80; break;
            case '\u2018': index = 73; break;
            default: break;
        }
        return index;
    }
	
	
		
}
