package com.syvinix.refraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

    /**
     * View holding one level's state in fields; bitmaps and most layout values stay null or zero
     * until assigned.
     */
    public class LevelView extends View {
    	
    	// key for the last played level
    	public static final String LAST_PLAYED = "LastPlayedLevel";
    	
    	/**
    	 * LEFT and RIGHT have opposite signs, so negating one gives the other.
    	 */
    	static final int LEFT = 1;
    	static final int RIGHT = -1;
    	/**
    	 * The reference sizes agree with the default grid width: 800 / 100 = 8 squares, the same
    	 * as GRID_X_DIM.
    	 */
    	static final int ORIGINAL_GRID_SIZE = 100;
    	static final int ORIGINAL_SCREEN_WIDTH = 800;
    	/**
    	 * Static and not final, so a change made through one LevelView is seen by every instance.
    	 */
    	static int GRID_X_DIM = 8;
    	static int GRID_Y_DIM = 10;
    	/**
    	 * Starts at the reference size of 100. Unlike the grid dimensions, this is per instance.
    	 */
    	public int gridSquareSize = ORIGINAL_GRID_SIZE;
    	public boolean displayMenuOverlay = false;
    	public boolean displayTutorialOverlay = false;
    	public CollisionObject tempSelected = null;
    	boolean isFullVersion = false;
    	int remMirror, remPrism;
    	/**
    	 * A newly constructed Matrix is the identity transform.
    	 */
    	Matrix matrix = new Matrix();
    	boolean alreadyBeatTimerFlag = false;
    	long alreadyBeatTimer;
    	boolean levelBeatenDisplayed = false;
    	boolean levelBeaten;
    	float initAngleX, initAngleY;
    	public int menuXCenter;
    	public int menuYCenter;
    	public int levelXCenter;
    	public int levelYCenter;
    	public int button1XCenter;
    	public int button2XCenter;
    	public int button3XCenter;
    	public int button4XCenter;
    	public int button5XCenter;
    	boolean canRotateAngle = true;
    	/**
    	 * Field initializers run before the constructor body, so this already refers to the view
    	 * being built.
    	 */
    	View myView = this;
    	/**
    	 * Only indices 0 and 1 exist.
    	 */
    	long[] lastTouchLoc = new long[2];
    	Bitmap tempOverlay = null;
    	CollisionObject tempHolder = null;
    	LaserInstance laserToAngle = null;
    	LaserInstance previousLaserToAngle = null;
    	Map<String, String> values = new HashMap<String, String>();

    	private float gridRatio = 1.0f;
    	private float toolbarRatio = 1.0f;
    	private int gridXStart;
    	private int gridYStart;
    	public int checkYStart;
    	private int toolsetXStart;
    	private int toolsetYStart;
    	private int toolsetYMiddle;
    	public int checkXStart;
    	public int checkXEnd;
    	public int checkpointWidth;
    	private int spaceForGrid;
    	private float screenRatio;
    	private boolean isReset = false;	
    	private boolean forceNew = false;
    	private boolean alreadyBeat = false;

    	private int screenWidth = 0;
    	private int screenHeight = 0;
    	private Bitmap[] tutorialImage = null;
    	private boolean hasTutorial = false;
    	private boolean tutorialPrefsOn = true;
    	
    	/**
    	 * Both counts start at zero, and both limits start at 20.
    	 */
    	private int maxPrism = 20;
    	private int curPrism = 0;
    	private int maxMirror = 20;
    	private int curMirror = 0;
        private int storedAngleSlot = 1;
        private int secondStoredAngleSlot = 2;
    	private boolean smallerScreen = false;
    	private Bitmap menuOverlayBackground;

    	private int levelNumber;
    	
    	private long menuOverlayStartup = 0;
    	private long menuOverlayTimePassed = 0;
    	private int menuOverlayTextStart;
    	private int menuOverlayTextIncrement;
		/**
		 * Every list starts empty rather than null.
		 */
		private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
		private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
		private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();
		private int wh_angle;
		private int angleSteps;

		private StarSystem starsBackground;
		private StarSystem starsForeground;
		private StarSystem starsMidground;
		
		private Rect newRect;
		private Rect orig;
		
		public int helpBackButtonEdge, helpNextButtonEdge, helpPreviousButtonEdge;
		private int currentHelpImageIndex;
		public int helpNextTop;
		public int helpNextBottom;
		public int stepBackHalfWay;
		/**
		 * Each holds exactly two ints, at indices 0 and 1.
		 */
		private int[] tempObjectLoc = new int[2];
		private int[] inDeleteObjLoc = new int[2];
		int solutionID;
		/**
		 * Seven slots, all null until filled. Index 7 or higher throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private Bitmap[]laserBitmaps = new Bitmap [7];
		private Bitmap[][] laserEnds;
		private Bitmap[] emitter;
		private Bitmap[] checkBitmaps;
		private Bitmap[] switchBitmaps;
		private Bitmap[] markedCheckpoint;
		private Bitmap[][] directionArrow;
		private Bitmap[] coloredGlow;
		private Bitmap[] doors;
		private Bitmap[] prismLock;
		private Bitmap[] prismLockButton;
		private Bitmap prism;
		private Bitmap mirrorGlow;
		private Bitmap wall;
		private Bitmap mirrorBit;
		private Bitmap overlay, redoverlay;
		private Bitmap triangleEmitter;
		private Bitmap deleteButton;  
		private Bitmap prismButton;
		private Bitmap mirrorButton;
		private Bitmap menuButton;
		private Bitmap toggle, rotate_left, rotate_right;
		private boolean rotateButtonsOn;
		private Bitmap wormholeBase, wormholeRing, wormholeTop;
		private Bitmap check_holder;
		private Bitmap helpTitle, helpNextButton, helpPreviousButton, helpBackButton;
		private Bitmap questionMark;
		

	    private Bitmap starBack;
	    private Bitmap starMid;
	    private Bitmap starFore;
		private Bitmap toolsetBG;
		private Bitmap titleBG;
		public int getObjectInMiddleX;
		public int getObjectInMiddleY;

    	private String viewSolutionData;	
    	private boolean viewSolutionOnly;

    	/**
    	 * No initializer, so this is null until assigned.
    	 */
    	NumberFormat twoDigits;

    	int x1, y1, x1Glow, y1Glow, x2, y2, count; 
    	public int halfLaser;
    	public int halfGlow;
    	public int halfGridSquare;
    	public int halfGridSquareDiagonal;
    	public int halfWormhole;

	    int currentOrientation;

    	private boolean initialize;

    	/** For using shared preference **/
    	private SharedPreferences preferences;
    	private float rotationSensitivity;

    	/** Various access settings and Boolean values **/
    	private boolean forceTopToolbar;
    	private boolean landscapeMode;
    	private boolean drawStars;
    	public boolean tapToToggleLaser;

    	private CollisionObject killOutputPrism; 

		DBAdapter dbadapter;
		
		/**
		 * Final, so every constructor must assign it exactly once.
		 */
		final Activity myActivity;
		
    	Context contextActivityReference;

		private Paint paint;
		private Paint fadedPaint;
		private Paint laserpaint ;
		
		private Typeface xirod;

		AlertDialog.Builder resetDialog;
		private AlertDialog.Builder newSolutionDiag;
    	private AlertDialog.Builder sectorUnlock;

        int levelNumPassed;
        int levelSector;
		
		double laserLength;
		long levelBeatenTime;	
		long lastTouch;	
}
