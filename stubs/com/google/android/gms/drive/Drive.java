/*
 * Stand-in for Google Play services' com.google.android.gms.drive.Drive (the Drive client library
 * and the Play services app are not available here). Drive.DriveApi works on a Drive kept in a
 * folder on this machine: the Java system property "gms.drive.folder" when set, else
 * <app files dir>/drive (see LocalDrive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
