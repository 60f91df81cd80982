package com.nortetia.remote.tools.play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OssStorageClientTest {

    /**
     * With no key (the native stand-in gives none) only the update config is read, unsigned
     * (AboutActivityTest); a signed call fails into its error path though the server has the object.
     */
    @Test
    public void withNoKeySignedCallsFail() {
        OssStorageClient oss = OssStorageClient.getInstance(RuntimeEnvironment.getApplication());
        assertNull(oss.downloadText(OssStorageClient.updateBucket, "flyme5_config.txt"));
        assertFalse(oss.doesObjectExist(OssStorageClient.updateBucket, "flyme5_config.txt"));
    }
}
