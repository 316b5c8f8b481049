/*
 * Runs the game screen and its worker thread. The constructor reads the options record, centres a
 * 120x120 view on the screen and sets up the sprite pool, stage, thread and music. run loads
 * images, times the splash, draws the map on request and advances fights, while keyPressed changes
 * state and position on the event thread, and paint draws whatever the current state shows. All
 * game data sits in static fields these methods share: the 40x40 grid of cell codes indexed
 * [y][x], position, facing with its unit step (dx,dy), health, keys and the current monster. Each
 * move goes through tryMove, and saveGame and loadGame copy the same fields to and from two RMS
 * records.
 */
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

/**
 * The game screen and its thread: loading (state 1), splash (2), maze view with HUD (8), map view
 * (9, drawn in 6), fight (10) and the SMS offers (49 revive, 50 map). It keeps the 40x40 map, the
 * options and the saved game in RMS, and as a Field it is the player's side of the fight.
 */
class GameCanvas extends Canvas implements Runnable, Field {
	/**
	 * Record 1 here holds the nine status bytes saveGame writes, and record 2 holds the 1600 map
	 * cells.
	 */
	private static final String STATUS_STORE = "KatDOOM_GameStatus";
	/**
	 * One record of two bytes, saveData.map then saveData.saved, read by the constructor.
	 */
	private static final String OPTIONS_STORE = "KatDOOM_GameOptions";
	private static final String[] NO_KEY = {"没有钥匙！", "打开这个门!"};
	private static final String[] KEY_FOUND = {"你找到了一把钥匙."};
	private static final String[] BLOOD_FOUND = {"你找到一包血."};
	//视图的 13 个格子：前方几格、右方几格，从远到近，先两边后中间；11 和 12 在玩家两旁
	private static final byte[] AHEAD = {3, 3, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0};
	/**
	 * Slot k is the cell AHEAD[k] forward and SIDE[k] to the right: slot 4 is three straight
	 * ahead, and slot 10 is the one just ahead.
	 */
	private static final byte[] SIDE = {-2, 2, -1, 1, 0, -1, 1, 0, -1, 1, 0, -1, 1};
	//各格的墙、物品和门在视图里的位置（再上移 28 点）
	private static final short[][] WALL_AT = {{0, 76}, {105, 76}, {8, 76}, {73, 76}, {42, 76},
			{0, 71}, {77, 71}, {34, 71}, {0, 54}, {86, 54}, {8, 54}, {0, 49}, {111, 49}};
	/**
	 * Only 11 rows: drawView never draws objects or doors for slots 11 and 12, the two beside the
	 * player.
	 */
	private static final short[][] OBJECT_AT = {{0, 96}, {112, 96}, {23, 96}, {82, 96}, {52, 96},
			{8, 99}, {91, 99}, {49, 99}, {0, 107}, {112, 107}, {42, 107}};
	private static final short[][] DOOR_AT = {{0, 78}, {99, 78}, {15, 78}, {77, 78}, {45, 78},
			{0, 74}, {86, 74}, {39, 74}, {0, 66}, {112, 66}, {25, 66}};
	//侧面的门只在同一排靠里的这一格是墙时画出（-1 总是画）
	private static final byte[] DOOR_BESIDE = {2, 3, 4, 4, -1, 7, 7, -1, 10, 10, -1};

	//视图在屏幕上的位置
	static int viewX;
	static int viewY;
	//火球图像：fireball2 给 ArrowShot，fireball 给 BombShot
	static Image fireball2;
	static Image fireball;
	private static Image overlay, fightBg, sky, floor, splash, minimap;
	private static Image[] walls, objects, doors;
	private static Font large, small;

	//地图和玩家
	static byte[][] map = new byte[40][40];
	/**
	 * px and py are the player's column and row; dx and dy are the one-cell step for the facing,
	 * set only by setFacing.
	 */
	static byte mapIndex, facing, health, keys, px, py, dx, dy;
	static boolean mapDrawn;
	/**
	 * Pixels per map cell on the minimap: 120 / 40 = 3 on any screen at least 120 wide.
	 */
	private static byte cellSize;
	/**
	 * The map asked for, kept even when locked so a bought map can be loaded; mapIndex changes
	 * only once a file is read.
	 */
	private byte currentMap;
	/**
	 * One flag per map, 1 when it may be played; maps 0 and 1 start open.
	 */
	private byte[] unlocked = {1, 1, 0, 0, 0};

