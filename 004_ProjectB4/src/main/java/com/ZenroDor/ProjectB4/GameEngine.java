package com.ZenroDor.ProjectB4;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * GameEngine
 * 
 */
class GameEngine extends Canvas implements Runnable, CombatEntity
{
	/**
	 * record stores of the saved game and of the options.
	 */
	static final String GAME_STORE = "KatDOOM_GameStatus";
	static final String OPTIONS_STORE = "KatDOOM_GameOptions";

	/**
	 * screen states of the purchases : revive (49) and map (50).
	 */
	static final byte STATE_REVIVE = 49;
	static final byte STATE_BUY_MAP = 50;

	/**
	 * screen size, and the minimum duration of a game loop pass.
	 */
	static final int SCREEN_WIDTH = 176;
	static final int SCREEN_HEIGHT = 204;
	static final long FRAME_DELAY = 400;

	/**
	 * Maze messages.
	 */
	static final String[] noKeyMessage = {"没有钥匙！", "打开这个门!"};
	static final String[] keyMessage = {"你找到了一把钥匙."};
	static final String[] potionMessage = {"你找到一包血."};

	/**
	 * direction steps, indexed by direction : north, west, south, east.
	 */
	static final int[] STEP_X = {0, -1, 0, 1};
	static final int[] STEP_Y = {-1, 0, 1, 0};

	/**
	 * the 13 visible cells, farthest row first : cells ahead and cells on the left (negative on the right).
	 */
	static final int[] AHEAD = {3, 3, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0};
	static final int[] SIDE = {2, -2, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1};

	/**
	 * view positions of the walls (13 cells), objects and doors (the first 11 cells).
	 */
	static final short[][] WALL_POSITIONS = {{0, 76}, {105, 76}, {8, 76}, {73, 76}, {42, 76},
		{0, 71}, {77, 71}, {34, 71}, {0, 54}, {86, 54}, {8, 54}, {0, 49}, {111, 49}};
	static final short[][] OBJECT_POSITIONS = {{0, 96}, {112, 96}, {23, 96}, {82, 96}, {52, 96},
		{8, 99}, {91, 99}, {49, 99}, {0, 107}, {112, 107}, {42, 107}};
	static final short[][] DOOR_POSITIONS = {{0, 78}, {99, 78}, {15, 78}, {77, 78}, {45, 78},
		{0, 74}, {86, 74}, {39, 74}, {0, 66}, {112, 66}, {25, 66}};

	/**
	 * image files of the objects and doors of each cell (repeated files share one image),
	 * and the visible cell (of the 13) that must be a wall for a door to show (-1 : none).
	 */
	static final byte[] OBJECT_FILES = {0, 1, 2, 2, 2, 5, 5, 5, 8, 9, 10};
	static final byte[] DOOR_FILES = {0, 0, 2, 2, 4, 5, 5, 7, 8, 8, 10};
	static final byte[] DOOR_WALLS = {2, 3, 4, 4, -1, 7, 7, -1, 10, 10, -1};

	/**
	 * view offset on the screen.
	 */
	static final int shiftX = (SCREEN_WIDTH - 120) / 2;
	static final int shiftY = (SCREEN_HEIGHT - 120) / 2;

	/**
	 * images.
	 */
	static Image mazeImage, fightImage, fightBgImage, skyImage, splashImage, floorImage;
	static Image fireballImage, fireball2Image;
	static Image[] wallImages = new Image[13];
	static Image[] objectImages = new Image[11];
	static Image[] doorImages = new Image[11];

	/**
	 * map : 40 x 40 cells, byte y * 40 + x (0 empty, 1 wall, 2 locked door, 3 potion,
	 * 4, 6, 8 monsters, 5 key, 7 exit, 127 visited), its image and index.
	 */
	static byte[] map = new byte[1600];
	static Image mapImage;
	static boolean mapDrawn;
	static byte tileSize;
	static byte mapIndex;

	/**
	 * maps bought : the first two are free.
	 */
	static byte[] mapUnlocked = {1, 1, 0, 0, 0};

