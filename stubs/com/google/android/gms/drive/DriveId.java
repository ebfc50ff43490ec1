/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveId: identifies a file or
 * folder of the Drive that LocalDrive keeps in a folder on this machine (its resource type and its
 * path in that folder). Parcelable, as the picker hands it back in an Intent, and encodable to a
 * string ("DriveId:..."), as the app stores it in its settings.
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.nio.charset.Charset;

public class DriveId implements Parcelable {
    public static final int RESOURCE_TYPE_FILE = 0;
    public static final int RESOURCE_TYPE_FOLDER = 1;

    private static final String PREFIX = "DriveId:";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /** "/"-separated path in the Drive folder; "" is the root folder. */
    final String path;
    private final int resourceType;

    DriveId(String path, int resourceType) {
        this.path = path;
        this.resourceType = resourceType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String encodeToString() {
        return PREFIX + Base64.encodeToString((resourceType + ":" + path).getBytes(UTF_8), BASE64_FLAGS);
    }

    /** Only plain names under the Drive folder: no "..", ".", empty names or the metadata file. */
    private static boolean isValidPath(String path) {
        if (path.length() == 0) {
            return true;
        }
        for (String name : path.split("/", -1)) {
            if (name.length() == 0 || name.equals(".") || name.equals("..") || name.indexOf('\\') >= 0
                    || name.indexOf('\u0000') >= 0 || name.equals(LocalDrive.METADATA_FILE)) {
                return false;
            }
        }
        return true;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(resourceType);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            String path = source.readString();
            int type = source.readInt();
            if (path == null || !isValidPath(path)) {
                throw new IllegalArgumentException("Invalid DriveId path: " + path);
            }
            return new DriveId(path, type);
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
