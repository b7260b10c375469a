/*
 * Tests FileSizeFormatter, which is taken from getInstance. formatSize scales by 1024 and prints
 * two decimals, so 1536 gives 1536 / 1024 = 1.50K, and 0 prints ".00B" with no leading digit.
 * getSize adds up the lengths of the files in nested folders.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.config.MyApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSizeFormatterTest {

	@Test
	public void sizesUse1024BasedUnitsWithTwoDecimals() {
		assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
		FileSizeFormatter f = FileSizeFormatter.getInstance();
		assertEquals(".00B", f.formatSize(0));
		assertEquals("512.00B", f.formatSize(512));
		assertEquals("1.50K", f.formatSize(1536));
		assertEquals("2.00M", f.formatSize(2L * 1024 * 1024));
		assertEquals("3.00G", f.formatSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void directorySizeAddsTheFilesBelowIt() throws Exception {
		File dir = Files.createTempDirectory("size").toFile();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		Files.write(new File(dir, "a").toPath(), new byte[100]);
		Files.write(new File(sub, "b").toPath(), new byte[28]);
		// The 100 bytes in the folder plus the 28 in sub give 128.
		assertEquals(128, FileSizeFormatter.getInstance().getSize(dir));
	}
}
