package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for the view binding library's interface (not served here).
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
