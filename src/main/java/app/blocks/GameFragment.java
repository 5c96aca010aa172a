/*
 * Hosts one hexagon board for a chosen level, shows its score and, when the game ends, offers a
 * new game or going back. setupView reads the level, finds the score and board views, then calls
 * newGame, which puts a fresh GameView into the holder and registers this fragment as its
 * GameListener. The view then reports back through onScore and onGameOver. The score text is
 * shared state: onScore writes it and the game-over dialog reuses it as its message.
 */
package app.blocks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bradezo.car.pack.R;
import ui.base.BaseFragment;

/**
 * GameFragment - 六边形盘面：按等级创建 GameView，显示得分，游戏结束时询问重新开始或返回。
 */
public class GameFragment extends BaseFragment implements GameListener {

    /**
     * Bundle key that createArguments writes and setupView reads.
     */
    private static final String ARG_LEVEL = "level";

    private int level;
    private FrameLayout boardHolder;
    private TextView scoreView;
    /**
     * Kept so onGameOver can tell whether a dialog is already showing.
     */
    private AlertDialog gameOverDialog;

    /**
     * With null args the fragment gets no arguments, so setupView falls back to level 5.
     */
    public static GameFragment newInstance(Bundle args) {
        GameFragment fragment = new GameFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public static Bundle createArguments(Context context, int level) {
        Bundle args = new Bundle();
        args.putInt(ARG_LEVEL, level);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hexagon_game;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // Missing arguments and a missing key both give level 5.
        level = getArguments() != null ? getArguments().getInt(ARG_LEVEL, 5) : 5;
        scoreView = view.findViewById(R.id.hexagonScore);
        boardHolder = view.findViewById(R.id.hexagonBoard);
        // Must come after both views are found, because newGame uses boardHolder and onScore
        // writes to scoreView.
        newGame();
    }

    // 新开一局：换上新的 GameView，得分归零
    private void newGame() {
        GameView gameView = new GameView(getBaseActivity(), level);
        gameView.setGameListener(this);
        // Clearing first keeps exactly one board in the holder, so a restart from the dialog
        // replaces the finished board instead of adding a second one.
        boardHolder.removeAllViews();
        boardHolder.addView(gameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shows a zero score for the new board straight away; this text is also what a later
        // game-over dialog shows.
        onScore(0);
    }

    @Override
    public void onScore(int score) {
        scoreView.setText(getString(R.string.hexagonScore, score));
    }

    @Override
    public void onGameOver() {
        // The view reports game over on every touch after the end; one dialog is enough.
        if (gameOverDialog != null && gameOverDialog.isShowing()) {
            return;
        }
        // The message is the score text as onScore last set it, for example the formatted score of
        // the final move.
        gameOverDialog = new AlertDialog.Builder(getBaseActivity())
                .setTitle(R.string.hexagonGameOver)
                .setMessage(scoreView.getText())
                .setPositiveButton(R.string.hexagonNewGame, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        newGame();
                    }
                })
                .setNegativeButton(R.string.hexagonBack, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goBack();
                    }
                })
                .create();
        // Back presses and taps outside cannot close it, so the player has to choose one of the
        // two buttons.
        gameOverDialog.setCancelable(false);
        gameOverDialog.show();
    }
}
