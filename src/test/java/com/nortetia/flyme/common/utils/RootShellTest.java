package com.nortetia.flyme.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(3, shell.execute("echo x; (exit 3)", output));
        assertEquals(Arrays.asList("x"), output);
        shell.close();
        try {
            shell.execute("true", null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
