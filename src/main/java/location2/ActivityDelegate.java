/*
 * Base class for a helper that works through a host. attach or copyFrom stores a HostProvider, a
 * LocationManagerConfig and a weakly held LocationCallback2, then calls the onAttached hook. The
 * getters reach the activity, context and fragment through the provider and return null when it is
 * missing or throws. Subclasses supply isReady, setUp and tearDown and may override the empty
 * lifecycle hooks. release clears the host reference, so getHost returns null afterwards.
 */
package location2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import logging.Logger;
import location.LocationManagerConfig;
import callback.LocationCallback2;
import host.HostProvider;

public abstract class ActivityDelegate {
    /**
     * This class only writes the flag through setActive and reads it through isActive; nothing
     * here changes it automatically.
     */
    public boolean active = false;
    public HostProvider hostAdapter;

    public LocationManagerConfig requester;
    /**
     * Held weakly so that the delegate does not keep the callback reachable; getHost yields null
     * once it is cleared or collected.
     */
    public WeakReference<LocationCallback2> hostRef;

    @CallSuper
    public void copyFrom(ActivityDelegate delegate) {
        try {
            // The WeakReference object itself is shared with the source delegate, so release on
            // either one clears the host for both.
            this.hostAdapter = delegate.hostAdapter;
            this.requester = delegate.requester;
            this.hostRef = delegate.hostRef;
            // onAttached runs after the fields are assigned so that overrides can read them.
            // Exceptions from it are printed and swallowed.
            onAttached();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAttached() {
    }

    @CallSuper
    public void attach(HostProvider hostProvider, LocationManagerConfig config, LocationCallback2 host) {
        try {
            this.hostAdapter = hostProvider;
            this.requester = config;
            this.hostRef = new WeakReference<>(host);
            onAttached();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean isReady();

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Start things up.
     */
    public abstract void setUp();

    /**
     * Take things down.
     */
    public abstract void tearDown();

    @Nullable
    public Activity getActivity() {
        try {
            // Before attach, hostAdapter is null; the resulting exception is caught and the method
            // returns null. getContext and getFragment follow the same pattern.
            return hostAdapter.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public Context getContext() {
        try {
            return hostAdapter.getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public LocationManagerConfig getRequester() {
        return requester;
    }

    @Nullable
    public Fragment getFragment() {
        try {
            return hostAdapter.getFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public LocationCallback2 getHost() {
        try {
            return hostRef.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @CallSuper
    public void release() {
        try {
            // A call before attach hits a null hostRef, and the exception is only printed.
            hostRef.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
    }

    public void onPause() {
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Starts the activity from the host fragment, or else the host activity.
     *
     * @return false when the host is neither a fragment nor an activity, or starting throws
     */
    public boolean startActivityForResultSafe(Intent intent, int requestCode) {
        try {
            // The fragment takes precedence when both a fragment and an activity are available.
            // true means only that the start call returned without throwing.
            if (getFragment() != null) {
                getFragment().startActivityForResult(intent, requestCode);
            } else if (getActivity() != null) {
                getActivity().startActivityForResult(intent, requestCode);
            } else {
                Logger.d("Cannot startActivityForResult because host is neither Activity nor Fragment.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
