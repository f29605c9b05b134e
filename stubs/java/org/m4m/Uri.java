// Stand-in for m4m's Uri: the location (here a file path) of a media file.
package org.m4m;

public class Uri {
    private final String uri;

    public Uri(String uri) {
        this.uri = uri;
    }

    public String getString() {
        return uri;
    }
}