	//战斗
	static Stage stage;
	static Animation player, playerRight, playerLeft;
	static Monster monster;
	static Monster[] monsters;
	/**
	 * Cell code 4, 6 or 8 of the current monster, saved with the game so loading picks the same
	 * one.
	 */
	static byte monsterCell;
	static SpritePool pool;
	//开火状态 fireState 和时间 fireTime，跳跃状态 jumpState 和时间 jumpTime
	static byte fireState, jumpState;
	static long fireTime, jumpTime;

	//信息：messageShown 是否显示，shownSince 开始时间（也是开始画面的计时）
	static boolean messageShown;
	static long shownSince;
	static String[] lines;
	/**
	 * How long in ms the message stays; drawMessages compares it with shownSince.
	 */
	private static long duration;
	/**
	 * Non-null only while showText's forced paint runs, and then paint draws nothing else.
	 */
	private static String loadingText;

	static Thread thread;
	static SaveData saveData;
	//音乐：[0] 已执行，[1] 要求
	static byte[] musicState = new byte[2];
	/**
	 * Whether the fight music is on, so run switches tracks once when a fight starts and once when
	 * the maze returns.
	 */
	private static boolean inFight;
	private static MidiPlayer bgMusic, deathMusic;
	private static Random rand = new Random();

	//构造函数
	GameCanvas() {
		large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		saveData = new SaveData();
		try {
			// Opened without creating; a missing store or record lands in the empty catch and
			// leaves saveData as constructed.
			RecordStore rs = RecordStore.openRecordStore(OPTIONS_STORE, false);
			byte[] data = rs.getRecord(1);
			saveData.map = data[0];
			saveData.saved = data[1];
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		// Full-screen mode comes first, so the sizes read below are those of the full screen.
		setFullScreenMode(true);
		// On a 176x208 screen the view sits at (28,44).
		viewX = (getWidth() - 120) / 2;
		viewY = (getHeight() - 120) / 2;
		cellSize = (byte) (Math.min(getWidth(), 120) / 40);
		// As large as the screen, so drawMap can copy it whole at (0,0).
		minimap = Image.createImage(getWidth(), getHeight());
		pool = new SpritePool(this, 5);
		stage = new Stage();
		thread = new Thread(this);
		bgMusic = new MidiPlayer("/bg.mid");
		deathMusic = new MidiPlayer("/death.mid");
		// Both are 1, so run sees no change to make until a request differs.
		musicState[0] = musicState[1] = 1;
		bgMusic.start();
	}

	static int sign(int value) {
		return value < 0 ? -1 : value > 0 ? 1 : 0;
	}

	static byte random(byte max) {
		return (byte) (Math.abs(rand.nextInt()) % max);
	}

	//两个矩形是否重叠，边相接也算
	static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Example: (0,0,10,10) and (10,0,5,5) overlap, as 0 + 10 >= 10.
		return x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1;
	}

	static void showMessage(String[] text, long time) {
		lines = text;
		messageShown = true;
		// drawMessages hides the text once duration ms have passed since this time.
		shownSince = System.currentTimeMillis();
		duration = time;
	}

	//—— 立即画出提示文字（画面显示时），只显示这一次
	static void showText(String text) {
		loadingText = text;
		ProjectB4.gameCanvas.repaint();
		// serviceRepaints returns after the paint, which is why the text can be cleared on the
		// next line.
		ProjectB4.gameCanvas.serviceRepaints();
		loadingText = null;
	}

