/*
 * Relays config-change broadcasts to listeners inside the process. A single instance registers on
 * the application context for changeAction and requires senders to hold the configChangeAction
 * permission. Listeners are kept only through weak references, so registering does not keep them
 * alive. register, unregister and dispatch all lock on the class and prune cleared references
 * first; dispatch copies the live listeners to a list before calling each with the broadcast's
 * name and value.
 */
package com.nortetia.remote.tools.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareManager extends BroadcastReceiver {
    public static String changeAction = "com.nortetia.xzgzs.tools.change";
    public static String configChangeAction = "com.nortetia.xzgzs.tools.CONFIG_CHANGE";
    /**
     * A listener with no other strong holder is collected and silently stops getting changes.
     */
    private List<WeakReference<ConfigListener>> receivers = new ArrayList<>();


    /**
     * Compares with listener.equals, so a null argument throws; callers already hold the class
     * lock.
     */
    private boolean containsListener(ConfigListener listener) {
        for (WeakReference<ConfigListener> ref : receivers) {
            ConfigListener configListener = ref.get();
            if (listener.equals(configListener))
                return true;
        }
        return false;
    }

    public static ShareManager getInstance(Context context) {
        synchronized (ShareManager.class) {
            if (instance == null) {
                instance = new ShareManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private ShareManager(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(changeAction);
        // The third argument is a permission the sender must hold, so broadcasts from apps without
        // it are not delivered here.
        context.registerReceiver(this, filter, configChangeAction, null);
    }

    private static ShareManager instance;

    /**
     * Cleared references are collected first and removed afterwards, because removing while
     * iterating receivers would throw ConcurrentModificationException.
     */
    private void pruneReferences() {
        List<WeakReference<ConfigListener>> refs = new ArrayList<>();
        for (WeakReference<ConfigListener> ref : receivers) {
            if (ref.get() == null) {
                refs.add(ref);
            }
        }

        for (WeakReference<ConfigListener> ref : refs) {
            receivers.remove(ref);
        }
    }

    /**
     * Removes the first live match by equals; the break right after the removal stops the
     * iteration over the changed list.
     */
    public void unregister(ConfigListener runnable) {
        synchronized (ShareManager.class) {
            pruneReferences();
            for (WeakReference<ConfigListener> ref : receivers) {
                ConfigListener configListener = ref.get();
                if (configListener == null)
                    continue;
                if (runnable.equals(configListener)) {
                    receivers.remove(ref);
                    break;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (changeAction.equals(action)) {
            String key = intent.getStringExtra("name");
            String value = intent.getStringExtra("value");
            Log.d("ShareManager", "receiver key=" + key + ",value=" + value);
            synchronized (ShareManager.class) {
                pruneReferences();
                // Listeners are called from this snapshot, so one that registers or unregisters in
                // its callback, re-entering the same lock on this thread, does not disturb the
                // loop.
                List<ConfigListener> receivers = new ArrayList<>();
                for (WeakReference<ConfigListener> ref : this.receivers) {
                    ConfigListener configListener = ref.get();
                    if (configListener != null) {
                        receivers.add(configListener);
                    }
                }

                for (ConfigListener listener : receivers) {
                    // A throwing listener is logged and the remaining listeners still receive the
                    // change.
                    try {
                        listener.onConfigChanged(context, key, value);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface ConfigListener {
        void onConfigChanged(Context context, String key, String value);
    }

    public void register(ConfigListener runnable) {
        synchronized (ShareManager.class) {
            pruneReferences();
            // Duplicates by equals are skipped, so registering the same listener twice leaves one
            // entry.
            if (!containsListener(runnable))
                receivers.add(new WeakReference<ConfigListener>(runnable));
        }
    }
}
