/*
 * Starts asynchronous Glide image loads, most of them straight into an ImageView whose own Context
 * scopes the request. Plain variants only set up the request chain: fit-center with no animation,
 * a cross-fade, or Glide's defaults. Listener variants log or report the outcome through
 * IPostPrepared or ImageReadyCallBack, and every listener returns false so Glide still applies the
 * result or its own failure handling. One variant only downloads the source to a file, and another
 * decodes it into a Bitmap for a callback. Callbacks run after the call has returned, and the only
 * shared state is the log tag.
 */
package com.sybedex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.sybedex.core.api.callbacks.IPostPrepared;

import java.io.File;

import timber.log.Timber;

public class GlideUtil {
	/**
	 * Holds Class.toString(), so the tag reads "class " followed by the fully qualified class
	 * name.
	 */
	private static String TAG = GlideUtil.class.toString();

	/**
	 * Cross-fades the image in and calls onPostLoaded only when the drawable is ready; a failure
	 * is only logged, so a caller waiting on postPrepared gets no call when the load fails.
	 */
	public static void loadImage(final String url, final ImageView image, final IPostPrepared postPrepared) {
		Context context = image.getContext();
		ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(context,com.sybedex.components.R.color.blue));
		Glide.with(context)
				.load(url)
				.crossFade()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
											   boolean isFirstResource) {
						Log.e(TAG, "failed to load image with url :" + url);

						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
												   Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {

						Log.d(TAG, "load image with url :" + url);
						postPrepared.onPostLoaded();
						return false;
					}

				})
				.into(image);

	}

	/**
	 * Downloads the source without decoding or showing it, through a hand-written Target that
	 * keeps no request and ignores lifecycle events.
	 */
	public static void loadImage(Context context, String imagePath, final IPostPrepared
			postPrepared) {
		Glide.with(context).load(imagePath).downloadOnly(new Target<File>() {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				// onPostLoaded is also called here, when the load starts, and again on failure or
				// readiness, so one download can notify the caller twice, the first time before
				// the file is ready.
				postPrepared.onPostLoaded();
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				postPrepared.onPostLoaded();
			}

			@Override
			public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
				postPrepared.onPostLoaded();
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {

			}

			// Glide begins the request only once it has a size; a download keeps the original.
			@Override
			public void getSize(SizeReadyCallback cb) {
				cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			}

			@Override
			public void setRequest(Request request) {

			}

			@Override
			public Request getRequest() {
				// Because setRequest ignores its argument, this target never holds the Request
				// Glide gives it, so that request cannot be looked up through the target later.
				return null;
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onStop() {

			}

			@Override
			public void onDestroy() {

			}
		});
	}

	/**
	 * Works like the cross-fade loadImage but reports to ImageReadyCallBack; the progress bar is
	 * hidden only on success, so after a failure it stays as the caller left it.
	 */
	public static void loadImageWithProgressBar(final String url, final ImageView image , final ProgressBar progressBar , final ImageReadyCallBack imageReadyCallBack) {
		Context context = image.getContext();
		ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(context,com.sybedex.components.R.color.blue));
		Glide.with(context)
				.load(url)
				.crossFade()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
											   boolean isFirstResource) {
						Timber.e(TAG , "failed to load image with url :" + url);
						imageReadyCallBack.onImageLoadFailed();
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
												   Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {

						Timber.d(TAG , "load image with url :" + url);
						imageReadyCallBack.onImageLoaded();
						// INVISIBLE hides the bar but keeps its space in the layout, so the
						// surrounding views do not shift.
						progressBar.setVisibility(View.INVISIBLE);

						return false;
					}

				})
				.into(image);
	}

	public static void loadImage(final String url, final ImageView image) {
		Context context = image.getContext();
		ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(context,com.sybedex.components.R.color.blue));

		Glide.with(context)
				.load(url)
				.into(image);
	}

	/**
	 * Wraps the path in a File so the image is read from local storage; fitCenter scales it to fit
	 * inside the view with its aspect ratio kept.
	 */
	public static void loadPathImage(final String path, final ImageView image) {
		Glide.with(image.getContext())
				.load(new File(path))
				.dontAnimate()
				.fitCenter()
				.into(image);
	}

	/**
	 * Builds the same request as loadProfileIconWithURL and loadImageWithURL, passing imageId to
	 * Glide as its model string.
	 */
	public static void loadProfileIcon(final ImageView image, String imageId) {

		Glide.with(image.getContext())
				.load(imageId)
				.dontAnimate()
				.fitCenter()
				.into(image);
	}

	public static void loadProfileIconWithURL(final ImageView image, String imageUrl) {
		Glide.with(image.getContext())
				.load(imageUrl)
				.dontAnimate()
				.fitCenter()
				.into(image);
	}
 	public static void loadImageWithURL(final ImageView image, String imageUrl) {
		Glide.with(image.getContext())
				.load(imageUrl)
				.dontAnimate()
				.fitCenter()
				.into(image);
	}

	/**
	 * Success is reported through onImageLoaded and failure through onImageLoadFailed.
	 */
	public static void loadImageWithURL(final ImageView image, String imageUrl , final ImageReadyCallBack callBack) {
		Glide.with(image.getContext()).
				load(imageUrl).
				dontAnimate().
				fitCenter().
				listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {

						callBack.onImageLoaded();

						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
						callBack.onImageLoadFailed();
						return false;
					}
				}).
				into(image);
	}

	/**
	 * Builds the same request as loadProfileIcon(ImageView, String), with the parameters in the
	 * opposite order.
	 */
	public static void loadProfileIcon(String file, ImageView image) {

		Glide.with(image.getContext())
				.load(file)
				.dontAnimate()
				.fitCenter()
				.into(image);
	}

	/**
	 * Decodes the source as a Bitmap through a SimpleTarget and passes it to the callback;
	 * onLoadFailed is not overridden, so a failed load never reaches the callback.
	 */
	public static void getGlideLocalURI(Context context , String url , final getGlideLocalURICallBack getGlideLocalURICallBack){
		Glide.with(context)
				.load(url)
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						getGlideLocalURICallBack.getBitmap(resource);
					}
				});
	}
	public interface getGlideLocalURICallBack{
		void getBitmap(Bitmap file);
	}

	public interface ImageReadyCallBack{
		void onImageLoaded();
		void onImageLoadFailed();
	}

}
