package com.syvinix.refraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import java.text.NumberFormat;

/**
 * A custom View for a single level. The constructor reads the user preferences, decodes every
 * bitmap the level draws and builds the dialogs, so a new instance reflects any settings changed
 * since the last one.
 */
public class LevelView extends View {

    // Version information
    boolean isFullVersion = false;

    // Game states
    private boolean isReset = false;
    private boolean forceNew = false;

    private boolean tutorialPrefsOn = true;

    private int[] tempObjectLoc = new int[2];

    /**
     * The colour-indexed arrays below all have seven slots, indexed by colour. Slots 1, 3 and 6
     * are always blue, red and purple. Slots 2, 4 and 5 depend on the colour style chosen in the
     * constructor. Slot 0 (white) is filled only for lasers, laser ends, direction arrows and
     * glows. For the other arrays slot 0 stays null.
     */
    private Bitmap[] laserBitmaps = new Bitmap[7];
    /**
     * Indexed [colour][end]. The end index is the second dimension here, unlike directionArrow.
     */
    private Bitmap[][] laserEnds = new Bitmap[7][2];
    private Bitmap[] emitter = new Bitmap[7];
    private Bitmap[] checkBitmaps = new Bitmap[7];
    private Bitmap[] switchBitmaps = new Bitmap[7];
    private Bitmap[] markedCheckpoint = new Bitmap[7];
    /**
     * Indexed [size][colour], which is the reverse order of laserEnds. Size 0 is the small arrow
     * and size 1 is the full-size arrow.
     */
    private Bitmap[][] directionArrow = new Bitmap[2][7];
    private Bitmap[] coloredGlow = new Bitmap[7];
    private Bitmap[] doors = new Bitmap[7];

    /**
     * Index 0 is the unlocked image and index 1 is the locked image.
     */
    private Bitmap[] prismLock = new Bitmap[2];
    /**
     * The order is the reverse of prismLock: index 0 is the lock button and index 1 is the unlock
     * button.
     */
    private Bitmap[] prismLockButton = new Bitmap[2];

    // Paint and graphics variables
    private boolean initialize = true;
    private int wh_angle = 0;
    private Paint fadedPaint;
    private Paint laserpaint;

    // Data handling booleans and variables
    private String viewSolutionData;
    private boolean viewSolutionOnly;
    int solutionID;
    private int currentHelpImageIndex;

    int currentOrientation;

    DBAdapter dbadapter;
    NumberFormat twoDigits;

    // Shared preference fields
    private int levelNumber;
    /**
     * Holds the global level number as passed in. levelNumber is reduced to its position within
     * the sector, from 1 to 20.
     */
    int levelNumPassed;
    int levelSector;
    private SharedPreferences preferences;
    private float rotationSensitivity;
    private boolean rotateButtonsOn;
    private boolean forceTopToolbar;
    private boolean landscapeMode;

    public boolean tapToToggleLaser;
    private boolean drawStars;

    final Activity myActivity;
    Context contextActivityReference;

    // Multimedia
    private Paint paint;
    private Typeface xirod;

    // Bitmaps
    private Bitmap prism;
    private Bitmap mirrorGlow;
    private Bitmap wall;
    private Bitmap mirrorBit;
    private Bitmap overlay;
    private Bitmap redoverlay;
    private Bitmap triangleEmitter;
    private Bitmap deleteButton;
    private Bitmap prismButton;
    private Bitmap mirrorButton;
    private Bitmap toggle;
    private Bitmap rotate_right;
    private Bitmap rotate_left;
    private Bitmap wormholeBase;
    private Bitmap wormholeRing;
    private Bitmap wormholeTop;
    private Bitmap menuButton;
    private Bitmap check_holder;
    private Bitmap helpTitle;
    private Bitmap helpNextButton;
    private Bitmap helpPreviousButton;
    private Bitmap helpBackButton;
    private Bitmap questionMark;
    private Bitmap starBack, starMid, starFore;
    private Bitmap titleBG;
    private Bitmap toolsetBG;

    // Dialog boxes
    AlertDialog.Builder resetDialog;
    private AlertDialog.Builder newSolutionDiag;
    private AlertDialog.Builder sectorUnlock;

