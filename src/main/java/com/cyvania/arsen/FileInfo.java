/*
 * Holds a snapshot of one filesystem entry taken from java.io.File: kind, name, path, size,
 * modification time and permission bits. It derives display data from that snapshot: an icon
 * resource, size and date text, a permission string, and type tests by file extension. The public
 * fields are filled only by load, so they do not follow later changes on disk; exists2 and the
 * static isAccessibleDirectory are the methods that query the disk again. category is set by
 * callers and selects special folder icons. Every extension test goes through getExtension, which
 * is empty for directories, so a directory matches no file type.
 */
package com.cyvania.arsen;

import android.widget.ImageView;

import java.io.File;

public class FileInfo
{
    /**
     * Stays 0 unless load sees a directory (1) or a regular file (2). A missing path keeps 0, so
     * isDirectory and isFile are both false.
     */
    public int kind = 0;
    /**
     * Assigned from outside this class: any value above 0 makes isSpecial true, and values 1 to 9
     * pick folder icons in setIcon.
     */
    public int category = 0;
    public String name = "";
    public String path = "";
    /**
     * Bytes, as reported by File.length; formatSize shows 0 or less as "-".
     */
    public long size = 0;
    /**
     * Milliseconds since the epoch; 0 or less makes getModifiedText return an empty string.
     */
    public long lastModified = 0;
    public boolean executable = false;
    public boolean readable = false;
    public boolean writable = false;

    public FileInfo() {
        super();
    }

    public FileInfo(File file) {
        super();
        load(file);
    }

    /**
     * Loads the attributes of parent_path itself and then overrides only the name. Path, kind,
     * size and permissions therefore describe the parent directory, not the named child.
     */
    public FileInfo(String parent_path, String name) {
        super();
        File file = new File(parent_path);
        load(file);
        this.name = name;
    }

    String getSizeText(ArsenApp app) {
        return formatSize(size, app);
    }

