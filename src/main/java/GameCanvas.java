/*
 * Runs a full-screen keypad shooting game on a MIDP canvas, where a three-by-three grid of nine
 * slots holds shooters, kind 1 figures that cost a life when shot, practice targets or a boss, and
 * keys 1 to 9 fire at the matching slot. The integer gameState picks what paint draws and how
 * keyPressed reacts. The run thread sleeps, advances the splash timers, launches pending payment
 * or portal requests and calls repaint. Play logic runs inside paintGame, so each repaint in a
 * play state is one game tick, and pausing works by skipping those updates. Every stage start runs
 * initBoard before initLevel or initHardLevel, because those two reset the enemy pool that
 * initBoard allocates.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;
import lantenor.PayForm;

/**
 * Also the Runnable for its own game thread: startThread wraps this object in gameThread, and run
 * keeps looping only while that thread is the current one.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
	/**
	 * The MIDlet that owns this canvas. It is handed to PayForm and MainIntro and is told to
	 * destroy itself and notify when run finishes.
	 */
	public CopRush screen;
	/**
	 * run stops looping as soon as the thread running it is no longer this one, so replacing this
	 * field or setting it to null ends the loop on its next pass.
	 */
	public Thread gameThread;
	/**
	 * High-score store. The ranking screen reads five scores and tags from it, and updateRank adds
	 * an entry when a run beats its lowest score.
	 */
	public ScoreTable scoreTable = new ScoreTable("CopRush");
	/**
	 * Saved unlock flag for hard mode. It is read once in the constructor and written true when
	 * the ending finishes, and each access is wrapped in open and close.
	 */
	public FlagStore crazyTrack = new FlagStore("crazy");
	/**
	 * Saved unlock flag for practice mode, written true when the player moves past the -104 unlock
	 * screen.
	 */
	public FlagStore exerciseTrack = new FlagStore("exercise");

	/**
	 * Canvas size, read in the constructor; layout positions come from these two values or from
	 * fixed pixel numbers.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Pool of nine Enemy objects, replaced by initBoard. The spawn and update loop walks only the
	 * first enemyCount entries, while the draw and hit loops reach enemies through slotEnemyIndex.
	 */
	private Enemy[] enemies;
	/**
	 * Scratch reference for the enemy being updated or drawn in the current loop.
	 */
	private Enemy currentEnemy;
	/**
	 * Enemy being hit-processed. It keeps its value between frames, which lets the restoreFlag
	 * step put the boss's saved frame back on the next play frame.
	 */
	private Enemy selectedEnemy;
	/**
	 * Stage number: -3 to 0 are practice stages reached from the practice menu, 1 to 6 the main
	 * run. paintGame advances it by one on a win before the result screen shows, so the result
	 * code sees the next stage number.
	 */
	private int level; 	//游戏关卡
	private int enemyCount; 	//怪物数量
	/**
	 * Kills needed to clear the stage. Enemy updates and spawns stop once killCount reaches it,
	 * and the win check then advances the stage.
	 */
	private int killGoal; 	//杀死怪物总数量
	/**
	 * Stage length in seconds. The clock compares elapsedTicks / 10 against it, so ten play frames
	 * make one second.
	 */
	private int timeLimit; 	//本关时间
	/**
	 * Grenades left. The star key spends one, and the HUD draws up to three grenade icons.
	 */
	private int mineCount; 	//手雷数量
	/**
	 * Base movement value handed to spawn, as is or negated depending on the spawn branch; 10 in
	 * normal stages and 20 in hard ones.
	 */
	private int enemySpeed; 	//前进速度
	private Random random;
	/**
	 * Cycles 0 to 10 in paintMenu. The title prompt draws while it is below 5, so it shows on five
	 * of every eleven frames.
	 */
	private int introBlinkTick = 1; 	//闪烁
	/**
	 * Same 0 to 10 cycle as introBlinkTick, advanced at the end of paintGame. The last-life box
	 * and the low-time box draw while it is below 5.
	 */
	private int blinkTick = 1; 	//闪烁参数
	/**
	 * Run score. Every change in this class is applied only when the result stays at zero or
	 * above, so it never goes negative.
	 */
	private int score = 0; 	//分数
	/**
	 * Tries left in the current run, 3 at the start. Each lost stage, by time or by lives, takes
	 * one; at zero play goes to the game over state 2 instead of the result state 3.
	 */
	private int attemptsLeft; 	//尝试次数
	/**
	 * A stage starts with 3 lives, and the HUD draws one icon per life.
	 */
	private int lives = 3; 	//生命数
	/**
	 * Scratch copy of score that the digit loops divide down one decimal place at a time.
	 */
	private int displayScore = 0; 	//显示分数
	/**
	 * Horizontal step for the digit loops. Each loop adds 8 per digit and sets it back to 0
	 * afterwards, and every loop relies on starting from 0.
	 */
	private int digitOffset = 0; 	//数字偏移
	/**
	 * Keeps the boss unique: level 6 spawns one only while this is false, and it is cleared when
	 * the boss dies, retreats or is caught by a grenade.
	 */
	private boolean bossPlaced; 	//boss是否已出现
	/**
	 * Hit count for the one boss; a single shared field is enough because bossPlaced allows only
	 * one boss at a time.
	 */
	private int bossHits = 0; 	//boss受击计数
	/**
	 * Set when a boss hit flash replaced its frame. The next play frame puts savedBossFrame
	 * back.
	 */
	private boolean restoreFlag = false; 	//重现标志
	/**
	 * Play frames since the stage started. It does not count while gameOver or finalStage is set,
	 * or while the pause overlay is up.
	 */
	private int elapsedTicks = 0; 	//计时帧数
	private int remainingSeconds = 0; 	//剩余时间
	/**
	 * Outcome of the last stage. The result screen and keyPressed state 3 read it to choose
	 * between the next intro and the revive offer.
	 */
	private boolean levelComplete = false; 	//关卡完成标志
	/**
	 * Raised while the pound key is held. While it is set, enemy shots that reach timer 0 take no
	 * life, and paintGame tiles the cover image over the grid.
	 */
	private boolean shieldOn = true; 	//盾牌标志
	/**
	 * Frame counter shared by paintOver and the ending: game over moves to the ranking at 30, the
	 * ending text scrolls until 320 and the win panel shows until 370.
	 */
	private int introStep; 	//结束画面计数
	private boolean stageCleared = false; 	//通关结局标志
	/**
	 * Frame counter for the final explosion sequence, which runs from 0 to 24 and hands over to
	 * the ending text at 25.
	 */
	private int endStep; 	//最终爆炸动画计数
	/**
	 * For each of the nine slots, the index of the enemy that owns it, or -1 when empty. Slots
	 * 0-2, 3-5 and 6-8 are drawn with the small, medium and big sheets and answer keys 1-3, 4-6
	 * and 7-9. Wherever paintGame resets an enemy it also sets its slot back to -1.
	 */
	private int[] slotEnemyIndex = { -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/**
	 * Set by a digit key when its slot is occupied. It stays set through the death animation,
	 * which keeps the retreat step from running, and is cleared when the enemy is settled.
	 */
	private boolean[] slotHit = new boolean[9];
//菜单项参数开始
	private int[] menuIcons = { 0, 2, 12, 5, 7, 8, 9, 10};
	/**
	 * Frames for the three practice menu entries, indexed by trainingIndex.
	 */
	private int[] trainingIcons = { 3, 4, 11};
	/**
	 * Frames for the three pause entries; entry 1 is copied from the main menu sound icon each
	 * time play is paused.
	 */
	private int[] pauseIcons = { 1, 5, 10};
	/**
	 * Selected main menu entry, 0 to 7; left and right wrap around and skip the practice and hard
	 * entries while they are locked.
	 */
	private int menuIndex = 0;
	private int pauseIndex = 0;
	private int trainingIndex = 0;
	/**
	 * Set by a left or right key press and cleared after the next paint, so the lit arrow shows
	 * for a single frame.
	 */
	private boolean leftArrowLit = false;
	private boolean rightArrowLit = false;
//菜单项参数结束	
	private int spawnCooldown = 10;
	/**
	 * Enemies destroyed this stage. A kind 1 enemy that is shot, outside the practice types, or
	 * caught by a grenade does not count.
	 */
	private int killCount = 0; 	//击杀敌人数
	private int scoreTemp;
	/**
	 * Spawn points as [layout][slot][x or y], filled by initBoard. Levels 1 to 6 use the layout of
	 * the same number, -3 and -2 use layout 0, -1 uses layout 1 and 0 uses layout 3.
	 */
	private int[][][] spawnPositions = new int[7][9][2];

//各种敌人位置索引开始
	private int[] spawnOffsets =
	{
		93,96, 	//0 1
		95, 	//2
		96, 65, 65, 55, 62, 	//3~7
		66, 58, 55, 57, 109, 65, 65, 59, 68, 55, 	//8~17
		44, 34, 95, 64, 57, 95, 62, 63, 74, 71, 	//18~27
		82, 86, 123 	//28~30
	};
//各种敌人位置索引结束	
	private int goalTemp; 	//任务杀死敌人总数(临时)
	/**
	 * Top of the play area in pixels. It is added to every spawn y in initBoard, and the
	 * backgrounds, the hit border and the shield tiles start there.
	 */
	private int gridTop; 	//游戏区域上边界
	/**
	 * Shows the red border and the hit image after a life is lost. It clears after one frame
	 * unless gameOver is set, so it stays up through the game-over countdown.
	 */
	private boolean hitFlash; 	//击中时屏幕闪烁
	/**
	 * Set by the star key. For the next three play frames every occupied slot steps through its
	 * explosion together, then the grenade ends.
	 */
	private boolean mineActive; 	//手雷动画开关
	/**
	 * Grenade animation step 0, 1 or 2. It goes back to 0 when the grenade ends and is reused to
	 * cycle the final explosion sequence.
	 */
	private int mineFrame;
	/**
	 * Set when a grenade catches any kind 1 enemy. The life penalty is applied once when the
	 * grenade ends, however many of them were caught.
	 */
	private boolean pendingPenalty; 	//手雷炸到人质时扣命
	/**
	 * Digit presses on empty slots this stage; shots on the result panel are kills plus misses.
	 */
	private int missCount; 	//子弹无效次数
	/**
	 * Percentage worked out by paintResultScreen and then read by updateRank, so the result panel
	 * has to be painted before the ranking is updated.
	 */
	private int accuracy; 	//准确率
	private int accuracyTemp; 	//准确率_有2位或3位数时用
	/**
	 * Ranking row drawn in red, taken from addScore; -1 highlights no row.
	 */
	private int rank; 	//排行榜
	/**
	 * Help page 0 to 2, moved by up and down in state -111.
	 */
	private int aboutPage; 	//介绍页码
	/**
	 * Counts paints of the splash screens. run leaves -888 once it passes 10 and -444 once it
	 * passes 20, without resetting it in between.
	 */
	private int startupTicks; 	//开始启动
	/**
	 * Boss frame saved before the one-frame hit image, put back through restoreFlag.
	 */
	private int savedBossFrame; 	//记录sprite
	/**
	 * Set when the last stage's goal is reached. It stops the clock and blocks the shield while
	 * the explosion sequence plays.
	 */
	private boolean finalStage; 	//最终过关
	/**
	 * Whether the looping menu music has been started. Clearing it makes the next menu paint start
	 * the music again.
	 */
	private boolean menuMusicStarted; 	//背景音乐是否已播放
	private Font font;
	/**
	 * Whole-line scroll for paintStoryText and the intro arrows; each step moves the text up by
	 * one lineHeight.
	 */
	private int textScroll;
	private int textMarginX;
	private int textX;
	/**
	 * Top of the story text, 40 by default. The ending sets it to 180, and paintGame lowers it by
	 * one pixel per frame to scroll the ending up.
	 */
	private int textY;
	/**
	 * Text box size, 20 pixels narrower and 60 pixels shorter than the screen.
	 */
	private int textWidth;
	private int textHeight;
	/**
	 * A '$' in the story text ends the line in paintStoryText and is not drawn; the next line is
	 * indented.
	 */
	private String paragraphSeparator;
	private int lineHeight;
	/**
	 * Width of the string "aa" in font. It serves as the paragraph indent and as the divisor in
	 * initTextLayout's characters-per-line count.
	 */
	private int charWidth;
	/**
	 * The number of characters per line in paintStoryText.
	 */
	private int charsPerLine;
	private int textLength;
	/**
	 * Number of lines paintStoryText drew last time; the intro scroll keys and arrows compare it
	 * with maxScroll.
	 */
	private int lineCount;
	/**
	 * Visible line count plus one, textHeight / lineHeight + 1; scrolling stops when textScroll
	 * reaches lineCount minus this.
	 */
	private int maxScroll;
	/**
	 * Text for whichever screen is showing. Key handlers and paint set it before the layout
	 * methods read its length.
	 */
	private String storyText;
	/**
	 * Set when a shot lands on the last life. It freezes enemy updates, hit processing and the
	 * clock until gameOverTimer runs out and forces lives to 0.
	 */
	private boolean gameOver; 	//结束标志
	/**
	 * Frames left between a hit on the last life and the loss. When it reaches 0, lives is forced
	 * to 0.
	 */
	private int gameOverTimer; 	//结束消息提示过度
	private boolean crazyUnlocked; 	//疯狂模式已开启
	private boolean exerciseUnlocked; 	//练习模式已开启
	/**
	 * True for the main run, false for hard mode. Each stage intro uses it to pick initLevel or
	 * initHardLevel, and false selects the shorter spawn cooldowns.
	 */
	private boolean normalMode; 	//普通模式标志(否则为疯狂模式)
	/**
	 * Score taken by a press on an empty slot, 2 in normal stages and 5 in hard ones; it is taken
	 * only when the score covers it in full.
	 */
	private int shotCost; 	//子弹消耗分
	private Image bg0Image, bg1Image, bg2Image, bg3Image, bg4Image, bg5Image, bg6Image;
	/**
	 * Reused holder while the constructor builds each frame sheet from its image.
	 */
	private Image tempImage;
	private Image overImage;
	private Image mainImage;
	private Image passImage, winImage, hitImage, coverImage;
	private TileSheet menuHeaderSprite;
	private TileSheet arrowSprite;
	private TileSheet menuBodySprite;
	private TileSheet menuFooterSprite;
	private TileSheet buttonSprite;
	private TileSheet rimSprite;
	private TileSheet overwordSprite;
	private TileSheet overword2Sprite;
	private TileSheet topSprite;
	private TileSheet resultSprite;
	private TileSheet foe1BigSprite;
	private TileSheet foe3BigSprite;
	private TileSheet foe4BigSprite;
	private TileSheet foe5BigSprite;
	private TileSheet foe3MedSprite;
	private TileSheet pawn1MedSprite;
	private TileSheet foe2SmallSprite;
	private TileSheet pawn1SmallSprite;
	private TileSheet foe5MedSprite;
	private TileSheet foe2MedSprite;
	private TileSheet foe6SmallSprite;
	private TileSheet pawn3SmallSprite;
	private TileSheet pawn2BigSprite;
	private TileSheet pawn2MedSprite;
	private TileSheet pawn4MedSprite;
	private TileSheet pawn4SmallSprite;
	private TileSheet pawn3MedSprite;
	private TileSheet foe7MedSprite;
	private TileSheet foe7SmallSprite;
	private TileSheet pawn5MedSprite;
	private TileSheet pawn5SmallSprite;
	private TileSheet bossSprite;
	private TileSheet butt1BigSprite;
	private TileSheet butt1MedSprite;
	private TileSheet butt1SmallSprite;
	private TileSheet butt2BigSprite;
	private TileSheet butt2MedSprite;
	private TileSheet butt2SmallSprite;
	private TileSheet butt3BigSprite;
	private TileSheet butt3MedSprite;
	private TileSheet butt3SmallSprite;
	private TileSheet mine1Sprite;
	private TileSheet mine2Sprite;
	private TileSheet mine3Sprite;
	private TileSheet bullet1Sprite;
	private TileSheet bullet2Sprite;
	private TileSheet numberSprite;
	private TileSheet propSprite;
	/**
	 * Checked before every play call. Turning it off closes the menu music on the next menu paint.
	 */
	public boolean soundEnabled;
	/**
	 * Resource paths for the six MusicPlayer objects the constructor creates.
	 */
	public static String bgSoundPath = "/res/bgsound.mid";
	public static String shotSoundPath = "/res/shotvox.mid";
	public static String bombSoundPath = "/res/bombvox.mid";
	public static String passSoundPath = "/res/passvox.mid";
	public static String winSoundPath = "/res/winsound.mid";
	public static String lostSoundPath = "/res/lostvox.mid";
	/**
	 * Players created in the constructor and released together by releaseSounds. The shot, grenade
	 * and stage-end effects close or stop the other effect players before playing.
	 */
	public MusicPlayer bgSound;
	public MusicPlayer shotSound;
	public MusicPlayer bombSound;
	public MusicPlayer passSound;
	public MusicPlayer winSound;
	public MusicPlayer lostSound;
	/**
	 * Pause overlay flag. While it is set, paintGame skips enemy updates, hit processing and the
	 * clock, which is how pausing freezes play.
	 */
	public boolean overlayShown;
	public Image startupImage;
	/**
	 * Milliseconds run sleeps before each repaint. Frames are what the stage clock counts, ten per
	 * second.
	 */
	private int frameDelay; 	//时间
	/**
	 * Screen selector: -888 and -444 splash, -100 sound prompt, -2 title, -1 main menu, -3
	 * practice menu, -111 help, -222 ranking, -333 about, 0 stage intro, 1 play, 2 game over, 3
	 * stage result, 4 pause, -300 unlock notice. The -101 to -107, -201 to -203 and -400 to -402
	 * codes are dialogue and choice screens chained through keyPressed.
	 */
	private int gameState;
//其它数值开始
	public boolean confirmSelected;
	/**
	 * Set by the menu; run calls showIntro on its next pass unless quitting is also set.
	 */
	public boolean exitRequested;
	/**
	 * Makes run leave its loop, show MainIntro once more, free the players and destroy the app.
	 */
	public boolean quitting;
	public Image snsImage;
	public int softLeftKey;
	public int softRightKey;
	public int fireKey;
	public int upKey;
	public int downKey;
	public int leftKey;
	public int rightKey;
//其它数值结束

//对话页面参数开始
	public Image girlImage1;
	public Image girlImage2;
	/**
	 * Highlighted choice on the two-line choice screens, 0 for the upper line and 1 for the lower;
	 * up and down wrap between the two.
	 */
	public int choiceIndex; 	//记录
	/**
	 * Declines so far in the current choice screen: the first decline shows a confirm screen, and
	 * the second leaves the dialogue.
	 */
	public int choiceRepeat; 	//计数功能
//对话页面参数结束
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Per-character width that splitText divides the width by: the width of one fixed character in
	 * smallFont.
	 */
	public static final int cjkCharWidth = smallFont.charWidth('\u56fd');
	/**
	 * Line step for the wrapped-text draw calls and for each scrollY page step.
	 */
	public static final int fontHeight = smallFont.getHeight(); 	//自动换行参数
	/**
	 * Last scroll page for the dialogue screens, rewritten by every drawWrappedText or
	 * drawWrappedTextLight call as lines minus 2.
	 */
	public static int maxPage;
	/**
	 * Top y of the scrolling dialogue text. Each page step moves it by fontHeight, and the
	 * handlers that open a dialogue put it back to screenHeight - 54.
	 */
	public int scrollY;
	public int scrollPage;
	/**
	 * Set by a key handler when the player chooses to pay. run sees it on its next pass and calls
	 * checkPayment.
	 */
	public boolean payPending;
	/**
	 * State to enter after a successful payment; 1 also restarts the current stage with full
	 * lives.
	 */
	public int nextState;
	/**
	 * Compared against raw key codes. MIDP number and star or pound key codes equal the Unicode
	 * values of those characters, so this matches KEY_STAR, KEY_POUND, KEY_NUM1, KEY_NUM2,
	 * KEY_NUM3 in order.
	 */
	public char cheatCode[]; 	//隐藏集码
	/**
	 * How many cheat keys have matched in a row; a wrong key sends it back to 0.
	 */
	public int cheatIndex;
	/**
	 * Once set, the star key on the revive and rescue choice screens restarts the current stage
	 * straight away.
	 */
	public boolean cheatUnlocked;
	public int scrollOffset;
	public int lineOffset;

	/**
	 * Reads both unlock flags, loads every image and cuts it into a frame sheet, then creates the
	 * six sound players. One try block covers all the loading, so a failure skips everything after
	 * it.
	 */
	public GameCanvas(CopRush rush)
	{
		int array[] = {65, 62, 66, 62, 43, 42, 35, 28, 35, 45, 30, 29, 56, 37, 40, 28, 42, 56, 45, 35, 63, 42, 24, 56, 55, 35, 48, 37,
				47, 42, 97};
		gridTop = 50;
		hitFlash = false;
		rank = -1;
		aboutPage = 0;
		startupTicks = 0;
		finalStage = false;
		menuMusicStarted = false;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textScroll = 0;
		textMarginX = 10;
		textX = 10;
		// textY starts at 40, the top edge of the clip region the text screens set.
		textY = textMarginX + 30;
		paragraphSeparator = "$"; 	//段落符号
		lineHeight = font.getHeight();
		charWidth = font.stringWidth("aa"); 	//字符宽度
		soundEnabled = true;
		bgSound = null;
		shotSound = null;
		bombSound = null;
		passSound = null;
		winSound = null;
		lostSound = null;
		overlayShown = false;
		frameDelay = 100;
		gameState = -888; 	//启动状态
//按键判定值开始
		softLeftKey = -6;
		softRightKey = -7;
		fireKey = -5;
		upKey = -1;
		downKey = -2;
		leftKey = -3;
		rightKey = -4;
//按键判定值结束
		scrollY = screenHeight - 54;
		// Five keys entered in order on the sound prompt turn on cheatUnlocked; see keyPressed
		// state -100.
		cheatCode = (new char[] {'*', '#', '1', '2', '3'});
		screenWidth = getWidth();
		screenHeight = getHeight();
		textWidth = screenWidth - 20;
		textHeight = screenHeight - 60;
		// Unlock flags are read before any image loads. A saved hard-mode unlock swaps main menu
		// entry 2 to its unlocked frame 13.
		crazyTrack.open(); 	//打开疯狂模式数据
		crazyUnlocked = crazyTrack.loadFlag();
		crazyTrack.close();
		if(crazyUnlocked)
			menuIcons[2] = 13;
		exerciseTrack.open(); 	//打开练习模式数据
		exerciseUnlocked = exerciseTrack.loadFlag();
		exerciseTrack.close();
		screen = rush;
		try
		{
			mainImage = Image.createImage("/res/main.png");
			bg0Image = Image.createImage("/res/bg0.png");
			bg1Image = Image.createImage("/res/bg1.png");
			bg2Image = Image.createImage("/res/bg2.png");
			bg3Image = Image.createImage("/res/bg3.png");
			bg4Image = Image.createImage("/res/bg4.png");
			bg5Image = Image.createImage("/res/bg5.png");
			bg6Image = Image.createImage("/res/bg6.png");
			winImage = Image.createImage("/res/win.png");
			overImage = Image.createImage("/res/over.png");
			hitImage = Image.createImage("/res/hit.png");
			coverImage = Image.createImage("/res/cover.png"); 	//盾牌图片
			tempImage = null;
//加载菜单相关图片开始
			tempImage = Image.createImage("/res/menu1.png");
			snsImage = Image.createImage("/res/sns.png");
			menuHeaderSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 14);
			tempImage = null;
			tempImage = Image.createImage("/res/arrow.png");
			arrowSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 6);
			tempImage = null;
			tempImage = Image.createImage("/res/menu2.png");
			menuBodySprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
			tempImage = null;
			tempImage = Image.createImage("/res/menu3.png");
			menuFooterSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 8);
			tempImage = null;
			tempImage = Image.createImage("/res/button.png");
			buttonSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 4);
			tempImage = null;
			tempImage = Image.createImage("/res/overword.png");
			overwordSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 4);
			tempImage = null;
			tempImage = Image.createImage("/res/overword2.png");
			overword2Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 4);
			tempImage = null;
			tempImage = Image.createImage("/res/top.png");
			// top.png is the one sheet cut across instead of down: three cells side by side, drawn
			// as the three headers of the ranking screen.
			topSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth() / 3, tempImage.getHeight());
			tempImage = null;
			tempImage = Image.createImage("/res/result.png");
			resultSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 4);
			tempImage = null;
