/*
 * Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer: the Metadata
 * of a folder's children, in the order LocalDrive listed them.
 */
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items != null ? new ArrayList<Metadata>(items) : Collections.<Metadata>emptyList();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }
}
