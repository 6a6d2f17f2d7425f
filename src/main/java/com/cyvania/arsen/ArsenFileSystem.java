/*
 * Models the directory a file browser is showing: the current path and the deepest path reached
 * along it, the sorted list of entries, the set of selected paths and a cache of folder sizes.
 * Navigation calls setCurrentPath or moveUp, and refreshMainList then rebuilds listItems from disk
 * and orders it with sortResults under the app's settings. searchFiles fills the same list with
 * recursive name matches instead. Copy, move and create target strCurrentPath, while permission
 * checks read fCurrentDir. Most methods catch every exception and return false, an empty string, 0
 * or -1 instead of throwing.
 */
package com.cyvania.arsen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

@SuppressLint({"DefaultLocale", "SdCardPath"})
public class ArsenFileSystem {
    // Supplies the settings (setts), the per-path scroll maps, the root flag, LLTS and the context
    // used to start activities.
    public ArsenApp app;

    // Directory being shown, the destination of copy, move and create, and the key for the saved
    // scroll positions.
    public String strCurrentPath = "";
    // Deepest path along the current branch, maintained only by setCurrentPath.
    public String strCurrentPathHistory = "";
    // A non-empty value puts the browser in search mode and is matched as a case-insensitive
    // substring of entry names.
    public String strSearch = "";

    // Replaced wholesale by refreshMainList or searchFiles, and indexed by getItem and getItemPos.
    public ArrayList<ArsenItem> listItems = new ArrayList<>();
    // Reassigned only in refreshMainList, so after setCurrentPath and before a refresh it can
    // still point at the previous folder.
    public File fCurrentDir;

    // Absolute paths of selected entries, compared as exact strings.
    public HashSet<String> hsSelectedItems = new HashSet<>();
    // Each stamp records when the size was computed, and getDirSize reuses it while that time is
    // later than the folder's lastModified.
    public HashMap<String, FolderSizeStamp> hmFolderSizes = new HashMap<>();//<item path; folder size>

    public int iDepthByUser = 0;

    // Probed in this order by getSDCardPath, and the first entry reporting a non-zero total space
    // wins.
    public String[] tabPossibleSDPaths = {"/mnt/external_sd", "/mnt/extSdCard", "/mnt/externalSdCard", "/mnt/external",
            "/mnt/sdcard/external_sd", "/mnt/sdcard/ext_sd", "/storage/external_SD"};

    // Leaves app null and lists nothing, so any method that reads app needs it assigned first.
    public ArsenFileSystem(){}

    // setCurrentPath runs first so the home path is stored with scroll positions 0 and 0 before
    // the first listing is built.
    public ArsenFileSystem(ArsenApp app){
        this.app = app;

        setCurrentPath(app.setts.strHomeFolder, 0, 0);
        fCurrentDir = new File(strCurrentPath);

        refreshMainList();
    }

    // Returns a path only when exactly one item is selected, and returns "" for none, for several,
    // or when that single entry is itself "".
    String getFirstSelectedItemPath(){
        if (hsSelectedItems.size()==1){
            for (String strItem : hsSelectedItems) {
                if (strItem.length()>0) return strItem;
            }
            return "";
        }
        return "";
    }

