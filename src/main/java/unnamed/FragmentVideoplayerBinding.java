/*
 * Inflates fragment_videoplayer and keeps its root view along with the presenter set on it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeto.firetube.R;

/**
 * The player screen's layout (fragment_videoplayer) bound to its presenter.
 */
public class FragmentVideoplayerBinding {

    private final View root;
    private VideoPlayerPresenter presenter;

    private FragmentVideoplayerBinding(View root) {
        this.root = root;
    }

    public static FragmentVideoplayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, the inflater returns parent, so getRoot gives the parent
        // rather than the layout's own top view.
        return new FragmentVideoplayerBinding(inflater.inflate(R.layout.fragment_videoplayer, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    public void setPresenter(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
