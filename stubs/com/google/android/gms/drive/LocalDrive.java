/*
 * Part of the stand-in for Google Play services' Drive API (com.google.android.gms.drive; the
 * Drive client library and the Play services app are not available here). Not a Play services
 * class: it keeps the Drive in a folder on this machine and does the file work for the stand-in
 * classes of this package.
 *
 * The folder is the Java system property "gms.drive.folder" when set, else
 * <app files dir>/drive. A Drive folder is a directory and a Drive file a file in it; the file
 * name is the title (made safe for the file system and unique in its folder: "a.zip",
 * "a (1).zip", ...). Each folder's ".drive-metadata" properties file keeps what a file name
 * cannot hold (the exact title, the MIME type, starred). A file or folder put there by hand is
 * listed with its file name as title. A DriveId is the resource type and the path relative to the
 * Drive folder.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class LocalDrive {
    /** Java system property naming the folder that holds the Drive. */
    public static final String FOLDER_PROPERTY = "gms.drive.folder";

    /** Play services' DriveStatusCodes.DRIVE_RESOURCE_NOT_AVAILABLE. */
    static final int DRIVE_RESOURCE_NOT_AVAILABLE = 1502;
    /** Play services' CommonStatusCodes.INTERNAL_ERROR. */
    static final int INTERNAL_ERROR = 8;

    static final String METADATA_FILE = ".drive-metadata";
    private static final Object LOCK = new Object();

    private LocalDrive() {
    }

    /** The folder that holds the Drive for this app. */
    public static File getFolder(Context context) {
        String folder = System.getProperty(FOLDER_PROPERTY);
        if (folder != null && folder.length() > 0) {
            return new File(folder);
        }
        return new File(context.getFilesDir(), "drive");
    }

    static File getFolder(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return getFolder(client.getContext());
    }

    static Status success() {
        return new Status(0);
    }

    static Status notAvailable(DriveId driveId) {
        return new Status(DRIVE_RESOURCE_NOT_AVAILABLE, "Drive resource not available: " + driveId);
    }

    static File resolve(File root, DriveId driveId) {
        return driveId.path.length() == 0 ? root : new File(root, driveId.path);
    }

    static String childPath(DriveId parent, String name) {
        return parent.path.length() == 0 ? name : parent.path + "/" + name;
    }

    // ------------------------------------------------------------------ metadata

    private static Properties readMetadata(File folder) {
        Properties properties = new Properties();
        File file = new File(folder, METADATA_FILE);
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // unreadable metadata: titles fall back to the file names
            }
        }
        return properties;
    }

    private static void writeMetadata(File folder, Properties properties) throws IOException {
        OutputStream out = new FileOutputStream(new File(folder, METADATA_FILE));
        try {
            properties.store(out, "Drive metadata of this folder (stand-in for Google Drive)");
        } finally {
            out.close();
        }
    }

    private static Metadata metadataOf(File file, DriveId driveId, Properties folderMetadata) {
        String name = file.getName();
        return new Metadata(driveId, folderMetadata.getProperty(name + "/title", name));
    }

    /** Sorted children of a folder, without the metadata file. */
    private static File[] children(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (!METADATA_FILE.equals(file.getName())) {
                list.add(file);
            }
        }
        File[] result = list.toArray(new File[list.size()]);
        Arrays.sort(result);
        return result;
    }

    /** A file name for the title that is safe and not yet taken in the folder. */
    private static String uniqueName(File folder, String title) {
        String name = title.replace('/', '_').replace('\\', '_').replace('\u0000', '_');
        if (name.length() == 0 || name.equals(".") || name.equals("..") || name.equals(METADATA_FILE)) {
            name = "_" + name;
        }
        if (!new File(folder, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + " (" + i + ")" + extension;
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    // ------------------------------------------------------------------ operations

    /** Metadata of the children, or null when the id is not an existing folder. */
    static List<Metadata> listChildren(GoogleApiClient client, DriveId folderId) {
        synchronized (LOCK) {
            File folder = resolve(getFolder(client), folderId);
            if (!folder.isDirectory()) {
                return null;
            }
            Properties folderMetadata = readMetadata(folder);
            List<Metadata> list = new ArrayList<Metadata>();
            for (File child : children(folder)) {
                DriveId childId = new DriveId(childPath(folderId, child.getName()),
                        child.isDirectory() ? DriveId.RESOURCE_TYPE_FOLDER : DriveId.RESOURCE_TYPE_FILE);
                list.add(metadataOf(child, childId, folderMetadata));
            }
            return list;
        }
    }

    /**
     * Creates a folder (contents == null and folder) or a file in the parent folder. The file
     * takes the bytes of contents, or is empty when contents is null. Returns the new id, or null
     * when the parent folder does not exist.
     */
    static DriveId create(GoogleApiClient client, DriveId parentId, MetadataChangeSet changeSet,
                          DriveContents contents, boolean folder) throws IOException {
        if (changeSet == null || changeSet.title == null) {
            throw new IllegalArgumentException("A title must be provided");
        }
        synchronized (LOCK) {
            File parent = resolve(getFolder(client), parentId);
            if (!parent.isDirectory()) {
                return null;
            }
            String name = uniqueName(parent, changeSet.title);
            File target = new File(parent, name);
            if (folder) {
                if (!target.mkdir()) {
                    throw new IOException("cannot create folder " + target);
                }
            } else if (contents == null) {
                if (!target.createNewFile()) {
                    throw new IOException("cannot create file " + target);
                }
            } else {
                moveFile(contents.takeFile(), target);
            }
            Properties folderMetadata = readMetadata(parent);
            folderMetadata.setProperty(name + "/title", changeSet.title);
            if (changeSet.mimeType != null) {
                folderMetadata.setProperty(name + "/mimeType", changeSet.mimeType);
            }
            if (changeSet.starred != null) {
                folderMetadata.setProperty(name + "/starred", String.valueOf(changeSet.starred));
            }
            writeMetadata(parent, folderMetadata);
            return new DriveId(childPath(parentId, name),
                    folder ? DriveId.RESOURCE_TYPE_FOLDER : DriveId.RESOURCE_TYPE_FILE);
        }
    }

    private static void moveFile(File source, File target) throws IOException {
        if (source.renameTo(target)) {
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        source.delete();
    }

    /** Metadata of one resource, or null when it does not exist; the root's title is "My Drive". */
    static Metadata getMetadata(GoogleApiClient client, DriveId driveId) {
        synchronized (LOCK) {
            File file = resolve(getFolder(client), driveId);
            if (!file.exists()) {
                return null;
            }
            return driveId.path.length() == 0 ? new Metadata(driveId, "My Drive")
                    : metadataOf(file, driveId, readMetadata(file.getParentFile()));
        }
    }

    /** The file of an existing Drive file (not a folder), or null. */
    static File getFile(GoogleApiClient client, DriveId driveId) {
        synchronized (LOCK) {
            File file = resolve(getFolder(client), driveId);
            return file.isFile() ? file : null;
        }
    }

    /** A new empty file in the app's cache folder for contents not yet in the Drive. */
    static File newContentsFile(GoogleApiClient client) throws IOException {
        getFolder(client);
        File folder = new File(client.getContext().getCacheDir(), "drive-contents");
        folder.mkdirs();
        return File.createTempFile("contents", ".tmp", folder);
    }

    /** Deletes a file, or a folder with everything in it. false when it does not exist. */
    static boolean delete(GoogleApiClient client, DriveId driveId) throws IOException {
        if (driveId.path.length() == 0) {
            throw new IllegalArgumentException("The root folder cannot be deleted");
        }
        synchronized (LOCK) {
            File file = resolve(getFolder(client), driveId);
            if (!file.exists()) {
                return false;
            }
            deleteRecursively(file);
            File parent = file.getParentFile();
            Properties folderMetadata = readMetadata(parent);
            String name = file.getName();
            folderMetadata.remove(name + "/title");
            folderMetadata.remove(name + "/mimeType");
            folderMetadata.remove(name + "/starred");
            writeMetadata(parent, folderMetadata);
            return true;
        }
    }

    private static void deleteRecursively(File file) throws IOException {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** true while the Drive folder exists. */
    static boolean isAvailable(GoogleApiClient client) {
        return getFolder(client).isDirectory();
    }
}
