/*
 * Runs the game: a thread in run paces frames about 65 ms apart and calls serviceRepaints, and
 * paint does each frame's work. That work is applying results reported by payHandler, advancing
 * the guide, shaking the view, updating and rendering currentScreen, drawing notices and tips, and
 * swapping screens. setScreen only writes state; paint sees that state differs from lastState,
 * exits the old screen and builds the new one, falling back to this object for the in-level state
 * 4 and the revive state 23, whose update, render, enter and handleInput switch on state. Level
 * actors live in a 150-slot pool threaded by index arrays into an active list and a free list;
 * updateActors spawns and removes them as their rectangles meet the camera view, and drawWorld
 * orders them by y. Leaving a level files flagged actors' values in a table keyed by level and
 * actor index, and initLevel restores them according to loadMode.
 */
package app.game;

import app.game.actor.EnemyActor;
import app.game.actor.EventActor;
import app.game.actor.MonsterActor;
import app.game.actor.PickupActor;
import app.game.actor.PlayerData;
import app.game.actor.PortalActor;
import app.game.actor.Renderable;
import app.game.actor.TargetActor;
import app.game.audio.SoundPlayer;
import app.game.input.Input;
import app.game.panel.MallPanel;
import app.game.panel.PotionPanel;
import app.game.panel.SkillTreePanel;
import app.game.panel.SlotPanel;
import app.game.panel.StatusPanel;
import app.game.panel.VipPanel;
import app.game.save.SaveData;
import app.game.save.Storage;
import app.game.screen.AdTracker;
import app.screen.CreditsScreen;
import app.screen.ExtrasMenuScreen;
import app.screen.GameScreen;
import app.screen.HelpScreen;
import app.screen.LevelEndScreen;
import app.screen.LoadingScreen;
import app.screen.LogoScreen;
import app.screen.MainMenuScreen;
import app.screen.Screen;
import app.screen.SoundPromptScreen;
import app.game.state.StageState;
import app.text.TextIds;
import app.game.view.Camera;
import app.game.view.ScreenEffect;
import com.engine.anim.AnimTable;
import com.engine.anim.map.MapInfo;
import com.engine.anim.map.MapView;
import com.ui.theme.Theme;
import com.engine.anim.sprite.Animation;
import com.engine.font.BitmapFont;
import com.engine.font.NumberFont;
import com.engine.fx.Effects;
import com.engine.item.Bag;
import com.engine.item.EquipBook;
import com.engine.item.Equipper;
import com.game.cards.CardData;
import com.game.card.Card;
import com.engine.item.SkillBook;
import com.engine.overlay.EffectPool;
import com.engine.overlay.Overlay;
import com.ui.particle.ParticleSprite;
import com.ui.particle.ParticleEmitter;
import com.engine.quest.Mission;
import com.engine.quest.QuestState;
import com.engine.widget.AttackPad;
import com.ui.overlay.Bounds;
import com.ui.overlay.MapTile;
import com.engine.widget.GameMenu;
import com.ui.overlay.Layout;
import com.engine.widget.NumberField;
import com.engine.widget.NumberLabel;
import com.engine.widget.PadGroup;
import com.ui.overlay.Follower;
import com.ui.overlay.Layouter;
import com.ui.overlay.ProgressBar;
import com.ui.overlay.CardSlot;
import com.ui.overlay.TextLabel;
import com.engine.widget.Touch;
import com.engine.widget.Tween;
import com.ui.font.Font;
import com.ui.overlay.ImageView;
import platform.graphics.Bitmap;
import platform.display.GameCanvas;
import platform.graphics.Graphics;

import android.util.Log;
import android.view.WindowManager;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Acts as the canvas, the frame thread's Runnable and, for states with no screen class of their
 * own, the Screen itself. Nearly every field is static, so actors, panels and screens read and
 * write this state directly; the shake offsets, the session start time and a few counters are the
 * instance's own.
 */
public final class GameMain extends GameCanvas implements Screen, Runnable {
    /**
     * Bottom notice set by showNotice; paint slides it out after it has arrived and hides it when
     * its timer runs out, using messageFrames as its frame counter.
     */
    public static TextLabel noticeLabel;
    public static TextLabel tipLabel;
    /**
     * Particle emitter around the player. In state 4, update derives its rate and interval from
     * PlayerData.rage each frame and moves its area above the player; a rage of 0 sets the rate to
     * 0.
     */
    public static ParticleEmitter fireEmitter;
    public static Bitmap[] fireFrames;
    public static Stats stats;
    public static Bitmap equipedImage;
    static Bitmap numFontImage;
    public static Animation hitAnimation;
    public static Bitmap numberImage;
    /**
     * The loop in run continues only while this equals the running thread, so hideNotify can
     * retire a loop by setting this to null and showNotify or the constructor can start a
     * replacement without two loops sharing the frame work.
     */
    public static volatile Thread gameThread;
    public static GameMain instance;
    public static EffectPool effectPool;
    public static SoundPlayer sound;
    /**
     * Chooses the path through initLevel: 0 builds a new start, 1 rebuilds from SaveData and the
     * quick-slot record, 2 places the player at respawnX, respawnY facing respawnDir. enterLevel
     * and the revive screen's return button set 2 before gotoLevel.
     */
    public static byte loadMode;
    /**
     * Set by setBoss, which accepts EnemyActor instances alone and starts bossTimer at 100;
     * unloadLevel with full set clears both.
     */
    public static Renderable bossActor;
    public static boolean bossVisible;
    public static Follower hudFrame;
    public static NumberLabel levelLabel;
    public static Follower menuPanel;
    public static MapTile menuCloseButton;
    public static Bounds menuArea;
    public static MapTile bagButton;
    public static MapTile mainPanelButton;
    public static ProgressBar hpBar;
    public static ProgressBar mpBar;
    public static ProgressBar enemyHpBar;
    public static Bitmap goodsNumImage;
    public static NumberFont numberFont;
    public static NumberFont smallNumFont;
    public static NumberFont goodsFont;
    public static MapTile switchButton;
    public static MapTile quickButton1;
    public static MapTile quickButton2;
    public static MapTile quickButton3;
    public static MapTile quickButton4;
    public static CardSlot quickSlot1;
    public static CardSlot quickSlot2;
    public static CardSlot quickSlot3;
    public static CardSlot quickSlot4;
    public static CardSlot altQuickSlot1;
    public static CardSlot altQuickSlot2;
    public static CardSlot altQuickSlot3;
    public static CardSlot altQuickSlot4;
    public static Bitmap[] goodsBack;
    public static Follower questPanel;
    public static TextLabel questLabel;
    public static Tween questPanelTween;
    public static Tween questLabelTween;
    public static Follower bannerPanel;
    public static TextLabel bannerLabel;
    public static Tween bannerPanelTween;
    public static Tween bannerLabelTween;
    public static boolean placementMode;
    public static int bossTimer;
    public static boolean animationActive;
    public static Animation currentAnimation;
    /**
     * Raw code of the last key accepted by keyPressed; keyReleased puts it back to 0.
     */
    public static int lastKeyCode;
    /**
     * run sets nextFrameTime and frameTime to 65 ms after the frame begins and yields until
     * currentTime reaches it, so frames are spaced at least 65 ms apart; previousFrameTime keeps
     * the prior frame's target.
     */
    public static long nextFrameTime;
    public static long currentTime;
    public static long previousFrameTime;
    public static long frameTime;
    public static int[] animIds;
    /**
     * Level being played. gotoLevel moves the old value to previousLevel first, and
     * storeActorStates and restoreActorStates use it as the level part of their table keys.
     */
    public static int currentLevel;
    /**
     * Pool slot at the head of the active list, or -1 when no actor is active; spawnActor pushes
     * new actors onto the front, so the list runs newest first.
     */
    public static int firstActorIndex;
    /**
     * Pool slot at the head of the free list, or -1 when all 150 slots are in use, in which case
     * spawnActor returns null.
     */
    public static int freeActorHead;
    /**
     * Shared cursor for walks over the active list or the draw list. The loops in updateActors,
     * updateAllActors and drawWorld read the next index into it before acting on the current
     * actor, so the current actor may be unlinked during its own tick without losing the walk.
     */
    public static int iterNext;
    /**
     * Maps a level actor-data index to its pool slot, -1 while that actor is not spawned.
     * setupLevel fills it with -1, spawnActor and removeActor keep it in step, and unloadLevel
     * sets it to null.
     */
    public static short[] actorSlotByIndex;
    public static ProgressBar bossHpBar;
    public static ProgressBar expBar;
    public static Follower targetIcon;
    public static MapTile menuButton;
    /**
     * Player level last written into levelLabel; drawHud rebuilds the label text only when
     * stats[19] differs, and setupLevel sets -1 so the first HUD draw of a level always rebuilds
     * it.
     */
    public static int shownLevel;
    public static CardSlot[] skillSlots;
    public static Bitmap[] hpFrames;
    public static Bitmap[] mpFrames;
    public static Bitmap enemyBarFill;
    public static Bitmap enemyBarBack;
    public static Bitmap bossBarFill;
    public static Bitmap bossBarBack;
    public static Bitmap[] expFrames;
    public static Follower enemyFrame;
    public static Follower bossFrame;
    public static Bitmap enemyFrameImage;
    public static Bitmap bossFrameImage;
    public static MapTile skillPointButton;
    public static GameMenu gameMenu;
    public static PadGroup padButtons;
    public static AttackPad attackPad;
    public static Bitmap[] padImages;
    public static Bitmap[] attackImages;
    public static Follower loadingPanel;
    public static boolean hudHidden;
    public static boolean headlineActive;
    public static int headlineOffset;
    public static int headlinePhase;
    public static int headlineWait;
    public static int headlineIndex;
    static Follower introPanel;
    public static TextLabel questText;
    /**
     * For each level actor, the bit mask of map cells its rectangle covers, computed once in
     * setupLevel by tileMask and compared with the view's mask in updateActors.
     */
    public static long[] actorTileMasks;
    /**
     * Script being played, -1 for none. With scriptStep at -1, a value of 0 or more makes the next
     * updateScript call start that script; endScript and unloadLevel put both back to -1.
     */
    public static int scriptId;
    /**
     * Current step of the running script; -1 means the script has not started yet, and
     * updateScript initialises it on its next call.
     */
    public static int scriptStep;
    public static int scriptTick;
    public static int scriptActor;
    /**
     * Actor whose property 16399 decides, in updateScript, whether the camera is aimed at it or
     * left following; endScript clears it.
     */
    public static Renderable scriptTarget;
    public static Bitmap[] cornerImages;
    public static Bitmap[] arrowImages;
    public static Bitmap[] downArrowImages;
    /**
     * Set by showNotify when a new game thread is started while this object is the current screen.
     */
    public static boolean resumed;
    public static Follower revivePanel;
    public static Follower reviveInfo;
    public static Follower reviveTitle;
    public static NumberField reviveCount;
    public static MapTile reviveButton;
    public static MapTile buyButton;
    public static MapTile returnButton;
    public static TextLabel reviveLabel;
    /**
     * Player actor. createActors makes it once and reuses it for every level, dropping its anim
     * and putting it in pool slot 0.
     */
    public static PlayerData player;
    public static Tween tipPanelTween;
    public static Tween tipLabelTween;
    public static Follower tipPanel;
    public static TextLabel tipText;
    /**
     * Written, together with firstGiftAvailable, vipUnlocked and payPoints, to a storage record in
     * paint after each payHandler result whose c() is 1.
     */
    public static boolean paidBonus;
    /**
     * Raised by 2, 3 or 5 for each granted case in paint and shown on VipPanel.pointsLabel when
     * that label exists.
     */
    public static int payPoints;
    /**
     * Parallel arrays built by startGuide with one entry per step, indexed by guideStep: the
     * highlighted area, the guide text index, the frames before the step advances by itself, and
     * the arrow kind. A delay of 0 means the step waits for a release inside the area.
     */
    public static Bounds[] guideAreas;
    public static short[] guideTextIds;
    public static short[] dialogDelayFrames;
    public static short[] guideArrowKinds;
    /**
     * Requested screen state. setScreen writes it; paint compares it with lastState to construct
     * the next screen, and this object's update, render, enter and handleInput switch on it.
     */
    public static int state;
    /**
     * State that was current before the last setScreen that changed it; a repeated setScreen with
     * the same value leaves it alone.
     */
    public static int previousScreen;
    /**
     * Next position in the five-entry messageTimers ring used by addMessage, wrapping from 4 back
     * to 0.
     */
    private static int messageIndex;
    /**
     * View rectangle and mode that resetView puts back to the whole canvas with mode 0.
     */
    private static int viewX;
    private static int viewY;
    private static int viewW;
    private static int viewH;
    private static int viewMode;
    /**
     * Pixel position and facing used by initLevel when loadMode is 2. enterLevel sets them before
     * a level change, and initLevel cases 0 and 1 set the position to the player's start after
     * setupLevel.
     */
    private static int respawnX;
    private static int respawnY;
    private static int respawnDir;
    /**
     * paint draws the game only once this is true; the constructor sets it before loading
     * anything, otherwise paint shows a fixed message on a black screen.
     */
    private static boolean deviceReady;
    /**
     * Index of the guide step shown; guideCount is the number of steps, and nextGuideStep ends the
     * guide once guideStep reaches it.
     */
    public static short guideStep;
    public static short guideCount;
    public static int guideTimer;
    public static TextLabel guideLabel;
    public static Follower guideArrow;
    /**
     * Frames left in the combo window. addCombo sets it to 35 and drawGame counts it down once per
     * drawn frame; on the first frame it is 0 the count and both bonuses are reset.
     */
    private static int comboTimer;
    /**
     * Hits in the current combo, drawn as digits and turned into scoreBonus and comboBonus by
     * drawGame.
     */
    private static int comboCount;
    private static Bitmap comboImage;
    /**
     * Animation references that unloadLevel clears so no animation from the old level survives
     * into the next.
     */
    private static Animation pendingAnimation;
    private static Animation nextAnimation;
    /**
     * Set to 50 by addMessage whenever a message is added.
     */
    private static int messageCounter;
    /**
     * State whose screen paint last built; when state differs, paint exits the current screen and
     * constructs the one for state.
     */
    public static int lastState;
    /**
     * Graphics passed to the latest paint, kept for code that draws outside paint.
     */
    public static Graphics graphics;
    public static StageState stageState;
    public static int frameCounter;
    public static MapView mapView;
    public static BitmapFont font;
    public static BitmapFont titleFont;
    public static Screen currentScreen;
    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
    public static boolean drawEnabled = true;
    public static boolean touchDown = false;
    /**
     * Values taken from CardData.config rows 16, 17 and 18 (columns 3 and 1) in initHud;
     * getBaseValue and getRemain pick the pair for panelTabIndex 0, 1 or 2.
     */
    public static int baseValue0 = 0;
    public static int remain0 = 0;
    public static int baseValue1 = 0;
    public static int remain1 = 0;
    public static int baseValue2 = 0;
    public static int remain2 = 0;
    public static boolean introSkipped = false;
    public static int frameRate = 25;
    /**
     * Selects which of the three baseValue/remain pairs getBaseValue and getRemain return; any
     * other value gives 0 from both. resetSession copies it into initialPanelTab.
     */
    public static int panelTabIndex = 0;
    /**
     * Frames counted by paint after the notice has arrived; at 15 the notice starts sliding out.
     * showNotice and initHud reset it.
     */
    static int messageFrames = 0;
    /**
     * Twenty-nine rows of three bytes that initLevel clears on a new start.
     */
    public static byte[][] slotStates = new byte[29][3];
    public static int selectedCardA = -1;
    public static int selectedCardB = -1;
    public static boolean resultShown = false;
    /**
     * secondNow is the clock's seconds field read by paint and lastSecond the value last seen;
     * each change adds one to secondsElapsed and playSeconds. initLevel case 0 clears
     * secondsElapsed and resetSession clears playSeconds.
     */
    public static int secondNow = 0;
    public static int secondsElapsed = 0;
    public static int lastSecond = 0;
    public static int playSeconds = 0;
    public static int dropIndexA = -1;
    public static int dropIndexB = -1;
    public static boolean fireActive = false;
    /**
     * Cutscene fields that resetGameFlags returns to idle along with the QuestState movie flags.
     */
    public static int cutsceneTimer = 0;
    public static int cutsceneStep = 0;
    public static boolean cutscenePending = false;
    public static boolean cutsceneActive = false;
    public static boolean skipEnabled = true;
    /**
     * Order in which the emitter's sprite steps through the six fire frames: up from 0 to 5 and
     * back down to 1, ten entries, so the loop repeats without a jump.
     */
    public static int[] fireFrameOrder = {0, 1, 2, 3, 4, 5, 4, 3, 2, 1};
    public static boolean effectsEnabled = true;
    public static Theme[] animPlayers = new Theme[5];
    public static AnimTable[] animTables = new AnimTable[10];
    public static boolean mapLoaded = false;
    /**
     * True from setupLevel until unloadLevel, that is while a level's data is in place.
     */
    public static boolean sessionLoaded = false;
    /**
     * Level actor index spawned as the player by setupLevel; nothing here changes it from 0, which
     * also matches the pool slot the player takes.
     */
    private static int playerActorIndex = 0;
    public static Bitmap suoImage = null;
    /**
     * Set by hideNotify. While true, paint shows a prompt instead of the game, keyPressed waits
     * for key 16384, and run's exit path does not call exitGame.
     */
    public static boolean awaitingContinue = false;
    /**
     * Derived by drawGame from comboCount each frame the combo is shown; both return to 0 when the
     * combo window closes.
     */
    public static int scoreBonus = 0;
    public static int comboBonus = 0;
    /**
     * 消息文本队列
     */
    private static Vector messageLog = new Vector<>(8);
    /**
     * Five countdown values set to 5 by addMessage, written in the same ring order as
     * messageIndex.
     */
    private static int[] messageTimers = new int[5];
    public static boolean levelChanged = false;
    public static boolean tutorialDone = false;
    /**
     * Index of the mission findActiveMission picked; it keeps its old value when no mission
     * matches.
     */
    static int missionIndex = 0;
    static String targetName = "";
    /**
     * Frames the target bars stay up after showTargetInfo sets 50; drawHud counts it down and
     * hides the target widgets once it is 0.
     */
    public static int targetInfoTimer = 0;
    /**
     * Four rows whose third column clearSlotPosition and a new start set to -1; initLevel case 1
     * replaces the whole array with the one from SaveData.
     */
    public static int[][] cardSlotPositions = {
        {106, 296, -1, 0}, {136, 296, -1, 0}, {164, 296, -1, 0}, {194, 296, -1, 0}
    };
    /**
     * Loop flag for run. hideNotify clears it, showNotify and the constructor set it; if it is
     * false when the loop ends and no pause is pending, run calls exitGame.
     */
    public static volatile boolean running = true;
    public static int previousLevel = -1;
    // 角色池: actorNextIndex/actorPrevIndex 组成活动链表与空闲链表
    public static Renderable[] actorPool = new Renderable[150];
    /**
     * Next-slot link for whichever list a slot is on, the active list headed by firstActorIndex or
     * the free list headed by freeActorHead, with -1 ending a list. A slot is on one list at a
     * time, so one pair of arrays serves both.
     */
    public static int[] actorNextIndex = new int[150];
    /**
     * Back link that lets removeActor unlink a slot without walking the list; the head of each
     * list keeps -1 here, so spawnActor need not write it for a new active head.
     */
    public static int[] actorPrevIndex = new int[150];
    /**
     * Depth-ordered draw list rebuilt by drawWorld every frame from the active actors; its head is
     * local to drawWorld.
     */
    public static int[] drawNextIndex = new int[150];