//加载菜单相关图片结束
			tempImage = Image.createImage("/res/rim.png");
			rimSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
			passImage = Image.createImage("/res/pass.png"); 	//闯关成功 图
//加载怪物相关图片开始
			tempImage = null;
			tempImage = Image.createImage("/res/foe1big.png");
			foe1BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 6);
			tempImage = null;
			tempImage = Image.createImage("/res/foe3big.png");
			foe3BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 6);
			tempImage = null;
			tempImage = Image.createImage("/res/foe4big.png");
			foe4BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 6);
			tempImage = null;
			tempImage = Image.createImage("/res/foe5big.png");
			foe5BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 6);
			tempImage = null;
			tempImage = Image.createImage("/res/foe3med.png");
			foe3MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn1med.png");
			pawn1MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe2small.png");
			foe2SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn1small.png");
			pawn1SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe5med.png");
			foe5MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe2med.png");
			foe2MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe6small.png");
			foe6SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn3small.png");
			pawn3SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn2big.png");
			pawn2BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn2med.png");
			pawn2MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn4med.png");
			pawn4MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn4small.png");
			pawn4SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn3med.png");
			pawn3MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe7med.png");
			foe7MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/foe7small.png");
			foe7SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn5med.png");
			pawn5MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/pawn5small.png");
			pawn5SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/boss_big.png");
			// The boss sheet has seven rows; frame 5 is the image shown for each of the first two
			// hits and where the death animation starts.
			bossSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 7);
			tempImage = null;
			tempImage = Image.createImage("/res/butt1big.png");
			butt1BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt1med.png");
			butt1MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt1small.png");
			butt1SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt2big.png");
			butt2BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt2med.png");
			butt2MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt2small.png");
			butt2SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt3big.png");
			butt3BigSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt3med.png");
			butt3MedSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/butt3small.png");
			butt3SmallSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 5);
			tempImage = null;
			tempImage = Image.createImage("/res/mine1.png");
			mine1Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
			tempImage = null;
			tempImage = Image.createImage("/res/mine2.png");
			mine2Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
			tempImage = null;
			tempImage = Image.createImage("/res/mine3.png");
			mine3Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
			tempImage = null;
			tempImage = Image.createImage("/res/bullet1.png");
			bullet1Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 2);
			tempImage = null;
			tempImage = Image.createImage("/res/bullet2.png");
			bullet2Sprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 2);
			tempImage = null;
			tempImage = Image.createImage("/res/number.png");
			// Eleven cells: the digits 0 to 9 at their own index, plus cell 10, drawn between the
			// kill count and the goal and on the result panel's shots row.
			numberSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 11);
			tempImage = null;
			tempImage = Image.createImage("/res/prop.png");
			propSprite = TileSheet.create(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), 
				tempImage.getWidth(), tempImage.getHeight() / 3);
