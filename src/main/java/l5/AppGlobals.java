/*
 * Holds static state shared by every game in the pack: the preferences and their editor, sound
 * switches, resource ids and lists of picture ids. No field is final, so each value is whatever
 * was last assigned. Fields read before they are set are 0 or null, except pieceDrawables and
 * iconDrawables, which start as empty lists. initResources sets only the ids written in its body.
 */
package l5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bradezo.car.pack.R;

/**
 * The pack's global store: preferences, resource ids and picture lists that Open and Start fill and
 * the games read.
 */
public class AppGlobals {
    /** States of a hexagon board cell. */
    public enum CellState {
        /**
         * Cell states of the hexagon board.
         */
        STATE_EMPTY, STATE_HAS_COLOR, STATE_TEMP_COLOR, STATE_NEED_ELIMINATE, GONE, INVISIBLE
    }

    public static String prefsName;
    public static SharedPreferences prefs;
    /**
     * RepeatMain.onDestroy writes the highest Repeat level through this editor and commits it.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static boolean soundOn, effectOn;
    public static Bitmap firstBitmap, secondBitmap;
    public static Activity mainActivity;

    /**
     * RepeatMain.setupBoard scales the two frame pictures to the cell height.
     */
    public static int frameCorrectRes, frameIncorrectRes, repeatRes, tipLayoutRes, tipImageId;
    public static Integer[] soundIds;
    /**
     * SokobanView decodes sokobanBackgroundRes, playerRes, targetRes, blockRes and itemRes when it
     * is built.
     */
    public static int previewRes, mcRes, repeatIconRes, p1Res, p2Res, background1Res, cardBackRes, itemRes,
            sokobanBackgroundRes, playerRes, targetRes, blockRes, im160Res;
    public static int buttonMemoryRes, buttonMatchRes, buttonRepeatRes, buttonMahjongRes, buttonPuzzleRes,
            buttonRotatePuzzleRes, buttonNPuzzleRes, buttonShapeRes, buttonRotateOnlyRes, buttonDotRes,
            buttonScratchRes, buttonAttackRes, buttonGomokuRes, buttonSokobanRes, buttonYesNoRes, buttonWordRes,
            buttonCountRes, buttonIsAnimalRes, buttonHexagonRes, buttonPumpkinRes, buttonSumRes,
            buttonPuzzle2248Res;

    public static List<Integer> firstPictureIds, secondPictureIds;
    public static List<Integer> pieceDrawables = new ArrayList<>();
    public static List<Integer> iconDrawables = new ArrayList<>();
    /**
     * RepeatMain copies and shuffles pDrawables and gives one entry to each cell, so the list
     * needs at least 12 entries for its 4 x 3 board.
     */
    public static List<Integer> pDrawables, imDrawables, nDrawables, nRedDrawables, nGreenDrawables;

    public static int backgroundMusic, highlightColor, boardDrawable;
    public static List<Integer> ballDrawables;
    public static List<Integer> enemyResIds;
    public static int pumpkinButtonBackground, rotButtonBackground, nosButtonBackground, glazaButtonBackground;
    public static int iconResizeId, iconRotateLeftId, iconRotateRightId, iconFrontId, iconDeleteId;

    /** Sets the resource ids that Open does not assign itself. */
    public static void initResources(Context context) {
        buttonPumpkinRes = R.drawable.button_pumpkin;
        buttonSumRes = R.drawable.button_sum;
        buttonPuzzle2248Res = R.drawable.button_2248;
        backgroundMusic = R.raw.background_music;
        highlightColor = R.color.highlight;
        boardDrawable = R.drawable.gomoku_board;
        // Arrays.asList gives a fixed-size list, so calling add or remove on it throws
        // UnsupportedOperationException.
        ballDrawables = Arrays.asList(R.drawable.ball1, R.drawable.ball2, R.drawable.ball3, R.drawable.ball4,
                R.drawable.ball5, R.drawable.ball6, R.drawable.ball7, R.drawable.ball8, R.drawable.ball9,
                R.drawable.ball10, R.drawable.ball11);
        enemyResIds = Arrays.asList(R.drawable.enemy1, R.drawable.enemy2, R.drawable.enemy3, R.drawable.enemy4,
                R.drawable.enemy5, R.drawable.enemy6);
        pumpkinButtonBackground = R.drawable.button_pumpkin_part;
        rotButtonBackground = R.drawable.button_rot;
        nosButtonBackground = R.drawable.button_nos;
        glazaButtonBackground = R.drawable.button_glaza;
        iconResizeId = R.drawable.icon_resize;
        iconRotateLeftId = R.drawable.icon_rotate_left;
        iconRotateRightId = R.drawable.icon_rotate_right;
        iconFrontId = R.drawable.icon_front;
        iconDeleteId = R.drawable.icon_delete;
    }
}
