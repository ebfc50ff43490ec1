/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveContents: the bytes of a
 * Drive file kept by LocalDrive in a folder on this machine. Contents opened with
 * MODE_READ_ONLY read the Drive file; new contents (DriveApi.newDriveContents) are written to a
 * file in the app's cache folder until DriveFolder.createFile moves them into the Drive.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    /** ParcelFileDescriptor.MODE_WRITE_ONLY, the mode of new contents. */
    static final int MODE_WRITE_ONLY = 536870912;

    private final File file;
    private final int mode;
    private final boolean temporary;
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean closed;

    DriveContents(File file, int mode, boolean temporary) {
        this.file = file;
        this.mode = mode;
        this.temporary = temporary;
    }

    public synchronized InputStream getInputStream() {
        checkOpen();
        if (mode != DriveFile.MODE_READ_ONLY) {
            throw new IllegalStateException("getInputStream() can only be used with contents opened with MODE_READ_ONLY");
        }
        if (inputStream == null) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("Drive file is gone: " + file, e);
            }
        }
        return inputStream;
    }

    public synchronized OutputStream getOutputStream() {
        checkOpen();
        if (mode != MODE_WRITE_ONLY) {
            throw new IllegalStateException("getOutputStream() can only be used with contents opened with MODE_WRITE_ONLY");
        }
        if (outputStream == null) {
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException("Contents file is gone: " + file, e);
            }
        }
        return outputStream;
    }

    /** Closes the contents without saving anything; new contents are thrown away. */
    public synchronized void discard(GoogleApiClient client) {
        if (closed) {
            return;
        }
        closeStreams();
        closed = true;
        if (temporary) {
            file.delete();
        }
    }

    /** Closes new contents and hands their file to LocalDrive, which moves it into the Drive. */
    synchronized File takeFile() throws IOException {
        checkOpen();
        if (!temporary) {
            throw new IllegalStateException("Only new contents can be used to create a file");
        }
        closeStreams();
        closed = true;
        return file;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("DriveContents already closed.");
        }
    }

    private void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            // the streams are done with either way
        }
    }
}