    void load(File file) {
        // An exception leaves the fields assigned before it and the defaults for the rest.
        try {
            // kind: 1 = directory, 2 = file
            if (file.isDirectory()) {
                this.kind = 1;
            } else if (file.isFile()) {
                this.kind = 2;
            } else if (file.isFile()) {
                this.kind = 0;
            }
            this.name = file.getName();
            this.path = file.getPath();
            this.lastModified = file.lastModified();
            this.size = file.length();
            this.executable = file.canExecute();
            this.readable = file.canRead();
            this.writable = file.canWrite();
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    String getShortExtension() {
        String res="";
        if (!isDirectory()) {
            String ext = FileUtils.getExtension(this.path);
            // Extensions longer than four characters give an empty result: "xlsx" becomes "XLSX",
            // but "xhtml" gives "".
            if (ext.length()<=4)
                res=ext.toUpperCase();
        }
        return res;
    }

    String getExtension() {
        return isDirectory()? "" : FileUtils.getExtension(this.path);
    }

    /**
     * Always three characters in R, W, X order, with "-" for each missing right; a readable,
     * writable, non-executable entry gives "RW-".
     */
    String getPermissions() {
        String res="";
        if (readable)   res+="R"; else res+="-";
        if (writable)   res+="W"; else res+="-";
        if (executable) res+="X"; else res+="-";
        return res;
    }

    public boolean isSpecial() {
        return category > 0;
    }

    public boolean isDirectory() {
        return kind == 1;
    }

    public boolean isFile() {
        return kind == 2;
    }

    public boolean isVideo() {
        try {
            // matches requires the whole extension to fit and (?i) ignores case, so "MP4" matches
            // but "mp4x" does not. This list differs from isMovie, which setIcon uses: "ts" or
            // "webm" count as video here but get no video icon.
            return getExtension().matches("(?i)(3gp|mp4|ts|webm|mkv|avi|mov|mpg)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isImage() {
        try {
            // The accepted set differs from isGraphic, which setIcon uses: "webp" passes here,
            // while "psd" or "svg" pass only there.
            return getExtension().matches("(?i)(jpg|jpeg|gif|png|bmp|webp|tif|tiff)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean exists2() {
        File file = new File(path);
        return file.exists();
    }

    public String getModifiedText(ArsenApp app) {
        if (lastModified > 0) {
            // The timestamp goes through app.dateFormatter and then app.textFormatter; timestamps
            // of 0 or less skip formatting and give "".
            String lm = app.textFormatter.format(app.dateFormatter.formatDate(lastModified,true));
            return lm;
        } else
            return "";
    }

    /**
     * Chooses a drawable from kind, category and extension and sets it on iv. The return value
     * only says whether the entry is a regular file, not whether an icon was set.
     */
    public boolean setIcon(int icon_size, ImageView iv) {
        int res_id = 0;
        if (this.isDirectory()) {
            // special folder categories get their own icons
            if ((category == 2) || (category == 1)) {
                res_id = FileIcons.getStorageFolderIcon(icon_size);
            } else if (category == 9) {
                res_id = FileIcons.getSdFolderIcon(icon_size);
            } else if (category == 3) {
                res_id = FileIcons.getCameraFolderIcon(icon_size);
            } else if (category == 4) {
                res_id = FileIcons.getDocsFolderIcon(icon_size);
            } else if (category == 5) {
                res_id = FileIcons.getDownloadsFolderIcon(icon_size);
            } else if (category == 6) {
                res_id = FileIcons.getMoviesFolderIcon(icon_size);
            } else if (category == 7) {
                res_id = FileIcons.getMusicFolderIcon(icon_size);
            } else if (category == 8) {
                res_id = FileIcons.getPicturesFolderIcon(icon_size);
            } else {
                res_id = FileIcons.getFolderIcon(icon_size);
            }
        } else {
            // Tests run in this order and the first match wins. For example, "report.PDF" fails
            // isArchive, isMovie and isGraphic, then passes isPdf, so it gets the PDF icon.
            if (isArchive())
                res_id = FileIcons.getArchiveIcon(icon_size);
            else if (isMovie())
                res_id = FileIcons.getVideoIcon(icon_size);
            else if (isGraphic())
                res_id = FileIcons.getImageIcon(icon_size);
            else if (isPdf())
                res_id = FileIcons.getPdfIcon(icon_size);
            else if (isAudio())
                res_id = FileIcons.getSoundIcon(icon_size);
            else if (isDocument())
                res_id = FileIcons.getTextIcon(icon_size);
            else if (isSpreadsheet())
                res_id = FileIcons.getSpreadsheetIcon(icon_size);
            else if (isPresentation())
                res_id = FileIcons.getPresentationIcon(icon_size);
            else if (isWeb())
                res_id = FileIcons.getWebIcon(icon_size);
            else
                res_id = FileIcons.getGenericIcon(icon_size);
        }
        // A size code other than 1 or 2 yields id 0, and iv keeps whatever image it had.
        if (res_id > 0)
            iv.setImageResource(res_id);
        return isFile();
    }

    public boolean canModify(boolean rootFS) {
        // Outside root mode only a directory with read and execute rights qualifies; a regular
        // file always yields false here.
        return rootFS || (isDirectory() && readable && executable);
    }

    public boolean canAccess(boolean rootFS) {
        // Root mode allows everything. Otherwise a directory needs read and execute rights, and a
        // file needs only read.
        if (rootFS)
            return true;
        else
            if (isDirectory())
                return readable && executable;
            else
                return readable;
    }

    /**
     * Picks the largest unit whose value stays under 1024, with 2, 1 or 0 decimals for values
     * under 10, under 100, or larger. For example, 1536 bytes is 1.5 kB and is printed with 2
     * decimals; 150,000,000 bytes is about 143.05 MB and is printed with 0 decimals.
     */
    public static String formatSize(long size, ArsenApp app) {
        String res = "-";
        double kb = (double) size / 1024;
        double mb = (double) size / (1024 * 1024);
        // 1024*1024*1024 is 1,073,741,824, which still fits in an int, so this divisor does not
        // overflow.
        double gb = (double) size / (1024 * 1024 * 1024);
        if (size <= 0) {
            res = "-";
        } else if (size < 1024) {
            res = size + " B";
        } else if (kb < 1024) {
            if (kb < 10)
                res = app.numberFormatter.format(kb, 2) + " kB";
            else if (kb < 100)
                res = app.numberFormatter.format(kb, 1) + " kB";
            else
                res = app.numberFormatter.format(kb, 0) + " kB";
        } else if (mb < 1024) {
            if (mb < 10)
                res = app.numberFormatter.format(mb, 2) + " MB";
            else if (mb < 100)
                res = app.numberFormatter.format(mb, 1) + " MB";
            else
                res = app.numberFormatter.format(mb, 0) + " MB";
        } else {
            if (gb < 10)
                res = app.numberFormatter.format(gb, 2) + " GB";
            else if (gb < 100)
                res = app.numberFormatter.format(gb, 1) + " GB";
            else
                res = app.numberFormatter.format(gb, 0) + " GB";
        }
        return res;
    }

    public boolean isAudio() {
        try {
            return getExtension().matches("(?i)(mp3|wav|wma|mid|m4a|m3u|mpa|ra|aif|iff)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isPdf() {
        try {
            return getExtension().matches("(?i)(pdf)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isDocument() {
        try {
            return getExtension().matches("(?i)(doc|docx|rtf|odt|txt)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isSpreadsheet() {
        try {
            return getExtension().matches("(?i)(xls|xlsx|ods|xlr)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isPresentation() {
        try {
            return getExtension().matches("(?i)(ppt|pptx|pps|odp)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isWeb() {
        try {
            return getExtension().matches("(?i)(htm|html|php|js|css|xhtml)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isGraphic() {
        try {
            return getExtension().matches("(?i)(jpg|jpeg|tif|tiff|gif|png|bmp|psd|ai|eps|ps|svg)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isMovie() {
        try {
            return getExtension().matches("(?i)(wmv|avi|mpg|mov|mp4|mpeg|flv|rm|swf|vob)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    public boolean isArchive() {
        try {
            return getExtension().matches("(?i)(zip|zipx|rar|gz)");
        } catch (Exception ep) {
            ep.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike canAccess, this reads the disk now: outside root mode the path must exist, be a
     * directory, and be both readable and executable. Any exception, such as one from a null path,
     * gives false.
     */
    public static boolean isAccessibleDirectory(boolean rootFS, String path) {
        boolean res = false;
        try {
            File dir = new File(path);
            if (rootFS) {
                res = true;
            } else
                if (dir.exists()) {
                    if (dir.isDirectory()) {
                        if (dir.canRead()) {
                            if (dir.canExecute())
                                res = true;
                        }
                    }
                }
        } catch (Exception ep) {
            res = false;
        }
        return res;
    }

}