	/**
	 * player : position, direction, energy and keys.
	 */
	static byte playerX, playerY, direction, energy, keys;

	/**
	 * fight : player sprites, gun, jump and their ticks, monsters and entities.
	 */
	static Sprite playerSprite, playerSpriteRight, playerSpriteLeft;
	static Gun playerGun;
	static byte playerGunState, playerJumpState;
	static long fireTick, jumpTick;
	static Monster[] monsters;
	static Monster currentMonster;
	static byte monsterId;
	static GameEntitiesManager gameEntitiesManager;

	/**
	 * messages and loading text.
	 */
	static String[] messageLines;
	static boolean messageVisible;
	static long messageTick, messageDuration;
	static String loadingText;
	static boolean loadingVisible;

	/**
	 * fonts, random generator, options, game thread.
	 */
	static Font font, smallFont;
	static Random generator = new Random();
	static GameOptions gameOptions = new GameOptions();
	static Thread gameThread;

	/**
	 * music : [0] applied, [1] asked by the options menu, the players and the fight music flag.
	 */
	static byte[] musicState = {1, 1};
	static Player bgMusic, deathMusic;
	static boolean fightMusic;

	/**
	 * GameEngine : full screen, options read, map image, player gun, game thread and music.
	 */
	GameEngine()
	{
		setFullScreenMode(true);
		font = Font.getDefaultFont();
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadOptions();
		tileSize = (byte)(Math.min(getWidth(), 120) / 40);
		mapImage = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
		clearMap();
		playerGun = new Gun(this, 5);
		gameEntitiesManager = new GameEntitiesManager();
		gameThread = new Thread(this);
		bgMusic = createPlayer("/bg.mid");
		deathMusic = createPlayer("/death.mid");
		playMusic(bgMusic);
	}

	/**
	 * random : 0 to max - 1.
	 */
	static byte random(byte max)
	{
		return (byte)(Math.abs(generator.nextInt()) % max);
	}

	/**
	 * sign : -1, 0 or 1.
	 */
	static int sign(int value)
	{
		return (value < 0) ? -1 : (value == 0 ? 0 : 1);
	}

