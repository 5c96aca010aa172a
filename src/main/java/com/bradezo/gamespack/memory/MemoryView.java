/*
 * Draws the memory board from MemoryMain's static state and turns taps into card picks. A tap on a
 * SHIRT cell turns it to FACE. The second distinct pick counts a try, sets matchFound if the faces
 * agree, and schedules resolvePair one second later through a Timer and a Handler. resolvePair
 * hides a matched pair or turns a mismatched one back. A tap while a pair is still waiting
 * resolves that pair at once.
 */
package com.bradezo.gamespack.memory;

import static com.bradezo.gamespack.memory.MemoryMain.*;
import static com.bradezo.gamespack.memory.MemoryMain.CardState.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View {
    /*
    First pick:
       first pick value encodes cell row as first 8 bits, and column as the last 8 bits.
       value set to -1 if not selected
    */
    private static final Object lock = new Object();
    /**
     * A pick is packed as (row << 8) + column; e.g. row 3, column 5 gives 773. Sides of up to 13
     * fit easily in 8 bits.
     */
    private static int firstPick = -1;
    private static int secondPick = -1;
    private ResolveHandler handler;
    /**
     * Set by onTouchEvent when the two picks share a face, cleared by resolvePair.
     */
    static boolean matchFound;
    public static Context context;
    Timer hideTimer; // delays resolving a picked pair
    TimerTask hideTask;

    /**
     * Stores the context statically and creates the Handler on the looper of the constructing
     * thread.
     */
    public MemoryView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new ResolveHandler();
     resetSelection();
    }
    /**
     * Draws cell (c, r) below the label strip. A face is placed cellHeight / 8 down; on a wide
     * cell it also moves right by (cellWidth - cellHeight) / 2, e.g. 50 px for a 300 by 200 cell.
     * NON_VISIBLE draws nothing, so the black background shows.
     */
    private void drawCell(Canvas canvas, int c, int r) {
        int x, y;

        x = c * cellWidth;
        y = r * cellHeight;
        try {
        switch (cardStates[r][c]) {
            case SHIRT:
                canvas.drawBitmap(shirtBitmap, x, y + topOffset, null);
                break;
            case FACE:
                if (cellWidth < cellHeight) { // picture cell is taller than wide
                    canvas.drawBitmap(faceBitmaps[cardFaces[r][c]], x, y + topOffset + (cellHeight / 8), null);
                } else {
                    canvas.drawBitmap(faceBitmaps[cardFaces[r][c]],
                            x + (cellWidth - cellHeight) / 2, y + topOffset + (cellHeight / 8), null);
                }
                break;
            case NON_VISIBLE:
                break;
        }
     } catch (NullPointerException e) {
        Log.d("Error", "Ups");
     }
    }
    /**
     * onCreate and the ticker call this after each setupBoard.
     */
    public void resetSelection() {
        firstPick = secondPick = -1;
        state = GameState.PLAY;
    }

    /**
     * Cancels any pending resolve and drops the handler and context. A task already running meets
     * a null handler, and its exception is caught.
     */
    public void releaseResources() {
        handler = null;
        context = null;
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }
    /**
     * Handling the message on the looper's thread makes the timer's resolve change cardStates
     * there and not on the timer thread.
     */
    static class ResolveHandler extends Handler {
        public static void resolvePair() {
            try {
                // A match hides both cards for good and lowers unmatched by 2. A mismatch with
                // both picks set turns both back to SHIRT. If a tap already resolved the pair,
                // both picks are -1, so the timer's later call only redraws.
                if (matchFound) {
                    matchFound = false;
                    cardStates[firstPick >> 8][firstPick & 0xFF] = NON_VISIBLE;
                    cardStates[secondPick >> 8][secondPick & 0xFF] = NON_VISIBLE;
                    firstPick = secondPick = -1;
                    unmatched -= 2;
                } else {
                    if (firstPick != -1 && secondPick != -1) {
                        cardStates[firstPick >> 8][firstPick & 0xFF] = SHIRT;
                        cardStates[secondPick >> 8][secondPick & 0xFF] = SHIRT;
                        firstPick = secondPick = -1;
                    }
                }
                memoryView.invalidate();
            } catch (Exception e) {
            }
            }
        @Override
        public void handleMessage (Message msg) {
            synchronized(lock) {
                resolvePair();
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        int r, c;
        String message;
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            // Shows the level counted from one, and the best score only once one is stored.
            message = "Tries: " + tries + "  Level: " + (level + 1);
            if (bestScores[level] != 0) {
                message += "  Best: " + bestScores[level];
            }
            // The text baseline sits 3 px above the board.
            canvas.drawText(message, 0, topOffset - 3, paint);
            for (r = 0; r < rows; r++)
                for (c = 0; c < columns; c++) {
                    drawCell(canvas, c, r);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Handle tap event from the screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x, y;
        x = (int) event.getX();
        y = (int) event.getY() - topOffset;    // Adjust for Y coordinate offset
        // A tap on the label strip above the board is no tap on a card.
        if (action == MotionEvent.ACTION_UP && y >= 0) {
        try {
        // Integer division maps the point to a cell; e.g. x 450 and y 610 with 200 px cells gives
        // column 2, row 3.
        if (cardStates[y / cellHeight][x / cellWidth] == SHIRT) {
            // With both picks set, a pair is still waiting for its timer; resolving it now lets
            // this tap start a new pair.
            if (firstPick != -1 && secondPick != -1) {
                ResolveHandler.resolvePair();
            }
            if (firstPick == -1) {
                firstPick = (y / cellHeight << 8) + x / cellWidth;
                cardStates[y / cellHeight][x / cellWidth] = FACE;
            } else {
                if (secondPick == -1) {     // asserts firstPick != -1
                    secondPick = (y / cellHeight << 8) + x / cellWidth;
                    if (firstPick != secondPick) {
                        // not the same tile selected twice
                        tries++;
                        cardStates[y / cellHeight][x / cellWidth] = FACE;
                        // Faces are compared by index; the pair's states change only when it is
                        // resolved.
                        if (cardFaces[firstPick >> 8][firstPick & 0xFF] ==
                                cardFaces[secondPick >> 8][secondPick & 0xFF]) {
                            matchFound = true;
                        }
                        // The task posts to the handler, so resolvePair runs one second later on
                        // the view's looper, and both faces stay visible until then.
                        hideTask = new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (lock) {
                                        handler.sendEmptyMessage(0);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        };
                        // A new Timer is made for each pair; the one of the pair before, spent or
                        // passed over by a third tap, ends here, and releaseResources ends the latest.
                        if (hideTimer != null) hideTimer.cancel();
                        hideTimer = new Timer(false);
                        hideTimer.schedule(hideTask, 1000);
                    } else {
                        secondPick = -1;
                    }
                }
            }
        }
        } catch (ArrayIndexOutOfBoundsException e) {
        // ignore cursor selections outside the board area
        }
        // Redraws after every release, whether or not a card was picked.
        invalidate();
        }
        // Returning true keeps the rest of each gesture, including ACTION_UP, coming to this view.
        return true;
    }
}
