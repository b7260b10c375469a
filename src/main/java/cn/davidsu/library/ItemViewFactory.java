/*
 * Contract for creating an item view inside a parent, attaching and detaching it, and animating
 * its alpha.
 */
package cn.davidsu.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface ItemViewFactory {
    View createView(@NonNull ViewGroup parent);

    void attachView(View view);

    void detachView(View view);

    void animateAlpha(float dx, View view);
}
