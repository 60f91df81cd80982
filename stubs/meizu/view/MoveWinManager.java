package meizu.view;

import android.content.Context;
import android.graphics.Point;

/**
 * Stand-in for Meizu's window-move service (device only): keeps the window offset it is told.
 * Mode 0 puts the window back, any other mode moves it by the given amount; putting back a moved
 * window tells the listener movedWinHasBeenReset. No IME events are raised.
 */
public class MoveWinManager {

    private static MoveWinManager instance;

    private MoveWinListener listener;
    private final Point movedWinPoint = new Point();

    public interface MoveWinListener {
        void imeWillHide();

        void imeWillShow(int imeTop);

        void movedWinHasBeenReset();

        void toResetMovedWin();
    }

    public static synchronized MoveWinManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoveWinManager();
        }
        return instance;
    }

    public void setMoveWinListener(MoveWinListener listener) {
        this.listener = listener;
    }

    public void moveWindow(int mode, int amount) {
        boolean wasMoved = movedWinPoint.y != 0;
        movedWinPoint.set(0, mode == 0 ? 0 : amount);
        if (mode == 0 && wasMoved && listener != null) {
            listener.movedWinHasBeenReset();
        }
    }

    public Point getMovedWinPoint() {
        return new Point(movedWinPoint);
    }
}
