/*
 * Shows the level menu layout and starts a game at level 5, 6 or 7 depending on which of its three
 * buttons is clicked. It builds a GameFragment from that level's arguments and hands it to
 * showFragment.
 */
package app.blocks;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradezo.framework_library.activity.core.BaseActivity;

import bradezo.car.pack.R;
import ui.base.BaseFragment;

/**
 * LevelMenuFragment - 关卡选择面板：三个按钮分别以等级 5、6、7 开始游戏。
 */
public class LevelMenuFragment extends BaseFragment implements View.OnClickListener {

    public static LevelMenuFragment newInstance(Bundle args) {
        LevelMenuFragment fragment = new LevelMenuFragment();
        // A null bundle leaves the fragment with no arguments set.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.level_menu;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        Button buttonLevel_05 = view.findViewById(R.id.buttonLevel5);
        Button buttonLevel_06 = view.findViewById(R.id.buttonLevel6);
        Button buttonLevel_07 = view.findViewById(R.id.buttonLevel7);
        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        buttonLevel_05.setOnClickListener(this);
        buttonLevel_06.setOnClickListener(this);
        buttonLevel_07.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final BaseActivity activity = getBaseActivity();
        int id = v.getId();
        // Ids matching none of the three buttons are ignored.
        if (id == R.id.buttonLevel5){
            showFragment(GameFragment.newInstance(GameFragment.createArguments(activity, 5)));
        } else if (id == R.id.buttonLevel6){
            showFragment(GameFragment.newInstance(GameFragment.createArguments(activity, 6)));
        } else if (id == R.id.buttonLevel7){
            showFragment(GameFragment.newInstance(GameFragment.createArguments(activity, 7)));
        }
    }

}
