/*
 * Fragment that shows the 2248 game through its layout alone: newInstance attaches the given
 * arguments bundle, and setupView adds no code of its own.
 */
package game;

import android.os.Bundle;
import android.view.View;

import bradezo.car.pack.R;
import ui.base.BaseFragment;

/**
 * Shows the 2248 board; its layout holds the puzzle2248 GameView.
 */
public class GameFragment extends BaseFragment {

  public static GameFragment newInstance(Bundle args) {
    GameFragment fragment = new GameFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.puzzle2248_game_fragment;
  }

  @Override
  protected void setupView(View view, Bundle savedInstanceState) {
  }
}
