/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person: the
 * signed-in person that People.getCurrentPerson builds from the account set on this machine.
 */
package com.google.android.gms.plus.model.people;

/**
 * A plain class holding its constructor's values, unlike Play services, where Person is an
 * interface.
 */
public class Person {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final String nickname;
    private final Image image;

    public Person(String id, String displayName, String nickname, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.nickname = nickname;
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public Image getImage() {
        return image;
    }
}