	/**
	 * rectangleCollision : true if the rectangles overlap or touch.
	 */
	static boolean rectangleCollision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return (x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1);
	}

	/**
	 * showMessage : lines shown over the view for duration ms.
	 */
	static void showMessage(String[] lines, long duration)
	{
		messageLines = lines;
		messageVisible = true;
		messageTick = System.currentTimeMillis();
		messageDuration = duration;
	}

	/**
	 * loadImages : images, player sprites and the three monsters (image pairs 0-1, 2-3, 4-5).
	 */
	static void loadImages() throws IOException
	{
		mazeImage = Image.createImage("/maze.png");
		fightImage = Image.createImage("/fight.png");
		fightBgImage = Image.createImage("/fight_bg.png");
		skyImage = Image.createImage("/Sky.png");
		splashImage = Image.createImage("/Splash.png");
		floorImage = Image.createImage("/Floor.png");
		fireballImage = Image.createImage("/fireball.png");
		fireball2Image = Image.createImage("/fireball2.png");
		for(int i = 0; i < 13; i++)
		{
			wallImages[i] = Image.createImage("/Wall" + i + ".png");
		}
		for(int i = 0; i < 11; i++)
		{
			objectImages[i] = (i > 0 && OBJECT_FILES[i] == OBJECT_FILES[i - 1])
				? objectImages[i - 1] : Image.createImage("/Obj" + OBJECT_FILES[i] + ".png");
			doorImages[i] = (i > 0 && DOOR_FILES[i] == DOOR_FILES[i - 1])
				? doorImages[i - 1] : Image.createImage("/Door" + DOOR_FILES[i] + ".png");
		}
		playerSpriteRight = loadSprite("/player_", "right");
		playerSpriteLeft = loadSprite("/player_", "left");
		monsters = new Monster[] {new Monster00(), new Monster01(), new Monster02()};
		for(int i = 0; i < 3; i++)
		{
			monsters[i].spriteRight = loadSprite("/m0" + (i + 1) + "_", "right");
			monsters[i].spriteLeft = loadSprite("/m0" + (i + 1) + "_", "left");
		}
		currentMonster = monsters[0];
	}

	/**
	 * loadSprite : the two frames name00_side.png and name01_side.png.
	 */
	static Sprite loadSprite(String name, String side) throws IOException
	{
		return new Sprite(new Image[] {Image.createImage(name + "00_" + side + ".png"),
			Image.createImage(name + "01_" + side + ".png")});
	}

	/**
	 * loadMap : read /mapN.dat ; a map not bought shows the purchase screen.
	 */
	static void loadMap(byte index)
	{
		mapIndex = index;
		if(mapUnlocked[index] == 0)
		{
			ProjectB4.currentState = STATE_BUY_MAP;
			return;
		}
		try
		{
			InputStream is = GameEngine.class.getResourceAsStream("/map" + index + ".dat");
			for(int i = 0; i < 1600; i++)
			{
				map[i] = (byte)is.read();
			}
			is.close();
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * getCell : map cell at offset, -1 out of the map.
	 */
	static byte getCell(int offset)
	{
		return (offset >= 0 && offset < 1600) ? map[offset] : -1;
	}

	/**
	 * readStore : the records of a record store, null if there is none.
	 */
	static byte[][] readStore(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[][] records = new byte[store.getNumRecords()][];
			for(int i = 0; i < records.length; i++)
			{
				records[i] = store.getRecord(i + 1);
			}
			store.closeRecordStore();
			return records;
		}
		catch(RecordStoreException e)
		{
			return null;
		}
	}

	/**
	 * writeStore : replace a record store by one holding records ; false if it failed.
	 */
	static boolean writeStore(String name, byte[][] records)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(RecordStoreNotFoundException e)
		{
		}
		catch(RecordStoreException e)
		{
			return false;
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			for(int i = 0; i < records.length; i++)
			{
				store.addRecord(records[i], 0, records[i].length);
			}
			store.closeRecordStore();
			return true;
		}
		catch(RecordStoreException e)
		{
			return false;
		}
	}

	/**
	 * loadOptions : levelDifficulty and gameSaved, if saved.
	 */
	static void loadOptions()
	{
		byte[][] records = readStore(OPTIONS_STORE);
		if(records != null)
		{
			gameOptions.levelDifficulty = records[0][0];
			gameOptions.gameSaved = records[0][1];
		}
	}

	/**
	 * saveOptions : levelDifficulty and gameSaved.
	 */
	static void saveOptions()
	{
		writeStore(OPTIONS_STORE, new byte[][] {{gameOptions.levelDifficulty, gameOptions.gameSaved}});
	}

	/**
	 * saveGame : state, map index, player, monster and its energy, then the map.
	 */
	static void saveGame()
	{
		showLoading("保存中...");
		byte[] status = {ProjectB4.currentState, mapIndex, direction, energy, keys, playerX, playerY,
			monsterId, currentMonster.getEnergy()};
		if(writeStore(GAME_STORE, new byte[][] {status, map}))
		{
			gameOptions.gameSaved = 1;
		}
	}

	/**
	 * loadGame : restore the saved game, mark its visited cells on the map image, then its state.
	 */
	static void loadGame()
	{
		byte[][] records = readStore(GAME_STORE);
		if(records == null)
		{
			return;
		}
		byte[] status = records[0];
		map = records[1];
		mapIndex = status[1];
		direction = status[2];
		energy = status[3];
		keys = status[4];
		playerX = status[5];
		playerY = status[6];
		setMonster(status[7]);
		currentMonster.setEnergy(status[8]);
		mapDrawn = false;
		clearMap();
		for(int i = 0; i < 1600; i++)
		{
			if(map[i] == 127)
			{
				markVisited(i % 40, i / 40);
			}
		}
		ProjectB4.setApplicationState(status[0]);
	}

	/**
	 * deleteGame : delete the saved game.
	 */
	static void deleteGame()
	{
		try
		{
			RecordStore.deleteRecordStore(GAME_STORE);
			gameOptions.gameSaved = 0;
		}
		catch(RecordStoreException e)
		{
		}
	}

	/**
	 * setMonster : 4 Monster00, 6 Monster01, any other Monster02.
	 */
	static void setMonster(byte id)
	{
		currentMonster = monsters[id == 4 ? 0 : (id == 6 ? 1 : 2)];
		monsterId = id;
	}

	/**
	 * resetGame : new player at (20, 20) facing north, full energy, no key.
	 */
	static void resetGame()
	{
		mapDrawn = false;
		clearMap();
		energy = 100;
		keys = 0;
		direction = 0;
		tryMove(20, 20);
	}

	/**
	 * startFight : the current monster alone against the player.
	 */
	static void startFight()
	{
		gameEntitiesManager.entities.removeAllElements();
		gameEntitiesManager.entities.addElement(currentMonster);
		gameEntitiesManager.start();
	}

	/**
	 * turn : quarter turns to the left (3 : one to the right).
	 */
	static void turn(int quarters)
	{
		direction = (byte)((direction + quarters) % 4);
	}

	/**
	 * walk : one cell forward (1) or back (-1).
	 */
	static void walk(int way)
	{
		tryMove(playerX + way * STEP_X[direction], playerY + way * STEP_Y[direction]);
	}

	/**
	 * sideStep : one cell to the left (1) or right (-1).
	 */
	static void sideStep(int way)
	{
		tryMove(playerX + way * STEP_Y[direction], playerY - way * STEP_X[direction]);
	}

	/**
	 * tryMove : move the player to (x, y) of the map, by the cell rules :
	 * walls block, a locked door takes a key, potion (+10 up to 100), key,
	 * monsters start the fight, the exit ends the game.
	 */
	static void tryMove(int x, int y)
	{
		if(x < 0 || x >= 40 || y < 0 || y >= 40)
		{
			return;
		}
		int cell = y * 40 + x;
		switch(map[cell])
		{
			case 1:
				return;
			case 2:
				if(keys == 0)
				{
					showMessage(noKeyMessage, 1000);
					return;
				}
				keys--;
				break;
			case 3:
				energy = (byte)Math.min(100, energy + 10);
				showMessage(potionMessage, 2000);
				break;
			case 5:
				keys++;
				showMessage(keyMessage, 2000);
				break;
			case 4:
			case 6:
			case 8:
				setMonster(map[cell]);
				currentMonster.setEnergy((byte)100);
				ProjectB4.setApplicationState(ProjectB4.STATE_FIGHT);
				break;
			case 7:
				ProjectB4.showOkMessage("恭喜你！", "你找到了出口...", ProjectB4.STATE_MAIN_MENU);
				return;
		}
		playerX = (byte)x;
		playerY = (byte)y;
		map[cell] = 127;
		markVisited(x, y);
	}

	/**
	 * markVisited : red point on the cell (x, y) of the map image.
	 */
	static void markVisited(int x, int y)
	{
		Graphics g = mapImage.getGraphics();
		int px = shiftX + x * tileSize;
		int py = shiftY + y * tileSize;
		g.setColor(0x000000);
		g.fillRect(px, py, tileSize, tileSize);
		g.setColor(0xff0000);
		g.drawLine(px + (tileSize >> 1), py + (tileSize >> 1), px + (tileSize >> 1), py + (tileSize >> 1));
	}

	/**
	 * movePlayer : move the fighting player by dx, not out of the view.
	 */
	static void movePlayer(int dx)
	{
		playerSprite.x += dx;
		if(playerSprite.isOutOfScreenH())
		{
			playerSprite.x -= dx;
		}
	}

	/**
	 * setGunState : 1 fires playerGun at the monster's centre.
	 */
	static void setGunState(byte state)
	{
		if(playerGunState != state)
		{
			playerGunState = state;
			if(state == 1)
			{
				playerGun.fire(currentMonster, currentMonster.getCenterX(), currentMonster.getCenterY());
				fireTick = System.currentTimeMillis();
			}
		}
	}

	/**
	 * setJumpState : 0 lifts playerSprite by its height, 1 lowers it.
	 */
	static void setJumpState(byte state)
	{
		if(playerJumpState != state)
		{
			playerJumpState = state;
			if(state == 0)
			{
				playerSprite.y -= playerSprite.height;
				jumpTick = System.currentTimeMillis();
			}
			else
			{
				playerSprite.y += playerSprite.height;
			}
		}
	}

	/**
	 * isHit player.
	 */
	public boolean isHit(int x, int y, int width, int height)
	{
		return rectangleCollision(playerSprite.x, playerSprite.y, playerSprite.width, playerSprite.height,
			x, y, width, height);
	}

	/**
	 * player getCenterX.
	 */
	public int getCenterX()
	{
		return playerSprite.x + (playerSprite.width >> 1);
	}

	/**
	 * player getCenterY.
	 */
	public int getCenterY()
	{
		return playerSprite.y + (playerSprite.height >> 1);
	}

	/**
	 * getFireX : 2 pixels beyond the side facing the monster.
	 */
	public int getFireX()
	{
		return (playerSprite == playerSpriteRight) ? playerSprite.x + playerSprite.width + 2 : playerSprite.x - 2;
	}

	/**
	 * getFireY : top of the player.
	 */
	public int getFireY()
	{
		return playerSprite.y;
	}

	/**
	 * player getEnergy.
	 */
	public byte getEnergy()
	{
		return energy;
	}

	/**
	 * player decEnergy : at 0 the revive purchase screen.
	 */
	public void decEnergy(int val)
	{
		energy -= val;
		if(energy <= 0)
		{
			ProjectB4.setApplicationState(STATE_REVIVE);
		}
	}

	/**
	 * clearMap : black map image.
	 */
	static void clearMap()
	{
		Graphics g = mapImage.getGraphics();
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * drawMap : walls green, exit red, locked doors white on the map image.
	 */
	static void drawMap()
	{
		Graphics g = mapImage.getGraphics();
		for(int i = 0; i < 1600; i++)
		{
			int px = shiftX + (i % 40) * tileSize;
			int py = shiftY + (i / 40) * tileSize;
			if(map[i] == 1)
			{
				g.setColor(0x00ff00);
				g.fillRect(px, py, tileSize, tileSize);
			}
			else if(map[i] == 7)
			{
				g.setColor(0xff0000);
				g.fillRect(px - 1, py - 1, tileSize + 2, tileSize + 2);
			}
			else if(map[i] == 2)
			{
				g.setColor(0xffffff);
				g.fillRect(px, py, tileSize, tileSize);
			}
		}
		mapDrawn = true;
	}

	/**
	 * drawAimer : the map image, the player in yellow with its direction, and the compass below the view.
	 */
	static void drawAimer(Graphics g)
	{
		g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int px = shiftX + playerX * tileSize;
		int py = shiftY + playerY * tileSize;
		int cx = px + tileSize / 2;
		int cy = py + tileSize / 2;
		g.setColor(0xffff00);
		g.fillRect(px, py, tileSize, tileSize);
		g.drawLine(cx, cy, cx + tileSize * STEP_X[direction], cy + tileSize * STEP_Y[direction]);
		cx = shiftX + 60;
		cy = shiftY + 127;
		g.setColor(0xffffff);
		g.drawArc(cx - 3, cy - 3, 7, 7, 0, 360);
		g.drawLine(cx, cy, cx + 7 * STEP_X[direction], cy + 7 * STEP_Y[direction]);
	}

	/**
	 * visibleCell : map cell of a visible slot, AHEAD[slot] steps ahead and SIDE[slot] to the left.
	 */
	static byte visibleCell(int slot)
	{
		int leftX = STEP_Y[direction];
		int leftY = -STEP_X[direction];
		return getCell((playerY + AHEAD[slot] * STEP_Y[direction] + SIDE[slot] * leftY) * 40
			+ playerX + AHEAD[slot] * STEP_X[direction] + SIDE[slot] * leftX);
	}

	/**
	 * drawWalls : the 13 visible cells, farthest first ; objects and doors only in the first 11.
	 */
	static void drawWalls(Graphics g)
	{
		for(int i = 0; i < 13; i++)
		{
			byte cell = visibleCell(i);
			if(cell == 1)
			{
				g.drawImage(wallImages[i], shiftX + WALL_POSITIONS[i][0], shiftY + WALL_POSITIONS[i][1] - 28, Graphics.TOP | Graphics.LEFT);
			}
			else if(i < 11 && (cell == 2 || cell == 7))
			{
				if(DOOR_WALLS[i] < 0 || visibleCell(DOOR_WALLS[i]) == 1)
				{
					g.drawImage(doorImages[i], shiftX + DOOR_POSITIONS[i][0], shiftY + DOOR_POSITIONS[i][1] - 28, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(i < 11 && cell >= 3 && cell <= 8)
			{
				g.drawImage(objectImages[i], shiftX + OBJECT_POSITIONS[i][0], shiftY + OBJECT_POSITIONS[i][1] - 28, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * drawEnergyBar : frame of width + 2 at (x - 1, y - 1), filled with value * width / 100,
	 * green above 30, red below, from the right end when fromRight.
	 */
	static void drawEnergyBar(Graphics g, int x, int y, int width, int value, boolean fromRight)
	{
		int fill = value * width / 100;
		g.drawRect(x - 1, y - 1, width + 1, 5);
		g.setColor(value > 30 ? 0x00ff00 : 0xff0000);
		g.fillRect(fromRight ? x + width - fill : x, y, fill, 4);
	}

	/**
	 * drawHud : direction, keys and energy over the view, then the messages.
	 */
	static void drawHud(Graphics g)
	{
		g.setFont(smallFont);
		int h = smallFont.getHeight() + 2;
		String text = "方向: " + "北西南东".charAt(direction);
		g.setColor(0xffffff);
		g.drawString(text, shiftX + ((120 - smallFont.stringWidth(text)) >> 1), shiftY + 2, Graphics.TOP | Graphics.LEFT);
		text = "钥匙: " + keys;
		g.drawString(text, shiftX + 2, shiftY + h, Graphics.TOP | Graphics.LEFT);
		drawEnergyBar(g, shiftX + smallFont.stringWidth(text) + 15, shiftY + h + 5, 60, energy, false);
		drawMessages(g);
	}

	/**
	 * drawMessages : message lines over black strips, until their duration is over (0 : never).
	 */
	static void drawMessages(Graphics g)
	{
		if(messageVisible)
		{
			g.setFont(smallFont);
			int h = smallFont.getHeight();
			for(int i = 0; i < messageLines.length; i++)
			{
				int y = shiftY + 60 + i * h;
				g.setColor(0x000000);
				g.fillRect(shiftX + 2, y - 2, 116, h + 2);
				g.setColor(0xffffff);
				g.drawString(messageLines[i], shiftX + ((120 - smallFont.stringWidth(messageLines[i])) >> 1), y, Graphics.TOP | Graphics.LEFT);
			}
			if(messageDuration > 0 && System.currentTimeMillis() - messageTick >= messageDuration)
			{
				messageVisible = false;
			}
		}
	}

	/**
	 * showLoading : paint text alone on the screen now, for one paint.
	 */
	static void showLoading(String text)
	{
		loadingText = text;
		loadingVisible = true;
		ProjectB4.gameEngine.repaint();
		ProjectB4.gameEngine.serviceRepaints();
	}

	/**
	 * paint : on black, loading text, splash (2), maze (8), map (9), fight (10) or purchase screens (49, 50).
	 */
	protected void paint(Graphics g)
	{
		byte state = ProjectB4.currentState;
		g.setFont(font);
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		if(loadingVisible)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.drawString(loadingText, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.BASELINE | Graphics.HCENTER);
			loadingVisible = false;
		}
		else if(state == ProjectB4.STATE_SPLASH)
		{
			g.drawImage(splashImage, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(mazeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else if(state == ProjectB4.STATE_MAZE)
		{
			g.setClip(shiftX, shiftY, 120, 120);
			g.drawImage(skyImage, shiftX, shiftY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(floorImage, shiftX, shiftY + 81 - 28, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(mazeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawWalls(g);
			drawHud(g);
		}
		else if(state == ProjectB4.STATE_MAP)
		{
			if(!mapDrawn)
			{
				ProjectB4.setApplicationState(ProjectB4.STATE_DRAW_MAP);
				return;
			}
			drawAimer(g);
			g.drawImage(mazeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else if(state == ProjectB4.STATE_FIGHT)
		{
			g.setColor(0xc0c0c0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setClip(shiftX, shiftY, 120, 120);
			g.drawImage(fightBgImage, shiftX, shiftY, Graphics.TOP | Graphics.LEFT);
			gameEntitiesManager.paint(g);
			drawMessages(g);
			g.setColor(0x0000ff);
			drawEnergyBar(g, shiftX + 8, shiftY + 4, 40, energy, false);
			g.setColor(0x0000ff);
			drawEnergyBar(g, shiftX + 72, shiftY + 4, 40, currentMonster.getEnergy(), true);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(fightImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else if(state == STATE_REVIVE || state == STATE_BUY_MAP)
		{
			g.setColor(0xffcc33);
			g.drawString(state == STATE_REVIVE ? "购买复活请发短信" : "购买地图请发短信", 88, 82, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("资费：" + (state == STATE_REVIVE ? 1 : 2) + "元，确认？", 88, 102, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("*键确认，#键取消", 88, 122, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * keyPressed : number keys 2, 4, 5, 6, 8 act as UP, LEFT, FIRE, RIGHT, DOWN.
	 * splash : main menu. maze : walk, turn, side steps, FIRE the map. map : back to the maze.
	 * fight : move, jump (UP), fire. purchases : * sends the SMS, # gives up.
	 */
	protected void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		switch(keyCode)
		{
			case KEY_NUM2:
				action = UP;
				break;
			case KEY_NUM4:
				action = LEFT;
				break;
			case KEY_NUM5:
				action = FIRE;
				break;
			case KEY_NUM6:
				action = RIGHT;
				break;
			case KEY_NUM8:
				action = DOWN;
				break;
		}
		switch(ProjectB4.currentState)
		{
			case ProjectB4.STATE_SPLASH:
				ProjectB4.setApplicationState(ProjectB4.STATE_MAIN_MENU);
				break;
			case ProjectB4.STATE_MAZE:
				switch(action)
				{
					case UP:
						walk(1);
						break;
					case DOWN:
						walk(-1);
						break;
					case LEFT:
						turn(1);
						break;
					case RIGHT:
						turn(3);
						break;
					case FIRE:
						ProjectB4.setApplicationState(ProjectB4.STATE_MAP);
						break;
					case GAME_A:
						walk(1);
						sideStep(1);
						break;
					case GAME_B:
						walk(1);
						sideStep(-1);
						break;
					case GAME_C:
						sideStep(1);
						break;
					case GAME_D:
						sideStep(-1);
						break;
				}
				repaint();
				break;
			case ProjectB4.STATE_MAP:
				ProjectB4.setApplicationState(ProjectB4.STATE_MAZE);
				repaint();
				break;
			case ProjectB4.STATE_FIGHT:
				switch(action)
				{
					case UP:
						setJumpState((byte)0);
						break;
					case LEFT:
						movePlayer(-5);
						break;
					case RIGHT:
						movePlayer(5);
						break;
					case FIRE:
						setGunState((byte)1);
						break;
					case GAME_A:
						setJumpState((byte)0);
						movePlayer(-5);
						movePlayer(-5);
						break;
					case GAME_B:
						setJumpState((byte)0);
						movePlayer(5);
						movePlayer(5);
						break;
				}
				break;
			case STATE_BUY_MAP:
				if(keyCode == KEY_STAR && sendSms("5550001", "SMS_SERVICE_CODE"))
				{
					ProjectB4.currentState = ProjectB4.STATE_MAZE;
					mapUnlocked[mapIndex] = 1;
					loadMap(mapIndex);
				}
				else if(keyCode == KEY_STAR || keyCode == KEY_POUND)
				{
					ProjectB4.currentState = ProjectB4.STATE_START;
				}
				break;
			case STATE_REVIVE:
				if(keyCode == KEY_STAR && sendSms("5550002", "SMS_SERVICE_CODE"))
				{
					ProjectB4.currentState = ProjectB4.STATE_FIGHT;
					energy = 100;
				}
				else if(keyCode == KEY_STAR || keyCode == KEY_POUND)
				{
					ProjectB4.currentState = ProjectB4.STATE_FIGHT;
					ProjectB4.showOkMessage("游戏结束", "你挂了.", ProjectB4.STATE_MAIN_MENU);
				}
				break;
		}
	}

	/**
	 * keyRepeated : as keyPressed.
	 */
	protected void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	/**
	 * sendSms : true if the message was sent (and its connection closed).
	 */
	static boolean sendSms(String phoneNo, String text)
	{
		String address = "sms://" + phoneNo;
		try
		{
			MessageConnection connection = (MessageConnection)Connector.open(address);
			try
			{
				TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setAddress(address);
				message.setPayloadText(text);
				connection.send(message);
			}
			finally
			{
				connection.close();
			}
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * createPlayer : looping MIDI player of a resource, null if it cannot be made.
	 */
	Player createPlayer(String name)
	{
		try
		{
			Player player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
			player.realize();
			player.setLoopCount(-1);
			player.prefetch();
			return player;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * playMusic : start player, if the music is on.
	 */
	static void playMusic(Player player)
	{
		try
		{
			if(musicState[0] == 1)
			{
				player.start();
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * stopMusic : stop player and rewind it.
	 */
	static void stopMusic(Player player)
	{
		try
		{
			player.stop();
			player.setMediaTime(0);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * run : game loop, each pass lasting at least FRAME_DELAY ms.
	 * 1 loads the images then the splash, 2 goes to the main menu after 10 s, 6 draws the map,
	 * 10 updates the fight ; the music follows the options and the fights.
	 */
	public void run()
	{
		try
		{
			while(true)
			{
				long tick = System.currentTimeMillis();
				byte state = ProjectB4.currentState;
				if(musicState[0] != musicState[1])
				{
					musicState[0] = musicState[1];
					if(musicState[0] == 1)
					{
						playMusic(bgMusic);
					}
					else
					{
						stopMusic(bgMusic);
					}
				}
				if(state == ProjectB4.STATE_START)
				{
					showLoading("读入中...");
					loadImages();
					ProjectB4.setApplicationState(ProjectB4.STATE_SPLASH);
					repaint();
				}
				else if(state == ProjectB4.STATE_DRAW_MAP)
				{
					showLoading("读入中...");
					drawMap();
					ProjectB4.setApplicationState(ProjectB4.STATE_MAP);
					repaint();
				}
				else if(state == ProjectB4.STATE_SPLASH)
				{
					if(tick - messageTick >= 10000)
					{
						ProjectB4.setApplicationState(ProjectB4.STATE_MAIN_MENU);
					}
				}
				else if(state == ProjectB4.STATE_QUIT)
				{
					stopMusic(bgMusic);
					stopMusic(deathMusic);
				}
				else if(state == ProjectB4.STATE_FIGHT)
				{
					if(!fightMusic)
					{
						fightMusic = true;
						stopMusic(bgMusic);
						playMusic(deathMusic);
					}
					gameEntitiesManager.updateState();
					repaint();
					if(ProjectB4.currentState == ProjectB4.STATE_MAZE)
					{
						fightMusic = false;
						stopMusic(deathMusic);
						playMusic(bgMusic);
					}
				}
				Thread.sleep(Math.max(1, tick + FRAME_DELAY - System.currentTimeMillis()));
			}
		}
		catch(OutOfMemoryError e)
		{
			ProjectB4.instance.showOutOfMemory();
		}
		catch(Throwable e)
		{
			ProjectB4.instance.showError(e);
		}
	}
}
