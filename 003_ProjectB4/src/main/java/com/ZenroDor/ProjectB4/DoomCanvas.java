/*
 * Runs a small maze game on a fixed 128x128 canvas. A 40x40 byte grid loaded from a map resource
 * is walked cell by cell, drawn as a pseudo-3D view built from 13 pre-drawn slot pictures, and
 * shown as a minimap; stepping onto a monster cell starts a side-view fight. Nearly all game data
 * is static and shared by the key handler, paint and the run() loop, and ProjectB4.currentState
 * selects which of them acts: 1 loading, 2 splash, 8 maze, 6 and 9 minimap, 10 fight, and 49 and
 * 50 SMS confirmation screens. Key presses change position, facing or fight sprites directly,
 * while paint mostly reads that state. run() has to load the images and build the scenes before
 * any maze or fight drawing, because paint draws those images without null checks.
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
 * Serves as the game's canvas and as its Runnable game loop. Through Damageable it is also the
 * player's side in fights, so hit tests and health calls from fight code act on CURRENT_SPRITE and
 * HEALTH.
 */
public class DoomCanvas extends Canvas implements Runnable, Damageable {
   /**
    * Holds the saved game as record 1 (nine status bytes) and record 2 (the 1600 map bytes);
    * saveGame gives the byte layout.
    */
   private static final String STATUS_STORE = "KatDOOM_GameStatus";
   /**
    * Holds a single record of two bytes, soundOption followed by saveFlag.
    */
   private static final String OPTIONS_STORE = "KatDOOM_GameOptions";

   /**
    * Message arrays are passed to showMessage, and drawMessages draws one string per row.
    */
   private static final String[] NO_KEY_MESSAGES = new String[]{"\u6ca1\u6709\u94a5\u5319\uff01", "\u6253\u5f00\u8fd9\u4e2a\u95e8!"};
   private static final String[] KEY_FOUND_MESSAGES = new String[]{"\u4f60\u627e\u5230\u4e86\u4e00\u628a\u94a5\u5319."};
   private static final String[] BLOOD_FOUND_MESSAGES = new String[]{"\u4f60\u627e\u5230\u4e00\u5305\u8840."};
   /**
    * The class also writes the map size as the literal numbers 40 and 1600, so changing these
    * constants alone does not resize the map.
    */
   public  static final byte MAP_SIZE = 40;
   public  static final short MAP_CELLS = 1600;
   /**
    * STATE values; setState fires a shot when STATE changes to STATE_ACTIVE.
    */
   public  static final byte STATE_IDLE = 0;
   public  static final byte STATE_ACTIVE = 1;
   
   /**
    * SUB_STATE values for setSubState: MODE_OFF lifts the fighter sprite by one frame height and
    * MODE_ON puts it back.
    */
   public  static final byte MODE_OFF = 0;
   public  static final byte MODE_ON = 1;

   public  static final long SHORT_DELAY_MS = 500L;
   public  static final long LONG_DELAY_MS = 1000L;
   /**
    * Length of one fight tick in run(); after each SCENE_MANAGER update the loop spins until 400
    * ms have passed since the tick began.
    */
   public  static final long TICK_MS = 400L;
   /**
    * Passed to the Shooter constructor. MOVE_STEP is the pixel step used by moveLeft and
    * moveRight.
    */
   public  static final byte SHOT_COUNT = 5;
   public  static final byte MOVE_STEP = 5;
   /**
    * Facings in the order turnRight cycles through them. setFacing turns each one into a unit step
    * (DIR_DX, DIR_DY), and north decreases the row.
    */
   public  static final byte DIR_NORTH = 0;
   public  static final byte DIR_WEST = 1;
   public  static final byte DIR_SOUTH = 2;
   public  static final byte DIR_EAST = 3;
   /**
    * Cell codes as tryMove handles them: 0 empty, 1 wall, 2 door needing a key, 3 health pickup,
    * 4/6/8 monsters that start a fight, 5 key, 7 exit, and 127 a cell the player has stood on.
    */
   public  static final byte CELL_MONSTER1 = 4;
   public  static final byte CELL_KEY = 5;
   public  static final byte CELL_MONSTER2 = 6;
   public  static final byte CELL_EXIT = 7;
   public  static final byte CELL_MONSTER3 = 8;
   public  static final byte CELL_PLAYER = 127;

   public static final byte PHASE_IDLE = 0;
   public static final byte PHASE_ATTACK = 1;
   public static final byte PHASE_DEFEND = 2;
   public static final byte PHASE_RETREAT = 3;
   
   /**
    * Subtracted from every slot's y offset and from the floor's y, which lifts the whole maze
    * picture by 28 pixels; the floor lands at 81 - 28 = 53 inside the view.
    */
   public static final short WALL_DROP = 28; 
   
   /**
    * Top-left (x, y) of each wall picture, by neighbour slot. Slots 0-4 are the row three cells
    * ahead (outer left, outer right, inner left, inner right, centre), 5-7 the row two ahead, 8-10
    * the row one ahead, and 11-12 the cells beside the player. Slot i uses WALL_IMAGES[i].
    */
   static final short[][] WALL_OFFSETS = new short[][]{
    {0, 76}, {105, 76}, {8, 76}, {73, 76}, {42, 76},
    {0, 71}, {77, 71}, {34, 71}, {0, 54}, {86, 54},
    {8, 54}, {0, 49}, {111, 49}};
   
   /**
    * Positions for pickup and monster pictures. drawWalls only draws objects in slots 0-10, so
    * this table has 11 rows.
    */
   static final short[][] OBJECT_OFFSETS = new short[][]{
       {0, 96}, {112, 96}, {23, 96}, {82, 96}, {52, 96}, 
       {8, 99}, {91, 99}, {49, 99}, {0, 107}, {112, 107}, {42, 107}
   };
   
   /**
    * Door picture positions for slots 0-10, used with DOOR_IMAGES at the same index. Doors beside
    * the player are never drawn.
    */
   static final short[][] DOOR_OFFSETS = new short[][]{
       {0, 78}, {99, 78}, {15, 78}, {77, 78}, {45, 78},
       {0, 74}, {86, 74}, {39, 74},
       {0, 66}, {112, 66}, {25, 66}};
   
   /**
    * Side of the square 3D view and minimap area. On the 128-pixel canvas it leaves a 4-pixel
    * margin on each side (VIEW_X = VIEW_Y = 4).
    */
   public static final short VIEW_SIZE = 120;          
   public static final short SCREEN_VIEW = 120;         
   private static final short HUD_X = 0;

   private static final short FLOOR_Y = 81;               

   
   
   private static Image FIGHT_BG;
   private static Image SKY_IMAGE;           
   private static Image SPLASH_IMAGE;            
   private static Image FLOOR_IMAGE;
   /**
    * loadImages fills this in slot order, so index i is the picture for neighbour slot i.
    */
   private static Image[] WALL_IMAGES;
   /**
    * Off-screen 128x128 buffer for the map view. tryMove marks visited cells in it as they happen,
    * drawMinimap adds walls, doors and the exit, and drawAimer copies it to the screen.
    */
   private static Image MINIMAP_IMAGE;
   private static Image[] OBJECT_IMAGES;

   public static Image[] MONSTER_RIGHT_FRAMES;
   public static Image[] MONSTER_LEFT_FRAMES;
   
   public static Image FIREBALL_IMAGE;
   public static Image FIREBALL2_IMAGE;

   public static Image[] PLAYER_RIGHT_FRAMES;
   public static Image[] PLAYER_LEFT_FRAMES;

   private static Image[] DOOR_IMAGES;
   
   /**
    * The live map, indexed [row][column], that is [y][x]. tryMove writes 0 into cells whose
    * contents it takes and stamps 127 into each cell the player enters, so a save keeps picked-up
    * items gone and the walked path visible.
    */
   private static byte[][] MAP_DATA;
   /**
    * Flat offsets (row * 40 + column) of the 13 cells in view. updateNeighbors refills them before
    * every wall draw.
    */
   private static int[] NEIGHBOR_INDEXES;
   /**
    * Top-left corner of the 120-pixel view on the canvas; every view, HUD and minimap coordinate
    * is offset by these.
    */
   public  static int VIEW_X;
   public  static int VIEW_Y;

   
   /**
    * Id of the loaded map. loadMap writes it and saveGame keeps it in status byte 1.
    */
   private static byte MAP_INDEX;
   private static byte FACING;
   private static byte HEALTH;
   private static byte KEY_COUNT;
   private static byte PLAYER_X;
   private static byte PLAYER_Y;
   /**
    * Unit step for the current facing. It stays in step with FACING only when setFacing is used.
    */
   private static byte DIR_DX;
   private static byte DIR_DY;

   /**
    * The monster the player is fighting. setScene chooses it from the cell code that started the
    * fight.
    */
   public static Monster CURRENT_SCENE;
   private static Font SMALL_FONT;
   
