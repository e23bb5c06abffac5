package com.syvinix.refraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

    /**
     * View holding one level's state in fields; bitmaps and most layout values stay null or zero
     * until assigned.
     *
     * A custom View for a single level. The constructor reads the user preferences, decodes every
     * bitmap the level draws and builds the dialogs, so a new instance reflects any settings changed
     * since the last one.
     *
     * Board view holding every piece and laser. Adding or removing a piece reruns laserSearch so
     * lasers are cut or extended.
     */
    public class LevelView extends View {
    	
    	// key for the last played level
    	public static final String LAST_PLAYED = "LastPlayedLevel";
    	
    	/**
    	 * The signs match the direction argument that rotateOutput takes: buttonPressed passes 1
    	 * for button 1 and -1 for button 2. A positive direction adds 22.5 degrees to a mirror or
    	 * 45 degrees to a prism output.
    	 */
    	static final int LEFT = 1;
    	static final int RIGHT = -1;
    	/**
    	 * Reference size of one grid square, in pixels, for the supplied tile bitmaps.
    	 * initializeGraphics divides the fitted square size by it to get gridRatio, so 80 px
    	 * squares scale every board bitmap by 0.8, and an exact 100 px skips board scaling
    	 * altogether.
    	 */
    	static final int ORIGINAL_GRID_SIZE = 100;
    	/**
    	 * Reference screen width for the toolbar artwork. toolbarRatio is the real width divided
    	 * by this, so a 480 px wide view scales the toolbars, buttons and their text by 0.6, and
    	 * an 800 px view leaves them unscaled.
    	 */
    	static final int ORIGINAL_SCREEN_WIDTH = 800;
    	/**
    	 * The ray bounds are derived from these on every trace.
    	 */
    	//Grid x axis size/dimension
    	static int GRID_X_DIM = 8;
    	//Grid y axis size/dimension
    	static int GRID_Y_DIM = 10;
    	/**
    	 * Starts at the reference size of 100. Unlike the grid dimensions, this is per instance.
    	 */
    	// pixels
    	/*
    	 * ===========================================================
    	 *
    	 * GLOBAL VARIABLES
    	 *
    	 * ===========================================================
    	 */
    	public int gridSquareSize = ORIGINAL_GRID_SIZE;
    	//Status variable of if Menu Overlay (pause menu) is displayed
    	//Decides if the screen has been tapped for subgame menu.
    	public boolean displayMenuOverlay = false;
    	/**
    	 * Set by tutorialInit when the level has a tutorial asset, hints are on and the level is
    	 * not already beaten. onDraw shows the tutorial only while this holds outside solution
    	 * viewing, and opening the pause overlay clears it.
    	 */
    	public boolean displayTutorialOverlay = false;
    	//temporarily selected collision object
    	//The currently selected object (if one exists, otherwise null)
    	/*The currently selected mirror or prism.*/
    	public CollisionObject tempSelected = null;
    	// Version information
    	//Status variable if the player has the Full Version installed so we can display it on menu
    	boolean isFullVersion = false;
    	/**
    	 * Recomputed on every drawInteractionControls call as the level limit minus the pieces
    	 * placed. Zero or less fades the matching toolbar button and hides its count; exactly 1
    	 * draws the count with laserpaint, which is red at that point.
    	 */
    	int remMirror, remPrism;
    	/**
    	 * This single matrix is shared by every draw, so it must be reset before each use.
    	 */
    	// For moving objects on the canvas
    	Matrix matrix = new Matrix();
    	boolean alreadyBeatTimerFlag = false;
    	long alreadyBeatTimer;
    	/**
    	 * Cleared when a win is recorded. onDraw sets it once it has opened the options menu, at
    	 * least 1000 ms after levelBeatenTime, so the menu opens once per win rather than on every
    	 * frame.
    	 */
    	boolean levelBeatenDisplayed = false;
    	//Level variables
    	//Entire level variable, used to sort between pause menu display and level ending display on the pause menu
    	//Has the level been completed?
    	/*Whether the level has been beaten.*/
    	boolean levelBeaten;
    	/**
    	 * Reference touch point for drag rotation. angleSetCoor stores the first touch, and
    	 * rotateAngle measures the angle swept from here to the current touch, moving this point
    	 * forward only when a rotation step is actually taken.
    	 */
    	float initAngleX, initAngleY;
    	/**
    	 * The menu button sits at 7.5/8 of the width, level with the level label, so an 800 px
    	 * screen centres it at x 750, y 50.
    	 */
    	public int menuXCenter;
    	public int menuYCenter;
    	/**
    	 * One-eighth of the screen width for x and half of that for y; on an 800 px screen the
    	 * sector and level label centres at (100, 50) in the title bar.
    	 */
    	public int levelXCenter;
    	public int levelYCenter;
    	/**
    	 * The five toolbar buttons sit on the odd tenths of the width, so an 800 px screen centres
    	 * them at 80, 240, 400, 560 and 720. buttonPressed receives the 1-based index of one of
    	 * these slots.
    	 */
    	public int button1XCenter;
    	public int button2XCenter;
    	public int button3XCenter;
    	public int button4XCenter;
    	public int button5XCenter;
    	/*Whether the selected object may currently be rotated.*/
    	boolean canRotateAngle = true;
    	View myView = this;
    	/*Location of the last touch.
    	 *[0]--> x
    	 *[1]--> y*/
    	long[] lastTouchLoc = new long[2];
    	/**
    	 * Chosen each frame while a piece is being dragged: the red overlay when the square under
    	 * the finger is already occupied, and the grey one otherwise.
    	 */
    	Bitmap tempOverlay = null;
    	/**
    	 * The piece being dragged for placement, created by buttonPressed or lifted off the board
    	 * by moveSelectTemp. It is in none of the object lists until placeTemp commits it, and
    	 * killTemp drops it.
    	 */
    	CollisionObject tempHolder = null;
    	//Laser to angle for multiple angles on one laser
    	/*  "laserToAngle" is the prism output laser currently being rotated,
    	 * and "previousLaserToAngle" is the laser that was last rotated.
    	 */
    	LaserInstance laserToAngle = null;
    	/**
    	 * Updated after each successful rotation step to the newly created output laser, alongside
    	 * laserToAngle.
    	 */
    	LaserInstance previousLaserToAngle = null;
    	Map<String, String> values = new HashMap<String, String>();

    	/**
    	 * gridSquareSize divided by 100, set in initializeGraphics. It scales the board bitmaps,
    	 * the tutorial images and the developer frame-rate text, and stays 1.0 when the fitted
    	 * square is exactly 100 px.
    	 */
    	private float gridRatio = 1.0f;
    	//Ratio of toolbar to current screen size
    	private float toolbarRatio = 1.0f;
    	/**
    	 * Pixel position of the top-left grid corner. The grid is centred horizontally, and any
    	 * vertical space left below the whole squares is split evenly above and below it.
    	 */
    	private int gridXStart;
    	private int gridYStart;
    	/**
    	 * Centres the checkpoint holder vertically inside the title bar.
    	 */
    	public int checkYStart;
    	private int toolsetXStart;
    	private int toolsetYStart;
    	private int toolsetYMiddle;
    	/**
    	 * The checkpoint strip spans the middle half of the title bar, from a quarter to three
    	 * quarters of the screen width.
    	 */
    	public int checkXStart;
    	public int checkXEnd;
    	//The width of each checkpoint in the checkpoint bar
    	public int checkpointWidth;
    	/**
    	 * Height available for the grid: screen height minus both toolbars and one pixel, or minus
    	 * only the bottom toolbar when the top bar is dropped on a short screen.
    	 */
    	private int spaceForGrid;
    	/**
    	 * Height divided by width; below 1.5 the screen counts as short. A 720x1280 screen gives
    	 * 1.78 and keeps the top bar, while a 480x640 screen gives 1.33.
    	 */
    	private float screenRatio;
    	// Game states
    	private boolean isReset = false;	
    	/**
    	 * When true, loadLevel skips any stored layout and starts a new solution record instead.
    	 */
    	private boolean forceNew = false;
    	//Variable that tells us if the level is already beaten
    	//boolean to store whether puzzle has already been successfully beaten
    	/*Whether the level was beaten earlier.*/
    	private boolean alreadyBeat = false;

    	//The width of the screen, to center everything on it's X axis
    	private int screenWidth = 0;
    	private int screenHeight = 0;
    	/**
    	 * One decoded bitmap per name listed in the level's .tut file, scaled by gridRatio.
    	 * tutorialDraw reads element 0 for its layout, so it needs at least one entry.
    	 */
    	private Bitmap[] tutorialImage = null;
    	/**
    	 * True only when the tutorials asset folder lists a file named level plus the global level
    	 * number plus .tut, for example level21.tut.
    	 */
    	private boolean hasTutorial = false;
    	private boolean tutorialPrefsOn = true;
    	
    	/**
    	 * Both counts start at zero, and both limits start at 20.
    	 */
    	//Inventory information.
    	//Maximum allowed prisms on a level
    	private int maxPrism = 20;
    	//Current prism / current mirror counters for displaying usage information for levels
    	/**
    	 * Counts of placed prisms and mirrors, added with laserDistance() for the best score.
    	 */
    	//Counter for current number of prisms on the grid
    	/*numbers correspoding to number of prisms and mirrors placed.*/
    	private int curPrism = 0;
    	//Maximum allowed mirrors on a level
    	private int maxMirror = 20;
    	//Counter for number of mirrors on the grid
    	private int curMirror = 0;
        /**
         * Row indices into the prism's storedAngles table. angleSetCoor sets 1 and 2 when the
         * chosen output's angle equals row 1's stored angle, and 2 and 1 otherwise. rotateAngle
         * writes the rotated output into the first row and the prism's other output into the
         * second.
         */
        private int storedAngleSlot = 1;
        private int secondStoredAngleSlot = 2;
    	/**
    	 * Set when screenRatio is below 1.5. Unless forceTopToolbar is on, the title bar and
    	 * checkpoint strip are then not drawn, and the grid moves up to start at the top of the
    	 * screen.
    	 */
    	private boolean smallerScreen = false;
    	//Overlay bitmap used for doing the fading effect
    	//Background for the menu overlay
    	private Bitmap menuOverlayBackground;

    	// Shared preference fields
    	//The level number, displayed on the menu overlay
    	//Current level number within the sector
    	private int levelNumber;
    	
    	//Variable keeping track of when the overlay was started by the user
    	private long menuOverlayStartup = 0;
    	//Variable keeping track of time for the fade-in effect on the level overlay
    	//Menu Overlay
    	private long menuOverlayTimePassed = 0;
    	/**
    	 * Vertical layout of the pause overlay: text rows sit at the start plus a multiple of the
    	 * increment. The increment is a seventh of the grid space left after four squares; when
    	 * the top bar is not forced, the title bar height is also subtracted first.
    	 */
    	private int menuOverlayTextStart;
    	private int menuOverlayTextIncrement;
		/**
		 * Every list starts empty rather than null.
		 */
		//Array of laser instances, all the lasers in the level
		/*
		 * ===========================================================
		 *
		 * COLLISIONOBJECT ARRAYS
		 *
		 * ===========================================================
		 */
		//All laser instances on the board
		//Arrays for all visible objects and calculations.
		//Array list of individual laser segments. Each laser instance is a complete series of laser segments from
		//the start point to the collision endpoint.
		/*All of the arrays covering all of the laser lists, mirrors, prisms ect. */
		private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
		//Array of mirrors, all the mirrors in the level
		//A list of all mirror objects
		private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
		//Array of prisms, all the prisms in the level
		//A list of all prism objects
		private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
		//A checkpoint and switch array used together to store the required collision colors
		//for the level to be complete
		private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
		/**
		 * A switch turns on when a laser of its own colour ends on it, and every door of that
		 * colour opens while it is on.
		 */
		private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
		//Array of doors, all the doors in the level
		private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
		/**
		 * Walls stop any laser that reaches their square. laserCalcCollision also checks them
		 * beside every diagonal step, so two walls touching at a corner stop a diagonal laser from
		 * slipping between them.
		 */
		private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
		//Array of emitters, to check for laser instances that come straight out of an emitter
		//Array for sources (Emitters) of laser starts
		private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
		//Array of portals, to find the output portal of a laser entering a portal
		//Array for portals
		private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
		//Array of all objects on the board (includes doors/prisms/mirrors)
		/**
		 * Grid occupancy list. Every object type adds to it except closed doors.
		 */
		//objects checked for grid occupancy
		//Single array to hold all collision objects, so we have a single list to check collisions against
		private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
		//Array used to recursively keep from double prisms on a door trace
		private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
		//Array of placed objects
		//Arrays for reversing object placement
		//A single array storing the order in which objects are placed by the player
		//Used in creating a string containing the solution order for storage.
		private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
		/**
		 * Prisms currently being split, rotated, or passed by the lasers of a rotating mirror.
		 * laserCalcCollision will not split or merge at a prism in this list, which stops a
		 * prism's own outputs from feeding straight back into it while it is rebuilt.
		 */
		private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();
		// To make the ring around the wormhole rotate
		private int wormholeAngle = 0;
		//Used for rotating.
		private int angleSteps = 1;

		/**
		 * Built in initializeGraphics only when star drawing is on, and advanced once per frame by
		 * onDraw in back, middle, front order.
		 */
		private StarSystem starsBackground;
		private StarSystem starsForeground;
		private StarSystem starsMidground;
		
		/**
		 * A 1x1 source rectangle and a full-screen destination. Drawing the 1x1 black
		 * menuOverlayBackground through them shades the whole screen.
		 */
		private Rect newRect;
		private Rect orig;
		
		/**
		 * Hit boundaries for the tutorial controls: the top edge of the dismiss button, a line
		 * twice the previous button's width from the left, and a line twice the next button's
		 * width from the right.
		 */
		public int helpBackButtonEdge, helpNextButtonEdge, helpPreviousButtonEdge;
		//The current image index, used when displaying help and tutorial information
		private int currentHelpImageIndex;
		/**
		 * The next button's vertical band runs from two sevenths to five sevenths of the space
		 * below gridYStart.
		 */
		public int helpNextTop;
		public int helpNextBottom;
		// When a laser reaches another, it must end on the edge of the object
		public int stepBackHalfWay;
		/**
		 * Each holds exactly two ints, at indices 0 and 1.
		 */
		//Temp object variables
		private int[] tempObjectLoc = new int[2];
		//Location of a possible object thats selected and is about to be deleted, so the laser passthrough draw functions the same without the actual object actually being deleted yet
		private int[] inDeleteObjLoc = new int[2];
		/**
		 * Database id of the solution being edited. -1 makes loadLevel load the latest stored
		 * solution or start a new one. A naming dialog sets it only when its Ok button is pressed.
		 */
		int solutionID;
		/**
		 * Indexed by colour code 0 to 6, with 0 white. Only the height is scaled, because each
		 * texture is stretched to the laser's length when drawn.
		 */
		private Bitmap[]laserBitmaps = new Bitmap [7];
		/**
		 * Two end caps per colour, both decoded from the same image. initializeGraphics flips
		 * column 1 horizontally, and drawGameObjects puts column 1 at the laser's start and column
		 * 0 at its far end.
		 */
		private Bitmap[][] laserEnds = new Bitmap[7][2];
		/**
		 * Colour codes 1 to 6 are filled and index 0 stays null, which is why the scaling loops
		 * for emitters, doors, checkpoints and switches start at 1.
		 */
		private Bitmap[] emitter = new Bitmap[7];
		private Bitmap[] checkBitmaps = new Bitmap[7];
		private Bitmap[] switchBitmaps = new Bitmap[7];
		private Bitmap[] markedCheckpoint = new Bitmap[7];
		private Bitmap[][] directionArrow = new Bitmap[2][7];
		/**
		 * Index 0, the white glow, marks a prism whose slot 0 is in use; the coloured entries mark
		 * lit checkpoints.
		 */
		private Bitmap[] coloredGlow = new Bitmap[7];
		private Bitmap[] doors = new Bitmap[7];
		/**
		 * Index 1 is drawn over locked prisms, centred using index 0's size; index 0 is only
		 * scaled.
		 */
		private Bitmap[] prismLock = new Bitmap[2];
		/**
		 * Index 1 is shown in the toolbar while the selected prism is locked, and index 0 while it
		 * is unlocked.
		 */
		private Bitmap[] prismLockButton = new Bitmap[2];
		// Bitmaps
		private Bitmap prism;
		private Bitmap mirrorGlow;
		private Bitmap wall;
		private Bitmap mirrorBit;
		/**
		 * Grey selection ring, plus a red variant shown while a dragged piece hovers over an
		 * occupied square.
		 */
		private Bitmap overlay, redoverlay;
		private Bitmap triangleEmitter;
		private Bitmap deleteButton;  
		private Bitmap prismButton;
		private Bitmap mirrorButton;
		private Bitmap menuButton;
		/*bitmap resources*/
		private Bitmap toggle, rotate_left, rotate_right;
		/**
		 * "Rotate" preference. While a piece is selected and this is on, toolbar buttons 1 and 2
		 * rotate it instead of starting a new placement.
		 */
		private boolean rotateButtonsOn;
		/**
		 * The base is drawn plain, the ring spins by wormholeAngle under the pulsing laser paint,
		 * and the top is drawn after the lasers so the beams appear to pass under it.
		 */
		private Bitmap wormholeBase, wormholeRing, wormholeTop;
		/**
		 * Title-bar frame for the checkpoint progress strip. Its width, less 40 scaled pixels, is
		 * shared equally between the checkpoints.
		 */
		private Bitmap check_holder;
		//Placed bitmap images:
		private Bitmap helpTitle, helpNextButton, helpPreviousButton, helpBackButton;
		/**
		 * Drawn over the top-left grid square on the levels that onDraw lists; the list differs
		 * between full and other builds.
		 */
		private Bitmap questionMark;
		

	    /**
	     * Decoded only when star drawing is on; otherwise they stay null.
	     */
	    private Bitmap starBack;
	    private Bitmap starMid;
	    private Bitmap starFore;
		/**
		 * Their scaled heights decide how much room is left for the grid and where it starts.
		 */
		private Bitmap toolsetBG;
		private Bitmap titleBG;
		/**
		 * Grid start minus half a square, so xLoc times gridSquareSize plus this value gives the
		 * centre of 1-based column xLoc. With gridXStart 20 and 100 px squares, column 1 centres
		 * at 70 and column 2 at 170.
		 */
		public int getObjectInMiddleX;
		public int getObjectInMiddleY;

    	// Data handling booleans and variables
    	private String viewSolutionData;	
    	/*Whether it is only showing solution, or if new solution has been stored.*/
    	private boolean viewSolutionOnly;

    	/**
    	 * Forces at least two integer digits, so level 5 shows as 05 and a remaining count of 3 as
    	 * 03.
    	 */
    	NumberFormat twoDigits;

    	/**
    	 * Scratch pixel coordinates and a counter reused by the draw methods. Each object
    	 * overwrites them, so they carry nothing from one object or frame to the next.
    	 */
    	int x1, y1, x1Glow, y1Glow, x2, y2, count; 
    	/**
    	 * Half sizes derived in initializeGraphics after scaling. halfGridSquareDiagonal is half a
    	 * square times the square root of two, truncated, so 50 gives 70; diagonal lasers step
    	 * back by this amount.
    	 */
    	public int halfLaser;
    	public int halfGlow;
    	public int halfGridSquare;
    	public int halfGridSquareDiagonal;
    	public int halfWormhole;

	    //The nature of the current orientation, (0) is normal (90) is clockwise (180) is upside down (270) is countercrw
	    /*Which orientation the game is currently in.*/
	    int currentOrientation;

    	// Paint and graphics variables
    	private boolean initialize = true;

    	/** For using shared preference **/
    	/*To allow shared preferences access from anywhere in this class.*/
    	private SharedPreferences preferences;
    	/**
    	 * "listPref" parsed as a whole number and halved, so the default "3" gives 1.5. A drag
    	 * must sweep more than the step divided by this value: 15 degrees for a 22.5 degree mirror
    	 * step and 30 degrees for a 45 degree prism step.
    	 */
    	private float rotationSensitivity;

    	/** Various access settings and Boolean values **/
    	private boolean forceTopToolbar;
    	/*Boolean telling whether game is in landscape mode or not.*/
    	private boolean landscapeMode;
    	/**
    	 * "Stars" preference. On Honeycomb and later it also picks a software layer when on and a
    	 * hardware layer when off.
    	 */
    	private boolean drawStars;
    	/**
    	 * True when the "rListPref" preference parses to 0.
    	 */
    	public boolean tapToToggleLaser;

    	/**
    	 * Set by loadLevel to the last saved prism that has a single stored output angle.
    	 * laserSearch compares against it to decide whether a recalculated input laser may produce
    	 * output.
    	 */
    	private CollisionObject killOutputPrism; 

		/*To allow database access from anywhere in this class.*/
		DBAdapter dbadapter;
		
		/**
		 * Used to open the options menu after a win and to finish the activity from the pause
		 * overlay.
		 */
		final Activity myActivity;
		
    	/**
    	 * Cast to LevelActivity for the level start and level beaten events, so the context given
    	 * to the constructor has to be that activity.
    	 */
    	Context contextActivityReference;

		// Multimedia
		//Main painter
		private Paint paint;
		/**
		 * Paint with alpha 75, used for faded states: open doors, unlit checkpoints, off switches
		 * and unavailable buttons.
		 */
		private Paint fadedPaint;
		/**
		 * Its alpha pulses each frame in onDraw, so every laser, glow and lit marker drawn with it
		 * shimmers in step.
		 */
		private Paint laserpaint ;
		
		/**
		 * Custom font loaded from assets and set on all three paints.
		 */
		private Typeface xirod;

		// Dialog boxes
		AlertDialog.Builder resetDialog;
		private AlertDialog.Builder newSolutionDiag;
    	/**
    	 * checkForVictory fills in the message just before showing this dialog when a new sector
    	 * opens.
    	 */
    	private AlertDialog.Builder sectorUnlock;

        /**
         * Holds the global level number as passed in. levelNumber is reduced to its position within
         * the sector, from 1 to 20.
         */
        //General view setup variables.
        /*The LevelID of the level being played.*/
        /*The SolutionID of the solution currently stored.*/
        int levelNumPassed;
        //Current sector
        int levelSector;
		
		/**
		 * Scratch length, in pixels, of the laser being drawn.
		 */
		double laserLength;
		/**
		 * Time of the last win; onDraw waits 1000 ms from it before opening the options menu.
		 */
		long levelBeatenTime;	
		/**
		 * Time of the previous tap, compared in selectAt for the 300 ms double-tap delete; nothing
		 * in this class writes it.
		 */
		long lastTouch;	

    /**
     * Takes the global level number, the hosting activity, the solution to edit (or -1), and flags
     * for starting a new solution or only viewing the given solution data. Layout and bitmap
     * scaling wait for the first onDraw, because the view has no size yet.
     */
    public LevelView(Context context, int levelNumberPassed, Activity myActivity, int solutionID, boolean forceNew, boolean viewOnly, String solutionData) {
        super(context);

        // This resource string decides the full-version labels, the question-mark levels, the
        // screenshot names and the sector unlocks.
        if(context.getString(R.string.version).equals("Full")) {
            isFullVersion = true;
        }


        // Used for solution viewing
        viewSolutionData = solutionData;
        viewSolutionOnly = viewOnly;
        this.forceNew = forceNew;
        this.solutionID = solutionID;
        currentHelpImageIndex = 0;
        currentOrientation = CalcTools.Orientation.PORTRAIT_UPRIGHT;

        dbadapter = new DBAdapter(getContext());

        twoDigits = NumberFormat.getInstance();
        twoDigits.setMinimumIntegerDigits(2);
        levelNumber = levelNumberPassed;
        levelNumPassed = levelNumberPassed;
        // Global level numbers run in sectors of 20. Level 41 gives sector ceil(41 / 20) = 3 and
        // in-sector number 41 % 20 = 1. Level 40 gives sector 2 and remainder 0, which the next
        // check turns into 20.
        levelSector = (int)Math.ceil(levelNumber / 20.0);
        levelNumber = levelNumber % 20;
        if(levelNumber == 0) {
            levelNumber = 20;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        rotationSensitivity = Integer.parseInt(preferences.getString("listPref", "3"));
        rotationSensitivity = rotationSensitivity / 2;
        tutorialPrefsOn = preferences.getBoolean("Hints", true);
        rotateButtonsOn = preferences.getBoolean("Rotate", true);
        forceTopToolbar = preferences.getBoolean("TopToolbar", false);
        landscapeMode = preferences.getBoolean("landscapeMode", true);

        if(Integer.parseInt(preferences.getString("rListPref", "1")) == 0) {
            tapToToggleLaser = true;
        } else {
            tapToToggleLaser = false;
        }

        // From Honeycomb on, a software layer is chosen when stars are drawn and a hardware layer
        // otherwise; older versions only read the preference.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            drawStars = preferences.getBoolean("Stars", true);
            if(drawStars) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            drawStars = preferences.getBoolean("Stars", true);
        }

        // Keeps the display awake while this view is shown when "screenLock" is on.
        setKeepScreenOn(preferences.getBoolean("screenLock", false));

        this.myActivity = myActivity;
        // loadLevel needs the preferences, dbadapter, the solution fields and the sector numbers
        // set above. It creates every level object, may show a naming dialog and fires the emitter
        // lasers, all before any bitmap is decoded.
        loadLevel(levelNumberPassed);

        contextActivityReference = context;

        // Parks the drag preview position off screen until a piece is picked up.
        tempObjectLoc[0] = -100;
        tempObjectLoc[1] = -100;

        paint = new Paint();
        fadedPaint = new Paint();
        laserpaint = new Paint();

        // Any colour style other than "Pigment" uses the light colour set
        boolean light = !preferences.getString("colorStyle", "Pigment").equals("Pigment");

        // Set up xirod
        xirod = Typeface.createFromAsset(getContext().getAssets(), "fonts/xirod.otf");

        // Set up doors
        doors[1] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_blue);
        doors[3] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_red);
        doors[6] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_purple);
        // Colour codes 1, 3 and 6 always load blue, red and purple images. Codes 2, 4 and 5 load
        // green, teal and yellow in the light set, and yellow, green and orange in the pigment
        // set. The same switch repeats for each bitmap family below.
        if(light) {
            doors[2] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_green);
            doors[4] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_teal);
            doors[5] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_yellow);
        } else {
            doors[2] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_yellow);
            doors[4] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_green);
            doors[5] = BitmapFactory.decodeResource(getResources(), R.drawable.wall_orange);
        }




        // Set up emitters
        emitter[1] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_blue);
        emitter[3] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_red);
        emitter[6] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_purple);
        if(light) {
            emitter[2] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_green);
            emitter[4] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_teal);
            emitter[5] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_yellow);
        } else {
            emitter[2] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_yellow);
            emitter[4] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_green);
            emitter[5] = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_orange);
        }


        //set up laserBitmaps textures
        laserBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_white);
        laserBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_blue);
        laserBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_red);
        laserBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_purple);
        if(light) {
            laserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green);
            laserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_teal);
            laserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow);
        } else {
            laserBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow);
            laserBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green);
            laserBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_orange);
        }

        // Laser end bitmaps for each colour
        laserEnds[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_white_end);
        // Both columns hold the same image at first; initializeGraphics mirrors column 1 so the
        // two caps face opposite ways.
        laserEnds[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_white_end);
        laserEnds[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_blue_end);
        laserEnds[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_blue_end);
        laserEnds[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_red_end);
        laserEnds[3][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_red_end);
        laserEnds[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_purple_end);
        laserEnds[6][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_purple_end);
        if(light) {
            laserEnds[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green_end);
            laserEnds[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green_end);
            laserEnds[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_teal_end);
            laserEnds[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_teal_end);
            laserEnds[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow_end);
            laserEnds[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow_end);
        } else {
            laserEnds[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow_end);
            laserEnds[2][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_yellow_end);
            laserEnds[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green_end);
            laserEnds[4][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_green_end);
            laserEnds[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_orange_end);
            laserEnds[5][1] = BitmapFactory.decodeResource(getResources(), R.drawable.laser_orange_end);
        }

        //Direction arrow -- 0 holds the small arrows,
        //1 holds the full-size arrows
        directionArrow[0][1] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_blue_small);
        directionArrow[1][1] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_blue);
        directionArrow[0][3] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_red_small);
        directionArrow[1][3] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_red);
        directionArrow[0][6] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_purple_small);
        directionArrow[1][6] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_purple);
        directionArrow[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_white_small);
        directionArrow[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_white);
        if(light) {
            directionArrow[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_green_small);
            directionArrow[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_green);
            directionArrow[0][4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_teal_small);
            directionArrow[1][4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_teal);
            directionArrow[0][5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_yellow_small);
            directionArrow[1][5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_yellow);
        } else {
            directionArrow[0][2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_yellow_small);
            directionArrow[1][2] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_yellow);
            directionArrow[0][4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_green_small);
            directionArrow[1][4] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_green);
            directionArrow[0][5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_orange_small);
            directionArrow[1][5] = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_orange);
        }

        // Coloured glows
        coloredGlow[0] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_white);
        coloredGlow[1] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_blue);
        coloredGlow[3] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_red);
        coloredGlow[6] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_purple);
        if(light) {
            coloredGlow[2] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_green);
            coloredGlow[4] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_teal);
            coloredGlow[5] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_yellow);
        } else {
            coloredGlow[2] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_yellow);
            coloredGlow[4] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_green);
            coloredGlow[5] = BitmapFactory.decodeResource(getResources(), R.drawable.glow_orange);
        }

        // Checkpoints
        checkBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_blue);
        checkBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_red);
        checkBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_purple);
        if(light) {
            checkBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green);
            checkBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_teal);
            checkBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow);
        } else {
            checkBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_yellow);
            checkBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_green);
            checkBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.chk_orange);
        }

        // Switches
        switchBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_blue);
        switchBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_red);
        switchBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_purple);
        if(light) {
            switchBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_green);
            switchBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_teal);
            switchBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_yellow);
        } else {
            switchBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_yellow);
            switchBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_green);
            switchBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.switch_orange);
        }

        // Marked Checkpoints
        markedCheckpoint[1] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_blue_1px);
        markedCheckpoint[3] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_red_1px);
        markedCheckpoint[6] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_purple_1px);
        if(light) {
            markedCheckpoint[2] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_green_1px);
            markedCheckpoint[4] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_teal_1px);
            markedCheckpoint[5] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_yellow_1px);
        } else {
            markedCheckpoint[2] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_yellow_1px);
            markedCheckpoint[4] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_green_1px);
            markedCheckpoint[5] = BitmapFactory.decodeResource(getResources(), R.drawable.markedcheckpoint_orange_1px);
        }

        // Index 0 is the unlocked image and index 1 the locked one; only index 1 is drawn on the
        // board.
        prismLock[0] = BitmapFactory.decodeResource(getResources(), R.drawable.interface_object_unlock);
        prismLock[1] = BitmapFactory.decodeResource(getResources(), R.drawable.interface_object_lock);
        prism = BitmapFactory.decodeResource(getResources(), R.drawable.interface_object_prism);
        mirrorGlow = BitmapFactory.decodeResource(getResources(), R.drawable.glow_white_small);
        wall = BitmapFactory.decodeResource(getResources(), R.drawable.wall_standard);
        mirrorBit = BitmapFactory.decodeResource(getResources(), R.drawable.interface_object_mirror3);
        overlay = BitmapFactory.decodeResource(getResources(), R.drawable.interface_overlay_rotate_grey);
        redoverlay = BitmapFactory.decodeResource(getResources(), R.drawable.interface_overlay_rotate_red);
        triangleEmitter = BitmapFactory.decodeResource(getResources(), R.drawable.emitter_blank);
        deleteButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_delete_new);
        prismButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_prism);
        mirrorButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_mirror);
        toggle = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_toggle_new);

        prismLockButton[0] = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_lock);
        prismLockButton[1] = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_unlock);

        rotate_right = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_rotate_right_new);
        rotate_left = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_rotate_left_new);
        wormholeBase = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_base);
        wormholeRing = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_ring);
        wormholeTop = BitmapFactory.decodeResource(getResources(), R.drawable.wormhole_top);

        menuButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_button_menu);

        check_holder = BitmapFactory.decodeResource(getResources(), R.drawable.interface_layout_checkpointholder);

        helpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_title);
        helpNextButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_right);
        helpPreviousButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_left);
        helpBackButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_dismiss);

        questionMark = BitmapFactory.decodeResource(getResources(), R.drawable.interface_object_questionmark);

        // Star images are decoded only when they will be drawn.
        if(drawStars) {
            starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
            starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
            starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
        }

        titleBG = BitmapFactory.decodeResource(getResources(), R.drawable.interface_layout_toptoolbar);
        toolsetBG = BitmapFactory.decodeResource(getResources(), R.drawable.interface_layout_bottomtoolbar);

        // Handle all dialog creation
        resetDialog = new AlertDialog.Builder(getContext());
        resetDialog.setTitle("Reset Level");
        resetDialog.setIcon(R.drawable.interface_button_refresh);
        resetDialog.setMessage("Are you sure?");
        resetDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                isReset = true;
                reset();
            }

        });
        resetDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // loadLevel has already run above, so any naming dialog it built and showed keeps its own
        // builder. This builder's Ok handler reads the text without storing it.
        newSolutionDiag = new AlertDialog.Builder(getContext());
        newSolutionDiag.setTitle("Title");
        newSolutionDiag.setMessage("Message");

        // Set up edit text input view
        final EditText input = new EditText(getContext());
        input.setText("New Solution x");
        newSolutionDiag.setView(input);

        newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                input.getText();
            }
        });

        // checkForVictory sets the message just before the dialog is shown.
        sectorUnlock = new AlertDialog.Builder(getContext());
        sectorUnlock.setTitle("Sector Unlocked!");

        sectorUnlock.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
    }

	public static boolean sdCardAvailable() {
		// Compares against the external-storage state string "mounted", so any other state, such
		// as removed or shared, counts as no card.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Runs at the start of every frame and removes lasers that no longer belong to anything, in
	 * three passes. Each pass gathers its victims into toKill first and kills them afterwards,
	 * because killLaserInstance removes entries from LaserArray and cannot run while that list is
	 * being iterated.
	 */
	private void garbageCollect() {
		ArrayList<LaserInstance> toKill = new ArrayList<LaserInstance>();
		// Pass one: a laser whose start square holds no object in ObjectArray has lost its source,
		// for example a mirror or prism that has been removed.
		for (LaserInstance laser : LaserArray) {
			boolean hasParent = false;
			for (CollisionObject spawn : ObjectArray) {
				if (laser.startX == spawn.xLoc && laser.startY == spawn.yLoc) {
					hasParent = true;
				}
			}
			if (!hasParent) {
				toKill.add(laser);
			}
		}

		for (LaserInstance lKill : toKill) {
			killLaserInstance(lKill);
		}
		// The list is emptied so the second and third passes can reuse it.
		toKill.clear();

		// Pass two: a laser starting on a prism must be one of that prism's three slots; any other
		// is a leftover from an earlier split or merge.
		for (CollisionObject c : PrismArray) {
			for (LaserInstance laser : LaserArray) {
				if (laser.startX == c.xLoc && laser.startY == c.yLoc) {
					Prism cPrism = (Prism) c;
					if (laser != cPrism.slots[0]
							&& laser != cPrism.slots[1]
							&& laser != cPrism.slots[2]) {
						toKill.add(laser);
					}
				}
			}
		}

		// Pass three: a laser leaving a portal survives only if every other portal holds a laser
		// of the same colour at the index of this laser's direction, which is where
		// laserCalcCollision files the entering laser. A 90 degree exit laser needs index 2 filled
		// on the other portals.
		for (CollisionObject c : PortalArray) {
			for (LaserInstance laser : LaserArray) {
				if (laser.startX == c.xLoc && laser.startY == c.yLoc) {
					Portal cPortal = (Portal) c;
					for (CollisionObject c2 : PortalArray) {
						Portal cPortal2 = (Portal) c2;
						// Direction to slot index: 0 degrees gives 0, 45 gives 1, 135 gives 3 and
						// 315 gives 7.
						int laserIndexOpposite = (int) (laser.angle % 360) / 45;
						if (cPortal2 != cPortal) {
							if (cPortal2.laser[laserIndexOpposite] == null
									|| laser.getColor() != cPortal2.laser[laserIndexOpposite]
											.getColor()) {
								// Prevents adding the same laser twice when there are three or
								// more portals.
								if (!toKill.contains(laser)) {
									toKill.add(laser);
								}
							}
						}
					}
				}
			}
		}

		for (LaserInstance lKill : toKill) {
			killLaserInstance(lKill);
		}

	}

	/**
	 * Runs once, from the first onDraw, because it needs the view's measured size. It first scales
	 * the toolbar artwork by toolbarRatio, since the grid area is derived from the scaled toolbar
	 * heights. It then fits the grid, derives every layout position, scales the board bitmaps by
	 * gridRatio, builds the star layers, fires the level start event and loads the tutorial.
	 */
	private void initializeGraphics(Canvas canvas) {
		screenWidth = getWidth();
		screenHeight = getHeight();

		paint.setTypeface(xirod);
		laserpaint.setTypeface(xirod);
		fadedPaint.setTypeface(xirod);
		fadedPaint.setAlpha(75);

		paint.setAlpha(255);
		// At exactly 800 px wide the toolbar bitmaps already fit, so none is scaled.
		if (screenWidth != ORIGINAL_SCREEN_WIDTH) {
			toolbarRatio = screenWidth / (float) ORIGINAL_SCREEN_WIDTH;

			// Only the height is scaled, because each marker is stretched to checkpointWidth when
			// drawn; index 0 holds no image.
			for (int i = 1; i < markedCheckpoint.length; i++) {
				markedCheckpoint[i] = CalcTools.scaleBitmapHeight(toolbarRatio,
						markedCheckpoint[i]);
			}

			if (drawStars) {
				starBack = CalcTools.scaleBitmap(toolbarRatio, starBack);
				starMid = CalcTools.scaleBitmap(toolbarRatio, starMid);
				starFore = CalcTools.scaleBitmap(toolbarRatio, starFore);
			}

			titleBG = CalcTools.scaleBitmap(toolbarRatio, titleBG);
			menuButton = CalcTools.scaleBitmap(toolbarRatio, menuButton);

			check_holder = CalcTools.scaleBitmap(toolbarRatio, check_holder);

			toolsetBG = CalcTools.scaleBitmap(toolbarRatio, toolsetBG);

			rotate_right = CalcTools.scaleBitmap(toolbarRatio, rotate_right);
			rotate_left = CalcTools.scaleBitmap(toolbarRatio, rotate_left);
			toggle = CalcTools.scaleBitmap(toolbarRatio, toggle);

			questionMark = CalcTools.scaleBitmap(toolbarRatio, questionMark);

			helpTitle = CalcTools.scaleBitmap(toolbarRatio, helpTitle);
			helpNextButton = CalcTools.scaleBitmap(toolbarRatio,
					helpNextButton);
			helpPreviousButton = CalcTools.scaleBitmap(toolbarRatio,
					helpPreviousButton);
			helpBackButton = CalcTools
					.scaleBitmap(toolbarRatio, helpBackButton);

			deleteButton = CalcTools.scaleBitmap(toolbarRatio, deleteButton);
			prismButton = CalcTools.scaleBitmap(toolbarRatio, prismButton);
			mirrorButton = CalcTools.scaleBitmap(toolbarRatio, mirrorButton);

			prismLockButton[0] = CalcTools.scaleBitmap(toolbarRatio,
					prismLockButton[0]);
			prismLockButton[1] = CalcTools.scaleBitmap(toolbarRatio,
					prismLockButton[1]);
		}

		// For a 1280 px tall screen with a 120 px title bar and a 100 px bottom bar, the grid gets
		// 1280 - 100 - 120 - 1 = 1059 px.
		spaceForGrid = screenHeight - toolsetBG.getHeight()
				- titleBG.getHeight() - 1;
		gridYStart = titleBG.getHeight();
		screenRatio = screenHeight / (float) screenWidth;

		if (screenRatio < 1.5f) {
			// These screen dimensions are too skinny for the top menu ... move
			// the grid up over it.
			smallerScreen = true;

			// Without the forced top bar, the title bar is not drawn on a short screen, so the
			// grid takes its space and starts one pixel below the top.
			if (!forceTopToolbar) {
				spaceForGrid = screenHeight - toolsetBG.getHeight() - 1;
				gridYStart = 1;
			}
		}

		// The square must fit both ways. An 800 px wide screen with 1059 px of height gives
		// min(800 / 8, 1059 / 10) = min(100, 105) = 100.
		gridSquareSize = CalcTools.returnSmallerNumber(screenWidth
				/ GRID_X_DIM, spaceForGrid / GRID_Y_DIM);

		// Leftover height is split above and below; in the example, (1059 - 10 * 100) / 2 = 29 px
		// is added below the title bar.
		gridYStart += (spaceForGrid - GRID_Y_DIM * gridSquareSize) / 2;
		gridXStart = (screenWidth - GRID_X_DIM * gridSquareSize) / 2;

		toolsetXStart = 1;
		toolsetYStart = screenHeight - toolsetBG.getHeight();
		toolsetYMiddle = toolsetYStart + toolsetBG.getHeight() / 2;

		halfGridSquare = gridSquareSize / 2;
		// With 100 px squares, sqrt(50 * 50 + 50 * 50) = 70.7, truncated to 70.
		halfGridSquareDiagonal = (int) Math.sqrt(halfGridSquare * halfGridSquare
				+ halfGridSquare * halfGridSquare);
		getObjectInMiddleX = gridXStart - halfGridSquare;
		getObjectInMiddleY = gridYStart - halfGridSquare;

		// The strip's width, less 40 scaled pixels of margin, is shared between the checkpoints; a
		// 400 px holder with toolbarRatio 1 and 4 checkpoints gives 90 px each.
		checkpointWidth = (int) ((check_holder.getWidth() - 40 * toolbarRatio) / CheckpointArray
				.size());
		levelXCenter = screenWidth / 8;
		levelYCenter = levelXCenter / 2;
		checkXStart = screenWidth * 2 / 8;
		checkYStart = titleBG.getHeight() / 2 - check_holder.getHeight() / 2;
		checkXEnd = screenWidth * 6 / 8;
		menuXCenter = (int) (7.5 * screenWidth / 8);
		menuYCenter = levelYCenter;

		button1XCenter = screenWidth / 10;
		button2XCenter = button1XCenter * 3;
		button3XCenter = button1XCenter * 5;
		button4XCenter = button1XCenter * 7;
		button5XCenter = button1XCenter * 9;

		// Board bitmaps are scaled only when the fitted square differs from the 100 px reference.
		if (gridSquareSize != ORIGINAL_GRID_SIZE) {
			// Determine ratio of Grid Space / Resolution based Supplied tiles
			gridRatio = gridSquareSize / (float) ORIGINAL_GRID_SIZE;

			for (int i = 0; i < laserBitmaps.length; i++) {
				laserBitmaps[i] = CalcTools.scaleBitmapHeight(gridRatio,
						laserBitmaps[i]);
			}

			for (int i = 0; i < laserEnds.length; i++) {
				for (int j = 0; j < laserEnds[i].length; j++) {
					laserEnds[i][j] = CalcTools
							.scaleBitmap(gridRatio, laserEnds[i][j]);
				}
			}

			for (int i = 0; i < directionArrow.length; i++) {
				for (int j = 0; j < directionArrow[i].length; j++) {
					directionArrow[i][j] = CalcTools.scaleBitmap(gridRatio,
							directionArrow[i][j]);
				}
			}

			for (int i = 0; i < coloredGlow.length; i++) {
				coloredGlow[i] = CalcTools
						.scaleBitmap(gridRatio, coloredGlow[i]);
			}

			for (int i = 1; i < emitter.length; i++) {
				emitter[i] = CalcTools.scaleBitmap(gridRatio, emitter[i]);
			}

			for (int i = 1; i < doors.length; i++) {
				doors[i] = CalcTools.scaleBitmap(gridRatio, doors[i]);
			}

			for (int i = 1; i < checkBitmaps.length; i++) {
				checkBitmaps[i] = CalcTools
						.scaleBitmap(gridRatio, checkBitmaps[i]);
			}

			for (int i = 1; i < switchBitmaps.length; i++) {
				switchBitmaps[i] = CalcTools
						.scaleBitmap(gridRatio, switchBitmaps[i]);
			}

			for (int i = 0; i < prismLock.length; i++) {
				prismLock[i] = CalcTools.scaleBitmap(gridRatio, prismLock[i]);
			}

			prism = CalcTools.scaleBitmap(gridRatio, prism);
			triangleEmitter = CalcTools.scaleBitmap(gridRatio, triangleEmitter);
			mirrorGlow = CalcTools.scaleBitmap(gridRatio, mirrorGlow);
			wall = CalcTools.scaleBitmap(gridRatio, wall);
			mirrorBit = CalcTools.scaleBitmap(gridRatio, mirrorBit);
			overlay = CalcTools.scaleBitmap(gridRatio, overlay);
			redoverlay = CalcTools.scaleBitmap(gridRatio, redoverlay);
			wormholeBase = CalcTools.scaleBitmap(gridRatio, wormholeBase);
			wormholeRing = CalcTools.scaleBitmap(gridRatio, wormholeRing);
			wormholeTop = CalcTools.scaleBitmap(gridRatio, wormholeTop);
		}

		// Flip the second of the two laser ends horizontally, whatever the square size.
		for (int i = 0; i < laserEnds.length; i++) {
			laserEnds[i][1] = CalcTools.mirrorBitmap(
					CalcTools.MirrorImage.HORIZONTAL, laserEnds[i][1]);
		}

		// These half sizes come from the already-scaled bitmaps, so they must be read after the
		// scaling above.
		halfWormhole = wormholeBase.getHeight() / 2;
		halfLaser = laserBitmaps[1].getHeight() / 2;
		halfGlow = coloredGlow[1].getWidth() / 2;

		// Each star layer gets its own bitmap and a depth argument of 1, 2 or 3.
		if (drawStars) {
			starsBackground = new StarSystem(canvas, 1, 1, starBack, paint,
					screenWidth, screenHeight);
			starsMidground = new StarSystem(canvas, 1, 2, starMid, paint,
					screenWidth, screenHeight);
			starsForeground = new StarSystem(canvas, 1, 3, starFore, paint,
					screenWidth, screenHeight);

			starsBackground.populateInitialStars();
			starsMidground.populateInitialStars();
			starsForeground.populateInitialStars();
		}

		// A 1x1 black bitmap is enough, because drawOverlay, tutorialDraw and takeScreenshot
		// stretch it with orig and newRect.
		menuOverlayBackground = Bitmap.createBitmap(1, 1,
				Bitmap.Config.ARGB_8888);
		menuOverlayBackground.eraseColor(Color.BLACK);
		orig = new Rect(0, 0, 1, 1);
		newRect = new Rect(0, 0, screenWidth, screenHeight);

		menuOverlayTextStart = gridSquareSize;
		if (forceTopToolbar) {
			menuOverlayTextIncrement = (spaceForGrid - gridSquareSize * 4) / 7;
		} else {
			menuOverlayTextIncrement = (spaceForGrid - titleBG.getHeight() - gridSquareSize * 4) / 7;
		}

		((LevelActivity) contextActivityReference)
				.startLevelEvent(levelNumPassed);

		// Assign Help Menu Next button borders
		helpNextTop = gridYStart + (getHeight() - gridYStart) / 7 * 2;
		helpNextBottom = gridYStart + (getHeight() - gridYStart) / 7 * 5;
		helpBackButtonEdge = getHeight() - helpBackButton.getHeight();

		helpPreviousButtonEdge = helpPreviousButton.getWidth() * 2;
		helpNextButtonEdge = getWidth() - helpNextButton.getWidth() * 2;

		// INIT INTERACTIVE TUTORIAL
		tutorialInit();

		// Clearing the flag makes later frames skip this method. reset and loadNew do not set it
		// again, so layout and scaling are not redone for a new level; reset recomputes
		// checkpointWidth itself.
		initialize = false;
	}

	/**
	 * Draws one frame and schedules the next. garbageCollect and the victory check run before
	 * drawing, and on the first frame before initializeGraphics, so a loaded solution that already
	 * wins sets alreadyBeat before tutorialInit runs and its tutorial does not open. Layers are
	 * painted back to front: background, stars, grid, board objects, toolbars, question mark,
	 * tutorial, then the pause overlay.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		long startDraw = System.currentTimeMillis();
		long endDraw;

		garbageCollect();

		// Once a win is recorded, alreadyBeat stops this check. Lighting a matching checkpoint
		// clears it again, so a changed winning layout is stored again.
		if (!levelBeaten && !alreadyBeat) {
			checkForVictory();
		}

		if (initialize) {
			initializeGraphics(canvas);
		}

		paint.setColor(Color.rgb(0, 0, 0));
		// Fills the whole view with black, which also erases the previous frame.
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

		if (drawStars) {
			starsBackground.updateSystem();
			starsMidground.updateSystem();
			starsForeground.updateSystem();
		}

		// The alpha swings 205 ± 50, between 155 and 255, with a period of 2π × 200 ms, about 1.26
		// seconds.
		laserpaint
				.setAlpha((int) (205 + Math.sin(System.currentTimeMillis() / 200.0) * 50));

		drawGridLines(canvas);

		drawGameObjects(canvas);

		drawInteractionControls(canvas);

		// The question mark is never shown while viewing a solution.
		if (!viewSolutionOnly) {
			if (isFullVersion) {
				if (levelNumPassed == 1 || levelNumPassed == 2
						|| levelNumPassed == 3 || levelNumPassed == 4
						|| levelNumPassed == 21 || levelNumPassed == 41) {
					canvas.drawBitmap(questionMark,
							gridXStart + halfGridSquare - questionMark.getWidth()
									/ 2, gridYStart + halfGridSquare
									- questionMark.getHeight() / 2, paint);
				}
			} else {
				if (levelNumPassed == 1 || levelNumPassed == 2
						|| levelNumPassed == 3 || levelNumPassed == 4
						|| levelNumPassed == 6 || levelNumPassed == 12) {
					canvas.drawBitmap(questionMark,
							gridXStart + halfGridSquare - questionMark.getWidth()
									/ 2, gridYStart + halfGridSquare
									- questionMark.getHeight() / 2, paint);
				}
			}
		}

		if (tutorialPrefsOn && (displayTutorialOverlay && !viewSolutionOnly)) {
			tutorialDraw(canvas);
		}

		// The options menu opens once, at least one second after the win; the flag stops it
		// reopening on later frames.
		if ((System.currentTimeMillis() - levelBeatenTime) >= 1000
				&& (!levelBeatenDisplayed && levelBeaten)) {
			myActivity.openOptionsMenu();
			levelBeatenDisplayed = true;
		}

		if (displayMenuOverlay) {
			// The overlay's fade-in reads this elapsed time, and buttonPressed also needs it above
			// 1000 ms before its quit button works.
			menuOverlayTimePassed = System.currentTimeMillis()
					- menuOverlayStartup;
			drawOverlay(canvas);
		}

		// Draw FPS count on dev builds
		endDraw = System.currentTimeMillis();
		if (getContext().getResources().getBoolean(R.bool.dev_build)) {
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			paint.setTextSize(18 * gridRatio);
			// Frames per second estimated from this frame's draw time plus one millisecond: a 15
			// ms draw shows 62fps and a 0 ms draw shows 1000fps.
			canvas.drawText(
					(1000 / ((endDraw - startDraw) + 1)) + "fps",
					100, 100, paint);
		}

		// Cap the frame rate at roughly 60 fps
		if (endDraw - startDraw < 16) {
			// A frame drawn in 10 ms sleeps 6 ms, holding frames near 16 ms each; slower frames do
			// not sleep. An interrupt only ends the sleep early.
			long delay = 16 - (endDraw - startDraw);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}

		// Invalidating from inside onDraw schedules another draw, so the view redraws
		// continuously.
		invalidate();

	}

	/**
	 * Draws GRID_X_DIM + 1 vertical and GRID_Y_DIM + 1 horizontal faint lines so both outer edges
	 * are closed; an 8 by 10 grid gets 9 and 11 lines. Alpha is restored to 255 at the end because
	 * the paint is shared.
	 */
	private void drawGridLines(Canvas canvas) {
		int gridXEnd;
		int gridYEnd;

		paint.setColor(Color.rgb(128, 128, 128));
		paint.setAlpha(60);

		gridXEnd = gridXStart + (GRID_X_DIM) * gridSquareSize;
		gridYEnd = gridYStart + (GRID_Y_DIM) * gridSquareSize;

		for (int x = 0; x <= GRID_X_DIM; x++) {
			canvas.drawLine((gridSquareSize * x) + gridXStart, gridYStart,
					(gridSquareSize * x) + gridXStart, gridYEnd, paint);
		}
		for (int y = 0; y <= GRID_Y_DIM; y++) {
			canvas.drawLine(gridXStart, (gridSquareSize * y) + gridYStart,
					gridXEnd, (gridSquareSize * y) + gridYStart, paint);
		}

		paint.setAlpha(255);
	}

    /**
     * Paints the board in a fixed back-to-front order: doors, walls, wormhole bases and rings,
     * lasers, the highlighted output laser, wormhole tops, emitters, mirrors, prisms, checkpoints,
     * switches, and last the selected piece with its ring. Each pass converts 1-based grid squares
     * to pixels through getObjectInMiddleX and getObjectInMiddleY, and the shared matrix is reset
     * before each transformed draw.
     */
    private void drawGameObjects(Canvas canvas) {

        for (CollisionObject d : DoorArray) {
            Door tempDoor = (Door) d;
            // Subtracting another half square turns the square's centre into its top-left corner,
            // so column 1 lands exactly on gridXStart.
            x1 = d.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = d.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            Bitmap doorImage = doors[tempDoor.getColor()];
            // Open doors are drawn faint and closed doors solid.
            if (tempDoor.isOpen()) canvas.drawBitmap(doorImage, x1, y1, fadedPaint);
            else canvas.drawBitmap(doorImage, x1, y1, paint);
        }

        for (CollisionObject c : WallArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            canvas.drawBitmap(wall, x1, y1, paint);
        }

        for (CollisionObject p : PortalArray) {
            x1 = p.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = p.yLoc * gridSquareSize + getObjectInMiddleY;
            matrix.reset();
            // The ring is placed at its unrotated corner and then rotated about the square's
            // centre, so it spins in place.
            matrix.postTranslate(x1 - halfWormhole, y1 - halfWormhole);
            matrix.postRotate(wormholeAngle%360, x1, y1);
            canvas.drawBitmap(wormholeBase, x1 - halfWormhole, y1 - halfWormhole, paint);
            canvas.drawBitmap(wormholeRing, matrix, laserpaint);
        }
        // The counter runs from 1 to 360 and advances once per call; it also drives the spin of
        // lit checkpoints at five times the rate. Taking a screenshot advances it too.
        if (wormholeAngle == 360) wormholeAngle = 0;
        wormholeAngle++;

        for (LaserInstance i : LaserArray) {
            // for all laser beams

            x1 = i.startX * gridSquareSize + getObjectInMiddleX;
            y1 = i.startY * gridSquareSize + getObjectInMiddleY;
            x2 = i.endX * gridSquareSize + getObjectInMiddleX;
            y2 = i.endY * gridSquareSize + getObjectInMiddleY;

            // Lasers ending on a wall, a closed door or the edge stop at the edge of that square:
            // half a square short of its centre, or half a diagonal on 45 degree paths. Lasers
            // whose end piece set endMod run to the centre.
            if (i.angle == 45 || i.angle == 135 || i.angle == 225 || i.angle == 315) {
                if (!i.endMod) stepBackHalfWay = halfGridSquareDiagonal;
                else stepBackHalfWay = 0;
            }
            else {
                if (!i.endMod) stepBackHalfWay = halfGridSquare;
                else stepBackHalfWay = 0;
            }

            // A horizontal laser from column 1 to column 5, with 100 px squares and 10 px caps,
            // gets 400 - 50 - 20 = 330 px of texture between the caps.
            laserLength = Math.sqrt(Math.abs(y2 - y1) * Math.abs(y2 - y1) + Math.abs(x2 - x1) * Math.abs(x2 - x1)) - stepBackHalfWay - laserEnds[0][0].getWidth()*2;
            //get length of hypotenuse (using square root of the squares of non-hypoteneuse sides) to find out where the end of the laser is but taking off the step back and the width of both laser ends

            matrix.reset();
            // The texture is stretched along x by the length, shifted past the start cap, then
            // rotated about the start by minus the angle, because angles count counter-clockwise
            // while canvas y grows downward.
            matrix.postScale((float) laserLength, 1);
            matrix.postTranslate(x1+laserEnds[0][0].getWidth(), y1 - halfLaser);
            matrix.postRotate((float) (-i.angle), x1, y1);
            canvas.drawBitmap(laserBitmaps[i.getColor()], matrix, laserpaint);

            // The start cap uses the mirrored column 1 image at the laser's origin, and the far
            // cap uses column 0 just past the stretched texture; both are rotated with the body.
            matrix.reset();
            matrix.postTranslate(x1, y1 - halfLaser);
            matrix.postRotate((float) (-i.angle), x1, y1);
            canvas.drawBitmap(laserEnds[i.getColor()][1], matrix, laserpaint);
            matrix.reset();
            matrix.postTranslate((float) (x1+laserLength+laserEnds[0][0].getWidth()), y1 - halfLaser);
            matrix.postRotate((float) (-i.angle), x1, y1);
            canvas.drawBitmap(laserEnds[i.getColor()][0], matrix, laserpaint);

        }

        // The output chosen for rotation is drawn once more on top, without caps and without
        // subtracting them, so it shows as an overlaid, brighter beam.
        if (laserToAngle != null) {
            x1 = laserToAngle.startX * gridSquareSize + getObjectInMiddleX;
            y1 = laserToAngle.startY * gridSquareSize + getObjectInMiddleY;
            x2 = laserToAngle.endX * gridSquareSize + getObjectInMiddleX;
            y2 = laserToAngle.endY * gridSquareSize + getObjectInMiddleY;

            if (laserToAngle.angle == 45 || laserToAngle.angle == 135 || laserToAngle.angle == 225 || laserToAngle.angle == 315) {
                if (!laserToAngle.endMod) stepBackHalfWay = halfGridSquareDiagonal;
                else stepBackHalfWay = 0;
            }
            else {
                if (!laserToAngle.endMod) stepBackHalfWay = halfGridSquare;
                else stepBackHalfWay = 0;
            }

            laserLength = Math.sqrt(Math.abs(y2 - y1) * Math.abs(y2 - y1) + Math.abs(x2 - x1) * Math.abs(x2 - x1)) - stepBackHalfWay;
            //get length of hypotenuse (using square root of the squares of non-hypoteneuse sides) to find out where the end of the laser is but taking off the step back

            matrix.reset();
            matrix.postScale((float) laserLength, 1);
            matrix.postTranslate(x1, y1 - halfLaser);
            matrix.postRotate((float) (-laserToAngle.angle), x1, y1);
            canvas.drawBitmap(laserBitmaps[laserToAngle.getColor()], matrix, laserpaint);

        }

        // Drawn after the lasers, so beams entering or leaving a wormhole appear to pass beneath
        // its top.
        for (CollisionObject p : PortalArray) {
            x1 = p.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = p.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            canvas.drawBitmap(wormholeTop, x1, y1, paint);
        }

        for (CollisionObject e : EmitterArray) {
            Emitter m = (Emitter) e;
            x1 = e.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = e.yLoc * gridSquareSize + getObjectInMiddleY;
            matrix.reset();
            matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
            // The image is turned by 90 minus the emission angle, so an emitter firing at 90
            // degrees is drawn unrotated and one firing at 0 degrees is turned by 90.
            matrix.postRotate((float) (-e.angle+90), x1, y1);
            canvas.drawBitmap(emitter[m.color], matrix, paint);
        }

        for (CollisionObject c : MirrorArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - mirrorGlow.getWidth()/2;
            y1Glow = y1 - mirrorGlow.getHeight()/2;
            Mirror tempMirror = (Mirror) c;
            if (tempMirror.isActive) canvas.drawBitmap(mirrorGlow, x1Glow, y1Glow, laserpaint);
            matrix.reset();
            matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
            // The mirror image is rotated by 135 minus the mirror's angle, so a mirror at 135
            // degrees, the angle a newly picked-up mirror gets, is drawn unrotated.
            matrix.postRotate((float) -c.angle+135, x1, y1);
            canvas.drawBitmap(mirrorBit, matrix, paint);
        }

        for (CollisionObject c : PrismArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - halfGlow;
            y1Glow = y1 - halfGlow;
            Prism tempPrism = (Prism) c;
            // The white glow shows whenever slot 0 holds either an input or an output.
            if (tempPrism.slotsCheck[0] == 1 || tempPrism.slotsCheck[0] == 2) canvas.drawBitmap(coloredGlow[0], x1Glow, y1Glow, laserpaint);
            canvas.drawBitmap(prism, x1 - halfGridSquare, y1 - halfGridSquare, paint);
            if (tempPrism.locked) canvas.drawBitmap(prismLock[1], x1 - prismLock[0].getWidth()/2, y1 - prismLock[0].getHeight()/2, paint);
        }

        for (CollisionObject c : CheckpointArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - halfGlow;
            y1Glow = y1 - halfGlow;
            Checkpoint tempCheck = (Checkpoint) c;
            Bitmap checkImage = checkBitmaps[tempCheck.color];
            Bitmap glowImage = coloredGlow[tempCheck.color];
            // A lit checkpoint gets its colour glow and spins at five times the wormhole rate; an
            // unlit one is drawn still and faint.
            if (tempCheck.checked == 1) {
                matrix.reset();
                matrix.postTranslate(x1-halfGridSquare, y1-halfGridSquare);
                matrix.postRotate((wormholeAngle*5)%360, x1, y1);
                canvas.drawBitmap(glowImage, x1Glow, y1Glow, laserpaint);
                canvas.drawBitmap(checkImage, matrix, laserpaint);
            }
            else canvas.drawBitmap(checkImage, x1 - halfGridSquare, y1 - halfGridSquare, fadedPaint);
        }

        for (CollisionObject s : SwitchArray) {
            x1 = s.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = s.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            Switch tempSwitch = (Switch) s;
            Bitmap switchImage = switchBitmaps[tempSwitch.getColor()];
            if (tempSwitch.isOn()) canvas.drawBitmap(switchImage, x1, y1, paint);
            else canvas.drawBitmap(switchImage, x1, y1, fadedPaint);
        }

        // The selected piece is drawn again on top of its ring, so the ring does not cover it.
        if (tempSelected != null) {
            x1 = tempSelected.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = tempSelected.yLoc * gridSquareSize + getObjectInMiddleY;
            canvas.drawBitmap(overlay, x1 - overlay.getWidth()/2, y1 - overlay.getHeight()/2, paint);
            if (tempSelected.type == CollisionObject.MIRROR) {
                matrix.reset();
                matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
                matrix.postRotate((float) -tempSelected.angle+135, x1, y1);
                canvas.drawBitmap(mirrorBit, matrix, paint);
            }
            else canvas.drawBitmap(prism, x1 - halfGridSquare, y1 - halfGridSquare, paint);
        }
    }
	
	/**
	 * Draws the title bar with the checkpoint strip and level label, the selected piece's
	 * direction arrows, the bottom toolbar with the buttons that fit the current state, and the
	 * preview of a piece being dragged. Text and counts are rotated about their own positions to
	 * follow currentOrientation.
	 */
	private void drawInteractionControls(Canvas canvas) {
		// The title bar is skipped on short screens unless the top bar is forced, matching the
		// grid layout chosen in initializeGraphics.
		if (!smallerScreen || forceTopToolbar) {
			// Draw the menu
			canvas.drawBitmap(titleBG, 1, 1, paint);
			canvas.drawBitmap(check_holder, checkXStart, checkYStart, paint);
			if (CheckpointArray.size() != 0) {
				count = 0;
				for (CollisionObject c : CheckpointArray) {
					Checkpoint checkpoint = (Checkpoint) c;
					Bitmap checkBitmap = markedCheckpoint[checkpoint.color];
					matrix.reset();
					// Each marker is stretched horizontally by checkpointWidth and placed after a
					// 20-pixel scaled margin, one width per checkpoint. With toolbarRatio 1 and a
					// width of 90, the third marker starts at checkXStart + 200.
					matrix.postScale(checkpointWidth, 1);
					matrix.postTranslate((int) (checkXStart + 20 * toolbarRatio
							+ checkpointWidth * count), (int) (checkYStart + 30
							* toolbarRatio));
					if (checkpoint.checked == 1)
						canvas.drawBitmap(checkBitmap, matrix, laserpaint);
					else
						canvas.drawBitmap(checkBitmap, matrix, fadedPaint);
					count++;
				}
			}
			// Only the upside-down portrait case rotates the level label, by currentOrientation
			// degrees about its centre; save and restore keep that rotation off later draws.
			if (currentOrientation == CalcTools.Orientation.PORTRAIT_UPSIDEDOWN) {
				canvas.save();
				canvas.rotate(currentOrientation, levelXCenter, levelYCenter);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.LTGRAY);
			if (isFullVersion) {
				paint.setTextSize(16 * toolbarRatio);
				// Sectors above 6 are labelled as packs numbered from 1, so sector 7 shows Pack 1.
				if (levelSector > 6)
					canvas.drawText("Pack " + (levelSector - 6), levelXCenter, levelYCenter
							- 15 * toolbarRatio, paint);
				else
					canvas.drawText("Sector " + levelSector, levelXCenter, levelYCenter
						- 15 * toolbarRatio, paint);
				paint.setTextSize(38 * toolbarRatio);
				canvas.drawText(twoDigits.format(levelNumber), levelXCenter,
						levelYCenter + 25 * toolbarRatio, paint);
			} else {
				paint.setTextSize(38 * toolbarRatio);
				canvas.drawText(twoDigits.format(levelNumber), levelXCenter,
						levelYCenter + 20 * toolbarRatio, paint);
			}
			if (currentOrientation == CalcTools.Orientation.PORTRAIT_UPSIDEDOWN) {
				canvas.restore();
			}
			canvas.drawBitmap(menuButton, menuXCenter - menuButton.getWidth()
					/ 2, menuYCenter - menuButton.getHeight() / 2, paint);
		}

		// Arrows appear only outside solution viewing and only for a selected mirror or prism.
		if (!viewSolutionOnly && tempSelected != null) {
			x1 = tempSelected.xLoc * gridSquareSize + getObjectInMiddleX;
			y1 = tempSelected.yLoc * gridSquareSize + getObjectInMiddleY;
			// Draw direction arrows for the lasers passing through the
			// selected object
			if (tempSelected.type == CollisionObject.PRISM) {
				Prism PrismObject = (Prism) tempSelected;
				// Each used slot gets an arrow centred one prism width from the prism's centre and
				// turned to that laser's angle. The output picked for rotation gets the large
				// arrow.
				for (int x = 0; x < 3; x++) {
					if (PrismObject.slotsCheck[x] != 0) {
						matrix.reset();
						int prismSize = prism.getWidth();
						if (PrismObject.slots[x] != null) {
							if (laserToAngle == PrismObject.slots[x]) {
								int halfBigArrow = directionArrow[1][0]
										.getWidth() / 2;
								matrix.postTranslate(x1 - (halfBigArrow),
										y1 - (prismSize + halfBigArrow));
								matrix.postRotate(
										(float) -PrismObject.slots[x].angle + 90, x1,
										y1);
								canvas.drawBitmap(
										directionArrow[1][PrismObject.slots[x].getColor()],
										matrix, laserpaint);
							} else {
								int angleMod = 0;
								int halfSmallArrow = directionArrow[0][0]
										.getWidth() / 2;
								matrix.postTranslate(x1 - (halfSmallArrow),
										y1 - (prismSize + halfSmallArrow));
								// Input arrows are flipped about their own centre and then turned
								// a further 180 degrees. They sit on the side the beam arrives
								// from and point toward the prism.
								if (PrismObject.slotsCheck[x] == 1) {
									angleMod = 180;
									matrix.postRotate(-180, x1, y1 - prismSize);
								}
								matrix.postRotate(
										(float) -PrismObject.slots[x].angle + 90
												+ angleMod, x1, y1);
								canvas.drawBitmap(
										directionArrow[0][PrismObject.slots[x]
												.getColor()], matrix,
										laserpaint);
							}
						}
					}
				}
			} else if (tempSelected.type == CollisionObject.MIRROR) {
				Mirror MirrorObject = (Mirror) tempSelected;
				// An active mirror shows two small arrows: the incoming one on its arrival side,
				// flipped to point inward, and the outgoing one pointing along the reflected beam.
				if (MirrorObject.isActive) {
					matrix.reset();
					int halfSmallArrow = directionArrow[0][0].getWidth() / 2;
					int mirrorSize = mirrorBit.getWidth();
					matrix.postTranslate(x1 - (halfSmallArrow),
							y1 - (mirrorSize + halfSmallArrow));
					int angleMod = 180;
					matrix.postRotate(-180, x1, y1 - mirrorSize);
					matrix.postRotate((float) -MirrorObject.laserIn.angle + 90
							+ angleMod, x1, y1);
					canvas.drawBitmap(
							directionArrow[0][MirrorObject.laserIn.getColor()],
							matrix, laserpaint);

					matrix.reset();
					matrix.postTranslate(x1 - (halfSmallArrow),
							y1 - (mirrorSize + halfSmallArrow));
					matrix.postRotate((float) -MirrorObject.laserOut.angle + 90, x1, y1);
					canvas.drawBitmap(
							directionArrow[0][MirrorObject.laserOut.getColor()],
							matrix, laserpaint);

				}
			}
		}
		canvas.drawBitmap(toolsetBG, toolsetXStart, toolsetYStart, paint);
		remPrism = maxPrism - curPrism;
		remMirror = maxMirror - curMirror;
		paint.setColor(Color.WHITE);
		paint.setTextSize(26 * toolbarRatio);
		paint.setTextAlign(Paint.Align.CENTER);
		// laserpaint is recoloured red here for counts of exactly one; its alpha keeps pulsing
		// from onDraw.
		laserpaint.setColor(Color.RED);
		laserpaint.setTextSize(26 * toolbarRatio);
		laserpaint.setTextAlign(Paint.Align.CENTER);
		// While viewing a solution, only the bottom toolbar background is drawn, with no buttons.
		if (!viewSolutionOnly) {
			if (tempSelected != null) {
				// With rotate buttons on, slots 1 and 2 become rotate left and rotate right.
				// Otherwise the prism and mirror placement buttons stay, even while something is
				// selected.
				if (rotateButtonsOn) {
					canvas.drawBitmap(rotate_left, button1XCenter
							- rotate_left.getWidth() / 2, toolsetYMiddle
							- rotate_left.getHeight() / 2, paint);
					canvas.drawBitmap(rotate_right, button2XCenter
							- rotate_right.getWidth() / 2, toolsetYMiddle
							- rotate_right.getHeight() / 2, paint);
				} else {
					// A used-up piece type shows a faded button with no count.
					if (remPrism <= 0) {
						canvas.drawBitmap(prismButton, button1XCenter
								- prismButton.getWidth() / 2, toolsetYMiddle
								- prismButton.getHeight() / 2, fadedPaint);
					} else {
						canvas.drawBitmap(prismButton, button1XCenter
								- prismButton.getWidth() / 2, toolsetYMiddle
								- prismButton.getHeight() / 2, paint);
						// Any orientation other than upright portrait rotates the count about its
						// own position so it reads the right way up.
						if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
							canvas.save();
							canvas.rotate(currentOrientation, button1XCenter,
									toolsetYStart + 85 * toolbarRatio);
						}
						if (remPrism == 1)
							canvas.drawText(twoDigits.format(remPrism),
									button1XCenter, toolsetYStart + 85
											* toolbarRatio, laserpaint);
						else
							canvas.drawText(twoDigits.format(remPrism),
									button1XCenter, toolsetYStart + 85
											* toolbarRatio, paint);
						if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
							canvas.restore();
						}
					}

					if (remMirror <= 0) {
						canvas.drawBitmap(mirrorButton, button2XCenter
								- mirrorButton.getWidth() / 2, toolsetYMiddle
								- mirrorButton.getHeight() / 2, fadedPaint);
					} else {
						canvas.drawBitmap(mirrorButton, button2XCenter
								- mirrorButton.getWidth() / 2, toolsetYMiddle
								- mirrorButton.getHeight() / 2, paint);
						if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
							canvas.save();
							canvas.rotate(currentOrientation, button2XCenter,
									toolsetYStart + 85 * toolbarRatio);
						}
						if (remMirror == 1)
							canvas.drawText(twoDigits.format(remMirror),
									button2XCenter, toolsetYStart + 85
											* toolbarRatio, laserpaint);
						else
							canvas.drawText(twoDigits.format(remMirror),
									button2XCenter, toolsetYStart + 85
											* toolbarRatio, paint);
						if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
							canvas.restore();
						}
					}
				}
				// Prisms also get the lock and output-toggle buttons in slots 3 and 4; every
				// selection gets delete in slot 5.
				if (tempSelected.type == CollisionObject.PRISM) {
					Prism p = (Prism) tempSelected;
					if (p.locked)
						canvas.drawBitmap(prismLockButton[1], button3XCenter
								- prismLockButton[1].getWidth() / 2,
								toolsetYMiddle
										- prismLockButton[1].getHeight() / 2,
								paint);
					else
						canvas.drawBitmap(prismLockButton[0], button3XCenter
								- prismLockButton[0].getWidth() / 2,
								toolsetYMiddle
										- prismLockButton[0].getHeight() / 2,
								paint);
					canvas.drawBitmap(toggle, button4XCenter
							- toggle.getWidth() / 2, toolsetYMiddle
							- toggle.getHeight() / 2, paint);
				}
				canvas.drawBitmap(deleteButton, button5XCenter
						- deleteButton.getWidth() / 2, toolsetYMiddle
						- deleteButton.getHeight() / 2, paint);
			} else {

				if (remPrism <= 0) {
					canvas.drawBitmap(prismButton, button1XCenter
							- prismButton.getWidth() / 2, toolsetYMiddle
							- prismButton.getHeight() / 2, fadedPaint);
				} else {
					canvas.drawBitmap(prismButton, button1XCenter
							- prismButton.getWidth() / 2, toolsetYMiddle
							- prismButton.getHeight() / 2, paint);
					if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
						canvas.save();
						canvas.rotate(currentOrientation, button1XCenter,
								toolsetYStart + 85 * toolbarRatio);
					}
					if (remPrism == 1)
						canvas.drawText(twoDigits.format(remPrism),
								button1XCenter, toolsetYStart + 85
										* toolbarRatio, laserpaint);
					else
						canvas.drawText(twoDigits.format(remPrism),
								button1XCenter, toolsetYStart + 85
										* toolbarRatio, paint);
					if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
						canvas.restore();
					}
				}

				if (remMirror <= 0) {
					canvas.drawBitmap(mirrorButton, button2XCenter
							- mirrorButton.getWidth() / 2, toolsetYMiddle
							- mirrorButton.getHeight() / 2, fadedPaint);
				} else {
					canvas.drawBitmap(mirrorButton, button2XCenter
							- mirrorButton.getWidth() / 2, toolsetYMiddle
							- mirrorButton.getHeight() / 2, paint);
					if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
						canvas.save();
						canvas.rotate(currentOrientation, button2XCenter,
								toolsetYStart + 85 * toolbarRatio);
					}
					if (remMirror == 1)
						canvas.drawText(twoDigits.format(remMirror),
								button2XCenter, toolsetYStart + 85
										* toolbarRatio, laserpaint);
					else
						canvas.drawText(twoDigits.format(remMirror),
								button2XCenter, toolsetYStart + 85
										* toolbarRatio, paint);
					if (currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT) {
						canvas.restore();
					}
				}
			}
		}
		// A held piece is previewed at the finger. The square under it is (pixel - grid start) /
		// square size + 1, so x 250 with gridXStart 0 and 100 px squares is column 3, and the ring
		// turns red when that square is occupied.
		if (tempHolder != null) {
			if (gridOccupied(
					(tempObjectLoc[0] - gridXStart) / gridSquareSize + 1,
					(tempObjectLoc[1] - gridYStart) / gridSquareSize + 1)) {
				tempOverlay = redoverlay;
			} else
				tempOverlay = overlay;
			canvas.drawBitmap(tempOverlay,
					tempObjectLoc[0] - tempOverlay.getWidth() / 2,
					tempObjectLoc[1] - tempOverlay.getWidth() / 2, paint);

			// Prisms are drawn unrotated; mirrors are rotated to their angle, like placed mirrors.
			if (tempHolder.type == CollisionObject.PRISM) {
				canvas.drawBitmap(prism, tempObjectLoc[0] - halfGridSquare,
						tempObjectLoc[1] - halfGridSquare, paint);
			} else if (tempHolder.type == CollisionObject.MIRROR) {
				matrix.reset();
				matrix.postTranslate(tempObjectLoc[0] - halfGridSquare,
						tempObjectLoc[1] - halfGridSquare);
				matrix.postRotate((float) -tempHolder.angle + 135, tempObjectLoc[0],
						tempObjectLoc[1]);
				canvas.drawBitmap(mirrorBit, matrix, paint);
			}
		}
	}
	
	/**
	 * Renders the board into an offscreen bitmap of the view's size and saves it as a PNG under
	 * Pictures/Refraction on external storage. It reuses the three draw methods but not the
	 * tutorial or the pause overlay, and builds fresh star layers on the new canvas, populated and
	 * advanced once.
	 */
	public void takeScreenshot() {
		Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		Canvas screenshotCanvas = new Canvas(screenshot);
		paint.setAlpha(255);
		// The 1x1 black overlay bitmap is stretched over the whole image as the background.
		screenshotCanvas.drawBitmap(menuOverlayBackground, orig, newRect, paint);
		if (drawStars) {
			StarSystem starsInBack = new StarSystem(screenshotCanvas, 1, 1, starBack,
					paint, screenWidth, screenHeight);
			StarSystem starsInMid = new StarSystem(screenshotCanvas, 1, 2, starMid,
					paint, screenWidth, screenHeight);
			StarSystem starsInFront = new StarSystem(screenshotCanvas, 1, 3, starFore,
					paint, screenWidth, screenHeight);
			starsInBack.populateInitialStars();
			starsInMid.populateInitialStars();
			starsInFront.populateInitialStars();
			starsInBack.updateSystem();
			starsInMid.updateSystem();
			starsInFront.updateSystem();
		}

		drawGridLines(screenshotCanvas);

		drawGameObjects(screenshotCanvas);

		drawInteractionControls(screenshotCanvas);
		
		
		if (sdCardAvailable()) {
			Calendar now = new GregorianCalendar();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);

			try {

				File directory = new File(Environment
						.getExternalStorageDirectory()
						+ java.io.File.separator
						+ "Pictures"
						+ java.io.File.separator + "Refraction");
				directory.mkdirs();
				String filename;
				// The time parts are zero-padded, so 9:05:07 becomes "090507" in the name.
				String time = String.format(Locale.US, "%02d%02d%02d", hour, minute, second);
				// Full-version names include the sector, for example
				// full_sector2_level5_090507.png; other builds use names like
				// lite_level5_090507.png.
				if(isFullVersion)
					filename = "full_sector" + levelSector + "_level" + levelNumber + "_"
							+ time + ".png";
				else
					filename = "lite_level" + levelNumber + "_"
							+ time + ".png";
				// The stream is closed however the write ends.
				try (FileOutputStream out = new FileOutputStream(directory
						+ java.io.File.separator + filename)) {
					screenshot.compress(Bitmap.CompressFormat.PNG, 90,
							out);
					out.flush();
				}
				// Reached only when the write succeeds; any exception below shows the failure
				// message instead.
				Toast.makeText(getContext(),
						"Saved to SDCard/Pictures/Refraction/",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(),
						"Screenshot could not be saved",
						Toast.LENGTH_SHORT).show();
			}
		} else
			Toast.makeText(getContext(),
					"No SD Card Present",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Draws the pause or completion overlay with a half-second fade, the level title, and current
	 * scores against best scores. The best scores are read from the database on every frame the
	 * overlay is shown: indices 0 plus 1 give the best object count, 2 the best laser distance and
	 * 3 the best combined score.
	 */
	public void drawOverlay(Canvas menuOverlay) {				//Draw the menu overlay menu

        int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);

        int shiftText = 0;

		menuOverlayBackground.eraseColor(Color.BLACK);
		// During the first 500 ms both alphas rise linearly, so at 250 ms the shade is 90 and the
		// text 127; after that they hold at 180 and 255.
		if(menuOverlayTimePassed < 500){
			paint.setAlpha((int) ((menuOverlayTimePassed / 500f) * 180));
			menuOverlay.drawBitmap(menuOverlayBackground,orig,newRect,paint);
			paint.setAlpha((int) ((menuOverlayTimePassed / 500f) * 255));
		}
		else{
			paint.setAlpha(180);
			menuOverlay.drawBitmap(menuOverlayBackground,orig,newRect,paint);
			paint.setAlpha(255);
		}


		// For non-upright orientations the title block is rotated about its own centre; in
		// landscape it is also offset by minus two rows.
		if(currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT){
			menuOverlay.save();
			menuOverlay.rotate(currentOrientation,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2);
			if(currentOrientation == CalcTools.Orientation.LANDSCAPE_LEFT || currentOrientation == CalcTools.Orientation.LANDSCAPE_RIGHT){
				shiftText = -(menuOverlayTextIncrement*2);
			}
		}

		paint.setColor(Color.LTGRAY);
		paint.setTextSize(26*toolbarRatio);

		if(isFullVersion){
			if(levelSector > 6){
				menuOverlay.drawText("Pack " + (levelSector-6) + " - Level " + levelNumber,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
			}
			else{
				menuOverlay.drawText("Sector " + levelSector + " - Level " + levelNumber,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
			}
		}
		else{
			// Without the full version, the global level number is shown.
			menuOverlay.drawText("Level " + levelNumPassed,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
		}

		paint.setTextSize(42*toolbarRatio);

		// Completed shows for a fresh win or for a level already beaten; levelBeaten alone is
		// cleared when the overlay closes.
		if(levelBeaten || alreadyBeat){
			paint.setColor(Color.GREEN);
			menuOverlay.drawText("Completed!",screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2 + shiftText, paint);
		}
		else{
			paint.setColor(Color.GRAY);
			menuOverlay.drawText("Paused",screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2 + shiftText, paint);
		}

		if(currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT){
			menuOverlay.restore();
		}


		if(currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT){
			menuOverlay.save();
			// The score block is rotated about its middle row; in landscape it is offset by plus
			// two rows, the opposite of the title block's offset.
			menuOverlay.rotate(currentOrientation,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*6);
			if(currentOrientation == CalcTools.Orientation.LANDSCAPE_LEFT || currentOrientation == CalcTools.Orientation.LANDSCAPE_RIGHT){
				shiftText = menuOverlayTextIncrement*2;
			}
		}

		paint.setColor(Color.LTGRAY);
		paint.setTextSize(26*toolbarRatio);
		paint.setTextAlign(Paint.Align.RIGHT);

		//DISPLAY SCORE FOR CURRENT, RECORD FOR BEST
		menuOverlay.drawText("Objects Used:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*5 + shiftText, paint);
		menuOverlay.drawText("Laser DIstance:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*6 + shiftText, paint);
		menuOverlay.drawText("CombIned Score:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*7 + shiftText, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		menuOverlay.drawText(""+(bestScores[0]+bestScores[1]),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*5+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText(""+bestScores[2],screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*6+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText(""+bestScores[3],screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*7+ 26*toolbarRatio + shiftText, paint);

		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*5+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*6+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*7+ 26*toolbarRatio + shiftText, paint);

		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Paint.Align.CENTER);

		paint.setTextSize(26*toolbarRatio);

        // Green when the current value ties or beats the record, red otherwise. With no record
        // yet, stored as 0, any nonzero current value shows red.
        if(curMirror + curPrism <= bestScores[0]+bestScores[1]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(curMirror+curPrism),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*5+ shiftText, paint);

        if(laserDistance() <= bestScores[2]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(laserDistance()),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*6+ shiftText, paint);

        if(curMirror+curPrism+laserDistance() <= bestScores[3]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(curMirror+curPrism+laserDistance()),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*7+ shiftText, paint);

		if(currentOrientation != CalcTools.Orientation.PORTRAIT_UPRIGHT){
			menuOverlay.restore();
		}
	}

	/**
	 * Opening the overlay hides the tutorial; closing it clears levelBeaten. The start time is
	 * reset either way, which restarts the fade and the one-second wait before quitting is
	 * allowed.
	 */
	public void toggleOverlay(){											//Toggle overlay without parameter switches whether its being displayed or not
		menuOverlayStartup = System.currentTimeMillis();

		if(displayMenuOverlay){
			displayMenuOverlay = false;
			levelBeaten = false;
		}
		else{
			displayMenuOverlay = true;
			displayTutorialOverlay = false;
		}
	}

	/**
	 * Same effects as the toggle, but sets the overlay to the requested state; asking for the
	 * current state still resets the start time.
	 */
	public void toggleOverlay(boolean desiredValue){						//Set to a certain status based on boolean parameter
		menuOverlayStartup = System.currentTimeMillis();

		displayMenuOverlay = desiredValue;

		if(displayMenuOverlay){
			displayTutorialOverlay = false;
		}
		else{
			levelBeaten = false;
		}
	}

	public void toggleTutorialOverlay(){											//Toggle tutorial overlay switches whether its being displayed or not
		if(displayTutorialOverlay){
			displayTutorialOverlay = false;
		}
		else{
			displayTutorialOverlay = true;
		}
	}

	/**
	 * Follows a laser's path downstream through active mirrors, prisms and portals. It returns
	 * true when any branch ends on a switch whose colour matches both the door and the arriving
	 * laser. traceDoorPrisms records the prisms already entered so loops end, and callers clear it
	 * before each top-level call.
	 */
	private boolean tracedDoor(CollisionObject startDoor, LaserInstance curLaser){	//Recursive laser trace, returns true when the laser path reaches a switch of the same color as the door and the laser
		boolean foundChild = false;

		if(curLaser != null){
			if(curLaser.child != null){
				if(curLaser.child.type == CollisionObject.MIRROR){
					Mirror childMirror = (Mirror) curLaser.child;

					// A mirror is followed only when this laser is its input; a laser that merely
					// stops on it ends the trace.
					if(childMirror.laserIn == curLaser){
						foundChild = tracedDoor(startDoor,childMirror.laserOut);
					}
				}
				else if(curLaser.child.type == CollisionObject.PRISM){
					Prism childPrism = (Prism) curLaser.child;

					int inputCount = 0;

					for(int x = 0; x < 3; x++){
						if(childPrism.slotsCheck[x] == 1){
							inputCount++;
						}
					}

					// A prism with no recorded inputs does not carry the trace further.
					if(inputCount == 0){
						foundChild = false;
					}
					else if (inputCount == 2 && !traceDoorPrisms.contains(childPrism) && !curLaser.parentPrisms.contains(childPrism)){
						traceDoorPrisms.add(childPrism);

						for(int x = 0; x < 3; x++){
							if(childPrism.slotsCheck[x] == 2){
								foundChild = tracedDoor(startDoor,childPrism.slots[x]);
							}
						}
					}
					else if (!curLaser.parentPrisms.contains(childPrism) && !traceDoorPrisms.contains(childPrism)) {
						traceDoorPrisms.add(childPrism);

						boolean foundChild_1 = false;
						boolean foundChild_2 = false;

						if(childPrism.slotsCheck[0] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[1]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[2]);
						}
						else if(childPrism.slotsCheck[1] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[0]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[2]);
						}
						else if(childPrism.slotsCheck[2] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[0]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[1]);
						}

						if(foundChild_1 || foundChild_2){
							foundChild = true;
						}
						else{
							foundChild = false;
						}
					}
				}
				else if(curLaser.child.type == CollisionObject.PORTAL){
					Portal childPortal = (Portal) curLaser.child;
					// The output portals file their lasers under the opposite direction's index,
					// so a laser entering at 0 degrees is found at index (0 + 180) % 360 / 45 = 4
					// on each other portal. With several other portals, the last one checked
					// decides the result.
					int laserIndex = (int) ((curLaser.angle+180d)%360)/45;

					for(CollisionObject p : PortalArray){
						if(p != childPortal){
							Portal outputPortal = (Portal) p;

							foundChild = tracedDoor(startDoor, outputPortal.laser[laserIndex]);
						}
					}
				}
				else if(curLaser.child.type == CollisionObject.SWITCH){
					Switch childSwitch = (Switch) curLaser.child;
					Door endDoor = (Door) startDoor;

					// The switch must share its colour with the door and with the laser that
					// reaches it; a blue laser on a blue switch does not count for a red door.
					if((childSwitch.getColor() == endDoor.getColor()) && childSwitch.getColor() == curLaser.getColor()){
						foundChild = true;
					}
					else{
						foundChild = false;
					}
				}
				else{
					foundChild = false;
				}
			}
			else{
				foundChild = false;
			}
		}

		return foundChild;
	}

	//Removes a prism or mirror from the board, destroys the lasers coming out of it
	//and recalculates the lasers that ended on it
	private void killCollObject(CollisionObject collObj){
		// Lasers ending on the removed square are gathered here and retraced at the end.
		ArrayList<LaserInstance> toCalc = new ArrayList<LaserInstance>();

		// These stay 0 for objects other than mirrors and prisms, which this method does not
		// remove.
		int xLoc = 0;
		int yLoc = 0;

		//Deal with type 1 object, mirrors -- remove ingoing and outgoing laser, set parents and children to null
		if(collObj.type == CollisionObject.MIRROR){
			// The count drops here; rotations that delete and recreate a mirror add it back
			// themselves.
			curMirror--;

			Mirror MirrorObject = (Mirror) collObj;

			xLoc = MirrorObject.xLoc;
			yLoc = MirrorObject.yLoc;

			// Removing the mirror from ObjectArray before retracing its input lets that input pass
			// through the now empty square.
			ObjectArray.remove(MirrorObject);
			orderPlaceArray.remove(MirrorObject);

			// An active mirror's output is killed, cascading downstream, and its input is retraced
			// past the empty square. An inactive mirror has no lasers to unhook.
			if(MirrorObject.isActive){
				killLaserInstance(MirrorObject.laserOut);
				laserCalcCollision(MirrorObject.laserIn,true);
				MirrorObject.laserIn = null;
				MirrorObject.laserOut = null;
			}

            MirrorArray.remove(MirrorObject);
		}
		//Deal with type 2 objects, prisms -- need to recursively delete the associated output lasers
		else if(collObj.type == CollisionObject.PRISM){
			// Holds the prism's square only while its output lasers are killed, then resets to 0,
			// 0.
			inDeleteObjLoc[0] = collObj.xLoc;					//Saves the location of the object while its lasers are destroyed
			inDeleteObjLoc[1] = collObj.yLoc;

            curPrism--;

			Prism PrismObject = (Prism) collObj;

			xLoc = PrismObject.xLoc;
			yLoc = PrismObject.yLoc;

			PrismArray.remove(PrismObject);
			ObjectArray.remove(PrismObject);
			orderPlaceArray.remove(PrismObject);

			// Only outputs are killed here; inputs end on this square and are retraced by the loop
			// below.
			for(int x = 0; x < 3; x++){
				if(PrismObject.slotsCheck[x] == 2){
					killLaserInstance(PrismObject.slots[x]);
				}
			}

			inDeleteObjLoc[0] = 0;
			inDeleteObjLoc[1] = 0;
		}

		// Collected first because laserCalcCollision adds lasers to LaserArray, which this loop
		// would still be iterating.
		for(LaserInstance l : LaserArray){
			if(l.endX == xLoc && l.endY == yLoc){
				toCalc.add(l);
			}
		}

		for(LaserInstance l : toCalc){
			// An earlier retrace can kill a later laser in the list, so each one is checked before
			// it is traced.
			if(LaserArray.contains(l)){
				laserCalcCollision(l,true);
			}
		}
	}

	//Removes a laser that does not come straight out of an emitter, and goes through the various types of objects
	//the laser could have collided into to remove or recalculate the lasers depending on it
	private void killLaserInstance(LaserInstance laser){
		// Removes a laser and cascades: lasers fired straight from an emitter are never removed.
		// The removed laser's child is then updated: a mirror loses its output, a prism is rebuilt
		// or cleared, a checkpoint is unlit, a switch is rechecked, and portal outputs are
		// removed.
		boolean notEmitterLaser = true;

		if(laser != null){
			for(CollisionObject e : EmitterArray){
				Emitter emitter = (Emitter) e;
				// A laser counts as an emitter's own beam only if colour, start square and angle
				// all match; a reactor that has taken a colour matches its own beam in the same
				// way.
				if((emitter.color == laser.getColor()) && (emitter.xLoc == laser.startX) && (emitter.yLoc == laser.startY) && (emitter.angle == laser.angle)){
					notEmitterLaser = false;
				}
			}
		}

		if(laser != null && notEmitterLaser){
			if(laser != null){
				// Dropping the highlight keeps drawGameObjects from drawing a removed laser.
				if(laser == laserToAngle){
					laserToAngle = null;
				}
				CollisionObject childObject = laser.child;

				LaserArray.remove(laser);

				if(childObject != null && childObject.type == CollisionObject.MIRROR){
					Mirror MirrorObject = (Mirror) childObject;

					// Only the mirror's input unhooks it. The output is detached first and then
					// killed recursively, all the way down the chain.
					if(MirrorObject.isActive && laser == MirrorObject.laserIn){
						LaserInstance recurLaser = MirrorObject.laserOut;
						MirrorObject.laserOut = null;
						MirrorObject.laserIn = null;
						MirrorObject.isActive = false;

						killLaserInstance(recurLaser);
					}
				}
				else if(childObject != null && childObject.type == CollisionObject.PRISM){
					Prism PrismObject = (Prism) childObject;

					boolean slotFound = false;

					// A prism with two inputs merges them into one output. Losing one input kills
					// that output, empties all slots and retraces the surviving input, which then
					// finds an empty prism and splits on its own. For slots [input, input, output]
					// with slot 0 lost, the output in slot 2 is killed and slot 1 is retraced.
					if(((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[1] == 1)) || ((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[2] == 1)) || ((PrismObject.slotsCheck[2] == 1) && (PrismObject.slotsCheck[1] == 1))){
						int existingOutput = 0;
						int laserToReCalc = 0;

						if(laser == PrismObject.slots[0]){
							if(PrismObject.slotsCheck[1] == 2){
								existingOutput = 1;
								laserToReCalc = 2;
							}
							else{
								existingOutput = 2;
								laserToReCalc = 1;
							}

							slotFound = true;
						}
						else if(laser == PrismObject.slots[1]){
							if(PrismObject.slotsCheck[0] == 2){
								existingOutput = 0;
								laserToReCalc = 2;
							}
							else{
								existingOutput = 2;
								laserToReCalc = 0;
							}

							slotFound = true;
						}
						else if(laser == PrismObject.slots[2]){
							if(PrismObject.slotsCheck[0] == 2){
								existingOutput = 0;
								laserToReCalc = 1;
							}
							else{
								existingOutput = 1;
								laserToReCalc = 0;
							}

							slotFound = true;
						}

						if(slotFound){
							LaserInstance tempReference = PrismObject.slots[laserToReCalc];
							killLaserInstance(PrismObject.slots[existingOutput]);

							// The slots are emptied before the retrace, so laserCalcCollision
							// treats the prism as fresh.
							for(int x = 0; x < 3; x++){
								PrismObject.slotsCheck[x] = 0;
								PrismObject.slots[x] = null;
							}

							laserCalcCollision(tempReference,true);
						}
					}
					else{
						// A single-input prism splits into two outputs. Losing its input kills
						// both other slots, and the prism is emptied first so the recursive kills
						// do not see stale slots.
						LaserInstance[] slotsToKill = new LaserInstance[2];

						if(laser == PrismObject.slots[0]){
							slotsToKill[0] = PrismObject.slots[1];
							slotsToKill[1] = PrismObject.slots[2];

							slotFound = true;
						}
						else if(laser == PrismObject.slots[1]){
							slotsToKill[0] = PrismObject.slots[0];
							slotsToKill[1] = PrismObject.slots[2];

							slotFound = true;
						}
						else if(laser == PrismObject.slots[2]){
							slotsToKill[0] = PrismObject.slots[0];
							slotsToKill[1] = PrismObject.slots[1];

							slotFound = true;
						}

						if(slotFound){
							for(int x = 0; x < 3; x++){
								PrismObject.slotsCheck[x] = 0;
								PrismObject.slots[x] = null;
							}

							killLaserInstance(slotsToKill[0]);
							killLaserInstance(slotsToKill[1]);
						}
					}
				}
				else if(childObject != null && childObject.type == CollisionObject.CHECKPOINT){
					// A checkpoint hit by this laser goes dark and forgets its laser.
					Checkpoint colliderCheckpoint = (Checkpoint) childObject;

					colliderCheckpoint.checked = 0;
					colliderCheckpoint.inLaser = null;
				}
				else if(childObject != null && childObject.type == CollisionObject.SWITCH){
					// The laser is already out of LaserArray, so checkSwitchStatus only finds
					// other lasers ending on the switch; clearing child also cuts the link.
					laser.child = null;
					checkSwitchStatus(childObject);
				}
                else if(childObject != null && childObject.type == CollisionObject.PORTAL){
                    Portal colliderPortal = (Portal) childObject;
                    // The entry slot on this portal uses the laser's own direction index, and each
                    // output portal's laser sits at the opposite index. The outputs are removed
                    // only when their colour matches.
                    int laserIndexOrig = (int) (laser.angle % 360) / 45;

                    for(CollisionObject p : PortalArray){
                        if(p != colliderPortal){
                            Portal outputPortal = (Portal) p;

                            int laserIndex = (int) ((laser.angle+180d)%360)/45;

                            if(outputPortal.laser[laserIndex] != null && laser.getColor() == outputPortal.laser[laserIndex].getColor()){
                                colliderPortal.laser[laserIndexOrig] = null;
                                killLaserInstance(outputPortal.laser[laserIndex]);
                                outputPortal.laser[laserIndex] = null;
                            }
                        }
                    }
                }
			}
		}
	}

    /**
     * Traces one laser from its start square, one step at a time in its direction. It stops when
     * it reaches a square held by an object in ObjectArray, is pinched between two blocking
     * squares on a diagonal, or runs out of range. It then records the end square and child and
     * applies the child's rule: mirrors reflect, prisms split or merge, portals re-emit,
     * checkpoints and switches light, doors remember the laser, and empty emitters become
     * reactors. New lasers are added and traced recursively; with produceOutput false, a prism
     * split marks its slots but creates no outputs.
     */
    private void laserCalcCollision(LaserInstance tempLaser, boolean produceOutput) {
        //if the laser is null, escape the method
        if (tempLaser == null){
            return;
        }
        // Doors this laser itself passed on an earlier trace are taken out of the running list, so
        // this trace collects them afresh.
        tempLaser.passedDoors.removeAll(tempLaser.induvidualPassedDoors);
        tempLaser.hasChild = false;
        tempLaser.endMod = false;

        double localAngle = tempLaser.angle;

        //grid for pathfinding
        int xInc; int yInc;
        int xCap = -1; int yCap = -1;
        int xCur; int yCur;
        int startX = tempLaser.startX; int startY = tempLaser.startY;
        int color = tempLaser.getColor();

        // Angles map to grid steps with y growing downward: 90 degrees steps up with yInc -1, and
        // 315 steps right and down. Any other angle walks right, like 0.
        if (localAngle == 0) {
            xInc = 1; yInc = 0;
        } else if (localAngle == 45) {
            xInc = 1; yInc = -1;
        } else if (localAngle == 90) {
            xInc = 0; yInc = -1;
        } else if (localAngle == 135) {
            xInc = -1; yInc = -1;
        } else if (localAngle == 180) {
            xInc = -1; yInc = 0;
        } else if (localAngle == 225) {
            xInc = -1; yInc = 1;
        } else if (localAngle == 270) {
            xInc = 0; yInc = 1;
        } else if (localAngle == 315) {
            xInc = 1; yInc = 1;
        } else {
            xInc = 1; yInc = 0;
        }
        xCur = startX; yCur = startY;
        // The walk steps first and tests afterwards, stopping one step past the cap. A rightward
        // laser on an 8 column grid can therefore visit columns up to 10 and a leftward one down
        // to -2; a zero step never changes that coordinate, so its cap never ends the loop.
        if (xInc > 0) {
            xCap = GRID_X_DIM+1;
        }
        if (yInc > 0) {
            yCap = GRID_Y_DIM+1;
        }

        //collision detection variables
        CollisionObject collider = new Dummy();
        int endX = startX; int endY = startY; //in grid units
        boolean dobreak = false;

        // Diagonal corner flags for the current square. "Upper" is the square ahead in x on this
        // row, "lower" the square ahead in y in this column, and the back versions are the squares
        // behind. Moving right and up from (3,5) to (4,4) checks (5,4), (4,3), (3,4) and (4,5).
        boolean upperHit = false; boolean lowerHit = false; boolean upperBackHit = false; boolean lowerBackHit = false;
        boolean upperDoorOpen = false; boolean lowerDoorOpen = false; boolean upperBackDoorOpen = false; boolean lowerBackDoorOpen = false;
        Door upperDoor = null; Door lowerDoor = null; Door upperBackDoor = null; Door lowerBackDoor = null;

        //begin hunting a collision object
        while (yCur != yCap+yInc && xCur != xCap+xInc && !dobreak) {
            xCur += xInc; yCur+= yInc;
            //test every wall object in the level
            for (CollisionObject w : WallArray) {
                // Only diagonal lasers can squeeze between two squares that touch at a corner. A
                // wall on the path itself is caught by the ObjectArray check below.
                if (!(xInc == 0) && !(yInc == 0)) {
                    if (xCur+xInc == w.xLoc && yCur == w.yLoc) {
                        upperHit = true;
                    } else if (xCur == w.xLoc && yCur+yInc == w.yLoc) {
                        lowerHit = true;
                    } else if (xCur-xInc == w.xLoc && yCur == w.yLoc) {
					    upperBackHit = true;
                    } else if (xCur == w.xLoc && yCur-yInc == w.yLoc) {
					    lowerBackHit = true;
                    }
                    // Blocking needs both squares of the same pair: the two ahead or the two
                    // behind.
                    if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                        dobreak = true;
                    }
                }
            }
            //test every door object in the level
            if (!upperHit || !lowerHit || !upperBackHit || !lowerBackHit) {
                for (CollisionObject d : DoorArray) {
                    ArrayList<Door> tempDoorsPassed;
                    if (!(xInc == 0) && !(yInc == 0)) {
                        if (xCur+xInc == d.xLoc && yCur == d.yLoc) {
                            // A door blocks only while it is in ObjectArray, meaning closed. The
                            // door flags and references record any door beside the path, open or
                            // closed.
                            if (ObjectArray.contains(d)) {
                                upperHit = true;
                            }
                            upperDoorOpen = true;
                            upperDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        } else if (xCur == d.xLoc && yCur+yInc == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                lowerHit = true;
                            }
                            lowerDoorOpen = true;
                            lowerDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        } else if (xCur-xInc == d.xLoc && yCur == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                upperBackHit = true;
                            }
                            upperBackDoorOpen = true;
                            upperBackDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        } else if (xCur == d.xLoc && yCur-yInc == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                lowerBackHit = true;
                            }
                            lowerBackDoorOpen = true;
                            lowerBackDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        }
                    }
                    // A door on the path square itself is recorded as passed, in both the running
                    // and the per-trace lists, whether or not it blocks; a closed door also stops
                    // the laser through ObjectArray below.
                    if (d.xLoc == xCur && d.yLoc == yCur) {
                        Door passedDoor = (Door) d;
                        tempLaser.passedDoors.add(passedDoor);
                        tempLaser.induvidualPassedDoors.add(passedDoor);

                        // The copy also gathers the doors passed by every laser that ends on a
                        // switch of this door's colour, so door lists spread along chains of
                        // switch-opened doors.
                        tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                        //merges in the doors passed by lasers that end on a switch of the door's colour
                        for (CollisionObject s : SwitchArray) {
                            Switch switchS = (Switch)s;
                            if (switchS.getColor() == passedDoor.getColor()) {
                                for (LaserInstance l : LaserArray) {
                                    if (l.getColor() == switchS.getColor()) {
                                        if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                            for (Door door : l.passedDoors) {
                                                if (!tempDoorsPassed.contains(door)) {
                                                    tempDoorsPassed.add(door);
                                                }
                                            }
                                            tempLaser.passedDoors = tempDoorsPassed;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A pinched corner stops the walk after this square.
            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                dobreak = true;
            }
            //a door beside a blocked diagonal side is tallied as passed
            if (upperBackHit && lowerBackDoorOpen) {
                tempLaser.passedDoors.add(lowerBackDoor);
                tempLaser.induvidualPassedDoors.add(lowerBackDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch)s;
                    if (switchS.getColor() == lowerBackDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperBackDoorOpen && lowerBackHit) {
                tempLaser.passedDoors.add(upperBackDoor);
                tempLaser.induvidualPassedDoors.add(upperBackDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch) s;
                    if (switchS.getColor() == upperBackDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperHit && lowerDoorOpen) {
                tempLaser.passedDoors.add(lowerDoor);
                tempLaser.induvidualPassedDoors.add(lowerDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch) s;
                    if (switchS.getColor() == lowerDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperDoorOpen && lowerHit) {
                tempLaser.passedDoors.add(upperDoor);
                tempLaser.induvidualPassedDoors.add(upperDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch)s;
                    if (switchS.getColor() == upperDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }
            }
            //unless both back diagonal sides are obstructed, check ObjectArray for collisions
            if (!(upperBackHit && lowerBackHit)) {
                for (CollisionObject o : ObjectArray) {
                    if (o.xLoc == xCur && o.yLoc == yCur) {
                        // When the laser stops on an object, the forward-side door references
                        // whose hit flag is set are taken back out of both lists.
                        if (upperHit) {
                            tempLaser.passedDoors.remove(upperDoor);
                            tempLaser.induvidualPassedDoors.remove(upperDoor);
                        }
                        if (lowerHit) {
                            tempLaser.passedDoors.remove(lowerDoor);
                            tempLaser.induvidualPassedDoors.remove(lowerDoor);
                        }
                        collider = o;
                        dobreak = true;
                        break;
                    }
                }
            }
            //end laser at last valid gridspace
            endX = xCur;
            endY = yCur;
            // A laser that is still moving is pulled back one step from row or column 0, so a
            // leftward laser reaching column 0 records column 1 as its end for this step; the next
            // step overwrites it.
            if (!dobreak) {
                if (endX == 0) {
                    endX -= xInc;
                    endY -= yInc;
                } else if (endY == 0) {
                    endX -= xInc;
                    endY -= yInc;
                }
            }
            //if there is no occupation on a backtraced square, then the laser is allowed to pass through
            if (upperHit && lowerHit) {
                if (!gridOccupied(endX, endY)) {
                    endX += xInc;
                    endY += yInc;
                }
            }
            // The hit flags reset on every square, but the door flags and door references persist
            // for the rest of this trace.
            upperHit = false; lowerHit = false; upperBackHit = false; lowerBackHit = false;
        }
        //inform the current laser of its child
        tempLaser.setEnd(endX, endY);
        tempLaser.setChild(collider);
		
		/*
		 * CHILD COLLISION BEHAVIORAL RULES
		 */
        boolean doorTracesBack = false;
        //if the child is a prism, the collision is nullified if one of the passed doors traces back through this laser
        if (collider.type == CollisionObject.PRISM) {
            for (Door d : tempLaser.passedDoors) {
                traceDoorPrisms.clear();
                if (tracedDoor(d, tempLaser) == true) {
                    doorTracesBack = true;
                    traceDoorPrisms.clear();
                    break;
                }
            }
        }
        //mirror reflection
        if (collider.type == CollisionObject.MIRROR) {
            tempLaser.endMod = true;

            // The mirror reflects only lasers arriving at one of seven angles: its own angle minus
            // 22.5, 45, and so on up to 157.5 degrees. A mirror at 135 accepts 112.5, 90, 67.5,
            // 45, 22.5, 0 and the corrected value of -22.5. Lasers arriving at other angles end on
            // it with no output.
            double[] acceptibleAngle = new double[7];
            acceptibleAngle[0] = CalcTools.angleCorrect(collider.angle-22.5);
            acceptibleAngle[1] = CalcTools.angleCorrect(collider.angle-45.0);
            acceptibleAngle[2] = CalcTools.angleCorrect(collider.angle-67.5);
            acceptibleAngle[3] = CalcTools.angleCorrect(collider.angle-90.0);
            acceptibleAngle[4] = CalcTools.angleCorrect(collider.angle-112.5);
            acceptibleAngle[5] = CalcTools.angleCorrect(collider.angle-135.0);
            acceptibleAngle[6] = CalcTools.angleCorrect(collider.angle-157.5);

            Mirror MirrorCollider = (Mirror)collider;
            if ((tempLaser.angle == acceptibleAngle[0]) || (tempLaser.angle == acceptibleAngle[1]) || (tempLaser.angle == acceptibleAngle[2]) || (tempLaser.angle == acceptibleAngle[3]) || (tempLaser.angle == acceptibleAngle[4]) || (tempLaser.angle == acceptibleAngle[5]) || (tempLaser.angle == acceptibleAngle[6])) {
                // An active mirror already has one input and one output, so a second laser just
                // stops on it.
                if (MirrorCollider.isActive != true) {
                    // The perpendicular is lifted by 180 when it falls below 180, so it is always
                    // compared in that upper form.
                    double perpAngle = CalcTools.angleCorrect(collider.angle+90);
                    if (perpAngle < 180) perpAngle += 180;

                    // Reflection adds twice the folded angle between beam and mirror. A 90 degree
                    // beam on a 135 degree mirror has a difference of 45, giving 90 + 90 = 180, a
                    // leftward beam.
                    double diffAngle = Math.abs(tempLaser.angle - collider.angle);
                    if (diffAngle > 180) {
                        diffAngle = 360 - diffAngle;
                    }

                    double newAngle;
                    // A beam arriving along the perpendicular is sent back the way it came.
                    if (tempLaser.angle == perpAngle) {
                        newAngle = CalcTools.angleCorrect(perpAngle+180);
                    } else {
                        newAngle = CalcTools.angleCorrect(tempLaser.angle+2*diffAngle);
                    }
                    // An output along either perpendicular direction is suppressed, which leaves
                    // the mirror inactive.
                    if ((newAngle != perpAngle) && (newAngle != CalcTools.angleCorrect(perpAngle-180))) {
                        MirrorCollider.isActive = true;
                        // The reflected beam starts on the mirror's square with copies of the
                        // input's ancestor prisms and passed doors.
                        LaserInstance mirrorOutLaser = new LaserInstance(MirrorCollider.xLoc, MirrorCollider.yLoc, newAngle, color, (ArrayList)tempLaser.parentPrisms.clone(), (ArrayList<Door>)tempLaser.passedDoors.clone());
                        LaserArray.add(mirrorOutLaser);
                        MirrorCollider.laserOut = mirrorOutLaser;
                        MirrorCollider.laserIn = tempLaser;
                        laserCalcCollision(mirrorOutLaser, true);
                        tempLaser.hasChild = true;
                    }
                }
            }
        }
        else if (collider.type == CollisionObject.PRISM) {
            // A prism never splits a laser that came from it, directly or through ancestors, or
            // one whose door traces back.
            if (!tempLaser.parentPrisms.contains(collider) && doorTracesBack != true) {
                //this paragraph only allows recursion if the prism wasn't hit from an originating prism
                if (!tempPrismStack.contains(collider)) {
                    tempLaser.endMod = true;
                    Prism colliderPrism = (Prism)collider;
                    // A locked prism keeps its current slots and ignores the new laser, which just
                    // ends on it.
                    if (!colliderPrism.locked) {
                        tempPrismStack.add(collider);
                        // New outputs carry this prism as an ancestor, so they cannot re-enter it.
                        ArrayList<Prism> newParentPrisms = (ArrayList)tempLaser.parentPrisms.clone();
                        newParentPrisms.add(colliderPrism);
                        int tempOverallSlot = 0;
                        // An empty prism takes the laser as its input in slot 0 and splits its
                        // colour in two. It uses the stored pair of output angles when their
                        // colours match the split, and the computed default angles otherwise.
                        if ((colliderPrism.slotsCheck[0] == 0) && (colliderPrism.slotsCheck[1] == 0) && (colliderPrism.slotsCheck[2] == 0)) {
                            colliderPrism.slots[0] = tempLaser;
                            colliderPrism.slotsCheck[0] = 1;

                            LaserInstance newLasers[] = new LaserInstance[2];
                            int[] colorOut = CalcTools.splitColor(color);
                            //stored output angles are reused when their colours match the split colours
                            if (colliderPrism.storedAngles[1][1] != 7) {
                                if (((colorOut[0] == colliderPrism.storedAngles[1][1]) && (colorOut[1] == colliderPrism.storedAngles[2][1])) || ((colorOut[1] == colliderPrism.storedAngles[1][1]) && (colorOut[0] == colliderPrism.storedAngles[2][1]))) {
                                    // The first new laser uses whichever stored row matches the
                                    // first split colour, and tempOverallSlot then names the other
                                    // row for the second laser. Splitting into colours 1 and 3
                                    // with rows (90, 3) and (0, 1) gives a colour 1 laser at 0
                                    // degrees and a colour 3 laser at 90.
                                    if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
                                        tempOverallSlot = 0;
                                        newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        tempOverallSlot = 2;
                                    } else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
                                        tempOverallSlot = 0;
                                        newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        tempOverallSlot = 1;
                                    }
                                    newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[tempOverallSlot][0], colliderPrism.storedAngles[tempOverallSlot][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[2] = 2;
                                } else {
                                    double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                    newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[1] = 2;
                                    newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[2] = 2;
                                }
                            } else {
                                double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                colliderPrism.slotsCheck[1] = 2;
                                newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                colliderPrism.slotsCheck[2] = 2;
                            }
                            // With output suppressed, slots 1 and 2 are still marked as outputs
                            // but hold no lasers, and nothing is traced.
                            if (produceOutput == true) {
                                colliderPrism.slots[1] = newLasers[0];
                                colliderPrism.slots[2] = newLasers[1];
                                LaserArray.add(newLasers[0]);
                                LaserArray.add(newLasers[1]);
                                laserCalcCollision(newLasers[0], true);
                                laserCalcCollision(newLasers[1], true);
                            }
                            tempLaser.hasChild = true;
                        }
                        else if (((colliderPrism.slotsCheck[0] == 1) && (colliderPrism.slotsCheck[1] == 1)) || ((colliderPrism.slotsCheck[0] == 1) && (colliderPrism.slotsCheck[2] == 1)) || ((colliderPrism.slotsCheck[1] == 1) && (colliderPrism.slotsCheck[2] == 1))) {
                            //undo case: skip
                        } else {
                            // A single-input prism with outputs can merge this laser with its
                            // input. The merge is refused when one of its outputs leads straight
                            // into a prism that is an ancestor of this laser or on the stack and
                            // that holds that output, since the merge would then feed itself. Null
                            // slots or children throw NullPointerException and are skipped.
                            int x = 0;
                            boolean childAffectsParent = false;
                            do {
                                if (colliderPrism.slotsCheck[x] == 2) {
                                    try {
                                        if ((tempLaser.parentPrisms.contains(colliderPrism.slots[x].child)) || (tempPrismStack.contains(colliderPrism.slots[x].child))) {
                                            if (colliderPrism.slots[x].child.type == CollisionObject.PRISM) {
                                                if ((((Prism)colliderPrism.slots[x].child).slots[0] == colliderPrism.slots[x]) || (((Prism)colliderPrism.slots[x].child).slots[1] == colliderPrism.slots[x]) || (((Prism)colliderPrism.slots[x].child).slots[2] == colliderPrism.slots[x])) {
                                                    childAffectsParent = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                                x++;
                            } while (x < 3);

                            if (childAffectsParent == false) {
                                int[] colorIn = new int[2]; double[] angleIn = new double[2]; LaserInstance existingLaserIn = null;
                                colorIn[0] = tempLaser.getColor(); angleIn[0] = tempLaser.angle;
                                int newLaserSlot = 0; boolean splitSingle = false;
                                //case where slot 0 holds an output
                                if (colliderPrism.slotsCheck[0] == 2) {
                                    killLaserInstance(colliderPrism.slots[0]);
                                    if (colliderPrism.slotsCheck[1] == 2) {
                                        killLaserInstance(colliderPrism.slots[1]);
                                        colliderPrism.slotsCheck[1] = 1;
                                        colliderPrism.slots[1] = tempLaser;
                                        colorIn[1] = colliderPrism.slots[2].getColor(); angleIn[1] = colliderPrism.slots[2].angle;
                                        existingLaserIn = colliderPrism.slots[2];
                                    } else {
                                        killLaserInstance(colliderPrism.slots[2]);
                                        colliderPrism.slotsCheck[2] = 1;
                                        colliderPrism.slots[2] = tempLaser;
                                        if (colliderPrism.slots[1] != null) {
                                            colorIn[1] = colliderPrism.slots[1].getColor(); angleIn[1] = colliderPrism.slots[1].angle;
                                            existingLaserIn = colliderPrism.slots[1];
                                        } else {
                                            // No existing input was found, so the prism splits
                                            // this laser on its own.
                                            splitSingle = true;
                                        }
                                    }
                                    newLaserSlot = 0;
                                }
                                //case where slot 1 holds an output
                                else if (colliderPrism.slotsCheck[1] == 2) {
                                    killLaserInstance(colliderPrism.slots[1]);
                                    if (colliderPrism.slotsCheck[0] == 2) {
                                        killLaserInstance(colliderPrism.slots[0]);
                                        colliderPrism.slotsCheck[0] = 1;
                                        colliderPrism.slots[0] = tempLaser;
                                        colorIn[1] = colliderPrism.slots[2].getColor(); angleIn[1] = colliderPrism.slots[2].angle;
                                        existingLaserIn = colliderPrism.slots[2];
                                    } else {
                                        killLaserInstance(colliderPrism.slots[2]);
                                        colliderPrism.slotsCheck[2] = 1;
                                        colliderPrism.slots[2] = tempLaser;
                                        if (colliderPrism.slots[0] != null) {
                                            colorIn[1] = colliderPrism.slots[0].getColor(); angleIn[1] = colliderPrism.slots[0].angle;
                                            existingLaserIn = colliderPrism.slots[0];
                                        } else {
                                            splitSingle = true;
                                        }
                                    }
                                    newLaserSlot = 1;
                                }
                                //inserts into corresponding cached slot
                                if (splitSingle == false) {
                                    // The merged angle defaults to the one computed from both
                                    // inputs, but a stored single angle other than 360, the unset
                                    // marker, takes priority. The result is stored back so the
                                    // next merge reuses it.
                                    double angleToUse = CalcTools.prismOutputAngle(tempLaser, angleIn[1]);
                                    if (colliderPrism.storedSingleAngle != 360) {
                                        angleToUse = colliderPrism.storedSingleAngle;
                                    }
                                    // The merged output carries both inputs' passed doors and
                                    // ancestor prisms, and the combined colour of both inputs.
                                    ArrayList<Door> doorListCombined = (ArrayList<Door>)tempLaser.passedDoors.clone();
                                    if (existingLaserIn != null) {
                                        doorListCombined.addAll((ArrayList<Door>)existingLaserIn.passedDoors.clone());
                                    }
                                    if (existingLaserIn  != null) {
                                        newParentPrisms.addAll((ArrayList)existingLaserIn.parentPrisms.clone());
                                    }

                                    LaserInstance singleOutput = new LaserInstance(endX, endY, angleToUse, CalcTools.combineColor(colorIn), newParentPrisms, doorListCombined);
                                    LaserArray.add(singleOutput);
                                    colliderPrism.slots[newLaserSlot] = singleOutput;
                                    colliderPrism.slotsCheck[newLaserSlot] = 2;
                                    laserCalcCollision(singleOutput, true);
                                    colliderPrism.storedSingleAngle = (int)angleToUse;
                                    tempLaser.hasChild = true;
                                } else {
                                    LaserInstance newLasers[] = new LaserInstance[2];
                                    int[] colorOut = CalcTools.splitColor(color);
                                    //stored output angles are reused when their colours match the split colours
                                    if (colliderPrism.storedAngles[1][1] != 7) {
                                        if (((colorOut[0] == colliderPrism.storedAngles[1][1]) && (colorOut[1] == colliderPrism.storedAngles[2][1])) || ((colorOut[1] == colliderPrism.storedAngles[1][1]) && (colorOut[0] == colliderPrism.storedAngles[2][1]))) {
                                            if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
                                                tempOverallSlot = 0;
                                                newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                                colliderPrism.slotsCheck[1] = 2;
                                                tempOverallSlot = 2;
                                            } else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
                                                tempOverallSlot = 0;
                                                newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                                colliderPrism.slotsCheck[1] = 2;
                                                tempOverallSlot = 1;
                                            }
                                            newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[tempOverallSlot][0], colliderPrism.storedAngles[tempOverallSlot][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[2] = 2;
                                        } else {
                                            double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                            newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[1] = 2;
                                            newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[2] = 2;
                                        }
                                    } else {
                                        double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                        newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[2] = 2;
                                    }
                                    if (produceOutput == true) {
                                        colliderPrism.slots[1] = newLasers[0];
                                        colliderPrism.slots[2] = newLasers[1];
                                        LaserArray.add(newLasers[0]);
                                        LaserArray.add(newLasers[1]);
                                        laserCalcCollision(newLasers[0], true);
                                        laserCalcCollision(newLasers[1], true);
                                    }
                                }
                            }
                        }
                        // Taken off the stack once its outputs are traced, so later hits may
                        // rebuild the prism again.
                        tempPrismStack.remove(collider);
                    }
                }
            }
        }
        else if (collider.type == CollisionObject.CHECKPOINT) {
            // Any laser ending on a checkpoint runs to its centre, but only a matching colour
            // lights it.
            tempLaser.endMod = true;
            Checkpoint colliderCheckpoint = (Checkpoint)collider;
            if (tempLaser.getColor() == colliderCheckpoint.color) {
                colliderCheckpoint.checked = 1;
                colliderCheckpoint.inLaser = tempLaser;
                // Lighting a checkpoint reopens the victory check in onDraw, so a different
                // winning layout is stored again.
                alreadyBeat = false;
            }
        }
        else if (collider.type == CollisionObject.SWITCH) {
            tempLaser.endMod = true;
            checkSwitchStatus(collider);
        }
        else if (collider.type == CollisionObject.DOOR) {
            Door colliderDoor = (Door)collider;
            // The door keeps the laser that hit it, so toggleDoorOpen can retrace that laser
            // through the opened square.
            colliderDoor.inLaser = tempLaser;
        }
        else if (collider.type == CollisionObject.PORTAL) {
            // The entering laser is filed under its direction index on this portal, and each other
            // portal fires a laser of the same angle and colour, filed under the opposite index. A
            // 45 degree laser takes index 1 here and index 5 on the others; a second laser in the
            // same direction while index 1 is taken just ends here.
            tempLaser.endMod = true;
            Portal colliderPortal = (Portal)collider;
            int laserIndex = ((int)(tempLaser.angle%360))/45;
            int laserIndexOpposite = ((int)((tempLaser.angle+180)%360))/45;
            if (colliderPortal.laser[laserIndex] == null) {
                colliderPortal.laser[laserIndex] = tempLaser;
                for (CollisionObject p : PortalArray) {
                    if (p != colliderPortal) {
                        Portal outputPortal = (Portal) p;
                        LaserInstance tempPortalLaser = new LaserInstance(outputPortal.xLoc, outputPortal.yLoc, tempLaser.angle, tempLaser.getColor(), (ArrayList)tempLaser.parentPrisms.clone(), (ArrayList<Door>)tempLaser.passedDoors.clone());
                        outputPortal.laser[laserIndexOpposite] = tempPortalLaser;
                        LaserArray.add(tempPortalLaser);
                        laserCalcCollision(tempPortalLaser, true);
                    }
                }
            }
        }
        else if (collider.type == CollisionObject.EMITTER) {
            tempLaser.endMod = true;
            Emitter colliderEmitter = (Emitter)collider;
            // An empty emitter hit by a laser becomes a reactor of that laser's colour and fires
            // its own beam.
            if (colliderEmitter.color == Emitter.EMPTY) {
                activateReactor(colliderEmitter, tempLaser.getColor());
            }
        }
    }
	
	/*
	 * ===========================================================
	 * 
	 * COLLISIONOBJECT INITIALIZATION METHODS
	 * 
	 * ===========================================================
	 */
	
	private void checkForVictory() {
		
		// While viewing a solution the level is never scored; it is only marked beaten so the
		// check stops.
		if (!viewSolutionOnly) {
			//Check to see if the level has been beaten
			levelBeaten = true;
			
			// Every checkpoint must be lit; a level with no checkpoints counts as beaten at once.
			for (CollisionObject check: CheckpointArray) {
				Checkpoint checkCast = (Checkpoint) check;
				if (checkCast.checked == 0) {
					levelBeaten = false;
				}
			}
			
			if (levelBeaten) {
				
				// Stored while levelBeaten is still true, so the solution is saved as beaten.
				storeSolution();
				
				int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);
				
				// The record is replaced when there is none yet (stored as 0), or when the new
				// combined score ties or beats it. 2 mirrors, 1 prism and a distance of 12 give
				// 15, which replaces a record of 18 but not one of 14.
				if ((bestScores[3] == 0) || (bestScores[3] >= (curPrism + curMirror + this.laserDistance()))) {
					dbadapter.setLevelBestScore(levelNumPassed, curMirror, curPrism, this.laserDistance());
				}
				
				// Stops onDraw from repeating this check until a checkpoint is lit again.
				alreadyBeat = true;
				
				tempSelected = null;
				laserToAngle = null;
				
				// The database indexes levels from 0; the status is read before updateCurrentLevel
				// changes it.
				Cursor levelStateCur = dbadapter.checkLevelStatus(levelNumPassed - 1);
				
				levelStateCur.moveToFirst();
				
				int levelState = levelStateCur.getInt(0);
				levelStateCur.close();
				
				dbadapter.updateCurrentLevel(levelNumPassed - 1);
				
				// Read after updateCurrentLevel, so the count includes this win.
				int current= dbadapter.getBeatSectorLevels(levelSector-1);
				
				((LevelActivity) contextActivityReference).beatLevelEvent(levelNumPassed);
				
				// The unlock dialog appears only in the full version, for sectors 1 to 5, when
				// this win makes the sector's beaten count exactly 11 and the level's earlier
				// status was not 2.
				if (isFullVersion && (current == 11) && (levelSector < 6) && (levelState != 2)) {
					sectorUnlock.setMessage("You have unlocked Sector " + (levelSector + 1));
					this.sectorUnlock.show();
				}
				
				// Together with levelBeatenTime, this makes onDraw open the options menu once, a
				// second after the win.
				levelBeatenDisplayed = false;
				
				levelBeatenTime = System.currentTimeMillis();
				
				
			}
		} else {
			alreadyBeat = true;
			
			tempSelected = null;
			laserToAngle = null;
		}
		
	}
	
	/**
	 * The mirror is added to its lists before laserSearch runs, so lasers crossing the square stop
	 * on it when retraced. The mirror count is not changed here; callers add to curMirror
	 * themselves.
	 */
	public CollisionObject newMirror(int X, int Y, double angle) {                                           //initializes a new mirror object, with it's location and angle
		CollisionObject tempMirror = new Mirror(X, Y, angle);
			
		this.MirrorArray.add(tempMirror);                                                                                //adds that info to the mirror array
	
		this.ObjectArray.add(tempMirror);                                                                                //adds the mirror to the array of all objects
		this.orderPlaceArray.add(tempMirror);
		
		this.laserSearch(tempMirror, false);
		
		return tempMirror;
	}
		
	/**
	 * Checkpoints, switches, walls, emitters and portals follow the same order as newMirror: lists
	 * first, then laserSearch, so any laser crossing the square is retraced against the new
	 * object.
	 */
	private CollisionObject newCheckpoint(int x, int y, int color) {
		CollisionObject tempCheck = new Checkpoint(x, y, color);
		
		ObjectArray.add(tempCheck);
		CheckpointArray.add(tempCheck);
		
		this.laserSearch(tempCheck, false);
		
		return tempCheck;

	}
	
	private CollisionObject newSwitch(int x, int y, int color) {
		CollisionObject tempSwitch = new Switch(x, y, color);
		
		ObjectArray.add(tempSwitch);
		SwitchArray.add(tempSwitch);
		
		this.laserSearch(tempSwitch, false);
		
		return tempSwitch;
	}
	
	private CollisionObject newDoor(int x, int y, int color, boolean doorOpen) {
		CollisionObject tempDoor = new Door(x, y, color, doorOpen);
		
		// Only a door created with doorOpen true goes into ObjectArray here. loadLevel passes
		// false, and toggleDoorClosed adds doors to ObjectArray later.
		if (doorOpen)
			ObjectArray.add(tempDoor);
		
		DoorArray.add(tempDoor);
		
		this.laserSearch(tempDoor, false);
		
		return tempDoor;
	}
	
	private CollisionObject newWall(int x, int y) {
		CollisionObject tempWall = new Wall(x, y);
		
		ObjectArray.add(tempWall);
		WallArray.add(tempWall);
		
		this.laserSearch(tempWall, false);
		
		return tempWall;
	}
	
	private CollisionObject newEmitter(int x, int y, int color, double angle) {
		CollisionObject tempEmitter = new Emitter(x, y, angle, color);
		
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		
		this.laserSearch(tempEmitter, false);
		
		return tempEmitter;
	}
	
	private CollisionObject newPortal(int x, int y) {
		CollisionObject tempPortal = new Portal(x,y);
			
		ObjectArray.add(tempPortal);
		PortalArray.add(tempPortal);
			
		this.laserSearch(tempPortal, false);
			
		return tempPortal;
	}
	
	/**
	 * Like newMirror, this does not change the prism count.
	 */
	public CollisionObject newPrism(int X, int Y, double angle) {                                           //initializes a new prism object, with it's location and angle
		CollisionObject tempPrism = new Prism(X, Y, angle);

		this.PrismArray.add(tempPrism);                                                                                //adds that info to the prism array
		this.ObjectArray.add(tempPrism);                                                                                //adds the prism to the array of all objects
		this.orderPlaceArray.add(tempPrism);
		
		this.laserSearch(tempPrism, false);
		
		return tempPrism;
	}
	
	/**
	 * An emitter with the EMPTY colour fires nothing until a laser hits it and activateReactor
	 * gives it a colour.
	 */
	public CollisionObject newReactor(int x, int y, double angle) {
		CollisionObject tempEmitter = new Emitter(x, y, angle, Emitter.EMPTY);
		
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		
		this.laserSearch(tempEmitter, false);
		
		return tempEmitter;
	}
	
	/**
	 * Fires a laser from a given square and angle without creating an emitter. Like any laser,
	 * garbageCollect removes it on the next frame unless some object sits on its start square.
	 */
	public void newLaserInstance(int xCoordinate, int yCoordinate, int laserAngle, int laserColor) {
		LaserInstance laser = new LaserInstance(xCoordinate, yCoordinate, laserAngle, laserColor, 
				new ArrayList<>(), new ArrayList<>());
		
		LaserArray.add(laser);
		
		laserCalcCollision(laser, true);
	}
	
	/**
	 * Layout is computed once, in initializeGraphics on the first draw; a later size change does
	 * not run it again.
	 */
	@Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
    }
	
	public int getGridSquareSize() {
		return this.gridSquareSize;
	}
	
	public int getToolsetYStart() {
		return this.toolsetYStart;
	}
	
	public int getToolsetXStart() {
		return this.toolsetXStart;
	}
	
	public int getGridYStart() {
		return this.gridYStart;
	}
	
	public int getGridXStart() {
		return this.gridXStart;
	}
	
	/**
	 * Checks only ObjectArray, so open doors count as free squares, while walls, closed doors and
	 * every other object count as occupied.
	 */
	public boolean gridOccupied(int x, int y) {
		for (CollisionObject object: this.ObjectArray) {
			if (object.yLoc == y) {
				if (object.xLoc == x) {
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * Passes the first object on the square to killCollObject and returns true even when that
	 * object is not a mirror or prism, which killCollObject does not remove.
	 */
	public boolean deleteObject(int x, int y) {
		for (CollisionObject object: this.ObjectArray) {
			if (object.yLoc == y) {
				if (object.xLoc == x) {
					killCollObject(object);
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * ===========================================================
	 * 
	 * LASER SEARCH METHODS
	 * 
	 * ===========================================================
	 */
	
	private void laserSearch(CollisionObject collider, boolean killOutput) {                 //Searches all active laser instances to see if they intercept this object
		int cX, cY;
		
			cX = collider.xLoc;                                                      		 //local x coordinate variable                    
			cY = collider.yLoc;                                                      		 //local y coordinate variable 
			
			ArrayList<LaserInstance> toCalc = new ArrayList<LaserInstance>();
            
            for (LaserInstance l : this.LaserArray) {
                      
                      		 int endX = l.endX;                                                       //local endX coordinate for current laser
                      		 int endY = l.endY;                                                  //local endY coordinate for current laser
                      	     
                      	     if (l.startX != l.endX){                           //do this section if the laser is not a vertical line
	                      		 
                      	     	 int lSlope = ((-1 * (endY - l.startY))/(endX - l.startX));                 //find the slope of the current laser
	                      		 
	                      		 if ((-1 * (cY - l.startY)) == (lSlope * (cX - l.startX)))  {                     //does this point have the same slope as the current laser?
                      	     		 
	                      	     	 if (CalcTools.inBetween(cX, l.startX, endX)) {                                  //in between the x of the current laser?
	                      	     		 if (CalcTools.inBetween(cY, l.startY, endY)) {                            //in between the y of the current laser?
	                                           
	                                           toCalc.add(l);                                    //add it to the list to be calculated
	                                         
	                                         }       
	                                   }
	                      		 }
                      		 } else {                                  //do this part if the laser is a vertical line 
                      			                                                                                                                    
                      			 if (cX == l.startX) {                                       //is the same x coordinate?
                      				 
                      				if (CalcTools.inBetween(cY, l.startY, endY)) {                             //is in between y coordinates?
                                      
                                      toCalc.add(l);                                   //add it to the list to be calculated
                                     
                                    }
                      			 }
                      			 
                      		 }
                      		 
                      		 if (l.child == collider)
                      			 if (!toCalc.contains(l))
                      				 toCalc.add(l);
	                 		
	                 		if ((collider.type == CollisionObject.DOOR) && (l.startX != l.endX)) {
	                 			
		                 		int lSlope = ((-1 * (endY - l.startY))/(endX - l.startX));
		                 		
		                 		Door doorCollider = (Door) collider;
		                 		
		                 		if (doorCollider.isClosed()) {
		                 		
			                 		ArrayList<CollisionObject> tempWallDoorArray = (ArrayList<CollisionObject>) WallArray.clone();
			                 		
			                 		tempWallDoorArray.addAll(DoorArray);
			                 		
			                 		for (CollisionObject w : tempWallDoorArray) {
			                 			
			                 			boolean canCheck = true;
			                 			
			                 			if (w.type == CollisionObject.DOOR) {
			                 				Door testDoor = (Door) w;
			                 				
			                 				if (testDoor.isClosed() && (testDoor != doorCollider)) {
			                 					//do nothing
			                 				} else {
			                 					canCheck = false;
			                 				}
			                 			}
			                 			
			                 			if (canCheck) {
			                 				//diagonal neighbour: the laser must pass through both squares beside the corner
			                 				if ((doorCollider.xLoc + 1 == w.xLoc) && (doorCollider.yLoc + 1 == w.yLoc)
			                 						&& ((-1 * ((cY + 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY + 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX + 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX + 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				if ((doorCollider.xLoc - 1 == w.xLoc) && (doorCollider.yLoc - 1 == w.yLoc)
			                 						&& ((-1 * ((cY - 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY - 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX - 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX - 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				if ((doorCollider.xLoc + 1 == w.xLoc) && (doorCollider.yLoc - 1 == w.yLoc)
			                 						&& ((-1 * ((cY - 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY - 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX + 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX + 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				if ((doorCollider.xLoc - 1 == w.xLoc) && (doorCollider.yLoc + 1 == w.yLoc)
			                 						&& ((-1 * ((cY + 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY + 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX - 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX - 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 			}
		               			    }
			               		 }
		               		 }
	                 		}

               
 		
            
            for (LaserInstance lr : toCalc) {
            	if (LaserArray.contains(lr)) {
            		
            		boolean produceOutput = false;
            		if ((toCalc.size() > 1) && (toCalc.lastIndexOf(lr) == 0)) {
            			for (Door d2 : toCalc.get(1).passedDoors) {
            				
            				this.traceDoorPrisms.clear();
            				if (this.tracedDoor(d2, lr)) {
            					produceOutput = true;
            					traceDoorPrisms.clear();
            					break;
            				}
            			}
            		}
	            		
	            	if ((lr.child != null) && (lr.child.type == CollisionObject.PRISM)) {
	            		Prism PrismObject = (Prism) lr.child;
	            		if (!PrismObject.locked) {
		            		if (((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[1] == 1)) ||
		            			((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[2] == 1)) ||
		            			((PrismObject.slotsCheck[1] == 1) && (PrismObject.slotsCheck[2] == 1))) {
		            			
		            			int laserToKill = 0;
		            			int laserToCalc = 0;
		            			
		            			boolean doCalc = false;
		                	
		            			if (PrismObject.slots[0] == lr) {
		            				if (PrismObject.slotsCheck[1] == 1) {
		            					laserToKill = 2;
		            					laserToCalc = 1;
		            				} else {
		            					laserToKill = 1;
		            					laserToCalc = 2;
		            				}
		            				doCalc = true;
		            			} else if (PrismObject.slots[1] == lr) {
		            				if (PrismObject.slotsCheck[0] == 1) {
		            					laserToKill = 2;
		            					laserToCalc = 0;
		            				} else {
		            					laserToKill = 0;
		            					laserToCalc = 2;
		            				}
		            				doCalc = true;
		            			} else if (PrismObject.slots[2] == lr) {
		            				if (PrismObject.slotsCheck[0] == 1) {
		            					laserToKill = 1;
		            					laserToCalc = 0;
		            				} else {
		            					laserToKill = 0;
		            					laserToCalc = 1;
		            				}
		            				doCalc = true;
		            			}
		            			
		            			LaserInstance tempLaser = PrismObject.slots[laserToCalc];
		            			
		            			if (doCalc) {
		            				killLaserInstance(PrismObject.slots[laserToKill]);
		            				
		            				for (int x = 0; x < 3; x++) {
		            					PrismObject.slots[x] = null;
		            					PrismObject.slotsCheck[x] = 0;
		            				}
		            			}
		            			
		            			if ((toCalc.get(0) == lr) && (killOutput)) {
		            				if (this.killOutputPrism != null) {
		                    			if (PrismObject == this.killOutputPrism) {
		                    				laserCalcCollision(tempLaser, false);
		                    			} else {
		                    				laserCalcCollision(tempLaser, true);
		                    			}
		                    		} else {
		                    			laserCalcCollision(tempLaser, false);
		                    		}
                  		        } else {
                  		        	
                  		        	laserCalcCollision(tempLaser, true);
                           
                  		        }
		            		} else if ((lr == PrismObject.slots[0]) ||
		            				  (lr == PrismObject.slots[1]) ||
		            				(lr == PrismObject.slots[2])) {
		            		
		            			ArrayList<LaserInstance> lasersToKill = new ArrayList<LaserInstance>();
		            			
		            			for (int x = 0; x < 3; x++) {
		            				if (PrismObject.slotsCheck[x] == 2) {
		            					lasersToKill.add(PrismObject.slots[x]);
		            				}
		            				PrismObject.slotsCheck[x] = 0;
		            				PrismObject.slots[x] = null;
		            			}
		            			
		            			for (LaserInstance l : lasersToKill) {
		            				this.killLaserInstance(l);
		            			}
		            		}
		            	}
	            	} else if ((lr.child != null) && (lr.child.type == CollisionObject.MIRROR)) {
	            		Mirror MirrorObject = (Mirror) lr.child;
	            		if (lr == MirrorObject.laserIn) {
	            			killLaserInstance(MirrorObject.laserOut);
                        	MirrorObject.laserOut = null;
                        	MirrorObject.laserIn = null;
                        
                        	MirrorObject.isActive = false;
	            		}
	            	} else if ((lr.child != null) && (lr.child.type == CollisionObject.CHECKPOINT)) {
   				 		Checkpoint checkObject = (Checkpoint) lr.child;
   				 		
   				 		if (checkObject.inLaser == lr) {
	   				 		checkObject.inLaser = null;
	           				checkObject.checked = 0;
   				 		}
	            	} else if ((lr.child != null) && (lr.child.type == CollisionObject.SWITCH)) {
	            		Switch switchObject = (Switch) lr.child;
	            		
	            		// The switch is rechecked only when lr was the laser holding it.
	            		// The link is cut first, so lr no longer counts as ending on the switch.
	            		if (switchObject.inLaser == lr) {
	            			lr.child = null;
	            			this.checkSwitchStatus(switchObject);
	            		}
	            	} else if ((lr.child != null) && (lr.child.type == CollisionObject.PORTAL)) {
	            		Portal portalObject = (Portal) lr.child;
	            		
	            		for (CollisionObject p : this.PortalArray) {
	            			if (p != portalObject) {
	            				Portal outputPortal = (Portal) p;
	            				
	            				int laserIndex = ((int) ((lr.angle + 180) % 360) / 45);
	            				
	            				killLaserInstance(outputPortal.laser[laserIndex]);
	            				
	            				outputPortal.laser[laserIndex] = null;
	            				
	            				laserIndex = ((int) (lr.angle % 360) / 45);
	            				
	            				
	            				portalObject.laser[laserIndex] = null;
	            			}
	            		}
	            	}
            	 
	            	lr.purgeCurPassedDoors();
	            
	            	if (LaserArray.contains(lr)) {
		            	if (!((toCalc.size() > 1) && (toCalc.lastIndexOf(lr) == 0))) {
		            		laserCalcCollision(lr, true);
		            	} else {
		            		laserCalcCollision(lr, produceOutput);
		            	}
	            	}
	            }
            }
	}


    public void buttonPressed(int buttonNum) {
        if (!displayMenuOverlay) {
            if (tempSelected != null && rotateButtonsOn) {
                //If a object is selected and rotateButtonsOn is true...
                if (buttonNum == 1){ //Move counter clockwise.
                    rotateOutput(1);
                }
                else if (buttonNum == 2) { //Move clockwise.
                    rotateOutput(-1);
                }
                else if (buttonNum == 3) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
            else if (tempSelected != null) {
                //If a object is selected...
                if (buttonNum == 1 && curPrism < maxPrism) { //Place a prism
                    tempHolder = new Prism(0,0,0);
                }
                else if (buttonNum == 2 && curMirror < maxMirror) { //Place a Mirror
                    tempHolder = new Mirror(0,0, 135);
                }
                else if (buttonNum == 3) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
            else {
                if (buttonNum == 1 && curPrism < maxPrism) { //Place a prism
                    tempHolder = new Prism(0,0,0);
                }
                else if (buttonNum == 2 && curMirror < maxMirror) { //Place a Mirror
                    tempHolder = new Mirror(0,0, 135);
                }
                else if (buttonNum == 3 && tempSelected != null) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4 && tempSelected != null) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5 && tempSelected != null) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
        }
        else {
            if (buttonNum == 1 && menuOverlayTimePassed > 1000) { //Quit to main menu.
                myActivity.finish();
            }
            else if (buttonNum == 2 || buttonNum == 3) { //Close overlay.
                toggleOverlay();
            }
            else if (buttonNum == 4) {
                if (levelNumPassed != getResources().getInteger(R.integer.level_count)) {
                    if (levelNumber == 20) {
                        if (dbadapter.getBeatSectorLevels(levelSector - 1) >= 18) {
                            displayMenuOverlay = false;
                            loadNew();
                        }
                    }
                    else {
                        displayMenuOverlay = false;
                        loadNew();
                    }
                }
            }
        }
    }

    public void toggleSelectedPrismLock() {

        if (tempSelected != null) {
        if (tempSelected.type == CollisionObject.PRISM) {
            Prism p;
            p = (Prism) tempSelected;
            if (p.locked) {
                p.locked = false;
                laserSearch(tempSelected, false);
                calcLaserToAngle();
            }
            else {
                p.locked = true;
            }
        }}

    }

    public void moveTemp(int x, int y) {
        tempObjectLoc[0] = x;
        tempObjectLoc[1] = y;
    }

    public void placeTemp(int x, int y) {
        if (tempHolder != null) {
            if (x != tempHolder.xLoc || y != tempHolder.yLoc) {
                if (tempHolder.type == CollisionObject.PRISM) {
                    tempHolder = new Prism(0, 0, 0);
                }
                laserToAngle = null;
            }

            if (tempHolder.type == CollisionObject.PRISM) {
                curPrism++;
                PrismArray.add(tempHolder);
                orderPlaceArray.add(tempHolder);
                if (preferences.getBoolean("Sound", true)) {
                    SoundManager.playSound(3, 1);
                }
            }
            else if (tempHolder.type == CollisionObject.MIRROR){
                curMirror++;
                MirrorArray.add(tempHolder);
                orderPlaceArray.add(tempHolder);
                if (preferences.getBoolean("Sound", true)) {
                    SoundManager.playSound(3, 1);
                }
            }

            if (x > GRID_X_DIM) {
                x = GRID_X_DIM;
            }
            if (y > GRID_Y_DIM) {
                y = GRID_Y_DIM;
            }
            if (y < 1) {
                y = 1;
            }
            if (x < 1) {
                x = 1;
            }

            tempHolder.xLoc = x;
            tempHolder.yLoc = y;
            tempObjectLoc[0] = -100;
            tempObjectLoc[1] = -100;
            ObjectArray.add(tempHolder);

            laserSearch(tempHolder, false);
            tempSelected = tempHolder;


            calcLaserToAngle();

            tempHolder = null;
        }
    }

    private void calcLaserToAngle() {
        if (tempSelected != null) {
            if (tempSelected.type == CollisionObject.PRISM) {
                Prism tempPrism;
                tempPrism = (Prism) tempSelected;
                for (int x = 0; x < 3; x++) {
                    if (tempPrism.slotsCheck[x] == 2) {
                        laserToAngle = tempPrism.slots[x];
                        break;
                    }
                }
            }
        }
    }

    public void killTemp() {
        tempObjectLoc[0] = -50;
        tempObjectLoc[1] = -50;
        tempHolder = null;
    }

    public void selectAt(int x, int y) {
        //A quick second tap on the selected object deletes it.
        if (System.currentTimeMillis() - lastTouch < 300 && x == lastTouchLoc[0] && y == lastTouchLoc[1] && tempSelected != null) {
            killCollObject(tempSelected);
            tempSelected = null;
        }
        else {
            //Find the object at the tapped square.
            Iterator<CollisionObject> iterator = ObjectArray.iterator();
            while (iterator.hasNext()) {
                CollisionObject object = iterator.next();
                if (object.yLoc == y && object.xLoc == x) {
                    if (object.type == CollisionObject.MIRROR || object.type == CollisionObject.PRISM) {
                        if (tempSelected == object && Integer.parseInt(preferences.getString("rListPref", "0")) == 0) {
                            toggleSelectedLaser();
                        }
                        else {
                            tempSelected = object;
                            calcLaserToAngle();
                        }
                    }
                    else {
                        laserToAngle = null;
                        tempSelected = null;
                    }
                    return;
                }
            }
        }
    }

    private void toggleSelectedLaser() {
        if (tempSelected != null) {
            if (tempSelected.type == CollisionObject.PRISM) {
                Prism tempSelectedPrism;
                tempSelectedPrism = (Prism) tempSelected;
                int outputCount = 0;

                for (int x = 0; x < 3; x++) {
                    if (tempSelectedPrism.slotsCheck[x] == 2) {
                        outputCount++;
                    }
                }

                if (outputCount == 1) {
                    for (int x = 0; x < 3; x++) {
                        if (tempSelectedPrism.slotsCheck[x] == 2) {
                            laserToAngle = tempSelectedPrism.slots[x];
                        }
                    }
                }
                else if (outputCount == 2) {
                    for (int x = 0; x < 3; x++) {
                        if (tempSelectedPrism.slotsCheck[x] == 2 && laserToAngle != tempSelectedPrism.slots[x]) {
                            laserToAngle = tempSelectedPrism.slots[x];
                            return;
                        }
                    }
                }
            }
        }

    }

    public void moveSelectTemp() {
        if (tempSelected != null) {
            tempHolder = tempSelected;
            killCollObject(tempSelected);
            tempSelected = null;

            if (tempHolder.type == CollisionObject.PRISM) {
                Prism tempHolderPrism;
                tempHolderPrism = (Prism) tempHolder;

                for (int x = 0; x < 3; x++) {
                    tempHolderPrism.slots[x] = null;
                    tempHolderPrism.slotsCheck[x] = 0;
                }
            }
            else if (tempHolder.type == CollisionObject.MIRROR) {
                Mirror tempHolderMirror;
                tempHolderMirror = (Mirror) tempHolder;
                tempHolderMirror.isActive = false;
                tempHolderMirror.laserIn = null;
                tempHolderMirror.laserOut = null;
            }


        }
    }

    public boolean isNearSelected(int x, int y) {
        if(tempSelected != null) {
            if ((x == tempSelected.xLoc + 1 || x == tempSelected.xLoc - 1 || x == tempSelected.xLoc)
                    && (y == tempSelected.yLoc + 1 || y == tempSelected.yLoc - 1 || y == tempSelected.yLoc)
                    && (y != tempSelected.yLoc || x != tempSelected.xLoc)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public void angleSetCoor(float x, float y) {
        int getObjectInMiddleX = gridXStart - gridSquareSize / 2;
        int getObjectInMiddleY = gridYStart - gridSquareSize / 2;
        initAngleX = x;
        initAngleY = y;

        if (tempSelected != null) {
            if (tempSelected.type == CollisionObject.PRISM) {
                Prism PrismObject;
                PrismObject = (Prism) tempSelected;

                ArrayList<LaserInstance> outputLasers = new ArrayList<LaserInstance>();
                int numOutputLasers = 0;

                for (int i = 0; i < 3; i++) {
                    if (PrismObject.slotsCheck[i] == 2) {
                        outputLasers.add(PrismObject.slots[i]);
                        numOutputLasers++;
                    }
                }

                if (numOutputLasers == 1) {
                    laserToAngle = outputLasers.get(0);
                }
                else if (numOutputLasers == 2) {
                    //Touch point relative to the selected object.
                    double x2 = x - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
                    double y2 = -1 * (y - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

                    double distance = 0;

                    for(LaserInstance i: outputLasers) {
                        if(i!= null) {
                            double x1 = (i.endX * gridSquareSize) + 1 - gridSquareSize / 2 - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
                            double y1 = ((i.endY * gridSquareSize) + 1 - gridSquareSize / 2 - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY)) * -1;

                            double angle = Math.acos(((x1 * x2) + (y1 * y2)) / (Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2)));
                            angle = (180 * angle / Math.PI);

                            if(distance != 0) {
                                if(Math.abs(angle) < distance) {
                                    laserToAngle = i;
                                }
                            }
                            else {
                                distance = Math.abs(angle);
                                laserToAngle = i;
                            }
                        }
                    }
                }
                if(laserToAngle != null) {
                    if (laserToAngle.angle == PrismObject.storedAngles[1][0]) {
                        storedAngleSlot = 1;
                        secondStoredAngleSlot = 2;
                    } else {
                        storedAngleSlot = 2;
                        secondStoredAngleSlot = 1;
                    }
                }
            }
        }
    }

    public void rotateAngle(float x, float y) {
        int getObjectInMiddleX = gridXStart - gridSquareSize / 2;
        int getObjectInMiddleY = gridYStart - gridSquareSize / 2;

        if (tempSelected != null) {
            //previous touch location
            double x1 = initAngleX - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
            double y1 = -1 * (initAngleY - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

            //new location
            double x2 = x - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
            double y2 = -1 * (y - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

            double angle = Math.atan2(y1, x1) - Math.atan2(y2, x2);
            angle = (180 * angle / Math.PI);

            if (angle < -180) {
                angle += 360;
            }
            if (angle > 180) {
                angle -= 360;
            }

            if (tempSelected.type == CollisionObject.MIRROR && canRotateAngle) {
                double nextStep;
                nextStep = -22.5;
                Mirror tempMirror = (Mirror) tempSelected;

                ArrayList<Prism> tempParentPrisms = new ArrayList<Prism>();

                for (LaserInstance l : LaserArray) {
                    if (l.child == tempMirror) {
                        tempParentPrisms = l.parentPrisms;
                        tempPrismStack.addAll(tempParentPrisms);
                    }
                }

                if (Math.abs(angle) > Math.abs(nextStep / rotationSensitivity)) {
                    if (angle < 0) {
                        nextStep *= -1;
                    }

                    int xLoc = tempMirror.xLoc;
                    int yLoc = tempMirror.yLoc;
                    double oldAngle = tempMirror.angle;


                    initAngleX = x;
                    initAngleY = y;

                    killCollObject(tempMirror);

                    tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(oldAngle + nextStep));
                    curMirror++;

                    if (preferences.getBoolean("Sound", true)) {
                        SoundManager.playSound(1, 1);
                    }
                }

                if (tempParentPrisms.size() != 0) {
                    tempPrismStack.removeAll(tempParentPrisms);
                }
            } else if (tempSelected.type == CollisionObject.PRISM && laserToAngle != null && canRotateAngle) {
                //is a Prism and there is a laser to angle.
                double nextStep;
                nextStep = -45.0;
                Prism tempPrism;
                tempPrism = (Prism) tempSelected;


                if (Math.abs(angle) > Math.abs(nextStep / rotationSensitivity)) {
                    //Step the chosen output laser, unless it would land on another laser of this prism.

                    if (angle < 0) {
                        nextStep *= -1;
                    }

                    int xLoc = tempPrism.xLoc;
                    int yLoc = tempPrism.yLoc;
                    double oldAngle = laserToAngle.angle;
                    int color = laserToAngle.getColor();
                    int slot = 3;
                    boolean validAngle = true;

                    initAngleX = x;
                    initAngleY = y;

                    for (int i = 0; i < 3; i++) {
                        //Outputs
                        if (tempPrism.slotsCheck[i] == 2) {
                            if (tempPrism.slots[i] == laserToAngle) {
                                //Tells which original slot we passed. Note: this is gathering the laser to edit.
                                slot = i;
                            } else if (CalcTools.angleCorrect(angleSteps * nextStep + oldAngle) == tempPrism.slots[i].angle) {
                                validAngle = false;
                            }
                        }
                        //Inputs
                        else if (tempPrism.slotsCheck[i] == 1) {
                            if (CalcTools.angleCorrect(angleSteps * nextStep + oldAngle) == CalcTools.angleCorrect(tempPrism.slots[i].angle + 180)) {
                                validAngle = false;
                            }
                        }
                    }

                    if (slot != 3 && tempPrism.slotsCheck[0] != 0) {
                        if (validAngle) {
                            tempPrismStack.add(tempPrism);
                            LaserInstance laserToKill = laserToAngle;

                            if (preferences.getBoolean("Sound", true)) {
                                SoundManager.playSound(1, 1);
                            }

                            if ((tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[1] == 1) || (tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[2] == 1) || (tempPrism.slotsCheck[1] == 1 && tempPrism.slotsCheck[2] == 1)) {
                                tempPrism.storedSingleAngle = (int) CalcTools.angleCorrect(angleSteps * nextStep + oldAngle);
                            } else {
                                tempPrism.storedAngles[storedAngleSlot][0] = (int) CalcTools.angleCorrect(angleSteps * nextStep + oldAngle);
                                tempPrism.storedAngles[storedAngleSlot][1] = color;

                                if (slot == 0) {
                                    if (tempPrism.slotsCheck[1] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[1].angle;
                                    } else if (tempPrism.slotsCheck[2] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[2].angle;
                                    }
                                } else if (slot == 1) {
                                    if (tempPrism.slotsCheck[0] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[0].angle;
                                    } else if (tempPrism.slotsCheck[2] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[2].angle;
                                    }
                                } else if (slot == 2) {
                                    if (tempPrism.slotsCheck[0] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[0].angle;
                                    } else if (tempPrism.slotsCheck[1] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[1].angle;
                                    }
                                }
                            }

                            ArrayList<Door> newDoorPassed = (ArrayList<Door>) laserToAngle.passedDoors.clone();
                            newDoorPassed.removeAll(laserToAngle.induvidualPassedDoors);

                            LaserInstance tempLaser = new LaserInstance(xLoc, yLoc, CalcTools.angleCorrect(angleSteps * nextStep + oldAngle), color, (ArrayList<Prism>) laserToAngle.parentPrisms.clone(), newDoorPassed);
                            LaserArray.add(tempLaser);

                            tempPrism.slots[slot] = tempLaser;
                            laserCalcCollision(tempLaser, true);
                            laserToAngle = tempPrism.slots[slot];
                            previousLaserToAngle = laserToAngle;

                            killLaserInstance(laserToKill);

                            angleSteps = 1;
                            tempPrismStack.remove(tempPrism);
                        }
                        else {
                            angleSteps++;
                        }
                    }
                }
            }
        }
    }

	//Single method called by the LevelActivity to load the stored string of puzzle data
	private void loadLevel(int levelNum) {
		boolean alwaysNewSolution = false;
		boolean promptSolutionName = false;
		boolean loadSolution = false;
		String[] objectsToPlace = null;

		if (Integer.parseInt(preferences.getString("levelLoadStyle","1")) == 1) alwaysNewSolution = false;
		else alwaysNewSolution = true;

		promptSolutionName = preferences.getBoolean("namePrompt", false);

		if (viewSolutionOnly) {
			objectsToPlace = (viewSolutionData).split("\\;");
			loadSolution = true;
		} else if (forceNew) {
			if (promptSolutionName) {
				newSolutionDiag = new AlertDialog.Builder(this.getContext());
				newSolutionDiag.setTitle("New Solution");
				newSolutionDiag.setMessage("Enter Solution Name");

				final EditText input = new EditText(this.getContext());
				input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				newSolutionDiag.setView(input);

				newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
					}
				});
				newSolutionDiag.show();
			} else {
				solutionID = LevelView.this.dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
			}
		} else if (solutionID == -1) {
			if (alwaysNewSolution) {
				if (promptSolutionName) {
					newSolutionDiag = new AlertDialog.Builder(this.getContext());
					newSolutionDiag.setTitle("New Solution");
					newSolutionDiag.setMessage("Enter Solution Name");

					final EditText input = new EditText(this.getContext());
					input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					newSolutionDiag.setView(input);
					
					newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText();
							solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
						}
					});
					newSolutionDiag.show();
				} else {
					solutionID = LevelView.this.dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				}
				
			} else if (dbadapter.solutionExists(levelNum)) {
				//if a new solution is not forced and a solution already exists, load it
				try {
				String[] solutionData = dbadapter.loadSolution(levelNumPassed, -1);
				objectsToPlace = (solutionData[0]).split("\\;");
				solutionID = Integer.parseInt(solutionData[1]);
				loadSolution = true;
				} catch (CursorIndexOutOfBoundsException e) {
					if (promptSolutionName) {
						newSolutionDiag = new AlertDialog.Builder(this.getContext());
						newSolutionDiag.setTitle("New Solution");
						newSolutionDiag.setMessage("Enter Solution Name");

						final EditText input = new EditText(this.getContext());
						input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
						newSolutionDiag.setView(input);

						newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Editable value = input.getText();
								solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
							}
						});
						newSolutionDiag.show();
					} else {
						solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					}
				}
			} else {
				if (promptSolutionName) {
					newSolutionDiag = new AlertDialog.Builder(this.getContext());
					newSolutionDiag.setTitle("New Solution");
					newSolutionDiag.setMessage("Enter Solution Name");

					final EditText input = new EditText(this.getContext());
					input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					newSolutionDiag.setView(input);

					newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText();
							solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
						}
					});
					newSolutionDiag.show();
				} else {
					solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				}
			}
		} else {
			String[] solutionData = dbadapter.loadSolution(levelNumPassed, solutionID);
			objectsToPlace = (solutionData[0]).split("\\;");
			loadSolution = true;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(LAST_PLAYED, levelNum);
		editor.commit();

		String levelData = loadStringFromFile("level" + levelNum);
		String[] levelArray = (levelData).split("\\;");
		String[] objectArray = (levelArray[0]).split("\\,");

		maxMirror = Integer.parseInt(objectArray[0]);
		maxPrism = Integer.parseInt(objectArray[1]);

		for (int i = 1; i < levelArray.length; i++) {

			objectArray = (levelArray[i]).split("\\,");
			int objectNumber = 0;

			try {
				objectNumber = Integer.parseInt(objectArray[2]);
			} catch (NumberFormatException e) {}

			if (objectArray[2].equals("wall") || objectNumber == CollisionObject.WALL) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				newWall(x,y);

			} else if (objectArray[2].equals("laser") || objectNumber == CollisionObject.EMITTER) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);

				double angle = Double.valueOf(objectArray[3]);
				int color = Integer.parseInt(objectArray[4]);
				newEmitter(x, y, color, angle);

			} else if (objectArray[2].equals("checkpoint") || objectNumber == CollisionObject.CHECKPOINT) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				int color = Integer.parseInt(objectArray[4]);
				newCheckpoint(x, y, color);

			} else if (objectArray[2].equals("switch") || objectNumber == CollisionObject.SWITCH) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				int color = Integer.parseInt(objectArray[4]);
				newSwitch(x, y, color);

			} else if (objectArray[2].equals("door") || objectNumber == CollisionObject.DOOR) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				int color = Integer.parseInt(objectArray[4]);
				newDoor(x, y, color, false);

			} else if (objectArray[2].equals("portal") || objectNumber == CollisionObject.PORTAL) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				newPortal(x, y);

			}
		}

		for (CollisionObject object : SwitchArray) {
			Switch switchObject = (Switch) object;
			toggleSwitchOn(switchObject);
			switchObject.setLockedTo(true);
		}

		if (!isReset && loadSolution) {

			for (final String objectString : objectsToPlace) {
				String[] objectSplit = objectString.split("\\,");
				int objectType = 2;
				try {
					objectType = Integer.parseInt(objectSplit[0]);
				} catch (NumberFormatException e) {}

				if (objectType == 0) { //prism
					try {
						CollisionObject tempObject = new Prism(Integer.parseInt(objectSplit[1]),
								Integer.parseInt(objectSplit[2]), 0);

						Prism tempPrism = (Prism) tempObject;
						boolean killOutput = false;
						if (objectSplit.length < 7) {
							tempPrism.storedSingleAngle = (int) Double.parseDouble(objectSplit[4]);
							killOutput = true;
							killOutputPrism = tempPrism;
						} else {
							tempPrism.storedAngles[1][0] = (int) Double.parseDouble(objectSplit[4]);
							tempPrism.storedAngles[1][1] = Integer.parseInt(objectSplit[3]);
							tempPrism.storedAngles[2][0] = (int) Double.parseDouble(objectSplit[6]);
							tempPrism.storedAngles[2][1] = Integer.parseInt(objectSplit[5]);
						}

						PrismArray.add(tempObject);
						ObjectArray.add(tempObject);

						orderPlaceArray.add(tempObject);

						laserSearch(tempObject, killOutput);

						curPrism++;
					} catch (ArrayIndexOutOfBoundsException e) {
						//incomplete prism entries are skipped
					}
				} else if (objectType == 1) { //mirrors
					newMirror(Integer.parseInt(objectSplit[1]),
							Integer.parseInt(objectSplit[2]), Double.parseDouble(objectSplit[3]));
					curMirror++;
				}
			}
		} else isReset = false;

		for (CollisionObject o : EmitterArray) {
			Emitter e = (Emitter) o;
			if (e.color != Emitter.EMPTY) {
				LaserInstance emitterLaser = new LaserInstance(e.xLoc, e.yLoc, e.angle, e.color,
						new ArrayList<>(), new ArrayList<>());
				LaserArray.add(emitterLaser);
				laserCalcCollision(emitterLaser, true);
				e.setChildLaser(emitterLaser);
			}
		}

		for (CollisionObject object : SwitchArray) {
			Switch switchObject = (Switch) object;
			switchObject.setLockedTo(false);
			checkSwitchStatus(object);
		}
	}

	//Clears all level data and loads the current level again
	public void reset() {

		ObjectArray.clear();
		PrismArray.clear();
		MirrorArray.clear();
		WallArray.clear();
		CheckpointArray.clear();
		LaserArray.clear();
		PortalArray.clear();
		DoorArray.clear();
		SwitchArray.clear();
		EmitterArray.clear();

		orderPlaceArray.clear();
		tempSelected = null;
		laserToAngle = null;
		levelBeaten = false;
		alreadyBeat = false;
		curPrism = 0;
		curMirror = 0;

		loadLevel(levelNumPassed);

		//checkpointWidth adjusts width of checkpoints as the level loads/reloads
		checkpointWidth = (int) ((check_holder.getWidth() - 40 * toolbarRatio) / CheckpointArray.size());

		tutorialInit();
	}

	//A get method to get the grid's X dimension
	public int getXDim() {
		return GRID_X_DIM;
	}

	//A get method to get the grid's Y dimension
	public int getYDim() {
		return GRID_Y_DIM;
	}

	//A get method to check whether the current level is beaten
	public boolean getLevelBeaten() {
		return levelBeaten;
	}

	public void loadNew() {

		levelNumber++;
		levelNumPassed++;
		solutionID = -1;

		levelSector = (int) Math.ceil((double) levelNumPassed / 20);
		levelNumber = levelNumber % 20;
		if (levelNumber == 0) levelNumber = 20;

		((LevelActivity) contextActivityReference).startLevelEvent(levelNumPassed);
		reset();

		canRotateAngle = true;
	}

	//This method helps determine whether the finger is hovering over the action buttons when
	//determining which type of manipulation to take place (whether a mirror or prism drag/drop,
	//a mirror rotation, or a button press).
	public boolean buttonIsCovered(int x) {
		return (tempSelected != null && tempSelected.yLoc == GRID_Y_DIM &&
				x >= tempSelected.xLoc * gridSquareSize - gridSquareSize*2 + gridXStart 
				&& x <= tempSelected.xLoc * gridSquareSize + gridSquareSize + gridXStart);
	}

	private String loadStringFromFile(String fileName) {
		AssetManager assets = this.getContext().getAssets();

		InputStream stream = null;
		try {
			stream = assets.open(fileName);
		} catch (IOException e1) {
			Log.e("Refraction", e1.getMessage());}

		ByteArrayOutputStream my_stringBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while((len=stream.read(buffer))!=-1)
			{
				my_stringBuffer.write(buffer, 0, len);
			}
			my_stringBuffer.close();
			stream.close();
		} catch (IOException e) {Log.e("Refraction", e.getMessage());}
		return my_stringBuffer.toString();
	}

	private void tutorialInit() {

		AssetManager assets = this.getContext().getAssets();
		hasTutorial = false;
		String path = "tutorials";
		currentHelpImageIndex =0;
		try {
			String[] assetList = assets.list(path);
			for(String asset : assetList) {
				if (asset.equals("level" + levelNumPassed + ".tut")) {
					hasTutorial = true;
					if (!alreadyBeat && tutorialPrefsOn) {
						displayTutorialOverlay = true;
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			hasTutorial = false;
		}

		if (hasTutorial && tutorialPrefsOn) {

			String[] tutorialArray = loadStringFromFile(path + "/level" + levelNumPassed + ".tut").split("\\;");
			tutorialImage = new Bitmap[tutorialArray.length];
			for (int i = 0; i < tutorialArray.length; i++) {
				try {
					InputStream stream = assets.open(path + "/" + tutorialArray[i]);
					tutorialImage[i] = BitmapFactory.decodeStream(stream);
					tutorialImage[i] = CalcTools.scaleBitmap(gridRatio, tutorialImage[i]);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void tutorialDraw(Canvas screen) {

		int imageWidth = tutorialImage[0].getWidth();
		int imageHeight = tutorialImage[0].getHeight();

		int imageX = (screenWidth/2) - (imageWidth/2);
		int imageY = (screenHeight/2) - (imageHeight/2);

		paint.setAlpha(200);

		screen.drawBitmap(menuOverlayBackground, orig, newRect, paint);

		paint.setAlpha(235);

		screen.drawBitmap(helpTitle, getWidth()/2 - helpTitle.getWidth()/2, gridYStart, paint);

		screen.drawText(currentHelpImageIndex + 1 + "/" + tutorialImage.length, getWidth()/2 - 15*toolbarRatio, gridYStart + (getHeight() - gridYStart)/7*1.5f, paint);

		screen.drawBitmap(tutorialImage[currentHelpImageIndex], getWidth()/2 - tutorialImage[currentHelpImageIndex].getWidth()/2, gridYStart + (getHeight() - gridYStart)/7*2f, paint);

		screen.drawBitmap(helpBackButton, getWidth()/2 - helpBackButton.getWidth()/2, getHeight() - helpBackButton.getHeight(), paint);

		if (!canIncrementHelpImageIndex()) paint.setAlpha(128);
		screen.drawBitmap(helpNextButton, getWidth() - helpNextButton.getWidth(), gridYStart + (getHeight() - gridYStart)/7*3f, paint);

		if (!canDecrementHelpImageIndex()) paint.setAlpha(128);
		else paint.setAlpha(235);

		screen.drawBitmap(helpPreviousButton, 0, gridYStart + (getHeight() - gridYStart)/7*3f, paint);

		paint.setAlpha(255);
	}

	public boolean canIncrementHelpImageIndex() {
		return currentHelpImageIndex < tutorialImage.length - 1;
	}

	public boolean canDecrementHelpImageIndex() {
		return currentHelpImageIndex > 0;
	}

	public void incrementHelpImageIndex() {
		currentHelpImageIndex++;
	}

	public void decrementHelpImageIndex() {
		currentHelpImageIndex--;
	}

	/**
	 * If tempSelected is a mirror, rotates the selected mirror by 22.5 degrees
	 * in the direction requested and increments curMirror.
	 * 
	 * If tempSelected is a prism, rotates the output laserToAngle of the
	 * selected prism by 45 degrees in the direction requested, skipping
	 * angles that would lie on an input or on another output.
	 * The new angle is stored in the prism, and the collision of the laser
	 * created by this rotation is calculated.
	 * @param direction {@link int} representing direction of rotation.
	 */
	private void rotateOutput(int direction)
	{
		double nextStep;
		int xLoc, yLoc, outputCount;
		if(tempSelected.type == CollisionObject.MIRROR && canRotateAngle)
		{
			nextStep = 22.5*direction;
			Mirror tempMirror = (Mirror)tempSelected;

			xLoc = tempMirror.xLoc;
			yLoc = tempMirror.yLoc;
			double newAngle = tempMirror.angle;

			killCollObject(tempMirror);
			tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(newAngle+nextStep));
			curMirror++;
			if(preferences.getBoolean("Sound", true))
			{
				SoundManager.playSound(1, 1);
			}
		}
		//Prism
		else if(tempSelected.type == CollisionObject.PRISM && laserToAngle != null && canRotateAngle)
		{

			//If there is not a laser active, rotating prism is not allowed
			nextStep = 45*direction;
			Prism tempPrism = (Prism) tempSelected;
			boolean validAngle=true;
			xLoc = tempPrism.xLoc;
			yLoc = tempPrism.yLoc;
			int color = laserToAngle.getColor();
			double newAngle, oldAngle = laserToAngle.angle;
			LaserInstance killThisLaser = laserToAngle;
			ArrayList<Prism> tempArrayPrism = (ArrayList<Prism>) laserToAngle.parentPrisms.clone();
			ArrayList<Door> tempArrayDoor = (ArrayList<Door>) laserToAngle.passedDoors.clone();
			tempArrayDoor.removeAll(laserToAngle.induvidualPassedDoors);
			newAngle = CalcTools.angleCorrect(oldAngle+nextStep);

			outputCount = 0;
			int otherCurSlot = 0;
			int curSlot = 0;



			//Adding and finding valid slots
			for(int i = 0; i < 3; i++)
			{
				if(tempPrism.slotsCheck[i] == 2)
				{
					if(tempPrism.slots[i] == laserToAngle)
					{
						curSlot = i;
					}
					else
					{
						otherCurSlot = i;
					}
					outputCount++;
				}
			}
			while(validAngle)
			{
				validAngle = false;
				//Checking all valid inputs for collisions
				for(int x = 0; x < 3; x++)
				{
					if(tempPrism.slotsCheck[x] == 1)
					{
						//In an input
						if(tempPrism.slots[x].angle == CalcTools.angleCorrect(newAngle+180))
						{
							//A collision with a piped in laser
							validAngle = true;
						}

					}
					else if(tempPrism.slotsCheck[x] == 2)
					{
						//In an output
						if(tempPrism.slots[x].angle == newAngle)
						{
							validAngle = true;	
						}
					}
				}
				if(validAngle)
				{
					newAngle = CalcTools.angleCorrect(newAngle+nextStep);
				}
			}
			if(outputCount == 1)
			{
				tempPrism.storedSingleAngle = (int) newAngle;
			}
			else if(outputCount == 2)
			{
				if(tempPrism.storedAngles[1][0] == 361 || (oldAngle == tempPrism.storedAngles[1][0] && color == tempPrism.storedAngles[1][1]))
				{
					tempPrism.storedAngles[1][0] = (int) newAngle;
					tempPrism.storedAngles[1][1] = color;

					tempPrism.storedAngles[2][0] = (int)tempPrism.slots[otherCurSlot].angle;
					tempPrism.storedAngles[2][1] = tempPrism.slots[otherCurSlot].getColor();

				}
				else if(tempPrism.storedAngles[2][0] == 361 || (oldAngle == tempPrism.storedAngles[2][0] && color == tempPrism.storedAngles[2][1]))
				{
					tempPrism.storedAngles[2][0] = (int) newAngle;
					tempPrism.storedAngles[2][1] = color;

					tempPrism.storedAngles[1][0] = (int)tempPrism.slots[otherCurSlot].angle;
					tempPrism.storedAngles[1][1] = tempPrism.slots[otherCurSlot].getColor();
				}
			}
			LaserInstance newLaser = new LaserInstance(xLoc, yLoc, newAngle, color, tempArrayPrism, tempArrayDoor);
			LaserArray.add(newLaser);

			tempPrism.slots[curSlot] = newLaser;
			laserCalcCollision(newLaser, true);

			laserToAngle = tempPrism.slots[curSlot];
			previousLaserToAngle = laserToAngle;
			killLaserInstance(killThisLaser);
			if(preferences.getBoolean("Sound", true))
			{
				SoundManager.playSound(1, 1);
			}

		}
	}

	/**
	 * Calculates and returns the total distance of all active lasers as ints.
	 * Rounds the result to the nearest integer.
	 * Used with data base storage.
	 * @return {@link int}
	 */
	private int laserDistance()
	{
		double distanceD = 0;
		for(LaserInstance l: LaserArray)
		{
			distanceD += Math.sqrt(Math.pow((l.startX - l.endX),2) +
					Math.pow((l.startY - l.endY),2));
		}
		return (int) Math.round(distanceD);
	}

	/**
	 * Checks whether a switch is on or off.
	 * If a laser that terminates at the
	 * switch is the same color, it is on, and the switch is toggled on.
	 * If not, the switch is off.
	 * @param object {@link Switch} being checked.
	 */
	public void checkSwitchStatus(CollisionObject object)
	{
		boolean intersect = false;
		Switch s = (Switch) object;
		if(s.isUnlocked())
		{
			for(LaserInstance l: LaserArray)
			{
				if(l.child == s)
				{
					if(l.getColor() == s.getColor())
					{
						toggleSwitchOn(s,l);
						intersect = true;
						break;
					}
				}
			}
			if(!intersect)
			{
				toggleSwitchOff(s);
			}
		}
	}

	/**
	 * Toggles on switch s, passes on laser l.
	 * @param s {@link Switch} being toggled.
	 * @param l {@link LaserInstance} used in toggling.
	 */
	private void toggleSwitchOn(Switch s, LaserInstance l)
	{
		if(s.isUnlocked())
		{
			s.toggleOn(l);
			openDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles on switch s.
	 * @param s {@link Switch} being toggled.
	 */
	private void toggleSwitchOn(Switch s)
	{
		if(s.isUnlocked())
		{
			s.toggleOn();
			openDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles switch s to the off setting.
	 * @param s {@link Switch} being toggled.
	 */
	private void toggleSwitchOff(Switch s)
	{
		if(s.isUnlocked())
		{
			s.toggleOff();
			closeDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles all doors of color 'color' from closed to open.
	 * @param color {@link int} of color of doors to toggle.
	 */
	private void openDoorsOfColor(int color)
	{
		for(CollisionObject object: DoorArray)
		{
			Door d = (Door) object;
			if(d.getColor() == color)
			{
				toggleDoorOpen(d);
			}
		}
	}
	
	/**
	 * Toggles all doors of color 'color' from open to closed.
	 * @param color {@link int} of color of doors to toggle.
	 */
	private void closeDoorsOfColor(int color)
	{
		for(CollisionObject object: DoorArray)
		{
			Door d = (Door) object;
			if(d.getColor() == color)
			{
				toggleDoorClosed(d);
			}
		}
	}
	
	/**
	 * Toggles door d from close to open.
	 * Removes the door from the {@link ObjectArray}.
	 * Recalculates the collisions of the input laser.
	 * @param d {@link Door} being toggled open.
	 */
	private void toggleDoorOpen(Door d)
	{
		if(d.isUnlocked())
		{
			ObjectArray.remove(d);
			d.setOpenTo(true);
			if(d.inLaser != null)
			{
				laserCalcCollision(d.inLaser,true);
			}
		}
	}
	
	/**
	 * Toggles door d from open to closed.
	 * Adds the door back to {@link ObjectArray}.
	 * Removes a prism or mirror placed at the door's location (if any)
	 * and recalculates the lasers hitting the door.
	 * @param d {@link Door} being toggled closed.
	 */
	private void toggleDoorClosed(Door d)
	{
		if(d.isUnlocked())
		{
			boolean killObject = false;
			CollisionObject tempObject = new Dummy();
			ObjectArray.add(d);
			d.setOpenTo(false);
			for(CollisionObject o: PrismArray)
			{
				if(o.xLoc == d.xLoc && o.yLoc == d.yLoc)
				{
					tempObject = o;
					killObject = true;
					break;
				}
			}
			if(!killObject)
			{
				for(CollisionObject o: MirrorArray)
				{
					if(o.xLoc == d.xLoc && o.yLoc == d.yLoc)
					{							
						tempObject = o;
						killObject = true;
						break;
					}
				}
			}
			if(killObject)
			{
				killCollObject(tempObject);
				if(tempSelected == tempObject)
				{
					tempSelected = null;
				}
			}
			laserSearch(d,false);
		}
	}

	/**
	 * Activates reactor r to color 'color' and fires a laser from it.
	 * @param r {@link Emitter} being changed to color 'color'
	 * @param color {@link int} representing color which r is changed to. 
	 */
	private void activateReactor(Emitter r,int color)
	{
		r.color = color;
		LaserInstance tempLaser = new LaserInstance(r.xLoc, r.yLoc, r.angle,
				r.color, new ArrayList<Prism> (), new ArrayList<Door> ());
		LaserArray.add(tempLaser);
		laserCalcCollision(tempLaser,true);
	}

	/**
	 * Checks whether the user has color blindness on,
	 * and if so, then finds the object pressed by the user.
	 * If an object is found, the color of the object is Toasted
	 * to the user.
	 * If no object is found, the color of a laser passing through
	 * the touched location is Toasted instead.
	 */
	public void promptColorBlind()
	{
		if(preferences.getBoolean("longPressDesc", false))
		{	
			Toast identify;
			CollisionObject tempObject = null;
			boolean objectFound = false;
			for(CollisionObject o: DoorArray)
			{
				if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
				{							
					tempObject = o;
					objectFound = true;
					break;
				}
			}
			if(!objectFound)
			{
				for(CollisionObject o: SwitchArray)
				{
					if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
					{							
						tempObject = o;
						objectFound = true;
						break;
					}
				}
			}
			if(!objectFound)
			{
				for(CollisionObject o: CheckpointArray)
				{
					if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
					{							
						tempObject = o;
						objectFound = true;
						break;
					}
				}
			}
			//If the laser is not on an object.
			int cX, cY;
			cX = (int) lastTouchLoc[0]; cY = (int) lastTouchLoc[1];
			int endX, endY;
			int lSlope;
			LaserInstance displayLaser = null;
			if(tempObject == null)
			{
				for(LaserInstance l: LaserArray)
				{
					endX = l.endX; endY = l.endY;	
					if(l.startX != l.endX)
					{
						lSlope = (((-1*(endY - l.startY))/(endX - l.startX)));

						//Defines bounds and checks if point in bounds of line.
						if((cY - l.startY)*-1 == (cX - l.startX)*lSlope)
						{
							if(CalcTools.inBetween(cX, l.startX, endX) && CalcTools.inBetween(cY, l.startY, endY))
							{
								displayLaser = l;
								break;
							}
						}
					}
					else
					{

						if(cX == l.startX)
						{
							if(CalcTools.inBetween(cY, l.startY, endY))
							{
								displayLaser = l;
								break;
							}
						}
					}
				}
			}
			if(tempObject != null)
			{
				if(tempObject.type == CollisionObject.DOOR)
				{
					Door d = (Door) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(d.getColor())+" Door", Toast.LENGTH_SHORT);
					identify.show();
				}
				else if(tempObject.type == CollisionObject.SWITCH)
				{
					Switch s = (Switch) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(s.getColor())+" Switch", Toast.LENGTH_SHORT);
					identify.show();
				}
				else if(tempObject.type == CollisionObject.CHECKPOINT)
				{
					Checkpoint c = (Checkpoint) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(c.color)+" Checkpoint", Toast.LENGTH_SHORT);
					identify.show();
				}
			}
			else if(displayLaser != null)
			{
				identify = Toast.makeText(this.getContext(), CalcTools.colorMap(displayLaser.getColor())+" Laser", Toast.LENGTH_SHORT);
				identify.show();
			}			
		}
	}

	/**
	 * Unless only a solution is being viewed, stores the placed prisms
	 * (with their output colors and angles) and mirrors, in the order
	 * they were placed, as a String in the database.
	 */
	public void storeSolution()
	{
		if(!this.viewSolutionOnly)
		{
			String solutionString = "";
			for(CollisionObject c: orderPlaceArray)
			{
				if(c.type == CollisionObject.PRISM)
				{

					Prism p = (Prism) c;
					solutionString = solutionString+
							"0"+","+p.xLoc+","+p.yLoc;
					for(int i = 0; i < 3; i++)
					{
						if(p.slotsCheck[i] == 2 && p.slots[i] != null)
						{
							solutionString = solutionString+","+p.slots[i].getColor()+","+p.slots[i].angle;
						}
					}
				}
				else if(c.type == CollisionObject.MIRROR)
				{
					Mirror m = (Mirror) c; 
					solutionString = solutionString+"1"+
							","+m.xLoc+","+m.yLoc+","+m.angle;
				}
				solutionString = solutionString+";";
			}

			int isLevelbeat;
			if(levelBeaten || alreadyBeat)
				isLevelbeat = 1;
			else
				isLevelbeat = 0;
			dbadapter.setSolution(solutionString, solutionID, levelNumPassed, curMirror+curPrism, laserDistance(), isLevelbeat);
		}
	}

	/**
	 * Rotates all of the icons, based on the new requested orientation.
	 * @param newOrientation
	 */
	public void setOrientation(int newOrientation)
	{
		if(newOrientation!=currentOrientation) {

			// Rotate all of the button icons.
			if(landscapeMode) {
				int rotateAmount = newOrientation - currentOrientation;
				rotate_right = CalcTools.rotateBitmap(rotateAmount, rotate_right);
				rotate_left = CalcTools.rotateBitmap(rotateAmount, rotate_left);
				toggle = CalcTools.rotateBitmap(rotateAmount, toggle);
				questionMark = CalcTools.rotateBitmap(rotateAmount, questionMark);
				deleteButton = CalcTools.rotateBitmap(rotateAmount, deleteButton);
				prismButton = CalcTools.rotateBitmap(rotateAmount, prismButton);
				mirrorButton = CalcTools.rotateBitmap(rotateAmount, mirrorButton);
				prismLockButton[0] = CalcTools.rotateBitmap(rotateAmount, prismLockButton[0]);
				prismLockButton[1] = CalcTools.rotateBitmap(rotateAmount, prismLockButton[1]);

				this.currentOrientation = newOrientation;
			}

		}

	}
}
