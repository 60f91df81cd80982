package eu.chainfire.libsuperuser;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for libsuperuser's Shell (not served): an interactive shell in a real process, su where
 * su is on PATH and plain sh otherwise. Commands run one after another; each result (command code,
 * exit code, stdout lines) goes to its listener, through the handler when there is one. Exit code
 * -1 means the watchdog stopped the shell, -2 that the shell has died or could not start.
 * A run or test may set the system property shell.path: each command then runs with that PATH
 * (e.g. a folder of harmless stand-ins for mount, cp, chmod), whichever shell is open.
 */
public class Shell {

    private static final int WATCHDOG_EXIT = -1;
    private static final int SHELL_DIED = -2;

    public interface OnCommandResultListener {
        void onCommandResult(int commandCode, int exitCode, List<String> output);
    }

    public static class Builder {

        private boolean useSU;
        private Handler handler;
        private boolean autoHandler;
        private int watchdogTimeout;

        public Builder useSU() {
            useSU = true;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * With no handler set, results go to the opening thread's looper if it has one.
         */
        public Builder setAutoHandler(boolean autoHandler) {
            this.autoHandler = autoHandler;
            return this;
        }

        /**
         * Seconds a command may run before the shell is stopped; 0 waits for ever.
         */
        public Builder setWatchdogTimeout(int seconds) {
            watchdogTimeout = seconds;
            return this;
        }

        /**
         * Starts the shell; the listener gets 0 once the shell answers, -2 if it does not.
         */
        public Interactive open(OnCommandResultListener listener) {
            if (handler == null && autoHandler && Looper.myLooper() != null) {
                handler = new Handler(Looper.myLooper());
            }
            return new Interactive(this, listener);
        }
    }

    public static class Interactive {

        private final Handler handler;
        private final int watchdogTimeout;
        private final String marker = "--end-" + UUID.randomUUID() + "--";
        private final LinkedBlockingQueue<Object[]> commands = new LinkedBlockingQueue<>();
        private final Object closeMark = new Object();
        private final Timer watchdog = new Timer(true);
        private Process process;
        private volatile boolean running;
        private volatile boolean watchdogFired;

        Interactive(Builder builder, OnCommandResultListener listener) {
            handler = builder.handler;
            watchdogTimeout = builder.watchdogTimeout;
            try {
                process = new ProcessBuilder(builder.useSU && onPath("su") ? "su" : "sh")
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                running = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            commands.add(new Object[]{"true", 0, listener});

            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "shell worker");
            worker.setDaemon(true);
            worker.start();
        }

        private static boolean onPath(String name) {
            for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
                if (new File(dir, name).canExecute()) {
                    return true;
                }
            }
            return false;
        }

        public void addCommand(String command, int code, OnCommandResultListener listener) {
            commands.add(new Object[]{command, code, listener});
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Lets the queued commands finish, then ends the shell.
         */
        public void close() {
            commands.add(new Object[]{closeMark});
        }

        private void work() {
            BufferedReader reader = running ? new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) : null;
            while (true) {
                Object[] command;
                try {
                    command = commands.take();
                } catch (InterruptedException e) {
                    continue;
                }
                if (command[0] == closeMark) {
                    break;
                }
                int code = (Integer) command[1];
                OnCommandResultListener listener = (OnCommandResultListener) command[2];
                List<String> output = new ArrayList<>();
                int exitCode = running ? run((String) command[0], reader, output) : SHELL_DIED;
                if (listener != null) {
                    deliver(listener, code, exitCode, output);
                }
            }
            running = false;
            watchdog.cancel();
            if (process != null) {
                try {
                    OutputStream stdin = process.getOutputStream();
                    stdin.write("exit\n".getBytes(StandardCharsets.UTF_8));
                    stdin.close();
                    process.waitFor();
                } catch (Exception e) {
                    process.destroy();
                }
            }
        }

        /**
         * Writes the command and an echo of the marker with $?, then reads stdout up to the marker.
         */
        private int run(String command, BufferedReader reader, List<String> output) {
            TimerTask timeout = null;
            if (watchdogTimeout > 0) {
                timeout = new TimerTask() {
                    @Override
                    public void run() {
                        watchdogFired = true;
                        // Children (su's shell, the command) may still hold stdout open.
                        process.descendants().forEach(ProcessHandle::destroyForcibly);
                        process.destroyForcibly();
                    }
                };
                watchdog.schedule(timeout, watchdogTimeout * 1000L);
            }
            try {
                OutputStream stdin = process.getOutputStream();
                String path = System.getProperty("shell.path");
                stdin.write(((path != null ? "PATH='" + path + "'\n" : "") + command + "\necho " + marker + " $?\n")
                        .getBytes(StandardCharsets.UTF_8));
                stdin.flush();
                String line;
                while ((line = reader.readLine()) != null) {
                    int at = line.indexOf(marker);
                    if (at < 0) {
                        output.add(line);
                        continue;
                    }
                    if (at > 0) {
                        output.add(line.substring(0, at));
                    }
                    return Integer.parseInt(line.substring(at + marker.length()).trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (timeout != null) {
                    timeout.cancel();
                }
            }
            running = false;
            process.destroy();
            return watchdogFired ? WATCHDOG_EXIT : SHELL_DIED;
        }

        private void deliver(final OnCommandResultListener listener, final int code, final int exitCode,
                             final List<String> output) {
            if (handler == null) {
                listener.onCommandResult(code, exitCode, output);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCommandResult(code, exitCode, output);
                }
            });
        }
    }
}
