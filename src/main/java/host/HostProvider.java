package host;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The screen a location delegate works for (ActivityDelegate.attach): an activity, or a fragment
 * and its activity.
 */
public interface HostProvider {

    Activity getActivity();

    Context getContext();

    Fragment getFragment();
}