//加载怪物相关图片结束
			tempImage = null;
			System.gc();
			bgSound = new MusicPlayer(bgSoundPath);
			shotSound = new MusicPlayer(shotSoundPath);
			bombSound = new MusicPlayer(bombSoundPath);
			passSound = new MusicPlayer(passSoundPath);
			winSound = new MusicPlayer(winSoundPath);
			lostSound = new MusicPlayer(lostSoundPath);
		}
		catch(Exception exception)
		{
			// A failure logs the message and leaves that resource and every one loaded after it
			// null.
			System.out.println(exception.toString());
		}
		// Random source for spawn slots and enemy types.
		random = new Random();
	}
	
	/**
	 * Resets the run to its first attempt and rebuilds the enemy pool through initBoard. The
	 * thread is started only if none exists, since a Java Thread can be started once.
	 */
	private void restartGame()
	{
		attemptsLeft = 3;
		score = 0;
		initBoard();
		if(gameThread == null)
			startThread();
		introStep = 0;
		endStep = 0;
		menuIndex = 0;
		pauseIndex = 0;
		trainingIndex = 0;
		overlayShown = false;
	}

	/**
	 * Sets up normal-mode stage level. Counters are cleared, lives go to 3, speed to 10 and shot
	 * cost to 2, and every slot is freed. Stages -3 to 0 are practice stages without grenades, and -3
	 * has no time limit and a goal of 99. A stage number outside -3..6 keeps the previous stage's
	 * counts. enemies must already exist.
	 */
	private void initLevel(int level)
	{
		this.level = level;
		killCount = 0;
		elapsedTicks = 0;
		levelComplete = false;
		lives = 3;
		hitFlash = false;
		missCount = 0;
		enemySpeed = 10;
		shotCost = 2;
		bossHits = 0;
		// Frees every slot before the enemies are reset, so no slot points at a reset enemy.
		for(int slot = 0; slot < 9; slot++)
		{
			slotEnemyIndex[slot] = -1;
			slotHit[slot] = false;
		}
		// Stage -3 ends when a target leaves unhit, through paintGame, rather than by the clock or
		// the goal.
		if(this.level == -3)
		{
			enemyCount = 2;
			timeLimit = 0;
			killGoal = 99;
			mineCount = 0;
		}
		if(this.level == -2)
		{
			enemyCount = 2;
			timeLimit = 60;
			killGoal = 20;
			mineCount = 0;
		}
		if(this.level == -1)
		{
			enemyCount = 3;
			timeLimit = 60;
			killGoal = 30;
			mineCount = 0;
		}
		if(this.level == 0)
		{
			enemyCount = 3;
			timeLimit = 60;
			killGoal = 40;
			mineCount = 0;
		}
		if(this.level == 1)
		{
			enemyCount = 3;
			timeLimit = 45;
			killGoal = 20;
			mineCount = 1;
		}
		if(this.level == 2)
		{
			enemyCount = 4;
			timeLimit = 45;
			killGoal = 25;
			mineCount = 1;
		}
		if(this.level == 3)
		{
			enemyCount = 4;
			timeLimit = 60;
			killGoal = 35;
			mineCount = 2;
		}
		if(this.level == 4)
		{
			enemyCount = 5;
			timeLimit = 65;
			killGoal = 40;
			mineCount = 2;
		}
		if(this.level == 5)
		{
			enemyCount = 6;
			timeLimit = 70;
			killGoal = 50;
			mineCount = 3;
		}
		if(this.level == 6)
		{
			enemyCount = 6;
			timeLimit = 75;
			killGoal = 50;
			mineCount = 3;
		}
		// Resets all nine, not only enemyCount, so enemies left from a larger previous stage do
		// not stay active.
		for(int j = 0; j < 9; j++)
			enemies[j].reset();
		bossPlaced = false;
		shieldOn = false;
	}

	/**
	 * Sets up hard-mode stage level: double speed, shot cost 5, and more enemies, time and kills
	 * than initLevel. enemyCount stays at most 7, within the nine enemies. Other stage numbers keep
	 * the previous counts.
	 */
	private void initHardLevel(int level) 	//疯狂模式关卡方法
	{
		this.level = level;
		killCount = 0;
		elapsedTicks = 0;
		levelComplete = false;
		lives = 3;
		hitFlash = false;
		missCount = 0;
		// Double the normal base speed. Spawn cooldowns are also shorter while normalMode is
		// false.
		enemySpeed = 20;
		shotCost = 5;
		bossHits = 0;
		for(int slot = 0; slot < 9; slot++)
		{
			slotEnemyIndex[slot] = -1;
			slotHit[slot] = false;
		}
		// enemyCount reaches 7 from stage 4 on, so two pool entries stay idle even here.
		if(this.level == 1)
		{
			enemyCount = 4;
			timeLimit = 55;
			killGoal = 30;
			mineCount = 2;
		}
		if(this.level == 2)
		{
			enemyCount = 5;
			timeLimit = 60;
			killGoal = 35;
			mineCount = 2;
		}
		if(this.level == 3)
		{
			enemyCount = 6;
			timeLimit = 65;
			killGoal = 45;
			mineCount = 2;
		}
		if(this.level == 4)
		{
			enemyCount = 7;
			timeLimit = 75;
			killGoal = 55;
			mineCount = 3;
		}
		if(this.level == 5)
		{
			enemyCount = 7;
			timeLimit = 85;
			killGoal = 60;
			mineCount = 3;
		}
		if(this.level == 6)
		{
			enemyCount = 7;
			timeLimit = 99;
			killGoal = 60;
			mineCount = 3;
		}
		for(int j = 0; j < 9; j++)
			enemies[j].reset();
		bossPlaced = false;
		shieldOn = false;
	}

	/**
	 * Resets run-wide counters and rebuilds the spawn table and a fresh pool of nine enemies.
	 * Callers then run initLevel or initHardLevel, which reset those enemies and free the slots.
	 */
	private void initBoard() 	//各关卡敌人出现位置
	{
		attemptsLeft = 3;
		score = 0;
		introStep = 0;
		endStep = 0;
		stageCleared = false;
		finalStage = false;
		menuIndex = 0;
		pauseIndex = 0;
		trainingIndex = 0;
		textY = textMarginX + 30;
		// Each y adds gridTop so the points are in screen coordinates; for example slot 4 of
		// layout 0 is at (97, 113 + 50) = (97, 163).
		spawnPositions[0][0][0] = 32;
		spawnPositions[0][0][1] = 57 + gridTop;
		spawnPositions[0][1][0] = 103;
		spawnPositions[0][1][1] = 57 + gridTop;
		spawnPositions[0][2][0] = 169;
		spawnPositions[0][2][1] = 57 + gridTop;
		spawnPositions[0][3][0] = 21;
		spawnPositions[0][3][1] = 113 + gridTop;
		spawnPositions[0][4][0] = 97;
		spawnPositions[0][4][1] = 113 + gridTop;
		spawnPositions[0][5][0] = 171;
		spawnPositions[0][5][1] = 113 + gridTop;
		spawnPositions[0][6][0] = 12;
		spawnPositions[0][6][1] = 190 + gridTop;
		spawnPositions[0][7][0] = 92;
		spawnPositions[0][7][1] = 190 + gridTop;
		spawnPositions[0][8][0] = 173;
		spawnPositions[0][8][1] = 190 + gridTop;
		// Layout 1 leaves slots 1 and 7 at (0, 0). Its levels, -1 and 1, never spawn in those
		// slots.
		spawnPositions[1][0][0] = 40;
		spawnPositions[1][0][1] = 65 + gridTop;
		spawnPositions[1][2][0] = 196;
		spawnPositions[1][2][1] = 74 + gridTop;
		spawnPositions[1][3][0] = 5;
		spawnPositions[1][3][1] = 123 + gridTop;
		spawnPositions[1][4][0] = 84;
		spawnPositions[1][4][1] = 123 + gridTop;
		spawnPositions[1][5][0] = 155;
		spawnPositions[1][5][1] = 123 + gridTop;
		spawnPositions[1][6][0] = 11;
		spawnPositions[1][6][1] = 229 + gridTop;
		spawnPositions[1][8][0] = 154;
		spawnPositions[1][8][1] = 229 + gridTop;
		spawnPositions[2][0][0] = 0;
		spawnPositions[2][0][1] = 92 + gridTop;
		spawnPositions[2][1][0] = 102;
		spawnPositions[2][1][1] = 89 + gridTop;
		spawnPositions[2][2][0] = 190;
		spawnPositions[2][2][1] = 89 + gridTop;
		spawnPositions[2][3][0] = 12;
		spawnPositions[2][3][1] = 127 + gridTop;
		spawnPositions[2][4][0] = 90;
		spawnPositions[2][4][1] = 127 + gridTop;
		spawnPositions[2][5][0] = 158;
		spawnPositions[2][5][1] = 127 + gridTop;
		spawnPositions[2][6][0] = 4;
		spawnPositions[2][6][1] = 229 + gridTop;
		spawnPositions[2][7][0] = 86;
		spawnPositions[2][7][1] = 229 + gridTop;
		spawnPositions[2][8][0] = 169;
		spawnPositions[2][8][1] = 229 + gridTop;
		// Layout 3 leaves slot 1 at (0, 0); levels 0 and 3 use this layout and never spawn in slot
		// 1.
		spawnPositions[3][0][0] = 42;
		spawnPositions[3][0][1] = 84 + gridTop;
		spawnPositions[3][2][0] = 169;
		spawnPositions[3][2][1] = 93 + gridTop;
		spawnPositions[3][3][0] = 5;
		spawnPositions[3][3][1] = 122 + gridTop;
		spawnPositions[3][4][0] = 94;
		spawnPositions[3][4][1] = 122 + gridTop;
		spawnPositions[3][5][0] = 181;
		spawnPositions[3][5][1] = 122 + gridTop;
		spawnPositions[3][6][0] = 9;
		spawnPositions[3][6][1] = 229 + gridTop;
		spawnPositions[3][7][0] = 92;
		spawnPositions[3][7][1] = 229 + gridTop;
		spawnPositions[3][8][0] = 172;
		spawnPositions[3][8][1] = 229 + gridTop;
		spawnPositions[4][0][0] = 0;
		spawnPositions[4][0][1] = 73 + gridTop;
		spawnPositions[4][1][0] = 80;
		spawnPositions[4][1][1] = 73 + gridTop;
		spawnPositions[4][2][0] = 193;
		spawnPositions[4][2][1] = 73 + gridTop;
		spawnPositions[4][3][0] = 20;
		spawnPositions[4][3][1] = 128 + gridTop;
		spawnPositions[4][4][0] = 98;
		spawnPositions[4][4][1] = 128 + gridTop;
		spawnPositions[4][5][0] = 178;
		spawnPositions[4][5][1] = 128 + gridTop;
		spawnPositions[4][6][0] = 4;
		spawnPositions[4][6][1] = 229 + gridTop;
		spawnPositions[4][7][0] = 86;
		spawnPositions[4][7][1] = 229 + gridTop;
		spawnPositions[4][8][0] = 169;
		spawnPositions[4][8][1] = 229 + gridTop;
		spawnPositions[5][0][0] = 0;
		spawnPositions[5][0][1] = 89 + gridTop;
		spawnPositions[5][1][0] = 80;
		spawnPositions[5][1][1] = 86 + gridTop;
		spawnPositions[5][2][0] = 170;
		spawnPositions[5][2][1] = 100 + gridTop;
		spawnPositions[5][3][0] = 4;
		spawnPositions[5][3][1] = 127 + gridTop;
		spawnPositions[5][4][0] = 75;
		spawnPositions[5][4][1] = 105 + gridTop;
		spawnPositions[5][5][0] = 174;
		spawnPositions[5][5][1] = 142 + gridTop;
		spawnPositions[5][6][0] = 9;
		spawnPositions[5][6][1] = 229 + gridTop;
		spawnPositions[5][7][0] = 93;
		spawnPositions[5][7][1] = 229 + gridTop;
		spawnPositions[5][8][0] = 173;
		spawnPositions[5][8][1] = 229 + gridTop;
		spawnPositions[6][0][0] = 0;
		spawnPositions[6][0][1] = 97 + gridTop;
		spawnPositions[6][1][0] = 99;
		spawnPositions[6][1][1] = 94 + gridTop;
		spawnPositions[6][2][0] = 196;
		spawnPositions[6][2][1] = 95 + gridTop;
		spawnPositions[6][3][0] = 16;
		spawnPositions[6][3][1] = 146 + gridTop;
		spawnPositions[6][4][0] = 101;
		spawnPositions[6][4][1] = 139 + gridTop;
		spawnPositions[6][5][0] = 180;
		spawnPositions[6][5][1] = 137 + gridTop;
		spawnPositions[6][6][0] = 0;
		spawnPositions[6][6][1] = 229 + gridTop;
		spawnPositions[6][7][0] = 77;
		spawnPositions[6][7][1] = 229 + gridTop;
		spawnPositions[6][8][0] = 146;
		spawnPositions[6][8][1] = 229 + gridTop;
		// A new pool on each call; any Enemy reference kept from before is no longer one the loops
		// walk.
		enemies = new Enemy[9];
		for(int i = 0; i < 9; i++)
			enemies[i] = new Enemy();
	}

	/**
	 * Dispatches on gameState. States 0, 1, 3 and 4 go to paintGame, which also advances play; the
	 * rest are menus and dialogue screens drawn here with clip regions around their text.
	 */
	public final void paint(Graphics g)
	{
		g.setFont(font);
		// Both splash states load their image on the first paint after run sets the previous one
		// to null, and startupTicks counts these paints for run's timers.
		if(gameState == -888 || gameState == -444) 	//显示启动画面
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			try
			{
				if(gameState == -888)
				{
					if(startupImage == null)
						startupImage = Image.createImage("/startup.png");
				}
				else if(gameState == -444 && startupImage == null)
					startupImage = Image.createImage("/res/screen2.png");
			}
			catch(Exception exception) { }
			// Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
			g.drawImage(startupImage, screenWidth / 2, screenHeight / 2, 3);
			startupTicks++;
		}
		// Sound prompt. The two answers sit in the bottom corners, anchored BOTTOM | LEFT and
		// BOTTOM | RIGHT, matching soft left for the first and soft right for the second in
		// keyPressed.
		if(gameState == -100) 	//显示声音开启对话框
		{
			g.setColor(0x113759);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xccecff);
			g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", screenWidth / 2, screenHeight / 2, 0x41);
			g.drawString("\u662f", 0, screenHeight, 0x24);
			g.drawString("\u5426", screenWidth, screenHeight, 0x28);
		}
		if(gameState == -333)
		{
			paintFrame(g);
			menuBodySprite.draw(g, 2, screenWidth / 2, 10, 17);
			buttonSprite.draw(g, 1, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
			paintStoryText(g);
		}
		if(gameState == -111)
		{
			paintFrame(g);
			menuBodySprite.draw(g, 1, screenWidth / 2, 10, 17);
			buttonSprite.draw(g, 1, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
			// Page 0 draws only arrow frame 5, page 2 only frame 4 and page 1 both; the dialogue
			// screens mark their scroll position the same way.
			if(aboutPage == 0)
				arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
			if(aboutPage == 1)
			{
				arrowSprite.draw(g, 4, screenWidth / 2, screenHeight - 18, 17);
				arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 8, 17);
			}
			if(aboutPage == 2)
				arrowSprite.draw(g, 4, screenWidth / 2, screenHeight - 18, 17);
			switch(aboutPage)
			{
			case 0: 	//第一个选项内容开始
				g.setColor(0, 0, 102);
				// Clip keeps the text between the title bar and the bottom bar: from y 40,
				// screenHeight - 60 high.
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.drawString("\u6545\u4e8b\u80cc\u666f:", 0, textY, 0);
				storyText = "\u6050\u6016\u7ec4\u7ec7\u7ed1\u67b6\u4e86\u6df1\u53d7\u4eba\u4eec\u559c\u7231\u7684\u8d85\u7ea7\u7f8e\u7709\uff0c\u4f60\u505a\u4e3a\u4e00\u540d\u7279\u8b66\uff0c\u53d7\u4eba\u4eec\u7684\u91cd\u6258\u5f00\u59cb\u4e86\u8425\u6551\u884c\u52a8\uff0c\u52c7\u58eb\u5411\u524d\u51b2\uff01\u53bb\u6d88\u706d\u6240\u6709\u7684\u532a\u5f92\u5427\uff01\u4f46\u662f\u8981\u5c0f\u5fc3\u5982\u679c\u8bef\u4f24\u4e86\u6211\u4eec\u7684\u7f8e\u7709\uff0c\u4e5f\u662f\u8981\u5012\u9709\u7684\u5466\uff01";
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY + 20, screenWidth);
				break; 	//第一个选项内容结束
				
			case 1: 	//第二个选项内容开始
				g.setColor(0, 0, 102);
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.drawString("\u6e38\u620f\u89c4\u5219:", 0, textY, 0);
				storyText = "\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\uff0c\u51fb\u6bd9\u6240\u6709\u532a\u5f92\uff0c\u82e5\u4e0d\u5e78\u88ab\u654c\u4eba\u51fb\u4e2d\u4e00\u6b21\uff0c\u5c06\u5931\u53bb\u4e00\u6761\u547d\uff0c\u82e5\u51fb\u4e2d\u4e00\u4e2a\u7f8e\u7709\uff0c\u540c\u6837\u4f1a\u5931\u53bb\u4e00\u6761\u547d\uff0c\u5171\u6709\u4e09\u6761\u547d\u3002\u5982\u679c\u89c9\u5f97\u81ea\u5df1\u7684\u6280\u672f\u4e0d\u591f\u7cbe\u6e5b\uff0c\u53ef\u4ee5\u5230\u201c\u7ec3\u4e60\u6a21\u5f0f\u201d\u4e2d\u7684\u201c\u6559\u7ec3\u573a\u201d\u548c\u201c\u5c04\u624b\u573a\u201d\u4e2d\u53bb\u953b\u70bc\u8eab\u624b\u3002";
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY + 20, screenWidth);
				break; 	//第二个选项内容结束
				
			case 2: 	//第三个选项内容开始
				g.setColor(0, 0, 102);
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.drawString("\u64cd\u4f5c\u8bf4\u660e:", 0, textY, 0);
				storyText = "\u7528\u952e\u76d8\u7684\u4e5d\u4e2a\u6570\u5b57\u952e\u63a7\u5236\u5c04\u51fb\u5728\u5c4f\u5e55\u4e2d\u5bf9\u5e94\u7684\u4e5d\u4e2a\u65b9\u4f4d\u7684\u654c\u4eba\u3002\u5728\u5371\u6025\u65f6\u523b\u53ef\u6309\u4f4f\u201c#\u201d\u952e\u53d1\u52a8\u76fe\u724c\uff0c\u4f7f\u654c\u4eba\u653b\u51fb\u65e0\u6548\uff0c\u70b9\u6309\u201c*\u201d\u952e\u53ef\u63b7\u51fa\u5a01\u529b\u5f3a\u5927\u7684\u624b\u96f7\u80c1\u52a9\u6740\u654c\uff0c\u9700\u6ce8\u610f\uff0c\u624b\u96f7\u4e5f\u4f1a\u6740\u6b7b\u4eba\u8d28\u3002";
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY + 20, screenWidth);
				break;

			}
		}
		if(gameState == -222) 	//排行榜值
		{
			paintFrame(g);
			menuBodySprite.draw(g, 0, screenWidth / 2, 10, 17);
			topSprite.draw(g, 0, 10, 50, 20);
			topSprite.draw(g, 1, 90, 50, 20);
			topSprite.draw(g, 2, 170, 50, 20);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Refreshes the tag strings before the five rows are drawn; the row equal to rank is
			// drawn in red.
			scoreTable.refreshLabels();
			for(int i = 0; i < 5; i++)
			{
				if(rank == i)
					g.setColor(0xcc0000);
				else
					g.setColor(0, 0, 0);
				g.drawString(String.valueOf(i + 1), 30, 70 + i * 18, 0x11);
				g.drawString(String.valueOf(scoreTable.scores[i]), 110, 70 + i * 18, 0x11);
				g.drawString(scoreTable.tags[i] + "%", 198, 70 + i * 18, 0x11);
			}
			buttonSprite.draw(g, 1, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
		}
		if(gameState == -3 || gameState == -2 || gameState == -1) 	//菜单
			paintMenu(g);
		if(gameState == 2) 	//判断是否游戏结束
			paintOver(g);
		// Stage intro, play, result and pause all go to paintGame; everything from here on is a
		// dialogue screen.
		if(gameState == 0 || gameState == 3 || gameState == 4 || gameState == 1)
			paintGame(g);
		else if(gameState == -101 || gameState == -102)
		{
			try
			{
				if(girlImage1 == null)
					girlImage1 = Image.createImage("/res/mm1.png"); 	//女生图片
				g.setColor(252, 224, 137);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(bg1Image, 0, 27, 0);
				g.setColor(17, 55, 89);
				g.fillRect(0, 0, screenWidth, 27);
				if(gameState == -101)
					g.drawImage(girlImage1, 0, screenHeight, 36);
				g.fillRect(0, screenHeight - 63, screenWidth, 63);
				g.setColor(0xccecff);
				if(gameState == -101)
				{
					// The 40-pixel clip at screenHeight - 56 shows two lines. scrollY slides the
					// whole text under it, and maxPage, set by the draw call, bounds the scroll.
					g.setClip(0, screenHeight - 56, screenWidth, 40);
					storyText = "\u4e8b\u60c5\u53d1\u751f\u7684\u592a\u7a81\u7136\u4e86\uff0c\u597d\u53ef\u6015\u554a\uff01\uff01\u5feb\u6551\u6551\u59d0\u59b9\u4eec\u5427\uff0c\u5979\u4eec\u90fd\u88ab\u4e0d\u660e\u8eab\u4efd\u7684\u532a\u5f92\u7ed1\u67b6\u4e86\uff0c\u771f\u4e0d\u77e5\u9053\u90a3\u7fa4\u6df7\u86cb\u4f1a\u5bf9\u59d0\u59b9\u4eec\u505a\u51fa\u4ec0\u4e48\u4e8b\u60c5\uff0c\u6c42\u6c42\u4f60\uff0c\u5feb\u6551\u6551\u5979\u4eec\u5427\uff01\uff01";
					initTextLayout();
					drawWrappedTextLight(g, storyText, 0, scrollY, screenWidth);
					if(scrollPage == 0)
						arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
					else
					if(scrollPage == maxPage)
						arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
					else
					{
						arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
						arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
					}
				} else
				if(gameState == -102)
				{
					g.setColor(0xffcc00);
					// The highlight bar sits behind the chosen line, y screenHeight - 39 for
					// choice 0 and screenHeight - 21 for choice 1, each one lineHeight tall.
					if(choiceIndex == 0)
						g.fillRect(0, screenHeight - 39, screenWidth, lineHeight);
					else
						g.fillRect(0, screenHeight - 21, screenWidth, lineHeight);
					g.drawImage(girlImage1, 0, screenHeight, 36);
					if(choiceIndex == 0)
					{
						g.setColor(255, 0, 0);
						g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 38, 0);
						g.setColor(0xccecff);
						g.drawString("\u7a0d\u540e\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 20, 0);
					} else
					{
						g.setColor(0xccecff);
						g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 38, 0);
						g.setColor(255, 0, 0);
						g.drawString("\u7a0d\u540e\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 20, 0);
					}
				}
			}
			catch(Exception exception)
			{
				System.out.println(exception);
			}
		} else
		if(gameState == -103)
		{
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, screenHeight / 2 - 12, screenWidth, 22);
			g.setColor(0xccecff);
			g.drawString("\u771f\u7684\u4e0d\u60f3\u89e3\u6551\u5979\u4eec\u4e48~\uff1f", screenWidth / 2, screenHeight / 2 + 3, 0x41);
		} else
		if(gameState == -104)
		{
			g.setColor(17, 55, 89);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.drawImage(girlImage1, 0, screenHeight, 36);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xffcc00);
			g.drawString("\u6e38\u620f\u5173\u5361\u5df2\u5f00\u542f!!", screenWidth / 2, screenHeight - 25, 0x41);
			g.drawString("\u7ec3\u4e60\u6a21\u5f0f\u5df2\u5f00\u542f!!", screenWidth / 2, screenHeight - 10, 0x41);
		} else
		if(gameState == -105)
		{
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffcc00);
			if(choiceIndex == 0)
				g.fillRect(0, screenHeight - 39, screenWidth, lineHeight);
			else
				g.fillRect(0, screenHeight - 21, screenWidth, lineHeight);
			g.drawImage(bg1Image, 0, 27, 0);
			g.drawImage(girlImage1, 0, screenHeight, 36);
			if(choiceIndex == 0)
			{
				g.setColor(255, 0, 0);
				g.drawString("\u9700\u8981\u8bf4\u660e\u4e00\u4e0b", girlImage1.getWidth(), screenHeight - 38, 0);
				g.setColor(0xccecff);
				g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 20, 0);
			} else
			{
				g.setColor(0xccecff);
				g.drawString("\u9700\u8981\u8bf4\u660e\u4e00\u4e0b", girlImage1.getWidth(), screenHeight - 38, 0);
				g.setColor(255, 0, 0);
				g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage1.getWidth(), screenHeight - 20, 0);
			}
		} else
		if(gameState == -106)
		{
			g.setColor(252, 224, 137);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(17, 55, 89);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.drawImage(girlImage1, 0, screenHeight, 36);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xccecff);
			g.setClip(0, screenHeight - 56, screenWidth, 40);
			storyText = "\u4f60\u9700\u8981\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u51fb\u6bd9\u6240\u6709\u532a\u5f92\uff0c\u82e5\u88ab\u654c\u4eba\u51fb\u4e2d\uff0c\u4f1a\u5931\u53bb\u4e00\u6761\u547d\uff0c\u5982\u679c\u4f60\u4e0d\u5c0f\u5fc3\u51fb\u4e2d\u4e86\u4e00\u4f4d\u7f8e\u7709\uff0c\u4e5f\u4f1a\u5931\u53bb\u4e00\u6761\u547d\u3002\u901a\u8fc7\u952e\u76d8\u7684\u4e5d\u4e2a\u952e\u653b\u51fb\u5c4f\u5e55\u76f8\u5e94\u4e5d\u4e2a\u4f4d\u7f6e\u7684\u654c\u4eba\uff0c\u5371\u673a\u65f6\u523b\u53ef\u4ee5\u6309\u201c#\u201d\u952e\u548c\u201c*\u201d\u5206\u522b\u53d1\u52a8\u76fe\u724c\u548c\u624b\u96f7\uff0c\u624b\u96f7\u4e5f\u4f1a\u4f24\u5230\u7f8e\u7709\u54df\uff01";
			initTextLayout();
			drawWrappedTextLight(g, storyText, 0, scrollY, screenWidth);
			if(scrollPage == 0)
				arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
			else
			if(scrollPage == maxPage)
				arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
			else
			{
				arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
				arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
			}
		} else
		if(gameState == -107)
		{
			g.setColor(252, 224, 137);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(17, 55, 89);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.drawImage(girlImage1, 0, screenHeight, 36);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xffcc00);
			g.fillRect(0, screenHeight - 33, screenWidth, 15);
			g.setColor(255, 0, 0);
			g.drawString("\u597d\u4e86\uff0c\u5c31\u8fd9\u4e9b\uff0c\u5f00\u59cb\u8425\u6551\u5427\uff01", screenWidth / 2, screenHeight - 20, 0x41);
		} else
		if(gameState == -201)
		{
			try
			{
				if(girlImage2 == null)
					girlImage2 = Image.createImage("/res/mm2.png");
				g.setColor(37, 76, 83);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(17, 55, 89);
				g.drawImage(bg6Image, 0, 27, 0);
				g.fillRect(0, 0, screenWidth, 27);
				g.drawImage(girlImage2, 0, screenHeight, 36);
				g.fillRect(0, screenHeight - 63, screenWidth, 63);
				g.setColor(0xccecff);
				g.setClip(0, screenHeight - 56, screenWidth, 40);
				storyText = "\u90a3\u4e2a\u5bb6\u4f19\u771f\u7684\u662f\u4e00\u4e2a\u9b54\u9b3c\uff0c\u4ed6\u5c45\u7136\u628a\u6211\u4eec\u6bcf\u4e2a\u59d0\u59b9\u90fd\u3002\u3002\u3002\u4ed6\u73b0\u5728\u5df2\u7ecf\u53d8\u6210\u4e86\u4e00\u4e2a\u5341\u8db3\u7684\u9b54\u9b3c\u4e86\uff0c\u6c42\u6c42\u4f60\u4e00\u5b9a\u8981\u6551\u51fa\u8d85\u7ea7\u7f8e\u7709\u7687\u540e\u554a\uff01\u6c42\u6c42\u4f60\u4e86\uff01\uff01";
				initTextLayout();
				drawWrappedTextLight(g, storyText, 0, scrollY, screenWidth);
				if(scrollPage == 0)
					arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
				else
				if(scrollPage == maxPage)
					arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
				else
				{
					arrowSprite.draw(g, 4, screenWidth / 2 - 10, screenHeight - 10, 17);
					arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
				}
			}
			catch(Exception exception)
			{
				System.out.println(exception);
			}
		} else
		if(gameState == -202)
		{
			g.setColor(37, 76, 83);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(17, 55, 89);
			g.drawImage(bg6Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.drawImage(girlImage2, 0, screenHeight, 36);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xffcc00);
			if(choiceIndex == 0)
				g.fillRect(0, screenHeight - 39, screenWidth, lineHeight);
			else
				g.fillRect(0, screenHeight - 21, screenWidth, lineHeight);
			g.drawImage(girlImage2, 0, screenHeight, 36);
			if(choiceIndex == 0)
			{
				g.setColor(255, 0, 0);
				g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage2.getWidth(), screenHeight - 38, 0);
				g.setColor(0xccecff);
				g.drawString("\u7a0d\u540e\u8425\u6551>>>", girlImage2.getWidth(), screenHeight - 20, 0);
			} else
			{
				g.setColor(0xccecff);
				g.drawString("\u9a6c\u4e0a\u8425\u6551>>>", girlImage2.getWidth(), screenHeight - 38, 0);
				g.setColor(255, 0, 0);
				g.drawString("\u7a0d\u540e\u8425\u6551>>>", girlImage2.getWidth(), screenHeight - 20, 0);
			}
		} else
		if(gameState == -203)
		{
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(bg6Image, 0, 27, 0);
			g.fillRect(0, 94, screenWidth, 20);
			g.setColor(0xccecff);
			g.drawString("\u4f60\u771f\u7684\u4e0d\u60f3\u89e3\u6551\u5979\u4eec\u4e48~\uff1f", screenWidth / 2, 108, 0x41);
		} else
		if(gameState == -300)
		{
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xccecff);
			g.drawString("\u75af\u72c2\u6a21\u5f0f\u5df2\u5f00\u542f", screenWidth / 2, screenHeight / 2, 0x41);
		} else
		if(gameState == -400)
		{
			// The portrait is loaded here too, because a failed practice stage -1 or 0 reaches
			// this screen without having shown -101.
			if(girlImage1 == null)
			{
				try
				{
					girlImage1 = Image.createImage("/res/mm1.png");
				}
				catch(Exception exception)
				{
					System.out.println(exception);
				}
			}
			g.setColor(252, 224, 137);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(17, 55, 89);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.drawImage(girlImage1, 0, screenHeight, 36);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xccecff);
			g.setClip(0, screenHeight - 56, screenWidth, 40);
			storyText = "\u4e00\u65f6\u7684\u5931\u8d25\u4e0d\u8981\u7d27\uff0c\u53ea\u8981\u575a\u6301\u5c31\u4e00\u5b9a\u53ef\u4ee5\u80dc\u5229\uff0c\u6211\u76f8\u4fe1\u4f60\u7684\u8ba9\u6211\u6765\u5e2e\u52a9\u4f60\u5728\u672c\u5173\u590d\u6d3b\u5427~!";
			initTextLayout();
			drawWrappedTextLight(g, storyText, 0, scrollY, screenWidth);
		} else
		if(gameState == -401)
		{
			g.setColor(252, 224, 137);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(bg1Image, 0, 27, 0);
			g.setColor(17, 55, 89);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 0, screenWidth, 27);
			g.fillRect(0, screenHeight - 63, screenWidth, 63);
			g.setColor(0xffcc00);
			if(girlImage1 == null)
			{
				try
				{
					girlImage1 = Image.createImage("/res/mm1.png");
				}
				catch(Exception exception)
				{
					System.out.println(exception);
				}
			}
			g.drawImage(girlImage1, 0, screenHeight, 36);
			if(choiceIndex == 0)
				g.fillRect(0, screenHeight - 45, screenWidth, lineHeight);
			else
				g.fillRect(0, screenHeight - 26, screenWidth, lineHeight);
			if(choiceIndex == 0)
			{
				g.setColor(255, 0, 0);
				g.drawString("\u6211\u8981\u590d\u6d3b\uff0c\u8425\u6551\u7f8e\u7709", screenWidth / 2, screenHeight - 32, 0x41);
				g.setColor(0xccecff);
				g.drawString("\u653e\u5f03\u8425\u6551\uff0c\u6211\u597d\u6015\u6015", screenWidth / 2, screenHeight - 14, 0x41);
			} else
			{
				g.setColor(0xccecff);
				g.drawString("\u6211\u8981\u590d\u6d3b\uff0c\u8425\u6551\u7f8e\u7709", screenWidth / 2, screenHeight - 32, 0x41);
				g.setColor(255, 0, 0);
				g.drawString("\u653e\u5f03\u8425\u6551\uff0c\u6211\u597d\u6015\u6015", screenWidth / 2, screenHeight - 14, 0x41);
			}
		} else
		if(gameState == -402)
		{
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(bg1Image, 0, 27, 0);
			g.fillRect(0, 94, screenWidth, 20);
			g.setColor(0xccecff);
			g.drawString("\u4f60\u771f\u7684\u4e0d\u60f3\u89e3\u6551\u5979\u4eec\u4e48~\uff1f", screenWidth / 2, 108, 0x41);
		}
	}

	/**
	 * Draws the stage intro (state 0) and the result panel (3). For play and pause (1, 4) it
	 * updates enemies and spawns, settles hits and grenades, runs the clock and checks win and
	 * loss in that order, so each call is one game tick.
	 */
	public final void paintGame(Graphics g) 	//显示各个模式的图片
	{
		if(gameState == 0)
		{
			if(level == -2 || level == -1 || level == 0)
			{
				paintFrame(g);
				menuFooterSprite.draw(g, 6, screenWidth / 2, 10, 17);
				buttonSprite.draw(g, 0, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				buttonSprite.draw(g, 2, screenWidth - buttonSprite.frameWidth - 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY, screenWidth);
			}
			if(level == -3)
			{
				paintFrame(g);
				menuFooterSprite.draw(g, 7, screenWidth / 2, 10, 17);
				buttonSprite.draw(g, 0, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				buttonSprite.draw(g, 2, screenWidth - buttonSprite.frameWidth - 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY, screenWidth);
			}
			if(level == 1 || level == 2 || level == 3 || level == 4 || level == 5 || level == 6 && !stageCleared)
			{
				paintFrame(g);
				menuFooterSprite.draw(g, level - 1, screenWidth / 2, 10, 17);
				buttonSprite.draw(g, 0, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				buttonSprite.draw(g, 2, screenWidth - buttonSprite.frameWidth - 2, screenHeight - buttonSprite.frameHeight - 2, 20);
				// Arrows show when more lines lie below or above, within the same bounds
				// keyPressed state 0 scrolls in.
				if(textScroll < lineCount - maxScroll)
					arrowSprite.draw(g, 5, screenWidth / 2, screenHeight - 10, 17);
				if(textScroll != 0)
					arrowSprite.draw(g, 4, screenWidth / 2, screenHeight - 18, 17);
				g.setClip(0, 40, screenWidth, screenHeight - 60);
				g.setColor(0, 0, 102);
				drawWrappedText(g, storyText, 0, textY, screenWidth);
			}
			// Ending: the text scrolls for 320 frames, the win panel shows until 370, then the run
			// is ranked, hard mode is unlocked and the ranking opens. A key press skips ahead; see
			// keyPressed state 0.
			if(stageCleared)
			{
				if(introStep < 320)
				{
					g.setColor(0xccecff);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.fillRect(0, 0, screenWidth, screenHeight);
					// Moving textY up by one pixel moves every line, since paintStoryText places
					// all lines from it.
					textY--;
					paintStoryText(g);
				} else
				if(introStep < 370)
				{
					paintResultScreen(g);
					overwordSprite.draw(g, 1, screenWidth / 2, 20, 17);
					g.setClip(0, 0, screenWidth, screenHeight);
					g.drawImage(winImage, 0, 50, 20);
				} else
				{
					// updateRank reads the accuracy computed by the win panel painted in the
					// frames before.
					updateRank();
					restartGame();
					crazyTrack.open();
					crazyTrack.saveFlag(true);
					crazyTrack.close();
					crazyUnlocked = true;
					menuIcons[2] = 13;
					gameState = -222;
					winSound.close();
				}
				introStep++;
			}
		} else
		if(gameState == 3)
		{
			paintResultScreen(g);
			// On a win level has already been advanced, so level 1 here means stage 0 was just
			// passed, and -2 means stage -3 was.
			if(levelComplete)
			{
				if(level == -2 || level == 1)
					overword2Sprite.draw(g, 0, screenWidth / 2, 20, 17);
				else
					overwordSprite.draw(g, 0, screenWidth / 2, 20, 17);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(passImage, 0, 50, 20);
			} else
			{
				if(level == -1 || level == 0)
					overword2Sprite.draw(g, 1, screenWidth / 2, 20, 17);
				else if (level == -3)
					overword2Sprite.draw(g, 3, screenWidth / 2, 20, 17);
				else
					overwordSprite.draw(g, 2, screenWidth / 2, 20, 17);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(overImage, 0, 50, 20);
			}
			buttonSprite.draw(g, 0, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
			buttonSprite.draw(g, 2, screenWidth - buttonSprite.frameWidth - 2, screenHeight - buttonSprite.frameHeight - 2, 20);
		} else
		{
	//游戏背景图开始
			g.setColor(17, 55, 89);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Practice stages reuse the main backgrounds: -3 and -2 share bg0, -1 uses bg1 and 0
			// uses bg3.
			switch(level)
			{
			case -3:
			case -2:
				g.drawImage(bg0Image, 0, gridTop, 20);
				break;
			case -1:
				g.drawImage(bg1Image, 0, gridTop, 20);
				break;
			case 0:
				g.drawImage(bg3Image, 0, gridTop, 20);
				break;
			case 1:
				g.drawImage(bg1Image, 0, gridTop, 20);
				break;
			case 2:
				g.drawImage(bg2Image, 0, gridTop, 20);
				break;
			case 3:
				g.drawImage(bg3Image, 0, gridTop, 20);
				break;
			case 4:
				g.drawImage(bg4Image, 0, gridTop, 20);
				break;
			case 5:
				g.drawImage(bg5Image, 0, gridTop, 20);
				break;
			case 6:
				// Once the explosion sequence passes frame 24 the stage 6 background is no longer
				// drawn, leaving only the plain fill.
				if(!finalStage || finalStage && endStep <= 24) 	//判断是否最终过关
					g.drawImage(bg6Image, 0, gridTop, 20);
				break;
			}
	//游戏背景图结束
			if(!overlayShown && !gameOver && killCount < killGoal) //判断游戏是否结束
			{
				// Only the first enemyCount pool entries spawn and move, which caps how many
				// enemies this loop can put on screen.
				for(int i = 0; i < enemyCount; i++)
				{
					currentEnemy = enemies[i];
					if(currentEnemy.active)
					{
						// Boss shot sequence: timer 1 shows frame 3, timer 0 shows frame 4 and
						// lands the shot, then the timer keeps falling to -2, after which
						// lifeTicks counts down instead.
						if(currentEnemy.kind != 0 && currentEnemy.kind != 1) 	//boss
						{
							if(currentEnemy.timer == 1)
								currentEnemy.frame = 3;
							else
							if(currentEnemy.timer == 0)
							{
								currentEnemy.frame = 4;
								if(!shieldOn)
								{
									hitFlash = true;
									// A boss shot is harsher than a normal one. If lives % 3 == 0
									// one life goes, otherwise every remaining life goes: 3
									// becomes 2, 2 becomes 0, and 1 becomes 0.
									if(lives >= 1)
									{
										// When this leaves lives at 0, the out-of-lives check
										// later in the same paintGame call ends the stage at once,
										// with no countdown.
										if(lives % 3 == 0)
											lives--;
										else
											lives -= lives % 3;
									} else
									{
										gameOver = true;
										gameOverTimer = 20;
									}
								}
							}
							// Puts frame 2 back once the shot is over, on the tick lifeTicks reads
							// 15, unless the hit image, frame 5 or above, is showing.
							if(currentEnemy.timer == -2 && currentEnemy.lifeTicks == 15 && currentEnemy.frame < 5)
								currentEnemy.frame = 2;
							if(currentEnemy.timer >= -1)
								currentEnemy.timer--;
							else
								currentEnemy.lifeTicks--;
							// After lifeTicks runs out the boss steps its frame back each tick
							// unless it is being hit; passing below 0 removes it and clears the
							// boss slot and counters.
							if(currentEnemy.lifeTicks <= 0 && !slotHit[currentEnemy.slot])
								currentEnemy.frame--;
							if(currentEnemy.frame < 0)
							{
								currentEnemy.reset();
								slotEnemyIndex[currentEnemy.slot] = -1;
								bossPlaced = false;
								bossHits = 0;
							}
							// lifeTicks does not change while the timer counts, so if it reads 15
							// then, frames below 2 step up one per tick.
							if(currentEnemy.lifeTicks == 15 && currentEnemy.frame < 2)
								currentEnemy.frame++;
						} else
						{
							// A shot lands at timer 0 unless the shield is up. Unlike the boss, a
							// shot on the last life does not zero lives; it starts the 20-frame
							// gameOver countdown, and lives is forced to 0 when it ends.
							if(currentEnemy.timer == 0)
							{
								if(!shieldOn)
								{
									hitFlash = true;
									if(lives > 1)
										lives--;
									else
									{
										gameOver = true;
										gameOverTimer = 20;
									}
								}
								// Types 0 to 3, drawn with the big shooter sheets, show frame 3
								// while firing; other types keep their frame.
								if(currentEnemy.type == 0 || currentEnemy.type == 1 || currentEnemy.type == 2 || currentEnemy.type == 3)
									currentEnemy.frame = 3;
							}
							if(currentEnemy.timer == -2 && currentEnemy.lifeTicks == 15 && currentEnemy.frame < 4
									&& (currentEnemy.type == 0 || currentEnemy.type == 1 || currentEnemy.type == 2 || currentEnemy.type == 3))
								currentEnemy.frame = 2;
							// Only kind 0 counts its timer down. A kind 1 enemy whose timer is -1
							// or above leaves both counters unchanged, and one below -1 counts
							// lifeTicks down.
							if(currentEnemy.timer >= -1)
							{
								if(currentEnemy.kind == 0)
									currentEnemy.timer--;
							} else
								currentEnemy.lifeTicks--;
							if(currentEnemy.lifeTicks <= 0 && !slotHit[currentEnemy.slot])
								currentEnemy.frame--;
							// Gone after retreating below frame 0. In stage -3 a target that
							// leaves unhit ends the stage and opens the result screen.
							if(currentEnemy.frame < 0)
							{
								currentEnemy.reset();
								slotEnemyIndex[currentEnemy.slot] = -1;
								if(level == -3)
									gameState = 3;
							}
							// Kind 1 keeps rising while lifeTicks is positive; kind 0 only while
							// lifeTicks reads 15.
							if((currentEnemy.lifeTicks == 15 || currentEnemy.kind == 1 && currentEnemy.lifeTicks > 0) && currentEnemy.frame < 2)
								currentEnemy.frame++;
						}
					} else
					if(spawnCooldown <= 0)
					{
						// Random slot. If it is taken, this enemy stays out and the next
						// inactive enemy may try.
						int slot = Math.abs(random.nextInt()) % 9;  //敌人随机攻击位数值
						if(slotEnemyIndex[slot] != -1)
							continue;
						// Each level picks a type per row. The y is the slot point minus
						// spawnOffsets[type], the fifth argument is the type value the draw loops
						// match, and the seventh is the kind. A roll of % 3 with cases 0 and 1
						// gives the first type two chances in three.
						switch(level)
						{
						// Practice rows: slots 6-8 get type 17, 3-5 type 18 and 0-2 type 19, all
						// kind 1, which the hit code counts as kills rather than lost lives.
						case -3:
						case -2:
							if(slot >= 6 && slot <= 8)
							{
								currentEnemy.spawn(spawnPositions[0][slot][0], spawnPositions[0][slot][1] - spawnOffsets[17], 10, 5, 17, slot, 1, -10);
								spawnCooldown = 10;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								currentEnemy.spawn(spawnPositions[0][slot][0], spawnPositions[0][slot][1] - spawnOffsets[18], 10, 5, 18, slot, 1, -10);
								spawnCooldown = 10;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 0 && slot <= 2)
							{
								currentEnemy.spawn(spawnPositions[0][slot][0], spawnPositions[0][slot][1] - spawnOffsets[19], 10, 5, 19, slot, 1, -10);
								spawnCooldown = 10;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						// Slots 1 and 7 spawn nothing here; cooldown and slot stay as they were,
						// so the next inactive enemy in this pass may roll again.
						case -1:
							if(slot == 6 || slot == 8)
							{
								currentEnemy.spawn(spawnPositions[1][slot][0], spawnPositions[1][slot][1] - spawnOffsets[20], 10, 5, 20, slot, 1, -10);
								spawnCooldown = 8;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[1][slot][0], spawnPositions[1][slot][1] - spawnOffsets[21], 10, 5, 21, slot, 1, -10);
								else
									currentEnemy.spawn(spawnPositions[1][slot][0], spawnPositions[1][slot][1] - spawnOffsets[24], -10, 5, 24, slot, 1, -10);
								spawnCooldown = 8;
								slotEnemyIndex[slot] = i;
							}
							if(slot == 0 || slot == 2)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[1][slot][0], spawnPositions[1][slot][1] - spawnOffsets[22], 10, 5, 22, slot, 1, -10);
								else
									currentEnemy.spawn(spawnPositions[1][slot][0], spawnPositions[1][slot][1] - spawnOffsets[25], -10, 5, 25, slot, 1, -10);
								spawnCooldown = 8;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						case 0:
							if(slot >= 6 && slot <= 8)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[20], 10, 5, 20, slot, 1, -10);
								else
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[23], -10, 5, 23, slot, 1, -10);
								spawnCooldown = 6;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[21], 10, 5, 21, slot, 1, -10);
								else
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[24], -10, 5, 24, slot, 1, -10);
								spawnCooldown = 6;
								slotEnemyIndex[slot] = i;
							}
							if(slot == 0 || slot == 2)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[22], 10, 5, 22, slot, 1, -10);
								else
									currentEnemy.spawn(spawnPositions[3][slot][0], spawnPositions[3][slot][1] - spawnOffsets[25], -10, 5, 25, slot, 1, -10);
								spawnCooldown = 6;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						// Level 1: slots 6 and 8 pick type 0 or 1 evenly. Cooldowns are 10 and 5
						// in normal mode and 5 and 3 in hard mode.
						case 1:
							if(slot == 6 || slot == 8)
							{
								int roll = Math.abs(random.nextInt()) % 2;
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[roll], enemySpeed, 6, roll, slot, 0, 20);
								if(normalMode)
									spawnCooldown = 10;
								else
									spawnCooldown = 5;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[4], enemySpeed, 5, 4, slot, 0, 20);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[5], -enemySpeed, 5, 5, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 5;
								else
									spawnCooldown = 3;
								slotEnemyIndex[slot] = i;
							}
							if(slot == 0 || slot == 2)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[6], enemySpeed, 5, 6, slot, 0, 20);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[7], -enemySpeed, 5, 7, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 5;
								else
									spawnCooldown = 3;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						case 2:
							if(slot >= 6 && slot <= 8)
							{
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[3], enemySpeed, 6, 3, slot, 0, 20);
								if(normalMode)
									spawnCooldown = 8;
								else
									spawnCooldown = 4;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								// Type 8 or 9 with equal odds; type 9 is handed the negated speed
								// but stays kind 0.
								int type = Math.abs(random.nextInt()) % 2 + 8;
								if(type == 8)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[type], enemySpeed, 5, type, slot, 0, 20);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[type], -enemySpeed, 5, type, slot, 0, 20);
								if(normalMode)
									spawnCooldown = 8;
								else
									spawnCooldown = 4;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 0 && slot <= 2)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[10], enemySpeed, 5, 10, slot, 0, 20);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[11], -enemySpeed, 5, 11, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						case 3:
							if(slot >= 6 && slot <= 8)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0 || roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[2], enemySpeed, 6, 2, slot, 0, 10);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[12], -enemySpeed, 5, 12, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[4], enemySpeed, 5, 4, slot, 0, 15);
								else if(roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[8], -enemySpeed, 5, 8, slot, 0, 15);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[13], -enemySpeed, 5, 13, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 7;
								else
									spawnCooldown = 4;
								slotEnemyIndex[slot] = i;
							}
							if(slot == 0 || slot == 2)
							{
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[6], enemySpeed, 5, 6, slot, 0, 15);
								if(normalMode)
									spawnCooldown = 7;
								else
									spawnCooldown = 4;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						case 4:
							if(slot >= 6 && slot <= 8)
							{
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[0], enemySpeed, 6, 0, slot, 0, 15);
								if(normalMode)
									spawnCooldown = 5;
								else
									spawnCooldown = 3;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 3 && slot <= 5)
							{
								int roll = Math.abs(random.nextInt()) % 4;
								if(roll == 0 || roll == 1 || roll == 2)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[4], enemySpeed, 5, 4, slot, 0, 15);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[14], -enemySpeed, 5, 14, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 5;
								else
									spawnCooldown = 3;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 0 && slot <= 2)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[10], enemySpeed, 5, 10, slot, 0, 10);
								else if(roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[6], enemySpeed, 5, 6, slot, 0, 15);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[15], -enemySpeed, 5, 15, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 5;
								else
									spawnCooldown = 3;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						case 5:
							if(slot >= 6 && slot <= 8)
							{
								int roll = Math.abs(random.nextInt()) % 3;
								if(roll == 0)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[3], enemySpeed, 5, 3, slot, 0, 12);
								else if(roll == 1)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[1], enemySpeed, 5, 1, slot, 0, 15);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[12], -enemySpeed, 5, 12, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							// Level 5 splits the middle row: slot 3 spawns shooters, slot 5 always
							// kind 1 type 16, and slot 4 nothing.
							if(slot == 3)
							{
								int roll = Math.abs(random.nextInt()) % 2;
								if(roll == 0)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[9], enemySpeed, 5, 9, slot, 0, 15);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[4], enemySpeed, 5, 4, slot, 0, 15);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							if(slot == 5)
							{
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[16], -enemySpeed, 5, 16, slot, 1, -10);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							if(slot >= 0 && slot <= 2)
							{
								int roll = Math.abs(random.nextInt()) % 2;
								if(roll == 0)
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[10], enemySpeed, 5, 10, slot, 0, 12);
								else
									currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[6], enemySpeed, 5, 6, slot, 0, 15);
								if(normalMode)
									spawnCooldown = 4;
								else
									spawnCooldown = 2;
								slotEnemyIndex[slot] = i;
							}
							break;
							
						// Occupied slots are counted before this pass's spawn, so the cap below
						// sees the enemies already on screen.
						case 6:
							int occupied = 0;
							for(int n = 0; n < 9; n++)
								if(slotEnemyIndex[n] != -1)
									occupied++;
							// The boss enters only in slots 6-8 and only while none is placed;
							// with bossPlaced true a roll of 6 to 8 spawns nothing.
							if(slot >= 6 && slot <= 8 && !bossPlaced)
							{
								currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[30], enemySpeed, 7, 30, slot, 2, 15);
								bossPlaced = true;
								if(normalMode)
									spawnCooldown = 8;
								else
									spawnCooldown = 4;
								slotEnemyIndex[slot] = i;
							}
							// Caps regular spawns: once kills plus occupied slots reach 45, only
							// the boss can still appear. For example 42 kills with 3 slots taken
							// gives 45, so the rest of the goal of 50 must come from those three
							// and from bosses.
							if(killCount + occupied < 45)
							{
								if(slot >= 3 && slot <= 5)
								{
									int roll = Math.abs(random.nextInt()) % 4;
									if(roll == 0 || roll == 1 || roll == 2)
										currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[26], enemySpeed, 5, 26, slot, 0, 10);
									else
										currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[28], -enemySpeed, 5, 28, slot, 1, -10);
									if(normalMode)
										spawnCooldown = 4;
									else
										spawnCooldown = 2;
									slotEnemyIndex[slot] = i;
								}
								if(slot >= 0 && slot <= 2)
								{
									int roll = Math.abs(random.nextInt()) % 4;
									if(roll == 0 || roll == 1 || roll == 2)
										currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[27], enemySpeed, 5, 27, slot, 0, 10);
									else if(roll == 3)
										currentEnemy.spawn(spawnPositions[level][slot][0], spawnPositions[level][slot][1] - spawnOffsets[29], -enemySpeed, 5, 29, slot, 1, -10);
									if(normalMode)
										spawnCooldown = 4;
									else
										spawnCooldown = 2;
									slotEnemyIndex[slot] = i;
								}
							}
							break;
						}
					}
				}

			}
			// Draws by row: slots 0-2 with the small sheets, then 3-5 medium, then 6-8 big and the
			// boss, so rows drawn later cover earlier ones. The type picks the sheet, and a type
			// not listed for its row is not drawn.
			for(int slot = 0; slot < 3; slot++)
			{
				int index = slotEnemyIndex[slot];
				if(index != -1)
				{
					currentEnemy = enemies[index];
					if(currentEnemy.active)
						if(currentEnemy.type == 6)
							foe2SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 7)
							pawn1SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 10)
							foe6SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 11)
							pawn3SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 15)
							pawn4SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 19)
							butt1SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 22)
							butt2SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 25)
							butt3SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 27)
							foe7SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 29)
							pawn5SmallSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
				}
			}

			for(int slot = 3; slot < 6; slot++)
			{
				int index = slotEnemyIndex[slot];
				if(index != -1)
				{
					currentEnemy = enemies[index];
					if(currentEnemy.active)
						if(currentEnemy.type == 4)
							foe3MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 5)
							pawn1MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 8)
							foe5MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 9)
							foe2MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 13)
							pawn2MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 14)
							pawn4MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 16)
							pawn3MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 18)
							butt1MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 21)
							butt2MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 24)
							butt3MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 26)
							foe7MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 28)
							pawn5MedSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
				}
			}

			for(int slot = 6; slot < 9; slot++)
			{
				int index = slotEnemyIndex[slot];
				if(index != -1)
				{
					currentEnemy = enemies[index];
					if(currentEnemy.active)
						if(currentEnemy.type == 0)
							foe1BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 1)
							foe3BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 2)
							foe4BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 3)
							foe5BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 12)
							pawn2BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 17)
							butt1BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 20)
							butt2BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 23)
							butt3BigSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
						else
						if(currentEnemy.type == 30)
							bossSprite.draw(g, currentEnemy.frame, currentEnemy.x, currentEnemy.y, 20);
				}
			}

			// Settles hits: puts back a flashed boss frame, then for each hit slot steps the death
			// animation or settles the kill, then steps any grenade.
			if(!overlayShown && !gameOver)
			{
				// Undoes last frame's boss hit image before this frame's hits are read.
				if(restoreFlag)
				{
					selectedEnemy.frame = savedBossFrame;
					restoreFlag = false;
				}
				for(int slot = 0; slot < 9; slot++)
				{
					if(slotEnemyIndex[slot] == -1 || !slotHit[slot])
						continue;
					int index = slotEnemyIndex[slot];
					selectedEnemy = enemies[index];
					if(!selectedEnemy.active)
						continue;
					// Kinds 0 and 1 die over a few ticks: the hit jumps to the first death frame,
					// and the enemy is settled on the tick after it reaches its last frame.
					if(selectedEnemy.kind == 0 || selectedEnemy.kind == 1)
					{
						if(selectedEnemy.frame >= selectedEnemy.frameCount - 1)
						{
							// Shooting a kind 1 enemy costs a life, except the practice target
							// types 17 to 22, which count as kills.
							if(selectedEnemy.kind == 1 && selectedEnemy.type != 17 && selectedEnemy.type != 18 && selectedEnemy.type != 19 &&
									selectedEnemy.type != 20 && selectedEnemy.type != 21 && selectedEnemy.type != 22)
								lives--;
							else
								killCount++;
							selectedEnemy.reset();
							// The score moves only when the total stays at 0 or more; a value that
							// would push it below 0 is skipped, not clamped. For example score 3
							// with value -5 stays 3.
							if(selectedEnemy.scoreValue + score >= 0)
								score += selectedEnemy.scoreValue;
							slotEnemyIndex[slot] = -1;
							slotHit[slot] = false;
						}
						// First hit jumps types 0-3 to frame 4 and others to 3, then one frame per
						// tick up to the last. With frameCount 5 and a hit on frame 1: 3, then 4,
						// and the next tick sees 4 >= 4 and settles the kill.
						if(selectedEnemy.type == 0 || selectedEnemy.type == 1 || selectedEnemy.type == 2 || selectedEnemy.type == 3)
						{
							if(selectedEnemy.frame < 4)
								selectedEnemy.frame = 4;
							else
							if(selectedEnemy.frame < selectedEnemy.frameCount - 1)
								selectedEnemy.frame++;
						} else
						if(selectedEnemy.frame < 2)
							selectedEnemy.frame = 3;
						else
						if(selectedEnemy.frame < selectedEnemy.frameCount - 1)
							selectedEnemy.frame++;
					} else
					{
						// Three hits kill the boss. Hits one and two show frame 5 for one frame
						// and clear the hit flag, taking bossHits to 1 and 2. On hit three the
						// flag stays set, bossHits reaches 3, and the frame steps from 5 to the
						// last before the kill is settled.
						if(bossHits < 2 && slotHit[slot])
						{
							savedBossFrame = selectedEnemy.frame;
							selectedEnemy.frame = 5;
							slotHit[slot] = false;
							restoreFlag = true;
						}
						if(bossHits < 3)
							bossHits++;
						if(bossHits >= 3)
							if(selectedEnemy.frame >= selectedEnemy.frameCount - 1)
							{
								killCount++;
								bossPlaced = false;
								bossHits = 0;
								selectedEnemy.reset();
								if(selectedEnemy.scoreValue + score >= 0)
									score += selectedEnemy.scoreValue;
								slotEnemyIndex[slot] = -1;
								slotHit[slot] = false;
							} else
							if(selectedEnemy.frame < 5)
								selectedEnemy.frame = 5;
							else
							if(selectedEnemy.frame < selectedEnemy.frameCount - 1)
								selectedEnemy.frame++;
					}
				}

				// A grenade steps every occupied slot at once: mineFrame 0 and 1 show explosion
				// frames, and 2 settles each enemy like a kill, except that kind 1 sets the life
				// penalty instead of counting.
				if(mineActive)
				{
					for(int slot = 0; slot < 9; slot++)
					{
						if(slotEnemyIndex[slot] == -1)
							continue;
						int index = slotEnemyIndex[slot];
						selectedEnemy = enemies[index];
						if(!selectedEnemy.active)
							continue;
						if(mineFrame == 0)
							if(selectedEnemy.type == 0 || selectedEnemy.type == 1 || selectedEnemy.type == 2 || selectedEnemy.type == 3)
								selectedEnemy.frame = 4;
							else
							if(selectedEnemy.type == 30)
								selectedEnemy.frame = 5;
							else
								selectedEnemy.frame = 3;
						else
						if(mineFrame == 1)
							if(selectedEnemy.type == 0 || selectedEnemy.type == 1 || selectedEnemy.type == 2 || selectedEnemy.type == 3)
								selectedEnemy.frame = 5;
							else
							if(selectedEnemy.type == 30)
								selectedEnemy.frame = 6;
							else
								selectedEnemy.frame = 4;
						else
						if(mineFrame == 2)
						{
							// Kind 1 caught by a grenade adds no kill but still adds its score
							// value and is removed.
							if(selectedEnemy.kind == 1)
								pendingPenalty = true;
							else
							if(selectedEnemy.kind == 2)
							{
								bossHits = 0;
								bossPlaced = false;
								killCount++;
							} else
							{
								killCount++;
							}
							if(selectedEnemy.scoreValue + score >= 0)
								score += selectedEnemy.scoreValue;
							slotEnemyIndex[slot] = -1;
							slotHit[slot] = false;
							selectedEnemy.reset();
						}
						// Explosion sheet by row, drawn at the enemy's position on each of the
						// three steps.
						if(mineFrame <= 2)
						{
							if(slot >= 0 && slot <= 2)
								mine1Sprite.draw(g, mineFrame, selectedEnemy.x, selectedEnemy.y, 20);
							if(slot >= 3 && slot <= 5)
								mine2Sprite.draw(g, mineFrame, selectedEnemy.x, selectedEnemy.y, 20);
							if(slot >= 6 && slot <= 8)
								mine3Sprite.draw(g, mineFrame, selectedEnemy.x, selectedEnemy.y, 20);
						}
					}

				}
				// mineFrame advances once per frame, not per slot. After step 2 the grenade ends
				// and a caught kind 1 costs lives once: 3 become 2, and 2 or 1 become 0.
				if(mineActive)
					mineFrame++;
				if(mineFrame > 2)
				{
					mineActive = false;
					mineFrame = 0;
					if(pendingPenalty)
					{
						if(lives % 3 == 0)
							lives--;
						else
							lives -= lives % 3;
					}
					pendingPenalty = false;
				}
				// Counts the spawn cooldown down one per live frame, stopping at -10.
				if(spawnCooldown > -10)
					spawnCooldown--;
			}
			// Bullet sprites for the shooter types, frame 0 on the firing tick (timer 0) and frame
			// 1 on the tick after, at a fixed offset per type.
			for(int i = 0; i < enemyCount; i++)
			{
				currentEnemy = enemies[i];
				if(!currentEnemy.active)
					continue;
				if(currentEnemy.type == 6)
				{
					if(currentEnemy.timer == 0)
						bullet1Sprite.draw(g, 0, currentEnemy.x + 6, currentEnemy.y + 9, 20);
					if(currentEnemy.timer == -1)
						bullet1Sprite.draw(g, 1, currentEnemy.x + 6, currentEnemy.y + 9, 20);
				}
				if(currentEnemy.type == 10)
				{
					if(currentEnemy.timer == 0)
						bullet1Sprite.draw(g, 0, currentEnemy.x + 6, currentEnemy.y + 9, 20);
					if(currentEnemy.timer == -1)
						bullet1Sprite.draw(g, 1, currentEnemy.x + 6, currentEnemy.y + 9, 20);
				}
				if(currentEnemy.type == 27)
				{
					if(currentEnemy.timer == 0)
						bullet1Sprite.draw(g, 0, currentEnemy.x + 7, currentEnemy.y + 14, 20);
					if(currentEnemy.timer == -1)
						bullet1Sprite.draw(g, 1, currentEnemy.x + 7, currentEnemy.y + 14, 20);
				}
				if(currentEnemy.type == 9)
				{
					if(currentEnemy.timer == 0)
						bullet2Sprite.draw(g, 0, currentEnemy.x + 3, currentEnemy.y + 13, 20);
					if(currentEnemy.timer == -1)
						bullet2Sprite.draw(g, 1, currentEnemy.x + 3, currentEnemy.y + 13, 20);
				}
				if(currentEnemy.type == 4)
				{
					if(currentEnemy.timer == 0)
						bullet2Sprite.draw(g, 0, currentEnemy.x + 14, currentEnemy.y + 6, 20);
					if(currentEnemy.timer == -1)
						bullet2Sprite.draw(g, 1, currentEnemy.x + 14, currentEnemy.y + 6, 20);
				}
				if(currentEnemy.type == 8)
				{
					if(currentEnemy.timer == 0)
						bullet2Sprite.draw(g, 0, currentEnemy.x + 1, currentEnemy.y + 22, 20);
					if(currentEnemy.timer == -1)
						bullet2Sprite.draw(g, 1, currentEnemy.x + 1, currentEnemy.y + 22, 20);
				}
				if(currentEnemy.type == 26)
				{
					if(currentEnemy.timer == 0)
						bullet2Sprite.draw(g, 0, currentEnemy.x + 7, currentEnemy.y + 20, 20);
					if(currentEnemy.timer == -1)
						bullet2Sprite.draw(g, 1, currentEnemy.x + 7, currentEnemy.y + 20, 20);
				}
			}

			// Red border around the play area plus the centred hit image.
			if(hitFlash)
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0xcc0000);
				g.fillRect(0, gridTop, screenWidth, 4);
				g.fillRect(0, screenHeight - gridTop + 10, screenWidth, 4);
				g.fillRect(0, gridTop, 4, screenHeight - 90);
				g.fillRect(screenWidth - 4, gridTop, 4, screenHeight - 90);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(hitImage, screenWidth / 2, screenHeight / 2, 3);
				if(!gameOver)
					hitFlash = false;
			}
			// Top and bottom 20-pixel bars, painted after the grid and bullets so nothing shows
			// under the HUD.
			g.setColor(17, 55, 89);
			g.setClip(0, 0, screenWidth, 20);
			g.fillRect(0, 0, screenWidth, 20);
			g.setClip(0, screenHeight - 20, screenWidth, screenHeight);
			g.fillRect(0, screenHeight - 20, screenWidth, screenHeight);
			g.setClip(0, 0, screenWidth, screenHeight);
			// Pause overlay in place of the HUD: the selected pause entry with its two arrows.
			if(overlayShown)
			{
				g.setColor(17, 55, 89);
				g.setClip(0, 94, screenWidth, 114);
				g.fillRect(0, 154, screenWidth, 20);
				menuHeaderSprite.draw(g, pauseIcons[pauseIndex], screenWidth / 2, 158, 17);
				if(leftArrowLit)
					arrowSprite.draw(g, 2, screenWidth / 2 - 38, 160, 17);
				else
					arrowSprite.draw(g, 0, screenWidth / 2 - 39, 160, 17);
				if(rightArrowLit)
					arrowSprite.draw(g, 3, screenWidth / 2 + 42, 160, 17);
				else
					arrowSprite.draw(g, 1, screenWidth / 2 + 43, 160, 17);
				leftArrowLit = false;
				rightArrowLit = false;
				buttonSprite.draw(g, 0, 2, screenHeight - buttonSprite.frameHeight - 2, 20);
			} 
			else 
			{
				// Score as seven digits right to left from screenWidth - 25, 8 pixels apart, with
				// leading zeros: 1234 shows as 0001234, and a larger score shows only its low
				// seven digits.
				displayScore = score;
				for(int n = 0; n < 7; n++)
				{
					numberSprite.draw(g, displayScore % 10, screenWidth - 25 - digitOffset, 30, 20);
					displayScore /= 10;
					digitOffset += 8;
				}

				digitOffset = 0;
				// Kills as two digits at x 20 and 12; a count above 99 shows only its last two
				// digits.
				scoreTemp = killCount;
				for(int n = 0; n < 2; n++)
				{
					numberSprite.draw(g, scoreTemp % 10, 20 - digitOffset, 30, 20);
					scoreTemp /= 10;
					digitOffset += 8;
				}

				digitOffset = 0;
				// Stage -3 has no goal on screen, so cell 10 and the goal are drawn only for other
				// stages.
				if(level != -3)
				{
					numberSprite.draw(g, 10, 30, 30, 20);
					goalTemp = killGoal;
					for(int n = 0; n < 2; n++)
					{
						numberSprite.draw(g, goalTemp % 10, 46 - digitOffset, 30, 20);
						goalTemp /= 10;
						digitOffset += 8;
					}

					digitOffset = 0;
				}
				// One icon per life; the three fixed positions cover the most lives a stage starts
				// with.
				if(lives >= 1 && lives <= 3)
					propSprite.draw(g, 0, 5, screenHeight - 26, 20);
				if(lives >= 2 && lives <= 3)
					propSprite.draw(g, 0, 22, screenHeight - 26, 20);
				if(lives >= 3 && lives <= 3)
					propSprite.draw(g, 0, 39, screenHeight - 26, 20);
				// Blinking box around the first life icon while only one life is left.
				if(lives <= 1 && blinkTick < 5)
				{
					g.setColor(255, 204, 0);
					g.setClip(4, screenHeight - 28, 20, 20);
					g.drawRect(4, screenHeight - 28, 17, 17);
				}
				if(mineCount >= 1)
					propSprite.draw(g, 1, 165, screenHeight - 26, 20);
				if(mineCount >= 2)
					propSprite.draw(g, 1, 182, screenHeight - 26, 20);
				if(mineCount >= 3)
					propSprite.draw(g, 1, 199, screenHeight - 26, 20);
				propSprite.draw(g, 2, screenWidth - 14, screenHeight - 10, 20);
				if(level != -3)
				{
					// Seconds left = timeLimit - elapsedTicks / 10. For example a 45-second stage
					// at 127 ticks shows 33.
					remainingSeconds = timeLimit - elapsedTicks / 10;
					for(int n = 0; n < 2; n++)
					{
						numberSprite.draw(g, remainingSeconds % 10, screenWidth / 2 - digitOffset, screenHeight - 26, 20);
						remainingSeconds /= 10;
						digitOffset += 8;
					}

					digitOffset = 0;
					if(!gameOver && !finalStage)
						elapsedTicks++;
					// Time up: the stage is lost and an attempt spent. The change to state 3 or 2
					// takes later frames out of this branch.
					if(elapsedTicks / 10 >= timeLimit)
					{
						levelComplete = false;
						attemptsLeft--;
						shieldOn = false;
						if(attemptsLeft > 0)
							gameState = 3;
						else
							gameState = 2;
					}
					if(timeLimit - elapsedTicks / 10 <= 10 && blinkTick < 5)
					{
						g.setColor(255, 204, 0);
						g.setClip(77, screenHeight - 28, 20, 20);
						g.drawRect(77, screenHeight - 28, 16, 14);
					}
				}
			}
			// Goal reached. Stages before 6 move to the result screen with level already advanced;
			// stage 6 starts the explosion sequence instead.
			if(killCount >= killGoal && !finalStage)
			{
				levelComplete = true;
				if(level != 6)
				{
					level++;
					gameState = 3;
					// Closes the shot and grenade players first so the pass jingle plays on its
					// own.
					if(soundEnabled)
					{
						shotSound.close();
						bombSound.close();
						passSound.looping = false;
						passSound.rewind();
						passSound.play();
					}
				} 
				else 
				{
					// Clears every enemy and slot so nothing can be hit or fire while the
					// explosions play.
					finalStage = true; 	//最终关显示
					for(int slot = 0; slot < 9; slot++)
					{
						enemies[slot].active = false;
						slotEnemyIndex[slot] = -1;
						slotHit[slot] = false;
					}
				}
			}
			if(finalStage) 	//开始最终场景动画
			{
				// Explosion timeline: frames 3-5 show explosions at all nine layout 6 points, then
				// white flashes with explosions at 7-9, 13-15, 17-19 and 21-23, with plain white
				// at 16, 20 and 24.
				if(endStep < 25)
				{
					if(endStep >= 3 && endStep < 6)
					{
						for(int slot = 0; slot < 9; slot++)
						{
							if(slot >= 0 && slot <= 2)
								mine1Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 40, 20);
							if(slot >= 3 && slot <= 5)
								mine2Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 40, 20);
							if(slot >= 6 && slot <= 8)
								mine3Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 50, 20);
						}

						mineFrame++;
						if(mineFrame > 2)
							mineFrame = 0;
					}
					// The grenade sound restarts on the first frame of each flash window: 7, 13,
					// 17 and 21.
					if(endStep >= 7 && endStep < 10 || endStep >= 13 && endStep < 16 || endStep >= 17 && endStep < 20 || endStep >= 21 && endStep < 24)
					{
						g.setColor(255, 255, 255);
						g.setClip(0, 20, screenWidth, screenHeight - 40);
						g.fillRect(0, 20, screenWidth, screenHeight - 40);
						for(int slot = 0; slot < 9; slot++)
						{
							if(slot >= 0 && slot <= 2)
								mine1Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 40, 20);
							if(slot >= 3 && slot <= 5)
								mine2Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 40, 20);
							if(slot >= 6 && slot <= 8)
								mine3Sprite.draw(g, mineFrame, spawnPositions[6][slot][0], spawnPositions[6][slot][1] - 50, 20);
						}

						mineFrame++;
						if(mineFrame > 2)
							mineFrame = 0;
						if((endStep == 3 || endStep == 7 || endStep == 13 || endStep == 17 || endStep == 21) && soundEnabled)
						{
							shotSound.close();
							bombSound.stop();
							bombSound.looping = false;
							bombSound.rewind();
							bombSound.play();
						}
					}
					if(endStep == 16 || endStep == 20 || endStep == 24)
					{
						g.setColor(255, 255, 255);
						g.setClip(0, 20, screenWidth, screenHeight - 40);
						g.fillRect(0, 20, screenWidth, screenHeight - 40);
					}
				} 
				else 
				{
					// Hands over to the ending: state 0 with stageCleared, the text starting at y
					// 180 and the win music looping.
					finalStage = false;
					stageCleared = true; 	//显示最终结局文字
					gameState = 0;
					textY = 180;
					storyText = "\u901a\u8fc7\u4f60\u4e0d\u61c8\u7684\u52aa\u529b\uff0c\u7ec8\u4e8e\u89e3\u6551\u51fa\u4e86\u6240\u6709\u7684\u8d85\u7ea7\u7f8e\u7709\uff0c\u6050\u6016\u7ec4\u7ec7\u66f4\u52a0\u90aa\u6076\u7684\u8ba1\u5212\u4e5f\u88ab\u4f60\u627c\u6740\u5728\u4e86\u6447\u7bee\u91cc\uff0c\u4e16\u754c\u53c8\u6062\u590d\u4e86\u7f8e\u4e3d\u3001\u548c\u5e73\u4e0e\u5feb\u4e50\uff01\uff01$\u800c\u4f60\u5462\uff1f$\u56e0\u4e3a\u82f1\u52c7\u7684\u6551\u51fa\u4e86\u8d85\u7ea7\u7f8e\u7709\u7687\u540e\u53ca\u5979\u7684\u540c\u4f34\u4eec\uff0c\u4f7f\u5979\u5bf9\u4f60\u6e10\u751f\u7231\u6155\u3002\u3002\u3002\u3002\u3002\u3002\u5475\u5475\u3002\u3002\u3002\u3002\u3002\u3002$\u795d\uff0c\u5e78\u798f\uff0c\u597d\u8fd0\uff0c\u6c38\u8fdc\u3002\u3002\u3002\u3002\u3002\u3002";
					initTextLayout();
					if(soundEnabled)
					{
						shotSound.close();
						bombSound.close();
						winSound.looping = true;
						winSound.rewind();
						winSound.play();
					}
				}
				endStep++;
			}
			// Out of lives: the stage is lost, an attempt spent, and the lost jingle plays.
			if(lives <= 0)
			{
				levelComplete = false;
				attemptsLeft--;
				if(attemptsLeft > 0)
					gameState = 3;
				else
					gameState = 2;
				if(soundEnabled)
				{
					shotSound.close();
					bombSound.close();
					lostSound.looping = false;
					lostSound.rewind();
					lostSound.play();
				}
			}
		}
		// Steps blinkTick through 0 to 10 for the warning boxes.
		if(lives <= 3 || timeLimit - elapsedTicks / 10 <= 10)
		{
			if(blinkTick >= 10)
			{
				blinkTick = 0;
			} else
			{
				blinkTick++;
			}
		}
		// Tiles the cover image over the play area at fixed 17 by 21 pixel steps, clipped to the
		// area between the bars.
		if(shieldOn)
		{
			for(int column = 0; column < screenWidth / coverImage.getWidth(); column++)
			{
				for(int row = 0; row <= 230 / coverImage.getHeight(); row++)
				{
					g.setClip(0, 20, screenWidth, screenHeight - 40);
					g.drawImage(coverImage, 17 * column, gridTop + row * 21, 20);
				}

			}

		}
		// Countdown from a hit on the last life. At 0, lives is forced to 0, so the next frame ends
		// the stage through the out-of-lives check.
		if(!overlayShown && gameOverTimer > 0)
		{
			gameOverTimer--;
			if(gameOverTimer == 0)
			{
				lives = 0;
				gameOver = false;
			}
		}
	}

	/**
	 * Frame for menu screens: rim cells 0 and 1 across the top, a light body from y 40, rim cell 2
	 * as the bottom bar. It leaves the colour black and the clip full-screen for the caller.
	 */
	public final void paintFrame(Graphics g)
	{
		rimSprite.draw(g, 0, 0, 0, 20);
		rimSprite.draw(g, 1, 0, 20, 20);
		g.setColor(204, 236, 255);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 40, screenWidth, screenHeight - 20);
		rimSprite.draw(g, 2, 0, screenHeight - 20, 20);
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Result panel with four rows, score, kills, kills over shots and accuracy percent. It reads
	 * score, killCount and missCount and leaves accuracy set for updateRank.
	 */
	public final void paintResultScreen(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(165, 204, 238);
		g.fillRect(0, 0, screenWidth, 50);
		g.fillRect(0, screenHeight - 160, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		resultSprite.draw(g, 0, screenWidth / 2 - 30, 173, 17);
		resultSprite.draw(g, 1, screenWidth / 2 - 30, 189, 17);
		resultSprite.draw(g, 2, screenWidth / 2 - 30, 205, 17);
		resultSprite.draw(g, 3, screenWidth / 2 - 30, 221, 17);
		displayScore = score;
		// Counts score digits, one more for each division that leaves something, up to 8; 1234
		// gives 4.
		int digits = 1;
		for(int n = 0; n < 7 && displayScore / 10 > 0; n++)
		{
			digits++;
			displayScore /= 10;
		}

		displayScore = score;
		// Units digit at screenWidth / 2 + (digits - 1) * 8 and each higher digit 8 pixels left,
		// so the leading digit lands at the centre: for 1234 the 1 is at the centre and the 4 at
		// +24.
		for(int n = 0; n < digits; n++)
		{
			numberSprite.draw(g, displayScore % 10, screenWidth / 2 + (digits - 1) * 8 - digitOffset, 176, 20);
			displayScore /= 10;
			digitOffset += 8;
		}

		digitOffset = 0;
		scoreTemp = killCount;
		for(int n = 0; n < 2; n++)
		{
			numberSprite.draw(g, scoreTemp % 10, screenWidth / 2 + 8 - digitOffset, 192, 20);
			scoreTemp /= 10;
			digitOffset += 8;
		}

		digitOffset = 0;
		scoreTemp = killCount;
		for(int n = 0; n < 2; n++)
		{
			numberSprite.draw(g, scoreTemp % 10, screenWidth / 2 + 8 - digitOffset, 208, 20);
			scoreTemp /= 10;
			digitOffset += 8;
		}

		digitOffset = 0;
		numberSprite.draw(g, 10, screenWidth / 2 + 16, 208, 20);
		// Shots = kills + misses, drawn after cell 10 on the same row as a second copy of the
		// kills.
		goalTemp = killCount + missCount;
		for(int n = 0; n < 2; n++)
		{
			numberSprite.draw(g, goalTemp % 10, screenWidth / 2 + 29 - digitOffset, 208, 20);
			goalTemp /= 10;
			digitOffset += 8;
		}

		digitOffset = 0;
		// Whole-number percentage, 0 when nothing was fired: 30 kills and 10 misses give 3000 / 40
		// = 75.
		if(killCount + missCount == 0)
			accuracy = 0;
		else
			accuracy = killCount * 100 / (killCount + missCount);
		accuracyTemp = accuracy;
		// Three digits only for 100; below that two are drawn, so 7 shows as 07.
		if(accuracyTemp >= 100)
		{
			for(int n = 0; n < 3; n++)
			{
				numberSprite.draw(g, accuracyTemp % 10, screenWidth / 2 + 16 - digitOffset, 224, 20);
				accuracyTemp /= 10;
				digitOffset += 8;
			}

			digitOffset = 0;
		} 
		else
		{
			for(int n = 0; n < 2; n++)
			{
				numberSprite.draw(g, accuracyTemp % 10, screenWidth / 2 + 8 - digitOffset, 224, 20);
				accuracyTemp /= 10;
				digitOffset += 8;
			}

			digitOffset = 0;
		}
	}

	/**
	 * Starts the looping menu music on the first menu paint. With sound off the player is closed
	 * and menuMusicStarted cleared, so the music restarts once sound is back on.
	 */
	public final void paintMenu(Graphics g)
	{
		if(!menuMusicStarted) 	//判断是否要播放背景音乐
		{
			if(soundEnabled)
			{
				bgSound.looping = true;
				bgSound.rewind();
				bgSound.play();
			}
			menuMusicStarted = true;
		}
		if(!soundEnabled) 	 //判断游戏是否要开启声音
		{
			bgSound.close();
			menuMusicStarted = false;
		}
		g.drawImage(mainImage, 0, 0, 20);
		// Title screen: the blinking prompt on the main image.
		if(gameState == -2)
		{
			g.setColor(0xffff99);
			g.setClip(0, 0, screenWidth, screenHeight);
			if(introBlinkTick < 5)
				g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight - 40, 0x11);
			if(introBlinkTick >= 10) {
				introBlinkTick = 0;
			} else {
				introBlinkTick++;
			}
		} 
		else if(gameState == -1)
		{
			// On the extra position between entries 3 and 4, snsImage takes the place of the menu
			// icon.
			if(confirmSelected)
				g.drawImage(snsImage, screenWidth / 2, screenHeight - 40, 0x11);
			else
				menuHeaderSprite.draw(g, menuIcons[menuIndex], screenWidth / 2, screenHeight - 40, 0x11);
			if(leftArrowLit)
				arrowSprite.draw(g, 2, screenWidth / 2 - 46, screenHeight - 39, 0x14);
			else
				arrowSprite.draw(g, 0, screenWidth / 2 - 47, screenHeight - 39, 0x14);
			if(rightArrowLit)
				arrowSprite.draw(g, 3, screenWidth / 2 + 40, screenHeight - 39, 0x14);
			else
				arrowSprite.draw(g, 1, screenWidth / 2 + 41, screenHeight - 39, 0x14);
			leftArrowLit = false;
			rightArrowLit = false;
		} 
		else if(gameState == -3)
		{
			menuHeaderSprite.draw(g, trainingIcons[trainingIndex], screenWidth / 2, screenHeight - 40, 0x11);
			if(leftArrowLit)
				arrowSprite.draw(g, 2, screenWidth / 2 - 46, screenHeight - 39, 0x14);
			else
				arrowSprite.draw(g, 0, screenWidth / 2 - 47, screenHeight - 39, 0x14);
			if(rightArrowLit)
				arrowSprite.draw(g, 3, screenWidth / 2 + 40, screenHeight - 39, 0x14);
			else
				arrowSprite.draw(g, 1, screenWidth / 2 + 41, screenHeight - 39, 0x14);
			leftArrowLit = false;
			rightArrowLit = false;
		}
	}

	/**
	 * Game over panel for 30 frames, then the ranking; the result panel painted in those frames
	 * sets the accuracy that updateRank uses.
	 */
	public final void paintOver(Graphics g) 	//开始游戏结束画面
	{
		// introStep counts paints; restartGame sets it back to 0 when the next run starts.
		if(introStep < 30)
		{
			paintResultScreen(g);
			if(level == -2 || level == -1 || level == 0)
				overword2Sprite.draw(g, 2, screenWidth / 2, 20, 17);
			else
				overwordSprite.draw(g, 3, screenWidth / 2, 20, 17);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(overImage, 0, 50, 20);
		} 
		else
		{
			updateRank();
			gameState = -222;
		}
		introStep++;
	}

	/**
	 * Game loop: sleep frameDelay, advance the splash timers, run any pending payment or portal
	 * request, then repaint. An exception is logged and the loop goes on. After the loop it shows
	 * MainIntro once more, frees the players and destroys the app.
	 */
	public final void run() 	//主循环
	{
		do
		{
			// Leaves the loop when this thread is no longer gameThread or the player chose to
			// exit.
			if(Thread.currentThread() != gameThread || quitting)
				break;
			try
			{
				Thread.sleep(frameDelay);
				switch(gameState)
				{
					default:
						break;
	
					// startupTicks carries over from -888, so -444 shows until it passes 20, about
					// ten more paints.
					case -444:
						if(startupTicks > 20)
						{
							gameState = -100;
							frameDelay = 100;
							startupImage = null;
							System.gc();
						}
						break;
	
					case -888:
						if(startupTicks > 10)
						{
							gameState = -444;
							startupImage = null;
						}
						break;
				}
				// Payment and portal requests run here on the loop thread; keyPressed only sets
				// the flags.
				if(payPending)
					checkPayment();
				if(exitRequested && !quitting)
					showIntro();
				// repaint only queues a paint; play advances when paint actually runs.
				repaint();
			}
			catch(Exception exception)
			{
				System.out.println(exception);
			}
		} while(true);
		// leftTxt 1 for the exit path; showIntro uses 0 when the game carries on.
		MainIntro.leftTxt = 1;
		MainIntro.intro(screen, this, "0000", "\u706b\u7ebf\u5371\u673a", "10", getWidth(), getHeight(), softLeftKey, softRightKey);
		releaseSounds();
		screen.destroyApp(false);
		screen.notifyDestroyed();
	}

	/**
	 * Creates the thread on first use and starts it. restartGame calls this only while gameThread
	 * is null, since a thread cannot be started twice.
	 */
	public final void startThread() 	//启动游戏线程
	{
		if(gameThread == null)
			gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Same layout as drawWrappedText, in white, for the dialogue screens; it also resets maxPage,
	 * which bounds their scroll.
	 */
	public static final void drawWrappedTextLight(Graphics g, String text, int x, int y, int width) {
		g.setColor(0xffffff);
		String lines[] = splitText(text, width);
		// maxPage = lines - 2, so the last page leaves the final two lines in the two-line clip;
		// nine lines give maxPage 7.
		maxPage = lines.length - 2;
		for(int n = 0; n < lines.length; n++)
			g.drawString(lines[n], x, y + n * fontHeight, 20);
	}

	/**
	 * Draws text wrapped to width, one line per fontHeight starting at (x, y). As a side effect it
	 * sets maxPage to the line count minus 2.
	 */
	public static final void drawWrappedText(Graphics g, String text, int x, int y, int width) 	//绘制文本框
	{
		String lines[] = splitText(text, width);
		maxPage = lines.length - 2;
		for(int n = 0; n < lines.length; n++)
			g.drawString(lines[n], x, y + n * fontHeight, 20);
	}

	/**
	 * Cuts text every width / cjkCharWidth characters regardless of content, and the last line
	 * takes the rest. For example, 100 characters at 14 per line give 7 full lines and one of 2, 8
	 * in all. width must be at least one glyph wide or the division throws, and an empty string
	 * gives no lines.
	 */
	public static final String[] splitText(String text, int width) 	//按宽度拆分文本
	{
		int length = text.length();
		int perLine = width / cjkCharWidth;
		int count = length / perLine + (length % perLine != 0 ? 1 : 0);
		System.out.println(" lines " + count);
		String lines[] = new String[count];
		for(int n = 0; n < count; n++)
			if(n == count - 1)
				lines[n] = text.substring(n * perLine, length);
			else
				lines[n] = text.substring(n * perLine, (n + 1) * perLine);

		return lines;
	}

	/**
	 * Runs on the loop thread after a key handler set payPending. The current state picks the
	 * PayForm item, and -102 and -202 skip the dialog when isFinishPay already reports it. On
	 * success nextState is entered, and 1 restarts the current stage with full lives and three
	 * attempts.
	 */
	public final boolean checkPayment()
	{
		// Cleared first so each request launches at most one payment, whatever the result.
		payPending = false;
		boolean flag = false;
		if(gameState == -401)
		{
			// The revive is launched each time it is chosen; there is no isFinishPay check for it.
			flag = PayForm.launchPay(screen, this, "\u9a6c\u4e0a\u5728\u672c\u5173\u590d\u6d3b\uff01", "0000", "2", "1", 200, false);
			PayForm.updatePaidMoney("1", 0);
		} else
		if(gameState == -102)
		{
			if(!PayForm.isFinishPay("1", 200))
				flag = PayForm.launchPay(screen, this, "\u6b63\u7248\u6fc0\u6d3b\uff0c\u9a6c\u4e0a\u8425\u6551\uff01", "0000", "1", "1", 200, false);
			else
				flag = true;
		} else
		if(gameState == -202)
		{
			if(!PayForm.isFinishPay("3", 200))
				flag = PayForm.launchPay(screen, this, "\u4e0e\u654c\u4eba\u8fdb\u884c\u6700\u7ec8\u7684\u51b3\u6218\uff01", "0000", "3", "1", 200, false);
			else
				flag = true;
		}
		// On failure nothing changes and the choice screen stays up.
		if(flag)
		{
			if(nextState == 1)
			{
				attemptsLeft = 3;
				lives = 3;
				gameOver = false;
				gameOverTimer = 0;
				stageCleared = false;
				initLevel(level);
			}
			gameState = nextState;
		}
		return flag;
	}

	/**
	 * Opens the MainIntro portal. When quitting it also frees the players and ends the app;
	 * otherwise it first paints the current screen into MainIntro.shotImage.
	 */
	public final void showIntro() 	//退出游戏提示
	{
		exitRequested = false;
		if(quitting)
		{
			MainIntro.leftTxt = 1;
			MainIntro.intro(screen, this, "0000", "\u706b\u7ebf\u5371\u673a", "10", getWidth(), getHeight(), softLeftKey, softRightKey);
			releaseSounds();
			screen.destroyApp(false);
			screen.notifyDestroyed();
			return;
		} else
		{
			// The portal's screenshot page shows the screen as it was when the portal opened.
			MainIntro.shotImage = Image.createImage(screenWidth, screenHeight);
			// paint also advances play when the state is a play state, so this capture counts as
			// one game tick.
			paint(MainIntro.shotImage.getGraphics());
			MainIntro.leftTxt = 0;
			MainIntro.intro(screen, this, "0000", "\u706b\u7ebf\u5371\u673a", "10", getWidth(), getHeight(), softLeftKey, softRightKey);
			return;
		}
	}

	/**
	 * With the cheat unlocked, star restarts the current stage at once with full lives and
	 * attempts. The choice screens call it after their own key handling.
	 */
	public final void cheatRevive(int keyCode) 	//秘籍复活
	{
		System.out.println(" gameState " + gameState);
		if(cheatUnlocked && keyCode == KEY_STAR)
		{
			attemptsLeft = 3;
			lives = 3;
			gameOver = false;
			gameOverTimer = 0;
			stageCleared = false;
			gameState = 1;
			initLevel(level);
		}
	}

	/**
	 * One switch on gameState. Most cases return; -333, -222 and -111 break out to the shared
	 * tail, where fire, soft left or 5 goes back to the main menu and starts its music if needed.
	 */
	public final void keyPressed(int keyCode)  	//键盘数值
	{
		switch(gameState)
		{
		case -402: 	//放弃复活确认
			gameState = -401;
			return;

		// Revive choice: the upper line asks for payment with nextState 1, the lower declines.
		case -401: 	//复活选择
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(choiceIndex < 1)
					choiceIndex++;
				else
					choiceIndex = 0;
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(choiceIndex > 0)
					choiceIndex--;
				else
					choiceIndex = 1;
			} else
			if(keyCode == fireKey || keyCode == KEY_NUM5 || keyCode == softLeftKey)
				if(choiceIndex == 1)
				{
					// First decline shows the -402 confirm; a second decline goes to the ranking.
					if(choiceRepeat == 1)
						gameState = -222;
					else
					{
						gameState = -402;
						choiceRepeat++;
					}
				} else
				{
					payPending = true;
					nextState = 1;
				}
			cheatRevive(keyCode);
			repaint();
			return;

		// Resets the choice so the revive offer always opens on the upper line with no declines
		// counted.
		case -400: 	//复活提示
			choiceIndex = 0;
			choiceRepeat = 0;
			gameState = -401;
			return;

		case -333:
		case -222: 	//排行榜
			break;

		case -300: 	//疯狂模式开启提示
			gameState = -222;
			return;

		case -203:
			gameState = -202;
			return;

		// Final-stage rescue choice: pay to play stage 6, or decline twice to reach the title.
		case -202: 	//最终关营救选择
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(choiceIndex < 1)
					choiceIndex++;
				else
					choiceIndex = 0;
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(choiceIndex > 0)
					choiceIndex--;
				else
					choiceIndex = 1;
			} else
			if(keyCode == fireKey || keyCode == KEY_NUM5 || keyCode == softLeftKey)
				if(choiceIndex == 1)
				{
					if(choiceRepeat == 1)
						gameState = -2;
					else
					{
						gameState = -203;
						choiceRepeat++;
					}
				} else
				{
					payPending = true;
					nextState = 1;
				}
			cheatRevive(keyCode);
			repaint();
			return;

		// Down moves one page and the text up by fontHeight, up the reverse; pages stay within 0
		// to maxPage, as set by the last paint.
		case -201: 	//最终关剧情对话
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(scrollPage < maxPage)
				{
					scrollPage++;
					scrollY -= fontHeight;
				}
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(scrollPage > 0)
				{
					scrollPage--;
					scrollY += fontHeight;
				}
			} else
			if(keyCode == fireKey || keyCode == KEY_NUM5 || keyCode == softLeftKey)
			{
				gameState = -202;
			}
			return;

		// Help pages clamp at 0 and 2; fire, soft left or 5 reach the shared tail and return to
		// the menu.
		case -111: 	//游戏说明翻页
			if((keyCode == upKey || keyCode == KEY_NUM2) && aboutPage > 0)
				aboutPage--;
			if((keyCode == downKey || keyCode == KEY_NUM8) && aboutPage < 2)
				aboutPage++;
			break;

		case -107:
			gameState = 1;
			return;

		// Any key other than up or down moves on, not only fire.
		case -106:
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(scrollPage < maxPage)
				{
					scrollPage++;
					scrollY -= fontHeight;
				}
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(scrollPage > 0)
				{
					scrollPage--;
					scrollY += fontHeight;
				}
			} else
			{
				gameState = -107;
			}
			return;

		// -105 and -102 share navigation but differ on confirm: in -102 the upper line pays and
		// the lower declines; in -105 the upper opens the explanation and the lower starts play.
		case -105:
		case -102: 	//营救选择
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(choiceIndex < 1)
					choiceIndex++;
				else
					choiceIndex = 0;
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(choiceIndex > 0)
					choiceIndex--;
				else
					choiceIndex = 1;
			} else
			if(keyCode == fireKey || keyCode == softLeftKey || keyCode == KEY_NUM5)
				if(choiceIndex == 1)
				{
					if(gameState == -102)
					{
						if(choiceRepeat == 1)
							gameState = -2;
						else
						{
							gameState = -103;
							choiceRepeat++;
						}
					} else
					if(gameState == -105)
					{
						gameState = 1;
					}
				} else
				if(gameState == -102)
				{
					// Paying here leads to -104, which unlocks practice mode.
					payPending = true;
					nextState = -104;
				} else
				if(gameState == -105)
				{
					scrollPage = 0;
					scrollY = screenHeight - 54;
					gameState = -106;
				}
			cheatRevive(keyCode);
			repaint();
			return;

		// Saves the practice unlock on any key, before the next choice screen.
		case -104: 	//开启练习模式
			exerciseUnlocked = true;
			exerciseTrack.open();
			exerciseTrack.saveFlag(true);
			exerciseTrack.close();
			gameState = -105;
			return;

		case -103: 	//放弃营救确认
			gameState = -102;
			return;

		case -101: 	//剧情对话
			if(keyCode == downKey || keyCode == KEY_NUM8)
			{
				if(scrollPage < maxPage)
				{
					scrollPage++;
					scrollY -= fontHeight;
				}
			} else
			if(keyCode == upKey || keyCode == KEY_NUM2)
			{
				if(scrollPage > 0)
				{
					scrollPage--;
					scrollY += fontHeight;
				}
			} else
			{
				gameState = -102;
			}
			return;

		// Cheat entry runs on the sound prompt and keys must arrive in order. The !cheatUnlocked
		// test comes first, so cheatCode is not indexed past its end after the fifth key. A wrong
		// key resets to 0 without counting itself as a new start.
		case -100: 	//开启声音选择
			if(!cheatUnlocked && keyCode == cheatCode[cheatIndex])
			{
				cheatIndex++;
				if(cheatIndex == cheatCode.length)
					cheatUnlocked = true;
			} else
			{
				cheatIndex = 0;
			}
			// Yes turns sound on, no turns it off; both set the menu sound icon and go to the
			// title.
			if(keyCode == softLeftKey || keyCode == fireKey || keyCode == KEY_NUM5)
			{
				soundEnabled = true;
				menuIcons[3] = 5;
				gameState = -2;
			} else
			if(keyCode == softRightKey)
			{
				soundEnabled = false;
				menuIcons[3] = 6;
				gameState = -2;
			}
			return;

		// Practice menu entries clamp at 0 and 2 rather than wrapping.
		case -3: 	//练习模式菜单
			if(keyCode == leftKey || keyCode == KEY_NUM4)
			{
				if(trainingIndex > 0)
					trainingIndex--;
				leftArrowLit = true;
			} else
			if(keyCode == rightKey || keyCode == KEY_NUM6)
			{
				if(trainingIndex < 2)
					trainingIndex++;
				rightArrowLit = true;
			} else
			if(keyCode == fireKey || keyCode == KEY_NUM5 || keyCode == softLeftKey)
			{
				switch(trainingIndex)
				{
				// Practice starts with initBoard then initLevel, the order every stage start
				// needs, and stops the menu music.
				case 0: 	//进入教练场
					gameState = 0;
					initBoard();
					initLevel(-2);
					storyText = "\u5728\u6559\u7ec3\u573a\u4e2d\u53ef\u4ee5\u901a\u8fc7\u7ec3\u4e60\uff0c\u4f7f\u81ea\u5df1\u7684\u6280\u672f\u66f4\u52a0\u7cbe\u6e5b\uff0c\u8fd9\u91cc\u4e0d\u4f1a\u6709\u654c\u4eba\u51fa\u73b0\uff0c\u53ea\u4f1a\u51fa\u73b0\u67aa\u9776\uff0c\u73b0\u5728\u5c31\u5f00\u59cb\u7ec3\u4e60\u5427\uff01";
					initTextLayout();
					bgSound.close();
					menuMusicStarted = false;
					break;
	
				case 1: 	//进入射手场
					gameState = 0;
					initBoard();
					initLevel(-3);
					storyText = "\u5728\u8fd9\u91cc\u53ef\u4ee5\u953b\u70bc\u4f60\u7684\u5c04\u51fb\u51c6\u786e\u5ea6\uff0c\u8981\u4ed4\u7ec6\u7784\u51c6\u5c04\u51fb\u5466\uff01\u56e0\u4e3a\u4e00\u65e6\u6ca1\u80fd\u51fb\u4e2d\u76ee\u6807\uff0c\u5c31\u53ea\u80fd\u9000\u51fa\u5c04\u624b\u573a\u4e86\u3002\u6311\u6218\u4e00\u4e0b\u5427\uff01\u770b\u770b\u4e00\u53e3\u6c14\u53ef\u4ee5\u51fb\u4e2d\u51e0\u4e2a\u6807\u9776\u3002";
					initTextLayout();
					bgSound.close();
					menuMusicStarted = false;
					break;
	
				case 2: 	//返回主菜单
					trainingIndex = 0;
					gameState = -1;
					break;
				}
			} else
			if(keyCode == softRightKey)
			{
				trainingIndex = 0;
				gameState = -1;
			}
			return;

		// A finished run, attemptsLeft 0, is reset here before the main menu opens.
		case -2: 	//返回主菜单
			if(attemptsLeft <= 0)
				restartGame();
			scoreTable.refreshLabels();
			gameState = -1;
			choiceRepeat = 0;
			return;

		// Main menu. Left from 4 and right from 3 land on the extra confirm position first;
		// leaving it goes to 3 or 4. Locked practice and hard entries are skipped, and the ends
		// wrap between 0 and 7.
		case -1: 	//主菜单
			if(keyCode == leftKey || keyCode == KEY_NUM4)
			{
				if(menuIndex == 4 && !confirmSelected)
				{
					confirmSelected = true;
					return;
				}
				if(confirmSelected)
				{
					menuIndex = 3;
					confirmSelected = false;
					return;
				}
				// Skip example with both modes locked: from 3 the two checks step to 2 and 1, then
				// the decrement lands on 0.
				if(menuIndex > 0)
				{
					if(menuIndex == 3 && !crazyUnlocked)
						menuIndex--;
					if(menuIndex == 2 && !exerciseUnlocked)
						menuIndex--;
					menuIndex--;
				} else
				{
					menuIndex = 7;
				}
				leftArrowLit = true;
				return;
			}
			if(keyCode == rightKey || keyCode == KEY_NUM6)
			{
				if(menuIndex == 3 && !confirmSelected)
				{
					confirmSelected = true;
					return;
				}
				if(confirmSelected)
				{
					menuIndex = 4;
					confirmSelected = false;
					return;
				}
				// Skip example with practice unlocked and hard locked: from 0 the increment
				// reaches 1; from 1 the check steps to 2 and the increment lands on 3.
				if(menuIndex < 7)
				{
					if(menuIndex == 0 && !exerciseUnlocked)
						menuIndex++;
					if(menuIndex == 1 && !crazyUnlocked)
						menuIndex++;
					menuIndex++;
				} else
				{
					menuIndex = 0;
				}
				rightArrowLit = true;
				return;
			}
			// Only fire, 5 or soft left act on the entry; other keys are ignored.
			if(keyCode != fireKey && keyCode != KEY_NUM5 && keyCode != softLeftKey)
				return;
			// On the extra position, confirming opens MainIntro through run.
			if(confirmSelected)
			{
				exitRequested = true;
				return;
			}
			switch(menuIndex)
			{
			case 0: 	//开始游戏
				normalMode = true;
				gameState = 0;
				initBoard();
				initLevel(1);
				storyText = "\u4e16\u754c\u8457\u540d\u7684\u8d85\u7ea7\u7f8e\u7709\u8bc4\u9009\u6d3b\u52a8\uff0c\u6b63\u5728\u590f\u5a01\u5937\u6d77\u6ee9\u4e0a\u4e3e\u884c\u9881\u5956\u4eea\u5f0f\uff0c\u5404\u56fd\u4f73\u4e3d\u4e91\u96c6\u4e8e\u6b64\uff0c\u636e\u4f20\u5f53\u5929\u4f1a\u6709\u6050\u6016\u7ec4\u7ec7\u5b9e\u884c\u7f8e\u7709\u7ed1\u67b6\u8ba1\u5212\uff0c\u4f60\u505a\u4e3a\u4fdd\u62a4\u4f73\u4e3d\u4eec\u7684\u7279\u522b\u7279\u8b66\u961f\u7684\u961f\u957f\uff0c\u8eab\u8d1f\u91cd\u4efb\u3002\u5982\u679c\u7ed1\u532a\u771f\u7684\u51fa\u73b0\uff0c\u4f60\u53ef\u4ee5\u4e00\u5c55\u8eab\u624b\uff0c\u5c06\u4ed6\u4eec\u5168\u90e8\u6d88\u706d\uff0c\u4f46\u8981\u6ce8\u610f\u4e0d\u8981\u8bef\u4f24\u4e86\u7f8e\u7709\u5466\uff01";
				initTextLayout();
				bgSound.close();
				menuMusicStarted = false;
				break;

			case 1: 	//练习模式
				gameState = -3;
				break;

			case 2: 	//疯狂模式
				if(crazyUnlocked)
				{
					normalMode = false;
					gameState = 0;
					initBoard();
					initHardLevel(1);
					storyText = "\u4e16\u754c\u8457\u540d\u7684\u8d85\u7ea7\u7f8e\u7709\u8bc4\u9009\u6d3b\u52a8\uff0c\u6b63\u5728\u590f\u5a01\u5937\u6d77\u6ee9\u4e0a\u4e3e\u884c\u9881\u5956\u4eea\u5f0f\uff0c\u5404\u56fd\u4f73\u4e3d\u4e91\u96c6\u4e8e\u6b64\uff0c\u636e\u4f20\u5f53\u5929\u4f1a\u6709\u6050\u6016\u7ec4\u7ec7\u5b9e\u884c\u7f8e\u7709\u7ed1\u67b6\u8ba1\u5212\uff0c\u4f60\u505a\u4e3a\u4fdd\u62a4\u4f73\u4e3d\u4eec\u7684\u7279\u522b\u7279\u8b66\u961f\u7684\u961f\u957f\uff0c\u8eab\u8d1f\u91cd\u4efb\u3002\u5982\u679c\u7ed1\u532a\u771f\u7684\u51fa\u73b0\uff0c\u4f60\u53ef\u4ee5\u4e00\u5c55\u8eab\u624b\uff0c\u5c06\u4ed6\u4eec\u5168\u90e8\u6d88\u706d\uff0c\u4f46\u8981\u6ce8\u610f\u4e0d\u8981\u8bef\u4f24\u4e86\u7f8e\u7709\u5466\uff01";
					initTextLayout();
					bgSound.close();
					menuMusicStarted = false;
				}
				break;

			// Sound toggle, with the menu icon showing the state: 5 for on, 6 for off.
			case 3: 	//声音开关
				if(menuIcons[3] == 5)
				{
					menuIcons[3] = 6;
					soundEnabled = false;
					break;
				}
				menuIcons[3] = 5;
				soundEnabled = true;
				break;

			case 4: 	//排行榜
				gameState = -222;
				break;

			case 5: 	//游戏说明
				gameState = -111;
				aboutPage = 0;
				break;

			// About text uses the fixed 20-character layout from initStoryText, where '$' breaks
			// lines.
			case 6: 	//关于
				gameState = -333;
				storyText = "\u5f00\u53d1\u5546\uff1a$Example Games$\u5ba2\u670d\u90ae\u7bb1\uff1a$service@games.example$\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000";
				initStoryText();
				break;

			// Exit: run leaves its loop on its next pass and shuts the app down.
			case 7: 	//退出
				exitRequested = true;
				quitting = true;
				break;
			}
			return;

		// Stage intro. Stages 1 and 6 start through their dialogue screens, -101 and -201; the
		// rest go straight to play. Each case sets the stage up again, since the result screen
		// only advanced level.
		case 0: 	//关卡介绍
			if(!finalStage && !stageCleared)
			{
				if(keyCode == softLeftKey || keyCode == fireKey || keyCode == KEY_NUM5)
				{
					switch(level)
					{
					case -3:
						initLevel(-3);
						repaint();
						gameState = 1;
						break;
					case -2:
						initLevel(-2);
						repaint();
						gameState = 1;
						break;
					case -1:
						initLevel(-1);
						repaint();
						gameState = 1;
						break;
					case 0:
						initLevel(0);
						repaint();
						gameState = 1;
						break;
					case 1:
						if(normalMode)
							initLevel(1);
						else
							initHardLevel(1);
						repaint();
						scrollPage = 0;
						scrollY = screenHeight - 54;
						choiceIndex = 0;
						choiceRepeat = 0;
						gameState = -101;
						break;
					case 2:
						if(normalMode)
							initLevel(2);
						else
							initHardLevel(2);
						repaint();
						gameState = 1;
						break;
					case 3:
						if(normalMode)
							initLevel(3);
						else
							initHardLevel(3);
						repaint();
						gameState = 1;
						break;
					case 4:
						if(normalMode)
							initLevel(4);
						else
							initHardLevel(4);
						repaint();
						gameState = 1;
						break;
					case 5:
						if(normalMode)
							initLevel(5);
						else
							initHardLevel(5);
						repaint();
						gameState = 1;
						break;
					case 6:
						if(normalMode)
							initLevel(6);
						else
							initHardLevel(6);
						repaint();
						scrollPage = 0;
						scrollY = screenHeight - 54;
						choiceIndex = 0;
						choiceRepeat = 0;
						gameState = -201;
						break;
					}
				} else
				if(keyCode == softRightKey)
					gameState = -1;
				else
				if((keyCode == upKey || keyCode == KEY_NUM2) && textScroll > 0)
					textScroll--;
				if((keyCode == downKey || keyCode == KEY_NUM8) && textScroll < lineCount - maxScroll)
					textScroll++;
				// Any key on the intro silences pass and lost jingles left from the result screen.
				passSound.close();
				lostSound.close();
			}
			// During the ending, the first key jumps the scroll to the win panel, and a second key
			// during the panel finishes at once and shows the unlock notice.
			if(stageCleared && (keyCode == softLeftKey || keyCode == fireKey || keyCode == KEY_NUM5))
			{
				if(introStep < 320)
				{
					introStep = 320;
					return;
				}
				if(introStep >= 320 && introStep < 370)
				{
					updateRank();
					restartGame();
					crazyTrack.open();
					crazyTrack.saveFlag(true);
					crazyTrack.close();
					crazyUnlocked = true;
					menuIcons[2] = 13;
					gameState = -300;
					winSound.close();
					return;
				}
			}
			return;

		// Play: digit, star and pound keys go to handleDigitKey; soft right pauses.
		case 1: 	//游戏中
			handleDigitKey(keyCode);
			if(keyCode == softRightKey)
			{
				// The pause sound entry mirrors the current menu sound icon.
				pauseIcons[1] = menuIcons[3];
				overlayShown = true;
				gameState = 4;
			}
			return;

		case 2: 	//游戏结束
			if(introStep >= 30)
				overlayShown = true;
			return;

		// Stage result: confirm moves on, soft right returns to the title.
		case 3: 	//关卡结算
			if(keyCode == fireKey || keyCode == softLeftKey || keyCode == KEY_NUM5)
			{
				// && binds first: back to the title after winning stage 0, since level now reads
				// 1, or whenever level reads -2 or -3.
				if(levelComplete && level == 1 || level == -2 || level == -3)
				{
					gameState = -2;
					return;
				}
				// A loss offers the paid revive, starting at -400 with the dialogue scroll reset.
				if(!levelComplete)
				{
					gameState = -400;
					scrollPage = 0;
					scrollY = screenHeight - 54;
					return;
				}
				// A win opens the next stage's intro with its story text.
				gameState = 0;
				if(level == -1)
					storyText = "\u8fd9\u6b21\u8bad\u7ec3\u662f\u5728\u6d77\u6ee9\u4e0a\u8fdb\u884c\u7684\uff0c\u4e0d\u8981\u88ab\u7f8e\u4e3d\u7684\u98ce\u666f\u5f71\u54cd\u4e86\u6ce8\u610f\u529b\uff0c\u5f53\u5fc3\u4e0d\u8981\u51fb\u4e2d\u4eba\u8d28\u67aa\u9776\u5466\uff01";
				if(level == 0)
					storyText = "\u8fd9\u6b21\u8bad\u7ec3\u662f\u5728\u4e00\u4e2a\u8302\u5bc6\u7684\u68ee\u6797\u4e2d\u8fdb\u884c\u7684\uff0c\u901a\u8fc7\u4e86\u8fd9\u6b21\u8bad\u7ec3\u5c31\u53ef\u4ee5\u53bb\u53c2\u52a0\u5b9e\u6218\u90fd\u4e0d\u4f1a\u6709\u95ee\u9898\u7684\u4e86\uff01";
				if(level == 2)
					storyText = "\u53ef\u6076\u7684\u7ed1\u532a\u5c06\u7f8e\u7709\u6293\u5230\u4e00\u5904\u6e38\u4e50\u573a\u5185\u8eb2\u907f\uff0c\u4f60\u5b64\u8eab\u4e00\u4eba\u8ddf\u8e2a\u4e8e\u6b64\uff0c\u4f60\u8981\u7aed\u5c3d\u6240\u80fd\uff0c\u5c06\u4ed6\u4eec\u4e00\u4e00\u5e72\u6389\u3002\u5728\u5371\u6025\u65f6\u523b\uff0c\u4f60\u53ef\u4ee5\u6309\u4f4f\u201c#\u201d\u952e\u53d1\u52a8\u76fe\u724c\uff0c\u53ef\u4ee5\u5e2e\u4f60\u62b5\u5fa1\u654c\u4eba\u7684\u653b\u51fb\u3002";
				if(level == 3)
					storyText = "\u7ed1\u532a\u7ee7\u7eed\u631f\u6301\u7f8e\u7709\u5230\u8fbe\u4e00\u5904\u4e1b\u6797\u5185\u8fdb\u884c\u8eb2\u907f\uff0c\u6811\u6728\u5f88\u8302\u5bc6\uff0c\u8981\u5f53\u5fc3\u654c\u4eba\u7684\u5b50\u5f39\u3002\u5982\u679c\u654c\u4eba\u5f88\u591a\uff0c\u53ef\u4ee5\u6309\u201c*\u201d\u952e\u53d1\u52a8\u624b\u96f7\u5c06\u4ed6\u4eec\u7edf\u7edf\u6d88\u706d\uff0c\u4f46\u8981\u6ce8\u610f\u4e0d\u80fd\u70b8\u5230\u7f8e\u7709\u5466\uff01";
				if(level == 4)
					storyText = "\u7a7f\u8fc7\u4e1b\u6797\uff0c\u654c\u4eba\u631f\u6301\u7740\u7f8e\u7709\u8fdb\u5165\u4e86\u4e00\u4e2a\u9690\u853d\u7684\u5c71\u6d1e\u5185\u3002\u4f60\u8ffd\u51fb\u5230\u5c71\u6d1e\u5185\u51fa\u73b0\u5728\u773c\u524d\u7684\u5c45\u7136\u662f\u4e00\u4e2a\u5730\u4e0b\u53e4\u5821\uff0c\u8fd9\u5230\u5e95\u662f\u600e\u4e48\u56de\u4e8b\uff1f\u4e0d\u7ba1\u4e86\uff0c\u5148\u5c06\u654c\u4eba\u6d88\u706d\u4e86\u518d\u8bf4\uff01";
				if(level == 5)
					storyText = "\u654c\u4eba\u6cbf\u7740\u53e4\u5821\u77f3\u68af\u5411\u4e0b\u9003\u7a9c\uff0c\u4f60\u7ec8\u4e8e\u53d1\u73b0\u4e86\u4ed6\u4eec\u7684\u771f\u6b63\u9634\u8c0b\u3002\u8fd9\u91cc\u662f\u4e00\u4e2a\u8bd5\u9a8c\u5ba4\uff0c\u539f\u6765\u654c\u4eba\u662f\u8981\u63d0\u53d6\u7f8e\u7709\u7684\u7f8e\u4e3d\u57fa\u56e0\uff0c\u5e76\u8fdb\u884c\u6d3b\u4f53\u8bd5\u9a8c\uff0c\u597d\u53ef\u6076\u7684\u5bb6\u4f19\uff0c\u4e00\u5b9a\u8981\u5c06\u4ed6\u4eec\u5168\u90e8\u6d88\u706d\uff0c\u6551\u51fa\u53ef\u7231\u7684\u7f8e\u7709\u4eec\uff01";
				if(level == 6)
					storyText = "\u628a\u7f8e\u7709\u4eec\u89e3\u6551\u4e86\u51fa\u6765\uff0c\u5374\u4e0d\u89c1\u5927\u8d5b\u7684\u6700\u9ad8\u5f97\u5956\u8005-\u8d85\u7ea7\u7f8e\u7709\u7687\u540e\uff0c\u5979\u5230\u5e95\u5728\u54ea\uff1f\u6b63\u5f53\u7591\u95ee\u65f6\uff0c\u8bd5\u9a8c\u5ba4\u7a81\u7136\u7206\u70b8\uff0c\u5730\u9762\u584c\u9677\uff0c\u539f\u6765\uff0c\u6050\u6016\u7ec4\u7ec7\u7684boss\u5df2\u7ecf\u83b7\u5f97\u4e86\u4ece\u5404\u56fd\u7f8e\u7709\u8eab\u4e0a\u63d0\u70bc\u800c\u6210\u7684\u7f8e\u4e3d\u57fa\u56e0\uff0c\u5e76\u5c06\u5176\u4e0e\u81ea\u5df1\u7684\u57fa\u56e0\u7ed3\u5408\uff0c\u4f46\u662f\u4ea7\u751f\u4e86\u57fa\u56e0\u53d8\u5f02\uff0c\u4ed6\u73b0\u5728\u5df2\u7ecf\u53d8\u6210\u4e86\u4e00\u4e2a\u62e5\u6709\u65e0\u7a77\u529b\u91cf\u7684\u602a\u7269\u4e86\u3002\u4f60\u8981\u7528\u6bd4\u5e73\u65f6\u591a\u4e09\u500d\u7684\u5f39\u836f\u624d\u80fd\u6253\u5012\u4ed6\u4e00\u6b21\u3002\u3002\u3002\u3002\u3002\u3002";
				initTextLayout();
				return;
			}
			if(keyCode == softRightKey)
				gameState = -2;
			return;

		// Pause menu: left and right clamp at 0 and 2; confirm resumes, toggles sound or returns
		// to the title.
		case 4: 	//暂停菜单
			if(keyCode == leftKey || keyCode == KEY_NUM4)
			{
				if(pauseIndex > 0)
					pauseIndex--;
				leftArrowLit = true;
			} else
			if(keyCode == rightKey || keyCode == KEY_NUM6)
			{
				if(pauseIndex < 2)
					pauseIndex++;
				rightArrowLit = true;
			} else
			if(keyCode == softLeftKey || keyCode == fireKey || keyCode == KEY_NUM5)
			{
				switch(pauseIndex)
				{
				case 0: 	//继续游戏
					overlayShown = false;
					gameState = 1;
					return;

				case 1: 	//声音开关
					if(pauseIcons[1] == 5)
					{
						pauseIcons[1] = 6; 	//静音
						menuIcons[3] = 6;
						soundEnabled = false;
						return;
					} else
					{
						pauseIcons[1] = 5; 	//开启声音
						menuIcons[3] = 5;
						soundEnabled = true;
						return;
					}

				// Clearing menuMusicStarted lets the menu start its music again.
				case 2: 	//返回主菜单
					overlayShown = false;
					gameState = -2;
					menuMusicStarted = false;
					return;
				default:
					return;
				}
			}
			return;

		default:
			return;
		}
		// Shared tail for ranking, about and help: back to the main menu, starting the music if it
		// is not playing.
		if(keyCode == softLeftKey || keyCode == fireKey || keyCode == KEY_NUM5) 	//返回主菜单并播放背景音乐
		{
			gameState = -1;
			if(!menuMusicStarted)
			{
				if(soundEnabled)
				{
					bgSound.looping = true;
					bgSound.rewind();
					bgSound.play();
				}
				menuMusicStarted = true;
			}
		}
	}

	/**
	 * Repeats count as presses, so a held digit key keeps firing where the device reports repeats.
	 */
	public final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	/**
	 * Releasing pound drops the shield; releasing down or 8 sets the loop delay back to 100 ms.
	 */
	public final void keyReleased(int keyCode)
	{
		if(keyCode == KEY_POUND)
			shieldOn = false;
		if(keyCode == downKey || keyCode == KEY_NUM8)
			frameDelay = 100;
	}

	/**
	 * Keys 1 to 9 map to slots 0 to 8 in keypad order. A press on an occupied slot marks it hit
	 * for paintGame; a press on an empty one is a miss that costs shotCost only if the score
	 * covers it. For example shotCost 5 with score 3 keeps 3 but still counts the miss.
	 */
	public final void handleDigitKey(int keyCode) 	//游戏界面健值判断
	{
		if(keyCode == KEY_NUM1)
			if(slotEnemyIndex[0] != -1)
				slotHit[0] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}

		if(keyCode == KEY_NUM2)
			if(slotEnemyIndex[1] != -1)
				slotHit[1] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM3)
			if(slotEnemyIndex[2] != -1)
				slotHit[2] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM4)
			if(slotEnemyIndex[3] != -1)
				slotHit[3] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM5)
			if(slotEnemyIndex[4] != -1)
				slotHit[4] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM6)
			if(slotEnemyIndex[5] != -1)
				slotHit[5] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM7)
			if(slotEnemyIndex[6] != -1)
				slotHit[6] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM8)
			if(slotEnemyIndex[7] != -1)
				slotHit[7] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		if(keyCode == KEY_NUM9)
			if(slotEnemyIndex[8] != -1)
				slotHit[8] = true;
			else
			{
				if(score >= shotCost)
					score -= shotCost;
				missCount++;
			}
		// Star throws a grenade while any are left; paintGame plays it out over three frames.
		if(keyCode == KEY_STAR && mineCount >= 1)
		{
			mineActive = true;
			mineCount--;
			if(soundEnabled)
			{
				shotSound.close();
				bombSound.looping = false;
				bombSound.rewind();
				bombSound.play();
			}
		}
		// Pound raises the shield unless the game-over countdown or the final sequence is running;
		// keyReleased drops it.
		if(keyCode == KEY_POUND && !gameOver && !finalStage)
			shieldOn = true;
		// KEY_NUM1 to KEY_NUM9 are consecutive codes, so this range matches any of the nine fire
		// keys and plays the shot sound.
		if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9 && soundEnabled)
		{
			bombSound.close();
			shotSound.stop();
			shotSound.looping = false;
			shotSound.rewind();
			shotSound.play();
		}
	}

	/**
	 * Empty overrides; the run loop does not depend on visibility.
	 */
	public final void hideNotify() { }

	public final void showNotify() { }

	/**
	 * Frees all six players.
	 */
	public final void releaseSounds() 
	{
		// bgSound stands for all six: they are created together in the constructor and set to null
		// together here, so a second call does nothing.
		if(bgSound != null)
		{
			bgSound.close();
			bgSound = null;
			shotSound.close();
			shotSound = null;
			bombSound.close();
			bombSound = null;
			passSound.close();
			passSound = null;
			winSound.close();
			winSound = null;
			lostSound.close();
			lostSound = null;
		}
	}

	/**
	 * Layout for the about screen: a fixed 20 characters per line instead of the width-based
	 * count, and the scroll back to 0.
	 */
	private void initStoryText() { 	//故事背景相关参数
		charsPerLine = 20;
		textLength = storyText.length();
		// Visible lines plus one; for example a 260-pixel text box and 13-pixel lines give 21.
		maxScroll = textHeight / lineHeight + 1;
		textScroll = 0;
		scrollOffset = 0;
	}
	
	/**
	 * charsPerLine = textWidth / charWidth, so 220 pixels over a 12-pixel "aa" gives 18. It reads
	 * storyText's length, so storyText must be set first.
	 */
	private void initTextLayout() { 	//故事背景相关参数2
		charsPerLine = textWidth / charWidth;
		textLength = storyText.length();
		maxScroll = textHeight / lineHeight + 1;
		textScroll = 0;
		scrollOffset = 0;
		lineOffset = 0;
	}	
	
	/**
	 * A line ends after charsPerLine characters, at the paragraph mark, or at the end of the text.
	 * The mark itself is skipped, and the next line is indented by charWidth. A line cut by count
	 * continues unindented. This also sets lineCount, which the intro scroll checks read.
	 */
	private void paintStoryText(Graphics g) {	
		g.setClip(textX, textY, textWidth, textHeight);
		g.setClip(0, 40, screenWidth, screenHeight - 60);
		if(stageCleared)
			g.setClip(0, 40, screenWidth, screenHeight - 80);
		g.setColor(0, 0, 102);
		int lineStart = 0;
		int lineEnd = 0;
		lineCount = 0;
		int chars = 0;
		int indent = charWidth;
		for(int pos = 0; pos < textLength; pos++)
		{
			chars++;
			// A line cut by count ends before the character at pos, which starts the next line, so
			// with charsPerLine 20 the first line holds 19 characters and later ones 20.
			if(chars == charsPerLine || storyText.substring(pos, pos + 1).equals(paragraphSeparator) || pos == textLength - 1)
			{
				if(pos == textLength - 1)
					lineEnd = textLength;
				else
					lineEnd = pos;
				// Line y = textY + (lineCount - textScroll) * lineHeight + scrollOffset, so each
				// textScroll step lifts every line by one lineHeight.
				g.drawString(storyText.substring(lineStart, lineEnd), textX + indent + lineOffset, textY + (lineCount - textScroll) * lineHeight + scrollOffset, 20);
				if(storyText.substring(pos, pos + 1).equals(paragraphSeparator))
				{
					lineStart = lineEnd + 1;
					indent = charWidth;
					chars = 0;
				} else
				{
					lineStart = lineEnd;
					indent = 0;
					chars = 0;
				}
				lineCount++;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	/**
	 * Adds the run only if it beats the table's lowest score; the accuracy stored is whatever
	 * paintResultScreen last computed.
	 */
	private void updateRank() { 	//最高分关卡及排名参数
		int lowest = scoreTable.lowestScore();
		if(score > lowest)
			rank = scoreTable.addScore(accuracy, score);
	}
}
