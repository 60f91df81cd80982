/*
 * Robolectric test that FileUtils.readStreamText decodes UTF-8 bytes without splitting a
 * multi-byte character.
 */
package com.nortetia.flyme.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** A character that crosses the 4096-byte read buffer comes out whole. */
    @Test
    public void readStreamTextKeepsUtf8Characters() throws Exception {
        // 4095 one-byte characters put the first three-byte Chinese character at bytes 4095 to
        // 4097, so it straddles the end of a 4096-byte buffer.
        char[] ascii = new char[4095];
        Arrays.fill(ascii, 'a');
        String text = new String(ascii) + "中文";
        assertEquals(text, FileUtils.readStreamText(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }
}
