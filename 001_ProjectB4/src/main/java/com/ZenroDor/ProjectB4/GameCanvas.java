package com.ZenroDor.ProjectB4;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable, Collidable {
	/**
	 * Renaming either store leaves existing saves and options unread.
	 */
	private static final String STATUS_STORE_NAME = "KatDOOM_GameStatus";
	private static final String OPTIONS_STORE_NAME = "KatDOOM_GameOptions";
	private static final String NEED_KEY_MESSAGE[] = { "你需要钥匙", "打开这个门!" };
	private static final String KEY_FOUND_MESSAGE[] = { "你找到了一把钥匙." };
	private static final String POTION_FOUND_MESSAGE[] = { "你找到一瓶回复剂." };
	public static final byte MAP_SIZE = 40;
	/**
	 * The map is square, so this is 40 * 40 = 1600 cells. A map file is read as exactly this many
	 * bytes in row-major order, and the saved map record has the same length.
	 */
	public static final short MAP_CELL_COUNT = MAP_SIZE * MAP_SIZE;
	public static final byte SCROLL_BACK = 0;
	public static final byte SCROLL_FORWARD = 1;
	public static final byte CAMERA_IDLE = 0;
	public static final byte CAMERA_MOVE = 1;
	/** Half second in milliseconds. */
	public static final long HALF_SECOND_MS = 500L;
	/** One second in milliseconds. */
	public static final long MESSAGE_DELAY_MS = 1000L;
	/** Minimum duration of a fight frame in milliseconds. */
	public static final long FRAME_DELAY_MS = 400L;
	/** Speed given to the camera. */
	public static final byte CAMERA_SPEED = 5;
	/** Horizontal step of the player in a fight. */
	public static final byte PAN_STEP = 5;
	/*
	 * ======================================================================== Game world rules.
	 * ======================================================================== Map values.
	 */
	/** An empty map cell. */
	public static final byte CELL_EMPTY = 0;
	/** A map cell that represents a wall. */
	public static final byte CELL_WALL = 1;
	/** A locked door. Requires a key to open. */
	public static final byte CELL_LOCKED_DOOR = 2;
	/** A potion. Restores energy when collected by the player. */
	public static final byte CELL_POTION = 3;
	/** A monster. Meeting it starts a fight. */
	public static final byte CELL_STAIRS_A = 4;
	/** A key. Opens a Locked Door when met by the player. */
	public static final byte CELL_KEY = 5;
	/** A monster. Meeting it starts a fight. */
	public static final byte CELL_STAIRS_B = 6;
	/** Exit door. */
	public static final byte CELL_EXIT = 7;
	/** A monster. Meeting it starts a fight. */
	public static final byte CELL_STAIRS_C = 8;
	/** The player. */
	public static final byte CELL_PLAYER = 127;
	/* Cardinal points. */
	public static final byte DIR_NORTH = 0;
	public static final byte DIR_WEST = 1;
	public static final byte DIR_SOUTH = 2;
	public static final byte DIR_EAST = 3;
	/** Vertical offset applied to the forward view images. */
	public static final short SPRITE_Y_OFFSET = 28;
	public static final short VIEW_WIDTH = 120;
	public static final short VIEW_HEIGHT = 120;
	private static final short ZERO_OFFSET = 0;
	private static final short FLOOR_Y = 81;
	/*
	 * ======================================================================== Resources.
	 * ======================================================================== Forward view images.
	 */
	// Layout of wall, object and door images
	static final short[][] wallPositions = { { ZERO_OFFSET, 76 }, { 105, 76 }, { 8, 76 }, { 73, 76 }, { 42, 76 },
			{ ZERO_OFFSET, 71 }, { 77, 71 }, { 34, 71 }, { ZERO_OFFSET, 54 }, { 86, 54 }, { 8, 54 }, { ZERO_OFFSET, 49 },
			{ 111, 49 } };

	static final short[][] objectPositions = { { ZERO_OFFSET, 96 }, { 112, 96 }, { 23, 96 }, { 82, 96 }, { 52, 96 },
			{ 8, 99 }, { 91, 99 }, { 49, 99 }, { ZERO_OFFSET, 107 }, { 112, 107 }, { 42, 107 } };

	static final short[][] doorPositions = { { ZERO_OFFSET, 78 }, { 99, 78 }, { 15, 78 }, { 77, 78 }, { 45, 78 },
			{ ZERO_OFFSET, 74 }, { 86, 74 }, { 39, 74 }, { ZERO_OFFSET, 66 }, { 112, 66 }, { 25, 66 } };
	/* Tiled sprites. */
	static AnimatedImage mazeSprite;
	static AnimatedImage fightSprite;
	static AnimatedImage fightBgSprite;
	AnimatedImage splashSprite;
	AnimatedImage skySprite;
	AnimatedImage floorSprite;
	/* Wall images. */
	private static Image wallImages[];
	/* Map image. */
	private static Image mapBuffer;
	/* Forward view object images. */
	private static Image objectImages[];
	/** Monster right pointing images. */
	public static Image monsterRightImages[];
	/** Monster left pointing images. */
	public static Image monsterLeftImages[];
	/** Fireball. */
	public static Image fireballImage;
	public static Image fireball2Image;
	/** Player right pointing images. */
	public static Image playerRightImages[];
	/** Player left pointing images. */
	public static Image playerLeftImages[];
	/** Forward view door images. */
	private static Image doorImages[];
	/* Map state. */
	/** The game map. */
	private static byte mapCells[][];
	/** Neighboring visible map cells. */
	private static int neighborIndices[];
	/** Horizontal offset of the view on screen. */
	public static int originX;
	/** Vertical offset of the view on screen. */
	public static int originY;
	private static byte currentMapIndex;
	private static byte facing;
	private static byte health;
	private static byte keyCount;
	private static byte playerX;
	private static byte playerY;
	/** Horizontal, single unit step away from the player. */
	private static byte stepDx;
	/** Vertical, single unit step away from the player. */
	private static byte stepDy;
	/** Small font. */
	private static Font smallFont;
	/* Animations. */
	/** Currently selected animation. */
	public static Animation currentAnim;
	/** Player right pointing animation. */
	public static Animation playerRightAnim;
	/** Player left pointing animation. */
	public static Animation playerLeftAnim;
	/** Camera tracks actor movement. */
	public static SpritePool camera;
	/** Camera state. */
	public static byte cameraState;
	/** Time of last camera motion. */
	public static long lastCameraTime;
	/** Scrolling state. */
	public static byte scrollState;
	/** Scrolling start time. */
	public static long scrollStartTime;
	/* Messages. */
	private static String messageLines[];
	private static String loadingText;
	public static boolean messageVisible;
	public static boolean loadingVisible;
	/** Time message requested to be shown. */
	public static long messageStartTime;
	/** Delay the message is visible. */
	private static long messageDuration;
	/* Miscellaneous. */
	/** Default font. */
	private static Font defaultFont;
	private static byte tileSize;
	public static boolean mapRendered;
	/* Threads. */
	/** Game thread */
	public static Thread gameThread;
	public static long pauseStartTime;
	public static long resumeStartTime;
	public static long gameStartTime;
	public static String statusText;
	/* Frames. */
	/** Start time of current frame. */
	public static long frameStartTime;
	/* Records. */
	/** Game options. */
	public static GameOptions options;
	/** Scene Manager. */
	public static SceneManager sceneManager;
	/* Actors. */
	/** The hero. */
	public static FallingScene hero;
	/** The goblin monster */
	public static SlidingScene goblin;
	/** Brute monster */
	public static Wanderer brute;
	/** Actor met in the current fight. */
	public static Monster currentActor;
	/** Map cell type that selected the current actor. */
	public static byte currentMapId;
	/* Screen. */
	/** Screen width. */
	public static int screenWidth;
	/** Screen height. */
	public static int screenHeight;
	/* Random generator. */
	private static Random random;
	private int loadedMapIndex;
	/**
	 * A value of 1 means the map can be loaded. Maps 0 and 1 start unlocked, and the array length
	 * limits map indices to 0..4.
	 */
	private int[] mapUnlocked = { 1, 1, 0, 0, 0 };
	private boolean gameOverEnabled = true;

	/* Music. */
	public MusicPlayer bgMusic = null;
	public MusicPlayer deathMusic = null;

	static byte musicState[] = new byte[2];
	private boolean fightMusicOn = false;
	private boolean fightMusicWasOn = false;

	public GameCanvas() {
		// Initialize the fonts.
		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// Initialize the map.
		mapCells = new byte[MAP_SIZE][MAP_SIZE];
		// Load the game options.
		options = new GameOptions();
		// options must exist before this call, because loadOptions writes into its fields.
		this.loadOptions();
		messageVisible = false;
		loadingVisible = false;
		// There are 13 slots, one for each entry in wallPositions and wallImages.
		neighborIndices = new int[13];
		// Game must run in fullscreen mode.
		setFullScreenMode(true);
		// Screen dimensions.
		screenWidth = 176;
		screenHeight = 204;
		// This is the map tile size in pixels. For example, min(176, 120) / 40 = 3.
		tileSize = (byte) (Math.min(getWidth(), VIEW_WIDTH) / MAP_SIZE);
		// Initialize the map image.
		mapBuffer = Image.createImage(176, 208);
		// screenWidth and screenHeight are set above because clearMapBuffer fills exactly that
		// area. The buffer itself is 176x208, so its last 4 rows are not filled here.
		clearMapBuffer();
		// Create the camera.
		camera = new SpritePool(this, CAMERA_SPEED);
		// Seed the random number generator.
		random = new Random();
		// Create the scene manager.
		sceneManager = new SceneManager();
		// Create main game thread.
		gameThread = new Thread(this);
		System.out.println(screenWidth + "     " + screenHeight);
		// Center the view on the screen.
		GameCanvas.originX = (screenWidth - VIEW_WIDTH) / 2;

		GameCanvas.originY = (screenHeight - VIEW_HEIGHT) / 2;

		String bgMidi = "/bg.mid";
		String deathMidi = "/death.mid";
		bgMusic = new MusicPlayer(bgMidi);
		deathMusic = new MusicPlayer(deathMidi);

		// Music is on.
		musicState[0] = musicState[1] = 1;

		if (bgMusic != null)
			bgMusic.play();
	}

	public static byte randomBelow(byte maxValue) {
		// maxValue must be non-zero, or the remainder throws ArithmeticException.
		return (byte) (Math.abs(random.nextInt()) % maxValue);
	}

	public static int sign(int value) {
		if (value < 0) {
			return -1;
		} else {
			return (value == 0) ? 0 : 1;
		}
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// The comparisons use >=, so rectangles that only touch count as overlapping. For example,
		// x1 = 0 with w1 = 10 overlaps x2 = 10.
		return (x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1);
	}

	public static void showMessage(String[] lines, long delay) {
		messageLines = lines;
		messageVisible = true;
		messageStartTime = System.currentTimeMillis();
		messageDuration = delay;
	}

	/*
	 * ======================================================================== Map. ========================================================================
	 */
	protected static void loadTileImages() throws IOException {
		// Each image set loads only once. Images are shared where the arrays hold the same
		// reference, such as object slots 2-4.
		if (wallImages == null) {
			wallImages = new Image[13];
			wallImages[0] = Image.createImage("/Wall0.png");
			wallImages[1] = Image.createImage("/Wall1.png");
			wallImages[2] = Image.createImage("/Wall2.png");
			wallImages[3] = Image.createImage("/Wall3.png");
			wallImages[4] = Image.createImage("/Wall4.png");
			wallImages[5] = Image.createImage("/Wall5.png");
			wallImages[6] = Image.createImage("/Wall6.png");
			wallImages[7] = Image.createImage("/Wall7.png");
			wallImages[8] = Image.createImage("/Wall8.png");
			wallImages[9] = Image.createImage("/Wall9.png");
			wallImages[10] = Image.createImage("/Wall10.png");
			wallImages[11] = Image.createImage("/Wall11.png");
			wallImages[12] = Image.createImage("/Wall12.png");
		}
		if (objectImages == null) {
			objectImages = new Image[11];
			objectImages[0] = Image.createImage("/Obj0.png");
			objectImages[1] = Image.createImage("/Obj1.png");
			objectImages[2] = objectImages[3] = objectImages[4] = Image
					.createImage("/Obj2.png");
			objectImages[5] = objectImages[6] = objectImages[7] = Image
					.createImage("/Obj5.png");
			objectImages[8] = Image.createImage("/Obj8.png");
			objectImages[9] = Image.createImage("/Obj9.png");
			objectImages[10] = Image.createImage("/Obj10.png");
		}

		if (doorImages == null) {
			doorImages = new Image[11];
			doorImages[0] = doorImages[1] = Image.createImage("/Door0.png");
			doorImages[2] = doorImages[3] = Image.createImage("/Door2.png");
			doorImages[4] = Image.createImage("/Door4.png");
			doorImages[5] = doorImages[6] = Image.createImage("/Door5.png");
			doorImages[7] = Image.createImage("/Door7.png");
			doorImages[8] = doorImages[9] = Image.createImage("/Door8.png");
			doorImages[10] = Image.createImage("/Door10.png");
		}
	}

	/**
	 * Loads the sprite images.
	 */
	protected static void loadSpriteImages() throws IOException {
		if (fireballImage == null) {
			fireballImage = Image.createImage("/fireball.png");
			System.out.println("fireballImage");
		}

		if (fireball2Image == null) {
			fireball2Image = Image.createImage("/fireball2.png");
		}

		if (playerRightImages == null) {
			playerRightImages = new Image[2];
			playerRightImages[0] = Image.createImage("/player_00_right.png");
			playerRightImages[1] = Image.createImage("/player_01_right.png");
		}

		if (playerLeftImages == null) {
			playerLeftImages = new Image[2];
			playerLeftImages[0] = Image.createImage("/player_00_left.png");
			playerLeftImages[1] = Image.createImage("/player_01_left.png");
		}

		if (monsterRightImages == null) {
			monsterRightImages = new Image[6];
			monsterRightImages[0] = Image.createImage("/m01_00_right.png");
			monsterRightImages[1] = Image.createImage("/m01_01_right.png");
			monsterRightImages[2] = Image.createImage("/m02_00_right.png");
			monsterRightImages[3] = Image.createImage("/m02_01_right.png");
			monsterRightImages[4] = Image.createImage("/m03_00_right.png");
			monsterRightImages[5] = Image.createImage("/m03_01_right.png");
		}

		if (monsterLeftImages == null) {
			monsterLeftImages = new Image[6];
			monsterLeftImages[0] = Image.createImage("/m01_00_left.png");
			monsterLeftImages[1] = Image.createImage("/m01_01_left.png");
			monsterLeftImages[2] = Image.createImage("/m02_00_left.png");
			monsterLeftImages[3] = Image.createImage("/m02_01_left.png");
			monsterLeftImages[4] = Image.createImage("/m03_00_left.png");
			monsterLeftImages[5] = Image.createImage("/m03_01_left.png");
		}
	}

	/**
	 * Builds the actors.
	 */
	protected static void createActors() {
		// Player animations.
		playerRightAnim = new Animation(playerRightImages);
		playerLeftAnim = new Animation(playerLeftImages);
		// Hero.
		hero = new FallingScene();
		// Monster images come in pairs: 0-1 for the hero, 2-3 for the goblin and 4-5 for the
		// brute.
		hero.walkFrame = new Animation(new Image[] { monsterRightImages[0],
				monsterRightImages[1] });
		hero.idleFrame = new Animation(new Image[] { monsterLeftImages[0],
				monsterLeftImages[1] });
		// goblin.
		goblin = new SlidingScene();
		goblin.walkFrame = new Animation(new Image[] { monsterRightImages[2],
				monsterRightImages[3] });
		goblin.idleFrame = new Animation(new Image[] { monsterLeftImages[2],
				monsterLeftImages[3] });
		brute = new Wanderer();
		// Right image.
		brute.walkFrame = new Animation(new Image[] { monsterRightImages[4],
				monsterRightImages[5] });
		brute.idleFrame = new Animation(new Image[] { monsterLeftImages[4],
				monsterLeftImages[5] });
		// Hero is the default actor.
		currentActor = hero;
	}

	protected boolean loadMap(byte mapIndex) {
		this.loadedMapIndex = mapIndex;
		// The map index must be 0..4 to fit mapUnlocked. loadedMapIndex is stored before this
		// check so that a purchase in state 50 can reload the same map.
		if (this.mapUnlocked[mapIndex] == 1) {

			InputStream is = this.getClass().getResourceAsStream(
					"/map" + mapIndex + ".dat");
			if (is == null) {
				return false;
			}
			// Read the map data.
			try {
				for (byte y = 0; y < MAP_SIZE; ++y) {
					for (byte x = 0; x < MAP_SIZE; ++x) {
						// At end of stream read() returns -1, which the cast stores as (byte) -1.
						// A short file therefore leaves its remaining cells equal to the off-map
						// value that cellAt uses.
						mapCells[y][x] = (byte) is.read();
					}
				}
				is.close();
				currentMapIndex = mapIndex;
			} catch (IOException e) {
				return false;
			}
			return true;
		} else {
			// The map must be bought first.
			ProjectB4.currentState = 50;

			return false;
		}
	}

	/**
	 * Determines what kind of item is placed at a map position.
	 * 
	 * @param position
	 *            Position.
	 * @return Map content, or -1 when outside map boundaries.
	 */
	public static byte cellAt(int position) {
		// A position is y * MAP_SIZE + x. For example, 85 is row 2, column 5. Negative positions
		// and positions of 1600 or more give -1, and drawScene skips -1 like an off-map cell.
		if (position >= 0 && position < MAP_CELL_COUNT) {
			return mapCells[position / MAP_SIZE][position % MAP_SIZE];
		} else {
			return -1;
		}
	}

	public void loadOptions() {
		try {
			// Try to open the options record store.
			RecordStore recordStore = RecordStore.openRecordStore(OPTIONS_STORE_NAME, false);
			// Read options.
			byte[] data = readRecord(recordStore, (short) 1);
			// Record 1 is the 2-byte array written by saveOptions. If the store is missing, the
			// current option values stay in place.
			options.optionFlag = data[0];
			options.savedGame = data[1];
			// Close the record store.
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			// Options record store not found.
		}
	}

	public static void saveOptions() {
		RecordStore recordStore;

		try {
			// Delete the options record store (if it exists).
			RecordStore.deleteRecordStore(OPTIONS_STORE_NAME);
		} catch (RecordStoreNotFoundException e) {
			// Ignore if not found.
		} catch (RecordStoreException e) {
			return;
		}
		try {
			// Create the options record store.
			recordStore = RecordStore.openRecordStore(OPTIONS_STORE_NAME, true);
			// Write options.
			writeRecord(recordStore, new byte[] { options.optionFlag, options.savedGame });
			// Close the record store.
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/*
	 * ======================================================================== Game logic. ========================================================================
	 */
	public static void resetGame() {
		// Reinitialize the map.
		mapRendered = false;
		clearMapBuffer();
		// Reinitialize the player's status.
		health = 100;
		keyCount = 0;
		setFacing(DIR_NORTH);
		// moveTo runs the normal cell checks, so a wall at (20, 20) would leave the player's
		// position unchanged.
		moveTo(20, 20);
	}

	public static void showCurrentScene() {
		// The scene holds only the actor chosen for the current fight.
		sceneManager.sceneObjects.removeAllElements();
		sceneManager.sceneObjects.addElement(currentActor);
		sceneManager.enter();
	}

	public static void tickScene() {
		sceneManager.release();
	}

	/*
	 * ======================================================================== Player status. ========================================================================
	 */
	/* Record store. */
	private static void writeRecord(RecordStore recordStore, byte[] data)
			throws RecordStoreException {
		recordStore.addRecord(data, 0, data.length);
	}

	private static byte[] readRecord(RecordStore recordStore, short recordId)
			throws RecordStoreException {
		return recordStore.getRecord(recordId);
	}

	public static void saveGame() {
		byte statusRecord[];
		byte mapRecord[];

		showLoading("保存中...");

		try {
			// Delete the status record store (if it exists).
			RecordStore.deleteRecordStore(STATUS_STORE_NAME);
		} catch (RecordStoreNotFoundException e) {
			// No record to delete. Just ignore.
		} catch (RecordStoreException e) {
			// Cannot delete record store.
			return;
		}
		try {
			// Create the status record store.
			RecordStore recordStore = RecordStore.openRecordStore(
					STATUS_STORE_NAME, true);
			// Player's status and map index.
			statusRecord = new byte[] { ProjectB4.currentState, currentMapIndex, facing,
					health, keyCount, playerX, playerY, currentMapId,
					currentActor.getHealth() };
			// Write player's status.
			writeRecord(recordStore, statusRecord);
			// Write map data.
			mapRecord = new byte[MAP_CELL_COUNT];
			int k = 0;
			for (byte y = 0; y < MAP_SIZE; ++y) {
				for (byte x = 0; x < MAP_SIZE; ++x) {
					mapRecord[k++] = mapCells[y][x];
				}
			}
			writeRecord(recordStore, mapRecord);
			// Close the record store.
			recordStore.closeRecordStore();
			// A saved game now exists.
			options.savedGame = 1;
		} catch (RecordStoreException e) {
		}
	}

	public static void loadGame() {
		RecordStore recordStore;
		byte[] mapRecord;
		byte[] statusRecord;

		try {
			// Try to open the status record store.
			recordStore = RecordStore.openRecordStore(STATUS_STORE_NAME, false);
			// Read player's status and map index.
			statusRecord = readRecord(recordStore, (short) 1);
			// Read map data.
			mapRecord = readRecord(recordStore, (short) 2);
			mapCells = new byte[MAP_SIZE][MAP_SIZE];
			int k = 0;
			for (byte y = 0; y < MAP_SIZE; ++y) {
				for (byte x = 0; x < MAP_SIZE; ++x) {
					mapCells[y][x] = mapRecord[k++];
				}
			}

			byte savedState = statusRecord[0];
			currentMapIndex = statusRecord[1];

			setFacing(statusRecord[2]);
			health = statusRecord[3];
			keyCount = statusRecord[4];
			playerX = statusRecord[5];
			playerY = statusRecord[6];
			// The actor must be selected before its health is restored. Otherwise the saved health
			// would go to whichever actor was current before.
			selectActor(statusRecord[7]);
			currentActor.setHealth(statusRecord[8]);

			// Close the record store.
			recordStore.closeRecordStore();
			// Clearing mapRendered makes state 9 pass through state 6, so the wall map is redrawn
			// for the loaded cells.
			mapRendered = false;
			clearMapBuffer();
			// Draw previous player's position.
			Graphics mapGraphics = mapBuffer.getGraphics();
			mapGraphics.setColor(0xff0000);
			int gy = 0;
			for (byte y = 0; y < MAP_SIZE; ++y, gy += tileSize) {
				int gx = 0;
				for (byte x = 0; x < MAP_SIZE; ++x, gx += tileSize) {
					// moveTo writes CELL_PLAYER into every cell the player enters and nothing
					// resets those cells. This loop therefore marks every visited cell, not only
					// the last one.
					if (mapCells[y][x] == CELL_PLAYER) {
						mapGraphics.drawLine(originX + gx, originY + gy, originX
								+ gx, originY + gy);
					}
				}
			}
			// statusRecord[0] is the state saved with the game, so the game resumes on the screen
			// it was saved from.
			ProjectB4.changeState(savedState);
		} catch (RecordStoreException e) {
			// Status record store not found.
		}
	}

	public static void selectActor(byte id) {
		// Any id other than CELL_STAIRS_A or CELL_STAIRS_B, including CELL_STAIRS_C, selects the
		// brute.
		if (id == CELL_STAIRS_A) {
			currentActor = hero;
		} else if (id == CELL_STAIRS_B) {
			currentActor = goblin;
		} else {
			currentActor = brute;
		}
		currentMapId = id;
	}

	public static void clearSaveData() {
		try {
			RecordStore.deleteRecordStore(STATUS_STORE_NAME);
			options.savedGame = 0;
		} catch (RecordStoreException e) {
		}
	}

	/*
	 * ======================================================================== Player movement and rotation. ========================================================================
	 */
	/**
	 * Sets the player's facing direction and computes the steps in direct line.
	 * 
	 * @param value
	 *            New direction.
	 */
	public static void setFacing(byte value) {
		facing = value;
		// A value outside 0..3 is stored but leaves the previous step unchanged.
		switch (facing) {
		case DIR_NORTH:
			stepDx = 0;
			stepDy = -1;
			break;
		case DIR_EAST:
			stepDx = 1;
			stepDy = 0;
			break;
		case DIR_WEST:
			stepDx = -1;
			stepDy = 0;
			break;
		case DIR_SOUTH:
			stepDx = 0;
			stepDy = 1;
			break;
		}
	}

	/** Rotates the player by 90° to the left. */
	public static void turnRight() {
		// This steps through the direction values 0 -> 1 -> 2 -> 3 -> 0, which is N -> W -> S -> E
		// -> N.
		setFacing((facing != DIR_EAST) ? (byte) (facing + 1) : DIR_NORTH);
	}

	/** Rotates the player by 90° to the right. */
	public static void turnLeft() {
		setFacing((facing != DIR_NORTH) ? (byte) (facing - 1) : DIR_EAST);
	}

	public static void stepForward() {
		moveTo(playerX + stepDx, playerY + stepDy);
	}

	public static void panRight() {
		int oldX = currentAnim.x;
		currentAnim.x += PAN_STEP;
		if (currentAnim.isOutOfBounds()) {
			currentAnim.x = oldX;
		}
	}

	public static void panLeft() {
		int oldX = currentAnim.x;
		currentAnim.x -= PAN_STEP;
		if (currentAnim.isOutOfBounds()) {
			currentAnim.x = oldX;
		}
	}

	public static void beginCameraMove() {
		setCameraState(CAMERA_MOVE);
	}

	public static void beginScrollBack() {
		setScrollState(SCROLL_BACK);
	}

	public static void stepBack() {
		moveTo(playerX - stepDx, playerY - stepDy);
	}

	public static void sideStepRight() {
		// The side step uses the perpendicular of the facing step. Facing north (stepDy = -1), the
		// move goes to x - 1. Facing east (stepDx = 1), it goes to y - 1.
		if ((facing == DIR_NORTH) || (facing == DIR_SOUTH)) {
			moveTo(playerX + stepDy, playerY);
		} else {
			moveTo(playerX, playerY - stepDx);
		}
	}

	public static void sideStepLeft() {
		if ((facing == DIR_NORTH) || (facing == DIR_SOUTH)) {
			moveTo(playerX - stepDy, playerY);
		} else {
			moveTo(playerX, playerY + stepDx);
		}
	}

	/**
	 * Moves the player to a map position and checks what items are met.
	 * 
	 * @param newX
	 *            New horizontal position.
	 * @param newY
	 *            New vertical position.
	 */
	public static void moveTo(int newX, int newY) {
		byte cell;

		// A target outside the map is ignored and does not count as a move.
		if (newX >= 0 && newX < MAP_SIZE && newY >= 0 && newY < MAP_SIZE) {
			switch (cell = mapCells[newY][newX]) {
			case CELL_WALL:
				// You cannot move there.
				return;
			case CELL_POTION:
				// Restore 10 points of energy.
				health = (byte) Math.min(100, health + 10);
				showMessage(POTION_FOUND_MESSAGE, 2000);

				mapCells[newY][newX] = CELL_EMPTY;
				break;
			case CELL_LOCKED_DOOR:
				if (keyCount == 0) {
					showMessage(NEED_KEY_MESSAGE, 1000);
					return;
				} else {
					// The key is spent and the move goes ahead. The door cell is then overwritten
					// by CELL_PLAYER, so the door does not come back.
					--keyCount;
				}
				break;
			case CELL_KEY:
				++keyCount;

				showMessage(KEY_FOUND_MESSAGE, 2000);

				// Delete key.
				mapCells[newY][newX] = CELL_EMPTY;
				break;
			case CELL_EXIT:
				// The player does not step onto the exit. Only the dialog is shown.
				ProjectB4.showAlert("恭喜你！", "你找到了出口...", ProjectB4.STATE_MENU);
				return;
			case CELL_STAIRS_A:
			case CELL_STAIRS_B:
			case CELL_STAIRS_C:

				mapCells[newY][newX] = CELL_EMPTY;
				System.out.println("=======================");
				System.gc();
				if (mazeSprite != null) {

					// Dropping this reference lets the large maze image be reclaimed before the
					// fight images load. Paint recreates it when states 2, 8 or 9 need it again.
					mazeSprite = null;
					System.out.println("121212");

				}
				try {
					System.out.println("=======================");
					loadSpriteImages();
				} catch (IOException e) {
				}
				// createActors reads the monster image arrays, so it must run after
				// loadSpriteImages.
				createActors();

				selectActor(cell);
				// Every fight starts the monster at full health, whatever health that actor had
				// before.
				currentActor.setHealth((byte) 100);
				// Start the fight.
				ProjectB4.changeState(ProjectB4.STATE_IN_GAME_MENU);
				break;
			}
			playerY = (byte) newY;
			playerX = (byte) newX;
			mapCells[newY][newX] = CELL_PLAYER;
			// Locate the player on the map image.
			Graphics mapGraphics = mapBuffer.getGraphics();
			mapGraphics.setColor(0); // map color
			int px = playerX * tileSize;
			int py = playerY * tileSize;
			mapGraphics.fillRect(originX + px, originY + py, tileSize, tileSize);
			mapGraphics.setColor(0xff0000); // player color
			// Mark the middle of the player's cell.
			int half = tileSize >> 1;
			int lx = px + half;
			int ly = py + half;
			mapGraphics.drawLine(originX + lx, originY + ly, originX + lx,
					originY + ly);
		}
	}

	/*
	 * ======================================================================== Map drawing. ========================================================================
	 */
	/**
	 * Updates the array of neighboring visible cells.
	 */
	private static void updateNeighbors() {
		// Compute cells in direct line.
		switch (facing) {
		case DIR_NORTH:
			collectNorthCells();
			break;
		case DIR_WEST:
			collectWestCells();
			break;
		case DIR_SOUTH:
			collectSouthCells();
			break;
		case DIR_EAST:
			collectEastCells();
			break;
		}
	}

	/**
	 * The 13 slots run from the farthest row to the player's own row. Slots 0-4 are three cells
	 * ahead (left 2, right 2, left 1, right 1, centre), slots 5-7 are two ahead, slots 8-10 are
	 * one ahead, and slots 11-12 are beside the player. Slot i picks wallImages[i] and
	 * wallPositions[i], so this order must match those tables. For example, facing north at (20,
	 * 20), slot 4 is 17 * 40 + 20 = 700.
	 */
	private static void collectNorthCells() {
		neighborIndices[0] = (playerY - 3) * MAP_SIZE + playerX - 2;
		neighborIndices[1] = (playerY - 3) * MAP_SIZE + playerX + 2;
		neighborIndices[2] = (playerY - 3) * MAP_SIZE + playerX - 1;
		neighborIndices[3] = (playerY - 3) * MAP_SIZE + playerX + 1;
		neighborIndices[4] = (playerY - 3) * MAP_SIZE + playerX;
		neighborIndices[5] = (playerY - 2) * MAP_SIZE + playerX - 1;
		neighborIndices[6] = (playerY - 2) * MAP_SIZE + playerX + 1;
		neighborIndices[7] = (playerY - 2) * MAP_SIZE + playerX;
		neighborIndices[8] = (playerY - 1) * MAP_SIZE + playerX - 1;
		neighborIndices[9] = (playerY - 1) * MAP_SIZE + playerX + 1;
		neighborIndices[10] = (playerY - 1) * MAP_SIZE + playerX;
		neighborIndices[11] = playerY * MAP_SIZE + playerX - 1;
		neighborIndices[12] = playerY * MAP_SIZE + playerX + 1;
	}

	/**
	 * This is the north layout rotated: "ahead" is decreasing x, and the slots on the player's
	 * left have larger y.
	 */
	private static void collectWestCells() {
		neighborIndices[0] = (playerY + 2) * MAP_SIZE + playerX - 3;
		neighborIndices[1] = (playerY - 2) * MAP_SIZE + playerX - 3;
		neighborIndices[2] = (playerY + 1) * MAP_SIZE + playerX - 3;
		neighborIndices[3] = (playerY - 1) * MAP_SIZE + playerX - 3;
		neighborIndices[4] = playerY * MAP_SIZE + playerX - 3;
		neighborIndices[5] = (playerY + 1) * MAP_SIZE + playerX - 2;
		neighborIndices[6] = (playerY - 1) * MAP_SIZE + playerX - 2;
		neighborIndices[7] = playerY * MAP_SIZE + playerX - 2;
		neighborIndices[8] = (playerY + 1) * MAP_SIZE + playerX - 1;
		neighborIndices[9] = (playerY - 1) * MAP_SIZE + playerX - 1;
		neighborIndices[10] = playerY * MAP_SIZE + playerX - 1;
		neighborIndices[11] = (playerY + 1) * MAP_SIZE + playerX;
		neighborIndices[12] = (playerY - 1) * MAP_SIZE + playerX;
	}

	private static void collectSouthCells() {
		neighborIndices[0] = (playerY + 3) * MAP_SIZE + playerX + 2;
		neighborIndices[1] = (playerY + 3) * MAP_SIZE + playerX - 2;
		neighborIndices[2] = (playerY + 3) * MAP_SIZE + playerX + 1;
		neighborIndices[3] = (playerY + 3) * MAP_SIZE + playerX - 1;
		neighborIndices[4] = (playerY + 3) * MAP_SIZE + playerX;
		neighborIndices[5] = (playerY + 2) * MAP_SIZE + playerX + 1;
		neighborIndices[6] = (playerY + 2) * MAP_SIZE + playerX - 1;
		neighborIndices[7] = (playerY + 2) * MAP_SIZE + playerX;
		neighborIndices[8] = (playerY + 1) * MAP_SIZE + playerX + 1;
		neighborIndices[9] = (playerY + 1) * MAP_SIZE + playerX - 1;
		neighborIndices[10] = (playerY + 1) * MAP_SIZE + playerX;
		neighborIndices[11] = playerY * MAP_SIZE + playerX + 1;
		neighborIndices[12] = playerY * MAP_SIZE + playerX - 1;
	}

	private static void collectEastCells() {
		neighborIndices[0] = (playerY - 2) * MAP_SIZE + playerX + 3;
		neighborIndices[1] = (playerY + 2) * MAP_SIZE + playerX + 3;
		neighborIndices[2] = (playerY - 1) * MAP_SIZE + playerX + 3;
		neighborIndices[3] = (playerY + 1) * MAP_SIZE + playerX + 3;
		neighborIndices[4] = playerY * MAP_SIZE + playerX + 3;
		neighborIndices[5] = (playerY - 1) * MAP_SIZE + playerX + 2;
		neighborIndices[6] = (playerY + 1) * MAP_SIZE + playerX + 2;
		neighborIndices[7] = playerY * MAP_SIZE + playerX + 2;
		neighborIndices[8] = (playerY - 1) * MAP_SIZE + playerX + 1;
		neighborIndices[9] = (playerY + 1) * MAP_SIZE + playerX + 1;
		neighborIndices[10] = playerY * MAP_SIZE + playerX + 1;
		neighborIndices[11] = (playerY - 1) * MAP_SIZE + playerX;
		neighborIndices[12] = (playerY + 1) * MAP_SIZE + playerX;
	}

	/** Tests whether the player's animation overlaps a rectangle. */
	public boolean collidesWith(int minX, int minY, int maxX, int maxY) {
		return rectsOverlap(currentAnim.x, currentAnim.y, currentAnim.width,
				currentAnim.height, minX, minY, maxX, maxY);
	}

	// Actor center x-coordinate
	public int getCenterX() {
		return currentAnim.x + (currentAnim.width >> 1);
	}

	// Actor center y-coordinate
	public int getCenterY() {
		return currentAnim.y + (currentAnim.height >> 1);
	}

	public byte getHealth() {
		return health;
	}

	public void damage(int potency) {
		health -= potency;
		// Health is a byte and the subtraction is narrowed to a byte. For example, 5 health minus
		// 10 gives -5, which opens state 49 while gameOverEnabled is set.
		if ((health <= 0) && gameOverEnabled) {
			ProjectB4.changeState((byte) 49);
		}
	}

	// X-coordinate just in front of the player.
	public int getFrameX() {
		if (currentAnim == playerRightAnim) {
			// This is 2 pixels past the side the player faces: beyond the right edge for the right
			// animation, and left of x otherwise.
			return currentAnim.x + currentAnim.width + 2;
		} else {
			return currentAnim.x - 2;
		}
	}

	public int getFrameY() {
		return currentAnim.y;
	}

	public static void setCameraState(byte state) {
		// Repeating the current state does nothing, so holding FIRE does not restart the camera
		// follow.
		if (cameraState != state) {
			cameraState = state;
			switch (cameraState) {
			case CAMERA_MOVE:
				// Set the camera on the current actor's center.
				camera.spawn(currentActor, currentActor.getCenterX(),
						currentActor.getCenterY());
				lastCameraTime = System.currentTimeMillis();
				break;
			}
		}
	}

	public static void setScrollState(byte state) {
		// scrollState starts at 0, which equals SCROLL_BACK. beginScrollBack therefore has no
		// effect until something sets SCROLL_FORWARD.
		if (scrollState != state) {
			scrollState = state;
			switch (scrollState) {
			case SCROLL_BACK:
				// Move the current animation up by its height.
				currentAnim.y -= currentAnim.height;
				scrollStartTime = System.currentTimeMillis();
				break;
			case SCROLL_FORWARD:
				// Move the current animation down by its height.
				currentAnim.y += currentAnim.height;
				break;
			}
		}
	}

	/*
	 * ======================================================================== Forward view. ========================================================================
	 */
	/**
	 * Draws forward views.
	 * 
	 * @param g
	 *            Graphics context.
	 */
	private static void drawScene(Graphics g) {
		byte value;
		// Update the array of neighboring visible cells.
		updateNeighbors();
		// Draw depending on neighboring cells content.
		for (byte i = 0; i < neighborIndices.length; ++i) {
			if ((value = cellAt(neighborIndices[i])) != -1) {
				switch (value) {
				case CELL_WALL:
					g.drawImage(wallImages[i],
							originX + wallPositions[i][0],
							originY + wallPositions[i][1] - SPRITE_Y_OFFSET,
							Graphics.TOP | Graphics.LEFT);
					break;
				case CELL_STAIRS_A:
				case CELL_STAIRS_B:
				case CELL_STAIRS_C:
					// The object and door tables have only 11 entries, so the two cells beside the
					// player (slots 11 and 12) can show a wall but nothing else.
					if (i < 11) {
						g.drawImage(objectImages[i], originX
								+ objectPositions[i][0], originY
								+ objectPositions[i][1] - SPRITE_Y_OFFSET,
								Graphics.TOP | Graphics.LEFT);
					}
					break;
				case CELL_POTION:
					if (i < 11) {
						g.drawImage(objectImages[i], originX
								+ objectPositions[i][0], originY
								+ objectPositions[i][1] - SPRITE_Y_OFFSET,
								Graphics.TOP | Graphics.LEFT);
					}
					break;
				case CELL_LOCKED_DOOR:
				case CELL_EXIT:
					if (i < 11) {
						drawDoor(i, g);
					}
					break;
				case CELL_KEY:
					if (i < 11) {
						g.drawImage(objectImages[i], originX
								+ objectPositions[i][0], originY
								+ objectPositions[i][1] - SPRITE_Y_OFFSET,
								Graphics.TOP | Graphics.LEFT);
					}
					break;
				}
			}
		}
	}

	/**
	 * Draws a door.
	 * 
	 * @param doorIndex
	 *            Door index.
	 * @param g
	 *            Graphics context.
	 */
	private static void drawDoor(byte doorIndex, Graphics g) {
		// Some doors are drawn only when the map cell checked for them is a
		// wall.
		switch (doorIndex) {
		case 0:
			if (cellAt(neighborIndices[2]) != CELL_WALL) {
				return;
			}
			break;
		case 1:
			if (cellAt(neighborIndices[3]) != CELL_WALL) {
				return;
			}
			break;
		case 2:
		case 3:
			if (cellAt(neighborIndices[4]) != CELL_WALL) {
				return;
			}
			break;
		case 5:
		case 6:
			if (cellAt(neighborIndices[7]) != CELL_WALL) {
				return;
			}
			break;
		case 8:
		case 9:
			if (cellAt(neighborIndices[10]) != CELL_WALL) {
				return;
			}
			break;
		}
		// Door is to be displayed.
		g.drawImage(doorImages[doorIndex], originX + doorPositions[doorIndex][0],
				originY + doorPositions[doorIndex][1] - SPRITE_Y_OFFSET,
				Graphics.TOP | Graphics.LEFT);
	}

	/*
	 * ======================================================================== Maps. ========================================================================
	 */
	protected static void clearMapBuffer() {
		Graphics g = mapBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void drawMap() {
		Graphics mapGraphics;

		mapGraphics = mapBuffer.getGraphics();
		// Walls are green.
		mapGraphics.setColor(0x00ff00);
		// Draw whole map.
		int gy = 0;
		for (byte y = 0; y < MAP_SIZE; ++y, gy += tileSize) {
			int gx = 0;
			for (byte x = 0; x < MAP_SIZE; ++x, gx += tileSize) {
				// Walls are drawn as cell-size squares.
				if (mapCells[y][x] == CELL_WALL) {
					mapGraphics.fillRect(originX + gx, originY + gy, tileSize,
							tileSize);
					// Exit is drawn with red border.
				} else if (mapCells[y][x] == CELL_EXIT) {
					// The red square is one pixel larger on every side than a tile. The colour is
					// set back to green afterwards because wall cells draw with whatever colour is
					// current.
					mapGraphics.setColor(0xff0000);
					mapGraphics.fillRect(originX + gx - 1, originY + gy - 1,
							tileSize + 2, tileSize + 2);
					mapGraphics.setColor(0x00ff00);
					// Locked doors are filled in white.
				} else if (mapCells[y][x] == CELL_LOCKED_DOOR) {
					mapGraphics.setColor(0xffffff);
					mapGraphics.fillRect(originX + gx, originY + gy, tileSize,
							tileSize);
					mapGraphics.setColor(0x00ff00);
				}
			}
		}
		// Mark that the map was rendered on map image.
		mapRendered = true;
	}

	/**
	 * Draws the player's and the monster's health bars.
	 * 
	 * @param g
	 *            Graphics context.
	 */
	private void drawHealthBars(Graphics g) {
		final int playerHealth = getHealth();
		final int monsterHealth = currentActor.getHealth();

		final int baseHeight = 4;
		final int energyUnit = 4; // 4 pixels for each 10% of energy.
		final int barWidth = 10 * energyUnit;

		// This gives 4 pixels per 10 health, so 100 health is 40 pixels inside a 41x5 frame. For
		// example, 55 health gives 22 pixels. The bar turns red at 30 or below.
		final int playerBarWidth = playerHealth * energyUnit / 10;
		final int monsterBarWidth = monsterHealth * energyUnit / 10;
		final int monsterBarX = 28 * energyUnit - monsterBarWidth;

		/* Player's energy bar. */
		g.setColor(0xcccc33);
		g.drawRect(34, 25, barWidth + 1, baseHeight + 1);
		/* Monster's energy bar. */
		g.drawRect(98, 25, barWidth + 1, baseHeight + 1);
		g.setColor((playerHealth > 30) ? 0x00ff00 : 0xff0000);
		g.fillRect(35, 26, playerBarWidth, baseHeight);
		g.setColor((monsterHealth > 30) ? 0x00ff00 : 0xff0000);
		g.fillRect(99, 26, monsterBarWidth, baseHeight);
	}

	private static void drawAimOverlay(Graphics g) {
		// Draw the map image.
		g.drawImage(mapBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Player cell position.
		int px = playerX * tileSize;
		int py = playerY * tileSize;
		// Player tile center position.
		final int CROSS_COLOR = 0xffff00;
		// For a 3-pixel tile at (20, 20) facing north, the line runs from (61, 61) to (61, 58),
		// before origin is added.
		final int sx = px + tileSize / 2;
		final int sy = py + tileSize / 2;
		// Center of the cell the player is facing.
		final int ex = sx + tileSize * stepDx;
		final int ey = sy + tileSize * stepDy;
		// Mark the player and its facing direction on the map.
		g.setColor(CROSS_COLOR);
		g.fillRect(originX + px, originY + py, tileSize, tileSize);
		g.drawLine(originX + sx, originY + sy, originX + ex, originY + ey);

		// Direction circle below the view.
		final int CROSS_LENGTH = 7;
		final int CROSS_HALF_LENGTH = CROSS_LENGTH >> 1;
		final int CROSS_FULL_LENGTH = CROSS_LENGTH << 1;
		// The direction dial is centred at (60, 127) relative to the view origin, just below the
		// 120-pixel view.
		px = 60;

		py = VIEW_HEIGHT + CROSS_LENGTH;
		int lx = px + CROSS_LENGTH * stepDx;
		int ly = py + CROSS_LENGTH * stepDy;
		g.setColor(0xffffff);

		g.drawArc(originX + px - CROSS_HALF_LENGTH, originY + py
				- CROSS_HALF_LENGTH, CROSS_LENGTH, CROSS_LENGTH, 0, 360);

		g.drawLine(originX + px, originY + py, originX + lx, originY + ly);

	}

	/**
	 * Sends an SMS to a destination.
	 * 
	 * @param number
	 *            Destination number.
	 * @param text
	 *            Text to be sent.
	 * @return <code>true</code> if message was sent, <code>false</code>
	 *         otherwise.
	 */

	public boolean sendSms(String number, String text) {
		MessageConnection messageConnection = null;
		boolean result = true;

		try {
			String address = new StringBuffer().append("sms://").append(number)
					.toString();
			messageConnection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(address);
			message.setPayloadText(text);
			messageConnection.send(message);
		} catch (Throwable t) {
			result = false;
		}

		// Closing is attempted even after a failed send. A failure to close also reports false.
		if (messageConnection != null) {
			try {
				messageConnection.close();
			} catch (Exception e) {
				return false;
			}
		}
		return result;
	}
	
	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
		// The player may want to point and drag at the same time.
		pointerPressed(x, y);
	}

	protected void keyPressed(int keyCode) {
		if (ProjectB4.currentState == ProjectB4.STATE_GAME_RUN) {
			ProjectB4.changeState(ProjectB4.STATE_MENU);
		} else if (ProjectB4.currentState == ProjectB4.STATE_GAME_MENU) {

			switch (getGameAction(keyCode)) {
			case LEFT:
				// LEFT calls turnRight, which turns from north to west, to the player's left.
				turnRight();
				break;
			case RIGHT:
				turnLeft();
				break;
			case UP:
				stepForward();
				break;
			case DOWN:
				stepBack();
				break;
			case FIRE:
				ProjectB4.changeState(ProjectB4.STATE_GAME_PLAY);
				break;
			case GAME_A:
				stepForward();
				sideStepRight();
				break;
			case GAME_B:
				stepForward();
				sideStepLeft();
				break;
			case GAME_C:
				sideStepRight();
				break;
			case GAME_D:
				sideStepLeft();
				break;

			// Number keys without a game action.
			case 0:
				switch (keyCode) {
				case Canvas.KEY_NUM2:
					stepForward();
					break;
				case Canvas.KEY_NUM4:
					turnRight();
					break;
				case Canvas.KEY_NUM6:
					turnLeft();
					break;
				case Canvas.KEY_NUM8:
					stepBack();
					break;
				case Canvas.KEY_NUM5:
					ProjectB4.changeState(ProjectB4.STATE_GAME_PLAY);
					break;
				}
				break;
			}
			repaint();
		} else if (ProjectB4.currentState == ProjectB4.STATE_GAME_PLAY) {
			ProjectB4.changeState(ProjectB4.STATE_GAME_MENU);
			repaint();
		} else if (ProjectB4.currentState == ProjectB4.STATE_IN_GAME_MENU) {
			switch (getGameAction(keyCode)) {
			case LEFT:
				panLeft();
				break;
			case RIGHT:
				panRight();
				break;
			case UP:
				beginScrollBack();
				break;
			case FIRE:
				beginCameraMove();
				break;
			case GAME_A:
				beginScrollBack();
				panLeft();
				panLeft();
				break;
			case GAME_B:
				beginScrollBack();
				panRight();
				panRight();
				break;
			// Number keys without a game action.
			case 0:
				switch (keyCode) {
				case Canvas.KEY_NUM2:
					beginScrollBack();
					break;
				case Canvas.KEY_NUM4:
					panLeft();
					break;
				case Canvas.KEY_NUM6:
					panRight();
					break;
				case Canvas.KEY_NUM5:
					beginCameraMove();
					break;
				}
			}
		} else if (ProjectB4.currentState == 50) {
			switch (keyCode) {

			case Canvas.KEY_STAR:
				// The map is unlocked only when the message is sent without error. On failure the
				// game goes back to state 1.
				boolean noError = sendSms("5550100", "MAP_PURCHASE_CODE");
				if (noError) {
					ProjectB4.currentState = 8;

					mapUnlocked[loadedMapIndex] = 1;
					loadMap((byte) loadedMapIndex);
				} else
					ProjectB4.currentState = 1;
				break;
			case Canvas.KEY_POUND:
				ProjectB4.currentState = 1;
				System.out.println("========");
				break;
			}
		} else if (ProjectB4.currentState == 49) {
			switch (keyCode) {

			case Canvas.KEY_STAR:
				// Either outcome returns to the fight state. Only a successful send restores
				// health to 100.
				boolean noError = sendSms("5550101", "REVIVE_PURCHASE_CODE");
				if (noError) {
					ProjectB4.currentState = 10;
					health = 100;
					gameOverEnabled = true;
				} else {
					ProjectB4.currentState = 10;

					ProjectB4.showAlert("游戏结束", "你挂了.", (byte) 3);
				}
				break;
			case Canvas.KEY_POUND:
				ProjectB4.currentState = 10;
				ProjectB4.showAlert("游戏结束", "你挂了.", (byte) 3);
				break;
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		// A held key repeats the same action as a single press.
		keyPressed(keyCode);
	}

	/*
	 * ======================================================================== Heads up display. ========================================================================
	 */
	private void drawHud(Graphics g) {
		String text;
		int textWidth;
		int textHeight;

		final int HUD_COLOR = 0xffffff;

		final int TEXT_Y_OFFSET = 2;
		final int ENERGY_BAR_WIDTH = 10;
		int hr = 0;

		final int ENERGY_UNIT = 6;
		final int ENERGY_BAR_Y_OFFSET = 5;

		g.setFont(defaultFont);
		switch (facing) {
		case DIR_NORTH:
			text = "\u5317";
			break;
		case DIR_WEST:
			text = "\u897f";
			break;
		case DIR_SOUTH:
			text = "\u5357";
			break;
		default:
			text = "\u4e1c";
			break;
		}
		textHeight = smallFont.getHeight();
		g.setColor(HUD_COLOR);
		int hr2 = smallFont.charsWidth(text.toCharArray(), 0, text.length());
		g.drawString(text, 80, 20, Graphics.TOP | Graphics.LEFT);

		// Number of keys.
		text = " " + keyCount;
		textWidth = smallFont.charsWidth(text.toCharArray(), 0, text.length());
		hr = textHeight + TEXT_Y_OFFSET;
		g.drawString(text, 126, 163, Graphics.TOP | Graphics.LEFT);

		// This gives 6 pixels per 10 health, so 100 health fills 60 pixels inside a 61x5 frame.
		// For example, 45 health gives 27 pixels.
		final int playerEnergyBarWidth = health * ENERGY_UNIT / 10;
		hr2 = textWidth + ENERGY_BAR_WIDTH + 5;
		hr += ENERGY_BAR_Y_OFFSET;
		g.setColor(0xcccc33);
		g.drawRect(57, 35, ENERGY_BAR_WIDTH * ENERGY_UNIT + 1, 4 + 1);
		g.setColor((health > 30) ? 0x00ff00 : 0xff0000);
		g.fillRect(57, 36, playerEnergyBarWidth, 4);

		drawMessages(g);
	}

	protected void drawMessages(Graphics g) {
		if (messageVisible) {
			g.setFont(smallFont);
			int textHeight = smallFont.getHeight();
			int ty = 60;
			for (int i = 0; i < messageLines.length; ++i) {
				String m = messageLines[i];
				int w = smallFont.charsWidth(m.toCharArray(), 0, m.length());
				// Each line is centred within the 120-pixel view width.
				int x = (VIEW_WIDTH - w) >> 1;
				g.setColor(0x000000);
				g.fillRect(originX + 2, originY + ty - 2, VIEW_WIDTH - 4,
						textHeight + 2);
				g.setColor(0xffffff);
				g.drawString(m, originX + x, originY + ty, Graphics.TOP | Graphics.LEFT);
				ty += textHeight;
			}
			// The hide check runs only during painting, so a message disappears on the first
			// repaint after its delay. A duration of 0 keeps the message until messageVisible is
			// cleared elsewhere.
			if (messageDuration > 0
					&& System.currentTimeMillis() - messageStartTime >= messageDuration) {
				messageVisible = false;
			}
		}
	}

	public static void showReadingMessage() {
		showLoading("读入中...");
	}

	public static void showLoading(String m) {
		loadingVisible = true;
		loadingText = m;
		// serviceRepaints paints the loading screen right away, before the caller goes on to
		// blocking work such as drawMap or saving.
		ProjectB4.gameCanvas.repaint();
		ProjectB4.gameCanvas.serviceRepaints();
	}

	public static void drawLoading(Graphics g) {
		Font f = g.getFont();
		int h = f.getHeight();
		int w = f.charsWidth(loadingText.toCharArray(), 0, loadingText.length());
		int x = (screenWidth - w) >> 1;
		int y = (screenHeight - h) >> 1;
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.drawString(loadingText, x, y, Graphics.TOP | Graphics.LEFT);
		// The loading screen is cleared after one paint, so the next repaint shows the normal
		// state again.
		loadingVisible = false;
	}

	protected void paint(Graphics g) {
		g.setFont(defaultFont);
		if (loadingVisible)
			drawLoading(g);
		else if (ProjectB4.currentState == ProjectB4.STATE_GAME_RUN) {
			if (mazeSprite == null) {
				mazeSprite = new AnimatedImage("/maze.png", 1, 1, true);
			}

			if (splashSprite == null) {
				splashSprite = new AnimatedImage("/Splash.png", 1, 1, true);
			}
			splashSprite.drawAligned(g, 28, 42, Graphics.LEFT | Graphics.TOP);
			mazeSprite.drawAligned(g, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else if (ProjectB4.currentState == ProjectB4.STATE_GAME_MENU) {
			if (splashSprite != null)
				splashSprite = null;

			if (skySprite == null) {
				skySprite = new AnimatedImage("/Sky.png", 1, 1, true);
			}

			if (floorSprite == null) {
				floorSprite = new AnimatedImage("/Floor.png", 1, 1, true);
			}

			if (mazeSprite == null) {
				mazeSprite = new AnimatedImage("/maze.png", 1, 1, true);
			}

			// Restrict drawing to the view.
			g.setClip(originX, originY, VIEW_WIDTH, VIEW_HEIGHT);
			// Draw the sky images.
			skySprite.drawAligned(g, originX, originY, Graphics.LEFT | Graphics.TOP);
			// Draw the floor images.
			floorSprite.drawAligned(g, originX, originY + FLOOR_Y - SPRITE_Y_OFFSET,
					Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, 176, 204);

			// Draw the main screen.
			mazeSprite.drawAligned(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Draw the forward view.
			drawScene(g);
			// Draw the heads up display.
			drawHud(g);
		} else if (ProjectB4.currentState == ProjectB4.STATE_GAME_PLAY) {
			// Redraw the map when it was not rendered yet.
			if (!mapRendered) {
				// State 6 makes the run loop draw the map and then return to state 9.
				ProjectB4.changeState(ProjectB4.STATE_RESUME);
			} else {
				if (mazeSprite == null) {
					mazeSprite = new AnimatedImage("/maze.png", 1, 1, true);
				}

				// Draw the map with the player's position.
				drawAimOverlay(g);
				g.setClip(0, 0, 176, 204);

				// Draw the main screen.
				mazeSprite.drawAligned(g, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
		} else if (ProjectB4.currentState == ProjectB4.STATE_IN_GAME_MENU) {

			if (fightBgSprite == null) {
				fightBgSprite = new AnimatedImage("/fight_bg.png", 1, 1, true);
			}

			if (fightSprite == null) {
				fightSprite = new AnimatedImage("/fight.png", 1, 1, true);
			}

			// Draw the fight background inside the view.
			g.setClip(originX, originY, VIEW_WIDTH, VIEW_HEIGHT);
			fightBgSprite.draw(g, originX, originY);

			g.setClip(0, 0, 176, 204);

			// Draw the fight screen frame.
			fightSprite.draw(g, 0, 0);
			sceneManager.render(g);
			// Draw the heads up display.
			drawMessages(g);
			drawHealthBars(g);

		} else if (ProjectB4.currentState == 49) {

			g.setClip(0, 0, 176, 204);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 204);
			g.setColor(0xffcc66);

			g.drawString("购买复活请发短信", 88, 82, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("资费：1元，确认？", 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("*键确认，#键取消", 88, 122, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (ProjectB4.currentState == 50) {

			g.setClip(0, 0, 176, 204);
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 204);
			g.setColor(0xffcc66);

			g.drawString("购买地图请发短信", 88, 82, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("资费：2元，确认？", 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("*键确认，#键取消", 88, 122, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public void run() {
		try {
			for (;;) {
				// State 1 shows the loading text and moves straight on to state 2 on the same
				// pass.
				if (ProjectB4.currentState == ProjectB4.STATE_NEW_GAME) {
					showReadingMessage();
					// The images and actors are loaded here, so a save or a load made before the
					// first fight finds them.
					loadTileImages();
					loadSpriteImages();
					createActors();
					ProjectB4.changeState(ProjectB4.STATE_GAME_RUN);
					repaint();
					continue;
				}
				// musicState[1] is the requested music setting and musicState[0] is the one
				// applied. The player starts or stops only when the two differ.
				if (musicState[0] != musicState[1]) {
					// Update music [on|off] state.
					musicState[0] = musicState[1];

					// Start playing the song if it is on
					if (musicState[0] == 1)
						bgMusic.play();
					// Stop playing the song
					else
						bgMusic.stop();
				}
				// 读地图
				if (ProjectB4.currentState == ProjectB4.STATE_RESUME) {
					showReadingMessage();
					drawMap();
					ProjectB4.changeState(ProjectB4.STATE_GAME_PLAY);
					repaint();
					continue;
				}
				if (ProjectB4.currentState == ProjectB4.STATE_GAME_RUN) {
					// This is measured from messageStartTime, which entering state 2 sets.
					if (System.currentTimeMillis() - messageStartTime >= 10000) {
						ProjectB4.changeState(ProjectB4.STATE_MENU);
					}
				} else {
					fightMusicWasOn = fightMusicOn;

					if (ProjectB4.currentState == ProjectB4.STATE_IN_GAME_MENU) {
						fightMusicOn = true;
					}

					// This fires once when a fight begins (false to true), switching the
					// background track to the fight track.
					if (fightMusicOn != fightMusicWasOn) {
						// Switch off bgMusic, start fight music.
						bgMusic.stop();
						deathMusic.play();
					}

					// Stop all music.
					if (ProjectB4.currentState == ProjectB4.STATE_EXIT) {
						bgMusic.stop();
						deathMusic.stop();
					}

					if (ProjectB4.currentState == ProjectB4.STATE_IN_GAME_MENU) {
						// Each fight frame lasts at least FRAME_DELAY_MS. For example, if update
						// and repaint take 150 ms, the loop waits another 250 ms.
						frameStartTime = System.currentTimeMillis();
						sceneManager.update();
						repaint();
						// Wait until the frame has lasted FRAME_DELAY_MS.
						while ((System.currentTimeMillis() - frameStartTime) < FRAME_DELAY_MS)
							;
						if (ProjectB4.currentState == ProjectB4.STATE_GAME_MENU)
							fightMusicOn = false;

						// The background track comes back only after the state has returned to 8
						// during a fight frame.
						if (!fightMusicOn) {
							deathMusic.stop();
							bgMusic.play();
						}
					}
				}
			}
		}

		catch (OutOfMemoryError outOfMemoryError) {
			// OutOfMemoryError is itself a Throwable, so this catch must stay before the general
			// one to be reached.
			ProjectB4.instance.showOutOfMemory();
		}

		catch (Throwable t) {
			System.out.println("************");
			ProjectB4.instance.showError(t);
		}
	}

}
