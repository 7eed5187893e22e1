/*
 * Runs a guessing game on a 208 by 208 full-screen canvas: after a series of swaps, the player
 * picks which of three places holds a ball. The same class also draws the menus, an item shop and
 * item screens, scrolling text pages and an exit page. One background thread does all the work. On
 * each pass it advances the logic for the current screenState, hands any held key to handleKey,
 * applies a pending key release, then repaints and sleeps so a pass takes about 100 ms. The
 * platform key callbacks only record a mapped key code and flags for that thread to use, so bets,
 * screens and animations change only on the thread. States hand off to each other through
 * returnState, which lets one slide animation (state 15) serve several phases of a round. Loading
 * runs in ten ordered stages on the first passes, and later stages use the images, menus and items
 * that earlier stages built.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every coordinate here assumes the 208 by 208 area filled in paint. The layout values set in
 * layoutPanel and in loading stage 9 are static, so they are shared by all instances and stay
 * unset until loading has run.
 */
public class HMCanvas extends Canvas {
    /**
     * exitScroll is how many font lines the exit text is moved up. handleKey keeps it between 0
     * and exitScrollMax, and loading stage 9 recomputes exitScrollMax. Once exitConfirmed is true,
     * paint draws only the exit text, whatever screenState holds.
     */
    public int exitScroll = 0;
    public int exitScrollMax = 4;
    public boolean exitConfirmed = false;
    /**
     * Bounds of the exit-page text box, set in loading stage 9 from the centred frame background
     * and the HUD bar. drawScrollText centres lines between textLeft and textRight and draws only
     * those that fit between textTop and textBottom.
     */
    public static int textLeft;
    public static int textRight;
    public static int textTop;
    public static int textBottom;
    /**
     * Coin icon positions for each item: row itemIndex, column n - 1 for the n-th remaining coin.
     * drawCoins adds 16 to each x. Both tables are 5 by 5, matching the 25 entries of coinIcons.
     */
    public static final int[][] coinX = {{40, 46, 41, 46, 47}, {65, 65, 66, 52, 75}, {50, 49, 45, 51, 57},
            {64, 71, 57, 50, 69}, {52, 61, 37, 57, 77}};
    public static final int[][] coinY = {{179, 93, 163, 63, 30}, {152, 88, 145, 57, 35}, {162, 66, 151, 63, 36},
            {164, 75, 155, 60, 30}, {148, 88, 133, 61, 37}};
    /**
     * These are static so that handleKey's identity checks and playSound's read of menuSound need
     * no instance. initScreens creates all of them in loading stage 3, and playSound reads
     * menuSound, so it must not run before that stage.
     */
    public static MenuItem menuStart;
    public static MenuItem menuOptions;
    public static MenuItem menuHelp;
    public static MenuItem menuInfo;
    public static MenuItem menuExit;
    public static MenuItem menuTable;
    public static MenuItem menuShop;
    public static MenuItem menuUseItems;
    public static MenuItem menuHome;
    public static ChoiceItem menuSound;
    public static MenuItem menuNewGame;
    public static MenuItem menuHelpScroll;
    public static MenuItem menuHelpPage;
    /**
     * The menu shown in state 2. The back key replaces it with its parent, and the play, options
     * and help menus all have the main menu as parent.
     */
    public Menu currentScreen;
    public Menu mainScreen;
    public Menu playScreen;
    public Menu optionsScreen;
    public Menu helpScreen;
    /**
     * Used only by the loading screen (state 1). The reference is dropped once loading finishes.
     */
    private Image logo;
    public static Image hudBar;
    public static Image background;
    /**
     * buttonIcons, backgrounds and blinkImages are indexed by itemIndex 0 to 4. coinIcons is
     * indexed by itemIndex * 5 + coin, for 25 entries.
     */
    public Image[] buttonIcons;
    public Image[] backgrounds;
    public Image[] blinkImages;
    public Image[] coinIcons;
    public Image panelImage;
    public Image gameBackground;
    public static Image clearBg;
    public Image leftHand;
    public Image rightHand;
    public Image centerHand;
    public Image ballImage;
    public Image bubbleTail;
    public Image gridCursor;
    /**
     * Built from the same pack image as bubbleTail. drawCursorSprite rotates or mirrors it on each
     * call.
     */
    public Sprite cursorSprite;
    public static Image pointerImage;
    public static Image betArrow;
    public static Image plusIcon;
    public static Image minusIcon;
    public static Image cellImage;
    /**
     * The five shop items sit in a two-column grid: A and B on row 0, C and D on row 1, and E
     * alone in column 0 of row 2, as selectItemForSlot maps them. selectedItem is the item under
     * the cursor, and the item screens read it.
     */
    public ShopItem itemSlotA;
    public ShopItem itemSlotB;
    public ShopItem itemSlotC;
    public ShopItem itemSlotD;
    public ShopItem itemSlotE;
    public ShopItem selectedItem;
    /**
     * Top-left corners of the hand sprite sheets. The draw methods clip to one frame at these
     * points.
     */
    public static final int[] handLeftPos = {98, 116};
    public static final int[] handRightPos = {98, 141};
    public static final int[] handCenterPos = {98, 116};
    /**
     * Screen position of the left cup place. Slot offsets (slotLeft, slotMid, slotRight), route
     * offsets and hop offsets are all added to it.
     */
    public static final int[] cellBase = {76, 161};
    /**
     * Shift from a cup's corner to the icon that drawImageOffset puts on it.
     */
    public static final int[] iconOffset = {-5, -7};
    /**
     * Where each item's blink overlay sits, relative to that item's background, one row per
     * itemIndex.
     */
    public static final int[][] blinkOffsets = {{17, 28}, {43, 24}, {20, 29}, {35, 27}, {50, 27}};

    // sciezki zamiany kubkow (activePath)
    public static final int[][] routeA = {{0, 0}, {3, -4}, {5, -8}, {12, -5}, {15, -5}, {21, -4}, {0, 0}};
    /**
     * Routes A to J list per-tick (x, y) offsets for the arc drawn in state 14. The cup at posA
     * moves by each offset and the cup at posB by its negation, so the two travel mirrored paths.
     * A to E serve the neighbouring pairs and F to J the outer pair. Each pair A/F, B/G, C/H, D/I,
     * E/J has the same length (7, 6, 5, 4, 3 points), and a shorter list finishes in fewer ticks.
     */
    public static final int[][] routeB = {{0, 0}, {4, -4}, {9, -5}, {14, -5}, {20, -4}, {0, 0}};
    public static final int[][] routeC = {{0, 0}, {4, -4}, {12, -5}, {24, -4}, {0, 0}};
    public static final int[][] routeD = {{0, 0}, {8, -5}, {15, -5}, {0, 0}};
    public static final int[][] routeE = {{0, 0}, {12, -5}, {0, 0}};
    public static final int[][] routeF = {{0, 0}, {5, -3}, {13, -5}, {24, -5}, {33, -5}, {44, -3}, {0, 0}};
    public static final int[][] routeG = {{0, 0}, {8, -4}, {18, -5}, {30, -5}, {40, -4}, {0, 0}};
    public static final int[][] routeH = {{0, 0}, {13, -4}, {25, -5}, {35, -4}, {0, 0}};
    public static final int[][] routeI = {{0, 0}, {13, -5}, {33, -5}, {0, 0}};
    public static final int[][] routeJ = {{0, 0}, {24, -5}, {0, 0}};
    // sciezki przesuniecia: normalRoute (K-O) i fastRoute dla dalekich skokow (P-T)
    public static final int[][] routeK = {{0, 0}, {3, -4}, {5, -8}, {12, -5}, {15, -5}, {21, -4}, {24, 0}};
    /**
     * Routes K to O end at x 24 and P to T end at x 48, and state 15 multiplies x by dirA or dirB.
     * The pairs K/P, L/Q, M/R, N/S and O/T have equal lengths, so state 15 can test both frame
     * counters against normalRoute.length whichever route each icon follows.
     */
    public static final int[][] routeL = {{0, 0}, {4, -4}, {9, -5}, {14, -5}, {20, -4}, {24, 0}};
    public static final int[][] routeM = {{0, 0}, {4, -4}, {12, -5}, {24, -4}, {24, 0}};
    public static final int[][] routeN = {{0, 0}, {8, -5}, {15, -5}, {24, 0}};
    public static final int[][] routeO = {{0, 0}, {12, -5}, {24, 0}};
    public static final int[][] routeP = {{0, 0}, {5, -3}, {13, -5}, {24, -5}, {33, -5}, {44, -3}, {48, 0}};
    public static final int[][] routeQ = {{0, 0}, {8, -4}, {18, -5}, {30, -5}, {40, -4}, {48, 0}};
    public static final int[][] routeR = {{0, 0}, {13, -4}, {25, -5}, {35, -4}, {48, 0}};
    public static final int[][] routeS = {{0, 0}, {13, -5}, {33, -5}, {48, 0}};
    public static final int[][] routeT = {{0, 0}, {24, -5}, {48, 0}};
    /**
     * Text id for the remaining count, from getCoinTextId. The start value 39 is the id for a full
     * count of 5.
     */
    public int coinTextId = 39;
    /**
     * Frame indexes into the hand sprite sheets. The left sheet has 3 frames, the right 4 and the
     * centre 5, and each draw method shows one frame through a clip.
     */
    public int leftHandFrame = 0;
    public int rightHandFrame = 0;
    public int centerHandFrame = 3;
    public String wapLink;
    /**
     * Pieces of the upper-cased MoreGames property as returned by HaremMonkeyMidlet.split. Each
     * piece is drawn as one line under text 58 on the exit page. The array stays empty unless both
     * properties exist.
     */
    public String[] moreGames = new String[0];
    /**
     * The place the player points at in state 17, 1 to 3 from left to right. Left and right change
     * it with wrap-around.
     */
    public int selectedCup = 1;
    /**
     * The game thread loops while this is true. After the loop ends, it ends the midlet and stops
     * the sound.
     */
    public boolean running = true;
    private Thread gameThread;
    /**
     * The current screen or phase, which the game loop, handleKey and paint all branch on. Values
     * in use: 1 loading; 2 menus; 3 to 10 and 22 item and shop screens; 11 betting; 13 to 18 and
     * 27 the lift, shuffle, pick and result; 29 and 30 showing the ball; 31 a pause after
     * forfeiting; 19 and 20 reached with no money; 21 exit; 23 to 26 text pages; 32 a wait after a
     * correct guess.
     */
    private int screenState = -1;
    /**
     * Tells a shared state where to continue. When a slide in state 15 ends, it reads this to pick
     * the next phase. Item screens read it to know whether they were entered from the menu (2) or
     * with no money (19).
     */
    private int returnState = -1;
    /**
     * Set on the first loading tick. Until then silenceWhileHidden does not touch the sound.
     */
    private boolean splashDone = false;
    /**
     * Whether sound is treated as playing. silenceWhileHidden clears it when the canvas is hidden,
     * and the next key press then restarts sound 1.
     */
    private boolean soundActive = false;
    /**
     * Money starts at 300, and loadGame may replace it. The clamps in this class hold bet to at
     * most money, set it to 0 when money is below 50, and in several places raise a 0 bet to 50.
     * cost is the price read every tick while state 5 is shown.
     */
    public int money = 300;
    public int cost = 0;
    public int bet = 50;
    /**
     * Loading progress from 0 to 10. Each tick in state 1 runs the next loadStage, and the
     * progress bar shows loadStep out of 10.
     */
    private int loadStep = 0;
    /**
     * Grid cursor on the item screens. moveCursor and findFirstItem try many positions with it,
     * while savedCol and savedRow hold the settled copy that paint uses.
     */
    private int cursorCol = 0;
    private int cursorRow = 0;
    private int savedCol = 0;
    private int savedRow = 0;
    /**
     * Last grid row, set by updateMaxRow. It is 2 for five items.
     */
    private int maxRow = 0;
    /**
     * Set by a correct guess and cleared when the next shuffle ends or when the pause after a
     * forfeit ends. With money of 400 or more it makes the end of the next shuffle give ballCup a
     * new random value.
     */
    public boolean lastWin = false;
    /**
     * Number of shop items. The per-item image arrays are sized from it.
     */
    private int itemCount = 5;
    /**
     * Index 0 to 4 of the selected item, set by selectItemForSlot. It picks the background, blink,
     * coin and position tables.
     */
    private int itemIndex = 0;
    /**
     * Counts down 20 ticks in state 31 and in state 20.
     */
    private int pauseTicks = 0;
    /**
     * Ticks spent in state 11, capped at 10. A round starts only when it is above 4, so after
     * returning to betting a new round can't start for 5 ticks.
     */
    private int betDelay = 0;
    public HaremMonkeyMidlet midlet;
    /**
     * Mode of the item grid. True means owned items are listed and acted on (using them, or
     * selling them at half price). False means unowned items are listed (buying).
     */
    public boolean profit = true;
    /**
     * The choice in state 6: 0 opens the grid in buy mode and 1 in sell mode.
     */
    public int shopChoice = 0;
    /**
     * Text ids for the bottom-left and bottom-right hints on the menu screen. drawHintsRow draws
     * nothing for 0.
     */
    public int leftHint = 13;
    public int rightHint = 0;
    /**
     * Pixels per tick that a text page moves. scrollText subtracts it from textY, so a positive
     * value moves the text up the screen, a negative value moves it down, and 0 holds it still.
     */
    public int introSpeed = 2;
    /**
     * Time of the last repaint. randomInt mixes it into its result.
     */
    public long frameTime;
    /**
     * Counts ticks in state 32, which ends after 15.
     */
    public int waitTicks = 0;
    /**
     * A correct guess raises it by 2 (up to 30) and a wrong one lowers it by 2 (down to 4).
     * computeSwapCount overwrites it from money each time the lift before a shuffle ends.
     */
    public int difficulty = 4;
    public static final int[] cheatCode = {1, 3, 7, 9, 0};
    /**
     * The held key as a mapped code. keyDown stays true until releaseLoop clears it, and the game
     * loop calls handleKey once per tick while it is set. keyRepeat counts those calls since the
     * press.
     */
    public int pressedKey = 0;
    public boolean keyDown = false;
    public int keyRepeat = 0;
    /**
     * Message text that state 7 shows when the grid has no item matching the mode: 56 in buy mode,
     * 44 in sell mode.
     */
    public int emptyListTextId = 0;
    /**
     * Digits entered so far, how many (cheatPos), and whether they still match cheatCode.
     */
    public int[] cheatInput = new int[5];
    public boolean cheatMatch = false;
    public int cheatPos = 0;
    /**
     * Mapped code of the next expected digit. 307 is the first one, and each correct digit moves
     * it on to the next code up to 311.
     */
    public int cheatNextKey = 307;
    /**
     * A release waiting for the game loop, with its mapped code in releasedAction. Only the first
     * release before the loop runs is kept.
     */
    public boolean keyReleasedPending = false;
    public int releasedAction = 0;
    /**
     * Frame of the pointer animation in state 17, cycling from 1 to 9.
     */
    public int pointerFrame = 1;
    /**
     * min(116, 208) - 23 = 93 pixels, the width of the message panels. drawLabel, drawMenuList and
     * drawChoiceButtons centre text within it.
     */
    public static final int panelWidth = Math.min(116, 208) - 23;
    /**
     * Message panel geometry, set by layoutPanel. Panels are drawn either ending at panelTop or
     * ending at panelBottom.
     */
    public static int panelX;
    public static int panelBottom;
    public static int panelTop;
    public static int lineHeight;
    public static int panelHeight;
    /**
     * State of a scrolling text page. scrollDown is the direction, scrollPos the pixels moved
     * since openScroll, currentLine a counter that advances as scrollPos passes each font height,
     * visibleLines the number of rows that fit, lineCount the number of rows, and textY the y of
     * row 0.
     */
    public boolean scrollDown = true;
    public int firstLine = 0;
    public int currentLine = 1;
    public int visibleLines = 0;
    public int scrollPos = 0;
    /**
     * Text rows are centred in the band from x 29, which is 150 pixels wide.
     */
    public static int textMargin = 29;
    public static int textWidth = 208 - 2 * HMCanvas.textMargin;
    public int visibleHeight = 0;
    public int lineCount = 0;
    public int textY = 0;
    /**
     * Which pair the current swap exchanges, following updateBallCup: 1 is places 1 and 2, 2 is
     * places 2 and 3, 3 is places 1 and 3.
     */
    public int shuffleType = 0;
    /**
     * Start and end x offsets (slot values) of the two icon slides in state 15. updatePath
     * compares each start with its end to decide which icon moves.
     */
    public int moveStartA = 0;
    public int moveStartB = 0;
    public int moveEndB = 0;
    public int moveEndA = 0;
    /**
     * Vertical lift of the cup being raised, half a cell height upward. hopOffsetY applies to the
     * drawings at posA and hopOffsetY2 to those at posB.
     */
    public int hopOffsetY = 0;
    public int hopOffsetY2 = 0;
    /**
     * x offsets from cellBase of the three places: 0, 2 and 4 cell widths, set by initSlots.
     */
    public static int slotLeft;
    public static int slotMid;
    public static int slotRight;
    /**
     * Whether each icon moves in the current state 15 slide, set by updatePath.
     */
    public boolean movingA = false;
    public boolean movingB = false;
    /**
     * Place of the ball, 1 to 3 from left to right, matching how drawBallMarker positions it.
     * updateBallCup moves it with each swap.
     */
    public int ballCup = 1;
    /**
     * Progress through activePath in state 14. pathLength is copied from activePath when the swap
     * is planned.
     */
    public int pathStep = 0;
    public int pathLength = 0;
    /**
     * swapTotal is the number of swaps planned for this shuffle, from computeSwapCount. swapIndex
     * counts them.
     */
    public int swapTotal = 0;
    public int swapIndex = 0;
    /**
     * x offsets of the three drawn cups. posA carries minusIcon, posB carries plusIcon and posC
     * has no icon. The shuffle reassigns these offsets.
     */
    public int posA = 0;
    /**
     * Indexes into animPathA and animPathB. They advance only while movingA or movingB is true.
     */
    public int frameA = 0;
    public int frameB = 0;
    /**
     * +1 or -1, multiplied into the x of a slide route so the same route can move an icon right or
     * left.
     */
    public int dirB = 1;
    public int dirA = 1;
    public int posB = 0;
    public int posC = 0;
    /**
     * Counts the 10 ticks of a lift in states 13, 18 and 30.
     */
    public int hopTicks = 0;
    /**
     * activePath is the arc for state 14. animPathA and animPathB are the slides for state 15.
     * normalRoute and fastRoute are the current level's one-step and outer-to-outer slide routes.
     */
    public int[][] activePath;
    public int[][] animPathA;
    public int[][] animPathB;
    public int[][] normalRoute;
    public int[][] fastRoute;
    /**
     * Set by updatePath when an icon's slide spans the whole distance from one outer place to the
     * other.
     */
    public boolean longJumpA = false;
    public boolean longJumpB = false;
    /**
     * speedLevel comes from money in updateSpeedLevel (2 to 5). routeLevel and pathSet copy it and
     * choose the route lists.
     */
    public int speedLevel = 1;
    public int routeLevel = 1;
    /**
     * Set when a round starts. The first swap then uses ballCup to pick a pair that moves the
     * ball, and later swaps are random.
     */
    public boolean firstShuffle = true;
    public int pathSet = 1;
    /**
     * Seeded with the start time. randomInt also adds frameTime.
     */
    public static final Random random = new Random(System.currentTimeMillis());

