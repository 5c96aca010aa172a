/*
 * Base for fragments that inflate the layout from getLayoutId, give it the AppConfig.backgroundRes
 * background and pass it to setupView. Navigation goes through the hosting BaseActivity captured
 * in onAttach.
 */
package ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradezo.framework_library.activity.core.BaseActivity;

import app.dots.solver.AppConfig;

public abstract class BaseFragment extends Fragment {

    protected String tag;

    protected BaseActivity activity;

    protected abstract int getLayoutId();

    protected abstract void setupView(View view, Bundle savedInstanceState);

    protected void showFragment(BaseFragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) {
            getBaseActivity().showFragment(fragment);
        }
    }

    protected BaseActivity getBaseActivity() {
        return activity;
    }

    protected void goBack() {
        getBaseActivity().navigateBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tag = getClass().getSimpleName();
        // The cast throws ClassCastException if the host is not a BaseActivity. Before attach,
        // activity is null, so goBack and showFragment would throw.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        view.setBackgroundResource(AppConfig.backgroundRes);
        setupView(view, savedInstanceState);
        return view;
    }
}
