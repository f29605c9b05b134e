/*
 * Transcodes one source video into a target file, with at most one video effect chosen by index.
 * start calls getFileInfo to read the source's duration, formats and frame size, copies that size
 * to the output size, and then calls startTranscode. startTranscode builds a new factory and
 * MediaComposer, sets the source, target, encoders and effect, and starts the composer. The order
 * is required: setTranscodeParameters reads mediaFileInfo and audioFormat, which getFileInfo fills
 * in, and configureVideoEffect reads the factory field, which transcode assigns. stopTranscode
 * acts on the composer that transcode created.
 */
package org.m4m.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.util.Log;

import java.io.IOException;

import org.m4m.AudioFormat;
import org.m4m.IProgressListener;
import org.m4m.IVideoEffect;
import org.m4m.MediaComposer;
import org.m4m.MediaFileInfo;
import org.m4m.Uri;
import org.m4m.VideoFormat;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.FileSegment;

public class ComposerTranscodeCoreWrapper
{
    public IProgressListener progressListener;

	private String TAG = getClass().getSimpleName();

	// INPUT
	protected Uri mediaUri = null;
	protected String dstMediaPath = null;
	protected MediaFileInfo mediaFileInfo = null;
	/**
	 * Set by getFileInfo from the source, in microseconds.
	 */
	protected long duration = 0;

	protected AudioFormat audioFormat = null;
	protected VideoFormat videoFormat = null;
	/**
	 * These defaults stay in effect when getFileInfo finds no video format.
	 */
	protected int videoWidthIn  = 640;
	protected int videoHeightIn = 480;

	// OUTPUT
	protected int videoWidthOut;
	protected int videoHeightOut;

	// Video Encoder settings.
	protected final String videoMimeType = "video/avc";
	/**
	 * Passed to setVideoBitRateInKBytes, so it is in whatever unit that setter takes.
	 */
	protected int videoBitRateInKBytes = 5000;
	protected final int videoFrameRate = 30;

	// Seconds between I-frames. I means full frame.
	protected final int videoIFrameInterval = 1;

	// Audio Encoder settings.
	protected final String audioMimeType = "audio/mp4a-latm";
	protected final int audioSampleRate = 44100;
	protected final int audioChannelCount = 2;
	protected final int audioBitRate = 98304;

    protected MediaComposer mediaComposer;
    protected AndroidMediaObjectFactory factory;
    /**
     * Values 0 to 4 select sepia, grayscale, inverse, text overlay or bitmap overlay; any other
     * value adds no effect.
     */
    private int effectIndex;

    private boolean isStopped = false;

	// Effect parameters
    Bitmap bitmapToApply;

    Context context;

	// Constructor
    public ComposerTranscodeCoreWrapper(Context cxt, String dstPath, String videoPath, int effectIndex, Bitmap overlayBitmap, IProgressListener listener) {
		context = cxt;
		dstMediaPath = dstPath;
		mediaUri = new Uri(videoPath);
		this.effectIndex = effectIndex;
		bitmapToApply = overlayBitmap;
        progressListener = listener;
	}