   /**
    * The player's fight sprite. getSpawnX compares it with PLAYER_SPRITE_RIGHT to tell which way
    * the player faces.
    */
   public static FrameAnimation CURRENT_SPRITE;
   
   public static FrameAnimation PLAYER_SPRITE_RIGHT;   
   public static FrameAnimation PLAYER_SPRITE_LEFT;   

   
   public static Shooter SHOOTER;
   /**
    * Attack state. In this class only setState changes it, and setState ignores a value equal to
    * the current one.
    */
   public static byte STATE;
   public static long STATE_TIME;
   /**
    * Jump state, changed through setSubState. Its static default 0 equals MODE_OFF.
    */
   public static byte SUB_STATE;
   public static long SUB_STATE_TIME;

   private static String[] MESSAGE_LINES;
   private static String LOADING_TEXT;
   /**
    * drawMessages clears this once the duration has passed. A message therefore disappears on the
    * first repaint after it expires, not at the exact moment.
    */
   public static boolean MESSAGE_VISIBLE;
   /**
    * showText sets this and drawLoadingText clears it, so the text is painted for a single frame
    * before normal drawing resumes.
    */
   public static boolean LOADING;
   public static long MESSAGE_START;
   private static long MESSAGE_DURATION;
   private static Font LARGE_FONT;
   /**
    * Pixel size of one map cell on the minimap: min(width, 120) / 40. This is 3 on any screen at
    * least 120 pixels wide, so 40 cells fill exactly 120 pixels.
    */
   private static byte CELL_PIXELS;


   
   /**
    * While false, paint in state 9 switches to state 6 so that run() rebuilds the minimap walls
    * before the minimap is shown.
    */
   public static boolean MAP_DRAWN;
   private static Random RANDOM;
   public static Thread GAME_THREAD;
   public static long LAST_STEP_TIME;
   public static long LAST_DRAW_TIME;
   public static long LAST_BLINK_TIME;
   public static String STATUS_TEXT;
   public static long FIGHT_START_TIME;   
   public static GameOptions OPTIONS;
   public static SpriteManager SCENE_MANAGER;
   
   public static BouncingSlider MONSTER1_SCENE;   
   public static HorizontalSlider MONSTER2_SCENE;
   public static PatrolMonster MONSTER3_SCENE;
   /**
    * Raw cell code (4, 6 or 8) of the current monster, saved so that loadGame can pick the same
    * monster again.
    */
   public static byte SCENE_ID;
   /**
    * The constructor fixes these at 128 whatever the real screen size; the clearing and centring
    * code uses these values.
    */
   public static int CANVAS_WIDTH;
   public static int CANVAS_HEIGHT;
   
   /**
    * Map asked for by the last loadMap call. It is kept even when the map is locked, so the
    * state-50 handler knows which MAP_UNLOCKED entry to set.
    */
   private int CURRENT_MAP;
   /**
    * Lock flag per map id: 1 lets loadMap read the file, 0 sends the game to state 50. Only maps 0
    * and 1 start open, and ids above 4 fall outside the array.
    */
   private int[] MAP_UNLOCKED = {1, 1, 0, 0, 0};
   
   /**
    * takeDamage checks this together with HEALTH; the revive path in state 49 sets it to true.
    */
   private boolean ALIVE = true;      
   
   public MidiPlayer BG_MUSIC = null;
   public MidiPlayer DEATH_MUSIC = null;
   /**
    * Index 0 is the music mode run() last applied and index 1 the requested one. run() plays or
    * rewinds BG_MUSIC only when the two differ, then copies index 1 into index 0.
    */
   static byte[] MUSIC_STATE = new byte[2];   
   
   /**
    * IN_FIGHT and WAS_IN_FIGHT let run() notice the move into and out of the fight state, so it
    * swaps tunes once per change rather than on every loop.
    */
   private boolean IN_FIGHT = false;   
   private boolean WAS_IN_FIGHT = false;   

   private static Image MAZE_OVERLAY = null;
   
   /**
    * Builds the fonts, the empty map, the options and the minimap buffer, and creates GAME_THREAD
    * without starting it. Images are loaded later by run().
    */
   public DoomCanvas() {
      LARGE_FONT = Font.getFont(0, 0, 0);
      SMALL_FONT = Font.getFont(0, 0, Font.SIZE_SMALL);
      MAP_DATA = new byte[40][40];

      OPTIONS = new GameOptions();      
      // OPTIONS has to exist first because loadOptions writes into it; with no stored options the
      // defaults stay.
      loadOptions();
      
      MESSAGE_VISIBLE = false;
      LOADING = false;
      NEIGHBOR_INDEXES = new int[13];    //array of 13 possible neighbouring cells (unique)      
      setFullScreenMode(true);          

      // The canvas is treated as 128x128 whatever getWidth reports; only CELL_PIXELS below uses
      // the real width.
      CANVAS_WIDTH = 128;      
      CANVAS_HEIGHT = 128;      

      CELL_PIXELS = (byte)(Math.min(getWidth(), SCREEN_VIEW) / 40);      
      
      MINIMAP_IMAGE = Image.createImage(128, 128);
      clearMinimap(); 
      SHOOTER = new Shooter(this, SHOT_COUNT);
      RANDOM = new Random();
      SCENE_MANAGER = new SpriteManager();         
      
      GAME_THREAD = new Thread(this);
      System.out.println(CANVAS_WIDTH + "     " + CANVAS_HEIGHT);
      // (128 - 120) / 2 = 4 on both axes, which centres the view.
      VIEW_X = (CANVAS_WIDTH - SCREEN_VIEW) / 2;      
      VIEW_Y = (CANVAS_HEIGHT - SCREEN_VIEW) / 2;      
      
      
      BG_MUSIC = new MidiPlayer("/bg.mid");      
      DEATH_MUSIC = new MidiPlayer("/death.mid");
      // Both entries are 1, so run() sees no pending change and the tune started just below keeps
      // playing.
      MUSIC_STATE[0] = MUSIC_STATE[1] = 1;
            
      if (BG_MUSIC != null) {
         BG_MUSIC.play(); 
      }      
      
   }

   /**
    * Takes the absolute value of a random int modulo max, giving 0..max-1 for a positive max. A
    * max of 0 throws ArithmeticException.
    */
   public static byte randomBelow(byte max) {      
      return (byte)(Math.abs(RANDOM.nextInt()) % max);
   }

   /**
    * Returns -1, 0 or 1; for example sign(-7) is -1 and sign(12) is 1.
    */
   public static int sign(int value) {
        return value < 0 ? -1 : (value <= 0 ? 0 : 1);
   }


