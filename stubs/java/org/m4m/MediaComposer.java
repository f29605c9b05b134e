// Stand-in for m4m's MediaComposer. There are no codecs or GL here, so it does not transcode and
// applies no effects or target formats: start() copies the first source file to the target file
// and reports start, progress, then done (or error, or stop when stop() was called from a
// callback) to its listener, on the calling thread.
package org.m4m;

import org.m4m.android.AndroidMediaObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaComposer {
    private final IProgressListener progressListener;
    private final List<File> sources = new ArrayList<>();
    private File target;
    private boolean stopped;

    public MediaComposer(AndroidMediaObjectFactory factory, IProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void addSourceFile(Uri fileUri) throws IOException {
        File source = new File(fileUri.getString());
        if (!source.isFile()) {
            throw new FileNotFoundException(fileUri.getString());
        }
        sources.add(source);
    }

    public void setTargetFile(String fileName, int orientationHint) throws IOException {
        target = new File(fileName);
    }

    public void setTargetVideoFormat(VideoFormat format) {
    }

    public void setTargetAudioFormat(AudioFormat format) {
    }

    public void addVideoEffect(IVideoEffect effect) {
    }

    public void start() {
        stopped = false;
        progressListener.onMediaStart();
        File source = sources.get(0);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[256 * 1024];
            long copied = 0;
            int read;
            while (!stopped && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copied += read;
                progressListener.onMediaProgress((float) copied / source.length());
            }
        } catch (IOException e) {
            progressListener.onError(e);
            return;
        }
        if (stopped) {
            target.delete();
            progressListener.onMediaStop();
        } else {
            progressListener.onMediaDone();
        }
    }

    public void stop() {
        stopped = true;
    }
}
