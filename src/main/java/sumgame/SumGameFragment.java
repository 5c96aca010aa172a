/*
 * A fragment whose whole screen comes from the sum_game_fragment layout. newInstance attaches the
 * given arguments, and setupView adds no wiring of its own.
 */
package sumgame;

import android.os.Bundle;
import android.view.View;

import bradezo.car.pack.R;
import ui.base.BaseFragment;

/**
 * Shows the sum game board; its layout holds the sum_game GameView.
 */
public class SumGameFragment extends BaseFragment {

    /**
     * The arguments are set on a new fragment before anyone can attach it.
     */
    public static SumGameFragment newInstance(Bundle args) {
        SumGameFragment fragment = new SumGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sum_game_fragment;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
    }
}
