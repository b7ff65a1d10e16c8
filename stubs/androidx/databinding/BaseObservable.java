/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
 * Written from the calls that the project's generated bindings make; not the library's code.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/**
 * An Observable that tells its callbacks when a property (by BR id, 0 for all) changes.
 */
public class BaseObservable implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();

    @Override
    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        // Iterating a copy means a callback removed during this pass is still called. The
        // library's registry skips a callback removed mid-pass.
        for (OnPropertyChangedCallback callback : copy) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