	//—— 读入图像，建立玩家和三个怪物（m01 到 m03 依次给 BombMonster、WalkingMonster、ArrowMonster）
	private static void loadImages() throws IOException {
		overlay = Image.createImage("/maze.png");
		fightBg = Image.createImage("/fight_bg.png");
		sky = Image.createImage("/Sky.png");
		splash = Image.createImage("/Splash.png");
		floor = Image.createImage("/Floor.png");
		fireball = Image.createImage("/fireball.png");
		fireball2 = Image.createImage("/fireball2.png");
		walls = loadSet("/Wall", new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
		// Adjacent equal ids share one image: slots 2, 3 and 4 all get /Obj2.png.
		objects = loadSet("/Obj", new byte[]{0, 1, 2, 2, 2, 5, 5, 5, 8, 9, 10});
		doors = loadSet("/Door", new byte[]{0, 0, 2, 2, 4, 5, 5, 7, 8, 8, 10});
		playerRight = animation("/player", "right");
		playerLeft = animation("/player", "left");
		// Index order 0, 1, 2 is the one setMonster uses for cells 4, 6 and 8.
		monsters = new Monster[]{new BombMonster(), new WalkingMonster(), new ArrowMonster()};
		for (int k = 0; k < 3; k++) {
			monsters[k].right = animation("/m0" + (k + 1), "right");
			monsters[k].left = animation("/m0" + (k + 1), "left");
		}
		monster = monsters[0];
	}

	//相同编号的格子共用一张图
	private static Image[] loadSet(String name, byte[] ids) throws IOException {
		Image[] set = new Image[ids.length];
		for (int k = 0; k < ids.length; k++)
			set[k] = k > 0 && ids[k] == ids[k - 1] ? set[k - 1] : Image.createImage(name + ids[k] + ".png");
		return set;
	}

	private static Animation animation(String name, String side) throws IOException {
		return new Animation(new Image[]{Image.createImage(name + "_00_" + side + ".png"),
				Image.createImage(name + "_01_" + side + ".png")});
	}

	//—— 读入地图 0 到 4；没有买的地图转到购买画面
	void int_(byte mapId) {
		currentMap = mapId;
		if (unlocked[mapId] == 0) {
			// A locked map loads nothing; keyPressed in state 50 loads currentMap after a
			// purchase.
			ProjectB4.currentState = 50;
			return;
		}
		try {
			// Each byte is one cell, row by row; a short file leaves -1 in the remaining cells,
			// the value read returns at end of stream.
			InputStream in = getClass().getResourceAsStream("/map" + mapId + ".dat");
			for (int y = 0; y < 40; y++)
				for (int x = 0; x < 40; x++)
					map[y][x] = (byte) in.read();
			in.close();
			// Set after the whole grid is read, so mapIndex names the map actually loaded.
			mapIndex = mapId;
		} catch (IOException e) {
		}
	}

	//地图外的格子是 -1
	private static byte cell(int offset) {
		// Example: offset 900 is row 22, column 20.
		return offset >= 0 && offset < 1600 ? map[offset / 40][offset % 40] : -1;
	}

	//—— 新游戏：满血、没有钥匙、在 (20,20) 面向北
	static void newGame() {
		// Cleared so the next map view draws this map's walls again.
		mapDrawn = false;
		clearMinimap();
		health = 100;
		keys = 0;
		setFacing((byte) 0);
		// The start goes through tryMove, so its cell is marked 127 and shows on the minimap.
		tryMove(20, 20);
	}

	//—— 保存选项
	static void saveOptions() {
		write(OPTIONS_STORE, new byte[][]{{saveData.map, saveData.saved}});
	}

	//—— 保存游戏：记录 1 是状态，记录 2 是地图
	static void saveGame() {
		showText("保存中...");
		byte[] cells = new byte[1600];
		for (int k = 0; k < 1600; k++)
			cells[k] = map[k / 40][k % 40];
		// Nine bytes: state, map, facing, health, keys, px, py, monster cell and monster health,
		// in the order loadGame reads them; keeping the state lets a save made in a fight resume
		// it.
		if (write(STATUS_STORE, new byte[][]{{ProjectB4.currentState, mapIndex, facing, health, keys, px, py,
				monsterCell, monster.getHealth()}, cells}))
			saveData.saved = 1;
	}

	//—— 删掉旧的记录库再写入，记录号从 1 开始
	private static boolean write(String store, byte[][] records) {
		try {
			try {
				RecordStore.deleteRecordStore(store);
			} catch (RecordStoreNotFoundException e) {
			}
			RecordStore rs = RecordStore.openRecordStore(store, true);
			for (int k = 0; k < records.length; k++)
				rs.addRecord(records[k], 0, records[k].length);
			rs.closeRecordStore();
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	//—— 读入保存的游戏，回到保存时的状态；走过的格子重新标在小地图上
	static void loadGame() {
		try {
			// Opened without creating; with no saved game the catch leaves everything as it was.
			RecordStore rs = RecordStore.openRecordStore(STATUS_STORE, false);
			byte[] status = rs.getRecord(1);
			byte[] cells = rs.getRecord(2);
			rs.closeRecordStore();
			mapDrawn = false;
			clearMinimap();
			for (int k = 0; k < 1600; k++) {
				map[k / 40][k % 40] = cells[k];
				// Walked cells are stored as 127, so the path reappears on the cleared minimap.
				if (cells[k] == 127)
					mark(k % 40, k / 40);
			}
			mapIndex = status[1];
			setFacing(status[2]);
			health = status[3];
			keys = status[4];
			px = status[5];
			py = status[6];
			// The monster is chosen before its health is set, so the health goes to the right one.
			setMonster(status[7]);
			monster.setHealth(status[8]);
			// The state switch comes last, after every field it shows has been restored.
			ProjectB4.switchState(status[0]);
		} catch (RecordStoreException e) {
		}
	}

	//—— 删除保存的游戏
	static void deleteGame() {
		try {
			RecordStore.deleteRecordStore(STATUS_STORE);
			// The flag is cleared only when the delete went through.
			saveData.saved = 0;
		} catch (RecordStoreException e) {
		}
	}

	//格子 4、6、8 的怪物依次是 BombMonster、WalkingMonster、ArrowMonster
	private static void setMonster(byte type) {
		// Any other code gives ArrowMonster; for example, 6 picks index 1.
		monster = monsters[type == 4 ? 0 : type == 6 ? 1 : 2];
		monsterCell = type;
	}

	//—— 进入战斗：舞台上只有当前的怪物
	static void enterFight() {
		stage.objects.removeAllElements();
		stage.objects.addElement(monster);
		stage.reset();
	}

	//—— 离开战斗
	static void leaveFight() {
		stage.release();
	}

	//0 北，1 西，2 南，3 东
	private static void setFacing(byte value) {
		facing = value;
		// North is 0 and y grows downward: facing 0 gives (0,-1), and facing 1 gives (-1,0).
		dx = (byte) (value == 1 ? -1 : value == 3 ? 1 : 0);
		dy = (byte) (value == 0 ? -1 : value == 2 ? 1 : 0);
	}

	//—— 向前 ahead 格、向右 right 格走（负数向后、向左）
	private static void step(int ahead, int right) {
		// The right-hand step is (-dy, dx): facing north it is (1,0), so step(0,1) from (20,20)
		// goes to (21,20).
		tryMove(px + ahead * dx - right * dy, py + ahead * dy + right * dx);
	}

	/**
	 * Cell codes: 1 wall blocks, 2 locked door needs a key (spent), 3 potion heals 10 up to 100,
	 * 4/6/8 start the fight with that monster, 5 key, 7 exit (congratulates, blocks). The cell
	 * entered becomes 127, so the map also keeps the path walked.
	 */
	private static void tryMove(int x, int y) {
		// Off-map targets are ignored and nothing changes.
		if (x < 0 || x >= 40 || y < 0 || y >= 40)
			return;
		byte type = map[y][x];
		switch (type) {
		case 1:
			// A wall returns before the position is set.
			return;
		case 2:
			if (keys == 0) {
				showMessage(NO_KEY, 1000);
				// Without a key the player stays and the door stays locked.
				return;
			}
			// The key is spent and the player walks into the door cell.
			keys--;
			break;
		case 3:
			// Example: 95 + 10 gives 100, not 105.
			health = (byte) Math.min(100, health + 10);
			showMessage(BLOOD_FOUND, 2000);
			break;
		case 5:
			keys++;
			showMessage(KEY_FOUND, 2000);
			break;
		case 7:
			ProjectB4.showMessage("恭喜你！", "你找到了出口...", ProjectB4.STATE_MAIN_MENU);
			// The exit returns before the move, so the player stays next to it.
			return;
		case 4:
		case 6:
		case 8:
			setMonster(type);
			// Each fight starts the monster at full health; the player still moves onto its cell.
			monster.setHealth((byte) 100);
			ProjectB4.switchState(ProjectB4.STATE_GAME_SAVE_PROMPT);
			break;
		}
		px = (byte) x;
		py = (byte) y;
		// Code 127 matches no case above, so keys, potions, doors and monsters act once and a
		// walked cell is plain floor.
		map[y][x] = 127;
		mark(x, y);
	}

	//—— 在小地图上标出走过的格子
	private static void mark(int x, int y) {
		Graphics g = minimap.getGraphics();
		x = viewX + x * cellSize;
		y = viewY + y * cellSize;
		g.setColor(0);
		g.fillRect(x, y, cellSize, cellSize);
		g.setColor(0xFF0000);
		// With cells of 3 pixels the red dot sits one pixel in, at the middle.
		g.fillRect(x + cellSize / 2, y + cellSize / 2, 1, 1);
	}

	private static void clearMinimap() {
		Graphics g = minimap.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, minimap.getWidth(), minimap.getHeight());
	}

	//—— 小地图：墙绿色，锁着的门白色，出口红色并大一圈
	private static void drawMinimap() {
		Graphics g = minimap.getGraphics();
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				int gx = viewX + x * cellSize;
				int gy = viewY + y * cellSize;
				// Other codes, walked cells included, are not drawn, so the marks made by mark
				// stay.
				if (map[y][x] == 1) {
					g.setColor(0x00FF00);
					g.fillRect(gx, gy, cellSize, cellSize);
				} else if (map[y][x] == 2) {
					g.setColor(0xFFFFFF);
					g.fillRect(gx, gy, cellSize, cellSize);
				} else if (map[y][x] == 7) {
					g.setColor(0xFF0000);
					// The exit square reaches one pixel past its cell on every side.
					g.fillRect(gx - 1, gy - 1, cellSize + 2, cellSize + 2);
				}
			}
		}
		// paint shows the map view only once this is true.
		mapDrawn = true;
	}