    static {
        // Runs MapView's static setup once when this class is loaded, before any instance exists.
        MapView.init();
    }

    /**
     * Actor type for the next spawn with a negative index; prepareSpawn sets it and spawnActor
     * puts it back to -1 once a spawn of a non-negative type has used it.
     */
    public static int pendingSpriteId = -1;
    public static int focusIndex = -1;
    /**
     * EventActor made by spawnActor for type 71; in placement mode, handleInput moves it to each
     * touch-down point.
     */
    static Renderable eventActor = null;
    /**
     * -1 lets drawWorld draw the map; any other value fills the canvas with that colour for one
     * frame and is reset to -1 straight after.
     */
    public static int clearColor = -1;
    /**
     * Passed to mapView.update; setupLevel sets it to request a full redraw, and updateWorld and
     * updateCutscene clear it after their first update.
     */
    public static boolean fullRedraw = true;
    /**
     * Actor values filed by level; the key is the decimal string of a long holding the level in
     * bits 32 to 39 and the actor index in the low 32 bits, the value an int array.
     * loadActorStates and saveActorStates move it to and from a stream.
     */
    private static Hashtable savedActorStates = new Hashtable<>();
    /**
     * Shadow gold values. update exits the game in state 4 unless goldMarkA equals
     * player.stats[14] plus 38 and goldMarkB equals it plus 99, and addGold moves all three by the
     * same amount to keep those offsets. Any change to stats[14] made without the marks trips that
     * check.
     */
    public static int goldMarkA = 0;
    public static int goldMarkB = 0;
    /**
     * Raised by one per update in state 23 up to 255 and placed in bits 16 to 23 of the revive
     * overlay's colour; enter for state 23 resets it to 0.
     */
    public static short fadeAlpha = 0;
    public static boolean controlsVisible = true;
    private static final String[] emulatorNames = {"emulator.Emulator"};
    /**
     * Highest combo this session; addCombo raises it and resetSession clears it.
     */
    public static int bestCombo = 0;
    public static int prevBestCombo = 0;
    /**
     * autoFinish, set by startFinishCountdown, makes update count finishTimer; on the 60th counted
     * frame the state becomes 34. resetSession clears both.
     */
    public static int finishTimer = 0;
    public static boolean autoFinish = false;
    public static boolean levelClearing = false;
    /**
     * Frames counted by render after the level intro panel has arrived at x 0; the tenth starts
     * its exit.
     */
    static int introTicks = 0;
    static boolean introAnimating = false;
    /**
     * Drop set by tryDrop: the type to spawn and a delay of 20 updates. update spawns it when
     * dropEnabled is set and no quest event is busy, then sets the delay to -1.
     */
    public static int dropActorType = -1;
    public static int dropDelay = -1;
    public static boolean dropEnabled = false;
    /**
     * Percentage read from CardData value 67 by tryDrop; a roll from Gfx.random(0, 100) below it
     * schedules a drop.
     */
    public static int dropChance = 0;
    public static boolean tipsEnabled = true;
    /**
     * Scrolling tip state: update starts a tip at tipX with tipOffset 0 and a measured tipWidth,
     * and drawTip adds tipSpeed to tipOffset each frame and clears tipScrolling when the text has
     * left tipArea.
     */
    public static boolean tipScrolling = false;
    public static short tipIndex = 0;
    public static short tipOffset = 0;
    public static short tipX = 0;
    public static short tipWidth = 0;
    public static Bounds tipArea = null;
    public static short tipSpeed = 3;
    /**
     * Play-time minute for which a tip was last started, so update starts at most one tip per
     * qualifying minute.
     */
    public static short lastTipMinute = -1;
    /**
     * Status icons drawn by drawHud; setupLevel reloads them after clearing the image cache.
     */
    public static Bitmap buffIcon = null;
    public static Bitmap shieldIcon = null;
    public static Bitmap hasteIcon = null;
    /**
     * Quick bar page shown: 0 for quickSlot1 to 4, 1 for altQuickSlot1 to 4. It is saved with the
     * slots, and switchQuickBar flips it.
     */
    public static int quickBarPage = 0;
    /**
     * setScreen clears it and paint sets it again after entering the new screen, so touches are
     * ignored from the request until the new screen is ready.
     */
    public static boolean inputEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * Last touch point while a finger is down; release and exit move it to -10, -10, off the
     * canvas.
     */
    public static Touch touchMarker = new Touch(-10, -10);
    /**
     * Set by consumeTouch and by placement-mode touches; the pointer handlers then ignore input
     * until the next release, which clears it.
     */
    public static boolean touchBlocked = false;
    /**
     * Storage record holding the music and effect volumes and the vibration and sound switches, in
     * the order loadConfig and saveConfig both use.
     */
    public static String configRecord = "DCA_Config";
    /**
     * Quick-slot records for save slots 0 and 1; saveQuickSlots and initLevel case 1 choose
     * between them by SlotPanel.currentSlot.
     */
    public static String quickSlotRecord1 = "DCA_QuickSlotConfig1";
    public static String quickSlotRecord2 = "DCA_QuickSlotConfig2";
    /**
     * When null, paint skips result handling and never blocks updates, pointerPressed does not
     * consult it, and the revive button shows a tip instead of setting notifyNoReviveCoin.
     */
    public static android.pay.PayHandler payHandler = null;
    /**
     * Set before a request so that, when payHandler reports c() of 2, paint can show the failure
     * tip matching the d() code.
     */
    public static boolean notifyNoGold = false;
    public static boolean notifyNoMoney = false;
    public static boolean notifyNoSkillPoint = false;
    public static boolean notifyLevelCap = false;
    public static boolean notifyNoReviveCoin = false;
    /**
     * Cleared by the first grant case in paint and stored with the other purchase values.
     */
    public static boolean firstGiftAvailable = true;
    public static boolean giftClaimed = false;
    public static boolean vipUnlocked = false;
    /**
     * Written in index order by saveGiftFlags.
     */
    public static boolean[] giftFlags = new boolean[4];
    // Flags the pages' buy buttons set around payHandler; bundleOwned is true while the bundle is
    // still to be bought.
    public static boolean purchaseReady = false;
    public static boolean payPending = false;
    public static boolean payConfirmed = false;
    public static boolean vipOpen = false;
    public static boolean vipPending = false;
    public static boolean bundleOwned = true;
    public static boolean bundleActive = false;
    public static boolean starterActive = false;
    public static boolean upgradeRequested = false;
    public static boolean restoreDone = false;
    public static Font labelFont = new Font(14);
    public static Font dialogFont = new Font(18);
    public static Font popupSkin = new Font(16);
    public static ImageView backdrop = new ImageView(null);
    public static SoundPlayer soundPlayer;
    public static SoundCue actionSound = new SoundCue();
    public static AudioManager audio = AudioManager.instance;
    public static int currentCardIndex = 0;
    public static int lastCardCode = 0;
    public static int overlayState = 0;
    public static boolean guideActive = false;
    /**
     * Zone for the per-frame seconds read in paint, taken once when the canvas is made.
     */
    TimeZone timeZone = TimeZone.getDefault();
    /**
     * Number of key presses accepted by keyPressed.
     */
    int pressCount = 0;
    public int lastGold = 0;
    /**
     * Frames of shake left; paint counts it down and picks a new offset for each frame within
     * shakeX and shakeY.
     */
    int shakeTimer = 0;
    int shakeStrength = 0;
    int shakeX = 0;
    int shakeY = 0;
    /**
     * Translation paint applied to the Graphics for the last shake frame; it is undone before the
     * next offset or when the shake ends, so translations never pile up.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Clock time when resetSession last ran; Calendar.HOUR gives 0 to 11.
     */
    public int startHour = 0;
    public int startMinute = 0;
    public int startSecond = 0;
    /**
     * Copy of panelTabIndex taken by resetSession.
     */
    public int initialPanelTab = 0;
    int stateValue = 0;
    int stateOffset = 0;
    boolean stateFlag = false;
    int stateCount = 0;
    int stateLimit = 0;
    boolean stateDone = false;
    String dialogText = "";

