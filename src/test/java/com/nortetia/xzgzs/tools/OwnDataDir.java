/*
 * A JUnit rule for the hooks' preferences folder: before() saves Environment's static
 * DIR_ANDROID_DATA and puts a new temporary folder in its place, and after() restores the saved
 * value, so data written during a test stays out of other tests.
 */
package com.nortetia.xzgzs.tools;

import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

/** The hooks' preferences folder (FileUtils.getPrefsFile) goes to a folder of the test alone. */
public class OwnDataDir extends ExternalResource {
    private Object dataDir;

    @Override
    protected void before() throws Throwable {
        dataDir = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA",
                Files.createTempDirectory("data").toFile());
    }

    @Override
    protected void after() {
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDir);
    }
}
