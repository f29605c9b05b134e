/*
 * Is the last step of making a post: it shows a cover and lets the user either upload the post or
 * save its video to the device. The cover is a small thumbnail of the video, or the captured image
 * for a picture post. Upload starts a NewPostUploadTask, then leaves the screen and reports
 * completion. Saving first renders a video effect into a new file beside the original, showing
 * progress. When that finishes it deletes the original, saves the new file, and optionally opens
 * the share chooser. setPostCreationData and setShareCompletionCallBack must be called before the
 * view is created, since onCreateView and every button handler use them.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.callbacks.GetSavePostContentToDevice;
import com.sybedex.core.flow.ShareCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.VideoEffectUtils;
import com.sybedex.core.views.IUserProfile;

import java.io.File;

import org.m4m.IProgressListener;

import timber.log.Timber;

public class ShareFragment extends BaseSunnyFragment {

    private static String TAG = "ShareFragment";
    PostCreationData postCreationData;
    ShareCompletionCallBack shareCompletionCallBack;
    Activity context;
    IUserProfile userProfileViewLoader;
    NewPostUploadTask  newPostUploadTask;
    /**
     * Request code for the share chooser started in shareTo and checked in onActivityResult.
     */
    private static int SHARE_INTENT_CODE = 1004;
    String userId, CUID;
    View prepareVideoProgressBarWrapper;
    TextView progress_status;
    ProgressBar progressBarEdit;
    CheckBox shareOptions;

    public void setPostCreationData(PostCreationData postCreationData) {
        this.postCreationData = postCreationData;
    }
    public PostCreationData getPostCreationData() {
        return postCreationData;
    }

    public void setShareCompletionCallBack(ShareCompletionCallBack shareCompletionCallBack) {
        this.shareCompletionCallBack = shareCompletionCallBack;
    }

    public ShareCompletionCallBack getShareCompletionCallBack() {
        return shareCompletionCallBack;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CUID = FirebaseUtil.getCurrentUserId();
        context = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_view, container, false);

        View parentTitleSection = view.findViewById(R.id.back_from_section_top);
        parentTitleSection.setVisibility(View.VISIBLE);
        ImageView backLink = parentTitleSection.findViewById(R.id.back_from_section);
        TextView sectionName = parentTitleSection.findViewById(R.id.section_name);
        sectionName.setText("Share");

        backLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen is left to the callback; this view only reports the cancel.
                shareCompletionCallBack.onCanceled(true);
            }
        });

        ImageView postCover = view.findViewById(R.id.post_cover);

        // MINI_KIND is a small thumbnail; it may be null if the file cannot be decoded. A
        // picture post shows the picture itself.
        Bitmap coverBitmap = postCreationData.getVideoFileUri() == null ? postCreationData.getCapturedImage()
                : ThumbnailUtils.createVideoThumbnail(postCreationData.getVideoFileUri().getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

        // Enlarges the cover by 20% on each axis.
        postCover.setScaleX(1.2f);
        postCover.setScaleY(1.2f);

        postCover.setImageBitmap(coverBitmap);

        View uploadPostWrapper = view.findViewById(R.id.upload_post_wrapper);
        uploadPostWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    uploadPost();
            }
        });

        View saveLocalWrapper = view.findViewById(R.id.save_locally_wrapper);
        // Saving goes through the video effect, so a picture post does not offer it.
        saveLocalWrapper.setVisibility(postCreationData.getVideoFileUri() == null ? View.GONE : View.VISIBLE);
        saveLocalWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The wrapper field is only assigned further down in onCreateView, but no click
                // can arrive before that method returns. This handler is reached only for video
                // posts, since the button is hidden otherwise.
                prepareVideoProgressBarWrapper.setVisibility(View.VISIBLE);
                performOverlay(postCreationData,"foo bar");
            }
        });

        shareOptions = view.findViewById(R.id.share_options);
        prepareVideoProgressBarWrapper = view.findViewById(R.id.video_edit_prepare_wrapper);
        progress_status = view.findViewById(R.id.progress_status);
        progressBarEdit = view.findViewById(R.id.pb_videoedit);
        // Each new view starts the effect progress at zero.
        progressBarEdit.setProgress(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do Nothing
                return true;
            }
        });
    }

    /**
     * The share flag is set on postCreationData before uploadPost runs. The screen is then left
     * and onComplete reported straight away, without waiting on any result from the task.
     */
    private void uploadPost(){
               Toast.makeText(context, "Start Feed Upload",Toast.LENGTH_LONG).show();
               newPostUploadTask = new NewPostUploadTask(this.getActivity(), this.postCreationData, context.getString(R.string.google_storage_bucket), FirebaseUtil.getPostsRef());
               this.postCreationData.setShareTo(isShareChecked());
               newPostUploadTask.uploadPost("TestPost");
               FirebaseAnaliticsUtils.generateContent(context, postCreationData);
               fragmentsMessaging.popCurrentFragment();
               shareCompletionCallBack.onComplete(postCreationData);
    }

    private void saveLocally(final String path){
        Timber.d("Share Locally");
        Utils.saveLocalVideoPostContentToDevice(context, path, true, new GetSavePostContentToDevice() {
            @Override
            public void onComplete(final String path) {
                // The checkbox is read when saving finishes, not when the save button was pressed.
                if(isShareChecked()) {
                    // The save callback may arrive off the main thread, so UI work is posted to
                    // it (through the main looper: getActivity() is null once the screen is left).
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        public void run(){
                            Toast.makeText(context, "Video Saved to Gallery - Share Options Available",Toast.LENGTH_LONG).show();
                            // This Handler is created on the main thread, so it also posts there.
                            // The chooser opens 3.5 s later, after the toast has shown, even
                            // though the screen is popped right away.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Utils.shareTo(context, path, true);
                                }
                            }, 3500);
                            fragmentsMessaging.popCurrentFragment();
                            shareCompletionCallBack.onComplete(postCreationData);
                        }
                    });
                }else{
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        public void run(){
                            Toast.makeText(context, "Video saved to : " + path,Toast.LENGTH_LONG).show();
                            // As in the share branch, the screen is left on the main thread, not
                            // on the callback's own thread.
                            fragmentsMessaging.popCurrentFragment();
                            shareCompletionCallBack.onComplete(postCreationData);
                        }
                    });

                }
            }
        });
    }

    /**
     * Reads the checkbox from the current view, so it can only be called after onCreateView.
     */
    private boolean isShareChecked(){
        return this.shareOptions.isChecked();
    }

    /**
     * The effect overlay will be applied on the video on a separate thread.
     * On progress the value of the progress bar is updated; when done the original
     * video is deleted and the result is saved locally.
     *
     * @param postData the post data holding the video and its cover image
     */
    public void performOverlay( PostCreationData postData ,String currentSongUrl) {
        // Requires a video URI; only video posts reach this through the save button. The effect
        // file sits beside the original, for example /d/clip.mp4 gives /d/effect_clip.mp4.
        File videoFile = new File(postData.getVideoFileUri().getPath());
        File directory = videoFile.getParentFile();
        String effectVideoPath = directory + "/effect_" + new File(videoFile.getPath()).getName();

        Timber.d("new Video for upload path : "+ effectVideoPath );
         IProgressListener progressListener = new IProgressListener() {
            @Override
            public void onMediaStart() {
                Timber.d("onMediaStart");
            }

            @Override
            public void onMediaProgress(final float progress) {
                Timber.v("video editing progress :" + Float.toString(progress));
                // Posted to the main looper, not through getActivity(), which is null once the
                // user has left this screen.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run(){
                        // Progress is a fraction scaled to percent and capped at 100, then
                        // rounded; 0.456 gives 46 and 1.02 gives 100.
                        int currentProgress = Math.round(progress * 100 > 100 ? 100 : progress * 100);
                        progressBarEdit.setProgress(currentProgress);
                    }
                });
            }

            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaStop() {

            }

            @Override
            public void onMediaDone() {
                // The original file is deleted inside this log call, so removing the log line
                // would also stop the deletion. The delete runs before the effect file is saved.
                Timber.d("original non-effect video file path to delete after effect success:" + videoFile + " is deleted :" + Boolean.toString(videoFile.delete()));
                Timber.d("onMediaDone");
                saveLocally(effectVideoPath);

            }

            @Override
            public void onError(Exception exception) {
                // On failure the original file is kept and only a toast is shown.
                Timber.e("failed to apply effect");
                // Called from the effect's callback, which may not be the main thread, so the
                // toast is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    public void run(){
                        Toast.makeText(context,"Failed to share video,please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // Passes the cover image and listener; the work is reported back only through the
        // listener.
        VideoEffectUtils.applyVideoEffect(context, videoFile, effectVideoPath,  postData.getVideoCoverImage(), progressListener);
    }


    public void shareTo(Context context, String path ,boolean isVideo) {

        String mimetype = isVideo?"video/*":"image/*";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType(mimetype);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The chooser is started for a result, so its return reaches onActivityResult with
        // SHARE_INTENT_CODE.
        startActivityForResult(Intent.createChooser(shareIntent,"Share to"),SHARE_INTENT_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code and result only decide what is logged; onComplete below runs for any
        // result.
        if (resultCode == Activity.RESULT_OK && requestCode ==  SHARE_INTENT_CODE) {
            Timber.d("FOOOO"+Integer.toString(resultCode));
        }

        Timber.d("FOOOO"+Integer.toString(resultCode));

        //invoke call back
        shareCompletionCallBack.onComplete(postCreationData);
    }

    @Override
    public boolean onBackPressed() {
        // The base result is ignored; the cancel is always reported and false returned.
        super.onBackPressed();
        // invoke call back
        shareCompletionCallBack.onCanceled(true);
        return false;
    }
}