	//—— 开火：1 向怪物中心射出一发，500 ms 后由 Stage 回到 0
	static void setFireState(byte state) {
		// A repeat request while fireState is already 1 does nothing, so only one shot goes out
		// until the state returns to 0.
		if (fireState != state) {
			fireState = state;
			if (fireState == 1) {
				// The shot is aimed at the monster's centre.
				pool.fire(monster, monster.getCenterX(), monster.getCenterY());
				fireTime = System.currentTimeMillis();
			}
		}
	}

	//—— 跳跃：0 升起一个身高，1000 ms 后由 Stage 回到 1 落下
	static void setJumpState(byte state) {
		if (jumpState != state) {
			jumpState = state;
			if (jumpState == 0) {
				// y grows downward, so subtracting the height lifts the player.
				player.y -= player.height;
				jumpTime = System.currentTimeMillis();
			} else {
				// Any other state lowers the player by the same height.
				player.y += player.height;
			}
		}
	}

	//—— 战斗中左右移动，不出边界
	private static void slide(int step) {
		player.x += step;
		if (player.isOutOfBoundsX())
			player.x -= step;
	}

	// ===Field===
	public int getCenterX() {
		// Half the width comes from a shift: width 20 gives x + 10.
		return player.x + (player.width >> 1);
	}

