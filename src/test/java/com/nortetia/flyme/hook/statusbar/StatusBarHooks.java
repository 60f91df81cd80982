package com.nortetia.flyme.hook.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.systemui.SystemUIContext;
import com.android.systemui.statusbar.phone.PhoneStatusBar;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.xposed.HookEntranceTest;
import com.nortetia.flyme.xposed.StartXposedModule;
import com.nortetia.remote.tools.policy.ShareManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;

/** What the SystemUI hook tests share: the module's start, list files, live changes, hooked calls. */
public class StatusBarHooks {

    /**
     * Writes the preferences (null keeps those the settings pages stored) and starts the module on
     * SystemUI through xposed_init, as the framework does.
     */
    public static void start(String prefs) throws Throwable {
        start(prefs, StatusBarHooks.class.getClassLoader());
    }

    /** As start, on a SystemUI whose classes that class loader finds. */
    public static void start(String prefs, ClassLoader systemUi) throws Throwable {
        XposedBridge.hooks.clear();
        XposedBridge.logs.clear();
        if (prefs != null) HookEntranceTest.writePrefs(prefs);
        Object module = StartXposedModule.loadModule();
        ((IXposedHookZygoteInit) module).initZygote(StartXposedModule.startupParam());
        StartXposedModule.loadPackage(module, ConstUtils.SYSTEM_UI_PACKAGE_NAME, systemUi);
    }

    public static String bool(String key, boolean value) {
        return "<boolean name=\"" + key + "\" value=\"" + value + "\" />\n";
    }

    public static String num(String key, int value) {
        return "<int name=\"" + key + "\" value=\"" + value + "\" />\n";
    }

    public static String str(String key, String value) {
        return "<string name=\"" + key + "\">" + value + "</string>\n";
    }

    private static final List<File> lists = new ArrayList<>();

    /** Writes a named list file (such as a white list) of package ints; removeLists deletes it. */
    public static void writeList(String name, String body) throws Exception {
        File file = new File(FileUtils.getPrefsFile(), name + ".xml");
        lists.add(file);
        try (FileWriter out = new FileWriter(file)) {
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + body + "</map>\n");
        }
    }

    /** Deletes the list files written, which the settings app's tests read too. */
    public static void removeLists() {
        for (File file : lists) file.delete();
        lists.clear();
    }

    /** Hands one changed setting to the listeners, as the settings app's broadcast does. */
    public static void change(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        ShareManager.getInstance(app).onReceive(app, new Intent(ShareManager.changeAction).putExtra("name", key).putExtra("value", value));
    }

    public static Context systemUi() {
        return new SystemUIContext(RuntimeEnvironment.getApplication());
    }

    /** A SystemUI status bar whose views the hooked makeStatusBarView has made. */
    public static PhoneStatusBar makeStatusBar() throws Throwable {
        PhoneStatusBar bar = new PhoneStatusBar(systemUi());
        call(bar, "makeStatusBarView");
        return bar;
    }

    /** Attaches the view to a window, as SystemUI does when it shows it. */
    public static void attach(View view) {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
    }

    public static <T extends View> T view(View root, String name) {
        return root.findViewById(SystemUIContext.id(name));
    }

    /**
     * Calls the hooked method of that name on the object, with its callbacks. A Class target calls a
     * static method, or its constructor when the name is "new".
     */
    public static Object call(Object target, String method, Object... args) throws Throwable {
        boolean isClass = target instanceof Class;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Member member : XposedBridge.hooks.keySet()) {
            boolean ctor = member instanceof Constructor;
            int count = ctor ? ((Constructor<?>) member).getParameterTypes().length : ((Method) member).getParameterTypes().length;
            if (count == args.length && (ctor ? "new".equals(method) && member.getDeclaringClass() == cls
                    : member.getName().equals(method) && member.getDeclaringClass().isAssignableFrom(cls))) {
                return XposedBridge.invoke(member, isClass ? null : target, args);
            }
        }
        throw new AssertionError("not hooked: " + method);
    }
}
