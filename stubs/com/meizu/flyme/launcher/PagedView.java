// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.PagedView: reports the current page.
package com.meizu.flyme.launcher;

public class PagedView {
    public int getCurrentPage() {
        return 0;
    }
}