	public int getCenterY() {
		return player.y + (player.height >> 1);
	}

	//子弹从面向怪物的一侧外 2 点射出
	public int getOriginX() {
		return player == playerRight ? player.x + player.width + 2 : player.x - 2;
	}

	public int getOriginY() {
		return player.y;
	}

	public byte getHealth() {
		return health;
	}

	public boolean collides(int x, int y, int width, int height) {
		return overlaps(player.x, player.y, player.width, player.height, x, y, width, height);
	}

	//血没了就转到复活购买画面
	public void hit(int damage) {
		health -= damage;
		if (health <= 0)
			ProjectB4.switchState((byte) 49);
	}

	//—— 发短信，发不出去（或关闭失败）返回 false
	private boolean sendSms(String number, String text) {
		String address = "sms://" + number;
		MessageConnection connection = null;
		boolean sent = true;
		try {
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setAddress(address);
			message.setPayloadText(text);
			connection.send(message);
		} catch (Throwable t) {
			// Any failure, unchecked ones included, counts as not sent.
			sent = false;
		}
		if (connection != null) {
			try {
				// The connection is closed even after a failed send, and a close failure also
				// counts as not sent.
				connection.close();
			} catch (Exception e) {
				sent = false;
			}
		}
		return sent;
	}

	/**
	 * Number keys stand for the arrows where the phone gives them no game action: 2 up, 4 left,
	 * 5 fire, 6 right, 8 down.
	 */
	protected void keyPressed(int keyCode) {
		byte state = ProjectB4.currentState;
		// On the splash any key goes to the main menu at once.
		if (state == ProjectB4.STATE_GAME_TIMED) {
			ProjectB4.switchState(ProjectB4.STATE_MAIN_MENU);
		} else if (state == ProjectB4.STATE_GAME_PLAY) {
			ProjectB4.switchState(ProjectB4.STATE_GAME_SAVE);
			repaint();
		} else if (state == ProjectB4.STATE_GAME_SAVE || state == ProjectB4.STATE_GAME_SAVE_PROMPT) {
			int action = getGameAction(keyCode);
			if (action == 0)
				action = keyCode == KEY_NUM2 ? UP : keyCode == KEY_NUM4 ? LEFT : keyCode == KEY_NUM5 ? FIRE
						: keyCode == KEY_NUM6 ? RIGHT : keyCode == KEY_NUM8 ? DOWN : 0;
			if (state == ProjectB4.STATE_GAME_SAVE) {
				//迷宫：走、转身、横移，开火键看地图
				switch (action) {
				case UP:
					step(1, 0);
					break;
				case DOWN:
					step(-1, 0);
					break;
				case LEFT:
					// Adding 1 turns left, from north 0 to west 1; adding 3 is -1 mod 4, a right
					// turn from north 0 to east 3.
					setFacing((byte) ((facing + 1) % 4));
					break;
				case RIGHT:
					setFacing((byte) ((facing + 3) % 4));
					break;
				case FIRE:
					ProjectB4.switchState(ProjectB4.STATE_GAME_PLAY);
					break;
				case GAME_A:
					// These are two separate tryMove calls: if the step ahead is blocked, the side
					// step still goes from where the player stands.
					step(1, 0);
					step(0, -1);
					break;
				case GAME_B:
					step(1, 0);
					step(0, 1);
					break;
				case GAME_C:
					step(0, -1);
					break;
				case GAME_D:
					step(0, 1);
					break;
				}
				// Repaints after every key, even one with no action.
				repaint();
			} else {
				//战斗：上跳，左右移动，开火
				switch (action) {
				case UP:
					setJumpState((byte) 0);
					break;
				case LEFT:
					slide(-5);
					break;
				case RIGHT:
					slide(5);
					break;
				case FIRE:
					setFireState((byte) 1);
					break;
				case GAME_A:
					setJumpState((byte) 0);
					// Each of the two slides of 5 is checked against the edge, so one may go while
					// the other is undone.
					slide(-5);
					slide(-5);
					break;
				case GAME_B:
					setJumpState((byte) 0);
					slide(5);
					slide(5);
					break;
				}
			}
		} else if (state == 50) {
			//* 买地图：买到就读入，否则和 # 一样回到读入画面
			if (keyCode == KEY_STAR && sendSms("5550001", "SMS_SERVICE_CODE")) {
				// The flag is set before int_, so int_ loads the file instead of coming back to
				// state 50.
				unlocked[currentMap] = 1;
				ProjectB4.currentState = ProjectB4.STATE_GAME_SAVE;
				int_(currentMap);
			} else if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
				ProjectB4.currentState = ProjectB4.STATE_GAME;
			}
		} else if (state == 49) {
			//* 买复活：买到就满血回到战斗，否则和 # 一样游戏结束
			if (keyCode == KEY_STAR && sendSms("5550002", "SMS_SERVICE_CODE")) {
				// A bought revive restores full health and resumes the fight where it stopped.
				health = 100;
				ProjectB4.currentState = ProjectB4.STATE_GAME_SAVE_PROMPT;
			} else if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
				ProjectB4.showMessage("游戏结束", "你挂了.", ProjectB4.STATE_MAIN_MENU);
			}
		}
	}

	//按住键重复同一动作
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		byte state = ProjectB4.currentState;
		g.setFont(large);
		g.setColor(0);
		// The screen is cleared to black before every state.
		g.fillRect(0, 0, w, h);
		// The loading text covers every state while showText runs.
		if (loadingText != null) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
			g.setColor(0);
			g.drawString(loadingText, (w - large.stringWidth(loadingText)) >> 1, (h - large.getHeight()) >> 1,
					Graphics.TOP | Graphics.LEFT);
		} else if (state == ProjectB4.STATE_GAME_TIMED) {
			g.drawImage(splash, (w - splash.getWidth()) / 2, (h - splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (state == ProjectB4.STATE_GAME_SAVE) {
			g.setClip(viewX, viewY, 120, 120);
			g.drawImage(sky, viewX, viewY, Graphics.TOP | Graphics.LEFT);
			// The floor starts 81 - 28 = 53 pixels down the view; the clip keeps sky and floor
			// inside the 120x120 box.
			g.drawImage(floor, viewX, viewY + 81 - 28, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, w, h);
			g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawView(g);
			drawHud(g);
		} else if (state == ProjectB4.STATE_GAME_PLAY) {
			//小地图还没画好就先转到状态 6，由 run 画好再回来
			if (!mapDrawn) {
				ProjectB4.switchState(ProjectB4.STATE_GAME_RESUME);
			} else {
				drawMap(g);
				g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		} else if (state == ProjectB4.STATE_GAME_SAVE_PROMPT) {
			g.setColor(0xC0C0C0);
			g.fillRect(0, 0, w, h);
			// Fight drawing is clipped to the view, then the clip is reset for the overlay.
			g.setClip(viewX, viewY, 120, 120);
			g.drawImage(fightBg, viewX, viewY, Graphics.TOP | Graphics.LEFT);
			stage.paint(g);
			drawMessages(g);
			drawHealthBars(g);
			g.setClip(0, 0, w, h);
			g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (state == 49 || state == 50) {
			//复活 1 元，地图 2 元
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			g.setColor(0xFFCC33);
			g.drawString(state == 49 ? "购买复活请发短信" : "购买地图请发短信", w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.BOTTOM);
			// state - 48 is 1 for the revive offer (49) and 2 for the map offer (50).
			g.drawString("资费：" + (state - 48) + "元，确认？", w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("*键确认，#键取消", w / 2, h / 2 + 20, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	//—— 从远到近画出视图里的墙、门和物品（怪物、钥匙、血都用物品图）
	private static void drawView(Graphics g) {
		byte[] seen = new byte[13];
		for (int k = 0; k < 13; k++)
			seen[k] = cell((py + AHEAD[k] * dy + SIDE[k] * dx) * 40 + px + AHEAD[k] * dx - SIDE[k] * dy);
		for (int k = 0; k < 13; k++) {
			if (seen[k] == 1) {
				g.drawImage(walls[k], viewX + WALL_AT[k][0], viewY + WALL_AT[k][1] - 28, Graphics.TOP | Graphics.LEFT);
			} else if (k >= 11 || seen[k] <= 0 || seen[k] == 127) {
				continue;
			} else if (seen[k] == 2 || seen[k] == 7) {
				// Locked doors and exits use the door images; slot 8, for example, draws only when
				// slot 10 is a wall.
				if (DOOR_BESIDE[k] < 0 || seen[DOOR_BESIDE[k]] == 1)
					g.drawImage(doors[k], viewX + DOOR_AT[k][0], viewY + DOOR_AT[k][1] - 28, Graphics.TOP | Graphics.LEFT);
			} else {
				// Every other code uses the object image for its slot.
				g.drawImage(objects[k], viewX + OBJECT_AT[k][0], viewY + OBJECT_AT[k][1] - 28, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	//—— 方向、钥匙数和血条
	private static void drawHud(Graphics g) {
		g.setFont(small);
		int row = small.getHeight() + 2;
		// facing 0 to 3 indexes the four characters in the order north, west, south, east.
		String text = "方向: " + "北西南东".charAt(facing);
		g.setColor(0xFFFFFF);
		g.drawString(text, viewX + ((120 - small.stringWidth(text)) >> 1), viewY + 2, Graphics.TOP | Graphics.LEFT);
		text = "钥匙: " + keys;
		g.drawString(text, viewX + 2, viewY + row, Graphics.TOP | Graphics.LEFT);
		int x = viewX + small.stringWidth(text) + 15;
		int y = viewY + row + 5;
		g.drawRect(x - 1, y - 1, 61, 5);
		g.setColor(health > 30 ? 0x00FF00 : 0xFF0000);
		// 6 pixels per 10 health: 100 gives 60 inside the 61-pixel outline, and at 30 or less the
		// bar turns red.
		g.fillRect(x, y, health * 6 / 10, 4);
		drawMessages(g);
	}

	//—— 每行一条黑底白字，从 y 60 起；到时间后下一次画时消失
	private static void drawMessages(Graphics g) {
		if (!messageShown)
			return;
		g.setFont(small);
		int h = small.getHeight();
		for (int k = 0; k < lines.length; k++) {
			// Each line gets its own row, one font height apart, from y 60 of the view.
			int y = viewY + 60 + k * h;
			g.setColor(0);
			g.fillRect(viewX + 2, y - 2, 116, h + 2);
			g.setColor(0xFFFFFF);
			g.drawString(lines[k], viewX + ((120 - small.stringWidth(lines[k])) >> 1), y, Graphics.TOP | Graphics.LEFT);
		}
		if (System.currentTimeMillis() - shownSince >= duration)
			messageShown = false;
	}

	//—— 玩家（左）和怪物（右）的血条，每 10 点血 4 点宽，30 以下变红
	private static void drawHealthBars(Graphics g) {
		// 4 pixels per 10 health: health 50 gives 20, drawn from x 92 to 112 of the view, so the
		// monster bar shrinks toward the right.
		int monsterBar = monster.getHealth() * 4 / 10;
		g.setColor(0x0000FF);
		g.drawRect(viewX + 7, viewY + 3, 41, 5);
		g.drawRect(viewX + 71, viewY + 3, 41, 5);
		g.setColor(health > 30 ? 0x00FF00 : 0xFF0000);
		g.fillRect(viewX + 8, viewY + 4, health * 4 / 10, 4);
		g.setColor(monster.getHealth() > 30 ? 0x00FF00 : 0xFF0000);
		g.fillRect(viewX + 112 - monsterBar, viewY + 4, monsterBar, 4);
	}

	//—— 小地图上玩家的格子黄色，一条线指向前方；视图下方的圆盘也指向前方
	private static void drawMap(Graphics g) {
		g.drawImage(minimap, 0, 0, Graphics.TOP | Graphics.LEFT);
		int x = viewX + px * cellSize;
		int y = viewY + py * cellSize;
		int c = cellSize / 2;
		g.setColor(0xFFFF00);
		g.fillRect(x, y, cellSize, cellSize);
		// The line runs from the cell's centre one cell toward the facing.
		g.drawLine(x + c, y + c, x + c + cellSize * dx, y + c + cellSize * dy);
		// The compass sits at the view's horizontal centre, 7 pixels below the 120-pixel view.
		x = viewX + 60;
		y = viewY + 127;
		g.setColor(0xFFFFFF);
		g.drawArc(x - 3, y - 3, 7, 7, 0, 360);
		g.drawLine(x, y, x + 7 * dx, y + 7 * dy);
	}

	/**
	 * State 1 loads the images and moves to the splash; every other state first applies a
	 * requested music change. State 6 draws the map for state 9, the splash ends after 10 s, and
	 * the fight advances one step every 400 ms with its own music until the maze returns.
	 */
	public void run() {
		try {
			while (true) {
				long start = System.currentTimeMillis();
				byte state = ProjectB4.currentState;
				// Loading runs each time this state is seen, then the state moves to the splash.
				if (state == ProjectB4.STATE_GAME) {
					showText("读入中...");
					loadImages();
					ProjectB4.switchState(ProjectB4.STATE_GAME_TIMED);
					repaint();
				} else {
					// Music changes are made only here, on this thread, when the requested value
					// differs from the applied one; 1 starts the background track.
					if (musicState[0] != musicState[1]) {
						musicState[0] = musicState[1];
						if (musicState[0] == 1)
							bgMusic.start();
						else
							bgMusic.rewind();
					}
					if (state == ProjectB4.STATE_GAME_RESUME) {
						showText("读入中...");
						drawMinimap();
						ProjectB4.switchState(ProjectB4.STATE_GAME_PLAY);
						repaint();
					} else if (state == ProjectB4.STATE_GAME_TIMED && start - shownSince >= 10000) {
						ProjectB4.switchState(ProjectB4.STATE_MAIN_MENU);
					} else if (state == ProjectB4.STATE_GAME_SAVE_PROMPT) {
						// The fight track starts once per fight, while the loop steps the stage
						// every tick.
						if (!inFight) {
							inFight = true;
							bgMusic.rewind();
							deathMusic.start();
						}
						stage.update();
						repaint();
					} else if (state == ProjectB4.STATE_GAME_SAVE && inFight) {
						inFight = false;
						deathMusic.rewind();
						bgMusic.start();
					} else if (state == ProjectB4.STATE_DESTROY) {
						bgMusic.rewind();
						deathMusic.rewind();
					}
				}
				// Sleeps the rest of the tick, 400 ms in a fight and 50 otherwise: a fight tick
				// that took 30 ms sleeps 370, and an overrun still sleeps 1 ms.
				Thread.sleep(Math.max(1, start + (state == ProjectB4.STATE_GAME_SAVE_PROMPT ? 400 : 50)
						- System.currentTimeMillis()));
			}
		} catch (OutOfMemoryError e) {
			ProjectB4.instance.handleOutOfMemory();
		} catch (Throwable e) {
			ProjectB4.instance.handleError(e);
		}
	}
}
