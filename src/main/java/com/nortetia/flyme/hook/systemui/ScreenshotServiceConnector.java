/*
 * Asks SystemUI's screenshot service for a screenshot. It binds to the service, sends one message
 * carrying a reply messenger, and unbinds when the reply comes or after a timeout. A non-null
 * connection means a request is in flight, so calls made meanwhile do nothing. All reads and
 * writes of connection hold the lock.
 */
package com.nortetia.flyme.hook.systemui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ScreenshotServiceConnector {
    final Object lock = new Object();
    private ServiceConnection connection = null;
    private Handler handler;
    private Context context;

    public ScreenshotServiceConnector(Context ctx, Handler handler){
        context = ctx;
        this.handler = handler;
    }

    /**
     * Fires 10000 ms after a successful bind and releases the connection if no reply has arrived
     * by then.
     */
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (connection != null) {
                    context.unbindService(connection);
                    connection = null;
                }
            }
        }
    };

    public void takeScreenshot()
    {
        takeScreenshot(false);
    }

    public void takeScreenshot(final boolean isLongPressed) {
        synchronized (lock) {
            if (connection == null) {
                final ComponentName serviceComponent = new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
                Intent intent = new Intent();
                intent.setComponent(serviceComponent);
                ServiceConnection newConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        synchronized (lock) {
                            // Ignores a late callback from a connection that the timeout has
                            // already released or replaced.
                            if (connection == this) {
                                Messenger messenger = new Messenger(service);
                                Message msg = Message.obtain(null, 1);
                                final ServiceConnection self = this;
                                // The reply runs on the caller's handler looper; it unbinds and
                                // cancels the pending timeout so the timer does not unbind later.
                                Handler replyHandler = new Handler(handler.getLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        synchronized (lock) {
                                            if (connection == self) {
                                                context.unbindService(connection);
                                                connection = null;
                                                handler.removeCallbacks(timeoutRunnable);
                                            }
                                        }
                                    }
                                };
                                msg.replyTo = new Messenger(replyHandler);
                                msg.arg1 = msg.arg2 = 0;
                                Bundle data = new Bundle();
                                // The long-press flag travels in the message's data bundle under
                                // "long_press".
                                data.putBoolean("long_press",isLongPressed);
                                msg.setData(data);
                                try {
                                    messenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                // connection is stored and the timer started only when the bind succeeds; on
                // failure connection stays null, so the next call tries again.
                if (context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE)) {
                    connection = newConnection;
                    handler.postDelayed(timeoutRunnable, 10000);
                }
            }
        }
    }
}
