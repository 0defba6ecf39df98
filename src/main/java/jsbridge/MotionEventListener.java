/*
 * Single-method callback that takes a raw MotionEvent; the grid test passes a lambda that records
 * each event's action.
 */
package jsbridge;

import android.view.MotionEvent;

public interface MotionEventListener {
    void handleMotionEvent(MotionEvent event);
}
