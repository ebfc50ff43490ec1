/*
 * Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet: the title,
 * MIME type and starred flag a new Drive file or folder gets (LocalDrive stores them).
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    final String title;
    final String mimeType;
    final Boolean starred;

    private MetadataChangeSet(Builder builder) {
        this.title = builder.title;
        this.mimeType = builder.mimeType;
        this.starred = builder.starred;
    }

    public static class Builder {
        private String title;
        private String mimeType;
        private Boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
