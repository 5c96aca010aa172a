/*
 * A single test with no assertions: it fails only if launching, drawing or writing the file
 * throws. Its output is the PNG file and the printed names of the menu's visible leaf views.
 */
package bradezo.car.pack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.gamespack.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric (its host here): Open as the launcher starts it, then Start.
 * Writes the menu screen to target/screen.png and prints the game buttons it shows.
 * Run: mvn -q test -Dtest=RunProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunProgram {
    @Test
    public void run() throws Exception {
        Start start = StartTest.launch();
        View root = start.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup, so the window must already be laid
        // out; ARGB_8888 keeps full colour and alpha.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Try-with-resources closes the file even if compress throws; the target directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Menu of " + start.getString(R.string.app_name) + " (screen: target/screen.png):");
        print((ViewGroup) start.findViewById(R.id.scrollView));
    }

    /**
     * Walks depth first. Groups are only walked, never printed, and a visible leaf inside a hidden
     * group still prints.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            } else if (child.getVisibility() == View.VISIBLE) {
                // Each visible leaf needs an id from resources for the name lookup to succeed.
                System.out.println("  " + child.getResources().getResourceEntryName(child.getId()));
            }
        }
    }
}