    /**
     * Returns false when the file info cannot be read or the transcode cannot be set up and
     * started; getFileInfo and startTranscode log such a failure and throw it on.
     */
    public boolean start()
    {
        boolean bResult = true;
        try {
            getFileInfo();

            // Output size equals input size, so frames are not scaled. This must follow
            // getFileInfo, which sets videoWidthIn and videoHeightIn.
            videoWidthOut = videoWidthIn;
            videoHeightOut = videoHeightIn;

            startTranscode();
        } catch(Exception ex) {
            ex.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

	protected void setTranscodeParameters(MediaComposer composer) throws IOException
	{
        composer.addSourceFile(mediaUri);

		// mediaFileInfo must already be set by getFileInfo; the target keeps the source's
		// rotation.
		composer.setTargetFile(dstMediaPath, mediaFileInfo.getRotation());

		configureVideoEncoder(composer, videoWidthOut, videoHeightOut);
		configureAudioEncoder(composer);

        configureVideoEffect(composer);
	}

    private void configureVideoEffect(MediaComposer composer) {
        IVideoEffect videoEffect = null;
        switch(effectIndex) {
            case 0:
                videoEffect = new SepiaEffect(0, factory.getEglUtil()); break;
            case 1:
                videoEffect = new GrayScaleEffect(0, factory.getEglUtil()); break;
            case 2:
                videoEffect = new InverseEffect(0, factory.getEglUtil()); break;
            case 3:
                videoEffect = new TextOverlayEffect(0, factory.getEglUtil()); break;
            case 4:
                videoEffect = new BitmapOverlayEffect(0, factory.getEglUtil(), bitmapToApply); break;
            default:
        }
        // With an unmatched index the composer still transcodes, just with no effect.
        if(videoEffect != null) {
            videoEffect.setSegment(new FileSegment(0, 0));
            composer.addVideoEffect(videoEffect);
        }
    }

    protected void getFileInfo()
	{
		try
		{
		    // A local factory that shadows the field and is used only to probe the file; transcode
		    // creates its own factory for the composer.
		    AndroidMediaObjectFactory factory = new AndroidMediaObjectFactory(context);
            mediaFileInfo = new MediaFileInfo(factory);
            mediaFileInfo.setUri(mediaUri);

			duration = mediaFileInfo.getDurationInMicroSec();

			audioFormat = (AudioFormat) mediaFileInfo.getAudioFormat();
			// A missing audio format is only logged here and does not stop getFileInfo.
			if (audioFormat == null)
				Log.e(TAG, "Audio format info unavailable");

			videoFormat = (VideoFormat) mediaFileInfo.getVideoFormat();
			// Without a video format the size fields keep their earlier values, such as the
			// 640x480 defaults.
			if (videoFormat == null)
			{
				Log.e(TAG, "Video format info unavailable");
			}
			else
			{
				videoWidthIn = videoFormat.getVideoFrameSize().width();
				videoHeightIn = videoFormat.getVideoFrameSize().height();
			}

		} catch (Exception ex)
		{
			// Falls back to toString when there is no message, so the rethrown exception always
			// has text; the original is kept as its cause.
			String strErr = ex.getMessage()!=null?ex.getMessage():ex.toString();
			Log.e(TAG, "Failed to get file info");
			throw new RuntimeException(strErr, ex);
		}
	}

    protected void configureVideoEncoder(MediaComposer composer, int width, int height)
	{
		VideoFormatAndroid targetVideoFormat = new VideoFormatAndroid(videoMimeType, width, height);

		// All three settings use this class's fields, not values read from the source.
		targetVideoFormat.setVideoBitRateInKBytes(videoBitRateInKBytes);
		targetVideoFormat.setVideoFrameRate(videoFrameRate);
		targetVideoFormat.setVideoIFrameInterval(videoIFrameInterval);

        composer.setTargetVideoFormat(targetVideoFormat);
	}

    protected void configureAudioEncoder(MediaComposer composer)
	{
		// Sample rate and channel count are copied from the source, not taken from audioSampleRate
		// and audioChannelCount. If the source has no audio format this throws, and startTranscode
		// logs it and throws it on.
		AudioFormatAndroid targetAudioFormat = new AudioFormatAndroid(audioMimeType,
															audioFormat.getAudioSampleRateInHz(),
															audioFormat.getAudioChannelCount());

		targetAudioFormat.setAudioBitrateInBytes(audioBitRate);
		targetAudioFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        composer.setTargetAudioFormat(targetAudioFormat);
	}

    protected void transcode() throws Exception
    {
        // This must be assigned before setTranscodeParameters, because configureVideoEffect asks
        // this factory for its EGL util.
        factory = new AndroidMediaObjectFactory(context);

        // Each call replaces mediaComposer, so stopTranscode acts on the composer from the latest
        // call.
        mediaComposer = new MediaComposer(factory, progressListener);
        setTranscodeParameters(mediaComposer);

        mediaComposer.start();
    }

    public void startTranscode()
    {
        try
        {
            transcode();
        }
        catch (Exception ex)
        {
            String strErr = ex.getMessage()!=null?ex.getMessage():ex.toString();
            Log.e(TAG, "Failed to start transcode");
            throw new RuntimeException(strErr, ex);
        }
    }

    public void stopTranscode()
    {
        // Needs a composer created by an earlier transcode call.
        mediaComposer.stop();
    }
}
