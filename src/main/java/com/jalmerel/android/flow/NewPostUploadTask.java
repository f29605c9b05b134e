/*
 * Publishes a new post by uploading its media to cloud storage and then writing the post record to
 * the realtime database. The image route runs UploadPostTask, which compresses the captured bitmap
 * to a full-size JPEG and a 192x192 thumbnail and uploads them one after the other. The video
 * route renames the recorded file and may first burn a cover image into it through
 * VideoEffectUtils. It then runs UploadVideoPostTask, which uploads the video, a thumbnail and an
 * optional PNG cover in sequence. Each route's final storage success calls
 * CompletionPostUpload.complete, which builds the post and its metadata and writes them in one
 * multi-path update. The push key made in the constructor names both the storage folder and the
 * database entries, so each instance stands for exactly one post.
 */
package com.jalmerel.android.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.Author;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.flow.LocationHandler;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.utils.DescriptionUtils;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.VideoEffectUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.m4m.IProgressListener;

import timber.log.Timber;


// Uploads the media of a new post to storage and writes the post to the database
public class NewPostUploadTask
    {

        /**
         * One completion helper shared by both upload tasks; as an inner class it reads
         * newPostKey, context, postCreationData and mCallbacks from the enclosing instance.
         */
        CompletionPostUpload completionPostUpload = new CompletionPostUpload();
        private static final String TAG = "NewPostTask";

    public PostCreationData getPostCreationData() {
        return postCreationData;
    }

    /**
     * Set on every call to renameCurrentVideoToUploadedVideo to the intended new location, even
     * when the rename then fails.
     */
    private File renameVideoFile;

        /**
         * Runs the database half of an upload in three stages: buildBaseFirePost makes the post
         * body, complete adds cover, YouTube data and location and builds the metadata, and
         * startUpload writes both.
         */
        class CompletionPostUpload {
            // stage 2 , complete creating post object and update database
            private boolean complete(String dbPath, String baseStoragePath,
                                     Author author, FirePost.PostMediaType postMediaType,
                                     Uri storageUrl,
                                     String thumbUrl,
                                     String thumbPath,
                                     String postDesc, Uri coverImageUrl) {
                // storageUrl must be non-null here because buildBaseFirePost calls toString on it.
                FirePost firePost = buildBaseFirePost(
                        author,
                        postMediaType,
                        storageUrl,
                        thumbUrl,
                        thumbPath,
                        postDesc);
                // Only the video route with a separate cover upload passes a non-null cover URL;
                // every other caller passes null, so the field stays unset.
                if (coverImageUrl != null) firePost.setCoverImageUrl(coverImageUrl.toString());
                User.Location location = null;
                // Location is attached only when LocationHandler reports a fresh fix; otherwise
                // null is set on both the author and the metadata.
                if (LocationHandler.isLocationUpdated(context)) {
                    location = DescriptionUtils.buildLocationObject(context);

                }

                author.setLocation(location);
                if(postCreationData.getYouTubeProps() != null) {
                    firePost.setYoutube_props(postCreationData.getYouTubeProps());
                }
                // The home country comes from shared preferences and is stored only in the
                // metadata record, not in the post body.
                String homeCountry = SharedPreferencesHelper.getHomeCountry(context);


                Timber.d( "location " + location);
                ArrayList<String> labels = new ArrayList<String>();
                labels.add("lolo");
                labels.add("fofo");
                // Metadata fields in order: creator id, the server-timestamp placeholder the
                // database replaces with its own time, a TTL in hours, this post's storage folder,
                // the device time zone, home country, a fixed string, snap mode and the label
                // list.
                FirePostMeta firePostMeta = new FirePostMeta(
                        postCreationData.getCUID(),
                        ServerValue.TIMESTAMP,
                        Utils.getTTLInHours(),
                        baseStoragePath,
                        Utils.getTimeZone(),
                        homeCountry,
                        "youtubecrxngns",
                        postCreationData.getSnapMode(),
                        labels
                );
                firePostMeta.setLocation(location);
                // The boolean comes from startUpload, which returns true as soon as the write is
                // queued, so it never reports whether the database write succeeded.
                return startUpload(
                        dbPath,
                        firePost,
                        firePostMeta);


            }

            // stage 3 update database
            private boolean startUpload(String dbPath, FirePost firePost, final FirePostMeta firePostMeta) {
                DatabaseReference rootRef = FirebaseUtil.getBaseRef();
                // Keys are full paths from the root, so one updateChildren call writes every entry
                // together: either all entries are stored or none are.
                Map<String, Object> fanoutObjects = new HashMap<>();
                // Only regular posts get a metadata entry; message posts write just the post body
                // under the messages path.
                if (postCreationData.getPostType().equals(PostType.POST.toString()))
                {
                    // Jackson turns the model into a plain Map for the database.
                    // ServerValue.TIMESTAMP is already a map, so it passes through as the
                    // placeholder.
                    fanoutObjects.put(FirebaseUtil.getPostsMetaPath() + newPostKey, new ObjectMapper().convertValue(firePostMeta, Map.class));
                }
                // The path is the base path string joined directly to the push key, and the same
                // key is used for the metadata entry.
                fanoutObjects.put(dbPath + newPostKey, new ObjectMapper().convertValue(firePost, Map.class));
                // The completion listener runs on the main thread, which is why it can show toasts
                // directly and why the Handler below binds to the main looper.
                rootRef.updateChildren(fanoutObjects, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {
                        // On failure the error is logged and reported and the user is told; the
                        // chat callback is not called and any local video file is left in place.
                        if (databaseError != null) {
                            // Post data could not be created
                            Log.e(TAG, "Unable to create new post: " + databaseError.getMessage());
                            Crashlytics.logException(databaseError.toException());
                            Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show();
                        } else {
                            // Everything went well, return result to fragment
                            if(postCreationData.getPostType().equals(PostType.MESSAGE_POST.toString()))
                            {
                                // Message posts hand the new key, the recipient uid and the
                                // metadata back to the chat screen; regular posts have no
                                // callback.
                                mCallbacks.onMessagePostUploadCompleted(newPostKey, postCreationData.getFriendUid(), firePostMeta);
                            }

                            // A picture post has no local video to share or delete.
                            if(postCreationData.getPostType().equals(PostType.POST.toString()) && postCreationData.getVideoUploadFinalPath() != null) {
                                // With sharing on, the file must outlive the share intent, so it
                                // is shared after a 3500 ms delay and only marked for deletion
                                // when the VM exits, instead of being deleted now.
                                if(postCreationData.getShareTo()) {
                                    Toast.makeText(context, "Upload Completed - Share Options Available", Toast.LENGTH_LONG).show();
                                    new Handler().postDelayed(() -> {
                                        Utils.shareTo(
                                                context, postCreationData.getVideoUploadFinalPath() ,true);
                                                        File deleteFile = new File(postCreationData.getVideoUploadFinalPath());
                                                         deleteFile.deleteOnExit();
                                                        Timber.d("video file path to delete after upload success:" + postCreationData.getVideoUploadFinalPath() + " will be delete after restart :");

                                    } , 3500);
                                } else {
                                    // Without sharing, the uploaded video is deleted at once and
                                    // the result of delete is logged.
                                    File deleteFile =  new File(postCreationData.getVideoUploadFinalPath());
                                    Timber.d("video file path to delete after upload success:" + postCreationData.getVideoUploadFinalPath() + " is deleted :" + Boolean.toString(deleteFile.delete()) );
                                }
                            }
                        }
                    }
                });
                // Returns before the listener fires; callers learn nothing about the outcome from
                // this value.
                return true;
            }

            // stage 1 build post object
            private FirePost buildBaseFirePost(Author author, FirePost.PostMediaType postMediaType,
                                               Uri storageUrlSizeFull,
                                               String thumbUrlSizeFull,
                                               String thumbPathSizeFull,
                                               String description) {
                // The post type is stored as its database string ("posts" or "messages"), and the
                // thumbnail is stored both as a download URL and as a storage reference string.
                return new FirePost(
                        author,
                        postCreationData.getPostType().toString(),
                        ServerValue.TIMESTAMP,
                        storageUrlSizeFull.toString(),
                        description,
                        postMediaType.toString(),
                        thumbUrlSizeFull,
                        thumbPathSizeFull);
            }
        }

    /**
     * Application or activity context used for toasts, shared preferences, location lookup, author
     * lookup and file paths; it is held for the whole lifetime of the uploads.
     */
    private Context context;

    FirebaseStorage firebaseStorage;
    StorageReference baseStorageRef;
    DatabaseReference postsRef;

    /**
     * push() generates a unique key on the client without writing anything, so creating an
     * instance leaves the database unchanged.
     */
    final String newPostKey;
    /**
     * Thumbnails for both images and videos are center-cropped and scaled to this 192x192 size.
     */
    private static int THUMB_WIDTH = 192;
    private static int THUMB_HEIGHT = 192;
    /**
     * Chat callback taken from the creation data; startUpload uses it only for message posts.
     */
    private IChat mCallbacks;
    PostCreationData postCreationData;
    public NewPostUploadTask(Context context,
                             PostCreationData postCreationData,
                             String bucketLocation,
                             DatabaseReference postsRef
    )
    {
        this.context = context;
        this.postsRef = postsRef;
        newPostKey = this.postsRef.push().getKey();
        firebaseStorage = FirebaseStorage.getInstance();
        baseStorageRef = firebaseStorage.getReferenceFromUrl("gs://" + bucketLocation);
        mCallbacks = postCreationData.getIChat();
        this.postCreationData = postCreationData;
    }


    // Upload image file and convert it to jpg compressed thumbnail
    class UploadPostTask extends AsyncTask<Void, Void, Void> {
        /**
         * MD5 of the compressed bytes, so the storage name depends only on the image content.
         */
        private String fullSizeFileName;
        private String thumbSizeFileName;

        /**
         * A weak reference made when the task is constructed: the caller must keep its own strong
         * reference to the captured bitmap until doInBackground runs, or get() returns null.
         */
        private WeakReference<Bitmap> bitmapReference = new WeakReference<Bitmap>(postCreationData.getCapturedImage());

        private String postText;

        public UploadPostTask(String postText) {
            this.postText = postText;

        }

        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so compressing the bitmap here does not block the UI.
            Bitmap capturedBitmap = bitmapReference.get();
            ByteArrayOutputStream fullSizeImage = new ByteArrayOutputStream();
            // The full image is JPEG at quality 90, and the thumbnail below is JPEG at quality
            // 100.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fullSizeImage);
            ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
            // extractThumbnail crops the center and scales to exactly 192x192, whatever the source
            // aspect ratio.
            Bitmap smallBitmap = ThumbnailUtils.extractThumbnail(capturedBitmap, THUMB_WIDTH, THUMB_HEIGHT);

            smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);


            byte[] fullSizeFileData = fullSizeImage.toByteArray();
            byte[] thumbData = thumbStream.toByteArray();


            // The names are content hashes, so two identical images in one post would share the
            // same object name.
            fullSizeFileName = Utils.MD5_Hash(fullSizeFileData);
            thumbSizeFileName = Utils.MD5_Hash(thumbData);

            // Both files go into the folder named by type, creator id and push key, the same
            // folder recorded in the metadata.
            String storagePath =  baseStoragePathBuilder();

            final StorageReference uploadImageRef = baseStorageRef.
                    child(storagePathBuilder(storagePath,  fullSizeFileName + ".jpg"));
            final StorageReference uploadThumbRef = baseStorageRef.
                    child(storagePathBuilder(storagePath,  thumbSizeFileName + ".jpg"));
            Timber.d(uploadImageRef.toString());
            Timber.d(uploadThumbRef.toString());
            // Regular posts go under the posts path; any other type goes under the messages path.
            final String basePostDBPath =  PostType.POST.toString().equals(postCreationData.getPostType().toString()) ? FirebaseUtil.getPostsPath() : FirebaseUtil.getMessagesPath();
            // The steps are strictly chained: the thumbnail starts only after the full image
            // succeeds, and the database write starts only after the thumbnail succeeds. Listeners
            // run on the main thread.
            uploadImageRef.putBytes(fullSizeFileData)
                    .addOnSuccessListener(taskSnapshot -> {
                        // now upload the thumbData
                        final Uri storageUrlImage = taskSnapshot.getDownloadUrl();
                        Log.d(TAG, "Image thumb bitmap size: width: " + smallBitmap.getWidth() + "height :" + smallBitmap.getHeight());
                        uploadThumbRef.putBytes(thumbData)
                                .addOnSuccessListener(thumbTaskSnapshot -> {
                                    // Thumbnail uploaded, build FirePost object and save it to Firebase
                                    final Uri storageUrlThumbSizeFull = thumbTaskSnapshot.getDownloadUrl();
                                    // The signed-in author is checked only after both files are
                                    // stored, so a missing user leaves the uploaded files in
                                    // storage with no database entry.
                                    Author author = FirebaseUtil.getAuthor(context);
                                    if (author == null) {
                                        Crashlytics.log(Log.ERROR, TAG, "Couldn't upload post: Couldn't get signed in user.");
                                        Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show();
                                    } else {
                                        // The thumbnail path passed is the storage reference's
                                        // string form, and the description is the fixed string
                                        // given here.
                                        completionPostUpload.complete(basePostDBPath, storagePath, author, FirePost.PostMediaType.IMAGE, storageUrlImage,
                                                storageUrlThumbSizeFull.toString(), uploadThumbRef.toString(),"text post",null);
                                    }
                                })
                                .addOnFailureListener(e -> {
                                    Crashlytics.log(Log.ERROR, TAG, "Failed to upload post to database.");
                                    Crashlytics.logException(e);
                                    Toast.makeText(context, "Upload Post succeeded", Toast.LENGTH_LONG).show();

                                    Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show();
                                });

                    })
                    .addOnFailureListener(e -> {
                        // A failed full-size upload stops the chain: no thumbnail is uploaded and
                        // nothing is written to the database.
                        Crashlytics.log(Log.ERROR, TAG, "Failed to upload post to database.");
                        Crashlytics.logException(e);
                        Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show();
                    });
            // Returns at once; the uploads queued above go on asynchronously after the task
            // finishes.
            return null;

        }
    }

    /**
     * Moves the recorded video into the app's private "uploads" directory under a name built from
     * a fixed prefix and the current date-time. If renameTo fails, for example across file
     * systems, the original file is returned and upload proceeds from there.
     */
    public File renameCurrentVideoToUploadedVideo(Uri videoFileUri)
    {
        renameVideoFile = new File(
                Utils.getPrivateStorageDir(context, "uploads") + "/" + "original_video_sunny" +
                        Utils.getCurrentDateTime() + ".mp4");
        Timber.d("rename current video file before upload to : " + renameVideoFile.getPath());
        // Takes the URI's path as a filesystem path, so this expects a file URI.
        File currentVideoFile = new File(videoFileUri.getPath());
        if (currentVideoFile.renameTo(renameVideoFile))
        {
            // only if success
            return renameVideoFile;
        }
        Timber.d("failed to rename file ,return :" + currentVideoFile);
        return currentVideoFile;
    }


    /**
     * Renames first so that both routes work on the moved file. With a cover image, the cover is
     * rendered into the video and the two-argument task is used, so no separate PNG cover is
     * uploaded.
     */
    public void uploadVideoPost(String postText)
    {
                File videoFile = renameCurrentVideoToUploadedVideo(postCreationData.getVideoFileUri());

                    if (postCreationData.getVideoCoverImage() != null)
                    {
                        performOverlay(videoFile, postText );
                    } else
                    {
                        UploadVideoPostTask uploadVideoTask = new UploadVideoPostTask(videoFile, postText);
                        uploadVideoTask.execute();
                    }


            }

        /**
         * Writes the effect output next to the input with an "effect_" prefix; for example
         * ".../uploads/clip.mp4" becomes ".../uploads/effect_clip.mp4". The upload starts only
         * from onMediaDone.
         */
        public void performOverlay(File videoFile, String postText)
        {
            // apply the cover image effect to the video, then upload the result
            String videoFileWithEffectPath = videoFile.getParentFile() + "/" + "effect_" + (new File(videoFile.getPath()).getName());
            Timber.d("new Video for upload path : " + videoFileWithEffectPath );

            // build complete notification callback obj
            final IProgressListener progressListener = new IProgressListener() {
                @Override
                public void onMediaStart() {
                    Timber.d("onMediaStart");
                }

                @Override
                public void onMediaProgress(float progress) {
                    Timber.d("video editing progress :" + Float.toString(progress));

                }

                @Override
                public void onMediaDone() {
                    // The unedited source is deleted before the edited file is uploaded, so after
                    // this point only the effect version exists.
                    Timber.d("original non-effect video file path to delete after effect success:" + videoFile + " is deleted :" + Boolean.toString(videoFile.delete()));

                    Timber.d("onMediaDone");
                    UploadVideoPostTask uploadVideoTask = new UploadVideoPostTask( new File(videoFileWithEffectPath), postText);
                    uploadVideoTask.execute();
                }

                @Override
                public void onMediaPause() {
                }

                @Override
                public void onMediaStop() {
                }

                // On an effect failure nothing is uploaded, and the renamed source video stays on
                // disk.
                @Override
                public void onError(Exception exception) {
                    Timber.e("failed to apply effect");
                    Toast.makeText(context, "Failed to upload video,please try again", Toast.LENGTH_SHORT).show();
                }
            };
            VideoEffectUtils.applyVideoEffect(context, videoFile, videoFileWithEffectPath, postCreationData.getVideoCoverImage(), progressListener);
         }

        /**
         * Dispatches on the capture mode string; any mode other than image or video does nothing,
         * and the texts passed on are fixed strings.
         */
        public void uploadPost(String postText) {

            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString())) {
                uploadImagePost("TestPost text");
            } else if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.VIDEO_MODE.toString())) {
                uploadVideoPost("TestPost");

            }
        }

        public void uploadImagePost(String postText) {

            UploadPostTask uploadImageTask = new UploadPostTask(postText);
            uploadImageTask.execute();

        }


        // Upload video file with a jpg thumbnail and an optional png cover image
        class UploadVideoPostTask extends AsyncTask<Void, Void, Void> {
            private String videoFileName;
            private String thumbSizeFileName;

            private File videoFile;
            /**
             * With the two-argument constructor this wraps null, so get() returns null and the
             * cover steps are skipped.
             */
            private WeakReference<Bitmap> coverImageReference;

            private String postText;


            public UploadVideoPostTask(File videoFile, String postText) {
                this.videoFile = videoFile;
                this.coverImageReference = new WeakReference<Bitmap>(null);
                this.postText = postText;
            }


            /**
             * Only this constructor supplies a cover bitmap, which is then uploaded as a separate
             * PNG before the database write.
             */
            public UploadVideoPostTask(File videoFile, Bitmap coverImage, String postText) {
                this.videoFile = videoFile;
                this.coverImageReference = new WeakReference<Bitmap>(coverImage);
                this.postText = postText;
            }

            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                // create the thumbnail from a frame of the video
                ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
                File videoFileToUpload = videoFile;

                // Reads a MINI_KIND frame from the file, then crops and scales it to the shared
                // 192x192 thumbnail size.
                Bitmap thumbBitmap =
                        ThumbnailUtils.createVideoThumbnail(videoFileToUpload.getAbsolutePath(),
                                MediaStore.Video.Thumbnails.MINI_KIND);
                Bitmap smallBitmap = ThumbnailUtils.extractThumbnail(thumbBitmap, THUMB_WIDTH, THUMB_HEIGHT);

                Log.d(TAG, "video thumb bitmap size: width: " + smallBitmap.getWidth() + "height :" + smallBitmap.getHeight());
                smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);


                byte[] thumbData = thumbStream.toByteArray();


                thumbSizeFileName = Utils.MD5_Hash(thumbData);
                String baseStoragePath = baseStoragePathBuilder();
                final StorageReference uploadThumbRef = baseStorageRef.
                        child(storagePathBuilder(baseStoragePath,  thumbSizeFileName + ".jpg"));
                Timber.d("video thumbnail ref :" + uploadThumbRef.toString());
                // In the video flow the author is checked before any upload starts, so a missing
                // user uploads nothing. This runs on the task's thread, so the toast is posted to
                // the main thread.
                Author author = FirebaseUtil.getAuthor(context);
                if (author == null) {
                    Crashlytics.log(Log.ERROR, TAG, "Couldn't upload post: Couldn't get signed in user.");
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show());
                    return null;
                }

                // upload video with meta data of the path and destination storage
                if(videoFileToUpload == null )
                {
                    Timber.d("videoFileToUpload not exists");
                    return  null;
                }
                // The video is named by the MD5 of the file's contents; if hashing yields null or
                // empty, the name becomes the current time in milliseconds.
                videoFileName = Utils.MD5_Hash(videoFileToUpload);

                if(videoFileName == null || videoFileName.isEmpty())
                {
                    videoFileName = (Long.valueOf(System.currentTimeMillis()).toString());
                    Log.e(TAG, "Failed to get MD5 , set file name to the timestamp : ");

                }

                final StorageReference uploadVideoRef = baseStorageRef.
                        child(storagePathBuilder(baseStoragePath,  videoFileName + ".mp4"));

                // This compares the enum's string with the stored type, so a type of "posts"
                // selects the posts path and any other value selects messages.
                final String basePostDBPath = (PostType.POST.toString().equals(postCreationData.getPostType())) ? FirebaseUtil.getPostsPath() : FirebaseUtil.getMessagesPath();
                Uri file = Uri.fromFile(videoFileToUpload);
                // Sets the content type explicitly so the stored object is served as MP4.
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setContentType("video/mp4")
                        .build();
                Bitmap videoCoverImageBitmap = coverImageReference.get();
                final StorageReference uploadVideoCoverImageRef;
                final byte[] videoCoverImageData;
                // PNG compression is lossless and ignores the quality value; the cover's file name
                // is the MD5 of its PNG bytes.
                if (videoCoverImageBitmap != null ) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    videoCoverImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                     videoCoverImageData = baos.toByteArray();
                    String videoCoverImageFileName = Utils.MD5_Hash(videoCoverImageData);

                    uploadVideoCoverImageRef = baseStorageRef.
                            child(storagePathBuilder(baseStoragePath,  videoCoverImageFileName + ".png"));

                } else
                {
                    videoCoverImageData =  null;
                    uploadVideoCoverImageRef = null;
                }
                // Records the local path so startUpload can share or delete the file after the
                // database write succeeds.
                postCreationData.setVideoUploadFinalPath(videoFileToUpload.getPath());

                // Upload file and metadata
                UploadTask uploadTask = uploadVideoRef.putFile(file, metadata);

                // Listen for state changes, errors, and completion of the upload.
                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Percentage of bytes sent; for example 512 of 2048 bytes gives
                                // 25.0.
                                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                System.out.println("Upload is " + progress + "% done");
                            }
                        })
                        .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                                System.out.println("Upload is paused");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // When the video upload fails, the user is told, and the local
                                // file is deleted, so a retry needs the video again.
                                Timber.d("video file path to delete after upload failed:" + videoFileToUpload + " is deleted :" + Boolean.toString(videoFileToUpload.delete()));
                                Toast.makeText(context, R.string.error_upload_post, Toast.LENGTH_LONG).show();


                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // upload thumb
                                final Uri videoFileUrl = taskSnapshot.getDownloadUrl();
                                // The thumbnail upload starts only after the video upload
                                // succeeds, so the order is video, thumbnail, optional cover, then
                                // database.
                                uploadThumbRef.putBytes(thumbData)
                                        .addOnSuccessListener(thumbTaskSnapshot -> {
                                            // Thumbnail uploaded, build FirePost object and save it to Firebase
                                            final Uri storageUrlThumbSizeFull = thumbTaskSnapshot.getDownloadUrl();
                                            // With no cover reference, the post is written
                                            // straight after the thumbnail, with a null cover URL.
                                            if (uploadVideoCoverImageRef == null) {
                                                Log.i(TAG, "startUpload is starting");
                                                completionPostUpload.complete(basePostDBPath, baseStoragePath, author, FirePost.PostMediaType.VIDEO, videoFileUrl,
                                                        storageUrlThumbSizeFull.toString(), uploadThumbRef.toString(), "video without cover", null);

                                            } else {
                                                // With a cover, the database write waits for the
                                                // cover upload so its download URL can be stored on
                                                // the post.
                                                uploadVideoCoverImageRef.putBytes(videoCoverImageData)
                                                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                            @Override
                                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                                // Cover image uploaded, build FirePost object and save it to Firebase
                                                                final Uri coverImageUrl = taskSnapshot.getDownloadUrl();
                                                                Timber.d("startUpload is starting");
                                                                Log.i(TAG, "startUpload is starting");

                                                                completionPostUpload.complete(basePostDBPath, baseStoragePath, author, FirePost.PostMediaType.VIDEO, videoFileUrl,
                                                                        storageUrlThumbSizeFull.toString(), uploadThumbRef.toString(), "video with cover", coverImageUrl);
                                                            }
                                                        });

                                            }
                                        });




                            }


                        });
                return null;
            }
        }

    /**
     * Joins the root folder, the post type string, the creator id and the push key, in that order,
     * so every file of one post shares this folder.
     */
    protected String baseStoragePathBuilder() {
        return Utils.storagePathBuilder("users_uploads", postCreationData.getPostType().toString(), postCreationData.getCUID(), newPostKey);
    }

    /**
     * Adds a file name to a base folder through the same Utils joiner, giving paths such as the
     * post folder plus "hash.jpg".
     */
    protected String storagePathBuilder(String baseStoragePath,  String fileName) {



        return Utils.storagePathBuilder(baseStoragePath, fileName);

    }


    /**
     * toString returns the database string, and the code elsewhere compares the creation data's
     * type against these strings, so that type must hold "posts" or "messages" exactly.
     */
    public enum PostType {
            POST("posts"),
            MESSAGE_POST("messages");

            String type;

            PostType(String type)
            {
                this.type = type;
            }

            @Override
            public String toString() {
                return this.type;
            }
        }
    }
