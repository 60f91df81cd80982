// Stand-in for SystemUI's AirplaneModeTile (the host app can't run here): the quick-settings tile
// whose label the hook rewrites.
package com.android.systemui.qs.tiles;

import android.content.Context;

public class AirplaneModeTile {
    public Context mContext;

    public AirplaneModeTile(Context context) {
        mContext = context;
    }

    protected void handleUpdateState(State state, Object arg) {
        state.label = "Airplane mode";
    }

    /** The tile's shown state. */
    public static class State {
        public String label;
    }
}