    /**
     * levelNumberPassed is a global, 1-based level number; the sector and the in-sector level are
     * derived from it. solutionData and viewOnly are kept for solution viewing.
     */
    public LevelView(Context context, int levelNumberPassed, Activity myActivity, int solutionID, boolean forceNew, boolean viewOnly, String solutionData) {
        super(context);

        // Only an exact match with "Full" enables the full version. Any other value leaves
        // isFullVersion false.
        if(context.getString(R.string.version).equals("Full")) {
            isFullVersion = true;
        }


        // Used for solution viewing
        viewSolutionData = solutionData;
        viewSolutionOnly = viewOnly;
        this.forceNew = forceNew;
        this.solutionID = solutionID;
        currentHelpImageIndex = 0;
        currentOrientation = 0;

        dbadapter = new DBAdapter(getContext());

        // Pads whole numbers to at least two digits, so 5 formats as "05".
        // NumberFormat.getInstance uses the default locale.
        twoDigits = NumberFormat.getInstance();
        twoDigits.setMinimumIntegerDigits(2);
        levelNumber = levelNumberPassed;
        levelNumPassed = levelNumberPassed;
        // There are twenty levels per sector. Level 45 gives ceil(2.25) = sector 3 and 45 % 20 =
        // level 5. Level 40 gives sector 2.
        levelSector = (int)Math.ceil(levelNumber / 20.0);
        levelNumber = levelNumber % 20;
        // Multiples of 20 leave a remainder of 0. They map to the last level of their sector, so
        // level 40 becomes level 20 of sector 2, not level 0.
        if(levelNumber == 0) {
            levelNumber = 20;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string. A value that is not an integer throws
        // NumberFormatException here. It is halved as a float, so the default "3" gives a
        // sensitivity of 1.5.
        rotationSensitivity = Integer.parseInt(preferences.getString("listPref", "3"));
        rotationSensitivity = rotationSensitivity / 2;
        tutorialPrefsOn = preferences.getBoolean("Hints", true);
        rotateButtonsOn = preferences.getBoolean("Rotate", true);
        forceTopToolbar = preferences.getBoolean("TopToolbar", false);
        landscapeMode = preferences.getBoolean("landscapeMode", true);

        // Only the value 0 selects tap-to-toggle. Every other number leaves it off.
        if(Integer.parseInt(preferences.getString("rListPref", "1")) == 0) {
            tapToToggleLaser = true;
        } else {
            tapToToggleLaser = false;
        }

        // setLayerType exists only from Honeycomb onward, so older devices read the Stars
        // preference without choosing a layer type. With stars on, the view draws in a software
        // layer; otherwise it uses a hardware layer.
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

        // The screen is kept on only when the screenLock preference is set. The default is off.
        setKeepScreenOn(preferences.getBoolean("screenLock", false));

        // myActivity is final and must be assigned before loadLevel runs.
        this.myActivity = myActivity;
        // loadLevel runs before contextActivityReference, the paints, the typeface and all bitmaps
        // are set, so at that point those fields are still null.
        loadLevel(levelNumberPassed);

        contextActivityReference = context;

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
        // Both ends decode the same resource but as two separate calls, so each slot holds its own
        // Bitmap object.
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

        // The star layers are decoded only when stars are enabled. Otherwise starBack, starMid and
        // starFore stay null, so any drawing of them has to be guarded by drawStars.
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
        // isReset is set before reset() is called, so reset() runs with the flag already true.
        resetDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                isReset = true;
                reset();
            }

        });
        // Cancel only closes the dialog and leaves the level and isReset as they were.
        resetDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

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

        sectorUnlock = new AlertDialog.Builder(getContext());
        sectorUnlock.setTitle("Sector Unlocked!");
        // The sector number is fixed into the message when the constructor runs. Level 20 (sector
        // 1) shows "You have unlocked Sector 2". The text does not follow any later change to
        // levelSector.
        sectorUnlock.setMessage("You have unlocked Sector " + (levelSector + 1));

        sectorUnlock.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
    }

}
