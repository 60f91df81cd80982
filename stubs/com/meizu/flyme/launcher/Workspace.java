// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.Workspace: b(int, boolean) moves to a page.
package com.meizu.flyme.launcher;

public class Workspace {
    public int page;

    public void b(int page, boolean animate) {
        this.page = page;
    }
}
