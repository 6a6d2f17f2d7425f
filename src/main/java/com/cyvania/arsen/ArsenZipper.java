/*
 * Packs files and folders into a zip and unpacks a zip into a folder, using java.util.zip streams
 * and 4096-byte copy buffers. zipItems passes each item to addFileToZip, which recurses through
 * addFolderToZip for directories and builds entry names from the folder path. unzip checks that
 * each entry's target stays inside the folder, then writes it through unpackEntry. Every method
 * records failures in the shared bFailed flag, which is only ever set to true, so an instance's
 * result covers every operation it has run.
 */
package com.cyvania.arsen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Errors are printed and the work goes on; unzip and zipItems return false when any step failed.
 */
public class ArsenZipper {
    /**
     * Set by any step that fails and never cleared, so the results of unzip and zipItems include
     * failures from earlier calls on the same instance.
     */
    boolean bFailed = false;

    public boolean unzip(String zipFile, File targetDirectory) {
        ZipInputStream zin = null;
        try {
            FileInputStream fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                File destinationFile = new File(targetDirectory, ze.getName());
                // Skip entries that would be written outside the target folder
                if (!destinationFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                unpackEntry(destinationFile, zin, ze.isDirectory());
            }
            zin.close();
        } catch (Exception e) {
            e.printStackTrace();
            bFailed = true;
        } finally {
            IOUtils.closeQuietly(zin);
        }
        return !bFailed;
    }

    private void unpackEntry(File destinationFile, ZipInputStream zin, boolean isDirectory) {
        FileOutputStream fout = null;
        try {
            if (!isDirectory) {
                // The parent is created because a file entry may come before, or without, an entry
                // for its folder.
                File parent = new File(destinationFile.getParent());
                parent.mkdirs();
                fout = new FileOutputStream(destinationFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at the end of the current entry, not at the end of the whole
                // archive.
                while ((bytesRead = zin.read(buffer)) != -1) {
                    fout.write(buffer, 0, bytesRead);
                }
                zin.closeEntry();
                fout.close();
            } else {
                destinationFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bFailed = true;
        } finally {
            IOUtils.closeQuietly(fout);
        }
    }

    public String getUnzipFolder(String strZipFile) {
        try {
            String strFinal = "";
            File f = new File(strZipFile);
            // Anything that is not an existing file ending in .zip gives an empty string.
            if (strZipFile.endsWith(".zip") && f.isFile()) {
                // Only the final ".zip" is removed, e.g. "/sd/a.zip" becomes "/sd/a". Then
                // "/sd/a2", "/sd/a3" and so on are tried.
                String strBase = strZipFile.replaceAll("\\.zip$", "");
                // At most 99 names are tried, the last being the base plus "99".
                int i = 1;
                File fTest;
                do {
                    strFinal = strBase + (i>1?i:"");
                    fTest = new File(strFinal);
                    i++;
                }
                while(fTest.exists() && i<100);
            }
            return strFinal;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean zipItems(ArrayList<String> listItems, String strZipFile) {
        ZipOutputStream zip = null;
        try  {
            // The target zip is created or truncated before any item is read.
            FileOutputStream fileWriter = new FileOutputStream(strZipFile);
            zip = new ZipOutputStream(fileWriter);

            for (int i = 0; i < listItems.size(); i++) {
                // An empty path makes top-level file entries plain names, e.g. "a.txt", while
                // folder contents become "dir/a.txt".
                addFileToZip("", listItems.get(i), zip);
            }

            zip.flush();
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
            bFailed = true;
        } finally {
            IOUtils.closeQuietly(zip);
        }
        return !bFailed;
    }

    public void addFileToZip(String path, String srcFile, ZipOutputStream zip) {
        FileInputStream in = null;
        try  {
            File folder = new File(srcFile);
            // Anything that is not a directory becomes one entry named by the path plus its own
            // name.
            if (!folder.isDirectory()) {
                byte[] buf = new byte[4096];
                int len;
                in = new FileInputStream(srcFile);
                zip.putNextEntry(new ZipEntry(path.equals("") ? folder.getName() : path + "/" + folder.getName()));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
                in.close();
            } else {
                addFolderToZip(path, srcFile, zip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bFailed = true;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) {
        try  {
            File folder = new File(srcFolder);
            // Empty folders add no entries. An unreadable folder makes list() return null, and the
            // exception is caught below and counted as a failure.
            for (String fileName : folder.list()) {
                // Example: zipping /sd/dir that holds sub/a.txt calls addFileToZip("dir",
                // "/sd/dir/sub"). That call then gives addFileToZip("dir/sub",
                // "/sd/dir/sub/a.txt") and the entry dir/sub/a.txt.
                if (path.equals("")) {
                    addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
                } else {
                    addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bFailed = true;
        }
    }
}