    /**
     * State 17 brings up the logo screen on the first paint. The game thread starts only if none is
     * running yet.
     */
    public GameMain() {
        // Puts the hosting activity's window into full-screen mode before any drawing starts.
        Diablo3_Small_ad.instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        // Set first so paint draws the game rather than the fixed fallback message.
        deviceReady = true;
        effectPool = new EffectPool();
        // numberImage has to be loaded before initHud, which builds numberFont from it.
        numberImage = Gfx.loadImage("number");
        // sound and soundPlayer name one player object; loadConfig writes its volumes next, so it
        // must exist before that call.
        sound = soundPlayer = new SoundPlayer();
        loadConfig();
        initHud();
        // After this, the tip tweens exist, so showTip can be called before any level is set up.
        initTipBanner();
        loadBorders();
        loadComboImage();
        // state and lastState both start at 0, so setting 17 makes them differ and the first paint
        // exits nothing and constructs the logo screen; previousScreen becomes 0.
        setScreen(17);
        // Records the session start time and clears the session counters.
        resetSession();
        android.pay.a.c.a();
        // A thread is started here only when none is registered; an earlier canvas's thread, if
        // still registered, keeps driving frames.
        if (gameThread == null) {
            // A canvas made after a pause (a new activity in the same process) runs again.
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Flips quickBarPage between 0 and 1: from page 1 the increment gives 2, which wraps to 0. The
     * four buttons are reset to their layout rectangles and sent sliding in from the right edge
     * with successively larger last arguments, and only the page now shown gets the same slide for
     * its slots.
     */
    public static void switchQuickBar() {
        if (++quickBarPage >= 2) {
            quickBarPage = 0;
        }
        quickButton1.bounds.set(Layout.get(37, 3));
        quickButton2.bounds.set(Layout.get(37, 4));
        quickButton3.bounds.set(Layout.get(37, 5));
        quickButton4.bounds.set(Layout.get(37, 6));
        quickButton1.moveTo((short) GameCanvas.WIDTH, quickButton1.bounds.getY(), quickButton1.bounds.getWidth(), quickButton1.bounds.getHeight(), 2);
        quickButton2.moveTo((short) GameCanvas.WIDTH, quickButton2.bounds.getY(), quickButton2.bounds.getWidth(), quickButton2.bounds.getHeight(), 3);
        quickButton3.moveTo((short) GameCanvas.WIDTH, quickButton3.bounds.getY(), quickButton3.bounds.getWidth(), quickButton3.bounds.getHeight(), 4);
        quickButton4.moveTo((short) GameCanvas.WIDTH, quickButton4.bounds.getY(), quickButton4.bounds.getWidth(), quickButton4.bounds.getHeight(), 5);
        if (quickBarPage == 0) {
            quickSlot1.moveTo((short) GameCanvas.WIDTH, quickSlot1.bounds.getY(), quickSlot1.bounds.getWidth(), quickSlot1.bounds.getHeight(), 2);
            quickSlot2.moveTo((short) GameCanvas.WIDTH, quickSlot2.bounds.getY(), quickSlot2.bounds.getWidth(), quickSlot2.bounds.getHeight(), 3);
            quickSlot3.moveTo((short) GameCanvas.WIDTH, quickSlot3.bounds.getY(), quickSlot3.bounds.getWidth(), quickSlot3.bounds.getHeight(), 4);
            quickSlot4.moveTo((short) GameCanvas.WIDTH, quickSlot4.bounds.getY(), quickSlot4.bounds.getWidth(), quickSlot4.bounds.getHeight(), 5);
        } else {
            altQuickSlot1.moveTo((short) GameCanvas.WIDTH, altQuickSlot1.bounds.getY(), altQuickSlot1.bounds.getWidth(), altQuickSlot1.bounds.getHeight(), 2);
            altQuickSlot2.moveTo((short) GameCanvas.WIDTH, altQuickSlot2.bounds.getY(), altQuickSlot2.bounds.getWidth(), altQuickSlot2.bounds.getHeight(), 3);
            altQuickSlot3.moveTo((short) GameCanvas.WIDTH, altQuickSlot3.bounds.getY(), altQuickSlot3.bounds.getWidth(), altQuickSlot3.bounds.getHeight(), 4);
            altQuickSlot4.moveTo((short) GameCanvas.WIDTH, altQuickSlot4.bounds.getY(), altQuickSlot4.bounds.getWidth(), altQuickSlot4.bounds.getHeight(), 5);
        }
    }

    /**
     * Blocks all pointer input until the next release; pointerReleased clears the flag without
     * passing that release on.
     */
    public static void consumeTouch() {
        touchBlocked = true;
    }

    /**
     * Writes the whole save through SaveData for the slot picked in SlotPanel.
     */
    public static void saveState() {
        SaveData.save(SlotPanel.currentSlot);
    }

    /** Shakes the screen by up to x and y pixels for the given number of frames. */
    public void shakeScreen(int x, int y, int frames) {
        shakeX = x;
        shakeY = y;
        shakeTimer = frames;
    }

    /**
     * Puts the shared label font back to the colour labels use; render calls it after drawing
     * questLabel in a darker colour.
     */
    public static void resetLabelColor() {
        if (TextLabel.font != null) {
            TextLabel.font.setColor(0xC0A482);
        }
    }

    /**
     * Reads the same four values, in the same order, that saveConfig writes; when the record does
     * not exist, the current values stay as they are.
     */
    public static void loadConfig() {
        Storage storage = Storage.getInstance();
        if (Storage.exists(configRecord)) {
            storage.openRead(configRecord);
            sound.musicVolume = storage.readValue();
            sound.effectVolume = storage.readValue();
            vibrationEnabled = storage.readBoolean();
            soundEnabled = storage.readBoolean();
            storage.closeRead();
        }
    }

    /**
     * The slots are created in setupLevel, so before the first level they are null; checking
     * quickSlot1 stands for all eight because setupLevel creates them together. The page also goes
     * back to 0.
     */
    public static void clearQuickSlots() {
        if (quickSlot1 != null) {
            quickBarPage = 0;
            quickSlot1.setCard(null);
            quickSlot2.setCard(null);
            quickSlot3.setCard(null);
            quickSlot4.setCard(null);
            altQuickSlot1.setCard(null);
            altQuickSlot2.setCard(null);
            altQuickSlot3.setCard(null);
            altQuickSlot4.setCard(null);
        }
    }

    /**
     * Clears slots whose card is used up. A slot is kept when it holds a card whose type is not 1
     * or whose count is above 0; a type-1 card with count 0 or below is removed. Empty slots pass
     * through and are set to null again. Example: a type-1 card at count 0 goes, a card of another
     * type at count 0 stays.
     */
    public static void pruneQuickSlots() {
        for (int i = 0; i < 8; i++) {
            CardSlot slot;
            switch (i) {
                case 0:
                    slot = quickSlot1;
                    break;
                case 1:
                    slot = quickSlot2;
                    break;
                case 2:
                    slot = quickSlot3;
                    break;
                case 3:
                    slot = quickSlot4;
                    break;
                case 4:
                    slot = altQuickSlot1;
                    break;
                case 5:
                    slot = altQuickSlot2;
                    break;
                case 6:
                    slot = altQuickSlot3;
                    break;
                case 7:
                    slot = altQuickSlot4;
                    break;
                default:
                    slot = null;
                    break;
            }
            // i runs from 0 to 7, so the switch always yields one of the eight slots.
            if (slot.getCard() != null) {
                Card item = slot.getCard();
                if (item.getType() != 1 || item.getCount() > 0) {
                    continue;
                }
            }
            slot.setCard(null);
        }
    }

    /**
     * Creates the tip panel and text once and reuses them; both tweens take 20 frames from just
     * above the top edge, y equal to minus their height, to y equal to the canvas height. Both
     * start hidden until showTip.
     */
    public static void initTipBanner() {
        if (tipPanel == null) {
            tipPanel = new Follower(44, 5);
        }
        if (tipPanelTween == null) {
            tipPanelTween = new Tween(tipPanel, 20, tipPanel.bounds.getX(), -tipPanel.bounds.getHeight(), tipPanel.bounds.getX(), GameCanvas.HEIGHT);
        }
        tipPanel.setVisible(false);
        if (tipText == null) {
            tipText = new TextLabel(44, 6, 3);
        }
        tipText.color = 0xC0A482;
        if (tipLabelTween == null) {
            tipLabelTween = new Tween(tipText, 20, tipText.bounds.getX(), -tipText.bounds.getHeight(), tipText.bounds.getX(), GameCanvas.HEIGHT);
        }
        tipText.setVisible(false);
    }

    /**
     * Returns every cutscene and movie flag to idle and turns tips and skipping back on.
     */
    public static void resetGameFlags() {
        cutsceneActive = false;
        QuestState.fullMana = false;
        hudHidden = false;
        QuestState.movieMode = false;
        tipsEnabled = true;
        QuestState.movieWaiting = false;
        QuestState.movieDone = false;
        cutsceneStep = 0;
        cutsceneTimer = 0;
        skipEnabled = true;
    }

    /**
     * Logs the runtime's total, free and maximum memory under the tag CGame.
     */
    public static void logMemory() {
        Log.i("CGame",
                "\u5f53\u524d\u5185\u5b58:" + Runtime.getRuntime().totalMemory() + " \u53ef\u7528\u5185\u5b58:"
                + Runtime.getRuntime().freeMemory() + " \u5185\u5b58\u603b\u91cf:" + Runtime.getRuntime().maxMemory());
    }

    /**
     * Writes the four gift flags in index order, one boolean each, then closes the record.
     */
    public static void saveGiftFlags() {
        Storage storage = Storage.getInstance();
        storage.openWrite("Diablo3Small_IGame_Gift");
        for (int i = 0; i < giftFlags.length; i++) {
            storage.write(giftFlags[i]);
        }
        storage.closeWrite();
    }

    /**
     * Builds everything a level needs after its data is loaded. HUD widgets are created on the
     * first call and reused later, with positions or animations refreshed where a level change can
     * leave them stale; then the actor pool is rebuilt, the player spawned, the camera bounded to
     * the map and the map drawn once.
     */
    private static void setupLevel() {
        if (player != null) {
            player.locked = false;
        }
        comboTimer = 0;
        // The image cache is emptied before the lock and buff icons are loaded, so those four
        // fields point at bitmaps loaded after the clear.
        Gfx.clearImageCache();
        suoImage = Gfx.loadImage("suo");
        buffIcon = Gfx.loadImage("buf1");
        shieldIcon = Gfx.loadImage("buf2");
        hasteIcon = Gfx.loadImage("buf3");
        sessionLoaded = true;
        levelClearing = false;
        // Drops any tip text and running effects left from the previous level before the new one
        // draws.
        tipLabel.clear();
        Effects.clear();
        headlineActive = false;
        updateQuestText();
        if (loadingPanel == null) {
            loadingPanel = new Follower(37, 12);
            loadingPanel.setVisible(false);
        }
        // The first font created also becomes font, which drawTip, the headline and the HUD timers
        // use.
        if (titleFont == null) {
            titleFont = new BitmapFont("bsg_font.bin");
            font = titleFont;
        }
        if (bannerPanel == null) {
            bannerPanel = new Follower(32, 8);
        }
        if (bannerPanelTween == null) {
            // The banner slides horizontally over 20 frames, from fully off the left edge to the
            // right edge, at its layout height.
            bannerPanelTween = new Tween(bannerPanel, 20, -bannerPanel.bounds.getWidth(), bannerPanel.bounds.getY(), GameCanvas.WIDTH, bannerPanel.bounds.getY());
        }
        bannerPanel.setVisible(false);
        if (bannerLabel == null) {
            bannerLabel = new TextLabel(32, 9, 3);
        }
        bannerLabel.color = 0xC0A482;
        if (bannerLabelTween == null) {
            bannerLabelTween = new Tween(bannerLabel, 20, -bannerLabel.bounds.getWidth(), bannerLabel.bounds.getY(), GameCanvas.WIDTH, bannerLabel.bounds.getY());
        }
        bannerLabel.setVisible(false);
        // Images loaded once per process and kept across levels; the null checks make later calls
        // skip them.
        if (goodsBack == null) {
            goodsBack = new Bitmap[6];
            for (int i = 0; i < 6; i++) {
                goodsBack[i] = Gfx.loadImage("goodsback/" + (i + 1));
            }
        }
        if (padImages == null) {
            padImages = new Bitmap[5];
            for (int i = 0; i < 5; i++) {
                padImages[i] = Gfx.loadImage("pad/anjian" + i);
            }
        }
        if (attackImages == null) {
            attackImages = new Bitmap[2];
            for (int i = 0; i < 2; i++) {
                attackImages[i] = Gfx.loadImage("pad/gongjijian" + i);
            }
        }
        if (padButtons == null) {
            padButtons = new PadGroup(new Bounds(Layout.get(38, 6)), padImages);
        }
        if (attackPad == null) {
            attackPad = new AttackPad(new Bounds(Layout.get(37, 2)), attackImages);
        }
        if (fireFrames == null) {
            fireFrames = new Bitmap[6];
            for (int i = 0; i < 6; i++) {
                fireFrames[i] = Gfx.loadImage("fire" + i);
            }
        }
        // The emitter is built once; its initial area is a zero-height strip at the bottom of the
        // canvas, and update moves it above the player every frame in state 4.
        if (fireEmitter == null) {
            fireEmitter = new ParticleEmitter(100, 3, 2, 15);
            fireEmitter.sprite = new ParticleSprite(fireFrames, fireFrameOrder);
            fireEmitter.area = new Bounds(0, GameCanvas.HEIGHT, GameCanvas.WIDTH, 0);
            fireEmitter.velocity = -2;
            fireEmitter.drift = 0;
        }
        if (bagButton == null) {
            bagButton = new MapTile(37, 10, (byte) 0);
        }
        if (mainPanelButton == null) {
            mainPanelButton = new MapTile(37, 8, (byte) 0);
        }
        if (menuButton == null) {
            menuButton = new MapTile(37, 11, (byte) 0);
            menuButton.setVisible(false);
        }
        if (skillPointButton == null) {
            skillPointButton = new MapTile(38, 17, (byte) 0);
            skillPointButton.setClickSound(SoundPlayer.clickSound);
        }
        if (questText == null) {
            questText = new TextLabel(38, 8, 20);
            questText.setVisible(true);
            updateQuestText();
        }
        // unloadLevel releases and nulls GameData.animationSets, so an existing icon is pointed at
        // the reloaded set 26 rather than kept on the released one.
        if (targetIcon == null) {
            targetIcon = new Follower(38, 9, 26, 0);
            targetIcon.setVisible(false);
        } else {
            targetIcon.sprite.setAnimation(GameData.animationSets[26]);
            targetIcon.setVisible(false);
        }
        if (enemyBarFill == null) {
            enemyBarFill = Gfx.loadImage("xue_1");
            enemyBarBack = Gfx.loadImage("xue_2");
            bossBarFill = Gfx.loadImage("xue_3");
            bossBarBack = Gfx.loadImage("xue_4");
        }
        if (enemyFrameImage == null) {
            enemyFrameImage = Gfx.loadImage("enemy_kuang");
        }
        if (bossFrameImage == null) {
            bossFrameImage = Gfx.loadImage("boss_kuang");
        }
        if (enemyFrame == null) {
            enemyFrame = new Follower(38, 10);
            enemyFrame.setVisible(false);
        }
        if (bossFrame == null) {
            bossFrame = new Follower(38, 1);
            bossFrame.setVisible(false);
        }
        if (bossHpBar == null) {
            bossHpBar = new ProgressBar(38, 2, 1, 1, bossBarFill);
            bossHpBar.init();
            bossHpBar.setBackground(bossBarBack);
            bossHpBar.setVisible(false);
        }
        if (expFrames == null) {
            expFrames = new Bitmap[2];
            expFrames[0] = Gfx.loadImage("jinyancao");
            expFrames[1] = Gfx.loadImage("jinyancao1");
        }
        if (expBar == null) {
            expBar = new ProgressBar(38, 22, 1, 1, expFrames, 3);
            expBar.init();
            expBar.setVisible(true);
        }
        if (enemyHpBar == null) {
            enemyHpBar = new ProgressBar(38, 11, 1, 1, enemyBarFill);
            enemyHpBar.init();
            enemyHpBar.setBackground(enemyBarBack);
            enemyHpBar.setVisible(false);
        }
        if (hpFrames == null) {
            hpFrames = new Bitmap[3];
            hpFrames[0] = Gfx.loadImage("hong_1");
            hpFrames[1] = Gfx.loadImage("hong_2");
            hpFrames[2] = Gfx.loadImage("hong_3");
        }
        if (mpFrames == null) {
            mpFrames = new Bitmap[3];
            mpFrames[0] = Gfx.loadImage("huang_1");
            mpFrames[1] = Gfx.loadImage("huang_2");
            mpFrames[2] = Gfx.loadImage("huang_3");
        }
        if (hpBar == null) {
            hpBar = new ProgressBar(38, 4, 1, 1, hpFrames, 3);
            hpBar.init();
        }
        if (mpBar == null) {
            mpBar = new ProgressBar(38, 5, 1, 1, mpFrames, 3);
            mpBar.init();
        }
        if (hudFrame == null) {
            hudFrame = new Follower(38, 3);
        }
        if (menuArea == null) {
            menuArea = new Bounds(Layout.get(38, 12));
        }
        if (levelLabel == null) {
            levelLabel = new NumberLabel(38, 23);
        }
        if (skillSlots == null) {
            skillSlots = new CardSlot[4];
            skillSlots[0] = new CardSlot(38, 18, null);
            skillSlots[1] = new CardSlot(38, 19, null);
            skillSlots[2] = new CardSlot(38, 20, null);
            skillSlots[3] = new CardSlot(38, 21, null);
        }
        if (switchButton == null) {
            switchButton = new MapTile(37, 7, '\0');
            switchButton.setClickSound(SoundPlayer.clickSound);
        }
        // Existing buttons are put back to their layout rectangles because switchQuickBar sends
        // them sliding from the right edge.
        if (quickButton1 == null) {
            quickButton1 = new MapTile(37, 3, '\0');
        } else {
            quickButton1.bounds.set(Layout.get(37, 3));
        }
        if (quickButton2 == null) {
            quickButton2 = new MapTile(37, 4, '\0');
        } else {
            quickButton2.bounds.set(Layout.get(37, 4));
        }
        if (quickButton3 == null) {
            quickButton3 = new MapTile(37, 5, '\0');
        } else {
            quickButton3.bounds.set(Layout.get(37, 5));
        }
        if (quickButton4 == null) {
            quickButton4 = new MapTile(37, 6, '\0');
        } else {
            quickButton4.bounds.set(Layout.get(37, 6));
        }
        if (quickSlot1 == null) {
            quickSlot1 = new CardSlot(37, 3, null);
        }
        if (quickSlot2 == null) {
            quickSlot2 = new CardSlot(37, 4, null);
        }
        if (quickSlot3 == null) {
            quickSlot3 = new CardSlot(37, 5, null);
        }
        if (quickSlot4 == null) {
            quickSlot4 = new CardSlot(37, 6, null);
        }
        if (altQuickSlot1 == null) {
            altQuickSlot1 = new CardSlot(37, 3, null);
        }
        if (altQuickSlot2 == null) {
            altQuickSlot2 = new CardSlot(37, 4, null);
        }
        if (altQuickSlot3 == null) {
            altQuickSlot3 = new CardSlot(37, 5, null);
        }
        if (altQuickSlot4 == null) {
            altQuickSlot4 = new CardSlot(37, 6, null);
        }
        // SaveData.quickSkills holds one skill id per skill slot. 0 empties the slot, -1 leaves it
        // alone, and any other id is looked up in SkillBook.skills by its decimal string; an
        // unknown id also leaves the slot alone. Each entry is then set to -1, so a later
        // setupLevel does not apply it again.
        if (SaveData.quickSkills != null) {
            for (int i = 0; i < SaveData.quickSkills.length; i++) {
                if (SaveData.quickSkills[i] == 0) {
                    skillSlots[i].setCard(null);
                } else {
                    if (SaveData.quickSkills[i] == -1) {
                        continue;
                    }
                    int skillId = SaveData.quickSkills[i];
                    if (SkillBook.skills.containsKey(String.valueOf(skillId))) {
                        skillSlots[i].setCard((Card) SkillBook.skills.get(String.valueOf(skillId)));
                    }
                }
                SaveData.quickSkills[i] = -1;
            }
        }
        // The menu is built once; load, layout, modal, build and setArea run in that order, and
        // menuPanel starts visible only if the menu is already open.
        if (gameMenu == null) {
            gameMenu = new GameMenu();
            gameMenu.load();
            gameMenu.layout();
            gameMenu.modal = true;
            gameMenu.build();
            gameMenu.setArea(new Bounds(Layout.get(39, 1)));
        }
        if (menuPanel == null) {
            menuPanel = new Follower(39, 1);
            menuPanel.setVisible(gameMenu.isOpen());
        }
        if (menuCloseButton == null) {
            menuCloseButton = new MapTile(39, 6, '\0');
            menuCloseButton.setVisible(false);
            menuCloseButton.setClickSound(SoundPlayer.clickSound);
        }
        // Fresh per-level HUD and message state; shownLevel of -1 makes the first drawHud rebuild
        // the level text.
        levelLabel.reset();
        shownLevel = -1;
        levelChanged = false;
        bossVisible = false;
        messageCounter = 0;
        messageLog.removeAllElements();
        messageIndex = 0;
        // Picks the active mission before the menu is given the level.
        findActiveMission();
        gameMenu.setLevel((short) currentLevel);
        if (GameMenu.enabled) {
            menuButton.setVisible(true);
        } else {
            menuButton.setVisible(false);
        }
        // createActors fills every slot before resetActorList writes each slot's field, so the
        // order matters; the lists then start with all 150 slots free.
        createActors();
        resetActorList();
        // No level actor has a slot yet. Each actor's cell mask is computed once from its
        // rectangle, and Renderable.tempRect is reused as scratch for every index.
        for (int i = 0; i < GameData.actorCount; i++) {
            actorSlotByIndex[i] = -1;
            getActorRect(i, Renderable.tempRect);
            actorTileMasks[i] = tileMask(Renderable.tempRect);
        }
        // The camera may range over the whole map, from 0, 0 to the map's width and height.
        Camera.fixed = false;
        Camera.limits[0] = 0;
        Camera.limits[1] = 0;
        Camera.limits[2] = (short) MapInfo.getInstance().width;
        Camera.limits[3] = (short) MapInfo.getInstance().height;
        ScreenEffect.reset();
        // After resetActorList the free list starts at slot 0, which createActors set to the
        // player, so the player is spawned there; a type in the default branch keeps the player
        // object because that branch replaces every slot except the player's.
        spawnActor(playerActorIndex, true);
        player.start();
        player.focus();
        Camera.setFollowing(false);
        if (player != null) {
            player.refreshEquipment();
            player.setPickup(null);
            player.anim.setPalette(player.palette);
        }
        // Per-level timers and fade counters start at 0, and held input is dropped so no key
        // carries over into the level.
        Renderable.globalTimer = 0;
        fullRedraw = true;
        ScreenEffect.fadeTicks = 0;
        ScreenEffect.fadeStep = 0;
        Renderable.globalCount = 0;
        Input.reset();
        // One map update with fullRedraw true so the first frame draws the whole view.
        mapView.update(Camera.scrollX, Camera.scrollY, fullRedraw);
        QuestState.eventBusy = false;
        player.prepare();
        System.out.println("\u5f53\u524d\u5173\u5361:" + currentLevel);
        logMemory();
    }

    /**
     * Puts a fresh Renderable in every slot, then replaces slot 0 with the player. The player
     * object is made once and kept, but its anim is dropped so the level can give it a new one.
     */
    private static void createActors() {
        for (int i = 0; i < actorPool.length; i++) {
            actorPool[i] = new Renderable();
            if (actorPool[i].anim != null) {
                actorPool[i].anim.release();
                actorPool[i].anim = null;
            }
        }
        if (player == null) {
            player = new PlayerData();
        }
        player.anim = null;
        actorPool[0] = player;
    }

    /**
     * Chains all 150 slots into one free list, 0 to 149, with -1 at both ends, and empties the
     * active list. Example: next[0] is 1, prev[1] is 0, next[149] is -1.
     */
    private static void resetActorList() {
        if (Debug.countActors) {
            Debug.activeActors = 0;
        }
        for (int i = 0; i < 150; i++) {
            actorNextIndex[i] = i + 1;
            actorPrevIndex[i] = i - 1;
            actorPool[i].slot = -1;
        }
        actorPrevIndex[0] = -1;
        actorNextIndex[149] = -1;
        firstActorIndex = -1;
        freeActorHead = 0;
    }

    /**
     * Runs in two passes. First it compares every level actor with the camera view, spawning those
     * that became active and removing those that left; then it walks the active list and ticks
     * each actor, giving script-driven actors their script step instead of think and move.
     */
    private static void updateActors() {
        long viewMask = tileMask(Camera.viewRect);
        for (int i = GameData.actorCount - 1; i >= 0; i--) {
            // Bit value 4 in the actor's data flags keeps it active wherever the camera is;
            // otherwise it needs both a shared map cell with the view and a rectangle that
            // intersects the view.
            boolean alwaysActive = (GameData.actorData[GameData.actorOffsets[i] + 2] & 4) == 4;
            boolean inTiles = (actorTileMasks[i] & viewMask) != 0L;
            boolean inView = Gfx.intersects(Camera.viewRect, getActorRect(i, Renderable.tempRect));
            boolean active = alwaysActive || inTiles && inView;
            short slot = actorSlotByIndex[i];
            if (active) {
                // A newly active actor is spawned and started; an exception from start is printed
                // and the loop goes on with the other actors.
                if (slot < 0) {
                    Renderable actor = spawnActor(i, false);
                    if (actor != null) {
                        try {
                            actor.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (slot >= 0) {
                // removeActor returns null when the actor's destroy refuses, in which case the
                // actor stays linked and sleep is not called.
                Renderable actor = removeActor(slot);
                if (actor != null) {
                    actor.sleep();
                }
            }
        }
        // True while a started script is running; in that case actors with a script index run
        // their script step instead of their own logic.
        boolean scriptRunning = scriptStep >= 0 && scriptId >= 0;
        for (int index = firstActorIndex; index >= 0; index = iterNext) {
            // The next index is read before the tick, so an actor that unlinks itself does not
            // break the walk.
            iterNext = actorNextIndex[index];
            Renderable actor = actorPool[index];
            if (scriptRunning && actor.scriptIndex >= 0) {
                actor.tick();
                actor.runScript();
            } else {
                actor.tick();
                actor.think();
                actor.move();
                // The camera target is checked after every non-script actor, so an actor that sets
                // a target during its turn makes the camera follow it at once.
                Renderable target = Camera.getTarget();
                if (target != null) {
                    target.focus();
                    Camera.setFollowing(true);
                } else {
                    Camera.setFollowing(false);
                }
            }
        }
    }

    /**
     * On its first call for a script (scriptStep -1) it clears every active actor's script index,
     * gives each listed script actor its position and state 0 and runs its first step. Later calls
     * advance the step: with ScreenEffect.slowText one step per three calls, otherwise one per
     * call with scriptTick rising by 3. Example: slow text from tick 0 advances on the third call.
     */
    private static void updateScript() {
        if (scriptStep < 0) {
            for (int index = firstActorIndex; index >= 0; index = actorNextIndex[index]) {
                actorPool[index].scriptIndex = -1;
            }
            scriptStep = 0;
            scriptTick = 0;
            for (int i = 0; i < GameData.scriptActorCounts[scriptId]; i++) {
                // getActor spawns a listed actor that is not on screen, so every actor in the
                // script takes part even outside the view.
                Renderable actor = getActor(GameData.scriptActors[scriptId][i]);
                actor.scriptIndex = i;
                actor.scriptState = 0;
                actor.runScript();
            }
            return;
        }
        if (ScreenEffect.slowText) {
            if (++scriptTick % 3 == 0) {
                scriptStep++;
            }
        } else {
            scriptTick += 3;
            scriptStep++;
        }
        // Once the step reaches the script length the script ends and state 101 is requested.
        if (scriptStep >= GameData.scriptLengths[scriptId]) {
            endScript();
            setScreen(101);
        } else if (scriptTarget.getProperty(16399) != 2 && scriptTarget.getProperty(16399) != 1) {
            Camera.targetX = scriptTarget.x >> 8;
            Camera.targetY = scriptTarget.y >> 8;
            if (scriptTarget.scriptState == 0) {
                Camera.setFollowing(true);
            } else {
                Camera.setFollowing(false);
            }
        } else {
            Camera.setFollowing(true);
            if (scriptTarget.getProperty(16399) == 1) {
                player.focus();
            }
        }
    }

    /**
     * Writes the four values in the order loadConfig reads them.
     */
    public static void saveConfig() {
        Storage storage = Storage.getInstance();
        storage.openWrite(configRecord);
        storage.write(sound.musicVolume);
        storage.write(sound.effectVolume);
        storage.write(vibrationEnabled);
        storage.write(soundEnabled);
        storage.closeWrite();
    }

    /**
     * Moves to the next guide step and restarts its timer. TextLabel.maxWidth is shared by every
     * label, so it is raised to 100 for the guide text and put back to 20 straight after. When the
     * steps run out the label is cleared and the guide ends.
     */
    private static void nextGuideStep() {
        guideStep++;
        guideTimer = 0;
        if (guideStep < guideCount) {
            guideLabel.clear();
            TextLabel.maxWidth = 100;
            guideLabel.setText(GameData.guideTexts[guideTextIds[guideStep]], guideAreas[guideStep].getScreenPos(3)[0], guideAreas[guideStep].getScreenPos(3)[1]);
            TextLabel.maxWidth = 20;
            updateGuideArrow();
        } else {
            guideLabel.clear();
        }
        if (guideStep >= guideCount) {
            guideActive = false;
        }
    }

    /**
     * Replaces the arrow for the current step: kind 0 uses frame 16, any other kind frame 18,
     * placed over the step's highlighted area.
     */
    private static void updateGuideArrow() {
        if (guideArrow != null) {
            guideArrow.dispose();
            guideArrow = null;
        }
        if (guideArrowKinds[guideStep] == 0) {
            guideArrow = new Follower(3, 14, 16);
        } else {
            guideArrow = new Follower(3, 14, 18);
        }
        guideArrow.bounds.set(guideAreas[guideStep]);
    }

    // 按地图格子(定点数>>8)计算矩形覆盖的位掩码
    private static long tileMask(short[] rect) {
        // Coordinates are shifted right by 8 to give a cell column or row, and the rectangle is
        // read as left, top, right, bottom. Its edges are clamped to the map layer, and bit row
        // times stride plus column is set. Example: a layer 1024 wide and 512 high gives maxColumn
        // 3, stride 4 and rows 0 to 1; a rectangle 256, 0, 700, 300 covers columns 1 to 2 in rows
        // 0 and 1, setting bits 1, 2, 5 and 6, mask 0x66. An empty overlap gives 0.
        int left = 0;
        int maxColumn = mapView.layer.width - 1 >> 8;
        int bottom = mapView.layer.height - 1 >> 8;
        int right = rect[2] >> 8;
        if (right > maxColumn) {
            right = maxColumn;
        }
        int rectBottom = rect[3] >> 8;
        if (rectBottom <= bottom) {
            bottom = rectBottom;
        }
        int top = rect[1] >> 8;
        if (top < 0) {
            top = 0;
        }
        int rectLeft = rect[0] >> 8;
        if (rectLeft >= 0) {
            left = rectLeft;
        }
        int stride = maxColumn + 1;
        long mask = 0L;
        long rowBit = 1L << top * stride;
        for (; top <= bottom; top++) {
            for (int column = left; column <= right; column++) {
                mask |= rowBit << column;
            }
            rowBit <<= stride;
        }
        return mask;
    }

    /**
     * Takes the pool slot at the head of the free list. index is the level's actor-data index, or
     * negative for a forced spawn whose type comes from pendingSpriteId. Level actors whose data
     * flags carry bit 2 spawn only when forced. When the resolved type is negative, the object
     * already in the slot is reused as it is. If init() returns false, nothing is linked, the slot
     * stays on the free list and null is returned. A full pool (no free slot) also gives null.
     */
    public static Renderable spawnActor(int index, boolean force) {
        Renderable actor = null;
        // The free-list head, or -1 when the pool is full; the slot is only taken from the free
        // list once init succeeds.
        short slot = (short) freeActorHead;
        create: {
            if (index >= 0 || force) {
                int type;
                if (index >= 0) {
                    // Bit value 2 in the actor's data flags keeps it from spawning unless forced.
                    if ((GameData.actorData[GameData.actorOffsets[index] + 2] & 2) != 0 && !force) {
                        break create;
                    }
                    short kind = GameData.actorData[GameData.actorOffsets[index]];
                    type = GameData.actorTypes[kind];
                } else {
                    type = pendingSpriteId;
                }
                // The type picks the actor class; types in no case reuse a plain Renderable, and
                // the player object is never replaced.
                if (type >= 0 && slot >= 0) {
                    switch (type) {
                        case 20:
                        case 23:
                        case 24:
                        case 27:
                            actorPool[slot] = new EnemyActor();
                            break;
                        case 21:
                        case 22:
                        case 25:
                        case 26:
                            actorPool[slot] = new MonsterActor();
                            break;
                        case 30:
                        case 72:
                            actorPool[slot] = new PortalActor();
                            break;
                        case 45:
                        case 52:
                        case 53:
                        case 54:
                            actorPool[slot] = new PickupActor();
                            break;
                        // Type 71 turns on placement mode. It moves the player's flags, saves,
                        // shows the stage notice and clears skills, saved actor states and the
                        // menu before making the EventActor that handleInput moves with each
                        // touch.
                        case 71:
                            player.clearFlags(0x80000008);
                            player.setFlags(0x80000020);
                            placementMode = true;
                            SaveData.save(SlotPanel.currentSlot);
                            showNotice(Strings.get(TextIds.stageEntered) + "!");
                            SkillBook.clear();
                            savedActorStates.clear();
                            gameMenu.reset();
                            if (introPanel != null) {
                                introPanel.setVisible(false);
                            }
                            actorPool[slot] = new EventActor();
                            eventActor = actorPool[slot];
                            resultShown = false;
                            break;
                        case 73:
                            actorPool[slot] = new TargetActor();
                            break;
                        default:
                            if (actorPool[slot] != player) {
                                actorPool[slot] = new Renderable();
                            }
                            break;
                    }
                    // The new object starts unlinked; init is handed the slot next.
                    actorPool[slot].slot = -1;
                    if (pendingSpriteId >= 0) {
                        pendingSpriteId = -1;
                    }
                }
            }
        }
        // Linking takes the slot off the free list's head and pushes it onto the active list's
        // front. Example: free list 3, 4 and active list 7: after spawning into slot 3 the free
        // head is 4 with prev -1, next[3] is 7, prev[7] is 3 and firstActorIndex is 3. prev[3] is
        // already -1 because it was the free head.
        if (slot >= 0 && actorPool[slot].init(slot, index, force)) {
            if (index >= 0) {
                actorSlotByIndex[index] = slot;
            }
            if ((freeActorHead = actorNextIndex[slot]) >= 0) {
                actorPrevIndex[freeActorHead] = -1;
            }
            actorNextIndex[slot] = firstActorIndex;
            if (firstActorIndex >= 0) {
                actorPrevIndex[firstActorIndex] = slot;
            }
            firstActorIndex = slot;
            Debug.actorAdded();
            actor = actorPool[slot];
        }
        return actor;
    }

    public static void clearTip() {
        tipLabel.clear();
    }

    /**
     * Input stays off from here until paint has exited the old screen and entered the new one.
     */
    public static void setScreen(int newState) {
        inputEnabled = false;
        if (newState != state) {
            previousScreen = state;
        }
        state = newState;
    }

    /**
     * Before leaving, every active actor with flags 0x80000014 has its flags, pixel position,
     * direction and action stored as properties 2, 8, 9, 7 and 3, the same ids restoreActorStates
     * reads back. The actors' values are then filed under the current level, and loadMode 2 makes
     * initLevel place the player at the given respawn point.
     */
    public static void enterLevel(int level, int respawnX, int respawnY, int respawnDir) {
        GameMain.respawnX = respawnX;
        GameMain.respawnY = respawnY;
        GameMain.respawnDir = respawnDir;
        for (int index = firstActorIndex; index >= 0; index = actorNextIndex[index]) {
            Renderable actor = actorPool[index];
            if (actor != null && actor.hasFlags(0x80000014)) {
                Renderable.saveProperty(actor.index, (short) 2, actor.flags);
                Renderable.saveProperty(actor.index, (short) 8, actor.x >> 8);
                Renderable.saveProperty(actor.index, (short) 9, actor.y >> 8);
                Renderable.saveProperty(actor.index, (short) 7, actor.direction);
                Renderable.saveProperty(actor.index, (short) 3, actor.action);
            }
        }
        storeActorStates(currentLevel);
        loadMode = 2;
        gotoLevel(level);
    }

    /**
     * Accepts enemies only; any other actor is ignored.
     */
    public static void setBoss(Renderable actor) {
        if (actor instanceof EnemyActor) {
            bossActor = actor;
            bossTimer = 100;
        }
    }

    /**
     * Draws one in-level frame: the world, animations, effects, HUD, combo counter, actor
     * overlays, screen effect, layout widgets, headline and overlays, in that order. Layout
     * widgets are skipped while the guide is up because paint draws them above its dimming.
     */
    public static final void drawGame(Graphics g) {
        clearScreen(g, 0);
        ScreenEffect.begin();
        drawWorld(g);
        Animation.drawAll(g);
        Effects.draw(g);
        drawHud(g);
        g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        if (comboTimer > 0) {
            short[] rect = Layout.get(37, 1);
            int x = rect[0] + rect[2] - comboImage.getWidth();
            short y = rect[1];
            // Bonuses come from the combo count: scoreBonus is 5 per 10 hits, capped at 100, and
            // comboBonus is 5 per 15 hits, shown in tenths of a percent. Example: 47 hits give
            // scoreBonus 20 and comboBonus 15, shown as +1.5%; 5 shows as 0.5%; 9 hits show
            // neither line.
            scoreBonus = comboCount / 10 * 5;
            comboBonus = comboCount / 15 * 5;
            if (scoreBonus >= 100) {
                scoreBonus = 100;
            }
            if (scoreBonus > 0) {
                String text = Strings.get(TextIds.comboScore) + "+" + scoreBonus;
                Gfx.drawString(g, text, rect[2] + rect[0], (comboImage.getHeight() >> 1) + (y + 2), Graphics.RIGHT | Graphics.TOP, 0xFFFF00, 0);
            }
            if (comboBonus > 0) {
                String percent = comboBonus / 10 <= 0 ? "0." + comboBonus + "%"
                        : comboBonus / 10 + "." + comboBonus % 10 + "%";
                String text = Strings.get(TextIds.comboBonus) + ":+" + percent;
                Gfx.drawString(g, text, rect[2] + rect[0], (comboImage.getHeight() >> 1) + (y + 20), Graphics.RIGHT | Graphics.TOP, 0xFF0000, 0);
            }
            g.drawImage(comboImage, x, y - 5, Graphics.LEFT | Graphics.VCENTER);
            g.setColor(0xFFFF00);
            // The bar shrinks with the timer, its width the image width times comboTimer over 35.
            g.fillRect(x, y - 5 + (comboImage.getHeight() >> 1), comboImage.getWidth() * comboTimer / 35, 5);
            String digits = "" + comboCount;
            // Digits are drawn from the last one leftwards, each right-aligned at x, starting from
            // the left edge of the combo image.
            for (int i = digits.length() - 1; i >= 0; i--) {
                char digit = digits.charAt(i);
                Gfx.drawDigit(g, Gfx.digitFont, digit, x, y, Graphics.RIGHT | Graphics.VCENTER);
                x -= Gfx.digitWidth;
            }
        }
        // The countdown runs once per drawn frame. When it reaches 0 the next frame clears the
        // count and bonuses, and that branch repeats harmlessly while it stays 0.
        if (comboTimer > 0) {
            comboTimer--;
        } else if (comboTimer == 0) {
            comboCount = 0;
            scoreBonus = 0;
            comboBonus = 0;
        }
        drawActorOverlays(g);
        ScreenEffect.draw(g);
        if (!guideActive) {
            Layouter.draw(g);
        }
        Gfx.refresh();
        // The headline moves inside a clip strip at the top, as tall as the font plus 3. Phase 0
        // raises it one pixel per frame until the offset equals that height, phase 1 holds for 17
        // frames, and phase 2 raises it three per frame until the offset passes twice the height,
        // then stops. The text's y is height plus 4 minus the offset: at offset 0 it sits just
        // below the strip, at the phase change its top meets the strip's top.
        if (headlineActive) {
            g.setColor(0xFFFFFF);
            int height = font.getHeight();
            g.setClip(0, 1, GameCanvas.WIDTH, height + 3);
            if (headlinePhase == 0) {
                if (++headlineOffset >= height + 3) {
                    headlinePhase = 1;
                }
            } else if (headlinePhase == 1) {
                if (headlineWait++ > 15) {
                    headlinePhase = 2;
                    headlineWait = 0;
                }
            } else if (headlinePhase == 2 && (headlineOffset += 3) > (height + 3) * 2) {
                headlineActive = false;
            }
            g.setColor(0xF5F7D0);
            g.drawLine(213, height + 3, 426, height + 3);
            g.drawLine(213, height + 4, 426, height + 4);
            g.setColor(0xA80000);
            String text = GameData.headlines[headlineIndex];
            height++;
            Gfx.drawString(g, text, 320, height + 3 - headlineOffset, Graphics.HCENTER | Graphics.TOP, 0xF5F7D0, 0x62272F);
        }
        Overlay.draw(g);
        MapView.drawOverlay(g);
    }

    /**
     * Also resets the clip to the whole canvas before filling, so an earlier narrow clip cannot
     * leave parts uncleared.
     */
    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        g.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
    }

    /**
     * Puts item into target on the page now shown. If the item already sits in another slot of
     * that page, that slot takes target's previous card (or becomes empty), so the item appears
     * once. Example: A in slot 1 and B in target slot 3 leaves B in slot 1 and A in slot 3. If
     * target already holds the item nothing changes.
     */
    public static void assignQuickSlot(CardSlot target, Card item) {
        int i = 0;
        CardSlot[] slots = new CardSlot[4];
        if (quickBarPage == 0) {
            slots[0] = quickSlot1;
            slots[1] = quickSlot2;
            slots[2] = quickSlot3;
            slots[3] = quickSlot4;
        } else {
            slots[0] = altQuickSlot1;
            slots[1] = altQuickSlot2;
            slots[2] = altQuickSlot3;
            slots[3] = altQuickSlot4;
        }
        int found = -1;
        for (; i < slots.length; i++) {
            if (slots[i].getCard() == item) {
                found = i;
            }
        }
        if (found == -1) {
            target.setCard(null);
            target.setCard(item);
        } else if (slots[found] != target) {
            if (target.getCard() == null) {
                slots[found].setCard(null);
                target.setCard(item);
            } else {
                Card previous = target.getCard();
                slots[found].setCard(null);
                slots[found].setCard(previous);
                target.setCard(null);
                target.setCard(item);
            }
        }
    }

    /**
     * Format: a short count, then for each entry a UTF key and an int array through
     * Gfx.readInts. This must match saveActorStates. Loading replaces all saved states.
     */
    public static void loadActorStates(DataInputStream stream) throws IOException {
        // Existing entries are dropped first, so a loaded stream replaces the table rather than
        // merging into it.
        savedActorStates.clear();
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            savedActorStates.put(stream.readUTF(), Gfx.readInts(stream));
        }
    }

    /**
     * Writes the entry count as a short, then each key and its values in the table's enumeration
     * order; loadActorStates puts the entries back whatever their order.
     */
    public static void saveActorStates(DataOutputStream stream) throws IOException {
        Enumeration enumeration = savedActorStates.keys();
        stream.writeShort(savedActorStates.size());
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            int[] values = (int[]) savedActorStates.get(key);
            stream.writeUTF(key);
            Gfx.writeInts(values, stream);
        }
    }

    /**
     * Centres the notice at the bottom of the canvas, then sets its move with x equal to the
     * canvas width. messageFrames goes back to 0 so paint restarts the 15-frame count before the
     * slide-out.
     */
    public static void showNotice(String text) {
        noticeLabel.setVisible(true);
        noticeLabel.setText(text);
        noticeLabel.bounds.set(GameCanvas.WIDTH - noticeLabel.width >> 1, GameCanvas.HEIGHT - noticeLabel.height, noticeLabel.width, noticeLabel.height);
        noticeLabel.moveTo((short) GameCanvas.WIDTH, noticeLabel.bounds.getY(), noticeLabel.bounds.getWidth(), noticeLabel.bounds.getHeight(), 3);
        noticeLabel.autoHide = true;
        messageFrames = 0;
    }

    /**
     * Drops the level's data: actor data, slot map, cell masks, map layer, animation sets and
     * tables, scripts and quest events, so the next level loads them afresh. With full set it also
     * resets the player data, empties the animation pool and forgets the boss. Script ids go to -1
     * so updateWorld runs no script until one is set.
     */
    public static void unloadLevel(boolean full) {
        sessionLoaded = false;
        placementMode = false;
        if (full) {
            PlayerData.resetAll();
        }
        Layouter.resetAllSlots();
        // Theme.tables is pointed at the level's table array before that array's tables are
        // released and nulled.
        Theme.tables = GameData.animationTables;
        GameData.actorData = null;
        GameData.actorOffsets = null;
        actorSlotByIndex = null;
        actorTileMasks = null;
        if (mapView != null) {
            mapView.layer.release();
        }
        for (int i = 0; i < GameData.animationCount; i++) {
            if (GameData.animationSets[i] != null) {
                GameData.animationSets[i].release();
                GameData.animationSets[i] = null;
            }
        }
        for (int i = 0; i < GameData.animationTables.length; i++) {
            if (GameData.animationTables[i] != null) {
                GameData.animationTables[i].release();
                GameData.animationTables[i] = null;
            }
        }
        MapInfo.tiles = null;
        GameData.scriptLengths = null;
        GameData.scriptActorCounts = null;
        GameData.scriptActors = null;
        GameData.scriptSteps = null;
        scriptId = -1;
        scriptStep = -1;
        scriptActor = -1;
        QuestState.eventIds = null;
        QuestState.eventArgs = null;
        QuestState.eventStates = null;
        if (player != null) {
            player.anim.setPalette(null);
            player.summon = null;
        }
        bossVisible = false;
        bossTimer = 0;
        nextAnimation = null;
        currentAnimation = null;
        animationActive = false;
        ScreenEffect.reset();
        if (full) {
            for (int i = 0; i < Animation.pool.length; i++) {
                Animation.pool[i] = null;
            }
            pendingAnimation = null;
            nextAnimation = null;
            bossActor = null;
            bossVisible = false;
            bossTimer = 0;
        }
    }

    /**
     * Advances and draws the animation once; returns true when flag 4 is set after that step,
     * false for a null animation.
     */
    public static boolean drawAnimation(Graphics g, Animation animation) {
        boolean finished = false;
        if (animation != null) {
            animation.advance();
            animation.draw(g, null);
            if (animation.hasFlag(4)) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Copies the four shorts at offset 10 of the actor's data into rect and returns that same
     * array, so a shared array like Renderable.tempRect is overwritten by the next call.
     */
    private static short[] getActorRect(int index, short[] rect) {
        System.arraycopy(GameData.actorData, GameData.actorOffsets[index] + 10, rect, 0, 4);
        return rect;
    }

    /**
     * Builds fonts and HUD notice widgets that exist before any level; numberImage must already be
     * loaded for numberFont. The quest panel and its label slide over 25 frames from above the top
     * edge to the canvas height.
     */
    public static void initHud() {
        if (equipedImage == null) {
            equipedImage = Gfx.loadImage("equiped");
        }
        if (numFontImage == null) {
            numFontImage = Gfx.loadImage("numfont");
        }
        if (goodsNumImage == null) {
            goodsNumImage = Gfx.loadImage("goodsnum");
        }
        numberFont = new NumberFont(numberImage, 5);
        smallNumFont = new NumberFont(numFontImage, 1);
        goodsFont = new NumberFont(goodsNumImage, 1);
        baseValue0 = CardData.config[16][3];
        remain0 = CardData.config[16][1];
        baseValue1 = CardData.config[17][3];
        remain1 = CardData.config[17][1];
        baseValue2 = CardData.config[18][3];
        remain2 = CardData.config[18][1];
        panelTabIndex = 0;
        noticeLabel = new TextLabel(0, 0, 3);
        noticeLabel.setVisible(false);
        messageFrames = 0;
        questPanel = new Follower(41, 1);
        questPanelTween = new Tween(questPanel, 25, questPanel.bounds.getX(), -questPanel.bounds.getHeight(), questPanel.bounds.getX(), GameCanvas.HEIGHT);
        questPanel.setVisible(false);
        questLabel = new TextLabel(41, 2, 3);
        questLabel.color = 0xC0A482;
        questLabel.setMargin(0);
        questLabelTween = new Tween(questLabel, 25, questPanel.bounds.getX(), -questPanel.bounds.getHeight(), questPanel.bounds.getX(), GameCanvas.HEIGHT);
        questLabel.setVisible(false);
        // tipLabel is made only once, so a later call keeps its text object.
        if (tipLabel == null) {
            tipLabel = new TextLabel((byte) 0, 6);
            tipLabel.clear();
        }
    }

    public static void clearSlotPosition(int index) {
        cardSlotPositions[index][2] = -1;
    }

    /**
     * Shows the target's name and health for 50 frames. An actor whose rank is neither 0 nor -1
     * uses the boss bar and frame, any other the enemy bar, with the other pair hidden; values are
     * stats[1] against stats[2], the pair the player's own HP bar uses.
     */
    public static void showTargetInfo(Renderable actor) {
        if (actor != null && actor.stats != null) {
            targetInfoTimer = 50;
            targetName = CardData.monsterNames[actor.typeId][0];
            if (actor.rank != 0 && actor.rank != -1) {
                bossHpBar.setValue(actor.stats[1], actor.stats[2]);
                bossHpBar.setVisible(true);
                bossFrame.setVisible(true);
                enemyHpBar.setVisible(false);
                enemyFrame.setVisible(false);
            } else {
                enemyHpBar.setValue(actor.stats[1], actor.stats[2]);
                enemyHpBar.setVisible(true);
                enemyFrame.setVisible(true);
                bossHpBar.setVisible(false);
                bossFrame.setVisible(false);
            }
            targetIcon.setVisible(true);
            targetIcon.setFrame(CardData.monsterFrames[actor.typeId][1]);
        }
    }

    /**
     * Draws the world without animations, effects or the combo counter, and leaves the HUD out in
     * placement mode; render uses it for the revive screen.
     */
    public static final void drawScene(Graphics g) {
        clearScreen(g, 0);
        drawWorld(g);
        if (!placementMode) {
            drawHud(g);
        }
        ScreenEffect.draw(g);
    }

    /**
     * Does nothing before setupLevel has created the banner; otherwise plays the notice sound and
     * starts both banner tweens together.
     */
    public static void showBanner(String text) {
        if (bannerLabel != null) {
            sound.play(SoundPlayer.noticeSound);
            bannerLabel.setText(text);
            bannerPanelTween.start();
            bannerLabelTween.start();
        }
    }

    /**
     * Returns remain0, remain1 or remain2 for tabs 0 to 2 and 0 for any other tab.
     */
    public static int getRemain() {
        int remain;
        switch (panelTabIndex) {
            case 0:
                remain = remain0;
                break;
            case 1:
                remain = remain1;
                break;
            case 2:
                remain = remain2;
                break;
            default:
                remain = 0;
                break;
        }
        return remain;
    }

    /**
     * Sets the text and starts both quest tweens together so the label moves with its panel.
     */
    public static void showQuestNotice(String text) {
        questLabel.setText(text);
        questPanelTween.start();
        questLabelTween.start();
        sound.play(SoundPlayer.questSound);
    }

    /**
     * Returns baseValue0, baseValue1 or baseValue2 for tabs 0 to 2 and 0 for any other tab.
     */
    public static int getBaseValue() {
        int base;
        switch (panelTabIndex) {
            case 0:
                base = baseValue0;
                break;
            case 1:
                base = baseValue1;
                break;
            case 2:
                base = baseValue2;
                break;
            default:
                base = 0;
                break;
        }
        return base;
    }

    public static void pressKey(int key) {
        // This replaces Input.pressed instead of adding to it, so a second key hides the first.
        // releaseKeys clears only its own bits.
        Input.pressed = key;
        if (Debug.traceKeys) {
            System.out.print("press -----> ");
        }
    }

    /**
     * Sets the timer at the ring position to 5, moves the ring on (4 wraps to 0), appends the text
     * and drops the oldest once more than five are held, then sets messageCounter to 50.
     */
    public static void addMessage(String text) {
        messageTimers[messageIndex] = 5;
        messageIndex = (messageIndex + 1) % 5;
        messageLog.addElement(text);
        if (messageLog.size() > 5) {
            messageLog.removeElementAt(0);
        }
        messageCounter = 50;
    }

    public static int getState() {
        return state;
    }

    /**
     * Walks the active list, newest actor first, not in depth order.
     */
    private static void drawActorOverlays(Graphics g) {
        for (int index = firstActorIndex; index >= 0; index = actorNextIndex[index]) {
            actorPool[index].drawOverlay(g);
        }
    }

    /**
     * Assumes initTipBanner has created both tweens; the text is set only if tipText exists.
     */
    public static void showTip(String text) {
        if (tipText != null) {
            tipText.setText(text);
        }
        tipPanelTween.start();
        tipLabelTween.start();
    }

    /**
     * Finishes loading a level according to loadMode, then shows overlay 1, zeroes every quest
     * counter whose mode is 2 and drops held input.
     */
    public static void initLevel() {
        switch (loadMode) {
            case 0:
                setupLevel();
                // The start is the respawn point until a portal sets another; see handleInput 23.
                respawnX = player.x >> 8;
                // A new start: screen 4, fresh stats and equipment, one updateActors pass so
                // on-screen actors exist before the first frame, then all per-game slot, palette,
                // skill and quick-bar data cleared.
                respawnY = player.y >> 8;
                setScreen(4);
                player.resetStats();
                player.setTransformed(false);
                Equipper.refresh(player, -1);
                updateActors();
                player.refreshEquipment();
                SaveData.slotPositions = null;
                for (int i = 0; i < cardSlotPositions.length; i++) {
                    cardSlotPositions[i][2] = -1;
                }
                for (int i = 0; i < slotStates.length; i++) {
                    slotStates[i][0] = 0;
                    slotStates[i][1] = 0;
                    slotStates[i][2] = 0;
                }
                secondsElapsed = 0;
                dropIndexA = -1;
                dropIndexB = -1;
                if (player != null) {
                    for (int i = 0; i < player.palette.length; i++) {
                        player.palette[i] = 0;
                    }
                }
                if (skillSlots != null) {
                    for (int i = 0; i < skillSlots.length; i++) {
                        if (skillSlots[i] != null) {
                            skillSlots[i].setCard(null);
                        }
                    }
                }
                clearQuickSlots();
                break;
            case 1:
                {
                    setupLevel();
                    // A loaded game: the player is rebuilt from SaveData and quest flags and
                    // counters are taken from it, then actors saved for this level are restored
                    // before updateActors so restored values are in place when the view pass runs.
                    respawnX = player.x >> 8;
                    respawnY = player.y >> 8;
                    player.load(SaveData.playerData);
                    player.focus();
                    Camera.setFollowing(false);
                    PlayerData.restoreSkills();
                    player.applyLoaded();
                    // stats[35] equal to 1 restores the transformed form; any other value leaves
                    // it off.
                    if (player.stats[35] == 1) {
                        player.setTransformed(true);
                    } else {
                        player.setTransformed(false);
                    }
                    QuestState.flags = SaveData.questFlags;
                    QuestState.counters = SaveData.questCounters;
                    restoreActorStates(currentLevel);
                    updateActors();
                    findActiveMission();
                    player.refreshEquipment();
                    // The array is replaced by the saved one, not copied into.
                    cardSlotPositions = SaveData.slotPositions;
                    int saveSlot = SlotPanel.currentSlot;
                    String record = "";
                    switch (saveSlot) {
                        case 0:
                            record = quickSlotRecord1;
                            break;
                        case 1:
                            record = quickSlotRecord2;
                            break;
                        default:
                            break;
                    }
                    Storage storage = Storage.getInstance();
                    if (Storage.exists(record)) {
                        storage.openRead(record);
                        // Record layout, matching saveQuickSlots: the page as an int, then eight
                        // ids for quickSlot1 to 4 and altQuickSlot1 to 4. An id is looked up first
                        // among skills, then among equipment; -1 or an unknown id empties the
                        // slot.
                        quickBarPage = storage.readInt();
                        for (int i = 0; i < 8; i++) {
                            CardSlot slot;
                            switch (i) {
                                case 0:
                                    slot = quickSlot1;
                                    break;
                                case 1:
                                    slot = quickSlot2;
                                    break;
                                case 2:
                                    slot = quickSlot3;
                                    break;
                                case 3:
                                    slot = quickSlot4;
                                    break;
                                case 4:
                                    slot = altQuickSlot1;
                                    break;
                                case 5:
                                    slot = altQuickSlot2;
                                    break;
                                case 6:
                                    slot = altQuickSlot3;
                                    break;
                                case 7:
                                    slot = altQuickSlot4;
                                    break;
                                default:
                                    slot = null;
                                    break;
                            }
                            int itemId = storage.readInt();
                            if (itemId != -1) {
                                if (SkillBook.skills.containsKey(String.valueOf(itemId))) {
                                    slot.setCard((Card) SkillBook.skills.get(String.valueOf(itemId)));
                                    continue;
                                }
                                if (EquipBook.equips.containsKey(String.valueOf(itemId))) {
                                    slot.setCard((Card) EquipBook.equips.get(String.valueOf(itemId)));
                                    continue;
                                }
                            }
                            slot.setCard(null);
                        }
                        storage.closeRead();
                    }
                    // Requests state 101, then sleeps 1.5 seconds on the calling thread before
                    // returning.
                    setScreen(101);
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case 2:
                {
                    setupLevel();
                    // A level change or return: the player stands at the respawn point facing
                    // respawnDir, actors saved for this level are restored, and screen 4 is
                    // requested before one updateActors pass.
                    player.setPosition(respawnX, respawnY);
                    player.turnTo(respawnDir);
                    player.setState(0, respawnDir, Renderable.spawnFlags);
                    restoreActorStates(currentLevel);
                    player.focus();
                    Camera.setFollowing(false);
                    setScreen(4);
                    updateActors();
                    if (player.stats[35] == 1) {
                        player.setTransformed(true);
                        break;
                    }
                    player.setTransformed(false);
                    break;
                }
            default:
                break;
        }
        Overlay.show((short) 1, (byte) 0);
        // Counters in mode 2 go back to 0 on every level load, whatever the load mode.
        for (int i = 0; i < QuestState.counters.length; i++) {
            if (QuestState.counterModes[i] == 2) {
                QuestState.counters[i] = 0;
            }
        }
        Input.reset();
    }

    /**
     * Clears only the bits of the released key, so other bits still set stay set.
     */
    public static void releaseKeys(int keys) {
        Input.pressed &= ~keys;
        if (Debug.traceKeys) {
            System.out.print("release <----- ");
        }
    }

    /**
     * The tip that update() starts on an even minute runs in from the right edge through tipArea,
     * tipSpeed pixels a frame, and ends once it has left the area on the left.
     */
    private static void drawTip(Graphics g) {
        // The x position is tipX minus the accumulated offset: with tipX at the canvas width and
        // speed 3, after 10 frames x is the width minus 30. The clip confines drawing to tipArea
        // and is reset to the canvas afterwards.
        if (tipScrolling) {
            tipOffset += tipSpeed;
            int x = tipX - tipOffset;
            g.setClip(tipArea.getX(), tipArea.getY(), tipArea.getWidth(), tipArea.getHeight());
            font.drawString(g, GameData.tips[tipIndex], x, tipArea.getY(), Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0, (byte) 0);
            g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
            if (x + tipWidth < tipArea.getX()) {
                tipScrolling = false;
            }
        }
    }

    private static void drawHud(Graphics g) {
        // Draws nothing in placement mode or while hudHidden is set.
        if (!placementMode && !hudHidden) {
            hpBar.draw(g);
            mpBar.draw(g);
            // The experience bar's y is forced to 39 every frame and its value set from stats[7]
            // against stats[15].
            expBar.bounds.setY(39);
            expBar.setValue(player.stats[7], player.stats[15]);
            expBar.draw(g);
            hudFrame.draw(g);
            if (shownLevel != player.stats[19]) {
                shownLevel = player.stats[19];
                levelLabel.setText(String.valueOf(shownLevel));
            }
            levelLabel.draw(g);
            questText.draw(g);
            drawTip(g);
            // Status icons run left to right from layout rect 38,16: shield, haste, buff, each
            // moving x on by its width. Haste and buff show whole tens of their time at 90 or
            // less: a hasteTime of 87 draws 8.
            short[] rect = Layout.get(38, 16);
            int x = rect[0];
            short y = rect[1];
            if (player.shielded) {
                g.drawImage(shieldIcon, x, y, 0);
                x += shieldIcon.getWidth();
            }
            if (player.hasteTime > 0) {
                g.drawImage(hasteIcon, x, y, 0);
                if (player.hasteTime <= 90) {
                    int seconds = player.hasteTime / 10;
                    font.drawString(g, "" + seconds, x, y, 0, 0xE0AE11, 0xE0AE11, (byte) 0);
                }
                x += hasteIcon.getWidth();
            }
            if (player.buffTime > 0) {
                g.drawImage(buffIcon, x, y, 0);
                if (player.buffTime <= 90) {
                    int seconds = player.buffTime / 10;
                    font.drawString(g, "" + seconds, x, y, 0, 0xE0AE11, 0xE0AE11, (byte) 0);
                }
            }
            menuButton.draw(g);
            // Target widgets stay up while targetInfoTimer counts down from showTargetInfo and are
            // hidden when it reaches 0.
            if (targetInfoTimer > 0) {
                targetInfoTimer--;
            } else {
                targetIcon.setVisible(false);
                enemyHpBar.setVisible(false);
                enemyFrame.setVisible(false);
                bossHpBar.setVisible(false);
                bossFrame.setVisible(false);
            }
            // The bar keeps following the target's stats[1] while the target has stats and is
            // neither in action 4 nor 124, or while the enemy bar still shows a value above 0;
            // otherwise every target widget is hidden.
            if (player.target != null && player.target.stats != null
                    && (player.target.action != 4 && player.target.action != 124 || enemyHpBar.value > 0)) {
                if (player.target.rank != 0 && player.target.rank != -1) {
                    bossHpBar.setCurrent(player.target.stats[1]);
                } else {
                    enemyHpBar.setCurrent(player.target.stats[1]);
                }
            } else {
                enemyHpBar.setVisible(false);
                enemyFrame.setVisible(false);
                bossHpBar.setVisible(false);
                bossFrame.setVisible(false);
                targetIcon.setVisible(false);
            }
            if (enemyHpBar.isVisible()) {
                short[] frameRect = Layout.get(38, 10);
                g.drawImage(enemyFrameImage, frameRect[0], frameRect[1], 0);
                enemyHpBar.draw(g);
            }
            if (bossHpBar.isVisible()) {
                short[] frameRect = Layout.get(38, 1);
                g.drawImage(bossFrameImage, frameRect[0], frameRect[1], 0);
                bossHpBar.draw(g);
            }
            targetIcon.draw(g);
            // The name colour follows the target's rank: 1 and 2 have their own colours, any other
            // rank is white.
            if (targetIcon.isVisible()) {
                int color;
                switch (player.target.rank) {
                    case 1:
                        color = 0xF0A458;
                        break;
                    case 2:
                        color = 0xFF8400;
                        break;
                    default:
                        color = 0xFFFFFF;
                        break;
                }
                Gfx.drawString(g, targetName, bossHpBar.bounds.getX(), bossHpBar.bounds.getY() + bossHpBar.bounds.getHeight(), Graphics.LEFT | Graphics.TOP, color, 0);
            }
            // stats[34] is the count paint shows in PotionPanel after addSkillPoint; the button
            // appears while it is above 0.
            if (player.stats[34] > 0) {
                skillPointButton.setVisible(true);
            } else {
                skillPointButton.setVisible(false);
            }
            skillPointButton.draw(g);
            bagButton.draw(g);
            mainPanelButton.draw(g);
        }
    }

    public static void showPopup(String text) {
        showTip(text);
    }

    public static void loadComboImage() {
        if (comboImage == null) {
            comboImage = Gfx.loadImage("num/ljsz");
        }
    }

    /**
     * Records the index and reads the actor type from that index's data for the next spawn; a
     * negative index clears the type to -1.
     */
    public static void prepareSpawn(int focusIndex) {
        pendingSpriteId = focusIndex < 0 ? -1 : GameData.actorTypes[GameData.actorData[GameData.actorOffsets[focusIndex]]];
        GameMain.focusIndex = focusIndex;
    }

    private static void drawWorld(Graphics g) {
        // An opaque screen effect skips the map entirely. Otherwise a clearColor of -1 draws the
        // map (plus the effect's backdrop when it has one), and any other clearColor fills the
        // canvas once.
        if (!ScreenEffect.isOpaque()) {
            if (clearColor == -1) {
                mapView.draw(g, Camera.scrollX, Camera.scrollY);
                if (ScreenEffect.hasBackdrop()) {
                    ScreenEffect.drawBackdrop(g, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                }
            } else {
                g.setColor(clearColor);
                g.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                clearColor = -1;
            }
        }
        // 按 y 坐标插入排序生成绘制链表
        int index = firstActorIndex;
        // Insertion sort by y. An actor is placed after every listed actor whose y is below its
        // depth, so ties go in front of earlier ones. Example: list y 100, 300 and a new y of 200
        // give 100, 200, 300. Layer 1000 uses depth 16777215 to go after the others, and only
        // actors with a depth of 0 or more and flags 0x80000008 are drawn.
        int head = -1;
        for (; index >= 0; index = actorNextIndex[index]) {
            int depth = actorPool[index].y;
            if (actorPool[index].layer == 1000) {
                depth = 16777215;
            }
            if (depth >= 0 && actorPool[index].hasFlags(0x80000008)) {
                int previous = -1;
                int current;
                int next;
                for (current = head; current >= 0 && actorPool[current].y < depth; current = next) {
                    next = drawNextIndex[current];
                    previous = current;
                }
                if (previous < 0) {
                    head = index;
                } else {
                    drawNextIndex[previous] = index;
                }
                drawNextIndex[index] = current;
            }
        }
        iterNext = head;
        while (iterNext >= 0) {
            Theme.tables = GameData.animationTables;
            actorPool[iterNext].draw(g);
            iterNext = drawNextIndex[iterNext];
        }
    }

    /**
     * Returns null without unlinking when destroy refuses. Otherwise it clears the level index's
     * slot, unlinks the slot from the active list (moving firstActorIndex when it was the head)
     * and pushes it onto the free list's front with prev -1.
     */
    public static Renderable removeActor(int slot) {
        int index = actorPool[slot].index;
        Renderable actor;
        if (actorPool[slot].destroy()) {
            if (index >= 0) {
                actorSlotByIndex[index] = -1;
            }
            if (actorPrevIndex[slot] >= 0) {
                actorNextIndex[actorPrevIndex[slot]] = actorNextIndex[slot];
            } else {
                firstActorIndex = actorNextIndex[slot];
            }
            if (actorNextIndex[slot] >= 0) {
                actorPrevIndex[actorNextIndex[slot]] = actorPrevIndex[slot];
            }
            actorPrevIndex[slot] = -1;
            actorNextIndex[slot] = freeActorHead;
            if (freeActorHead >= 0) {
                actorPrevIndex[freeActorHead] = slot;
            }
            freeActorHead = slot;
            Debug.activeActors--;
            if (Debug.countActors) {
                Debug.log(" -- _active_actors_count " + Debug.activeActors);
            }
            actor = actorPool[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Restarts the 35-frame window and adds a hit; a new session best is reported to Stats when
     * stats exists.
     */
    public static void addCombo() {
        comboTimer = 35;
        if (++comboCount > bestCombo) {
            if (stats != null) {
                Stats.submit(Stats.comboStat, comboCount);
            }
            bestCombo = comboCount;
        }
    }

    /**
     * Spawns and starts the actor by force when it has no slot yet, then returns it from the pool.
     */
    public static Renderable getActor(int index) {
        if (actorSlotByIndex[index] < 0) {
            spawnActor(index, true).start();
        }
        return actorPool[actorSlotByIndex[index]];
    }

    /**
     * Takes the first mission with kind 0 and status 1; when none matches, missionIndex keeps its
     * previous value.
     */
    public static void findActiveMission() {
        if (Mission.missions == null) {
            Debug.log("Mission.missions\u672a\u521d\u59cb\u5316!");
        }
        for (int i = 0; i < Mission.missions.length; i++) {
            if (Mission.missions[i] != null && Mission.missions[i].kind == 0 && Mission.missions[i].status == 1) {
                missionIndex = i;
                break;
            }
        }
    }

    /**
     * Returns the first script whose actor list contains the index, or -1.
     */
    public static int findScript(int actorIndex) {
        for (int script = 0; script < GameData.scriptCount; script++) {
            for (int i = 0; i < GameData.scriptActorCounts[script]; i++) {
                if (GameData.scriptActors[script][i] == actorIndex) {
                    return script;
                }
            }
        }
        return -1;
    }

    public static void resetView() {
        viewX = 0;
        viewY = 0;
        viewW = GameCanvas.WIDTH;
        viewH = GameCanvas.HEIGHT;
        viewMode = 0;
    }

    /**
     * One cutscene frame: actors, the script step and the map. The skip key 4096 jumps to the last
     * step, so the following updateScript call (or the third one with slow text) reaches the end
     * and ends the script.
     */
    public static void updateCutscene() {
        updateActors();
        updateScript();
        mapView.update(Camera.scrollX, Camera.scrollY, fullRedraw);
        fullRedraw = false;
        if (Input.isPressed(4096) && scriptStep >= 0 && scriptStep != GameData.scriptLengths[scriptId] - 1) {
            scriptStep = GameData.scriptLengths[scriptId] - 1;
        }
    }

    /**
     * State 3 builds the loading screen, which then loads the level.
     */
    public static void gotoLevel(int level) {
        previousLevel = currentLevel;
        currentLevel = level;
        setScreen(3);
    }

    /**
     * Closes ads and stats, saves the configuration, releases audio and finishes the activity.
     */
    public static void exitGame() {
        Diablo3_Small_ad.closeAds();
        if (stats != null) {
            Stats.close();
        }
        saveConfig();
        AudioManager.instance.release();
        Diablo3_Small_ad.instance.finish();
    }

    // 键: 关卡号占 32~39 位, 角色索引占低 32 位
    public static final void storeActorStates(int level) {
        // For each active actor with flags 0x80000014 and save fields, the values are the
        // properties named in getSaveFields()[0] followed by the stats named in
        // getSaveFields()[1], in that order, which restoreActorStates reads back the same way.
        // Example: level 3, actor 17 gives key 12884901905; the level is masked to 8 bits, so bits
        // 40 and up stay clear.
        for (int index = firstActorIndex; index >= 0; index = actorNextIndex[index]) {
            Renderable actor = actorPool[index];
            if (actor != null && actor.hasFlags(0x80000014)) {
                byte[][] keys = actor.getSaveFields();
                if (keys != null) {
                    int propertyCount;
                    if (keys[0] == null) {
                        propertyCount = 0;
                    } else {
                        propertyCount = keys[0].length;
                    }
                    int statCount;
                    if (keys[1] == null) {
                        statCount = 0;
                    } else {
                        statCount = keys[1].length;
                    }
                    int[] values = new int[propertyCount + statCount];
                    int position;
                    if (keys[0] != null) {
                        int i = 0;
                        position = 0;
                        while (i < propertyCount) {
                            values[position] = actor.getProperty(keys[0][i]);
                            i++;
                            position++;
                        }
                    } else {
                        position = 0;
                    }
                    if (keys[1] != null) {
                        int i = 0;
                        while (i < statCount) {
                            values[position] = actor.stats[keys[1][i]];
                            i++;
                            position++;
                        }
                    }
                    int actorIndex = actor.index;
                    savedActorStates.put(String.valueOf((level & 0xffL) << 32 | actorIndex), values);
                }
            }
        }
    }

    /**
     * One frame of world update: actors, the running script if any, then the map; fullRedraw
     * applies to one map update only.
     */
    public static void updateWorld() {
        updateActors();
        if (scriptId >= 0) {
            updateScript();
        }
        mapView.update(Camera.scrollX, Camera.scrollY, fullRedraw);
        fullRedraw = false;
    }

    /**
     * Moves gold and both shadow marks by the same amount so the check in update still holds.
     */
    public static void addGold(int amount) {
        player.stats[14] += amount;
        goldMarkA += amount;
        goldMarkB += amount;
    }

    /**
     * Clears the script, lets the scripted actor finish if it is still spawned, and starts screen
     * effect 3. If the player was in the script, it returns to state 0 with its flags masked and
     * reset.
     */
    public static void endScript() {
        scriptId = -1;
        scriptStep = -1;
        scriptTick = -1;
        short slot = actorSlotByIndex[scriptActor];
        if (slot >= 0) {
            actorPool[slot].finish();
        }
        scriptActor = -1;
        scriptTarget = null;
        ScreenEffect.start(3);
        if (player.scriptIndex >= 0) {
            player.setState(0, -1);
            player.flags &= 0x300000ff;
            player.setFlags(0x40400000);
        }
    }

    /**
     * Restarts the headline from phase 0 with the given text index; drawGame runs it.
     */
    public static void showHeadline(int headlineIndex) {
        headlineActive = true;
        headlineOffset = 0;
        headlinePhase = 0;
        headlineWait = 0;
        GameMain.headlineIndex = headlineIndex;
    }

    /**
     * Loads corner and arrow images once; the second arrow and the extra down arrows are copies of
     * the first made with different transform values.
     */
    public static void loadBorders() {
        if (cornerImages == null) {
            cornerImages = new Bitmap[5];
        }
        if (cornerImages[0] == null) {
            cornerImages[0] = Gfx.loadImage("border_lu");
            cornerImages[1] = Gfx.loadImage("border_lb");
            cornerImages[2] = Gfx.loadImage("border_ru");
            cornerImages[3] = Gfx.loadImage("border_rb");
            cornerImages[4] = Gfx.loadImage("arrow");
        }
        if (arrowImages == null) {
            arrowImages = new Bitmap[2];
        }
        if (arrowImages[0] == null) {
            arrowImages[0] = Gfx.loadImage("arrow");
            int width = arrowImages[0].getWidth();
            int height = arrowImages[0].getHeight();
            arrowImages[1] = Bitmap.create(arrowImages[0], 0, 0, width, height, 2);
        }
        if (downArrowImages == null) {
            downArrowImages = new Bitmap[4];
        }
        if (downArrowImages[0] == null) {
            downArrowImages[0] = Gfx.loadImage("arrow_down");
            int width = downArrowImages[0].getWidth();
            int height = downArrowImages[0].getHeight();
            downArrowImages[1] = Bitmap.create(downArrowImages[0], 0, 0, width, height, 2);
            downArrowImages[2] = Bitmap.create(downArrowImages[0], 0, 0, width, height, 5);
            downArrowImages[3] = Bitmap.create(downArrowImages[0], 0, 0, width, height, 6);
        }
    }

    /**
     * Reads the chance each call and succeeds when Gfx.random(0, 100) is below it; a success
     * overwrites any pending drop and restarts the 20-update delay.
     */
    public static void tryDrop(int dropActorType) {
        dropChance = CardData.getValue(67);
        if (Gfx.random(0, 100) < dropChance) {
            GameMain.dropActorType = dropActorType;
            dropDelay = 20;
        }
    }

    /**
     * Zeroes every quest counter, resets every mission's status to 0 when missions exist, and
     * forgets every saved actor state.
     */
    public static void resetMissions() {
        for (int i = 0; i < QuestState.counters.length; i++) {
            QuestState.counters[i] = 0;
        }
        if (Mission.missions != null) {
            for (int i = 0; i < Mission.missions.length; i++) {
                if (Mission.missions[i] != null) {
                    Mission.missions[i].status = 0;
                }
            }
        } else {
            Debug.log("Mission.missions\u672a\u521d\u59cb\u5316!");
        }
        savedActorStates.clear();
    }

    /**
     * Does nothing when vibration is switched off or the activity has no vibrator.
     */
    public static void vibrate(int duration) {
        if (vibrationEnabled) {
            if (Diablo3_Small_ad.instance.vibrator != null) {
                Diablo3_Small_ad.instance.vibrator.vibrate(duration);
            }
        }
    }

    /**
     * Writes the page, then eight card ids (or -1 for an empty slot) for quickSlot1 to 4 and
     * altQuickSlot1 to 4, the layout initLevel case 1 reads.
     */
    public static void saveQuickSlots(int saveSlot) {
        String record = "";
        switch (saveSlot) {
            case 0:
                record = quickSlotRecord1;
                break;
            case 1:
                record = quickSlotRecord2;
                break;
            default:
                break;
        }
        Storage storage = Storage.getInstance();
        storage.openWrite(record);
        storage.write(quickBarPage);
        for (int i = 0; i < 8; i++) {
            CardSlot slot = null;
            switch (i) {
                case 0:
                    slot = quickSlot1;
                    break;
                case 1:
                    slot = quickSlot2;
                    break;
                case 2:
                    slot = quickSlot3;
                    break;
                case 3:
                    slot = quickSlot4;
                    break;
                case 4:
                    slot = altQuickSlot1;
                    break;
                case 5:
                    slot = altQuickSlot2;
                    break;
                case 6:
                    slot = altQuickSlot3;
                    break;
                case 7:
                    slot = altQuickSlot4;
                    break;
                default:
                    break;
            }
            if (slot != null && slot.getCard() != null) {
                storage.write(slot.getCard().getId());
            } else {
                storage.write(-1);
            }
        }
        storage.closeWrite();
    }

    /**
     * Each guide step takes 16 ints: the text id (1-based, so 1 is subtracted) at 2, arrow kind at
     * 3, area x and y at 6 and 7, width and height at 10 and 11, delay frames at 14. Example: 48
     * ints give 3 steps. The first step's arrow and text are shown at once.
     */
    public static void startGuide(int guide) {
        guideStep = 0;
        guideTimer = 0;
        guideActive = true;
        int[] data = GameData.guides[guide];
        int count = data.length / 4 / 4;
        guideAreas = new Bounds[count];
        guideTextIds = new short[count];
        dialogDelayFrames = new short[count];
        guideCount = (short) count;
        guideArrowKinds = new short[count];
        for (int i = 0; i < count; i++) {
            guideTextIds[i] = (short) (data[i * 16 + 2] - 1);
            guideArrowKinds[i] = (short) data[i * 16 + 3];
            guideAreas[i] = new Bounds(data[i * 16 + 6], data[i * 16 + 7], data[i * 16 + 10], data[i * 16 + 11]);
            dialogDelayFrames[i] = (short) data[i * 16 + 14];
        }
        if (guideLabel == null) {
            guideLabel = new TextLabel((byte) 0, 6);
            guideLabel.reset();
        }
        updateGuideArrow();
        TextLabel.maxWidth = 100;
        guideLabel.setText(GameData.guideTexts[guideTextIds[guideStep]], guideAreas[guideStep].getScreenPos(3)[0], guideAreas[guideStep].getScreenPos(3)[1]);
        TextLabel.maxWidth = 20;
    }

    /**
     * Applies each saved entry for this level whose bits 40 and 41 are 0, spawning the actor
     * through getActor if needed. Properties are written back and mirrored into the fields they
     * came from, pixels shifted left by 8 for x and y. An actor with flags 0x80000200 afterwards
     * has its flags changed and its stats left as they are; any other is re-initialised, flagged
     * 0x40080000 and given its saved stats.
     */
    private static final void restoreActorStates(int level) {
        Enumeration enumeration = savedActorStates.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            long packed = Long.parseLong(key);
            if (level == (int) (packed >> 32 & 0xffL)) {
                int actorIndex = (int) packed;
                int[] values = (int[]) savedActorStates.get(key);
                switch ((int) (packed >> 40 & 3L)) {
                    case 0:
                        {
                            Renderable actor = getActor(actorIndex);
                            if (actor != null && actor.hasFlags(0x80000014)) {
                                byte[][] keys = actor.getSaveFields();
                                if (keys != null) {
                                    int position;
                                    if (keys[0] != null) {
                                        int length = keys[0].length;
                                        int i = 0;
                                        position = 0;
                                        while (i < length) {
                                            int value = values[position++];
                                            Renderable.saveProperty(actor.index, keys[0][i], value);
                                            if (keys[0][i] == 2) {
                                                actor.flags = value;
                                            } else if (keys[0][i] == 8) {
                                                actor.x = value << 8;
                                            } else if (keys[0][i] == 9) {
                                                actor.y = value << 8;
                                            } else if (keys[0][i] == 7) {
                                                actor.direction = value;
                                                actor.setDirection(actor.direction);
                                            } else if (keys[0][i] == 3) {
                                                actor.action = value;
                                                actor.setAction(actor.action);
                                            }
                                            i++;
                                        }
                                    } else {
                                        position = 0;
                                    }
                                    if (actor.hasFlags(0x80000200)) {
                                        actor.setFlags(0x80000020);
                                        actor.clearFlags(0x80000008);
                                        continue;
                                    }
                                    actor.init(actor.slot, actor.index, true);
                                    actor.setFlags(0x40080000);
                                    if (keys[1] != null) {
                                        int length = keys[1].length;
                                        int i = 0;
                                        while (i < length) {
                                            actor.stats[keys[1][i]] = values[position];
                                            i++;
                                            position++;
                                        }
                                    }
                                }
                            }
                            continue;
                        }
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Button 1 to 4 picks a slot on the page shown; an empty slot or another button passes null to
     * useItem. Used-up cards are then pruned.
     */
    private static void useQuickSlot(int button) {
        Card item = null;
        if (quickBarPage == 0) {
            switch (button) {
                case 1:
                    item = quickSlot1.getCard();
                    break;
                case 2:
                    item = quickSlot2.getCard();
                    break;
                case 3:
                    item = quickSlot3.getCard();
                    break;
                case 4:
                    item = quickSlot4.getCard();
                    break;
                default:
                    break;
            }
        } else {
            switch (button) {
                case 1:
                    item = altQuickSlot1.getCard();
                    break;
                case 2:
                    item = altQuickSlot2.getCard();
                    break;
                case 3:
                    item = altQuickSlot3.getCard();
                    break;
                case 4:
                    item = altQuickSlot4.getCard();
                    break;
                default:
                    break;
            }
        }
        player.useItem(item);
        pruneQuickSlots();
    }

    /**
     * Ticks every active actor without think, move or scripts, reading the next index first.
     */
    public static void updateAllActors() {
        for (int index = firstActorIndex; index >= 0; index = iterNext) {
            iterNext = actorNextIndex[index];
            actorPool[index].tick();
        }
    }

    /**
     * update counts 60 frames from here before requesting state 34.
     */
    public static void startFinishCountdown() {
        autoFinish = true;
    }

    /**
     * Loads animation set 27 when it is missing and resets the intro counters; the panel starts at
     * x 0, y 50 and is given a move to x -88. render drives its exit.
     */
    public static void showLevelIntro() {
        introTicks = 0;
        introAnimating = false;
        if (GameData.animationSets[27] == null) {
            animIds = new int[1];
            animIds[0] = 27;
            Theme.loadAnimation("animation.bin", animIds, GameData.animationSets, GameData.animationTables);
        }
        if (introPanel == null) {
            introPanel = new Follower(2, 27, 1);
        } else {
            introPanel.sprite.setAnimation(GameData.animationSets[27]);
        }
        introPanel.bounds.set(0, 50, introPanel.bounds.getWidth(), introPanel.bounds.getHeight());
        introPanel.moveTo((short) -88, (short) 50, introPanel.bounds.getWidth(), introPanel.bounds.getHeight(), 5);
        introPanel.setVisible(true);
    }

    /**
     * Builds the goal text from missions 1 onward, stopping at the first null, for missions with
     * status 1 or 99; parts are separated by "|". A collect goal is "itemId|goal", with the count
     * read from the bag under key 0x3000000 or id shifted left 8 (id 12 gives 0x3000C00), or 0
     * when absent. A kill goal is "monsterId|goal|counterIndex", with the count read from that
     * quest counter.
     */
    public static void updateQuestText() {
        if (questText != null) {
            String text = "";
            if (Mission.missions == null) {
                text = "";
            } else {
                boolean headerAdded = false;
                for (int i = 1; i < Mission.missions.length && Mission.missions[i] != null; i++) {
                    if (Mission.missions[i].status == 1 || Mission.missions[i].status == 99) {
                        if (Mission.missions[i].collectGoal != null && Mission.missions[i].collectGoal.length() > 0) {
                            if (!headerAdded) {
                                text += Strings.get(TextIds.questGoal) + ":";
                                headerAdded = true;
                            }
                            String[] parts = Gfx.split(Mission.missions[i].collectGoal, "|");
                            if (parts.length == 2) {
                                int itemId = Integer.parseInt(parts[0]);
                                String goal = parts[1];
                                String bagKey = String.valueOf(0x3000000 | itemId << 8);
                                if (Bag.items.containsKey(bagKey)) {
                                    Card item = (Card) Bag.items.get(bagKey);
                                    int count = item.getCount();
                                    text += "|" + item.getName() + ":" + count + "/" + goal;
                                } else {
                                    text += "|" + CardData.itemNames[itemId][0] + ":0/" + goal;
                                }
                            }
                        }
                        if (Mission.missions[i].killGoal != null && Mission.missions[i].killGoal.length() > 0) {
                            String[] parts = Gfx.split(Mission.missions[i].killGoal, "|");
                            if (parts.length == 3) {
                                if (!headerAdded) {
                                    text += Strings.get(TextIds.questGoal) + ":|";
                                    headerAdded = true;
                                }
                                int monsterId = Integer.parseInt(parts[0]);
                                String goal = parts[1];
                                short killed = QuestState.counters[Integer.parseInt(parts[2])];
                                text += "|" + CardData.monsterNames[monsterId][0] + ":" + killed + "/" + goal;
                            }
                        }
                    }
                }
            }
            questText.setText(text);
        }
    }

    /**
     * Drags carry action 2. While the guide is up, only drags inside the highlighted area pass.
     */
    @Override
    protected final void pointerDragged(int x, int y) {
        if ((!guideActive || guideAreas[guideStep].contains(x, y)) && !touchBlocked && currentScreen != null && inputEnabled) {
            currentScreen.handleInput(x, y, (byte) 2);
            touchMarker.set(x, y);
        }
    }

    /**
     * Pointer actions are 0 press, 1 release, 2 drag, 3 repeat, 4 exit and 5 hover, as the pointer
     * methods pass them.
     */
    @Override
    public final void handleInput(int x, int y, byte action) {
        switch (state) {
            case 4:
                // With the menu open, touches go to the menu; the close or menu button toggles it
                // on release.
                if (gameMenu.isOpen()) {
                    if ((menuCloseButton.onTouch(x, y, action) || menuButton.onTouch(x, y, action)) && action == 1) {
                        gameMenu.setOpen(!gameMenu.isOpen());
                        menuPanel.setVisible(gameMenu.isOpen());
                        menuCloseButton.setVisible(gameMenu.isOpen());
                    }
                    gameMenu.handleTouch(x, y, action);
                    break;
                }
                // In placement mode a press moves the event actor to the touch, updates target
                // hover, presses key 20480 when the hovered target is the one already selected,
                // places the target and blocks the rest of the gesture.
                if (placementMode) {
                    if (action == 0) {
                        tipLabel.clear();
                        eventActor.x = x << 8;
                        eventActor.y = y << 8;
                        TargetActor.hover(x, y);
                        if (TargetActor.selected == TargetActor.hovered && TargetActor.selected != -1) {
                            pressKey(20480);
                        }
                        TargetActor.place(x, y);
                        touchBlocked = true;
                    }
                    break;
                }
                if (!hudHidden) {
                    if (menuButton != null && menuButton.isVisible() && menuButton.onTouch(x, y, action) && action == 1 && !gameMenu.isOpen()) {
                        if (GameMenu.enabled) {
                            gameMenu.setOpen(!gameMenu.isOpen());
                            menuPanel.setVisible(gameMenu.isOpen());
                            menuCloseButton.setVisible(gameMenu.isOpen());
                        }
                    }
                    if (bagButton.onTouch(x, y, action)) {
                        if (action == 1) {
                            setScreen(12);
                        }
                        break;
                    }
                    if (skillPointButton.isVisible() && skillPointButton.onTouch(x, y, action)) {
                        if (action == 1) {
                            setScreen(37);
                        }
                        break;
                    }
                    // Touches outside the menu area and away from the main panel button, and every
                    // non-release action, go to the combat controls; a release inside the area or
                    // on that button requests state 7.
                    if (!menuArea.contains(x, y) && !mainPanelButton.onTouch(x, y, action) || action != 1) {
                        switch (attackPad.handleTouch(x, y, action)) {
                            case 0:
                                // Attack pad result 0 also presses key 16384, the same key
                                // keyPressed uses to leave the continue prompt.
                                player.doAction((byte) 5);
                                pressKey(16384);
                                break;
                            case 1:
                                player.doAction((byte) 6);
                                break;
                            case 2:
                                player.doAction((byte) 0);
                                break;
                            default:
                                break;
                        }
                        switch (padButtons.handleTouch(x, y, action)) {
                            case 2:
                                player.doAction((byte) 0);
                                break;
                            case 3:
                                player.doAction((byte) 1);
                                break;
                            case 4:
                                player.doAction((byte) 2);
                                break;
                            case 5:
                                player.doAction((byte) 3);
                                break;
                            case 6:
                                player.doAction((byte) 4);
                                break;
                            case 8:
                                player.doAction((byte) 7);
                                break;
                            case 9:
                                player.doAction((byte) 8);
                                break;
                            case 10:
                                player.doAction((byte) 9);
                                break;
                            case 11:
                                player.doAction((byte) 10);
                                break;
                            default:
                                break;
                        }
                        // Quick bar buttons act on release or exit; the switch button ends
                        // handling so the slot buttons are not used in the same touch.
                        if (switchButton.onTouch(x, y, action) && (action == 1 || action == 4)) {
                            switchQuickBar();
                            break;
                        }
                        if (quickButton1.onTouch(x, y, action) && (action == 1 || action == 4)) {
                            useQuickSlot(1);
                        }
                        if (quickButton2.onTouch(x, y, action) && (action == 1 || action == 4)) {
                            useQuickSlot(2);
                        }
                        if (quickButton3.onTouch(x, y, action) && (action == 1 || action == 4)) {
                            useQuickSlot(3);
                        }
                        if (quickButton4.onTouch(x, y, action) && (action == 1 || action == 4)) {
                            useQuickSlot(4);
                        }
                        break;
                    }
                    setScreen(7);
                }
                break;
            case 23:
                // The revive item id is CardData value 66; its bag key is that id shifted left 8
                // with 0x3000000. Using one lowers the count, removes the entry at 0, restores
                // stats[1] to stats[2] and returns to state 4.
                if (reviveButton.onTouch(x, y, action)) {
                    int bagKey = CardData.getValue(66) << 8 | 0x3000000;
                    if (Bag.items.containsKey(String.valueOf(bagKey))) {
                        Card item = (Card) Bag.items.get(String.valueOf(bagKey));
                        int count = item.getCount();
                        item.setCount(count - 1);
                        showTip(Strings.get(TextIds.reviveLeft) + (count - 1) + Strings.get(TextIds.reviveUnit));
                        if (count - 1 <= 0) {
                            Bag.items.remove(String.valueOf(bagKey));
                        }
                        player.stats[1] = player.stats[2];
                        player.setState(25, -1);
                        if (player.anim.frame == 0) {
                            sound.play(SoundPlayer.reviveSound);
                        }
                        setScreen(4);
                        break;
                    }
                    // Without the item, the flag for the failure tip is set when payHandler
                    // exists; otherwise a tip is shown directly.
                    if (payHandler != null) {
                        notifyNoReviveCoin = true;
                        break;
                    }
                    showTip(Strings.get(TextIds.reviveMissing) + "!");
                    break;
                }
                if (buyButton.onTouch(x, y, action)) {
                    notifyNoReviveCoin = false;
                    break;
                }
                // Returning restores health, clears stats[3] and goes to level
                // CardData.config[26][1] at the saved respawn point, losing CardData value 68
                // percent of stats[7]. Example: 2000 with a penalty of 10 loses 200, leaving 1800.
                if (returnButton.onTouch(x, y, action)) {
                    player.stats[1] = player.stats[2];
                    player.setAction(0);
                    player.stats[3] = 0;
                    loadMode = 2;
                    gotoLevel(CardData.config[26][1]);
                    short penalty = CardData.getValue(68);
                    player.stats[7] -= penalty * player.stats[7] / 100;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        // Presses are dropped while payHandler is set and its b() returns true, outside the guide
        // area, while touchBlocked is set, without a screen or while input is off.
        if ((payHandler == null || !payHandler.b()) && (!guideActive || guideAreas[guideStep].contains(x, y)) && !touchBlocked && currentScreen != null && inputEnabled) {
            touchDown = true;
            currentScreen.handleInput(x, y, (byte) 0);
            touchMarker.set(x, y);
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        // While the continue prompt is up only key 16384 is looked at, and it only clears the
        // prompt; other keys are dropped without counting.
        int key = Input.toGameKey(keyCode);
        if (awaitingContinue) {
            if (key == 16384) {
                awaitingContinue = false;
            }
        } else {
            pressCount++;
            lastKeyCode = keyCode;
            pressKey(key);
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
        // During the guide, a release outside the area or on a timed step is dropped before
        // touchBlocked is cleared. A release inside on a tap step advances the guide and is also
        // passed on.
        if (guideActive) {
            if (!guideAreas[guideStep].contains(x, y) || dialogDelayFrames[guideStep] > 0) {
                return;
            }
            nextGuideStep();
        }
        if (!touchBlocked && currentScreen != null && inputEnabled) {
            touchDown = false;
            currentScreen.handleInput(x, y, (byte) 1);
            touchMarker.set(-10, -10);
        }
        // Every release that gets this far ends a blocked gesture.
        touchBlocked = false;
    }

    @Override
    protected final void paint(Graphics g) {
        // Without deviceReady a fixed message is drawn on black and nothing else runs.
        if (!deviceReady) {
            clearScreen(g, 0);
            Gfx.drawString(g, "\u8bf7\u5728\u624b\u673a\u4e0a\u8fd0\u884c\u6e38\u620f", 320, 180, Graphics.HCENTER | Graphics.BASELINE, 0xF5F7D0, 0x444444);
        } else {
            ScreenEffect.frameStart = ScreenEffect.now();
            graphics = g;
            // Set by hideNotify, this shows a prompt instead of the game; no update, screen switch
            // or debug draw runs meanwhile.
            if (awaitingContinue) {
                clearScreen(g, 0);
                Gfx.drawString(g, "\u6309\u4e2d\u95f4\u952e(5\u952e)\u7ee7\u7eed", 320, 180, Graphics.HCENTER | Graphics.BASELINE, 0xF5F7D0, 0x444444);
            } else {
                if (currentScreen == null) {
                    System.out.println("CGame.paint():Current Screen is null");
                }
                if (currentScreen != null) {
                    boolean payBlocking;
                    // Results from payHandler are handled once per frame. c() of 1 applies the
                    // grant chosen by d(), adds points and saves the purchase values; c() of 2
                    // shows the failure tip whose notify flag is set for that d() code.
                    if (payHandler != null) {
                        if (payHandler != null) {
                            if (payHandler.c() == 1) {
                                switch (payHandler.d()) {
                                    case 0:
                                        paidBonus = true;
                                        payPoints += 5;
                                        QuestState.counters[49] = 5;
                                        break;
                                    case 1:
                                        {
                                            firstGiftAvailable = false;
                                            payPoints += 2;
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 2:
                                        {
                                            payPoints += 2;
                                            addGold(50000);
                                            SaveData.save(SlotPanel.currentSlot);
                                            if (StatusPanel.goldField != null) {
                                                StatusPanel.goldField.setText(Integer.toString(player.stats[14]));
                                            }
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 3:
                                        {
                                            payPoints += 2;
                                            for (int i = 0; i < 3; i++) {
                                                player.setLevel(player.stats[19] + 1);
                                            }
                                            SaveData.save(SlotPanel.currentSlot);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 4:
                                        {
                                            payPoints += 3;
                                            MallPanel.levelCapItem.unlock();
                                            SaveData.save(SlotPanel.currentSlot);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 5:
                                        {
                                            payPoints += 2;
                                            short reviveItemId = CardData.getValue(66);
                                            for (int i = 0; i < 4; i++) {
                                                Card reviveItem = Card.create((byte) 1, (short) reviveItemId);
                                                PlayerData.addItem(reviveItem);
                                            }
                                            SaveData.save(SlotPanel.currentSlot);
                                            if (reviveCount != null) {
                                                CardData.getValue(66);
                                                int bagKey = 0x3000000 | CardData.getValue(66) << 8;
                                                int count = Bag.items.containsKey(String.valueOf(bagKey))
                                                        ? ((Card) Bag.items.get(String.valueOf(bagKey))).getCount() : 0;
                                                reviveCount.setText(Integer.toString(count));
                                            }
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 6:
                                        {
                                            vipUnlocked = true;
                                            payPoints += 3;
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 7:
                                        {
                                            payPoints += 2;
                                            for (int i = 0; i < 5; i++) {
                                                Card potion = Card.create((byte) 1, (short) 28);
                                                PlayerData.addItem(potion);
                                            }
                                            SaveData.save(SlotPanel.currentSlot);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 8:
                                        {
                                            payPoints += 2;
                                            player.addSkillPoint();
                                            PotionPanel.pointsField.setText(Integer.toString(player.stats[34]));
                                            SaveData.save(SlotPanel.currentSlot);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 9:
                                        {
                                            payPoints += 3;
                                            player.grantSkillPoints();
                                            PotionPanel.pointsField.setText(Integer.toString(player.stats[34]));
                                            SaveData.save(SlotPanel.currentSlot);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    case 10:
                                        {
                                            payPoints += 3;
                                            MallPanel.skillTree.open(SkillTreePanel.current.getSelection(), null, true);
                                            SkillTreePanel.setUnlocked(true);
                                            Card gift = Card.create((byte) 1, (short) 46);
                                            PlayerData.addItem(gift);
                                            dialogText = "\u606d\u559c\u60a8\u83b7\u5f97#2,26," + (int) CardData.itemIcons[46][0]
                                                    + "#" + CardData.itemNames[46][0];
                                            showTip(dialogText);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // The four purchase values are written in this order after every
                                // granted result.
                                Storage storage = Storage.getInstance();
                                storage.openWrite("DiabloSmall_IGame_PayData");
                                storage.write(paidBonus);
                                storage.write(firstGiftAvailable);
                                storage.write(vipUnlocked);
                                storage.write(payPoints);
                                storage.closeWrite();
                                if (VipPanel.pointsLabel != null) {
                                    VipPanel.pointsLabel.setValue(new StringBuilder(String.valueOf(payPoints)).toString());
                                }
                            } else if (payHandler.c() == 2) {
                                switch (payHandler.d()) {
                                    case 0:
                                        QuestState.counters[49] = 0;
                                        break;
                                    case 2:
                                        if (notifyNoGold) {
                                            showTip("\u91d1\u5e01\u4e0d\u8db3");
                                        }
                                        if (notifyNoMoney) {
                                            showTip("#Equip_Red#\u91d1\u94b1\u4e0d\u8db3!");
                                        }
                                        break;
                                    case 3:
                                        if (notifyLevelCap) {
                                            showTip("  \u60a8\u5df2\u8fbe\u5230\u4e86\u7b49\u7ea7\u4e0a\u9650\n     \u82e5\u60f3\u7ee7\u7eed\u5347\u7ea7\n\u8bf7\u5728\u5546\u57ce\u8d2d\u4e70\u201c\u8d2d\u4e70\u7b49\u7ea7\u4e0a\u9650\u201d");
                                        }
                                        break;
                                    case 5:
                                        if (notifyNoReviveCoin) {
                                            showTip("\u7f3a\u5c11\u590d\u6d3b\u5e01");
                                        }
                                        break;
                                    case 8:
                                        if (notifyNoSkillPoint) {
                                            showTip("\u6280\u80fd\u5347\u7ea7\u5931\u8d25,\u6280\u80fd\u70b9\u4e0d\u8db3!");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // While this returns true, the current screen renders but does not update.
                        payBlocking = payHandler.a();
                    } else {
                        payBlocking = false;
                    }
                    // A timed guide step advances once guideTimer reaches its delay frames.
                    if (guideActive && dialogDelayFrames[guideStep] > 0 && ++guideTimer >= dialogDelayFrames[guideStep]) {
                        nextGuideStep();
                    }
                    // The previous shake offset is undone first, so translations do not add up; a
                    // new offset is Gfx.random(0, 2 times the strength) minus the strength,
                    // centred on zero. When the shake ends only the undo runs.
                    if (shakeTimer > 0) {
                        shakeTimer--;
                        if (offsetX != 0) {
                            g.translate(-offsetX, 0);
                            offsetX = 0;
                        }
                        if (offsetY != 0) {
                            g.translate(0, -offsetY);
                            offsetY = 0;
                        }
                        if (shakeX > 0) {
                            offsetX = Gfx.random(0, shakeX << 1) - shakeX;
                        }
                        if (shakeY > 0) {
                            offsetY = Gfx.random(0, shakeY << 1) - shakeY;
                        }
                        g.translate(offsetX, offsetY);
                    } else {
                        if (offsetX != 0) {
                            g.translate(-offsetX, 0);
                            offsetX = 0;
                        }
                        if (offsetY != 0) {
                            g.translate(0, -offsetY);
                            offsetY = 0;
                        }
                    }
                    if (!payBlocking) {
                        currentScreen.update();
                    }
                    currentScreen.render(g);
                    // A notice that has arrived is hidden once its timer has passed zero; with
                    // time left it waits 15 frames, then is sent back and its bounds moved off the
                    // left edge.
                    if (noticeLabel != null && noticeLabel.isVisible()) {
                        if (noticeLabel.isArrived() && noticeLabel.timer.remaining() < 0) {
                            messageFrames = 0;
                            noticeLabel.setVisible(false);
                        }
                        if (noticeLabel.isArrived() && noticeLabel.timer.remaining() > 0 && ++messageFrames == 15) {
                            messageFrames = 0;
                            noticeLabel.moveTo(noticeLabel.bounds, 3);
                            noticeLabel.bounds.set(-noticeLabel.width, GameCanvas.HEIGHT - noticeLabel.height, noticeLabel.width, noticeLabel.height);
                        }
                    }
                    if (noticeLabel != null) {
                        noticeLabel.draw(g);
                    }
                    if (bannerPanel != null) {
                        bannerPanelTween.update();
                        bannerLabelTween.update();
                        bannerPanel.draw(g);
                    }
                    if (bannerLabel != null) {
                        bannerLabel.draw(g);
                    }
                    if (tipPanelTween != null) {
                        tipPanelTween.update();
                    }
                    if (tipLabelTween != null) {
                        tipLabelTween.update();
                    }
                    if (tipPanel != null) {
                        tipPanel.draw(g);
                    }
                    if (tipText != null) {
                        // The tip text draws in a dark colour and the shared font colour is
                        // restored afterwards so other labels keep theirs.
                        int color = TextLabel.font.getColor();
                        TextLabel.font.setColor(0x333333);
                        tipText.draw(g);
                        TextLabel.font.setColor(color);
                    }
                    effectPool.update();
                    effectPool.draw(g);
                    // Each change in the seconds field counts as one second, so a stall longer
                    // than a second still adds only one. The memory log runs on every fifth
                    // counted second.
                    if ((secondNow = Calendar.getInstance(timeZone).get(Calendar.SECOND)) != lastSecond) {
                        // Stats.increment runs on each counted second when stats exists.
                        lastSecond = secondNow;
                        secondsElapsed++;
                        if (stats != null) {
                            Stats.increment(Stats.timeStat);
                        }
                        playSeconds++;
                        if (secondsElapsed % 5 == 0) {
                            logMemory();
                        }
                    }
                    // Input.endFrame runs after the screen's update and render, so both see the
                    // same frame's input.
                    Input.endFrame();
                    if (guideActive) {
                        // 引导时遮暗高亮区域以外的部分
                        g.fillTranslucentRect(0, 0, GameCanvas.WIDTH, guideAreas[guideStep].getY(), 0x85000000);
                        // The four rectangles cover the canvas above, below, left and right of the
                        // highlighted area, leaving it undimmed; the arrow, layout widgets and
                        // guide label are drawn after, so they stay bright.
                        g.fillTranslucentRect(0, guideAreas[guideStep].getHeight() + guideAreas[guideStep].getY(), GameCanvas.WIDTH,
                                GameCanvas.HEIGHT - guideAreas[guideStep].getY() - guideAreas[guideStep].getHeight(), 0x85000000);
                        g.fillTranslucentRect(0, guideAreas[guideStep].getY(), guideAreas[guideStep].getX(), guideAreas[guideStep].getHeight(), 0x85000000);
                        g.fillTranslucentRect(guideAreas[guideStep].getX() + guideAreas[guideStep].getWidth(), guideAreas[guideStep].getY(),
                                GameCanvas.WIDTH - guideAreas[guideStep].getX() - guideAreas[guideStep].getWidth(), guideAreas[guideStep].getHeight(),
                                0x85000000);
                        if (guideArrow != null) {
                            guideArrow.draw(g);
                        }
                        Layouter.draw(g);
                        guideLabel.draw(g);
                    }
                }
                // A state change swaps screens here, between frames: the old screen exits, the
                // banner is hidden and the new screen is built and entered, and only then is input
                // turned back on.
                if (lastState != state) {
                    lastState = state;
                    if (currentScreen != null) {
                        currentScreen.exit();
                        currentScreen = null;
                    }
                    byte next = (byte) state;
                    Diablo3_Small_ad.instance.hideBanner();
                    Screen screen = null;
                    switch (next) {
                        case 0:
                            screen = new MainMenuScreen();
                            break;
                        case 2:
                            screen = new ExtrasMenuScreen();
                            break;
                        case 3:
                            screen = new LoadingScreen();
                            break;
                        case 7:
                            // States 7, 12 and 37 share AdTracker.count; an ad is shown when the
                            // count is a multiple of 8 before it is raised. Example: at 8 an ad
                            // shows and the count becomes 9, so the next ad comes at 16.
                            if (AdTracker.count % 8 == 0) {
                                Diablo3_Small_ad.showAd();
                            }
                            AdTracker.count++;
                            screen = new GameScreen(0);
                            break;
                        case 9:
                            screen = new CreditsScreen();
                            break;
                        case 10:
                            screen = new HelpScreen();
                            break;
                        case 12:
                            if (AdTracker.count % 8 == 0) {
                                Diablo3_Small_ad.showAd();
                            }
                            AdTracker.count++;
                            screen = new GameScreen(100);
                            break;
                        case 13:
                            screen = new GameScreen(101);
                            break;
                        case 14:
                            screen = new GameScreen(104);
                            break;
                        case 15:
                            screen = new GameScreen(103);
                            break;
                        case 16:
                            screen = new GameScreen(102);
                            break;
                        case 17:
                            screen = new LogoScreen();
                            break;
                        case 21:
                            screen = new CreditsScreen();
                            break;
                        case 22:
                            screen = new SoundPromptScreen();
                            break;
                        case 31:
                            screen = new GameScreen(105);
                            break;
                        case 32:
                            screen = new GameScreen(36);
                            break;
                        case 33:
                            screen = new GameScreen(106);
                            break;
                        case 34:
                            screen = new GameScreen(107);
                            break;
                        case 37:
                            if (AdTracker.count % 8 == 0) {
                                Diablo3_Small_ad.showAd();
                            }
                            AdTracker.count++;
                            screen = new GameScreen(2);
                            break;
                        case 38:
                            screen = new GameScreen(45);
                            break;
                        case 39:
                            screen = new GameScreen(46);
                            break;
                        case 40:
                            screen = new GameScreen(108);
                            break;
                        case 41:
                            screen = new GameScreen(109);
                            break;
                        case 101:
                            screen = new LevelEndScreen();
                            break;
                        // States without their own class, such as 4 and 23, use this object as the
                        // screen. Its update, render, enter and handleInput all switch on state.
                        default:
                            // instance is set in the constructor, so this branch returns this
                            // object for any state without a case.
                            if (instance != null) {
                                screen = instance;
                            }
                            break;
                    }
                    currentScreen = screen;
                    if (screen == null) {
                        System.out.println("current screen is null, plz check ScreenFactory Class");
                    }
                    if (currentScreen != null) {
                        currentScreen.enter();
                    }
                    inputEnabled = true;
                }
                // Debug output is drawn last, on top of everything.
                Debug.draw(g);
            }
        }
    }

    @Override
    protected final void pointerHover(int x, int y) {
        // Hover carries action 5 and is ignored while the guide is up.
        if (!guideActive && currentScreen != null && inputEnabled) {
            currentScreen.handleInput(x, y, (byte) 5);
            touchMarker.set(x, y);
        }
    }

    @Override
    public final void render(Graphics g) {
        switch (state) {
            // After the game frame, the level intro panel starts counting once it has arrived at x
            // 0; on the tenth count its bounds jump to the canvas width and it is given a move to
            // x 100, and it is hidden when it has arrived at x equal to the canvas width.
            case 4:
                drawEnabled = true;
                drawGame(g);
                if (introPanel != null) {
                    if (introPanel.isArrived() && introPanel.bounds.getX() == 0) {
                        introAnimating = true;
                    }
                    if (introAnimating && introTicks != 10 && ++introTicks == 10) {
                        introPanel.bounds.set(GameCanvas.WIDTH, 50, introPanel.bounds.getWidth(), introPanel.bounds.getHeight());
                        introPanel.moveTo((short) 100, (short) 50, introPanel.bounds.getWidth(), introPanel.bounds.getHeight(), 7);
                    }
                    if (introTicks == 10 && introPanel.isArrived() && introPanel.bounds.getX() == GameCanvas.WIDTH) {
                        introPanel.setVisible(false);
                    }
                    introPanel.draw(g);
                }
                if (questPanel != null) {
                    questPanel.draw(g);
                }
                // The quest label is drawn in a dark colour and the label colour restored
                // afterwards.
                if (questLabel != null) {
                    font.setColor(0x333333);
                    questLabel.draw(g);
                    resetLabelColor();
                }
                menuPanel.draw(g);
                gameMenu.draw(g);
                menuCloseButton.draw(g);
                if (tipLabel != null) {
                    tipLabel.draw(g);
                }
                // Quick bar, buttons and pads are hidden with the HUD, in placement mode or while
                // hudHidden is set; only the page shown is drawn.
                if (!placementMode && !hudHidden) {
                    if (quickBarPage == 0) {
                        quickSlot1.draw(g);
                        quickSlot2.draw(g);
                        quickSlot3.draw(g);
                        quickSlot4.draw(g);
                    } else {
                        altQuickSlot1.draw(g);
                        altQuickSlot2.draw(g);
                        altQuickSlot3.draw(g);
                        altQuickSlot4.draw(g);
                    }
                    quickButton1.draw(g);
                    quickButton2.draw(g);
                    quickButton3.draw(g);
                    quickButton4.draw(g);
                    switchButton.draw(g);
                    padButtons.draw(g);
                    attackPad.draw(g);
                }
                break;
            case 23:
                {
                    // The player is turned to direction 4 before the scene is drawn under the
                    // revive panel.
                    player.setDirection(4);
                    // Theme.tables is shared, so the level tables are swapped in only for
                    // drawScene and the previous tables are restored afterwards.
                    AnimTable[] savedTables = Theme.tables;
                    Theme.tables = GameData.animationTables;
                    drawScene(g);
                    Theme.tables = savedTables;
                    // The overlay keeps alpha 0xA5 and places fadeAlpha in bits 16 to 23:
                    // fadeAlpha 100 gives 0xA5640000.
                    Gfx.fillRect(g, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0xa5000000 | fadeAlpha << 16);
                    if (revivePanel != null) {
                        revivePanel.draw(g);
                        reviveButton.draw(g);
                        buyButton.draw(g);
                        returnButton.draw(g);
                        reviveInfo.draw(g);
                        reviveTitle.draw(g);
                        reviveCount.draw(g);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Clears the released key's bits and the last key code.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        int key = Input.toGameKey(keyCode);
        lastKeyCode = 0;
        releaseKeys(key);
    }

    @Override
    protected final void pointerRepeated(int x, int y) {
        // Repeats carry action 3 and are ignored while the guide is up.
        if (!guideActive && currentScreen != null && inputEnabled) {
            currentScreen.handleInput(x, y, (byte) 3);
            touchMarker.set(x, y);
        }
    }

    @Override
    public final void pointerExited(int x, int y) {
        // Exits carry action 4 and move the touch marker off the canvas.
        if (!guideActive && currentScreen != null && inputEnabled) {
            currentScreen.handleInput(x, y, (byte) 4);
            touchMarker.set(-10, -10);
        }
    }

    @Override
    protected final void hideNotify() {
        // Settings are saved and sound paused first; awaitingContinue stops run's exit path from
        // calling exitGame.
        saveConfig();
        if (sound != null) {
            sound.pause();
        }
        awaitingContinue = true;
        // Clearing gameThread lets showNotify start a fresh thread. The old loop ends when it next
        // checks running or finds that it is no longer gameThread.
        if (gameThread != null) {
            Diablo3_Small_ad.instance.hideBanner();
            running = false;
            gameThread = null;
        }
    }

    @Override
    protected final void showNotify() {
        // A new thread is started only when hideNotify has cleared the old one.
        running = true;
        awaitingContinue = false;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
            if (currentScreen == this) {
                resumed = true;
            }
        }
        // Keys held across the pause are dropped, then sound resumes.
        Input.reset();
        if (sound != null) {
            sound.resume();
        }
    }

    @Override
    public final void run() {
        // The loop ends when running is cleared or another thread becomes gameThread. An exception
        // is logged and also ends it, but with running still true exitGame is not called.
        nextFrameTime = System.currentTimeMillis();
        try {
            while (running && gameThread == Thread.currentThread()) {
                previousFrameTime = frameTime;
                // The frame's end time is 65 ms from now; serviceRepaints runs the paint, then the
                // thread yields until that time, so a frame that takes longer starts the next at
                // once.
                frameTime = nextFrameTime = System.currentTimeMillis() + 65L;
                if (stats != null && bannerLabel != null) {
                    Stats.refresh();
                }
                if (player != null && lastGold != player.stats[14] && stats != null) {
                    Stats.submit(Stats.goldStat, player.stats[14]);
                }
                serviceRepaints();
                currentTime = System.currentTimeMillis();
                while (nextFrameTime > currentTime) {
                    Thread.yield();
                    currentTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            Log.i("CGame_Run", e.toString());
        }
        // Exits the game only when the loop stopped because running was cleared and no pause is
        // pending.
        if (!running && !awaitingContinue) {
            exitGame();
        }
    }

    @Override
    public final void update() {
        switch (state) {
            case 4:
                {
                    // Centres the view on the player's screen position, pixel coordinates minus
                    // the scroll.
                    instance.setViewCenter((player.x >> 8) - Camera.scrollX, (player.y >> 8) - Camera.scrollY);
                    // Rage sets the fire: rate is rage / 5 + 1 and the interval drops from 6 to 2
                    // in pairs of that value. Example: rage 17 gives 4, interval 5 and rate 4. At
                    // a value above 10 the interval keeps its last setting; rage 0 stops emission.
                    int rage = PlayerData.rage;
                    if (rage == 0) {
                        fireEmitter.rate = 0;
                    } else {
                        switch (rage / 5 + 1) {
                            case 1:
                            case 2:
                                fireEmitter.interval = 6;
                                break;
                            case 3:
                            case 4:
                                fireEmitter.interval = 5;
                                break;
                            case 5:
                            case 6:
                                fireEmitter.interval = 4;
                                break;
                            case 7:
                            case 8:
                                fireEmitter.interval = 3;
                                break;
                            case 9:
                            case 10:
                                fireEmitter.interval = 2;
                                break;
                            default:
                                break;
                        }
                        fireEmitter.rate = rage / 5 + 1;
                    }
                    fireEmitter.area.set((player.x >> 8) - 20, (player.y >> 8) - 50, 40, 50);
                    // A tip starts on even play-time minutes within the hour, not minute 0, when
                    // none is scrolling and the minute differs from lastTipMinute. Example: 250
                    // seconds is minute 4, starting a tip once.
                    if (tipsEnabled) {
                        int hours = playSeconds / 3600;
                        int minutes = (playSeconds - hours * 3600) / 60;
                        if (minutes != 0 && minutes % 2 == 0 && !tipScrolling && lastTipMinute != minutes) {
                            lastTipMinute = (short) minutes;
                            if (tipArea == null) {
                                tipArea = new Bounds(Layout.get(38, 7));
                            }
                            tipScrolling = true;
                            tipOffset = 0;
                            tipIndex = (short) Gfx.random(0, GameData.tips.length - 1);
                            tipX = GameCanvas.WIDTH;
                            tipWidth = (short) font.stringWidth(GameData.tips[tipIndex]);
                        }
                    }
                    // The drop appears 90 to 120 pixels right of the player, fixed point shifted
                    // left by 8, and its animation loop is set to 8.
                    if (!QuestState.eventBusy && dropDelay > 0 && dropEnabled && --dropDelay == 0 && dropActorType != -1) {
                        dropDelay = -1;
                        Renderable.spawn(dropActorType, player.x + (Gfx.random(90, 120) << 8), player.y, true).anim.setLoop(8);
                    }
                    menu: {
                        // Key 16 opens the menu when allowed; key 16 or 8192 closes an open menu
                        // and ends this update.
                        if (!gameMenu.isOpen() && Input.isPressed(16)) {
                            if (GameMenu.enabled) {
                                gameMenu.setOpen(!gameMenu.isOpen());
                                menuPanel.setVisible(gameMenu.isOpen());
                                menuCloseButton.setVisible(gameMenu.isOpen());
                                break menu;
                            }
                        }
                        if (gameMenu.isOpen() && (Input.isPressed(16) || Input.isPressed(8192))) {
                            gameMenu.setOpen(!gameMenu.isOpen());
                            menuPanel.setVisible(gameMenu.isOpen());
                            menuCloseButton.setVisible(gameMenu.isOpen());
                            break;
                        }
                    }
                    // While the menu is open only the menu updates; the world waits.
                    if (gameMenu.isOpen() && GameMenu.enabled) {
                        gameMenu.update();
                        break;
                    }
                    boolean inScript = scriptId >= 0;
                    updateWorld();
                    Effects.update();
                    // Key 4096 during a script whose target has property 16399 of 0 runs world
                    // updates until the script ends, all within this frame.
                    if (scriptTarget != null && scriptTarget.getProperty(16399) == 0 && inScript && Input.isPressed(4096)) {
                        while (scriptId >= 0 && scriptStep >= 0) {
                            updateWorld();
                        }
                    }
                    SkillBook.update();
                    // Bars take their values after the world update; with QuestState.fullMana set,
                    // stats[3] is topped up to stats[4] first.
                    hpBar.setValue(player.stats[1], player.stats[2]);
                    if (QuestState.fullMana) {
                        player.stats[3] = player.stats[4];
                    }
                    mpBar.setValue(player.stats[3], player.stats[4]);
                    questPanelTween.update();
                    questLabelTween.update();
                    // finishTimer keeps counting past 60, so the state change happens once.
                    if (autoFinish && ++finishTimer == 60) {
                        setScreen(34);
                    }
                    // 金币校验值不符时退出游戏
                    if (goldMarkA == player.stats[14] + 38 && goldMarkB == player.stats[14] + 99) {
                        break;
                    }
                    // Reached only when the gold marks no longer match stats[14] plus 38 and plus
                    // 99.
                    exitGame();
                    break;
                }
            case 19:
                updateCutscene();
                break;
            case 23:
                // The revive fade rises one step per update and stops at 255.
                if (++fadeAlpha > 255) {
                    fadeAlpha = 255;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void exit() {
    }

    @Override
    public final void enter() {
        switch (state) {
            case 4:
                // Entering play points the shared tables at the level's and shows the banner
                // unless in placement mode.
                Theme.tables = GameData.animationTables;
                if (!placementMode) {
                    Diablo3_Small_ad.instance.showBanner();
                }
                break;
            case 23:
                // Revive widgets are made on first entry and reused; the revive item count is read
                // from the bag each time and button states reset to 0.
                fadeAlpha = 0;
                if (revivePanel == null) {
                    revivePanel = new Follower(42, 1);
                }
                if (reviveCount == null) {
                    reviveCount = new NumberField(42, 6, smallNumFont, 0);
                    int bagKey = 0x3000000 | CardData.getValue(66) << 8;
                    int count = Bag.items.containsKey(String.valueOf(bagKey))
                            ? ((Card) Bag.items.get(String.valueOf(bagKey))).getCount() : 0;
                    reviveCount.setText(Integer.toString(count));
                } else {
                    int bagKey = 0x3000000 | CardData.getValue(66) << 8;
                    int count = Bag.items.containsKey(String.valueOf(bagKey))
                            ? ((Card) Bag.items.get(String.valueOf(bagKey))).getCount() : 0;
                    reviveCount.setText(Integer.toString(count));
                }
                if (reviveButton == null) {
                    reviveButton = new MapTile(42, 2, '\0');
                    reviveButton.setClickSound(SoundPlayer.clickSound);
                } else {
                    reviveButton.state = 0;
                }
                if (buyButton == null) {
                    buyButton = new MapTile(42, 3, '\0');
                    buyButton.setClickSound(SoundPlayer.clickSound);
                } else {
                    buyButton.state = 0;
                }
                if (returnButton == null) {
                    returnButton = new MapTile(42, 4, '\0');
                    returnButton.setClickSound(SoundPlayer.clickSound);
                } else {
                    returnButton.state = 0;
                }
                if (reviveInfo == null) {
                    reviveInfo = new Follower(42, 7);
                }
                if (reviveTitle == null) {
                    reviveTitle = new Follower(42, 5);
                }
                if (reviveLabel == null) {
                    reviveLabel = new TextLabel(42, 4, 3);
                }
                reviveLabel.color = 0xC0A482;
                reviveLabel.setVisible(false);
                break;
            default:
                break;
        }
    }

    public final void resetSession() {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.HOUR is the 12-hour clock, 0 to 11.
        startHour = now.get(Calendar.HOUR);
        // Session counters and the finish countdown start again from 0, and the current tab is
        // remembered.
        startMinute = now.get(Calendar.MINUTE);
        startSecond = now.get(Calendar.SECOND);
        bestCombo = 0;
        prevBestCombo = 0;
        initialPanelTab = panelTabIndex;
        autoFinish = false;
        finishTimer = 0;
        playSeconds = 0;
    }
}