    /**
     * Switches to full-screen, loads only the logo, reads the WAP and MoreGames properties and
     * starts the game thread. Everything else is built by loadStage during the thread's first ten
     * ticks.
     */
    public HMCanvas(HaremMonkeyMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        try {
            logo = Image.createImage("/logo.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        screenState = 1;
        wapLink = midlet.getAppProperty("WAP");
        String prop = midlet.getAppProperty("MoreGames");
        // The MoreGames property is split only when both it and WAP are set; otherwise the
        // closing text lists no games.
        if (wapLink != null && prop != null) {
            moreGames = HaremMonkeyMidlet.split(prop.toUpperCase(), ' ', false);
        }
        gameThread = new Thread() {
            public final void run() {
                // Start time of the current tick. It is subtracted from the sleep below so a tick
                // lasts about 100 ms including its work.
                long frameStart = System.currentTimeMillis();
                // Starts true, so the sound restart below happens only after silenceWhileHidden
                // has cleared this flag.
                soundActive = true;
                while (running) {
                    if (isShown()) {
                        // First key press after the canvas was hidden: restart sound 1 and mark it
                        // playing.
                        if (keyDown && !soundActive) {
                            playSound(1);
                            soundActive = true;
                        }
                        if (screenState == 1) {
                            splashDone = true;
                            // One stage per tick, so the progress bar repaints between stages.
                            // loadStage does nothing for step 10. At that point the menus take
                            // over, the logo is released and sound 1 starts.
                            loadStep++;
                            loadStage(loadStep);
                            if (loadStep >= 10) {
                                screenState = 2;
                                logo = null;
                                playSound(1);
                            }
                        } else if (screenState == 2) {
                            if (keyDown) {
                                // The menu gets the key first. handleKey, called further down in
                                // the same tick, then acts on the item now selected.
                                currentScreen.handleKey(pressedKey);
                                // Back on the main menu moves the selection to its last item,
                                // which initScreens makes menuExit.
                                if (pressedKey == 305 && currentScreen == mainScreen) {
                                    currentScreen.selectedIndex = currentScreen.items.size() - 1;
                                }
                            }
                        } else if (screenState != 3) {
                            if (screenState == 5) {
                                // Read every tick while the payment prompt is shown, so paint and
                                // the payment in handleKey use the same value.
                                cost = selectedItem.getPrice2();
                            } else if (screenState == 31) {
                                // State 31 shows the lost bet for 20 ticks after a forfeit, then
                                // clamps the bet for the money left and goes back to betting. With
                                // no money left it goes to state 19 if any item is owned,
                                // otherwise to state 20.
                                if (pauseTicks > 0) {
                                    pauseTicks--;
                                } else {
                                    lastWin = false;
                                    // Example: money 30 with bet 50 first gives bet 30, then bet 0
                                    // because money is below 50.
                                    if (bet > money) {
                                        bet = money;
                                    }
                                    if (money < 50) {
                                        bet = 0;
                                    } else if (bet == 0) {
                                        bet = 50;
                                    }
                                    pauseTicks = 20;
                                    screenState = 11;
                                    if (money == 0) {
                                        if (hasActiveItem()) {
                                            returnState = screenState = 19;
                                            profit = true;
                                        } else {
                                            screenState = 20;
                                            pauseTicks = 20;
                                        }
                                    }
                                }
                            } else if (screenState == 20) {
                                // State 20 waits out its 20 ticks, then gives the player 100 money
                                // with a bet of 50 and returns to betting.
                                if (pauseTicks > 0) {
                                    pauseTicks--;
                                } else {
                                    money = 100;
                                    bet = 50;
                                    resetRound();
                                    screenState = 11;
                                }
                            } else if (screenState != 21) {
                                if (screenState == 23) {
                                    scrollText(47);
                                } else if (screenState == 25) {
                                    scrollText(50);
                                } else if (screenState == 11) {
                                    // Counts time spent in betting. Starting a round needs this
                                    // above 4 and resets it.
                                    betDelay++;
                                    if (betDelay > 10) {
                                        betDelay = 10;
                                    }
                                } else if (screenState == 15) {
                                    // State 15 slides the icons: each icon that is moving advances
                                    // one route point per tick.
                                    if (movingA) {
                                        frameA++;
                                    }
                                    if (movingB) {
                                        frameB++;
                                    }
                                    // koniec animacji przesuniecia
                                    if (frameB >= normalRoute.length || frameA >= normalRoute.length
                                            || frameA == 0 && frameB == 0) {
                                        // The slide ends when either moving icon reaches its
                                        // route's length, or at once when neither moved (both
                                        // frames still 0). Equal route lengths let
                                        // normalRoute.length serve for fastRoute too. returnState
                                        // names the phase that started the slide. After the
                                        // opening slide from betting, the icon cup from the right
                                        // stands in the middle and the lift starts.
                                        if (returnState == 11) {
                                            frameA = 0;
                                            frameB = 0;
                                            posB = slotMid;
                                            posC = slotRight;
                                            screenState = 13;
                                        }
                                        // After the middle cup's lift, the icon cups are back in
                                        // the outer places and swapping starts in state 27.
                                        if (returnState == 13) {
                                            frameA = 0;
                                            frameB = 0;
                                            posB = slotRight;
                                            posC = slotMid;
                                            moveStartA = slotLeft;
                                            moveStartB = slotRight;
                                            screenState = 27;
                                        }
                                        // End of the slide that lines up the icons for a swap.
                                        // updateSlots commits the new places and ballCup before
                                        // state 16 starts the arc in state 14.
                                        if (returnState == 27) {
                                            frameA = 0;
                                            frameB = 0;
                                            updateSlots();
                                            screenState = 16;
                                        }
                                        // End of the final slide home. The cups are back in order
                                        // and the player chooses in state 17.
                                        if (returnState == 16) {
                                            frameA = 0;
                                            frameB = 0;
                                            posA = slotLeft;
                                            posB = slotRight;
                                            posC = slotMid;
                                            screenState = 17;
                                            // After a correct guess last round, and with money of
                                            // at least 400, ballCup gets a new random place. Below
                                            // 5000 the draw avoids the place the shuffle left it.
                                            // Example: ballCup 2 and a draw of 2 gives 1; ballCup
                                            // 1 and a draw of 1 gives 2 or 3.
                                            if (money >= 400 && lastWin) {
                                                int cup = randomInt(3) + 1;
                                                if (money < 5000 && ballCup == cup) {
                                                    switch (cup) {
                                                        case 1:
                                                            cup = randomInt(2) + 2;
                                                            break;
                                                        case 2:
                                                            cup = 1;
                                                            break;
                                                        case 3:
                                                            cup = randomInt(2) + 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                ballCup = cup;
                                                lastWin = false;
                                            }
                                        }
                                        // The chosen middle cup has slid into the middle, so lift
                                        // it in state 18.
                                        if (returnState == 17) {
                                            frameB = 0;
                                            posA = slotLeft;
                                            posB = slotMid;
                                            posC = slotRight;
                                            screenState = 18;
                                        }
                                        // The lifted middle cup has slid back to the right. Settle
                                        // the result the same way state 18 does for the outer
                                        // cups.
                                        if (returnState == 18) {
                                            frameB = 0;
                                            posA = slotLeft;
                                            posB = slotRight;
                                            posC = slotMid;
                                            if (selectedCup == ballCup) {
                                                resetRound();
                                                if (money >= 400) {
                                                    screenState = 32;
                                                } else {
                                                    screenState = 11;
                                                }
                                            } else {
                                                screenState = 29;
                                            }
                                        }
                                        // The ball's cup has slid into the middle, so lift it in
                                        // state 30.
                                        if (returnState == 29) {
                                            frameB = 0;
                                            hopTicks = 0;
                                            posA = slotLeft;
                                            posB = slotMid;
                                            posC = slotRight;
                                            screenState = 30;
                                        }
                                        // The ball has been shown. Start the next round, or handle
                                        // a balance of 0 the same way state 31 does.
                                        if (returnState == 30) {
                                            resetRound();
                                            screenState = 11;
                                            if (money == 0) {
                                                if (hasActiveItem()) {
                                                    returnState = screenState = 19;
                                                    profit = true;
                                                } else {
                                                    screenState = 20;
                                                    pauseTicks = 20;
                                                }
                                            }
                                        }
                                    }
                                } else if (screenState == 13) {
                                    // Lifts the ball's cup for 10 ticks before swapping.
                                    // computeSwapCount then sets this round's number of swaps from
                                    // money. A ball in the middle first needs its cup slid back to
                                    // the right.
                                    hopTicks++;
                                    setHopOffset(true, ballCup);
                                    if (hopTicks >= 10) {
                                        setHopOffset(false, ballCup);
                                        swapTotal = computeSwapCount();
                                        if (ballCup != 2) {
                                            moveStartA = slotLeft;
                                            moveStartB = slotRight;
                                            screenState = 27;
                                        } else {
                                            animPathB = routeK;
                                            moveEndA = slotLeft;
                                            moveEndB = slotRight;
                                            moveStartB = slotMid;
                                            // moveStartA and moveEndA are both slotLeft here, so
                                            // only the B icon moves.
                                            updatePath();
                                            dirB = computeDirection(slotMid, moveEndB);
                                            returnState = 13;
                                            screenState = 15;
                                        }
                                    }
                                } else if (screenState == 27) {
                                    // Plans the next swap while any remain. chooseRoute picks the
                                    // pair, the arc and the slide routes, and state 15 then slides
                                    // the icons to the two places being swapped.
                                    if (swapIndex < swapTotal) {
                                        chooseRoute();
                                        pathLength = activePath.length;
                                        updatePath();
                                        dirB = computeDirection(moveStartB, moveEndB);
                                        dirA = computeDirection(moveStartA, moveEndA);
                                        returnState = 27;
                                        screenState = 15;
                                    } else {
                                        screenState = 16;
                                    }
                                } else if (screenState == 16) {
                                    // Counts one swap step. When swapIndex passes swapTotal, every
                                    // arc is done and the icons slide home. Example: with
                                    // swapTotal 4, state 14 runs four times, then this branch sees
                                    // 5 and starts the final slide.
                                    swapIndex++;
                                    if (swapIndex <= swapTotal) {
                                        screenState = 14;
                                        pathStep = 0;
                                    } else {
                                        moveEndA = slotLeft;
                                        moveEndB = slotRight;
                                        updatePath();
                                        dirB = computeDirection(moveStartB, moveEndB);
                                        dirA = computeDirection(moveStartA, moveEndA);
                                        returnState = 16;
                                        screenState = 15;
                                    }
                                } else if (screenState == 17) {
                                    // Advances the pointer one frame per tick while the player
                                    // chooses.
                                    pointerFrame++;
                                    if (pointerFrame > 9) {
                                        pointerFrame = 1;
                                    }
                                } else if (screenState == 14) {
                                    // Advances the arc one point per tick and stops one point
                                    // before the end of the list. At that point the two cups trade
                                    // places, and the icons' start places are swapped to match.
                                    // Example: routeE (3 points) takes 2 ticks and routeA (7
                                    // points) takes 6.
                                    pathStep++;
                                    if (pathStep >= pathLength - 1) {
                                        pathStep = 0;
                                        screenState = 27;
                                        moveStartB = moveEndA;
                                        moveStartA = moveEndB;
                                        int swap = posA;
                                        posA = posB;
                                        posB = swap;
                                    }
                                } else if (screenState == 18) {
                                    // Lifts the chosen cup for 10 ticks.
                                    hopTicks++;
                                    setHopOffset(true, selectedCup);
                                    if (hopTicks >= 10) {
                                        setHopOffset(false, selectedCup);
                                        // When the middle cup is picked, it must slide right
                                        // before the reveal. The else branches test selectedCup
                                        // != 2 again, though the first branch has already excluded
                                        // it.
                                        if (selectedCup == 2) {
                                            moveEndB = slotRight;
                                            moveEndA = slotLeft;
                                            dirB = computeDirection(slotMid, moveEndB);
                                            returnState = 18;
                                            screenState = 15;
                                        } else if (selectedCup == ballCup && selectedCup != 2) {
                                            resetRound();
                                            if (money >= 400) {
                                                screenState = 32;
                                            } else {
                                                screenState = 11;
                                            }
                                        } else if (selectedCup != 2) {
                                            hopTicks = 0;
                                            screenState = 29;
                                        }
                                    }
                                } else if (screenState == 29) {
                                    // If the ball is in the middle and the player chose an outer
                                    // cup, the right icon cup first slides into the middle so the
                                    // ball's cup can be lifted. Otherwise the lift starts at once.
                                    if (selectedCup != 2 && ballCup == 2) {
                                        moveStartA = slotLeft;
                                        moveStartB = slotRight;
                                        moveEndB = slotMid;
                                        moveEndA = slotLeft;
                                        updatePath();
                                        dirB = computeDirection(slotRight, moveEndB);
                                        returnState = 29;
                                        screenState = 15;
                                    } else {
                                        hopTicks = 0;
                                        screenState = 30;
                                    }
                                } else if (screenState == 30) {
                                    // Lifts the ball's cup for 10 ticks to show where it was.
                                    hopTicks++;
                                    setHopOffset(true, ballCup);
                                    if (hopTicks >= 10) {
                                        // The hop is reset using selectedCup, not ballCup.
                                        // setHopOffset(false, …) clears both offsets whatever cup
                                        // it is given.
                                        setHopOffset(false, selectedCup);
                                        if (ballCup == 2) {
                                            frameA = 0;
                                            frameB = 0;
                                            moveEndB = slotRight;
                                            moveEndA = slotLeft;
                                            dirB = computeDirection(slotMid, moveEndB);
                                            returnState = 30;
                                            screenState = 15;
                                        } else {
                                            resetRound();
                                            screenState = 11;
                                            if (money == 0) {
                                                if (hasActiveItem()) {
                                                    returnState = screenState = 19;
                                                    profit = true;
                                                } else {
                                                    screenState = 20;
                                                    pauseTicks = 20;
                                                }
                                            }
                                        }
                                    }
                                } else if (screenState == 32) {
                                    // Keeps the message shown after a correct guess with 400 or
                                    // more money on screen for 15 ticks.
                                    waitTicks++;
                                    if (waitTicks > 14) {
                                        waitTicks = 0;
                                        screenState = 11;
                                    }
                                }
                            }
                        }
                        // Runs after the state logic, so the key acts on the state just reached
                        // this tick.
                        if (keyDown) {
                            handleKey(pressedKey);
                        }
                        // Outside the text pages and betting, each press acts once, because
                        // clearing keyDown here stops handleKey from running again next tick. In
                        // states 23, 25 and 11 a held key keeps repeating until its release is
                        // handled.
                        if (screenState != 23 && screenState != 11 && screenState != 25) {
                            releaseLoop();
                        }
                        // A release is applied after the key's own handling in the same tick.
                        if (keyReleasedPending) {
                            handleRelease(releasedAction);
                            keyReleasedPending = false;
                        }
                        // serviceRepaints waits until paint has run, so the frame is drawn before
                        // the sleep starts.
                        repaint();
                        serviceRepaints();
                        frameTime = System.currentTimeMillis();
                        long elapsed = System.currentTimeMillis() - frameStart;
                        try {
                            // Fills the tick up to 100 ms but never sleeps less than 30 ms.
                            // Example: 40 ms of work sleeps 60, and 85 ms sleeps 30.
                            Thread.sleep(100L - elapsed > 30L ? 100L - elapsed : 30L);
                        } catch (InterruptedException ignored) {
                        }
                        frameStart = System.currentTimeMillis();
                        continue;
                    }
                    // While the canvas is hidden, the loop only stops sound. It sleeps between
                    // checks: a loop without a pause may be compiled so that it never sees the
                    // canvas shown again or running cleared.
                    silenceWhileHidden();
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Reached only once running is false. stopSound runs after notifyDestroyed.
                HMCanvas.this.midlet.notifyDestroyed();
                stopSound();
            }
        };
        gameThread.start();
    }

    /**
     * Runs one loading stage per call, in order 1 to 10. Later stages use what earlier ones built:
     * menuSound (stage 3) and the item slots (stage 5) must exist before loadGame (stage 7) writes
     * into them, and stage 9 uses the hudBar and background images loaded in stage 2.
     */
    public final void loadStage(int stage) {
        System.out.println("Aktualny etap to:" + stage);
        if (stage == 1) {
            // HaremMonkeyMidlet is initialised here with "EN" before any stage reads its text
            // tables.
            HaremMonkeyMidlet.init(midlet, "EN", true);
        } else if (stage == 2) {
            loadImages();
            System.out.println("wyszedl");
        } else if (stage == 3) {
            initScreens();
            currentScreen = mainScreen;
        } else if (stage == 4) {
        } else if (stage == 5) {
            initItems();
        } else if (stage == 6) {
            initSound();
        } else if (stage == 7) {
            loadGame();
        } else if (stage == 8) {
            updateMaxRow();
        } else if (stage == 9) {
            layoutPanel();
            // Places the exit text box inside the centred frame background: 20 px in from the
            // left, right and bottom, and starting below the HUD bar. Example: a 180 by 180
            // background gives textLeft 34, textRight 174 and textBottom 174.
            textLeft = (208 - background.getWidth()) / 2 + 20;
            textTop = (208 - background.getHeight()) / 2 + hudBar.getHeight();
            textRight = textLeft + background.getWidth() - 40;
            textBottom = (208 - background.getHeight()) / 2 + background.getHeight() - 20;
            System.out.println(textBottom + " " + textTop);
            int textHeight = (HaremMonkeyMidlet.textAsOffset[58].length + moreGames.length)
                    * HaremMonkeyMidlet.fontHeight[0];
            System.out.println(exitScrollMax);
            // The text height divided by the box height, raised by one when there is a remainder
            // and the text fills more than one box. Example: 250 px of text in a 100 px box gives
            // 2, and 2500 > 2000 raises it to 3. 80 px of text gives 0 and stays 0.
            exitScrollMax = textHeight / (textBottom - textTop);
            int scaled = textHeight * 1000 / (textBottom - textTop);
            System.out.println(scaled + " " + exitScrollMax);
            if (scaled > exitScrollMax * 1000 && scaled > 1000) {
                exitScrollMax++;
            }
            System.out.println("MoreHMax" + exitScrollMax);
        }
    }

    /**
     * Stops sound once loading has begun, and marks it stopped so the game loop restarts sound 1
     * on the next key press. Both hideNotify and the hidden pass of the game loop call it.
     */
    public final void silenceWhileHidden() {
        if (splashDone && soundActive) {
            stopSound();
            soundActive = false;
        }
    }

    /**
     * Records only the first press. While keyDown is set, further presses are dropped until
     * releaseLoop clears it. Resetting keyRepeat restarts the count that handleKey uses for faster
     * bet steps.
     */
    public synchronized void keyPressed(int keyCode) {
        if (!keyDown) {
            keyDown = true;
            pressedKey = mapKeyCode(keyCode);
            keyRepeat = 0;
        }
    }

    /**
     * Acts on one mapped key for the current screenState. The game loop calls it each tick while
     * keyDown is set, so in states that don't release the key it sees the same key again and
     * again. The cheat check runs first in every state and does not consume the key.
     */
    public final void handleKey(int key) {
        keyRepeat++;
        // kod 1-3-7-9-0 dodaje 10000$
        if (key == cheatNextKey) {
            // A match records the digit and moves cheatNextKey on to the next code, 307 to 311 in
            // order.
            switch (cheatPos) {
                case 0:
                    cheatNextKey = 308;
                    cheatInput[0] = 1;
                    break;
                case 1:
                    cheatNextKey = 309;
                    cheatInput[1] = 3;
                    break;
                case 2:
                    cheatNextKey = 310;
                    cheatInput[2] = 7;
                    break;
                case 3:
                    cheatNextKey = 311;
                    cheatInput[3] = 9;
                    break;
                case 4:
                    cheatInput[4] = 0;
                    break;
                default:
                    break;
            }
            cheatPos++;
            // Rechecks every digit entered so far against cheatCode. A mismatch restarts the
            // sequence at the first digit.
            for (int n = 0; n < cheatPos; n++) {
                if (cheatInput[n] == cheatCode[n]) {
                    cheatMatch = true;
                } else {
                    cheatMatch = false;
                    cheatPos = 0;
                    cheatNextKey = 307;
                }
            }
            if (cheatMatch && cheatPos == cheatCode.length) {
                money += 10000;
                cheatMatch = false;
                cheatPos = 0;
                cheatNextKey = 307;
            }
            // Clears the held key, so one press counts as one digit even in states where keys
            // repeat.
            releaseLoop();
        } else {
            // Any key other than the expected one restarts the sequence. Pressing the previous
            // digit again counts as a wrong key.
            cheatMatch = false;
            cheatPos = 0;
            cheatNextKey = 307;
        }

        if (screenState == 2) {
            menuAction: {
                // Fire (306) or the 304 key activates the selected item. An item not listed here
                // breaks out without acting.
                if (key == 306 || key == 304) {
                    MenuItem item = currentScreen.getCurrent();
                    if (item == menuStart) {
                        leftHint = 13;
                        rightHint = 8;
                        currentScreen = playScreen;
                        currentScreen.selectedIndex = 0;
                    } else if (item == menuOptions) {
                        leftHint = 13;
                        rightHint = 8;
                        currentScreen = optionsScreen;
                        currentScreen.selectedIndex = 0;
                    } else if (item == menuHelp) {
                        leftHint = 13;
                        rightHint = 8;
                        currentScreen = helpScreen;
                        currentScreen.selectedIndex = 0;
                    } else if (item == menuInfo) {
                        // Text pages 47 and 50 scroll (states 23 and 25), while page 51 is static
                        // (state 26).
                        returnState = 2;
                        screenState = 23;
                        openScroll(47);
                    } else if (item == menuNewGame) {
                        returnState = 2;
                        screenState = 24;
                    } else if (item == menuHome) {
                        currentScreen = currentScreen.parent;
                    } else if (item == menuHelpScroll) {
                        returnState = 2;
                        screenState = 25;
                        openScroll(50);
                    } else if (item == menuHelpPage) {
                        returnState = 2;
                        screenState = 26;
                        openStaticText(51);
                    } else if (item == menuUseItems) {
                        // Opens the grid of owned items. profit true selects owned items, and
                        // findFirstItem places the cursor on the first one.
                        stopSound();
                        returnState = screenState;
                        screenState = 3;
                        profit = true;
                        findFirstItem();
                    } else if (item == menuTable) {
                        // Starting the table recalculates the panel layout, places the cups and
                        // clamps the bet to the money held, or to 0 below 50.
                        layoutPanel();
                        screenState = 11;
                        if (money < 50) {
                            bet = 0;
                        } else if (bet > money) {
                            bet = money;
                        }
                        initSlots();
                        resetHandFrame();
                        stopSound();
                    } else if (item == menuShop) {
                        stopSound();
                        screenState = 6;
                    } else if (item == menuExit) {
                        // Opens the exit page. The first fire or 304 there confirms.
                        screenState = 21;
                    } else {
                        break menuAction;
                    }
                    releaseLoop();
                }
            }
            // Back in a submenu returns to its parent. The main menu has no parent, so it is
            // excluded.
            if (key == 305 && currentScreen != mainScreen) {
                currentScreen = currentScreen.parent;
                leftHint = 13;
                rightHint = 0;
                releaseLoop();
            }
        } else if (screenState == 6) {
            if (key == 305) {
                screenState = 2;
                currentScreen = playScreen;
                currentScreen.selectedIndex = 0;
                playSound(1);
            } else if (key == 302 || key == 303) {
                // With only two choices, a decrement that wraps from 0 to 1 toggles between them,
                // whether the key is left or right.
                shopChoice--;
                if (shopChoice < 0) {
                    shopChoice = 1;
                }
            } else if (key == 306 || key == 304) {
                // Choice 0 opens the grid in buy mode (profit false) and choice 1 in sell mode
                // (profit true). Each mode gets its own message for an empty grid.
                if (shopChoice == 0) {
                    returnState = 2;
                    emptyListTextId = 56;
                    screenState = 7;
                    profit = false;
                    findFirstItem();
                } else {
                    emptyListTextId = 44;
                    screenState = 7;
                    returnState = 2;
                    profit = true;
                    findFirstItem();
                }
            }
        } else if (screenState == 23) {
            // Up reverses the text so it moves down the screen at 2 px a tick. Pressed again, it
            // speeds up to 16 px, or jumps to the end of the text once currentLine is below 0. The
            // fast speed lasts while the key is held, because this state does not release keys
            // each tick, and handleRelease brings it back to 2.
            if (key == 300) {
                if (scrollDown) {
                    scrollDown = false;
                    introSpeed = -2;
                } else if (currentLine < 0) {
                    introSpeed = -2;
                    scrollPos = (lineCount + 2) * HaremMonkeyMidlet.fontHeight[0] + hudBar.getHeight();
                    currentLine = lineCount + visibleLines + 2;
                    textY = hudBar.getHeight() - lineCount * HaremMonkeyMidlet.fontHeight[0];
                } else {
                    introSpeed = -16;
                }
            }
            if (key == 301) {
                if (!scrollDown) {
                    scrollDown = true;
                    introSpeed = 2;
                }
                // True once currentLine reaches lineCount + visibleLines + 1, the same end test
                // that scrollText uses, so down at the end restarts the page. Example: 20 rows
                // with 15 visible restart at currentLine 36.
                if (lineCount - currentLine <= -visibleLines - 1) {
                    openScroll(47);
                } else {
                    introSpeed = 16;
                }
            }
            if (key == 305 || key == 306) {
                screenState = 2;
                releaseLoop();
            }
        } else if (screenState == 25) {
            // Same controls as state 23, for page 50. Leaving needs no releaseLoop here, because
            // state 2 clears the key on the next tick.
            if (key == 300) {
                if (scrollDown) {
                    scrollDown = false;
                    introSpeed = -2;
                } else if (currentLine < 0) {
                    introSpeed = -2;
                    scrollPos = (lineCount + 2) * HaremMonkeyMidlet.fontHeight[0] + hudBar.getHeight();
                    currentLine = lineCount + visibleLines + 2;
                    textY = hudBar.getHeight() - lineCount * HaremMonkeyMidlet.fontHeight[0];
                } else {
                    introSpeed = -16;
                }
            }
            if (key == 301) {
                if (!scrollDown) {
                    scrollDown = true;
                }
                if (lineCount - currentLine <= -visibleLines - 1) {
                    openScroll(50);
                } else {
                    introSpeed = 16;
                }
            }
            if (key == 305 || key == 306) {
                screenState = 2;
            }
        } else if (screenState == 26) {
            // The static page returns to the help menu.
            if (key == 305 || key == 306) {
                screenState = 2;
                currentScreen = helpScreen;
            }
        } else if (screenState == 8) {
            // Closes message 31. Coming from the menu it goes back there and resets the mode;
            // coming from state 19 it goes back to the grid.
            if (key == 305 || key == 306) {
                if (returnState == 2) {
                    screenState = 2;
                    playSound(1);
                    profit = false;
                } else if (returnState == 19) {
                    screenState = 7;
                }
            }
        } else if (screenState == 3) {
            // Moves the cursor, then saves the copy that paint uses. Fire opens the detail (state
            // 4) only for an owned item.
            moveCursor(key);
            saveCursor();
            if (key == 306 || key == 304) {
                selectItemForSlot();
                if (selectedItem.owned) {
                    screenState = 4;
                }
            }
            // Back from the menu route tops up item counts and returns to the play menu. Back from
            // the no-money route returns to betting with the bet clamped.
            if (key == 305) {
                if (returnState == 2) {
                    restockItems();
                    screenState = 2;
                    playSound(1);
                    currentScreen = playScreen;
                    currentScreen.selectedIndex = 0;
                } else if (returnState == 19) {
                    screenState = 11;
                    if (money < 50) {
                        bet = 0;
                    } else if (bet > money) {
                        bet = money;
                    } else if (bet == 0) {
                        bet = 50;
                    }
                }
            }
            releaseLoop();
        } else if (screenState == 7) {
            stopSound();
            // Grid for buying or selling. Fire opens the item's details (state 9) only when the
            // item matches the mode: unowned when buying, owned when selling.
            moveCursor(key);
            saveCursor();
            if (key == 306 || key == 304) {
                selectItemForSlot();
                if (!profit ? !selectedItem.owned : profit && selectedItem.owned && hasActiveItem()) {
                    screenState = 9;
                }
            }
            if (key == 305) {
                if (returnState == 2) {
                    screenState = 6;
                } else if (returnState == 19) {
                    screenState = 11;
                    if (money < 50) {
                        bet = 0;
                    } else if (bet > money) {
                        bet = money;
                    } else if (bet == 0) {
                        bet = 50;
                    }
                }
            }
            releaseLoop();
        } else if (screenState == 9) {
            // Fire or 304 moves on to the confirmation (state 10) under the same mode test, and
            // back returns to the grid.
            if (key != 304 && key != 306) {
                if (key == 305) {
                    screenState = 7;
                }
            } else if (!selectedItem.owned && !profit) {
                screenState = 10;
            } else if (selectedItem.owned && profit) {
                screenState = 10;
            }
            releaseLoop();
        } else if (screenState == 10) {
            // Only the 304 key confirms here. Back returns to the grid.
            if (key == 304) {
                if (profit) {
                    // sprzedaz przedmiotu za pol ceny
                    if (profit && selectedItem.owned) {
                        // Selling pays half the price, rounded down, and refills the item's count
                        // to 5. Example: price 1100 pays 550.
                        money += selectedItem.price / 2;
                        selectedItem.count = 5;
                        selectedItem.owned = false;
                        playSound(6);
                        // Selling while out of money returns straight to betting. In both branches
                        // the bet ends at 50, or at 0 if money is still below 50.
                        if (returnState == 19) {
                            if (bet > money) {
                                bet = money;
                            }
                            if (money < 50) {
                                bet = 0;
                            } else {
                                bet = 50;
                            }
                            screenState = 11;
                        } else {
                            if (money < 50) {
                                bet = 0;
                            } else {
                                bet = 50;
                            }
                            screenState = 7;
                            // Back to the grid, or to the choice screen when no owned item is left
                            // to list.
                            if (!hasActiveItem()) {
                                screenState = 6;
                            } else {
                                findFirstItem();
                            }
                        }
                    }
                } else if (money < selectedItem.price || selectedItem.owned) {
                    if (!hasInactiveItem()) {
                        screenState = 6;
                    } else {
                        screenState = 8;
                    }
                } else {
                    // Pays the full price and marks the item owned, then moves the cursor to the
                    // next unowned item, or returns to the choice screen when none is left.
                    money -= selectedItem.price;
                    selectedItem.owned = true;
                    playSound(7);
                    findFirstItem();
                    if (!hasInactiveItem()) {
                        screenState = 6;
                    } else {
                        screenState = 7;
                    }
                }
            } else if (key == 305) {
                findFirstItem();
                screenState = 7;
            }
            releaseLoop();
        } else if (screenState == 4) {
            // Back selects the item under the cursor again and returns to the grid. Fire or 304
            // opens the payment prompt while the count is above 0, with the count text from
            // getCoinTextId.
            if (key == 305) {
                selectItemForSlot();
                screenState = 3;
            } else if ((key == 304 || key == 306) && selectedItem.count > 0) {
                screenState = 5;
                coinTextId = getCoinTextId(selectedItem.count);
            }
        } else if (screenState == 5) {
            // Pays cost, which the game loop refreshes each tick, and lowers the count by one. If
            // money is short, state 22 shows message 37, and back from there returns to the grid.
            if (key == 304) {
                if (money >= cost) {
                    money -= cost;
                    selectedItem.count--;
                    screenState = 4;
                    playSound(4);
                } else {
                    screenState = 22;
                }
            } else if (key == 305) {
                screenState = 4;
            }
        } else if (screenState == 11) {
            // Holding the key speeds up the raise. The first call adds 50, calls 2 and 3 add
            // nothing, and later calls add 50. Above 200 and past call 4 each call adds 100; above
            // 1000 and past call 8 it adds 500. The bet never goes above money. Example from 50:
            // 100, 100, 100, 150, 200, 250, 350.
            if (key == 300) {
                playSound(10);
                if (bet > 1000 && keyRepeat > 8) {
                    bet += 500;
                } else if (bet > 200 && keyRepeat > 4) {
                    bet += 100;
                } else if (keyRepeat == 1 || keyRepeat > 3) {
                    bet += 50;
                }
                if (bet > money) {
                    bet = money;
                }
            } else if (key == 301) {
                // Lowers the bet with the same steps. Then a bet below 50 is raised to 50 when
                // money allows, and a negative bet or one above 50 becomes 0 when money is below
                // 50.
                playSound(10);
                if (bet > 1000 && keyRepeat > 8) {
                    bet -= 500;
                } else if (bet > 200 && keyRepeat > 4) {
                    bet -= 100;
                } else if (keyRepeat == 1 || keyRepeat > 3) {
                    bet -= 50;
                }
                if (bet < 50 && money >= 50) {
                    bet = 50;
                } else if ((bet < 0 || bet > 50) && money < 50) {
                    bet = 0;
                }
            } else if (key == 305) {
                currentScreen = playScreen;
                currentScreen.selectedIndex = 0;
                screenState = 2;
                playSound(1);
            } else if ((key == 306 || key == 304) && betDelay > 4) {
                betDelay = 0;
                firstShuffle = true;
                fastRoute = routeP;
                normalRoute = routeK;
                if (money != 0) {
                    rightHandFrame = 3;
                    activePath = routeA;
                    // If the ball is in the middle, the icon cup from the right first slides left
                    // into the middle (dirB -1) before the lift in state 13. Otherwise the lift
                    // starts at once.
                    if (ballCup == 2) {
                        animPathA = normalRoute;
                        animPathB = normalRoute;
                        moveEndA = slotLeft;
                        moveEndB = slotMid;
                        updatePath();
                        dirB = computeDirection(slotRight, moveEndB);
                        returnState = 11;
                        screenState = 15;
                    } else {
                        animPathA = normalRoute;
                        animPathB = normalRoute;
                        posB = slotLeft;
                        posB = slotRight;
                        posC = slotMid;
                        updatePath();
                        screenState = 13;
                    }
                    releaseLoop();
                } else if (hasActiveItem()) {
                    returnState = 19;
                    screenState = 19;
                    profit = true;
                }
            }
        } else if (screenState == 22) {
            if (key == 305) {
                screenState = 3;
            }
        } else if (screenState == 16) {
            // Back during the swaps forfeits the round. Fire only releases the key.
            if (key == 305) {
                forfeitRound();
                releaseLoop();
            }
            if (key == 306) {
                releaseLoop();
            }
        } else if (screenState == 15) {
            // Back forfeits only during the swap-phase slides (returnState 16 or 27), not during
            // the opening, pick or result slides.
            if (key == 305 && (returnState == 16 || returnState == 27)) {
                forfeitRound();
                releaseLoop();
            }
        } else if (screenState == 14) {
            if (key == 305) {
                forfeitRound();
                releaseLoop();
            }
        } else if (screenState == 17) {
            // Left and right move the choice among places 1 to 3 with wrap-around.
            if (key == 303) {
                selectedCup++;
                if (selectedCup > 3) {
                    selectedCup = 1;
                }
            } else if (key == 302) {
                selectedCup--;
                if (selectedCup < 1) {
                    selectedCup = 3;
                }
            }
            // The bet is settled when the player chooses, before any lift: a correct choice adds
            // the bet and a wrong one subtracts it. Choosing the middle place first slides the
            // right icon cup into the middle, so the lift in state 18 shows that cup.
            if (key == 306 || key == 304) {
                normalRoute = routeK;
                animPathA = normalRoute;
                animPathB = normalRoute;
                if (selectedCup == ballCup) {
                    lastWin = true;
                    playSound(9);
                    money += bet;
                    difficulty += 2;
                    if (difficulty > 30) {
                        difficulty = 30;
                    }
                    centerHandFrame = 1;
                    rightHandFrame = 2;
                } else {
                    playSound(2);
                    money -= bet;
                    difficulty -= 2;
                    if (difficulty < 4) {
                        difficulty = 4;
                    }
                    centerHandFrame = 0;
                    rightHandFrame = 0;
                }
                hopTicks = 0;
                if (selectedCup == 2) {
                    frameB = 0;
                    moveStartB = slotRight;
                    moveStartA = slotLeft;
                    moveEndB = slotMid;
                    updatePath();
                    dirB = computeDirection(moveStartB, moveEndB);
                    returnState = 17;
                    screenState = 15;
                    return;
                }
                // An outer choice needs no slide, because the icons already stand left and right.
                posA = slotLeft;
                posB = slotRight;
                screenState = 18;
            }
        } else if (screenState == 18) {
            releaseLoop();
        } else if (screenState == 19) {
            // With no money and an item owned, 304 opens the sell grid, and back or fire returns
            // to betting with the bet clamped again.
            if (key != 305 && key != 306) {
                if (key == 304) {
                    screenState = 7;
                    findFirstItem();
                }
            } else {
                screenState = 11;
                if (money < 50) {
                    bet = 0;
                } else {
                    if (bet > money) {
                        bet = money;
                    }
                    if (bet == 0) {
                        bet = 50;
                    }
                }
            }
            releaseLoop();
        } else if (screenState == 24) {
            // Confirming resets progress in memory through resetGame. Either key then shows the
            // options menu.
            if (key == 304 || key == 306) {
                resetGame();
                screenState = 2;
                currentScreen = optionsScreen;
                currentScreen.selectedIndex = 0;
            }
            if (key == 305) {
                screenState = 2;
                currentScreen = optionsScreen;
                currentScreen.selectedIndex = 0;
            }
        } else if (screenState == 21) {
            System.out.println(key + " " + pressedKey);
            // After the first confirm, fire opens the WAP link, when one is set, then exits. The
            // back key exits at once.
            if ((key == 304 || key == 306) && exitConfirmed) {
                try {
                    if (wapLink != null) {
                        midlet.platformRequest("http://" + wapLink);
                    }
                } catch (Exception e) {
                    System.out.println("Error platformRequest " + e.getMessage());
                }
                midlet.destroyApp(true);
            }
            // Scrolling counts font lines, from 0 to exitScrollMax.
            if (key == 300 && exitConfirmed) {
                if (exitScroll > 0) {
                    exitScroll--;
                }
                releaseLoop();
            }
            if (key == 301 && exitConfirmed) {
                if (exitScroll < exitScrollMax) {
                    exitScroll++;
                }
                releaseLoop();
            }
            if (key == 305 && exitConfirmed) {
                midlet.destroyApp(true);
            }
            // Runs after the checks that need confirmation, so the press that sets exitConfirmed
            // does not also act on the exit text.
            if (key == 304 || key == 306) {
                exitConfirmed = true;
                releaseLoop();
                repaint();
            }
            // Before confirmation, back returns to the main menu. After confirmation destroyApp
            // has already been called above.
            if (key == 305) {
                screenState = 2;
                currentScreen = mainScreen;
                currentScreen.selectedIndex = 0;
            }
        }
    }

    // 300 gora, 301 dol, 302 lewo, 303 prawo, 304/305 softklawisze, 306 fire, 307-311 klawisze 1,3,7,9,0
    public final int mapKeyCode(int keyCode) {
        // The soft keys -6 and -7 are tested before the game actions. Each direction and fire also
        // accepts a digit key (2, 8, 4, 6 and 5). Any other code comes back unchanged, and this
        // class's handleKey acts only on 300 to 311.
        int gameAction = getGameAction(keyCode);
        if (keyCode == -6) {
            return 304;
        }
        if (keyCode == -7) {
            return 305;
        }
        if (gameAction == FIRE || keyCode == KEY_NUM5) {
            return 306;
        }
        if (gameAction == UP || keyCode == KEY_NUM2) {
            return 300;
        }
        if (gameAction == DOWN || keyCode == KEY_NUM8) {
            return 301;
        }
        if (gameAction == LEFT || keyCode == KEY_NUM4) {
            return 302;
        }
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            return 303;
        }
        if (gameAction == 49 || keyCode == KEY_NUM1) {
            return 307;
        }
        if (gameAction == 51 || keyCode == KEY_NUM3) {
            return 308;
        }
        if (gameAction == 55 || keyCode == KEY_NUM7) {
            return 309;
        }
        if (gameAction == 49 || keyCode == KEY_NUM9) {
            return 310;
        }
        if (gameAction == 49 || keyCode == KEY_NUM0) {
            return 311;
        }
        return keyCode;
    }

    /**
     * Handles the end of a held key in the states where keys repeat. In betting it applies the bet
     * clamps again and resets keyRepeat, so the next press starts with a single step. On text
     * pages it brings the 16 px speed back to 2 in the same direction, unless the text is at its
     * end (down) or currentLine is below 0 (up).
     */
    public final void handleRelease(int action) {
        if (screenState != 23 && screenState != 25) {
            if (screenState != 11) {
                return;
            }
            if (action == 300) {
                playSound(10);
                if (bet > money) {
                    bet = money;
                }
            } else if (action == 301) {
                playSound(10);
                if (bet < 50 && money >= 50) {
                    bet = 50;
                } else if ((bet < 0 || bet > 50) && money < 50) {
                    bet = 0;
                }
            }
            keyRepeat = 0;
        } else {
            if (action == 301) {
                releaseLoop();
                if (-(visibleLines - 1) < lineCount - currentLine) {
                    introSpeed = 2;
                }
            } else if (action == 300) {
                releaseLoop();
                if (currentLine >= 0) {
                    introSpeed = -2;
                }
            }
        }
        releaseLoop();
    }

    /**
     * Stores one release for the game loop. Another release before the loop has handled the first
     * is dropped.
     */
    public void keyReleased(int keyCode) {
        if (!keyReleasedPending) {
            keyReleasedPending = true;
            releasedAction = mapKeyCode(keyCode);
        }
    }

    /**
     * Ends the current hold. It shares the canvas lock with keyPressed, so a new press can't be
     * recorded between clearing keyDown and clearing pressedKey.
     */
    public final synchronized void releaseLoop() {
        keyDown = false;
        pressedKey = 0;
    }

    /**
     * Moves the grid cursor to the next item whose owned flag equals profit, in the key's
     * direction. Each position tried calls selectItemForSlot, so selectedItem and itemIndex follow
     * the cursor.
     */
    private void moveCursor(int key) {
        // With no item that matches profit, up and down would search forever.
        if (profit ? !hasActiveItem() : !hasInactiveItem()) {
            return;
        }
        if (key == 300) {
            // Moves up with wrap-around, skipping items whose owned flag differs from profit.
            // Column 1 has no bottom row.
            do {
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = maxRow;
                    if (cursorCol == 1) {
                        cursorRow = maxRow - 1;
                    }
                }
                selectItemForSlot();
            } while (selectedItem.owned != profit);
            return;
        }
        if (key == 301) {
            do {
                // Down wraps past maxRow to row 0, and in column 1 the bottom row is skipped
                // because only column 0 has an item there. Example: column 1, row 1 with maxRow 2
                // goes to row 0.
                cursorRow++;
                if (cursorRow > maxRow) {
                    cursorRow = 0;
                }
                if (cursorRow == maxRow && cursorCol == 1) {
                    cursorRow = 0;
                }
                selectItemForSlot();
            } while (selectedItem.owned != profit);
            return;
        }
        if (key == 303) {
            // Changing column keeps the row if the item there matches. Otherwise it scans the new
            // column from row 0 (rows 0 to 2 in column 0, 0 to 1 in column 1). If nothing matches,
            // the cursor returns to where it was.
            int oldCol = cursorCol;
            int oldRow = cursorRow;
            int lastRow = 2;
            cursorCol++;
            if (cursorCol > 1) {
                cursorCol = 0;
            }
            if (cursorCol == 1) {
                lastRow--;
            }
            if (cursorRow != 2) {
                selectItemForSlot();
                if (selectedItem.owned == profit) {
                    return;
                }
            }
            for (cursorRow = 0; cursorRow <= lastRow; cursorRow++) {
                selectItemForSlot();
                if (selectedItem.owned == profit) {
                    return;
                }
            }
            cursorRow = oldRow;
            cursorCol = oldCol;
        } else if (key == 302) {
            // Same as the right key, wrapping from column 0 to column 1.
            int oldCol = cursorCol;
            int oldRow = cursorRow;
            int lastRow = 2;
            cursorCol--;
            if (cursorCol < 0) {
                cursorCol = 1;
            }
            if (cursorCol == 1) {
                lastRow--;
            }
            if (cursorRow != 2) {
                selectItemForSlot();
                if (selectedItem.owned == profit) {
                    return;
                }
            }
            for (cursorRow = 0; cursorRow <= lastRow; cursorRow++) {
                selectItemForSlot();
                if (selectedItem.owned == profit) {
                    return;
                }
            }
            cursorRow = oldRow;
            cursorCol = oldCol;
        }
    }

    /**
     * Draws a 92 by 7 outline with a black 90 by 5 inside starting 46 px left of x, and fills p
     * out of p_max of its width. Example: p 3 of 10 fills 27 px.
     */
    public static void drawProgressBar(Graphics g, int p, int p_max, int x, int y) {
        // obrys
        g.setColor(245, 11, 11);
        g.fillRect(x - 47, y - 1, 92, 7);
        g.setColor(0);
        g.fillRect(x - 46, y, 90, 5);
        // postep
        g.setColor(243, 11, 11);
        g.fillRect(x - 46, y, 90 * p / p_max, 5);
    }

    /**
     * Draws the current screenState, and the confirmed exit page replaces every other screen. Each
     * branch returns. Many branches leave clips or translations behind, and the draw helpers reset
     * them where they need to.
     */
    public void paint(Graphics g) {
        if (exitConfirmed) {
            g.drawImage(clearBg, 0, 0, 0);
            drawFrameBackground(g);
            g.drawImage(hudBar, 208 - hudBar.getWidth() >> 1, 0, 0);
            g.setClip(0, 0, 208, 208);
            // Puts the translation back to the origin so the exit text uses its absolute
            // coordinates, whatever translation is still in effect.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            drawScrollText(g);
            return;
        }
        if (screenState == 1) {
            g.setClip(0, 0, 208, 208);
            g.setColor(0);
            g.fillRect(0, 0, 208, 208);
            g.drawImage(logo, (208 - logo.getWidth()) / 2, (208 - logo.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
            drawProgressBar(g, loadStep, 10, 104, 188);
            return;
        }
        if (screenState == 2) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 208, 208);
            // The menu draws itself. The clip and translation are then reset so the hints go to
            // screen coordinates.
            currentScreen.paint(g, 104, 208 - hudBar.getHeight());
            g.setClip(0, 0, 208, 208);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            drawHintsRow(leftHint, rightHint, g);
            return;
        }
        if (screenState == 7) {
            System.out.println("trade menu");
            // If the grid holds nothing for the current mode, a panel with message emptyListTextId
            // is drawn instead.
            if (!hasActiveItem() && profit || !hasInactiveItem() && !profit) {
                drawClearBg(g);
                // The table and hands are drawn shifted 59 px right and down, and the shift is
                // undone before the panel.
                g.translate(59, 59);
                g.drawImage(panelImage, 41, 50, 0);
                drawLeftHand(g);
                drawRightHand(g);
                g.translate(-59, -59);
                drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
                g.drawImage(bubbleTail, panelX + (panelWidth >> 1), panelBottom, 0);
                drawMenuList(g, panelX, panelBottom - panelHeight + 8, emptyListTextId, 0);
                drawHintsRow(0, 8, g);
                return;
            }
            // The grid uses the saved cursor copy, not the cursor that moveCursor is searching
            // with.
            drawItemGrid(savedCol, savedRow, profit, g);
            drawHintsRow(13, 8, g);
            return;
        }
        if (screenState == 3) {
            if (hasActiveItem()) {
                drawItemGrid(savedCol, savedRow, true, g);
                drawHintsRow(13, 8, g);
                return;
            }
            drawClearBg(g);
            g.translate(59, 59);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            g.translate(-59, -59);
            drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
            g.drawImage(bubbleTail, panelX + (panelWidth >> 1), panelBottom, 0);
            drawMenuList(g, panelX, panelBottom - panelHeight + 8, 44, 0);
            drawHintsRow(0, 8, g);
            return;
        }
        if (screenState == 9) {
            drawItemScene(g);
            drawCoins(g);
            // The left hint appears only when the action is possible: buying an unowned item or
            // selling an owned one.
            if (!profit) {
                drawHintsRow(!selectedItem.owned ? 21 : 0, 8, g);
            } else if (profit) {
                drawHintsRow(selectedItem.owned ? 22 : 0, 8, g);
            }
            drawItemInfo(g);
            drawMoney(g);
            return;
        }
        if (screenState == 10) {
            drawGameBackground(g);
            drawItemScene(g);
            drawCoins(g);
            g.translate(59, 59);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            g.translate(-59, -59);
            drawHintsRow(15, 16, g);
            drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
            g.drawImage(bubbleTail, panelX + (panelWidth >> 1), panelBottom, 0);
            // Confirmation text 29 in buy mode or 30 in sell mode, with the item's text on the
            // following row.
            if (!profit) {
                drawMenuList(g, panelX, panelBottom - panelHeight + 8, 29, selectedItem.textId);
            } else if (profit) {
                drawMenuList(g, panelX, panelBottom - panelHeight + 8, 30, selectedItem.textId);
            }
            drawMoney(g);
            return;
        }
        if (screenState == 4) {
            drawItemScene(g);
            drawCoins(g);
            if (selectedItem.count > 0) {
                drawHintsRow(14, 8, g);
                return;
            }
            drawHintsRow(0, 8, g);
            return;
        }
        if (screenState == 22) {
            drawItemScene(g);
            drawCoins(g);
            drawHintsRow(0, 8, g);
            drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
            g.setClip(0, 0, 208, 208);
            drawCursorSprite(g, 1, panelX + panelWidth * 3 / 5, panelBottom - panelHeight - cursorSprite.getHeight() + 1);
            drawMenuList(g, panelX, panelBottom - panelHeight + 8, 37, 0);
            return;
        }
        if (screenState == 5) {
            drawItemScene(g);
            drawCoins(g);
            drawHintsRow(15, 16, g);
            drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
            g.setClip(0, 0, 208, 208);
            drawCursorSprite(g, 1, panelX + panelWidth * 3 / 5, panelBottom + 2 - panelHeight - cursorSprite.getHeight());
            drawMenuList(g, panelX, panelBottom - panelHeight + 8, 35, coinTextId);
            // Text 35 and the count text come first, text 36 one row further down, then the price
            // on the row after. The row offsets are counted from the number of rows in text 35.
            int line = HaremMonkeyMidlet.textAsOffset[35].length + 1;
            drawMenuList(g, panelX, panelBottom - panelHeight + 8 + line * lineHeight, 36, 0);
            String price = "$" + cost;
            line = HaremMonkeyMidlet.textAsOffset[35].length + 2;
            drawLabel(g, panelX, panelBottom - panelHeight + 8 + line * (lineHeight + 1), price, 0);
            drawMoney(g);
            return;
        }
        if (screenState == 6) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            // The cursor sprite is drawn mirrored on the panel's bottom edge, three fifths of the
            // way across.
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            drawMenuList(g, panelX, panelTop - panelHeight + 8, 28, 0);
            int line = HaremMonkeyMidlet.textAsOffset[28].length + 1;
            // The two choice buttons go one row below text 28.
            drawChoiceButtons(shopChoice, panelX, panelTop - panelHeight + 8 + line * (lineHeight + 1), g);
            drawHintsRow(13, 8, g);
            return;
        }
        if (screenState == 8) {
            drawGameBackground(g);
            drawItemScene(g);
            drawCoins(g);
            g.translate(59, 59);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            g.translate(-59, -59);
            drawHintsRow(0, 8, g);
            drawBackgroundPanel(g, panelX, panelBottom - panelHeight, panelWidth, panelHeight);
            g.drawImage(bubbleTail, panelX + (panelWidth >> 1), panelBottom, 0);
            drawMenuList(g, panelX, panelBottom - panelHeight + 8, 31, 0);
            return;
        }
        if (screenState == 11) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawHintsRow(17, 8, g);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, 0, posA);
            drawImageOffset(g, 0, 0, posA, minusIcon);
            drawHandImage(g, 0, 0, posB);
            drawImageOffset(g, 0, 0, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            // Moves text 18 up by half a text row from the panel's usual text start.
            drawMenuList(g, panelX, panelTop - panelHeight + 8 + -1 * (lineHeight + 1) / 2, 18, 0);
            // strzalka w gore
            if (bet != money) {
                // The clip exposes only the top half of betArrow, which is drawn at the clip's
                // top.
                g.setClip(0, panelTop - panelHeight + 8 + 1 * (lineHeight + 1) + betArrow.getHeight(), 208,
                        betArrow.getHeight() / 2);
                g.drawImage(betArrow, panelX + (panelWidth - betArrow.getWidth()) / 2,
                        panelTop - panelHeight + 8 + 1 * (lineHeight + 1) + betArrow.getHeight(), 0);
            }
            String betText = "$" + bet;
            drawLabel(g, panelX, panelTop - panelHeight + 8 + 1 * (lineHeight + 1) + betArrow.getHeight() / 4,
                    betText, 2);
            // strzalka w dol
            if (bet > 50) {
                // Here the clip starts half an image below where betArrow is drawn, so only its
                // bottom half shows.
                g.setClip(0, panelTop - panelHeight + 8 + 2 * (lineHeight + 1) + betArrow.getHeight()
                        + betArrow.getHeight() / 2 + betArrow.getHeight() / 4, 208,
                        betArrow.getHeight() / 2);
                g.drawImage(betArrow, panelX + (panelWidth - betArrow.getWidth()) / 2,
                        panelTop - panelHeight + 8 + 2 * (lineHeight + 1) + betArrow.getHeight()
                        + betArrow.getHeight() / 4, 0);
            }
            drawMoney(g);
            return;
        }
        if (screenState == 13) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawBallMarker(g, ballCup);
            drawHandImage(g, 0, hopOffsetY, posA);
            drawImageOffset(g, 0, hopOffsetY, posA, minusIcon);
            drawHandImage(g, 0, hopOffsetY2, posB);
            drawImageOffset(g, 0, hopOffsetY2, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            return;
        }
        // State 16 lasts a single tick, and paint draws nothing for it.
        if (screenState == 16) {
            return;
        }
        if (screenState == 15) {
            // The cups stay in their places, and only the two icons move, each by its route point
            // times its direction.
            g.setClip(0, 122, 208, 121);
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, 0, posC);
            drawHandImage(g, 0, 0, posA);
            drawHandImage(g, 0, 0, posB);
            drawImageOffset(g, dirA * animPathA[frameA][0], animPathA[frameA][1], posA, minusIcon);
            drawImageOffset(g, dirB * animPathB[frameB][0], animPathB[frameB][1], posB, plusIcon);
            if (returnState != 16 && returnState != 27) {
                return;
            }
            drawHintsRow(0, 52, g);
            return;
        }
        if (screenState == 14) {
            // The cup and icon at posA follow the route point, and those at posB follow its
            // negation, so both move along mirrored arcs.
            g.setClip(0, 104, 208, 104);
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, 0, posC);
            drawHandImage(g, activePath[pathStep][0], activePath[pathStep][1], posA);
            drawHandImage(g, -activePath[pathStep][0], -activePath[pathStep][1], posB);
            drawImageOffset(g, activePath[pathStep][0], activePath[pathStep][1], posA, minusIcon);
            drawImageOffset(g, -activePath[pathStep][0], -activePath[pathStep][1], posB, plusIcon);
            drawHintsRow(0, 52, g);
            return;
        }
        if (screenState == 17) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, hopOffsetY, posA);
            drawImageOffset(g, 0, hopOffsetY, posA, minusIcon);
            drawHandImage(g, 0, hopOffsetY2, posB);
            drawImageOffset(g, 0, hopOffsetY2, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            drawPointer(g);
            drawHintsRow(13, 0, g);
            return;
        }
        if (screenState == 18) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawCenterHand(g);
            drawRightHand(g);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            // Result text 34 when the choice matches ballCup, otherwise 38, with the bet as a
            // label.
            if (ballCup == selectedCup) {
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 34, 0);
            } else {
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 38, 0);
            }
            String betText = "$" + bet;
            drawLabel(g, panelX, panelTop - panelHeight + 8, betText, 2);
            drawBallMarker(g, ballCup);
            drawHandImage(g, 0, hopOffsetY, posA);
            drawHandImage(g, 0, 0, posC);
            drawHandImage(g, 0, hopOffsetY2, posB);
            drawImageOffset(g, 0, hopOffsetY, posA, minusIcon);
            drawImageOffset(g, 0, hopOffsetY2, posB, plusIcon);
            drawMoney(g);
            return;
        }
        if (screenState == 29) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawCenterHand(g);
            drawRightHand(g);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            drawBallMarker(g, ballCup);
            if (ballCup == selectedCup) {
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 34, 0);
            } else {
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 38, 0);
            }
            String betText = "$" + bet;
            drawLabel(g, panelX, panelTop - panelHeight + 8, betText, 2);
            drawHandImage(g, 0, hopOffsetY, posA);
            drawHandImage(g, 0, hopOffsetY2, posB);
            drawHandImage(g, 0, 0, posC);
            drawImageOffset(g, 0, hopOffsetY, posA, minusIcon);
            drawImageOffset(g, 0, hopOffsetY2, posB, plusIcon);
            drawMoney(g);
            return;
        }
        if (screenState == 19) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 0, panelX + panelWidth * 3 / 5, panelTop);
            drawHandImage(g, 0, 0, posA);
            drawImageOffset(g, 0, 0, posA, minusIcon);
            drawHandImage(g, 0, 0, posB);
            drawImageOffset(g, 0, 0, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            // With profit set, the panel shows text 19 and the hints 22 and 8.
            if (profit) {
                drawHintsRow(22, 8, g);
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 19, 0);
            } else {
                drawHintsRow(21, 5, g);
                drawMenuList(g, panelX, panelTop - panelHeight + 8, 33, 0);
            }
            return;
        }
        if (screenState == 20) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, 0, posA);
            drawImageOffset(g, 0, 0, posA, minusIcon);
            drawHandImage(g, 0, 0, posB);
            drawImageOffset(g, 0, 0, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            drawMenuList(g, panelX, panelTop - panelHeight + 8, 32, 0);
            return;
        }
        if (screenState == 23) {
            drawScrollScreen(g, 47);
            return;
        }
        if (screenState == 25) {
            drawScrollScreen(g, 50);
            return;
        }
        if (screenState == 26) {
            drawScrollScreen(g, 51);
            return;
        }
        if (screenState == 24) {
            drawClearBg(g);
            drawFrameBackground(g);
            g.drawImage(hudBar, 208 - hudBar.getWidth() >> 1, 0, 0);
            // Centres each row of text 45 horizontally and stacks the rows down from the middle of
            // the area below the HUD bar.
            for (int line = 0; line < HaremMonkeyMidlet.textAsOffset[45].length; line++) {
                HaremMonkeyMidlet.drawGraphicText(45, line,
                        (208 - HaremMonkeyMidlet.getGraphicTextWidth(45, line)) / 2,
                        hudBar.getHeight() / 2
                        + ((208 - hudBar.getHeight()) / 2 + line * HaremMonkeyMidlet.fontHeight[0]), g);
            }
            drawHintsRow(15, 16, g);
            return;
        }
        if (screenState == 21) {
            drawClearBg(g);
            drawFrameBackground(g);
            g.drawImage(hudBar, 208 - hudBar.getWidth() >> 1, 0, 0);
            for (int line = 0; line < HaremMonkeyMidlet.textAsOffset[46].length; line++) {
                HaremMonkeyMidlet.drawGraphicText(46, line,
                        (208 - HaremMonkeyMidlet.getGraphicTextWidth(46, line)) / 2,
                        (208 - hudBar.getHeight() >> 1) + hudBar.getHeight() / 2
                        + line * HaremMonkeyMidlet.fontHeight[0], g);
            }
            drawHintsRow(15, 16, g);
            return;
        }
        if (screenState == 28) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            return;
        }
        if (screenState == 30) {
            g.setClip(0, 139, 208, 69);
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawBallMarker(g, ballCup);
            drawHandImage(g, 0, hopOffsetY, posA);
            drawImageOffset(g, 0, hopOffsetY, posA, minusIcon);
            drawHandImage(g, 0, hopOffsetY2, posB);
            drawImageOffset(g, 0, hopOffsetY2, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            return;
        }
        if (screenState == 31) {
            drawGameBackground(g);
            g.drawImage(panelImage, 41, 50, 0);
            drawLeftHand(g);
            drawRightHand(g);
            drawHandImage(g, 0, 0, posA);
            drawImageOffset(g, 0, 0, posA, minusIcon);
            drawHandImage(g, 0, 0, posB);
            drawImageOffset(g, 0, 0, posB, plusIcon);
            drawHandImage(g, 0, 0, posC);
            drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
            drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
            drawMenuList(g, panelX, panelTop - panelHeight + 8, 38, 0);
            String betText = "$" + bet;
            drawLabel(g, panelX, panelTop - panelHeight + 8, betText, 2);
            return;
        }
        // Only state 32 remains, which shows text 55 over the table. Any other value draws
        // nothing.
        if (screenState != 32) {
            return;
        }
        drawGameBackground(g);
        g.drawImage(panelImage, 41, 50, 0);
        drawLeftHand(g);
        drawRightHand(g);
        drawHandImage(g, 0, 0, posA);
        drawImageOffset(g, 0, 0, posA, minusIcon);
        drawHandImage(g, 0, 0, posB);
        drawImageOffset(g, 0, 0, posB, plusIcon);
        drawHandImage(g, 0, 0, posC);
        drawBackgroundPanel(g, panelX, panelTop - panelHeight, panelWidth, panelHeight);
        drawCursorSprite(g, 2, panelX + panelWidth * 3 / 5, panelTop);
        drawMenuList(g, panelX, panelTop - panelHeight + 8 + 1 * (lineHeight + 1), 55, 0);
    }

    /**
     * Draws text 58, then the moreGames entries after one empty row, as one column moved up by
     * exitScroll font lines and centred between textLeft and textRight. A row is drawn when its
     * bottom is below textTop and at least one font line above textBottom, so a row partly above
     * the box still appears.
     */
    public final void drawScrollText(Graphics g) {
        int top = textTop - exitScroll * HaremMonkeyMidlet.fontHeight[0];
        g.setColor(255, 255, 255);
        for (int line = 0; line < HaremMonkeyMidlet.textAsOffset[58].length; line++) {
            if (top + (line + 2) * HaremMonkeyMidlet.fontHeight[0] < textBottom
                    && textTop < top + (line + 1) * HaremMonkeyMidlet.fontHeight[0]) {
                HaremMonkeyMidlet.drawGraphicText(58, line,
                        textLeft + (textRight - textLeft) / 2 - HaremMonkeyMidlet.getGraphicTextWidth(58, line) / 2,
                        top + line * HaremMonkeyMidlet.fontHeight[0], g);
            }
        }
        for (int line = 0; line < moreGames.length; line++) {
            if (HaremMonkeyMidlet.textAsOffset[58].length * HaremMonkeyMidlet.fontHeight[0] + top
                    + (2 + line) * HaremMonkeyMidlet.fontHeight[0] < textBottom
                    && textTop < HaremMonkeyMidlet.textAsOffset[58].length * HaremMonkeyMidlet.fontHeight[0] + top
                    + (1 + line) * HaremMonkeyMidlet.fontHeight[0]) {
                HaremMonkeyMidlet.drawGraphicText(moreGames[line],
                        textLeft + (textRight - textLeft) / 2 - HaremMonkeyMidlet.getTextWidth(moreGames[line], 0, 0) / 2,
                        HaremMonkeyMidlet.textAsOffset[58].length * HaremMonkeyMidlet.fontHeight[0] + top
                        + (1 + line) * HaremMonkeyMidlet.fontHeight[0], 0, 0, g);
            }
        }
        drawHintsRow(57, 59, g);
    }

    /**
     * Centres text 21 in the left half of panelWidth and text 22 in the right half, then outlines
     * the selected one in black. Example: a panelWidth of 93 gives 46 px halves.
     */
    public static void drawChoiceButtons(int selected, int x, int y, Graphics g) {
        int yesX = x + (panelWidth / 2 - HaremMonkeyMidlet.getGraphicTextWidth(21, 0)) / 2;
        HaremMonkeyMidlet.drawGraphicText(21, 0, yesX, y, g);
        int noX = x + panelWidth / 2 + (panelWidth / 2 - HaremMonkeyMidlet.getGraphicTextWidth(22, 0)) / 2;
        HaremMonkeyMidlet.drawGraphicText(22, 0, noX, y, g);
        g.setClip(0, 0, 208, 208);
        g.setColor(0, 0, 0);
        if (selected == 0) {
            g.drawRect(yesX - 2, y - 1, HaremMonkeyMidlet.getGraphicTextWidth(21, 0) + 2,
                    HaremMonkeyMidlet.fontHeight[0] + 2);
        } else {
            g.drawRect(noX - 2, y - 1, HaremMonkeyMidlet.getGraphicTextWidth(22, 0) + 2,
                    HaremMonkeyMidlet.fontHeight[0] + 2);
        }
    }

    /**
     * Two columns centred at x 52 and 156, and three rows each (208 minus one font height) / 3
     * tall. An item's icon appears only when its owned flag equals the owned argument, and the
     * cursor frame is drawn at (col, row). Example: a font height of 16 gives 64 px rows, with row
     * 1 starting at y 64.
     */
    public final void drawItemGrid(int col, int row, boolean owned, Graphics g) {
        drawClearBg(g);
        g.setColor(255, 0, 0);
        g.drawImage(gridCursor, col * 208 / 2 + (52 - gridCursor.getWidth() / 2),
                row * (208 - HaremMonkeyMidlet.fontHeight[0]) / 3
                + ((208 - HaremMonkeyMidlet.fontHeight[0]) / 3 - gridCursor.getHeight()) / 2, 0);
        if (itemSlotA.owned == owned) {
            g.drawImage(buttonIcons[0], 52 - buttonIcons[0].getWidth() / 2,
                    ((208 - HaremMonkeyMidlet.fontHeight[0]) / 3 - buttonIcons[0].getHeight()) / 2, 0);
        }
        if (itemSlotB.owned == owned) {
            g.drawImage(buttonIcons[1], 156 - buttonIcons[0].getWidth() / 2,
                    ((208 - HaremMonkeyMidlet.fontHeight[0]) / 3 - buttonIcons[0].getHeight()) / 2, 0);
        }
        if (itemSlotC.owned == owned) {
            g.drawImage(buttonIcons[2], 52 - buttonIcons[2].getWidth() / 2,
                    ((208 - HaremMonkeyMidlet.fontHeight[0]) * 1 / 3 - buttonIcons[2].getHeight()) / 2
                    + (208 - HaremMonkeyMidlet.fontHeight[0]) * 1 / 3, 0);
        }
        if (itemSlotD.owned == owned) {
            g.drawImage(buttonIcons[3], 156 - buttonIcons[3].getWidth() / 2,
                    ((208 - HaremMonkeyMidlet.fontHeight[0]) * 1 / 3 - buttonIcons[3].getHeight()) / 2
                    + (208 - HaremMonkeyMidlet.fontHeight[0]) * 1 / 3, 0);
        }
        if (itemSlotE.owned == owned) {
            g.drawImage(buttonIcons[4], 52 - buttonIcons[0].getWidth() / 2,
                    ((208 - HaremMonkeyMidlet.fontHeight[0]) * 1 / 3 - buttonIcons[0].getHeight()) / 2
                    + (208 - HaremMonkeyMidlet.fontHeight[0]) * 2 / 3, 0);
        }
    }

    /**
     * Unpacks each image pack into its fields. Any exception is printed, and the fields after it
     * stay unset.
     */
    public final void loadImages() {
        try {
            Image[] images = new Image[5];
            loadImagePack("g", images);
            cellImage = images[0];
            minusIcon = images[1];
            plusIcon = images[2];
            betArrow = images[3];
            ballImage = images[4];
            Image[] images1 = new Image[2];
            loadImagePack("m", images1);
            hudBar = images1[0];
            background = images1[1];
            System.out.println("Test1");
            Image[] images2 = new Image[6];
            loadImagePack("h", images2);
            buttonIcons = new Image[itemCount];
            for (int n = 0; n < itemCount; n++) {
                buttonIcons[n] = images2[n];
            }
            gridCursor = images2[5];
            System.out.println("Test2");
            Image[] images3 = new Image[6];
            loadImagePack("o", images3);
            // The "o" pack holds six slots, but only the first five go to blinkImages.
            blinkImages = new Image[itemCount];
            for (int n = 0; n < itemCount; n++) {
                blinkImages[n] = images3[n];
            }
            Image[] images4 = new Image[5];
            loadImagePack("n", images4);
            bubbleTail = images4[0];
            // The first image of the "n" pack serves both as bubbleTail and as the cursor sprite's
            // frame.
            cursorSprite = new Sprite(images4[0]);
            panelImage = images4[1];
            centerHand = images4[2];
            leftHand = images4[3];
            rightHand = images4[4];
            Image[] images5 = new Image[5];
            loadImagePack("d", images5);
            backgrounds = new Image[itemCount];
            for (int n = 0; n < itemCount; n++) {
                backgrounds[n] = images5[n];
            }
            coinIcons = new Image[25];
            loadImagePack("p", coinIcons);
            Image[] images6 = new Image[3];
            loadImagePack("t", images6);
            clearBg = images6[0];
            gameBackground = images6[1];
            pointerImage = images6[2];
            System.out.println("Test3");
            // Runs here because layoutPanel needs panelImage from the "n" pack.
            layoutPanel();
        } catch (Exception ex) {
            System.out.println("ERROR");
            ex.printStackTrace();
        }
    }

    /**
     * Builds the four menus. Main holds start, options, help, info and exit. Play holds table,
     * shop and use-items. Options holds the sound choice and new game. Help holds its two pages.
     * Each submenu has main as its parent, which the back key follows.
     */
    public final void initScreens() {
        menuStart = new MenuItem(0);
        menuOptions = new MenuItem(1);
        menuHelp = new MenuItem(2);
        menuInfo = new MenuItem(3);
        menuExit = new MenuItem(4);
        menuTable = new MenuItem(5);
        menuShop = new MenuItem(6);
        menuUseItems = new MenuItem(7);
        menuHome = new MenuItem(8);
        menuSound = new ChoiceItem(9, 11, 2);
        menuNewGame = new MenuItem(10);
        menuHelpScroll = new MenuItem(48);
        menuHelpPage = new MenuItem(49);
        mainScreen = new Menu(208, 208, this);
        mainScreen.add(menuStart);
        mainScreen.add(menuOptions);
        mainScreen.add(menuHelp);
        mainScreen.add(menuInfo);
        mainScreen.add(menuExit);
        playScreen = new Menu(208, 208, this);
        playScreen.add(menuTable);
        playScreen.add(menuShop);
        playScreen.add(menuUseItems);
        playScreen.parent = mainScreen;
        optionsScreen = new Menu(208, 208, this);
        optionsScreen.add(menuSound);
        optionsScreen.add(menuNewGame);
        optionsScreen.parent = mainScreen;
        helpScreen = new Menu(208, 208, this);
        helpScreen.add(menuHelpScroll);
        helpScreen.add(menuHelpPage);
        helpScreen.parent = mainScreen;
    }

    // paczka: kolejno int dlugosc + bajty obrazka
    public final int loadImagePack(String name, Image[] images) {
        // Reads entries until the stream ends, filling images in order, and returns how many
        // entries were read. An entry of size 0 or less leaves its slot empty but still takes an
        // index. The end of the stream closes it; any other exception is printed and reading
        // stops.
        InputStream resourceAsStream = getClass().getResourceAsStream("/" + name);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        int index = 0;
        try {
            while (true) {
                int size = stream.readInt();
                if (size > 0) {
                    byte[] data = new byte[size];
                    for (int n = 0; n < size; n++) {
                        data[n] = stream.readByte();
                    }
                    images[index] = Image.createImage(data, 0, data.length);
                }
                index++;
            }
        } catch (EOFException ex) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        } catch (Exception ex) {
            System.out.println("error " + name);
            ex.printStackTrace();
        }
        return index;
    }

    /**
     * Writes in order: the sound option, the marker 10, the five owned flags (A to E), the five
     * counts, then money. The bytes go to HaremMonkeyMidlet.writeToRMS under "HMData", and
     * loadGame reads back the same order.
     */
    public final void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(menuSound.selectedOption);
            out.writeInt(10);
            out.writeBoolean(itemSlotA.owned);
            out.writeBoolean(itemSlotB.owned);
            out.writeBoolean(itemSlotC.owned);
            out.writeBoolean(itemSlotD.owned);
            out.writeBoolean(itemSlotE.owned);
            out.writeInt(itemSlotA.count);
            out.writeInt(itemSlotB.count);
            out.writeInt(itemSlotC.count);
            out.writeInt(itemSlotD.count);
            out.writeInt(itemSlotE.count);
            out.writeInt(money);
            out.close();
        } catch (Exception ignored) {
        }
        HaremMonkeyMidlet.writeToRMS(bytes.toByteArray(), "HMData");
    }

    /**
     * The sound option is read before the marker check, and the rest only when the marker is 10. A
     * short record stops at the exception and keeps whatever was already read. With no record, the
     * current values stay.
     */
    public final void loadGame() {
        byte[] data = HaremMonkeyMidlet.readFromRMS("HMData");
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                menuSound.selectedOption = in.readInt();
                if (in.readInt() == 10) {
                    itemSlotA.owned = in.readBoolean();
                    itemSlotB.owned = in.readBoolean();
                    itemSlotC.owned = in.readBoolean();
                    itemSlotD.owned = in.readBoolean();
                    itemSlotE.owned = in.readBoolean();
                    itemSlotA.count = in.readInt();
                    itemSlotB.count = in.readInt();
                    itemSlotC.count = in.readInt();
                    itemSlotD.count = in.readInt();
                    itemSlotE.count = in.readInt();
                    money = in.readInt();
                }
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public final void drawItemScene(Graphics g) {
        // blink is 1 to 10, so the blink overlay shows on about one repaint in ten. The background
        // is centred and sits on the bottom edge.
        int blink = randomInt(10) + 1;
        drawClearBg(g);
        g.drawImage(backgrounds[itemIndex], (208 - backgrounds[itemIndex].getWidth()) / 2,
                208 - backgrounds[itemIndex].getHeight(), 0);
        if (blink == 10) {
            g.drawImage(blinkImages[itemIndex], (208 - backgrounds[itemIndex].getWidth()) / 2 + blinkOffsets[itemIndex][0],
                    208 - backgrounds[itemIndex].getHeight() + blinkOffsets[itemIndex][1], 0);
        }
    }

    public final void drawCoins(Graphics g) {
        // Draws one icon per remaining count. Coin n of item i uses coinIcons[i * 5 + n - 1] at
        // the coinX/coinY position, with 16 added to x. Example: item 2 with count 3 draws icons
        // 10, 11 and 12. An exception for one icon is ignored, so the rest still draw.
        for (int n = 1; n <= selectedItem.count; n++) {
            try {
                g.drawImage(coinIcons[itemIndex * 5 + n - 1], 16 + coinX[itemIndex][n - 1], 0 + coinY[itemIndex][n - 1], 0);
            } catch (Exception ignored) {
            }
        }
    }

    public final void updateMaxRow() {
        // Five items in two columns need rows 0 to 2, so maxRow is 2. An even count would give
        // count / 2 - 1.
        if (itemCount % 2 != 0) {
            maxRow = itemCount / 2;
        } else {
            maxRow = itemCount / 2 - 1;
        }
    }

    /**
     * Copies the cursor for paint once a move has finished.
     */
    public final void saveCursor() {
        savedCol = cursorCol;
        savedRow = cursorRow;
    }

    // znajdz pierwszy przedmiot pasujacy do trybu (kupno / sprzedaz)
    public final void findFirstItem() {
        // Scans column 0 from top to bottom, then column 1, and leaves the cursor on the first
        // item whose owned flag equals profit (order A, C, E, B, D). If none matches, the cursor
        // goes to (0, 0).
        int lastRow = 3;
        for (cursorCol = 0; cursorCol <= 1; cursorCol++) {
            if (cursorCol == 1) {
                lastRow--;
            }
            for (cursorRow = 0; cursorRow <= lastRow; cursorRow++) {
                selectItemForSlot();
                if (selectedItem.owned == profit) {
                    saveCursor();
                    return;
                }
            }
        }
        cursorCol = 0;
        cursorRow = 0;
        saveCursor();
    }

    public static int getCoinTextId(int count) {
        // Maps count 5 to text 39 up through count 1 to text 43. Any other count, including 0,
        // gives 0, which drawMenuList treats as no extra row.
        switch (count) {
            case 1:
                return 43;
            case 2:
                return 42;
            case 3:
                return 41;
            case 4:
                return 40;
            case 5:
                return 39;
            default:
                return 0;
        }
    }

    /**
     * True when at least one of the five items is owned. moveCursor checks this before searching
     * in sell mode.
     */
    public final boolean hasActiveItem() {
        if (!itemSlotA.owned && !itemSlotB.owned && !itemSlotC.owned && !itemSlotD.owned && !itemSlotE.owned) {
            return false;
        }
        return true;
    }

    /**
     * True when at least one of the five items is not owned. It guards the buy-mode search and
     * chooses between the grid and the choice screen after a purchase.
     */
    public final boolean hasInactiveItem() {
        if (itemSlotA.owned && itemSlotB.owned && itemSlotC.owned && itemSlotD.owned && itemSlotE.owned) {
            return false;
        }
        return true;
    }

    private void resetHandFrame() {
        rightHandFrame = 1;
    }

    private void selectItemForSlot() {
        // Maps the cursor to an item. (1, 2) and any other position change nothing, so the
        // previous selectedItem and itemIndex stay.
        if (cursorCol == 0 && cursorRow == 0) {
            itemIndex = 0;
            selectedItem = itemSlotA;
        } else if (cursorCol == 1 && cursorRow == 0) {
            itemIndex = 1;
            selectedItem = itemSlotB;
        } else if (cursorCol == 0 && cursorRow == 1) {
            itemIndex = 2;
            selectedItem = itemSlotC;
        } else if (cursorCol == 1 && cursorRow == 1) {
            itemIndex = 3;
            selectedItem = itemSlotD;
        } else if (cursorCol == 0 && cursorRow == 2) {
            itemIndex = 4;
            selectedItem = itemSlotE;
        }
    }

    private static void drawHintsRow(int leftId, int rightId, Graphics g) {
        // Draws the left text at x 1 and the right text aligned to the right edge, both on the
        // bottom font row. An id of 0 skips that side.
        if (leftId != 0) {
            HaremMonkeyMidlet.drawGraphicText(leftId, 0, 1, 208 - HaremMonkeyMidlet.fontHeight[0], g);
        }
        if (rightId != 0) {
            HaremMonkeyMidlet.drawGraphicText(rightId, 0, 208 - HaremMonkeyMidlet.getGraphicTextWidth(rightId, 0),
                    208 - HaremMonkeyMidlet.fontHeight[0], g);
        }
    }

    public final void drawItemInfo(Graphics g) {
        HaremMonkeyMidlet.drawGraphicText(selectedItem.textId, 0,
                (208 - HaremMonkeyMidlet.getGraphicTextWidth(selectedItem.textId, 0)) / 2,
                (208 - HaremMonkeyMidlet.fontHeight[0]) / 2, g);
        // Centres the item's text with the price below it. In sell mode the price shown is half,
        // rounded down, which matches what selling pays.
        String price = "$" + (profit ? selectedItem.price / 2 : selectedItem.price);
        HaremMonkeyMidlet.drawGraphicText(price, (208 - HaremMonkeyMidlet.getTextWidth(price, 1, 0)) / 2,
                (208 + HaremMonkeyMidlet.fontHeight[1]) / 2, 1, 0, g);
    }

    public final void drawMoney(Graphics g) {
        String text = "$" + money;
        // Right-aligned at the top of the screen.
        HaremMonkeyMidlet.drawGraphicText(text, 208 - HaremMonkeyMidlet.getTextWidth(text, 0, 1), 1, 0, 1, g);
    }

    public final void drawRightHand(Graphics g) {
        // The right-hand sheet has four frames side by side. A clip one frame wide at the hand
        // position shows frame rightHandFrame by drawing the sheet shifted left by that many frame
        // widths. Example: a 160 px sheet has 40 px frames, and frame 2 is drawn at x 98 - 80 =
        // 18.
        g.setClip(handRightPos[0], handRightPos[1], rightHand.getWidth() / 4, rightHand.getHeight());
        g.drawImage(rightHand, handRightPos[0] - rightHand.getWidth() / 4 * rightHandFrame, handRightPos[1], 0);
    }

    public final void drawLeftHand(Graphics g) {
        // Same method for the three-frame left-hand sheet.
        g.setClip(handLeftPos[0], handLeftPos[1], leftHand.getWidth() / 3, leftHand.getHeight());
        g.drawImage(leftHand, handLeftPos[0] - leftHand.getWidth() / 3 * leftHandFrame, handLeftPos[1], 0);
    }

    public final void drawCenterHand(Graphics g) {
        // Same method for the five-frame centre sheet.
        g.setClip(handCenterPos[0], handCenterPos[1], centerHand.getWidth() / 5, centerHand.getHeight());
        g.drawImage(centerHand, handCenterPos[0] - centerHand.getWidth() / 5 * centerHandFrame, handCenterPos[1], 0);
    }

    public final void drawBallMarker(Graphics g, int cup) {
        // Centres the ball in place cup (1 to 3, two cell widths apart) with its bottom on the
        // cell's bottom edge. The clip limits it to the lower table band.
        g.setClip(0, 138, 208, 69);
        g.drawImage(ballImage,
                cellBase[0] + (cup - 1) * cellImage.getWidth() * 2 + (cellImage.getWidth() - ballImage.getWidth()) / 2,
                cellBase[1] + cellImage.getHeight() - ballImage.getHeight(), 0);
    }

    public final void drawPointer(Graphics g) {
        // Clips to a window one frame wide over the chosen place, one and a half pointer heights
        // above the cup row.
        g.setClip(cellBase[0] + (selectedCup - 1) * cellImage.getWidth() * 2
                + (cellImage.getWidth() - pointerImage.getWidth() / 9) / 2,
                cellBase[1] - pointerImage.getHeight() - pointerImage.getHeight() / 2, pointerImage.getWidth() / 9,
                pointerImage.getHeight());
        // The pointer sheet has 9 frames, and pointerFrame cycles through 1..9.
        g.drawImage(pointerImage, cellBase[0] + (selectedCup - 1) * cellImage.getWidth() * 2
                + (cellImage.getWidth() - pointerFrame * pointerImage.getWidth() / 9),
                cellBase[1] - pointerImage.getHeight() - pointerImage.getHeight() / 2, 0);
    }

    /**
     * Creates the five items with their prices (300 for A up to 1400 for E) and text ids, plus a
     * blank selectedItem so the item screens have an item before the cursor first moves.
     */
    public final void initItems() {
        itemSlotA = new ShopItem();
        itemSlotA.price = 300;
        itemSlotA.highCost = 500;
        itemSlotA.midCost = 450;
        itemSlotA.baseCost = 300;
        itemSlotA.lowCost = 100;
        itemSlotA.textId = 23;
        itemSlotB = new ShopItem();
        itemSlotB.price = 500;
        itemSlotB.highCost = 600;
        itemSlotB.midCost = 550;
        itemSlotB.baseCost = 400;
        itemSlotB.lowCost = 150;
        itemSlotB.textId = 27;
        itemSlotC = new ShopItem();
        itemSlotC.price = 800;
        itemSlotC.highCost = 700;
        itemSlotC.midCost = 650;
        itemSlotC.baseCost = 500;
        itemSlotC.lowCost = 200;
        itemSlotC.textId = 25;
        itemSlotD = new ShopItem();
        itemSlotD.price = 1100;
        itemSlotD.highCost = 800;
        itemSlotD.midCost = 750;
        itemSlotD.baseCost = 600;
        itemSlotD.lowCost = 300;
        itemSlotD.textId = 26;
        itemSlotE = new ShopItem();
        itemSlotE.price = 1400;
        itemSlotE.highCost = 800;
        itemSlotE.midCost = 750;
        itemSlotE.baseCost = 600;
        itemSlotE.lowCost = 300;
        itemSlotE.textId = 24;
        selectedItem = new ShopItem();
    }

    public final void initSound() {
        SoundManager.loadSounds(midlet);
    }

    public static void playSound(int id) {
        // Plays only while the sound option is 0. It reads menuSound, so it needs initScreens to
        // have run.
        if (menuSound.selectedOption == 0) {
            SoundManager.playSound(id);
        }
    }

    public static void stopSound() {
        SoundManager.stopAll();
    }

    public final void layoutPanel() {
        // Centres the panel horizontally (104 - 46 = 58). panelBottom is a third of panelImage's
        // height up from the screen bottom and panelTop three quarters up; example: a 120 px
        // panelImage gives 168 and 118. panelHeight allows five text rows plus 20 px.
        panelX = 104 - (panelWidth >> 1);
        panelBottom = 208 - panelImage.getHeight() * 1 / 3;
        panelTop = 208 - panelImage.getHeight() * 3 / 4;
        panelHeight = 4 + 5 * lineHeight + 16;
        lineHeight = HaremMonkeyMidlet.fontHeight[1];
    }

    public static void drawBackgroundPanel(Graphics g, int x, int y, int width, int height) {
        // Resets the clip first, because hand and cup drawing leave narrow clips. Then it fills a
        // white rounded rectangle one pixel inside a black outline.
        g.setClip(0, 0, 208, 208);
        g.setColor(16777215);
        g.fillRoundRect(x + 1, y + 1, width - 1, height - 1, 16, 16);
        g.setColor(0);
        g.drawRoundRect(x, y, width, height, 16, 16);
    }

    public static void drawLabel(Graphics g, int x, int y, String text, int line) {
        // Centres text in font 1 within panelWidth from x, on row line below y. The translation is
        // undone before returning.
        g.translate(x, y);
        HaremMonkeyMidlet.drawGraphicText(text, panelWidth - HaremMonkeyMidlet.getTextWidth(text, 1, 0) >> 1,
                HaremMonkeyMidlet.fontHeight[1] * line + 1, 1, 0, g);
        g.translate(-x, -y);
    }

    public final void drawMenuList(Graphics g, int x, int y, int textId, int extraId) {
        // Draws up to five rows of textId centred in panelWidth, pushed down by 2 + (5 - rows) / 2
        // pixels. If extraId is non-zero and there is room, its first row comes right after.
        // Example: three rows get an offset of 3, and the extra goes on row 3.
        g.translate(x, y);
        int top = 2 + (5 - HaremMonkeyMidlet.textAsOffset[textId].length) / 2;
        for (int line = 0; line < 5; line++) {
            if (line < HaremMonkeyMidlet.textAsOffset[textId].length) {
                HaremMonkeyMidlet.drawGraphicText(textId, line,
                        (panelWidth - HaremMonkeyMidlet.getGraphicTextWidth(textId, line)) / 2,
                        HaremMonkeyMidlet.fontHeight[1] * line + 1 + top, g);
            } else if (extraId != 0 && line == HaremMonkeyMidlet.textAsOffset[textId].length) {
                int extraX = (panelWidth - HaremMonkeyMidlet.getGraphicTextWidth(extraId, 0)) / 2;
                HaremMonkeyMidlet.drawGraphicText(extraId, 0, extraX, HaremMonkeyMidlet.fontHeight[1] * line + 1 + top, g);
                // For texts 29 and 30, a "?" follows the extra text, spaced by the width of
                // selectedItem's text, which is the extraId that paint passes for them.
                if (textId == 29 || textId == 30) {
                    HaremMonkeyMidlet.drawGraphicText("?",
                            extraX + HaremMonkeyMidlet.getGraphicTextWidth(selectedItem.textId, 0) + 3,
                            HaremMonkeyMidlet.fontHeight[1] * line + 1 + top, 1, 0, g);
                }
            }
        }
        g.translate(-x, -y);
    }

    public final void drawScrollScreen(Graphics g, int textId) {
        // Draws the text in the middle band (below the HUD bar and above y 179). It then draws the
        // frame background again under its own clips for the HUD band and the 29 px hint band, and
        // puts the HUD bar and hints on top.
        drawClearBg(g);
        g.setClip(0, hudBar.getHeight(), 208, 179 - hudBar.getHeight());
        drawFrameBackground(g);
        drawScrollLines(g, textY, textId);
        g.setClip(0, 0, 208, hudBar.getHeight());
        drawFrameBackground(g);
        g.drawImage(hudBar, 208 - hudBar.getWidth() >> 1, 0, 0);
        g.setClip(0, 179, 208, 29);
        drawFrameBackground(g);
        drawHintsRow(0, 8, g);
    }

    private void forfeitRound() {
        // Loses the bet, resets the round and starts a 20-tick pause (state 31). The bet is
        // restored after resetRound, which would clamp it to the reduced money, so the pause
        // screen shows the amount lost. State 31 clamps it afterwards.
        playSound(2);
        money -= bet;
        centerHandFrame = 0;
        rightHandFrame = 0;
        int lastBet = bet;
        resetRound();
        bet = lastBet;
        screenState = 31;
        pauseTicks = 20;
    }

    private void scrollText(int textId) {
        // Moves the text by introSpeed pixels and advances currentLine as scrollPos passes each
        // font height. With scrollDown set, the page restarts once the last row has gone by.
        // Otherwise, once currentLine drops below 0, it jumps to the end so the text re-enters
        // from the top moving down.
        textY -= introSpeed;
        scrollPos += introSpeed;
        if (scrollDown) {
            if (scrollPos - currentLine * HaremMonkeyMidlet.fontHeight[0] > 0) {
                currentLine++;
                if (lineCount - currentLine <= -visibleLines - 1) {
                    openScroll(textId);
                }
            }
        } else if (scrollPos + visibleLines - currentLine * HaremMonkeyMidlet.fontHeight[0] < 0) {
            currentLine--;
            if (currentLine < 0) {
                introSpeed = -2;
                scrollPos = (lineCount + 2) * HaremMonkeyMidlet.fontHeight[0] + hudBar.getHeight();
                currentLine = lineCount + visibleLines + 2;
                textY = hudBar.getHeight() - lineCount * HaremMonkeyMidlet.fontHeight[0];
            }
        }
    }

    public final void drawScrollLines(Graphics g, int y, int textId) {
        // Draws rows firstLine to lineCount at y + row * font height, skipping rows outside the
        // band from the HUD bottom to 179. Text 47 is followed by a version row (text 53 then
        // HaremMonkeyMidlet.midletv) and then the rows of text 54. Example: with 10 rows in text
        // 47, row 10 is the version row and row 11 is text 54's row 0.
        for (int line = firstLine; line < lineCount; line++) {
            int lineY = HaremMonkeyMidlet.fontHeight[0] * line + y;
            if (lineY >= hudBar.getHeight() && lineY < 179) {
                int x;
                int id;
                int row;
                if (textId == 47) {
                    if (line >= HaremMonkeyMidlet.textAsOffset[47].length) {
                        // linia z numerem wersji
                        if (line == HaremMonkeyMidlet.textAsOffset[47].length) {
                            int versionX = textMargin + (textWidth - (HaremMonkeyMidlet.getGraphicTextWidth(53, 0)
                                    + HaremMonkeyMidlet.getTextWidth(HaremMonkeyMidlet.midletv,
                                    HaremMonkeyMidlet.alphabetIndex[53], 0))) / 2;
                            HaremMonkeyMidlet.drawGraphicText(53, 0, versionX, lineY, g);
                            HaremMonkeyMidlet.drawGraphicText(HaremMonkeyMidlet.midletv,
                                    versionX + HaremMonkeyMidlet.getGraphicTextWidth(53, 0), lineY,
                                    HaremMonkeyMidlet.alphabetIndex[53], 0, g);
                            continue;
                        }
                        x = textMargin + (textWidth - HaremMonkeyMidlet.getGraphicTextWidth(54,
                                line - HaremMonkeyMidlet.textAsOffset[47].length - 1)) / 2;
                        id = 54;
                        row = line - HaremMonkeyMidlet.textAsOffset[47].length - 1;
                    } else {
                        x = textMargin + (textWidth - HaremMonkeyMidlet.getGraphicTextWidth(47, line)) / 2;
                        id = 47;
                        row = line;
                    }
                } else {
                    x = textMargin + (textWidth - HaremMonkeyMidlet.getGraphicTextWidth(textId, line)) / 2;
                    id = textId;
                    row = line;
                }
                HaremMonkeyMidlet.drawGraphicText(id, row, x, lineY, g);
            }
        }
    }

    public final void openScroll(int textId) {
        // Restarts a scrolling page. Text 47's count also includes the version row and text 54.
        // Row 0 starts at y 179, so the text enters from the bottom at 2 px a tick. visibleLines
        // is how many font rows fit between the HUD bar and the 29 px hint band; example: a 20 px
        // HUD and a 10 px font give 159 / 10 = 15.
        firstLine = 0;
        introSpeed = 2;
        scrollPos = 0;
        if (textId == 47) {
            lineCount = HaremMonkeyMidlet.textAsOffset[47].length + 1 + HaremMonkeyMidlet.textAsOffset[54].length;
        } else {
            lineCount = HaremMonkeyMidlet.textAsOffset[textId].length;
        }
        currentLine = 1;
        textY = 179;
        visibleHeight = 208 - hudBar.getHeight() - 29;
        visibleLines = visibleHeight / HaremMonkeyMidlet.fontHeight[0];
    }

    public final void openStaticText(int textId) {
        // Like openScroll, but with speed 0 and row 0 just below the HUD bar. State 26 never calls
        // scrollText, so the text stays where it is.
        firstLine = 0;
        introSpeed = 0;
        scrollPos = 0;
        lineCount = HaremMonkeyMidlet.textAsOffset[textId].length;
        currentLine = 1;
        textY = hudBar.getHeight();
        visibleHeight = 208 - hudBar.getHeight() - 29;
        visibleLines = visibleHeight / HaremMonkeyMidlet.fontHeight[0];
    }

    public final void resetGame() {
        // Sets the starting values again: 300 money, bet 50, difficulty 4, no item owned and every
        // count at 5. The saved record is not written here.
        difficulty = 4;
        bet = 50;
        money = 300;
        itemSlotA.owned = false;
        itemSlotB.owned = false;
        itemSlotC.owned = false;
        itemSlotD.owned = false;
        itemSlotE.owned = false;
        itemSlotA.count = 5;
        itemSlotB.count = 5;
        itemSlotC.count = 5;
        itemSlotD.count = 5;
        itemSlotE.count = 5;
    }

    public final void restockItems() {
        // Refills each count above 0 back to 5, while a count of 0 stays 0. Example: 2 becomes 5.
        if (itemSlotA.count != 0) {
            itemSlotA.count = 5;
        }
        if (itemSlotB.count != 0) {
            itemSlotB.count = 5;
        }
        if (itemSlotC.count != 0) {
            itemSlotC.count = 5;
        }
        if (itemSlotD.count != 0) {
            itemSlotD.count = 5;
        }
        if (itemSlotE.count != 0) {
            itemSlotE.count = 5;
        }
    }

    private void initSlots() {
        // The places are 0, 2 and 4 cell widths from cellBase. A and B take the outer places and C
        // the middle one.
        slotLeft = 0;
        slotMid = 2 * cellImage.getWidth();
        slotRight = 4 * cellImage.getWidth();
        posA = slotLeft;
        posB = slotRight;
        posC = slotMid;
    }

    private void resetRound() {
        // Sets up the start of a round: cups and icons in order (A left, B right, C middle),
        // counters and frames at 0, nothing moving and returnState 11. Then it clamps the bet to
        // money, or to 0 below 50.
        rightHandFrame = 1;
        swapIndex = 0;
        returnState = 11;
        posA = slotLeft;
        posB = slotRight;
        posC = slotMid;
        hopTicks = 0;
        frameA = 0;
        frameB = 0;
        moveStartA = moveEndA = slotLeft;
        moveStartB = moveEndB = slotRight;
        movingA = false;
        movingB = false;
        if (bet > money) {
            bet = money;
        }
        if (money < 50) {
            bet = 0;
        }
    }

    private static void drawHandImage(Graphics g, int dx, int dy, int slot) {
        // Resets the clip before drawing the cup, and drawImageOffset relies on this when it is
        // called right after.
        g.setClip(0, 0, 208, 208);
        g.drawImage(cellImage, cellBase[0] + dx + slot, cellBase[1] + dy, 0);
    }

    private static void drawImageOffset(Graphics g, int dx, int dy, int slot, Image image) {
        g.drawImage(image, cellBase[0] + dx + slot + iconOffset[0], cellBase[1] + dy + iconOffset[1], 0);
    }

    private void updateSpeedLevel() {
        // Maps money to level 2 (below 400), 3 (400 to 849), 4 (850 to 1649) or 5 (1650 and up).
        if (money >= 2450) {
            speedLevel = 5;
        } else if (money >= 1650 && money < 2450) {
            speedLevel = 5;
        } else if (money < 1650 && money >= 850) {
            speedLevel = 4;
        } else if (money < 850 && money >= 400) {
            speedLevel = 3;
        } else {
            speedLevel = 2;
        }
    }

    private int speedLevelTable() {
        // Refreshes speedLevel first, so the result is always 2 to 5, and the default case is
        // never reached.
        updateSpeedLevel();
        switch (speedLevel) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return 1;
        }
    }

    private void chooseRoute() {
        // Picks the next swap. The first swap of a round is chosen by ballCup so that it moves the
        // ball (type 1 for place 1, type 2 for places 2 and 3), and later swaps are random. The
        // type sets where the icons slide to, and routeLevel picks the arc: A to E for
        // neighbouring places, F to J for the outer pair. Example: money 900 gives level 4, so
        // routeD or routeI, with routeN and routeS for the slides.
        routeLevel = speedLevelTable();
        if (firstShuffle) {
            switch (ballCup) {
                case 1:
                    shuffleType = 1;
                    break;
                case 2:
                case 3:
                    shuffleType = 2;
                    break;
                default:
                    break;
            }
            firstShuffle = false;
        } else {
            shuffleType = randomInt(3) + 1;
        }
        switch (shuffleType) {
            case 1:
                moveEndB = slotMid;
                moveEndA = slotLeft;
                switch (routeLevel) {
                    case 1:
                        activePath = routeA;
                        break;
                    case 2:
                        activePath = routeB;
                        break;
                    case 3:
                        activePath = routeC;
                        break;
                    case 4:
                        activePath = routeD;
                        break;
                    case 5:
                        activePath = routeE;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                moveEndB = slotRight;
                moveEndA = slotMid;
                switch (routeLevel) {
                    case 1:
                        activePath = routeA;
                        break;
                    case 2:
                        activePath = routeB;
                        break;
                    case 3:
                        activePath = routeC;
                        break;
                    case 4:
                        activePath = routeD;
                        break;
                    case 5:
                        activePath = routeE;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                moveEndB = slotRight;
                moveEndA = slotLeft;
                activePath = routeF;
                switch (routeLevel) {
                    case 1:
                        activePath = routeF;
                        break;
                    case 2:
                        activePath = routeG;
                        break;
                    case 3:
                        activePath = routeH;
                        break;
                    case 4:
                        activePath = routeI;
                        break;
                    case 5:
                        activePath = routeJ;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        pathSet = routeLevel;
        createRouteSet();
    }

    private void createRouteSet() {
        // Pairs each level with a slide for one-step moves (K to O) and one for the outer-to-outer
        // move (P to T).
        pathSet = speedLevel;
        switch (pathSet) {
            case 1:
                normalRoute = routeK;
                fastRoute = routeP;
                return;
            case 2:
                normalRoute = routeL;
                fastRoute = routeQ;
                return;
            case 3:
                normalRoute = routeM;
                fastRoute = routeR;
                return;
            case 4:
                normalRoute = routeN;
                fastRoute = routeS;
                return;
            case 5:
                fastRoute = routeT;
                normalRoute = routeO;
                break;
            default:
                break;
        }
    }

    private void updateSlots() {
        // Puts the two cups about to be swapped at posA and posB and the other at posC, then moves
        // ballCup along with the swap.
        switch (shuffleType) {
            case 1:
                posA = slotLeft;
                posB = slotMid;
                posC = slotRight;
                break;
            case 2:
                posA = slotMid;
                posB = slotRight;
                posC = slotLeft;
                break;
            case 3:
                posA = slotLeft;
                posB = slotRight;
                posC = slotMid;
                break;
            default:
                break;
        }
        updateBallCup();
    }

    private void updatePath() {
        // An icon whose start and end differ moves. It follows fastRoute when the distance is the
        // whole outer span and normalRoute otherwise, and the movingA/movingB flags record the
        // result.
        if (moveEndA != moveStartA) {
            longJumpA = isOutOfSlotRange(moveStartA, moveEndA);
            if (longJumpA) {
                animPathA = fastRoute;
            } else {
                animPathA = normalRoute;
            }
            movingA = true;
        } else {
            movingA = false;
        }
        if (moveEndB != moveStartB) {
            longJumpB = isOutOfSlotRange(moveStartB, moveEndB);
            if (longJumpB) {
                animPathB = fastRoute;
            } else {
                animPathB = normalRoute;
            }
            movingB = true;
        } else {
            movingB = false;
        }
    }

    private static boolean isOutOfSlotRange(int from, int to) {
        // True for a distance of at least four cell widths, which among the three places only a
        // move between the two outer places reaches.
        if (Math.abs(to - from) >= 4 * cellImage.getWidth()) {
            return true;
        }
        return false;
    }

    private static int computeDirection(int from, int to) {
        // -1 for a move to the left, and 1 otherwise, including no move.
        if (to - from < 0) {
            return -1;
        }
        return 1;
    }

    // kulka wedruje razem z zamienianymi kubkami
    private void updateBallCup() {
        // If the ball is in one of the two swapped places, it moves to the other one; otherwise it
        // stays. Example: type 3 with ballCup 1 gives 3, and type 3 with ballCup 2 leaves 2.
        switch (shuffleType) {
            case 1:
                if (ballCup == 1) {
                    ballCup = 2;
                } else if (ballCup == 2) {
                    ballCup = 1;
                }
                return;
            case 2:
                if (ballCup == 3) {
                    ballCup = 2;
                } else if (ballCup == 2) {
                    ballCup = 3;
                }
                return;
            case 3:
                if (ballCup == 1) {
                    ballCup = 3;
                } else if (ballCup == 3) {
                    ballCup = 1;
                }
                return;
            default:
                return;
        }
    }

    public final void setHopOffset(boolean hop, int cup) {
        // Lifts by half a cell height. Place 1 sets hopOffsetY (drawn at posA), and places 2 and 3
        // set hopOffsetY2 (drawn at posB). Before each lift of place 2, a slide has put posB in
        // the middle. Clearing resets both offsets.
        if (hop) {
            switch (cup) {
                case 1:
                    hopOffsetY = -cellImage.getHeight() / 2;
                    return;
                case 2:
                case 3:
                    hopOffsetY2 = -cellImage.getHeight() / 2;
                    return;
                default:
                    return;
            }
        }
        hopOffsetY = 0;
        hopOffsetY2 = 0;
    }

    private int computeSwapCount() {
        // Swaps per round from money: 4 below 400, 5 from 400, 7 from 850, 10 from 1650 and 15
        // from 2450. difficulty is set to the same number.
        if (money >= 2450) {
            difficulty = 15;
            return 15;
        }
        if (money >= 1650 && money < 2450) {
            difficulty = 10;
            return 10;
        }
        if (money < 1650 && money >= 850) {
            difficulty = 7;
            return 7;
        }
        if (money < 850 && money >= 400) {
            difficulty = 5;
            return 5;
        }
        difficulty = 4;
        return difficulty;
    }

    public final int randomInt(int max) {
        // Returns 0 to max - 1, and max must be at least 1. It adds frameTime, shifted left by 0
        // to max - 1 bits, to a random int and takes the remainder. ~x + 1 negates x, which turns
        // a negative value positive before the remainder. Example: max 3 shifts frameTime by 0, 1
        // or 2 bits.
        int seed = random.nextInt();
        int shift = random.nextInt() % max;
        if (shift < 0) {
            shift = ~shift + 1;
        }
        int value = (int) (seed + (frameTime << shift));
        if (value < 0) {
            value = ~value + 1;
        }
        return value % max;
    }

    public final void drawGameBackground(Graphics g) {
        g.drawImage(gameBackground, 0, 0, 0);
    }

    public static void drawClearBg(Graphics g) {
        g.drawImage(clearBg, 0, 0, 0);
    }

    public static void drawFrameBackground(Graphics g) {
        // Centres the frame background on the screen.
        g.drawImage(background, (208 - background.getWidth()) / 2, (208 - background.getHeight()) / 2, 0);
    }

    public final void drawCursorSprite(Graphics g, int transform, int x, int y) {
        // Transform 1 rotates the sprite 180 degrees and 2 mirrors it. 0 keeps whatever transform
        // the previous call set, and any other value draws nothing.
        switch (transform) {
            case 0:
                break;
            case 1:
                cursorSprite.setTransform(Sprite.TRANS_ROT180);
                break;
            case 2:
                cursorSprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            default:
                return;
        }
        cursorSprite.setPosition(x, y);
        cursorSprite.paint(g);
    }

    public void hideNotify() {
        // The platform calls this when the canvas leaves the screen. It stops the sound at once,
        // without waiting for the game loop's hidden pass.
        silenceWhileHidden();
    }
}
