// Stand-in for m4m's FileSegment: a span of a media file, start and end in microseconds.
package org.m4m.domain;

public class FileSegment {
    public final long start;
    public final long end;

    public FileSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
