package com.bradezo.framework_library.activity.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.dots.solver.AppConfig;
import app.dots.solver.ResourceIds;
import ui.base.BaseFragment;

/**
 * Base activity for android. Defines fragments stack functionality and basic global AppCompatActivity behaviour.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Flag for debugging mode
     */
    protected static final boolean isDebug = AppConfig.debugEnabled;
    /**
     * tag
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Pops up a dialog asking user to exit game. If yes is chosen, exits game.
     */
    private void showExitDialog() {
        // The positive button finishes the activity. The negative button only closes the dialog
        // and leaves the fragment stack unchanged.
        Dialog exitDialog = new AlertDialog.Builder(this)
                .setMessage(ResourceIds.exit_tertiary)
                .setPositiveButton(ResourceIds.exit_secondary, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaseActivity.this.finish();
                    }
                })
                .setNegativeButton(ResourceIds.exit_primary, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Pressing back on the dialog or tapping outside it acts like the negative button and does
        // not finish the activity.
        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.show();
    }

    /**
     * Start new fragment and push it in stack
     *
     * @param fragment - new fragment
     */
    public void showFragment(BaseFragment fragment) {
        // A null fragment is ignored, so nothing is added to the back stack.
        if (fragment != null) {
            // The simple class name is passed twice here, so two fragments of the same class get
            // the same string.
            getSupportFragmentManager().beginTransaction()
                    .replace(getContainerId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName()).commit();
        }
    }

    /**
     * Go to previous fragment if one exists or exit application if user is on first fragment.
     */
    public void navigateBack() {
        // Counts of 1 and 0 both lead to the exit dialog, so this method never pops the first
        // fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    /**
     * Overrides onKeyDown. If back button and in first fragment, show exit dialog
     *
     * @param keyCode keyCode
     * @param event event
     * @return result of super.onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
            // Only a count of exactly 1 is intercepted. With 0 entries, or more than 1, the key
            // goes to the default handling.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                showExitDialog();
                // Returning true consumes the key, so the superclass does not handle back as well.
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Should return container id for the activity where fragments will be placed
     *
     * @return id of container
     */
    protected abstract int getContainerId();
}
