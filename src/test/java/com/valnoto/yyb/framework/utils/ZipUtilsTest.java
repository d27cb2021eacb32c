package com.valnoto.yyb.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipKeepsFoldersAndReplacesOldFiles() throws Exception {
        File zip = tmp.newFile("book.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("rectInfo.json"));
        out.write("{}".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("record/"));
        out.putNextEntry(new ZipEntry("record/p1.mp3"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        File dest = tmp.newFolder("book");
        Files.write(new File(dest, "rectInfo.json").toPath(), "old text".getBytes(StandardCharsets.UTF_8));

        ZipUtils.unzip(zip.getPath(), dest.getPath());

        assertEquals("{}", new String(Files.readAllBytes(new File(dest, "rectInfo.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(dest, "record/p1.mp3").length());

        // The book's sounds are then kept without their extension, as the players open them.
        FileUtils.processFilesWithSuffix(dest.getPath(), ".mp3");
        assertEquals(3, new File(dest, "record/p1").length());
        assertFalse(new File(dest, "record/p1.mp3").exists());
    }
}
