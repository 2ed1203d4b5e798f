package kDev.Zagron.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

/**
 * Caches the host Activity at attach time so that subclasses can reach it through
 * getSafeActivity().
 */
public abstract class BaseFragment extends Fragment {
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Newer versions are handled by onAttach(Context).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Prefers the cached activity and falls back to getActivity() when none was cached.
     */
    protected Activity getSafeActivity() {
        if (activity != null)
            return activity;
        else
            return getActivity();
    }
}
