/*
 * Runs commands in a root shell through libsuperuser's Shell.Interactive, held by one static
 * instance. Each command helper calls open() first, which starts a shell if none is running and
 * blocks until the shell reports its start result. execute() then queues a command and blocks
 * until the result listener fires on a dedicated HandlerThread. The waiting flag and the
 * callbackThread monitor link the blocked caller to that listener, and a result code of -1 or -2
 * closes the shell so that the next open() starts a new one. isDeviceRooted and checkRootAccess do
 * not use that shell: the first looks for an su file on disk, the second runs su directly.
 */
package com.nortetia.flyme.common.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;

import eu.chainfire.libsuperuser.Shell;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Root工具类，支持一种状态机调用方式 
 * 包括打开，检测是否具有root权限，連續执行命令，关闭
 */

public class RootShell {
	
	/**
	 * Does nothing if open() fails. Restarting zygote ends app processes, this one included.
	 */
	public static void restartFramework() {

		if (!INSTANCE.open()) {
			return;
		}
		INSTANCE
				.execute(
						"setprop ctl.restart surfaceflinger; setprop ctl.restart zygote\n",	null);
	}
	/**
	 * 根据名称查找进程并杀死
	 */
	public static void killProcessByName(String packageName) {
		if (!INSTANCE.open()) {
			return;
		}
		List<String> psOutput = new ArrayList<String>();
		// The package name is single-quoted before it goes into the command, and only the first
		// output line is examined, so the first ps line containing the name decides which pid is
		// killed.
		INSTANCE.execute("ps |grep " + quote(packageName) + " \n", psOutput);
		int pid = 0;
		if (psOutput.size() > 0) {
			// Captures the first run of digits that follows non-word characters. On a ps line of
			// the form USER PID ..., such as "u0_a12   1234 ...", the user name is all word
			// characters, so the match is the spaces plus 1234 and pid is 1234.
			Matcher ma = Pattern.compile("[\\W]+([\\d]+)").matcher(
					psOutput.get(0));
			if (ma.find()) {
				pid = StringUtils.parseInt(ma.group(1), 0);
				if (pid > 0) {// 找到进程，杀死
					INSTANCE.execute("kill -9 " + pid, null);
				}
			}
		}
	}

	/**
	 * 重启手机
	 */
	public static void reboot() {
		if (!INSTANCE.open()) {
			return;
		}
		INSTANCE.execute("reboot\n", null);
	}

	/**
	 * 强制停止app
	 */
	public static void forceStopApp(String packageName) {
		if (!INSTANCE.open()) {
			return;
		}
		INSTANCE.execute("am force-stop " + quote(packageName) + " \n", null);
	}

	// 用单引号包裹参数，防止被shell解释
	private static String quote(String arg) {
		// Example: it's becomes 'it'\''s', which closes the quote, adds an escaped quote and
		// reopens the quote.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * Starts a separate su process, writes exit to it and treats exit code 0 as granted; it never
	 * touches the shared shell instance.
	 */
	public static synchronized boolean checkRootAccess() {
		boolean granted = false;
		Process process = null;
		DataOutputStream dos = null;
		try {
			process = Runtime.getRuntime().exec("su");
			dos = new DataOutputStream(process.getOutputStream());
			dos.writeBytes("exit\n");
			dos.flush();
			int exitValue = process.waitFor();
			if (0 == exitValue) {
				granted = true;
			} else {
				granted = false;
			}
		} catch (Exception e) {
			granted = false;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return granted;
	}

	public static List<String> runCommandForOutput(String string) {
		// Returns an empty list when the shell cannot be opened; otherwise the command's output
		// lines are appended to it.
		ArrayList<String> outputs = new ArrayList<String>();
		if (INSTANCE.open()) {
			INSTANCE.execute(string, outputs);
		}
		return outputs;
	}

	/**
	 * Shared by all static helpers; its synchronized open and execute let only one caller use the
	 * shell at a time.
	 */
	private static RootShell INSTANCE = new RootShell();

	/**
	 * -1 means not yet checked; afterwards 1 or 0 caches the file probe for the life of the
	 * process.
	 */
	private static int rootState = -1;

	@SuppressLint("SdCardPath")
	public static boolean isDeviceRooted() {
		if (rootState == 1) {
			return true;
		} else if (rootState == 0) {
			return false;
		} else {
			boolean result;
			String[] paths = { "/system/bin/", "/system/xbin/",
					"/system/sbin/", "/sbin/", "/vendor/bin/" };
			try {
				for (String path : paths) {
					// Checks only that a file named su exists in one of these directories; it does
					// not run it.
					if (new File(path + "su").exists()) {
						result = true;
						rootState = 1;
						return result;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			result = false;
			rootState = 0;
			return result;
		}

	}

	private Shell.Interactive shell = null;
	private HandlerThread callbackThread = null;
	/**
	 * Set to true before each open or command and cleared by the listener; waitForResult loops on
	 * it so that a wakeup before the result arrives goes back to waiting.
	 */
	private boolean waiting = false;
	private int exitCode = -1;
	private List<String> output = null;

	/**
	 * Runs on callbackThread's looper. It stores the exit code and output before clearing waiting
	 * under the monitor, so the caller it wakes sees both values.
	 */
	private Shell.OnCommandResultListener resultListener = new Shell.OnCommandResultListener() {
		@Override
		public void onCommandResult(int commandCode, int exitCode,
				List<String> output) {
			RootShell.this.exitCode = exitCode;
			RootShell.this.output = output;

			synchronized (callbackThread) {
				waiting = false;
				callbackThread.notifyAll();
			}
		}
	};

	private void waitForResult() {
		synchronized (callbackThread) {
			while (waiting) {
				try {
					// An interrupt is swallowed and the loop goes on, so the caller keeps waiting
					// until the listener clears waiting.
					callbackThread.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		// 看门狗超时或shell已退出
		if (exitCode == -1
				|| exitCode == -2) {
			close();
		}
	}

	public synchronized void close() {
		if (shell != null) {
			try {
				shell.close();
			} catch (Exception e) {
			}

			shell = null;
			// Quitting ends the callback thread's looper; open() creates a new thread each time it
			// starts a shell.
			callbackThread.quit();
			callbackThread = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		close();
	}

	public synchronized boolean open() {
		// A running shell is reused; a shell that has exited is closed before a new callback
		// thread and shell are created.
		if (shell != null) {
			if (shell.isRunning()) {
				return true;
			} else {
				close();
			}
		}

		callbackThread = new HandlerThread("su callback listener");
		callbackThread.start();

		// waiting has to be set before the shell opens, because a listener that fired first would
		// clear it and then be overwritten, leaving waitForResult blocked.
		waiting = true;
		shell = new Shell.Builder().useSU()
				.setHandler(new Handler(callbackThread.getLooper()))
				.setAutoHandler(true).setWatchdogTimeout(10)
				.open(resultListener);
		waitForResult();
		// Anything other than 0 from the open callback closes the new shell and reports failure.
		if (exitCode != 0) {
			close();
			return false;
		}
		return true;
	}

	public synchronized int execute(String command, List<String> outputs) {
		// Throws IllegalStateException unless open() has succeeded. If an earlier command timed
		// out, waitForResult has already closed the shell, so calling execute again without open()
		// throws. Returns the command's exit code after appending its output lines to outputs when
		// outputs is given.
		if (shell == null) {
			throw new IllegalStateException("shell is not running");
		}

		waiting = true;
		shell.addCommand(command, 0, resultListener);
		waitForResult();

		if (outputs != null) {
			outputs.addAll(this.output);
		}

		return this.exitCode;
	}
}
