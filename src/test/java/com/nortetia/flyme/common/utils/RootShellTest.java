/*
 * Robolectric tests of RootShell that cover the static runCommandForOutput helper, the open,
 * execute and close life of an instance, and the static helpers when open fails. The last test
 * replaces open with RootDenied through a Robolectric shadow, so it starts no shell.
 */
package com.nortetia.flyme.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

    @Test
    public void runCommandForOutputReturnsTheLines() {
        assertEquals(Arrays.asList("a", "b"), RootShell.runCommandForOutput("echo a; echo b\n"));
    }

    @Test
    public void executeReportsTheExitCodeOnlyWhileOpen() {
        RootShell shell = new RootShell();
        assertTrue(shell.open());
        List<String> output = new ArrayList<>();
        // execute returns the command's exit status, 3 from the subshell here, and appends each
        // output line to the given list.
        assertEquals(3, shell.execute("echo x; (exit 3)", output));
        assertEquals(Arrays.asList("x"), output);
        shell.close();
        try {
            // After close, execute must throw IllegalStateException; fail() marks the test broken
            // if the call returns instead.
            shell.execute("true", null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** A device without root: the shell does not open. */
    @Implements(RootShell.class)
    public static class RootDenied {
        @Implementation
        public boolean open() {
            return false;
        }
    }

    @Test
    @Config(shadows = RootDenied.class)
    public void withoutRootTheStaticCommandsDoNothing() {
        RootShell.killProcessByName("com.android.systemui");
        RootShell.forceStopApp("com.android.systemui");
        // With open shadowed to false, the two kill helpers return without throwing, and
        // runCommandForOutput gives an empty list rather than null.
        assertEquals(Arrays.asList(), RootShell.runCommandForOutput("echo a\n"));
    }
}
