/*
 * Exercises the zip helpers and the file cache in a temporary folder. Archives written by a local
 * helper are listed, read and extracted, including an entry that tries to escape its destination.
 * Cache folders are created, measured, cleared and maintained in the background. ZipFileHelper
 * keeps an archive open between calls, so the tests close it explicitly.
 */
package com.elravo.common.utils;

import static org.junit.Assert.*;

import com.elravo.common.utils.filesutils.FileCache;
import com.elravo.common.utils.filesutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments come as name, text pairs, each written as one UTF-8 entry; the fixed file name
	 * allows one archive per test.
	 */
	private String zip(String... namesAndTexts) throws Exception {
		File f = tmp.newFile("t.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zos.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zos.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		zos.close();
		return f.getPath();
	}

	@Test
	public void zipListsReadsAndExtractsEntries() throws Exception {
		String z = zip("a.xml", "<a/>", "d/b.txt", "bee");
		assertEquals(Arrays.asList("a.xml", "d/b.txt"), ZipFileHelper.getFilesList(z));
		InputStream is = ZipFileResources.getXml(z, "a.xml");
		assertEquals("<a/>", new String(is.readAllBytes(), "UTF-8"));
		assertNull(ZipFileHelper.getFile(z, "none"));
		// The archive opened by the calls above stays open until this explicit close.
		ZipFileHelper.closeZipFile();
		File out = tmp.newFolder("out");
		// The entry's folder part is kept, so the file lands at out/d/b.txt.
		ZipFileHelper.releaseFile(z, "d/b.txt", out.getPath());
		assertEquals("bee", new String(Files.readAllBytes(new File(out, "d/b.txt").toPath()), "UTF-8"));
	}

	@Test
	public void zipExtractionStaysInsideDestination() throws Exception {
		String z = zip("../evil.txt", "x");
		File out = tmp.newFolder("out");
		ZipFileHelper.releaseFile(z, "../evil.txt", out.getPath());
		// The ../ entry must not be written one level above out, which is the temporary root.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void zipExtractionOfAMissingEntryWritesNoFile() throws Exception {
		String z = zip("a.xml", "<a/>");
		File out = tmp.newFolder("out");
		ZipFileHelper.releaseFile(z, "none.txt", out.getPath());
		assertFalse(new File(out, "none.txt").exists());
	}

	@Test
	public void missingZipIsReportedNotReadFromTheLastArchive() throws Exception {
		String z = zip("a.xml", "<a/>");
		ZipFileHelper.getFile(z, "a.xml");
		try {
			// After a successful open, a missing archive path must raise an error wrapping an
			// IOException instead of answering from the archive still held open.
			ZipFileHelper.getFile(new File(tmp.getRoot(), "none.zip").getPath(), "a.xml");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		} finally {
			ZipFileHelper.closeZipFile();
		}
	}

	@Test
	public void fileCacheFolderIsMadeMeasuredAndCleared() throws Exception {
		File dir = new File(tmp.getRoot(), "a/cache");
		// The constructor creates the folder, including its missing parent a.
		new FileCache(dir.getPath(), 1f);
		assertTrue(dir.isDirectory());
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "x").toPath(), new byte[10]);
		Files.write(new File(dir, "sub/y").toPath(), new byte[5]);
		// The size is summed through subfolders: 10 bytes plus 5 in sub gives 15.
		assertEquals(15, FileUtils.getDirSize(dir));
		FileUtils.clearAll(dir.getPath());
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void autoMaintenanceClearsAFolderPastItsSize() throws Exception {
		File dir = tmp.newFolder("c");
		FileCache cache = new FileCache(dir.getPath(), 8f);
		Files.write(new File(dir, "x").toPath(), new byte[10]);
		cache.setAutoMaintainCache(true);
		// Maintenance runs in the background, so this polls up to 100 times at 20 ms, about two
		// seconds, for the folder to empty.
		for (int i = 0; i < 100 && dir.list().length > 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, dir.list().length);
		cache.setAutoMaintainCache(false);
	}
}