    // getTotalSpace gives 0 for a path that does not exist, so absent mount points are skipped,
    // and "" means no candidate matched or probing threw.
    public String getSDCardPath(){
        try{
            for (int i=0; i<tabPossibleSDPaths.length; i++){
                File fTest = new File(tabPossibleSDPaths[i]);
                long lTotalSpace = fTest.getTotalSpace();
                if (lTotalSpace>0) return tabPossibleSDPaths[i];
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "";
        }
        return "";
    }

    @SuppressLint("DefaultLocale")
    public void searchFiles(){
        listItems.clear();
        try {
            String strFolder = "";
            String strStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            strFolder = app.afs.strCurrentPath;
            if (!strFolder.startsWith(strStoragePath)) strFolder = strStoragePath;

            // With TrueFileFilter for both filters the walk descends into every subdirectory and
            // also returns the starting folder itself, so that folder can match too.
            ArrayList<File> listAll = new ArrayList<>(FileUtils.listFilesAndDirs(new File(strFolder), TrueFileFilter.TRUE, TrueFileFilter.TRUE));
            for (int i=0; i<listAll.size(); i++) {
                File fTest = listAll.get(i);
                // An empty strSearch would match every entry, because indexOf("") is 0. For
                // example "Doc" matches "mydocs.txt" after both are lowercased.
                if (fTest.getName().toLowerCase().indexOf(strSearch.toLowerCase())>=0) listItems.add(new ArsenItem(fTest));
            }
            sortResults();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean isSearchMode(){
        return strSearch.length()>0;
    }

    // Moves into the current folder under the same name. A source that is neither a directory nor
    // a file changes nothing yet still returns true, and any exception from FileUtils returns
    // false.
    public boolean moveItem(String src){
        try {
            File fSrc = new File(src);
            File fDst = new File(strCurrentPath + "/" + fSrc.getName());
            if (fSrc.isDirectory()) FileUtils.moveDirectory(fSrc, fDst);
            else if (fSrc.isFile()) FileUtils.moveFile(fSrc, fDst);
            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    // Copies into the current folder under the same name, returning true without copying when the
    // source is missing and false when FileUtils throws.
    public boolean copyItem(String src){
        try {
            File fSrc = new File(src);
            File fDst = new File(strCurrentPath + "/" + fSrc.getName());
            if (fSrc.isDirectory()) FileUtils.copyDirectory(fSrc, fDst);
            else if (fSrc.isFile()) FileUtils.copyFile(fSrc, fDst);
            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    // Folders are removed with their contents. A file that refuses deletion returns false, and a
    // missing path returns true.
    public boolean deleteItem(String src){
        try {
            File fSrc = new File(src);
            if (fSrc.isDirectory()) FileUtils.deleteDirectory(fSrc);
            else if (fSrc.isFile() && !fSrc.delete()) return false;
            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    // Both paths must be existing directories. The target must differ from the source, be
    // readable, writable and executable, and not equal or lie inside any selected path. With
    // "/a/b" selected, "/a/b/c" is refused, while "/a/bc" passes because the test appends "/". The
    // selection is read through app.afs.
    public boolean canCopyOrMoveHere(String src, String dst){
        boolean bResult = false;
        File fSrc = new File(src);
        File fDst = new File(dst);
        if (fSrc.isDirectory() && fDst.isDirectory()){
            if (src.equals(dst)) bResult = false;
            else if (!fDst.canWrite() || !fDst.canRead() || !fDst.canExecute()) bResult = false;
            else {
                bResult = true;
                for (String strParentPath : app.afs.hsSelectedItems) {
                    if (dst.equals(strParentPath) || dst.startsWith(strParentPath + "/")) {
                        bResult = false;
                        break;
                    }
                }
            }
        }
        return bResult;
    }

    // Keys both values by strCurrentPath, so it must run before the path changes if the old
    // folder's scroll state is wanted.
    public void setVisiblePositions(int first_vis_pos, int from_grid_top){
        app.hmFirstVisiblePosition.put(strCurrentPath, first_vis_pos);
        app.hmFromGridTop.put(strCurrentPath, from_grid_top);
    }

    public void setCurrentPath(String path, int first_vis_pos, int from_grid_top){
        // Called before the path is replaced, so the positions are saved under the folder being
        // left.
        setVisiblePositions(first_vis_pos, from_grid_top);

        strCurrentPath = path;
        // The history keeps the deeper path while the user climbs up along it. With history
        // "/a/b/c", moving to "/a" leaves it as "/a/b/c". Moving to "/x" replaces it, and so does
        // moving to "/a/b" from history "/a/bc" (a prefix counts only up to a "/").
        String strUnder = strCurrentPath.endsWith("/") ? strCurrentPath : strCurrentPath + "/";
        if (!strCurrentPathHistory.equals(strCurrentPath) && !strCurrentPathHistory.startsWith(strUnder)){
            strCurrentPathHistory = strCurrentPath;
        }

        // The selection survives navigation only while app.LLTS reports an ongoing state. The
        // listing itself is not rebuilt here, so callers still need refreshMainList.
        if (!app.LLTS.isOngoing()) hsSelectedItems.clear();
    }

    // One path is sent with a MIME type from its extension, falling back to text/plain. Several
    // paths are sent together as text/plain with file URIs. An empty list starts nothing and still
    // returns true.
    public boolean shareFile(ArrayList<String> paths, Activity act) {
        try {
            if (paths.size() == 1){
                String strPath = paths.get(0);
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                String strMIME = mtm.getMimeTypeFromExtension(getFileExt(strPath));
                if (strMIME == null || strMIME.length() <= 0) strMIME = "text/plain";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(strMIME);
                File f = new File(strPath);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                act.startActivity(Intent.createChooser(intent, app.getResStr(R.string.share)));
            }
            else if (paths.size() > 1){
                final Intent intent = new Intent( Intent.ACTION_SEND_MULTIPLE );
                final ArrayList<Uri> listFiles = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    final File file = new File(paths.get(i));
                    final Uri uri = Uri.fromFile(file);
                    listFiles.add(uri);
                }
                intent.setType("text/plain");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listFiles);
                act.startActivity(Intent.createChooser(intent, app.getResStr(R.string.share)));
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    // Takes the text after the last dot of the name and lowercases it: "Report.TXT" gives "txt",
    // "a.tar.gz" gives "gz", ".bashrc" gives "bashrc". "a." gives "", because split drops trailing
    // empty parts and leaves one element.
    public static String getFileExt(String path) {
        String strResult = "";
        try {
            String[] filenameArray = new File(path).getName().split("\\.");
            if (filenameArray.length > 1){
                String extension = filenameArray[filenameArray.length - 1];
                strResult = extension.toLowerCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            strResult = "";
        }
        return strResult;
    }

    // Returns true as soon as something is launched, before any user choice. The zip test uses
    // ArsenItem's extension, while the MIME lookup uses getFileExt.
    public boolean openFile(String path, MainActivity actMain){
        boolean bResult = false;
        try {
            ArsenItem ai = new ArsenItem(new File(path));
            // Only asks for confirmation here; the unzip itself belongs to the dialog's confirm
            // mode.
            if (ai.getExtention().equals("zip") && actMain!=null){
                ArsenDialog ad = new ArsenDialog(app, actMain);
                ad.getConfirmation(ArsenDialog.MODE_CONFIRM_UNZIP_IN_MAIN_ACT, app.getResStr(R.string.are_you_sure_q), "", app.getResStr(R.string.cancel), app.getResStr(R.string.unzip), path);
                bResult=true;
            }
            else{
                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                String strMIME = mtm.getMimeTypeFromExtension(getFileExt(path));
                boolean bEdit = (strMIME != null && strMIME.startsWith("text/"));

                if (bEdit) {
                    Intent intent = new Intent(app, TextFileActivity.class);
                    // The flag is needed because the start goes through app rather than an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EDIT_FILEPATH", path);
                    app.startActivity(intent);
                    bResult=true;
                }
                else if (strMIME==null && actMain!=null){
                    bResult=false;
                }
                else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (strMIME != null) intent.setDataAndType(Uri.fromFile(new File(path)), strMIME);
                    app.startActivity(intent);
                    bResult=true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bResult=false;
        }
        return bResult;
    }

    // Reads the whole file into memory and decodes it with the platform default charset. A read
    // error gives "", which looks the same as an empty file.
    public String getFileContent(String filepath){
        String strResult = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filepath));
            // The bytes are decoded once, at the end, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream strContent = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int iReadBytes;
            while ((iReadBytes = fis.read(buffer)) != -1) {
                strContent.write(buffer, 0, iReadBytes);
            }
            // Closing here and again in finally is harmless, since closeQuietly ignores an already
            // closed stream.
            fis.close();
            strResult = strContent.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            strResult="";
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return strResult;
    }

    // Requires exactly one selection that is a writable regular file under 100000 bytes, inside a
    // writable current directory. The loop returns on its first and only element.
    public boolean canEditFile() {
        try {
            File fSelected;
            if (app.afs.hsSelectedItems.size() == 1) {
                for (String strPath : app.afs.hsSelectedItems) {
                    fSelected = new File(strPath);
                    if (app.afs.canRenameFile(fSelected)
                            && fCurrentDir.isDirectory()
                            && fCurrentDir.canWrite()
                            && fSelected.canWrite()
                            && fSelected.isFile()
                            && fSelected.length() < 100000L) {
                        return true;
                    }
                    else return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean saveTextFile(String filepath, String content) {
        boolean bResult = false;
        FileWriter writer = null;
        try {
            // Throwing routes an empty path to the shared false result.
            if (filepath.length() <= 0) throw new Exception();
            File fWrite = new File(filepath);

            // FileWriter creates the file or truncates an existing one and encodes with the
            // platform default charset.
            writer = new FileWriter(fWrite);
            writer.write(content);
            writer.flush();
            writer.close();

            bResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(writer);
        }
        return bResult;
    }

    // Checks the current directory rather than the file's own parent, so it fits only entries of
    // the folder being shown.
    public boolean canRenameFile(File f){
        boolean bResult = false;
        try {
            if (fCurrentDir.isDirectory() && fCurrentDir.canWrite() && f.canWrite()) bResult = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // Uses the cached fCurrentDir, not strCurrentPath, so it reflects the folder last listed.
    public boolean canCreateFolder(){
        boolean bResult = false;
        try {
            if (fCurrentDir.isDirectory() && fCurrentDir.canWrite()) bResult = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // Same check as canCreateFolder.
    public boolean canCreateFile(){
        boolean bResult = false;
        try {
            if (fCurrentDir.isDirectory() && fCurrentDir.canWrite()) bResult = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // True for any existing entry of that name, whether file or folder.
    public boolean existFolder(String fname){
        boolean bResult = false;
        try {
            File f = new File(strCurrentPath + "/" + fname);
            bResult = f.exists();
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // mkdirs also creates missing parents, so a name containing "/" builds nested folders. It
    // returns false when the folder already exists.
    public boolean createFolder(String fname){
        boolean bResult = false;
        try {
            File f = new File(strCurrentPath + "/" + fname);
            bResult = f.mkdirs();
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // A stamp taken at 1000 ms is reused while the folder's lastModified is 900. Otherwise the
    // tree is walked again and a fresh stamp is stored. Any exception gives 0.
    public long getDirSize(final File directory){
        long lSize = 0;
        try{
            String strPath = directory.getAbsolutePath();
            FolderSizeStamp fss = hmFolderSizes.get(strPath);
            if (fss != null && fss.lUpdateMillis > directory.lastModified()){
                lSize = fss.lSize;
            }
            else{
                lSize = getDirSizeRecursive(directory);

                fss = new FolderSizeStamp(System.currentTimeMillis(), lSize);
                hmFolderSizes.remove(strPath);
                hmFolderSizes.put(strPath, fss);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return 0;
        }
        return lSize;
    }

    // Adds file lengths depth first and skips names beginning with a dot unless hidden items are
    // shown. An exception anywhere makes this level return 0.
    public long getDirSizeRecursive(File directory){
        long length = 0;
        try {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i<files.length; i++) {
                    File f = files[i];
                    if (app.setts.bShowHiddenItems || !f.getName().startsWith(".")){
                        if (f.isFile()) length += f.length();
                        else length += getDirSizeRecursive(f);
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return 0;
        }
        return length;
    }

    // Free bytes are free blocks times block size. Older API levels give ints, which are widened
    // to long before the product, so 1,000,000 blocks of 4096 give 4,096,000,000 without int
    // overflow. Any exception, such as from a bad path, gives -1.
    @TargetApi(18)
    public long getFreeSize(String path) {
        try{
            StatFs sfs = new StatFs(path);
            long lBlocksFree = 0, lBlocksSize = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API level 18
                lBlocksFree = sfs.getFreeBlocksLong();
                lBlocksSize = sfs.getBlockSizeLong();
            }
            else{
                lBlocksFree = sfs.getFreeBlocks();
                lBlocksSize = sfs.getBlockSize();
            }
            return lBlocksFree * lBlocksSize;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return -1;
        }
    }

    // Total bytes are the block count times block size, with the same long widening and -1 on
    // error.
    @TargetApi(18)
    public long getTotalSize(String path){
        try{
            StatFs sfs = new StatFs(path);
            long lBlocksCount = 0, lBlocksSize = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API level 18
                lBlocksCount = sfs.getBlockCountLong();
                lBlocksSize = sfs.getBlockSizeLong();
            }
            else{
                lBlocksCount = sfs.getBlockCount();
                lBlocksSize = sfs.getBlockSize();
            }
            return lBlocksCount * lBlocksSize;
        }
        catch (Exception ex){
            ex.printStackTrace();
            return -1;
        }
    }

    public boolean isSelected(String path){
        try{
            return hsSelectedItems.contains(path);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    // Exact string comparison, so a trailing "/" on either side counts as a different folder.
    public boolean isAtHome(){
        try{
            return (app.setts.strHomeFolder.equals(strCurrentPath));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    // Falls back to "/" if the storage lookup throws.
    public static String getDefaultHomeFolder(){
        String strPath = "/";
        try {
            strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        catch (Exception ex){
            ex.printStackTrace();
            strPath = "/";
        }
        return strPath;
    }

    public boolean moveUp(int first_vis_pos, int from_grid_top){
        boolean bResult = false;
        try{
            // The greedy group removes the last "/segment": "/a/b/c" becomes "/a/b", and "/a/b/"
            // becomes "/a". "/a" becomes "", which the next line turns into "/". "/" has no match
            // and stays "/".
            String strNewPath = strCurrentPath.replaceAll("(.*)(/.+)$", "$1");
            if (strNewPath.length() <= 0) strNewPath = "/";
            // Navigates only when canEnterDir allows it for the root flag, and otherwise shows the
            // access-denied advice and returns false. The listing is not refreshed here.
            if (ArsenItem.canEnterDir(app.bIsRooted, strNewPath)) {
                setCurrentPath(strNewPath, first_vis_pos, from_grid_top);
                bResult = true;
            }
            else {
                app.advise(R.string.access_denied_without_root);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // False only when the path is exactly "/".
    public boolean canMoveUp(){
        boolean bResult = false;
        try{
            if (!strCurrentPath.equals("/")) bResult = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // Same plain prefix test searchFiles uses to choose its root, with no "/" boundary, so a
    // sibling whose name extends the storage path also passes.
    public boolean canSearch(){
        boolean bResult = false;
        try{
            String strStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (strCurrentPath.startsWith(strStoragePath)) bResult = true;
        }
        catch (Exception ex){
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    // Returns null for any position outside the list.
    public ArsenItem getItem(int pos){
        ArsenItem ai = null;
        try{
            ai = listItems.get(pos);
        }
        catch (Exception ex){
        }
        return ai;
    }

    // Linear scan by exact path, returning -1 when absent.
    public int getItemPos(String path){
        try{
            for (int i = 0; i < listItems.size(); i++){
                ArsenItem ai = listItems.get(i);
                if (ai.strPath.equals(path)) return i;
            }
        }
        catch (Exception ex){
            return -1;
        }
        return -1;
    }

    // A null from listFiles, as for a missing or unreadable folder, leaves the list empty and
    // unsorted. Hidden status comes from File.isHidden here, while getDirSizeRecursive tests for a
    // leading dot.
    public void refreshMainList() {
        listItems.clear();
        fCurrentDir = null;
        fCurrentDir = new File(strCurrentPath);
        File[] files = fCurrentDir.listFiles();
        if(files != null){
            for (int i = 0; i<files.length; i++){
                File f = files[i];
                ArsenItem ai = new ArsenItem(f);
                ai.iTypeKind = app.getItemTypeKind(ai.strPath);
                if (app.setts.bShowHiddenItems || !f.isHidden()) listItems.add(ai);
            }
            sortResults();
        }
    }

    // Descending order negates only the chosen key, so with bDirectoriesFirst set folders stay on
    // top in both directions.
    public void sortResults(){
        Collections.sort(listItems, new Comparator<ArsenItem>() {
            public int compare(ArsenItem ae1, ArsenItem ae2) {
                int iSortVal = 0;
                if (app.setts.bDirectoriesFirst){
                    if (ae1.isDirectory() && !ae2.isDirectory()) return -1;
                    if (!ae1.isDirectory() && ae2.isDirectory()) return 1;
                }
                long lDiff = 0;
                switch (app.setts.iSortOrder){
                    case ArsenSettings.SORT_ORDER_DATE :
                        // by date modified
                        lDiff = ae1.lLastModified - ae2.lLastModified;
                        // Dividing by the absolute value reduces the long difference to -1 or 1,
                        // so a gap of 5,000,000,000 ms cannot overflow an int cast.
                        iSortVal = (lDiff!=0) ? (int)(lDiff / Math.abs(lDiff)) : 0;
                        break;
                    case ArsenSettings.SORT_ORDER_SIZE :
                        // by size
                        lDiff = ae1.lSizeInBytes - ae2.lSizeInBytes;
                        iSortVal = (lDiff!=0) ? (int)(lDiff / Math.abs(lDiff)) : 0;
                        break;
                    default :
                        // String.compareTo is case sensitive, so "Zeta" sorts before "alpha".
                        iSortVal = ae1.strName.compareTo(ae2.strName);
                        break;
                }

                if (app.setts.iSortDir==ArsenSettings.SORT_DIR_DESC) return -iSortVal;
                else return iSortVal;
            }
        });
    }

    // Reads the file in 8 KB chunks into the digest and returns lowercase hex, or "" on any error.
    public static String getMD5(String path) {
        String strResult = "";
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while( (read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // The signum 1 keeps the number positive whatever the top bit of the digest is.
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // toString(16) drops leading zeros, so a digest starting with byte 00 then 0f yields
            // 29 digits, padded back to 32 here.
            output = String.format("%32s", output).replace(' ', '0');
            strResult = output;
            is.close();
        } catch (Exception ex) {
            strResult = "";
        } finally {
            IOUtils.closeQuietly(is);
        }
        return strResult;
    }

    // Works like getMD5, with a 160-bit digest padded to 40 hex digits.
    public static String getSHA1(String path) {
        String strResult = "";
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            is = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while( (read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] sha1sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, sha1sum);
            String output = bigInt.toString(16);
            output = String.format("%40s", output).replace(' ', '0');
            strResult = output;
            is.close();
        } catch (Exception ex) {
            strResult = "";
        } finally {
            IOUtils.closeQuietly(is);
        }
        return strResult;
    }

}