   /**
    * Overlap test with closed edges, so touching counts: (0,0,10,10) and (10,0,5,5) overlap
    * because 0 + 10 >= 10.
    */
   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if (x1 + w1 >= x2 && x2 + w2 >= x1) {
         return y1 + h1 >= y2 && y2 + h2 >= y1;
      } else {
         return false;
      }
   }
   
   /**
    * Replaces any message already on screen. A duration of 0 or less keeps the message until
    * something clears MESSAGE_VISIBLE, since drawMessages only expires positive durations.
    */
   public static void showMessage(String[] lines, long duration) {
      MESSAGE_LINES = lines;
      MESSAGE_VISIBLE = true;
      MESSAGE_START = System.currentTimeMillis();
      MESSAGE_DURATION = duration;
   }

   /**
    * Loads every picture from the JAR root, and a missing file throws IOException up to run(),
    * which reports it through handleError. This must run before initScenes, which indexes the
    * monster frame arrays.
    */
   protected static void loadImages() throws IOException { 
      
      MAZE_OVERLAY = Image.createImage("/maze.png");      
      FIGHT_BG = Image.createImage("/fight_bg.png");
      SKY_IMAGE = Image.createImage("/Sky.png");
      SPLASH_IMAGE = Image.createImage("/Splash.png");
      FLOOR_IMAGE = Image.createImage("/Floor.png");      
      
      FIREBALL_IMAGE = Image.createImage("/fireball.png");            
      FIREBALL2_IMAGE = Image.createImage("/fireball2.png");            
      
      // Two animation frames per direction for the player's fight sprite.
      PLAYER_RIGHT_FRAMES = new Image[]{Image.createImage("/player_00_right.png"), Image.createImage("/player_01_right.png")};
      PLAYER_LEFT_FRAMES = new Image[]{Image.createImage("/player_00_left.png"), Image.createImage("/player_01_left.png")};

      WALL_IMAGES = new Image[] {
         Image.createImage("/Wall0.png"),
         Image.createImage("/Wall1.png"),
         Image.createImage("/Wall2.png"),
         Image.createImage("/Wall3.png"),
         Image.createImage("/Wall4.png"),
         Image.createImage("/Wall5.png"),
         Image.createImage("/Wall6.png"),
         Image.createImage("/Wall7.png"),
         Image.createImage("/Wall8.png"),
         Image.createImage("/Wall9.png"),
         Image.createImage("/Wall10.png"),
         Image.createImage("/Wall11.png"),
         Image.createImage("/Wall12.png")
      };

      // repeated slots share one loaded image
      Image objImage2;
      Image objImage5;
      OBJECT_IMAGES = new Image[] {      
         Image.createImage("/Obj0.png"),
         Image.createImage("/Obj1.png"),
         objImage2 = Image.createImage("/Obj2.png"),
         objImage2,
         objImage2,
         objImage5 = Image.createImage("/Obj5.png"),
         objImage5,
         objImage5,
         Image.createImage("/Obj8.png"),
         Image.createImage("/Obj9.png"),
         Image.createImage("/Obj10.png")
         };
                       
      // Two frames per monster, monsters in order 1, 2, 3; initScenes takes index pairs 0-1, 2-3
      // and 4-5.
      MONSTER_RIGHT_FRAMES = new Image[] {      
         Image.createImage("/m01_00_right.png"),
         Image.createImage("/m01_01_right.png"),
         Image.createImage("/m02_00_right.png"),
         Image.createImage("/m02_01_right.png"),
         Image.createImage("/m03_00_right.png"),
         Image.createImage("/m03_01_right.png")
      };
      
      MONSTER_LEFT_FRAMES = new Image[] {      
         Image.createImage("/m01_00_left.png"),
         Image.createImage("/m01_01_left.png"),
         Image.createImage("/m02_00_left.png"),
         Image.createImage("/m02_01_left.png"),
         Image.createImage("/m03_00_left.png"),
         Image.createImage("/m03_01_left.png")
      };
      
      // Slots 0/1, 2/3, 5/6 and 8/9 share one image per pair, while the centre slots 4, 7 and 10
      // each load their own.
      Image doorImage0;
      Image doorImage2;
      Image doorImage5;
      Image doorImage8;
      DOOR_IMAGES = new Image[] {
         doorImage0 = Image.createImage("/Door0.png"),        
         doorImage0,        
         doorImage2 = Image.createImage("/Door2.png"), 
         doorImage2,        
         Image.createImage("/Door4.png"),        
         doorImage5 = Image.createImage("/Door5.png"),
         doorImage5,        
         Image.createImage("/Door7.png"),    
         doorImage8 = Image.createImage("/Door8.png"),
         doorImage8,        
         Image.createImage("/Door10.png")
      };
   }

   /**
    * Wraps the loaded frames in animations: each monster's idleSprite uses its right-facing pair
    * and its attackSprite the left-facing pair. Monster 1 stays the current scene until setScene
    * changes it.
    */
   protected void initScenes() {
      PLAYER_SPRITE_RIGHT = new FrameAnimation(PLAYER_RIGHT_FRAMES);
      PLAYER_SPRITE_LEFT = new FrameAnimation(PLAYER_LEFT_FRAMES);      
      
      MONSTER1_SCENE = new BouncingSlider();
      MONSTER1_SCENE.idleSprite = new FrameAnimation(new Image[]{MONSTER_RIGHT_FRAMES[0], MONSTER_RIGHT_FRAMES[1]});
      MONSTER1_SCENE.attackSprite = new FrameAnimation(new Image[]{MONSTER_LEFT_FRAMES[0], MONSTER_LEFT_FRAMES[1]});

      MONSTER2_SCENE = new HorizontalSlider();
      MONSTER2_SCENE.idleSprite = new FrameAnimation(new Image[]{MONSTER_RIGHT_FRAMES[2], MONSTER_RIGHT_FRAMES[3]});
      MONSTER2_SCENE.attackSprite = new FrameAnimation(new Image[]{MONSTER_LEFT_FRAMES[2], MONSTER_LEFT_FRAMES[3]});

      MONSTER3_SCENE = new PatrolMonster();       
      MONSTER3_SCENE.idleSprite = new FrameAnimation(new Image[]{MONSTER_RIGHT_FRAMES[4], MONSTER_RIGHT_FRAMES[5]});
      MONSTER3_SCENE.attackSprite = new FrameAnimation(new Image[]{MONSTER_LEFT_FRAMES[4], MONSTER_LEFT_FRAMES[5]});      
      
      CURRENT_SCENE = MONSTER1_SCENE;
   }

   /**
    * Returns true after reading 1600 bytes, row by row, from /map<id>.dat into MAP_DATA. A locked
    * map switches to state 50 and returns false without touching MAP_DATA. A missing resource also
    * returns false, and so does a read error, possibly after a partial fill.
    */
   protected boolean loadMap(byte mapId) {
      byte row;
      byte col;
     
      CURRENT_MAP = mapId;
      if (MAP_UNLOCKED[mapId] == 1) {
          InputStream stream = getClass().getResourceAsStream("/map" + mapId + ".dat");
          if (stream == null) {
             return false;
          } else {
              try {
                 for(row = 0; row < 40; ++row) {
                    for(col = 0; col < 40; ++col) {
                       // read() returns -1 at end of stream, so a file shorter than 1600 bytes
                       // leaves its trailing cells at -1. tryMove lets the player walk onto such
                       // cells, and drawWalls draws nothing for them.
                       MAP_DATA[row][col] = (byte)stream.read();
                    }
                 }

                 stream.close();
                 MAP_INDEX = mapId;
                 return true;
              } catch (IOException e) {
                 return false;
              }
          }
      } else {
          ProjectB4.currentState = 50;
          return false;          
      }
   }

   /**
    * Looks up a flat offset (row * 40 + column); for example 845 is row 21, column 5. Offsets
    * outside 0..1599 give -1, which drawWalls treats as nothing to draw.
    */
   public static byte getCell(int offset) {
      return offset >= 0 && offset < 1600 ? MAP_DATA[offset / 40][offset % 40] : -1;
   }

   /**
    * Reads record 1 of the options store. A missing store throws RecordStoreNotFoundException, a
    * subclass of RecordStoreException, so the defaults in OPTIONS stay.
    */
   public void loadOptions() {
      try {
         RecordStore rs = RecordStore.openRecordStore(OPTIONS_STORE, false);
         byte[] data = readRecord(rs, (short)1);
         OPTIONS.soundOption = data[0];
         OPTIONS.saveFlag = data[1];
         rs.closeRecordStore();
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Rewrites the options store from scratch. Deleting it first means the single addRecord lands
    * as record 1 of a new store, which is where loadOptions looks. A delete failure other than
    * not-found skips the write, so the old record stays.
    */
   public static void saveOptions() {
      boolean ok = true;

      try {
         RecordStore.deleteRecordStore(OPTIONS_STORE);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
         ok = false;
      }

      if (ok) {
         try {
            RecordStore rs = RecordStore.openRecordStore(OPTIONS_STORE, true);
            byte[] data = new byte[]{OPTIONS.soundOption, OPTIONS.saveFlag};
            writeRecord(rs, data);
            rs.closeRecordStore();
         } catch (RecordStoreException e) {
         }

      }
   }

   /**
    * Prepares a new run on the map already loaded: full health, no keys, facing north. tryMove
    * then places the player at column 20, row 20, applies whatever that cell holds and draws it on
    * the freshly cleared minimap.
    */
   public static void resetGame() {
      MAP_DRAWN = false;
      clearMinimap();
      HEALTH = 100;
      KEY_COUNT = 0;
      setFacing(DIR_NORTH);
      tryMove(20, 20);
   }
   
   /**
    * Makes the current monster the only sprite the manager handles, then resets the manager, so
    * CURRENT_SCENE must be chosen first.
    */
   public static void pushScene() {
      SCENE_MANAGER.sprites.removeAllElements();
      SCENE_MANAGER.sprites.addElement(CURRENT_SCENE);
      SCENE_MANAGER.reset();
   }
   
   public static void updateScene() {
      SCENE_MANAGER.dispose();
   }

   private static void writeRecord(RecordStore rs, byte[] data) throws RecordStoreException {
      rs.addRecord(data, 0, data.length);
   }

   /**
    * Record ids start at 1 in a new store, so the save code's two records are ids 1 and 2 and the
    * options record is id 1.
    */
   private static byte[] readRecord(RecordStore rs, short recordId) throws RecordStoreException {
      return rs.getRecord(recordId);
   }

   /**
    * Shows the saving text at once, then replaces the save store with two records in a fixed
    * order: status first, map second. loadGame depends on both that order and the byte positions.
    */
   public static void saveGame() {
      showText("\u4fdd\u5b58\u4e2d...");
      boolean ok = true;

      try {
         RecordStore.deleteRecordStore(STATUS_STORE);
      } catch (RecordStoreNotFoundException e) {
      } catch (RecordStoreException e) {
         ok = false;
      }

      if (ok) {
         try {
            RecordStore rs = RecordStore.openRecordStore(STATUS_STORE, true);
            // Status layout: 0 game state, 1 map id, 2 facing, 3 player health, 4 keys, 5 x, 6 y,
            // 7 monster cell code, 8 monster health.
            byte[] statusData = new byte[9];
            statusData[0] = ProjectB4.currentState;
            statusData[1] = MAP_INDEX;
            statusData[2] = FACING;
            statusData[3] = HEALTH;
            statusData[4] = KEY_COUNT;
            statusData[5] = PLAYER_X;
            statusData[6] = PLAYER_Y;
            statusData[7] = SCENE_ID;
            statusData[8] = CURRENT_SCENE.getHealth();
            writeRecord(rs, statusData);
            // Row-major copy: byte index = row * 40 + column, the same layout getCell uses.
            byte[] mapData = new byte[1600];
            int index = 0;

            for(int row = 0; row < 40; ++row) {
               for(int col = 0; col < 40; ++col) {
                  mapData[index++] = MAP_DATA[row][col];
               }
            }

            writeRecord(rs, mapData);
            rs.closeRecordStore();
            // Only the in-memory flag changes here; it reaches storage when saveOptions runs.
            OPTIONS.saveFlag = 1;         
         } catch (RecordStoreException e) {
         }

      }
   }

   /**
    * Restores everything saveGame wrote, then rebuilds the minimap trail by drawing a red dot for
    * each cell that holds 127. Walls are left to drawMinimap, which runs next time because
    * MAP_DRAWN is cleared. With no save store the game is left unchanged.
    */
   public static void loadGame() {
      try {
         RecordStore rs = RecordStore.openRecordStore(STATUS_STORE, false);
         byte[] statusData = readRecord(rs, (short)1);
         byte[] mapData = readRecord(rs, (short)2);
         // A fresh array, so the restored map never mixes with the old one.
         MAP_DATA = new byte[40][40];
         int index = 0;

         for(int row = 0; row < 40; ++row) {
            for(int col = 0; col < 40; ++col) {
               MAP_DATA[row][col] = mapData[index++];
            }
         }

         byte state = statusData[0];
         MAP_INDEX = statusData[1];
         // Goes through setFacing so that DIR_DX and DIR_DY follow the restored facing.
         setFacing(statusData[2]);
         HEALTH = statusData[3];
         KEY_COUNT = statusData[4];
         PLAYER_X = statusData[5];
         PLAYER_Y = statusData[6];
         // Selects the monster before its health is set, so the health lands on the right object.
         setScene(statusData[7]);
         CURRENT_SCENE.setHealth(statusData[8]);
         rs.closeRecordStore();
         MAP_DRAWN = false;
         clearMinimap();
         Graphics g = MINIMAP_IMAGE.getGraphics();
         g.setColor(16711680);
         int py = 0;

         for(int row = 0; row < 40; ++row) {
            int px = 0;

            for(int col = 0; col < 40; ++col) {
               if (MAP_DATA[row][col] == 127) {
                  g.drawLine(VIEW_X + px, VIEW_Y + py, VIEW_X + px, VIEW_Y + py);
               }

               px += CELL_PIXELS;
            }

            py += CELL_PIXELS;
         }

         // Returns to the state the game was in when it was saved, for example 8 for the maze.
         ProjectB4.goToStateQuietly(state);
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Maps a cell code to a monster: 4 gives the first, 6 the second, and any other value the
    * third, so 8 and unexpected codes both pick the third. The code is stored exactly as given.
    */
   public static void setScene(byte sceneId) {
      if (sceneId == 4) {
         CURRENT_SCENE = MONSTER1_SCENE;
      } else if (sceneId == 6) {
         CURRENT_SCENE = MONSTER2_SCENE;
      } else {
         CURRENT_SCENE = MONSTER3_SCENE;
      }

      SCENE_ID = sceneId;
   }

   /**
    * With nothing saved the delete throws RecordStoreNotFoundException, and saveFlag then keeps
    * its value.
    */
   public static void deleteSave() {
      try {
         RecordStore.deleteRecordStore(STATUS_STORE);
         OPTIONS.saveFlag = 0;
        
      } catch (RecordStoreException e) {
      }

   }

   /**
    * Sets the step vector: north (0,-1), west (-1,0), south (0,1), east (1,0). A value outside
    * 0..3 is stored but leaves the old step vector in place.
    */
   public static void setFacing(byte facing) {
      FACING = facing;
      switch(FACING) {
      case DIR_NORTH:
         DIR_DX = 0;
         DIR_DY = -1;
         break;
      case DIR_WEST:
    	  DIR_DX = -1;
          DIR_DY = 0;
    	  break;
      case DIR_SOUTH:
         DIR_DX = 0;
         DIR_DY = 1;
         break;
      case DIR_EAST:
    	  DIR_DX = 1;
          DIR_DY = 0;    	  
      default:
    	  
      }
   }

   /**
    * Cycles the facing north, west, south, east, then back to north. The LEFT key and '4' call
    * this.
    */
   public static void turnRight() {
      setFacing((byte)(FACING == DIR_EAST ? DIR_NORTH : FACING + 1));
   }

   /**
    * Reverse cycle: north goes to east, east to south, south to west, west to north. The RIGHT key
    * and '6' call this.
    */
   public static void turnLeft() {
      setFacing((byte)(FACING == DIR_NORTH ? DIR_EAST : FACING - 1));
   }

   /**
    * Moves one cell along the facing; facing north from (20,20) it tries (20,19).
    */
   public static void stepForward() {
      tryMove(PLAYER_X + DIR_DX, PLAYER_Y + DIR_DY);
   }

   /**
    * Shifts the fight sprite 5 px right, and restores the old x if the sprite's bounds check
    * reports it outside.
    */
   public static void moveRight() {
      int oldX = CURRENT_SPRITE.x;
      CURRENT_SPRITE.x += MOVE_STEP;
      if (CURRENT_SPRITE.isOutOfBoundsX()) {
         CURRENT_SPRITE.x = oldX;
      }
   }

   public static void moveLeft() {
      int oldX = CURRENT_SPRITE.x;
      CURRENT_SPRITE.x -= MOVE_STEP;
      if (CURRENT_SPRITE.isOutOfBoundsX()) {
         CURRENT_SPRITE.x = oldX;
      }

   }

   /**
    * Fires only if STATE is not already STATE_ACTIVE, so further attacks do nothing until other
    * code sets STATE back.
    */
   public static void attack() {
      setState(STATE_ACTIVE);
   }

   /**
    * Asks for MODE_OFF, which lifts the sprite by one frame height. A call while SUB_STATE already
    * holds 0 has no effect, and that includes the start, where 0 is the default.
    */
   public static void jump() {
      setSubState(MODE_OFF);
   }

   /**
    * Moves one cell against the facing; facing east from (20,20) it tries (19,20).
    */
   public static void stepBackward() {
      tryMove(PLAYER_X - DIR_DX, PLAYER_Y - DIR_DY);
   }

   /**
    * Moves sideways without changing the facing. Facing north (DIR_DY -1) it tries x - 1, facing
    * west (DIR_DX -1) it tries y + 1, facing south x + 1, and facing east y - 1.
    */
   public static void strafeRight() {
      if (FACING != DIR_NORTH && FACING != DIR_SOUTH) {
         tryMove(PLAYER_X, PLAYER_Y - DIR_DX);
      } else {
         tryMove(PLAYER_X + DIR_DY, PLAYER_Y);
      }
   }

   /**
    * Mirror of strafeRight: facing north it tries x + 1, facing west y - 1.
    */
   public static void strafeLeft() {
      if (FACING != DIR_NORTH && FACING != DIR_SOUTH) {
         tryMove(PLAYER_X, PLAYER_Y + DIR_DX);
      } else {
         tryMove(PLAYER_X - DIR_DY, PLAYER_Y);
      }
   }

   /**
    * The one way the player moves. Targets outside 0..39 are ignored; otherwise the code reacts to
    * the target cell. Walls, a door without a key and the exit block the move, and a door with a
    * key costs one key. Keys and health packs are taken and their cells cleared. A monster cell is
    * cleared and starts a fight in state 10, while the player still moves onto it.
    */
   public static void tryMove(int targetX, int targetY) {
      if (targetX >= 0 && targetX < 40 && targetY >= 0 && targetY < 40) {
         boolean blocked = false;
         byte cell = MAP_DATA[targetY][targetX];
         switch(cell) {
         case 1:
            blocked = true;
        	break;
         case 2:
            if (KEY_COUNT == 0) {
               showMessage(NO_KEY_MESSAGES, 1000L);
        	   blocked = true;
            } else {
               // The key is spent and the player enters the door cell, which becomes 127 below, so
               // the door is gone afterwards.
               --KEY_COUNT;
            }
            break;
         case CELL_MONSTER1:
         case CELL_MONSTER2:
         case CELL_MONSTER3:
            // Cleared before setScene runs; the move below then stamps the cell with 127.
            MAP_DATA[targetY][targetX] = 0;
            setScene(cell);
            // Every fight starts the monster at 100 health.
            CURRENT_SCENE.setHealth((byte)100);
            ProjectB4.goToStateQuietly((byte)10);
            break;        
         case CELL_KEY:
            ++KEY_COUNT;
            showMessage(KEY_FOUND_MESSAGES, 2000L);
            MAP_DATA[targetY][targetX] = 0;            
            break;
         case 3:
            // Adds 10, capped at 100: 95 health becomes 100 and 40 becomes 50.
            HEALTH = (byte)Math.min(100, HEALTH + 10);
            showMessage(BLOOD_FOUND_MESSAGES, 2000L);
            MAP_DATA[targetY][targetX] = 0;            
            break;            
         case CELL_EXIT:
            // The exit shows a help message and keeps the player on the current cell.
            ProjectB4.showHelpMessage("\u606d\u559c\u4f60\uff01", "\u4f60\u627e\u5230\u4e86\u51fa\u53e3...", (byte)3);
            blocked = true;
         }

         if (!blocked) {
            PLAYER_Y = (byte)targetY;
            PLAYER_X = (byte)targetX;
            // The previous cell keeps its 127, so the trail of visited cells builds up in
            // MAP_DATA. Cells holding 127 can be walked on and draw nothing in the 3D view.
            MAP_DATA[targetY][targetX] = CELL_PLAYER;
            Graphics g = MINIMAP_IMAGE.getGraphics();
            g.setColor(0);
            int px = PLAYER_X * CELL_PIXELS;
            int py = PLAYER_Y * CELL_PIXELS;
            // Blacks out the cell, then draws a red pixel at its centre. With CELL_PIXELS 3 and
            // the player at (20,20), the cell fills 64..66 and the dot sits at (4 + 61, 4 + 61) =
            // (65,65).
            g.fillRect(VIEW_X + px, VIEW_Y + py, CELL_PIXELS, CELL_PIXELS);
            g.setColor(16711680);
            int offset = CELL_PIXELS >> 1;
            px += offset;
            py += offset;
            g.drawLine(VIEW_X + px, VIEW_Y + py, VIEW_X + px, VIEW_Y + py);
         }

      }
   }

   /**
    * Refills NEIGHBOR_INDEXES for the current facing. The slot order is the same in every
    * direction, so one set of image and offset tables serves all four.
    */
   private static void updateNeighbors() {
      switch(FACING) {
      case 0:
         collectNorthNeighbors();
         break;
      case 1:
         collectWestNeighbors();
         break;
      case 2:
         collectSouthNeighbors();
         break;
      case 3:
         collectEastNeighbors();
      }

   }

   /**
    * Facing north, ahead is smaller y and the viewer's left is smaller x. For the player at
    * (20,20), slot 4 is 17 * 40 + 20 = 700 and slot 11 is 20 * 40 + 19 = 819.
    */
   private static void collectNorthNeighbors() {
      NEIGHBOR_INDEXES[0] = (PLAYER_Y - 3) * 40 + PLAYER_X - 2;
      NEIGHBOR_INDEXES[1] = (PLAYER_Y - 3) * 40 + PLAYER_X + 2;
      NEIGHBOR_INDEXES[2] = (PLAYER_Y - 3) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[3] = (PLAYER_Y - 3) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[4] = (PLAYER_Y - 3) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[5] = (PLAYER_Y - 2) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[6] = (PLAYER_Y - 2) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[7] = (PLAYER_Y - 2) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[8] = (PLAYER_Y - 1) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[9] = (PLAYER_Y - 1) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[10] = (PLAYER_Y - 1) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[11] = (PLAYER_Y) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[12] = (PLAYER_Y) * 40 + PLAYER_X + 1;      
                           
   }

   /**
    * Facing west, ahead is smaller x and left is larger y, so slot 0 (far outer left) is (x - 3, y
    * + 2).
    */
   private static void collectWestNeighbors() {
      NEIGHBOR_INDEXES[0] = (PLAYER_Y + 2) * 40 + PLAYER_X - 3;
      NEIGHBOR_INDEXES[1] = (PLAYER_Y - 2) * 40 + PLAYER_X - 3;
      NEIGHBOR_INDEXES[2] = (PLAYER_Y + 1) * 40 + PLAYER_X - 3;
      NEIGHBOR_INDEXES[3] = (PLAYER_Y - 1) * 40 + PLAYER_X - 3;
      NEIGHBOR_INDEXES[4] = (PLAYER_Y) * 40 + PLAYER_X - 3;
      NEIGHBOR_INDEXES[5] = (PLAYER_Y + 1) * 40 + PLAYER_X - 2;
      NEIGHBOR_INDEXES[6] = (PLAYER_Y - 1) * 40 + PLAYER_X - 2;
      NEIGHBOR_INDEXES[7] = (PLAYER_Y) * 40 + PLAYER_X - 2;
      NEIGHBOR_INDEXES[8] = (PLAYER_Y + 1) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[9] = (PLAYER_Y - 1) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[10] = (PLAYER_Y) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[11] = (PLAYER_Y + 1) * 40 + PLAYER_X;      
      NEIGHBOR_INDEXES[12] = (PLAYER_Y - 1) * 40 + PLAYER_X;      
                           
   }

   /**
    * Facing south, ahead is larger y and left is larger x.
    */
   private static void collectSouthNeighbors() {
      NEIGHBOR_INDEXES[0] = (PLAYER_Y + 3) * 40 + PLAYER_X + 2;
      NEIGHBOR_INDEXES[1] = (PLAYER_Y + 3) * 40 + PLAYER_X - 2;
      NEIGHBOR_INDEXES[2] = (PLAYER_Y + 3) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[3] = (PLAYER_Y + 3) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[4] = (PLAYER_Y + 3) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[5] = (PLAYER_Y + 2) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[6] = (PLAYER_Y + 2) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[7] = (PLAYER_Y + 2) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[8] = (PLAYER_Y + 1) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[9] = (PLAYER_Y + 1) * 40 + PLAYER_X - 1;
      NEIGHBOR_INDEXES[10] = (PLAYER_Y + 1) * 40 + PLAYER_X;
      NEIGHBOR_INDEXES[11] = (PLAYER_Y) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[12] = (PLAYER_Y) * 40 + PLAYER_X - 1;                 
   }

   /**
    * Facing east, ahead is larger x and left is smaller y.
    */
   private static void collectEastNeighbors() {
      NEIGHBOR_INDEXES[0] = (PLAYER_Y - 2) * 40 + PLAYER_X + 3;
      NEIGHBOR_INDEXES[1] = (PLAYER_Y + 2) * 40 + PLAYER_X + 3;
      NEIGHBOR_INDEXES[2] = (PLAYER_Y - 1) * 40 + PLAYER_X + 3;
      NEIGHBOR_INDEXES[3] = (PLAYER_Y + 1) * 40 + PLAYER_X + 3;
      NEIGHBOR_INDEXES[4] = (PLAYER_Y) * 40 + PLAYER_X + 3;
      NEIGHBOR_INDEXES[5] = (PLAYER_Y - 1) * 40 + PLAYER_X + 2;
      NEIGHBOR_INDEXES[6] = (PLAYER_Y + 1) * 40 + PLAYER_X + 2;
      NEIGHBOR_INDEXES[7] = (PLAYER_Y) * 40 + PLAYER_X + 2;
      NEIGHBOR_INDEXES[8] = (PLAYER_Y - 1) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[9] = (PLAYER_Y + 1) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[10] = (PLAYER_Y) * 40 + PLAYER_X + 1;
      NEIGHBOR_INDEXES[11] = (PLAYER_Y - 1) * 40 + PLAYER_X;      
      NEIGHBOR_INDEXES[12] = (PLAYER_Y + 1) * 40 + PLAYER_X;      
                           
   }

   /**
    * Damageable hit test against the player's sprite frame, using the closed-edge test of
    * rectsOverlap.
    */
   public boolean collidesWithRect(int x, int y, int width, int height) {
      return rectsOverlap(CURRENT_SPRITE.x, CURRENT_SPRITE.y, CURRENT_SPRITE.frameWidth, CURRENT_SPRITE.frameHeight, x, y, width, height);
   }

   public int getCenterX() {      
	  return CURRENT_SPRITE.x + (CURRENT_SPRITE.frameWidth >> 1);
   }
   
   public int getCenterY() {      
	  return CURRENT_SPRITE.y + (CURRENT_SPRITE.frameHeight >> 1);
   }

   public byte getHealth() {
	   return HEALTH;      
   }

   
   /**
    * Subtracts from the byte HEALTH. At zero or below, while ALIVE is true, it switches to state
    * 49; for example 15 health minus 20 gives -5 and the revive screen.
    */
   public void takeDamage(int amount) {
      HEALTH -= amount;
      if (HEALTH <= 0 && ALIVE) {
         ProjectB4.goToStateQuietly((byte)49);      
      }      
   }
      
   /**
    * Shots start 2 px beyond the sprite's leading edge: right of the frame when the right-facing
    * sprite is current, otherwise 2 px left of its x.
    */
   public int getSpawnX() {

      if (CURRENT_SPRITE == PLAYER_SPRITE_RIGHT) {
         return CURRENT_SPRITE.x + CURRENT_SPRITE.frameWidth + 2;
      } else {
         return CURRENT_SPRITE.x - 2;
      }
      
   }
   
   public int getSpawnY() {
      return CURRENT_SPRITE.y;
   }

   /**
    * Acts only on a change. Entering STATE_ACTIVE engages SHOOTER at the monster's centre
    * and stamps STATE_TIME.
    */
   public static void setState(byte state) {
      if (STATE != state) {
         STATE = state;
         switch(STATE) {
           case STATE_ACTIVE:
               SHOOTER.fire(CURRENT_SCENE, CURRENT_SCENE.getCenterX(), CURRENT_SCENE.getCenterY());
               STATE_TIME = System.currentTimeMillis();

         }
      }
   }

   /**
    * Moves the fighter only on a real change. MODE_OFF raises it by one frame height and stamps
    * SUB_STATE_TIME, and MODE_ON lowers it by the same amount, so a pair of changes leaves y where
    * it started.
    */
   public static void setSubState(byte subState) {      
      if (SUB_STATE != subState) {
         SUB_STATE = subState;
         switch(SUB_STATE) {
         case MODE_OFF:
            CURRENT_SPRITE.y -= CURRENT_SPRITE.frameHeight;
            SUB_STATE_TIME = System.currentTimeMillis();
            break;
         case MODE_ON:
            CURRENT_SPRITE.y += CURRENT_SPRITE.frameHeight;                 
         }
      }
   }   
   
   /**
    * Draws the slots in index order, far row first, so nearer pictures paint over farther ones.
    * Walls use all 13 slots, while doors and objects use only slots 0-10 to match their 11-entry
    * tables. Cells 0, 127, -1 and any other unlisted code draw nothing.
    */
   private static void drawWalls(Graphics g) {
      updateNeighbors();
      byte neighborId = 0;
      while (neighborId < 13) {
         byte wall = getCell(NEIGHBOR_INDEXES[neighborId]);
         if (wall != (byte)-1) {
          switch(wall) {            
         case 1:
               g.drawImage(WALL_IMAGES[neighborId], VIEW_X + WALL_OFFSETS[neighborId][0], VIEW_Y + WALL_OFFSETS[neighborId][1] - WALL_DROP, 20);
       	      break;
         case 2:
         case CELL_EXIT:
        	if (neighborId < 11) {
        	    drawDoor(neighborId, g);
        	}
        	break;
         case 3:
         case CELL_MONSTER1:
         case CELL_KEY:
         case CELL_MONSTER2:
         case CELL_MONSTER3:
             if (neighborId < 11) {
        	    g.drawImage(OBJECT_IMAGES[neighborId], VIEW_X + OBJECT_OFFSETS[neighborId][0], VIEW_Y + OBJECT_OFFSETS[neighborId][1] - WALL_DROP, 20);            	 
             }
             break;
          }
         }
         ++neighborId;
      }
   }

   /**
    * Limits outer doors: a door in slot 0, 1, 2, 3, 5, 6, 8 or 9 is drawn only when the slot
    * nearer the centre of its row holds a wall (0 needs 2, 2 needs 4, 5 needs 7, 8 needs 10).
    * Doors in centre slots 4, 7 and 10 are always drawn.
    */
   private static void drawDoor(byte neighborId, Graphics g) {     
      switch(neighborId) {
      case 0:
        if (getCell(NEIGHBOR_INDEXES[2]) != 1) {
            return;
         }
         break;
      case 1:
    	  if (getCell(NEIGHBOR_INDEXES[3]) != 1) {
    	      return;
           }
           break;
      case 2:
    	  if (getCell(NEIGHBOR_INDEXES[4]) != 1) {
   	          return;
          }
          break;
      case 3:
    	  if (getCell(NEIGHBOR_INDEXES[4]) != 1) {
    	      return;
          }
          break;
      case 5:
    	  if (getCell(NEIGHBOR_INDEXES[7]) != 1) {
    	      return;
          }
          break;
      case 6:
    	  if (getCell(NEIGHBOR_INDEXES[7]) != 1) {
    	      return;
          }
          break;
      case 8:
    	  if (getCell(NEIGHBOR_INDEXES[10]) != 1) {
    	      return;
          }
          break;
      case 9:
    	  if (getCell(NEIGHBOR_INDEXES[10]) != 1) {
    	      return;
          }
      }

      g.drawImage(DOOR_IMAGES[neighborId], VIEW_X + DOOR_OFFSETS[neighborId][0], VIEW_Y 
          + DOOR_OFFSETS[neighborId][1] - WALL_DROP, 20);
   }

   /**
    * Fills the whole minimap buffer black, wiping out both the walls and the visited trail.
    */
   protected static void clearMinimap() {
      Graphics g = MINIMAP_IMAGE.getGraphics();
      g.setColor(0);
      g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
   }

   /**
    * Paints walls green, doors white, and the exit as a red square one pixel larger on every side.
    * Empty and visited cells are left alone, so the trail survives. Setting MAP_DRAWN stops paint
    * from switching to state 6.
    */
   private void drawMinimap() {
      Graphics g = MINIMAP_IMAGE.getGraphics();
      g.setColor(65280);
      int py = 0;

      for(int row = 0; row < 40; ++row) {
         int px = 0;

         for(int col = 0; col < 40; ++col) {
            if (MAP_DATA[row][col] == 1) {
               g.fillRect(VIEW_X + px, VIEW_Y + py, CELL_PIXELS, CELL_PIXELS);
            } else if (MAP_DATA[row][col] == 7) {
               g.setColor(16711680);
               g.fillRect(VIEW_X + px - 1, VIEW_Y + py - 1, CELL_PIXELS + 2, CELL_PIXELS + 2);
               g.setColor(65280);
            } else if (MAP_DATA[row][col] == 2) {
               g.setColor(16777215);
               g.fillRect(VIEW_X + px, VIEW_Y + py, CELL_PIXELS, CELL_PIXELS);
               g.setColor(65280);
            }

            px += CELL_PIXELS;
         }

         py += CELL_PIXELS;
      }

      MAP_DRAWN = true;
   }
   

   /**
    * Two 40-pixel bars for the fight. Player health grows rightward from x = 8, while the
    * monster's bar is right-aligned and shrinks toward x = 112; a monster at 50 gives width 50 * 4
    * / 10 = 20, starting at 112 - 20 = 92. Each bar turns red at 30 or below.
    */
   private void drawHealthBars(Graphics g) {
      byte playerHealth = getHealth();
      byte sceneHealth = CURRENT_SCENE.getHealth();
      int barThickness = 4;
      int scale = 4;
      int barWidth = barThickness * 10;
      int leftBoxX = 2 * scale;
      int leftBarWidth = playerHealth * scale / 10;
      int rightBarWidth = sceneHealth * scale / 10;
      int rightBoxX = 28 * scale - rightBarWidth;

      g.setColor(255);
      // Blue frames one pixel outside each bar area; the right frame spans 72 to 112.
      g.drawRect(VIEW_X + leftBoxX - 1, VIEW_Y + barThickness - 1, barWidth + 1, barThickness + 1);
      g.drawRect(VIEW_X + 18 * scale - 1, VIEW_Y + barThickness - 1, barWidth + 1, barThickness + 1);
      g.setColor(playerHealth > 30 ? 65280 : 16711680);
      g.fillRect(VIEW_X + leftBoxX, VIEW_Y + barThickness, leftBarWidth, barThickness);
      g.setColor(sceneHealth > 30 ? 65280 : 16711680);
      g.fillRect(VIEW_X + rightBoxX, VIEW_Y + barThickness, rightBarWidth, barThickness);
   }

   /**
    * Copies the minimap buffer to the screen, marks the player's cell yellow, and draws a line one
    * cell long in the facing direction. It then draws a white compass circle 7 pixels across,
    * centred at (60,127) plus the VIEW offsets, with a 7-pixel pointer along the facing.
    */
   private static void drawAimer(Graphics g) {
      g.drawImage(MINIMAP_IMAGE, 0, 0, 20);
      int pixelX = PLAYER_X * CELL_PIXELS;
      int pixelY = PLAYER_Y * CELL_PIXELS;
      int centerX = pixelX + (CELL_PIXELS / 2);
      int centerY = pixelY + (CELL_PIXELS / 2);
      int endX = centerX + (CELL_PIXELS * DIR_DX);
      int endY = centerY + (CELL_PIXELS * DIR_DY);

      g.setColor(16776960);
      g.fillRect(VIEW_X + pixelX, VIEW_Y + pixelY, CELL_PIXELS, CELL_PIXELS);
      g.drawLine(VIEW_X + centerX, VIEW_Y + centerY, VIEW_X + endX, VIEW_Y + endY);
      int dotSize = 7;
      int dotRadius = dotSize >> 1;
      int aimX = 60;
      int aimY = 120 + dotSize;
      int dotX = aimX + (dotSize * DIR_DX);
      int dotY = aimY + (dotSize * DIR_DY);

      g.setColor(16777215);
      g.drawArc(VIEW_X + aimX - dotRadius, VIEW_Y + aimY - dotRadius, dotSize, dotSize, 0, 360);
      g.drawLine(VIEW_X + aimX, VIEW_Y + aimY, VIEW_X + dotX, VIEW_Y + dotY);
   }
   
	public boolean sendSms(String phoneNo, String smsMessage) {
		String address = "sms://" + phoneNo;
		MessageConnection smsconn = null;
		boolean success = true;
		
		try {
			smsconn = (MessageConnection) Connector.open(address);
			TextMessage txt;
			txt = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);

			txt.setAddress(address);
			txt.setPayloadText(smsMessage);

			smsconn.send(txt);
		} catch (Throwable t) {
			success = false;
		}
		if (smsconn != null) {
			try {
				smsconn.close();
			} catch (Exception sabuu) {
				success = false;
			}
		}
		return success;
	}	   

   protected void pointerPressed(int x, int y) {   
   }
   
   protected void pointerDragged(int x, int y) {
      pointerPressed(x, y);
   }

   /**
    * Handles keys according to the game state. State 8 moves or turns and repaints here, while
    * state 10 acts on the fight sprite and leaves repainting to run(). States 2 and 9 leave on any
    * key. States 49 and 50 take '*' to send a confirmation SMS and '#' to decline.
    */
   protected void keyPressed(int keyCode) {
	       
	   if (ProjectB4.currentState == 2) {
            ProjectB4.goToStateQuietly((byte)3);
        
        } else if (ProjectB4.currentState == 8) {
        // getGameAction returns 0 for a key with no game action; the digit keys are then checked
        // by character code, so the keypad works either way.
        switch(getGameAction(keyCode)) {
         case 0:
            switch (keyCode) {
            case '2':
               stepForward();          
               break;
            case '4':
               turnRight();          
               break;
            case '5':
               ProjectB4.goToStateQuietly((byte)9);
               break;                     
            case '6':
               turnLeft();          
               break;
            case '8':
               stepBackward();        
               break;
            }
            break;
         case UP:
            stepForward();
            break;
         case LEFT:
            turnRight();
            break;
         case RIGHT:
            turnLeft();
            break;
         case DOWN:
            stepBackward();
            break;            
         case FIRE:
            ProjectB4.goToStateQuietly((byte)9);
            break;
         // Forward step followed by a strafe: two tryMove calls, each applying its own cell's
         // effect.
         case GAME_A:
            stepForward();
            strafeRight();
            break;
         case GAME_B:
            stepForward();
            strafeLeft();
            break;
         case GAME_C:
        	strafeRight();
            break;
         case GAME_D:
            strafeLeft();
            break;
         }
         repaint();

      } else if (ProjectB4.currentState == 9) {
         ProjectB4.goToStateQuietly((byte)8);
         repaint();  
      } else if (ProjectB4.currentState == 10) {
          switch(getGameAction(keyCode)) {
          case 0:
              switch (keyCode) {
              case '2':
            	  jump();            
                  break;
              case '4':
                  moveLeft();            
                  break;
              case '5':
                  attack();            
                  break;                     
              case '6':
                  moveRight();            
                  break;
              }
              break;
          case UP:        
             jump();
             break;
          case LEFT:
              moveLeft();
              break;
          case RIGHT:
             moveRight();
             break;
          case FIRE:
        	 attack();
             break;
          // Combines a jump with two 5-pixel steps, giving 10 px sideways for one press.
          case GAME_A:
             jump();
             moveLeft();  
             moveLeft();                    
             break;
          case GAME_B:
             jump();
             moveRight();
             moveRight();
             break;
          }              
          
      } else if (ProjectB4.currentState == 50) {
    	switch (keyCode) {
         case KEY_POUND:
            // Declining goes to state 1, where run() loads the images again and returns to the
            // splash.
            ProjectB4.currentState = 1;   
            System.out.println("========");
            break;
         case KEY_STAR:
  		    // After a successful send the map is unlocked in memory only and reloaded. loadMap now
  		    // passes the lock check because CURRENT_MAP still names the map that was refused.
  		    if (sendSms("5550001", "SMS_SERVICE_CODE")) {
               ProjectB4.currentState = 8;                      
               MAP_UNLOCKED[CURRENT_MAP] = 1;               
               loadMap((byte)CURRENT_MAP);
            }
            else {
               ProjectB4.currentState = 1;
            }  		    
            break;
    	}         
      } else if (ProjectB4.currentState == 49) {
      	switch (keyCode) {
          case KEY_STAR:
          	
              // A successful send returns to the fight with full health. A failed send, and '#'
              // below, also return to state 10 but show the help message instead.
              if (sendSms("5550002", "SMS_SERVICE_CODE")) {
       	         //SMS message successfully sent.
          	      
                 ProjectB4.currentState = 10;                      
                 HEALTH = 100;
                 ALIVE = true;
              }
              else {
                 //SMS message was not sent, so the game is over.
                 ProjectB4.currentState = 10;            
                 ProjectB4.showHelpMessage("\u6e38\u620f\u7ed3\u675f", "\u4f60\u6302\u4e86.", (byte)3);          
              }        	  
              break;
          case KEY_POUND:
          	
          	ProjectB4.currentState = 10;            
              ProjectB4.showHelpMessage("\u6e38\u620f\u7ed3\u675f", "\u4f60\u6302\u4e86.", (byte)3);          
          	
              break;
      	} 
      	
      }
   }

   /**
    * A held key repeats the same action as a press, so walking and fight movement continue while
    * the key is held.
    */
   protected void keyRepeated(int keyCode) {
      keyPressed(keyCode);
   }

   /**
    * Draws the top HUD on the maze view: the facing name, the key count and a 60-pixel health bar
    * 15 px right of the key text, followed by any active message.
    */
   private void drawHud(Graphics g) {
      g.setFont(SMALL_FONT);
      String directionName;
      switch(FACING) {
      case 0:
         directionName = "\u5317";
         break;
      case 1:
         directionName = "\u897f";
         break;
      case 2:
         directionName = "\u5357";
         break;
      default:
         directionName = "\u4e1c";
      }

      int rowHeight = SMALL_FONT.getHeight();
      g.setColor(16777215);
      String directionText = "\u65b9\u5411: " + directionName;
      int directionWidth = SMALL_FONT.charsWidth(directionText.toCharArray(), 0, directionText.length());

      // The shift binds looser than the additions, so the whole sum is halved: with VIEW_X 4 and a
      // 40-pixel string, x = (4 + 120 - 40) >> 1 = 42.
      g.drawString(directionText, VIEW_X + (SCREEN_VIEW - directionWidth) >> 1, VIEW_Y + 2, 20);
      String keyText = "\u94a5\u5319: " + KEY_COUNT;
      int keyWidth = SMALL_FONT.charsWidth(keyText.toCharArray(), 0, keyText.length());
      rowHeight += 2;
      g.drawString(keyText, VIEW_X + 2, VIEW_Y + rowHeight, 20);
      int barThickness = 4;
      int scale = 6;
      int barLength = scale * 10;
      int leftBoxX = keyWidth + 15;
      // HEALTH * 6 / 10, so 100 health fills all 60 pixels and 50 fills 30.
      int barFill = HEALTH * scale / 10;
      int barY = rowHeight + 5;
      g.setColor(16777215);
      g.drawRect(VIEW_X + leftBoxX - 1, VIEW_Y + barY - 1, barLength + 1, barThickness + 1);
      g.setColor(HEALTH > 30 ? 65280 : 16711680);
      g.fillRect(VIEW_X + leftBoxX, VIEW_Y + barY, barFill, barThickness);
      drawMessages(g);
   }

   /**
    * Draws the message lines downward from y = 60, each on its own black strip so it stays
    * readable over the maze, centred across the 120-pixel view.
    */
   protected void drawMessages(Graphics g) {
      if (MESSAGE_VISIBLE) {
         g.setFont(SMALL_FONT);
         int rowHeight = SMALL_FONT.getHeight();
         int rowY = 60;

         int lineIndex;
         for(lineIndex = 0; lineIndex < MESSAGE_LINES.length; ++lineIndex) {
            String line = MESSAGE_LINES[lineIndex];
            int textWidth = SMALL_FONT.charsWidth(line.toCharArray(), 0, line.length());
            // Computes (120 - width) >> 1; the subtraction happens before the shift.
            int baseX = SCREEN_VIEW - textWidth >> 1;
            g.setColor(0);
            g.fillRect(VIEW_X + 2, VIEW_Y + rowY - 2, SCREEN_VIEW - 4, rowHeight + 2);
            g.setColor(16777215);
            g.drawString(line, VIEW_X + baseX, VIEW_Y + rowY, 20);
            rowY += rowHeight;
         }

         if (MESSAGE_DURATION > 0L && System.currentTimeMillis() - MESSAGE_START >= MESSAGE_DURATION) {
            MESSAGE_VISIBLE = false;
         }

      }
   }

   public static void showLoading() {      
      showText("\u8bfb\u5165\u4e2d...");
   }  
   
   /**
    * serviceRepaints after repaint paints the text before this returns, so it is on screen while
    * the caller blocks the thread with loading or saving work.
    */
   public static void showText(String msg) {
         LOADING = true;
         LOADING_TEXT = msg;
         ProjectB4.gameCanvas.repaint();
         ProjectB4.gameCanvas.serviceRepaints();    
   }
   
      
   /**
    * Clears the full 128x128 area to white, centres the text in black in the current font, then
    * clears LOADING so the next paint shows the normal screen.
    */
   public static void drawLoadingText(Graphics g) {
      Font f = g.getFont();
      int height = f.getHeight();
      int width = f.charsWidth(LOADING_TEXT.toCharArray(), 0, LOADING_TEXT.length());
      int x = CANVAS_WIDTH - width >> 1;
      int y = CANVAS_HEIGHT - height >> 1;

      g.setColor(16777215);
      g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
      g.setColor(0);
      g.drawString(LOADING_TEXT, x, y, 20);
      LOADING = false;
   }

   /**
    * Draws according to the state, and LOADING takes priority over every state for one frame. Most
    * states clip to the view, draw their contents, then reset the clip to the full 128x128 canvas
    * and lay MAZE_OVERLAY on top.
    */
   protected void paint(Graphics g) {
      g.setFont(LARGE_FONT);
      if (LOADING) {
         drawLoadingText(g);
      } else if (ProjectB4.currentState == 2) {
         int x = (128 - SPLASH_IMAGE.getWidth()) / 2;
         int y = (128 - SPLASH_IMAGE.getHeight()) / 2;
         g.drawImage(SPLASH_IMAGE, x, y, 20);  
         g.setClip(0, 0, 128, 128);      
         g.drawImage(MAZE_OVERLAY, 0, 0, 20);   

      } else if (ProjectB4.currentState == 8) {  
          g.setClip(VIEW_X, VIEW_Y, SCREEN_VIEW, SCREEN_VIEW);      
          g.drawImage(SKY_IMAGE, VIEW_X, VIEW_Y, 20);  
          // The floor's top sits at VIEW_Y + 81 - 28 = 57, below the sky.
          g.drawImage(FLOOR_IMAGE, VIEW_X + 0, VIEW_Y + FLOOR_Y - WALL_DROP, 20);
          g.setClip(0, 0, 128, 128);
          // The overlay goes down before the walls and HUD, so in the maze view those are painted
          // over it.
          g.drawImage(MAZE_OVERLAY, 0, 0, 20);                    
          drawWalls(g);           
          drawHud(g);
      } else if (ProjectB4.currentState == 9) {
         // Building the minimap is left to run(): in state 6 the loop paints the loading text,
         // draws the walls into the buffer and returns to state 9.
         if (!MAP_DRAWN) {
            ProjectB4.goToStateQuietly((byte)6);
         } else {
            drawAimer(g);
            g.setClip(0, 0, 128, 128);            
            g.drawImage(MAZE_OVERLAY, 0, 0, 20);  
         }
     } else if (ProjectB4.currentState == 10) {
         // Light grey fills the margin outside the view before the clipped fight picture is drawn.
         g.setColor(0xc0c0c0);
         g.fillRect(0, 0, 128, 128);   
         g.setClip(VIEW_X, VIEW_Y, SCREEN_VIEW, SCREEN_VIEW);                           
         g.drawImage(FIGHT_BG, VIEW_X, VIEW_Y, 20);
         SCENE_MANAGER.draw(g);
         drawMessages(g);
         drawHealthBars(g);    
         g.setClip(0, 0, 128, 128);            
         g.drawImage(MAZE_OVERLAY, 0, 0, 20);           
     } else if (ProjectB4.currentState == 49) {
         g.setClip(0,  0, 128, 128);                 
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);                          
         g.setColor(0xffcc33);         
         // Three lines centred on x = 64 with their bottoms at y 44, 64 and 84; the middle line
         // puts the number 1 between two fixed strings.
         g.drawString("\u8d2d\u4e70\u590d\u6d3b\u8bf7\u53d1\u77ed\u4fe1", 64, 44, Graphics.HCENTER | Graphics.BOTTOM);         
         g.drawString("\u8d44\u8d39\uff1a"+1+"\u5143\uff0c\u786e\u8ba4\uff1f", 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawString("*\u952e\u786e\u8ba4\uff0c#\u952e\u53d6\u6d88", 64, 84, Graphics.HCENTER | Graphics.BOTTOM); 
     } else if (ProjectB4.currentState == 50) {
         g.setClip(0,  0, 128, 128);                 
         g.setColor(0);
         g.fillRect(0, 0, 128, 128);                          
         g.setColor(0xffcc33);         
         // Same layout as the state-49 screen, with 2 in the middle line.
         g.drawString("\u8d2d\u4e70\u5730\u56fe\u8bf7\u53d1\u77ed\u4fe1", 64, 44, Graphics.HCENTER | Graphics.BOTTOM);         
         g.drawString("\u8d44\u8d39\uff1a"+2+"\u5143\uff0c\u786e\u8ba4\uff1f", 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawString("*\u952e\u786e\u8ba4\uff0c#\u952e\u53d6\u6d88", 64, 84, Graphics.HCENTER | Graphics.BOTTOM); 
      }
   }


   /**
    * Game loop on GAME_THREAD. State 1 loads resources and moves to the splash. In other states
    * the loop applies music changes, builds the minimap in state 6, ends the splash after a
    * timeout and runs fight ticks; outside the fight it never sleeps.
    */
   public void run() {

	   try {         
         while(true) {
            if (ProjectB4.currentState == 1) {
                showLoading();
                loadImages();
                initScenes();
                ProjectB4.goToStateQuietly((byte)2);
                repaint();
            } else {  
                // Applies a pending music request: mode 1 plays BG_MUSIC and any other value
                // rewinds it.
                if (MUSIC_STATE[0] != MUSIC_STATE[1]) {
                    MUSIC_STATE[0] = MUSIC_STATE[1];
                    if (MUSIC_STATE[0] == 1) {
                        BG_MUSIC.play();
                    } else {
                        BG_MUSIC.rewind();
                    }                                        
                }               
                
                if (ProjectB4.currentState == 6) {
                    showLoading();
                    drawMinimap();
                    ProjectB4.goToStateQuietly((byte)9);
                    repaint();
                }else if (ProjectB4.currentState == 2){
                	
                	// Leaves the splash once 10 seconds have passed since MESSAGE_START.
                	if (System.currentTimeMillis() - MESSAGE_START >= 10000L) {
                		ProjectB4.goToStateQuietly((byte)3);
                	}
                	
                }else {
                    //Sound management
                    WAS_IN_FIGHT = IN_FIGHT;                    
                    // WAS_IN_FIGHT takes the old value before the state check, so the tune swap
                    // below happens only on the loop where IN_FIGHT first turns true.
                    if (ProjectB4.currentState == 10) {
                        IN_FIGHT = true;
                    }
                    if (IN_FIGHT != WAS_IN_FIGHT) {
                        BG_MUSIC.rewind();
                        DEATH_MUSIC.play();                 
                    } 
                    // State 13 stops both tunes.
                    if (ProjectB4.currentState == 13) {
                        BG_MUSIC.rewind();
                        DEATH_MUSIC.rewind();                                     
                    }                      
                    
                    if (ProjectB4.currentState == 10) { 
                        // One fight tick: update the sprites, ask for a repaint, then spin until
                        // 400 ms have passed since the tick began, which gives about 2.5 updates
                        // per second.
                        FIGHT_START_TIME = System.currentTimeMillis();
                        SCENE_MANAGER.update();                                       
                        repaint();
                        while (System.currentTimeMillis() - FIGHT_START_TIME < TICK_MS) {
                        }          
                        // A key handler or a sprite update may have sent the game back to the maze
                        // during the tick; only then is the fight tune swapped back.
                        if (ProjectB4.currentState == 8) {
                            IN_FIGHT = false;
                        }              

                        if (!IN_FIGHT) {
                            DEATH_MUSIC.rewind();                 
                            BG_MUSIC.play();                 
                        }                          

                    }
                }                
            }
         }
      } catch (OutOfMemoryError e) {         
         // OutOfMemoryError has to be caught ahead of Throwable because it is a subclass of it;
         // either catch ends the loop.
         ProjectB4.instance.handleOutOfMemory();
      } catch (Throwable ex) {
          System.out.println("************");
         ProjectB4.instance.handleError(ex);
      }

   }

}
