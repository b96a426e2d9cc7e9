/*
 * Checks that FileUtil.writeFile writes bytes into a folder that does not exist yet and returns
 * the path it wrote, and that it returns null rather than throwing when a regular file sits where
 * a parent folder must go.
 */
package com.dormefen.sdk.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writingBytesReturnsThePathOnlyWhenTheWriteWorked() throws Exception {
        File file = new File(folder.getRoot(), "dir/id.bin");
        // The bytes are read back from the returned path, not from the one passed in, so the test
        // fails if writeFile reports a different file.
        String path = FileUtil.writeFile(new byte[]{1, 2}, file.getPath());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(path).toPath()));

        // a regular file stands where the folder should be
        assertNull(FileUtil.writeFile(new byte[]{1}, new File(file, "below.bin").getPath()));
    }
}
