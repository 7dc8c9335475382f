package com.stericson.RootTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for RootTools 2.x (com.stericson.RootTools): the phone is not rooted, so root access is
 * never given and a root shell cannot be had; the file operations work on the files the app can
 * reach itself.
 */
public final class RootTools {

    private RootTools() {
    }

    public static boolean isAccessGiven() {
        return false;
    }

    public static Shell getShell(boolean root) throws IOException, TimeoutException {
        if (root && !isAccessGiven()) {
            throw new IOException("root access not given");
        }
        return new Shell();
    }

    public static boolean deleteFileOrDirectory(String target, boolean remountAsRw, boolean useRoot) {
        return delete(new File(target));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String source, String destination, boolean remountAsRw, boolean preserveFileAttributes) {
        File from = new File(source);
        File to = new File(destination);
        if (to.isDirectory() || destination.endsWith(File.separator)) {
            to = new File(to, from.getName());
        }
        try {
            copy(from, to);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(from, name), new File(to, name));
                }
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
