// Stand-in for the Flyme launcher's com.meizu.flyme.launcher.MzIconPageIndicator: the page dots, the
// class DefaultScreenHook is dispatched on.
package com.meizu.flyme.launcher;

public class MzIconPageIndicator {
}
