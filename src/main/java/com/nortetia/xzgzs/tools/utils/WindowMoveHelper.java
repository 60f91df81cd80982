/*
 * Relays MoveWinManager's window-move callbacks to a caller-supplied MoveListener, and offers
 * calls that move the window and move it back. Each manager callback is re-posted to the given
 * handler, so the listener runs on that handler's thread. When no listener was passed, the
 * callbacks do nothing. Before reporting that the input method will show, a window that is still
 * moved is first moved back, and the reported distance comes from the screen height.
 */
package com.nortetia.xzgzs.tools.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;

import meizu.view.MoveWinManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WindowMoveHelper {
    private final MoveWinManager mwm;
    private final Context context;
    private final Handler handler;
    private final MoveListener moveStateListener;
    public interface MoveListener{
        void imeWillHide();
        void imeWillShow(int moveBy);
        void movedWinHasBeenReset();
    }
    public WindowMoveHelper(final Context context, Handler handler ,MoveListener moveStateListener) {
        this.context = context;
        this.moveStateListener = moveStateListener;
        this.handler = handler;
        mwm = MoveWinManager.getInstance(context);
        // The null check on moveStateListener happens before posting, and the listener call itself
        // runs later on the handler.
        mwm.setMoveWinListener(new MoveWinManager.MoveWinListener() {
            public void imeWillHide() {
                if (WindowMoveHelper.this.moveStateListener!=null) {
                    handler.post(new Runnable() {
                        public void run() {
                            WindowMoveHelper.this.moveStateListener.imeWillHide();
                        }
                    });
                }

            }

            public void imeWillShow(final int imeTop) {
                if (WindowMoveHelper.this.moveStateListener!=null) {
                    handler.post(new Runnable() {
                        public void run() {
                            // A window left moved is moved back before the listener is told.
                            if (isMoved()) {
                                windowNormalIfNeed();
                            }
                            // Reports two fifths of the screen height in pixels, so 1920 gives
                            // 768. imeTop is passed only when that product is zero or less.
                            int moveInt =  context.getResources().getDisplayMetrics().heightPixels*2/5;
                            if (moveInt<=0) {
                                WindowMoveHelper.this.moveStateListener.imeWillShow(imeTop);
                            } else {
                                WindowMoveHelper.this.moveStateListener.imeWillShow(moveInt);
                            } 
                        }
                    });
                }
            }

            public void movedWinHasBeenReset() {
                if (WindowMoveHelper.this.moveStateListener!=null) {
                    handler.post(new Runnable() {
                        public void run() {
                          WindowMoveHelper.this.moveStateListener.movedWinHasBeenReset();
                        }
                    });
                }
            }

            // The manager's reset request is handled here rather than forwarded, and only when a
            // listener exists.
            public void toResetMovedWin() {
                if (WindowMoveHelper.this.moveStateListener!=null) {
                    handler.post(new Runnable() {
                        public void run() {
                            windowNormalIfNeed();
                        }
                    });
                }
            }
        });
    }
    /**
     * Clears the manager's listener, then makes the same moveWindow(0, 350) call as
     * windowNormalIfNeed without first checking isMoved.
     */
    public static void resetOnDestroy(Context c ) {
        MoveWinManager  mwm = MoveWinManager.getInstance(c);
        mwm.setMoveWinListener(null);
        mwm.moveWindow(0, 350);
    }
    /**
     * Moves the window back without touching the listener.
     */
    public static void resetWindow(Context c ) {
        MoveWinManager.getInstance(c).moveWindow(0, 350);
    }
    
    /**
     * Only a non-zero vertical offset counts as moved, so a null point or an x-only offset reads
     * as not moved.
     */
    public boolean isMoved(){
        Point p = mwm.getMovedWinPoint();
        return (p!=null&&p.y!=0);
    }
    public final void windowMoveIfNeed(){
        // Unlike windowNormalIfNeed, this calls moveWindow with 1 without checking the current
        // state.
        mwm.moveWindow(1, 350);
    }
    public final void windowNormalIfNeed(){
        if (isMoved()) {
            mwm.moveWindow(0, 350);
        }
    }
}
