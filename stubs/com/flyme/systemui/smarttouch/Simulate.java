// Stand-in for Flyme SystemUI's SmartTouch key injector (the host app can't run here): only the class
// the hook looks up; its key-injecting statics are not reached by the stand-ins' callers.
package com.flyme.systemui.smarttouch;

public class Simulate {
}
