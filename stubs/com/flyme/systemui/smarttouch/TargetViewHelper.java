// Stand-in for Flyme SystemUI's SmartTouch gesture handler (the host app can't run here): a gesture of
// the float ball reaches processUserGesture; moveHelper moves the window down and back.
package com.flyme.systemui.smarttouch;

import android.content.Context;
import android.os.Handler;

public class TargetViewHelper {
    public enum UserGesture { LEFT_SLIDE, RIGHT_SLIDE, UP_SLIDE, DOWN_SLIDE, SINGLE_CLICK, DOUBLE_CLICK }

    Context context;
    Handler handler;
    boolean haveDeal;
    MoveHelper moveHelper = new MoveHelper();

    public TargetViewHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    void processUserGesture(UserGesture gesture) {
        haveDeal = true;
    }

    static class MoveHelper {
        boolean moved;

        boolean isMoved() {
            return moved;
        }

        void windowMoveIfNeed() {
            moved = true;
        }

        void windowNormalIfNeed() {
            moved = false;
        }
    }
}
