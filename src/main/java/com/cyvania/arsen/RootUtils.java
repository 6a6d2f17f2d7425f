/*
 * Detects whether the device is rooted using three checks: a build signed with test keys, a
 * Superuser.apk in the system app folder, or a su binary found by running "which". isRooted
 * combines them in that order and stops at the first that succeeds, so the process-spawning check
 * runs only when both cheaper checks fail.
 */
package com.cyvania.arsen;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class RootUtils {
    public enum RootCommand {
        /**
         * Each constant holds the program and arguments passed directly to Runtime.exec.
         */
        check_su_binary(new String[] {"/system/xbin/which", "su"});

        String[] command;

        RootCommand(String[] command) {
            this.command = command;
        }
    }

    /**
     * Returns null when the process cannot be started; otherwise it returns each line of standard
     * output, or the lines read so far if reading fails.
     */
    public static ArrayList<String> runCommand(RootCommand rootCommand) {
        ArrayList<String> out = new ArrayList<String>();
        Process process;

        try {
            process = Runtime.getRuntime().exec(rootCommand.command);
        }
        catch (Exception e) {
            // Cannot run command
            return null;
        }

        BufferedReader processOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String readLine;
        try {
            while ((readLine = processOut.readLine()) != null) {
                out.add(readLine);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The reader is closed and the process destroyed whether or not reading succeeded.
            IOUtils.closeQuietly(processOut);
            process.destroy();
        }
        return out;
    }

    public static boolean isRooted() {
        return hasTestKeys()
                || hasSuperuserApk()
                || hasSuBinary();
    }

    public static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    public static boolean hasSuperuserApk() {
        try {
            return new File("/system/app/Superuser.apk").exists();
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSuBinary() {
        // "which" prints the path only when the su binary is found
        ArrayList<String> out = runCommand(RootCommand.check_su_binary);
        // Both a failed launch (null) and an empty output count as no su binary.
        return out != null && !out.isEmpty();
    }
}
