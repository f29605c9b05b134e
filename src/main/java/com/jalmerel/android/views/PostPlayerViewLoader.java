/*
 * Shows a post full-screen inside a container supplied by the caller, using one player layout
 * inflated once and tagged "player". playPost is the entry point: it fills the author overlay,
 * wires touch, tap and menu handlers, starts cached video or a timed image by media type, and
 * counts a view for regular posts. The long-press handler, the options menu and sharing all pause
 * and resume through the same pair of video methods and image-timer methods. addViewToParent and
 * removePlayerView must alternate, since they attach and detach the view, toggle fullscreen and,
 * for a base fragment, lock and unlock navigation.
 */
package com.jalmerel.android.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.callbacks.GetSavePostContentToDevice;
import com.sybedex.core.api.callbacks.IPostPrepared;
import com.sybedex.core.media.TimerRunnable;
import com.sybedex.core.utils.DescriptionUtils;
import com.sybedex.core.utils.GlideUtil;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.cache.CacheManager;
import com.sybedex.core.utils.cache.FireBaseCacheManager;

import java.io.File;

import timber.log.Timber;

public class PostPlayerViewLoader implements PopupMenu.OnMenuItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The player is added to this container and removed from it. Removal finds the player by its
     * "player" tag.
     */
    private ViewGroup viewRequester;
    ViewGroup postPlayerView;
    private TextView when;
    private ImageButton openPostMenu;
    private ProgressBar loadingPostResourceProgressBar;
    ImageView postImagePlayer;
    VideoView postVideoPlayer;
    /**
     * Created by playImagePost. It is nulled by removePlayerView and at the start of playPost, so
     * a new post never acts on an old timer.
     */
    TimerRunnable imagePostTimer;

    private FireBaseCacheManager fireBaseCacheManager;
    private TextView displayPostUserName;
    private View displayPostData;
    private FragmentsMessaging fragmentsMessaging;



    /**
     * The options menu currently shown, if any. removePlayerView dismisses and clears it, and
     * sharePost replaces its dismiss listener.
     */
    AlertDialog alertDialog;
    /**
     * When true, showing the player locks navigation to the current fragment and removing it
     * unlocks.
     */
    private boolean isBaseFragment=false;



  /**
   * The logged-in user's id. showPopup compares it with the author's uid to choose the owner menu.
   */
  private   String CUID;



    /**
     * Inflates the player once, so every post reuses the same views. The author overlay and the
     * spinner start invisible.
     */
    public PostPlayerViewLoader(Context context,
                                LayoutInflater inflater,
                                FragmentsMessaging fragmentsMessaging,
                                ViewGroup viewRequester,
                                String loggedInUserId,boolean isBaseFragment) {
        this.context=context;
        this.inflater=inflater;
        this.viewRequester=viewRequester;
        this.CUID=loggedInUserId;
        this.fragmentsMessaging=fragmentsMessaging;
        this.isBaseFragment=isBaseFragment;
        fireBaseCacheManager=new FireBaseCacheManager(context);

        // Inflating with a null root applies no layout params from the XML root. addViewToParent
        // supplies its own params when attaching.
        postPlayerView= (ViewGroup) this.inflater.inflate(R.layout.post_player_view,null);

        // The empty listener makes the root clickable, so taps are not passed to views beneath it
        // until playPost installs a closing listener.
        postPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // removePlayerView looks the view up by this tag.
        postPlayerView.setTag("player");
        postImagePlayer=postPlayerView.findViewById(R.id.imageView);
        postVideoPlayer=postPlayerView.findViewById(R.id.video_view_post_player);
        displayPostData=postPlayerView.findViewById(R.id.displayPostData);
        displayPostData.setVisibility(View.INVISIBLE);
        displayPostUserName = displayPostData.findViewById(R.id.displayPostUserName);
        when = displayPostData.findViewById(R.id.when);
        openPostMenu = postPlayerView.findViewById(R.id.report_violation_indicator);
        loadingPostResourceProgressBar= postPlayerView.findViewById(R.id.progressBar);
        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
        // mutate() gives this spinner its own drawable copy, so the purple tint does not change
        // other views that share the drawable's state.
        loadingPostResourceProgressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(ResourcesCompat.getColor(context.getResources(),R.color.MediumPurple,null),PorterDuff.Mode.MULTIPLY);


    }


    public int getVideoPlayerCurrentPosition() {
        return videoPlayerCurrentPosition;
    }

    public void setVideoPlayerCurrentPosition(int videoPlayerCurrentPosition) {
        this.videoPlayerCurrentPosition = videoPlayerCurrentPosition;
    }

    /**
     * The position in milliseconds saved by pauseVideo. resumeVideo seeks back to it.
     */
    int videoPlayerCurrentPosition=0;



    /**
     * Attaches the player with the spinner visible, then asks the cache manager for the file at
     * the post's full URL. Playback starts in the callback. If playAfterLoad is false, the file is
     * fetched and nothing plays.
     */
    public void loadVideoPostToDisplay(FirePost videoPost, IPostPrepared postPrepared, boolean playAfterLoad){
        loadingPostResourceProgressBar.setVisibility(View.VISIBLE);
        addViewToParent();
        // The image view stays hidden until the prepared callback finds a cover image.
        postImagePlayer.setVisibility(View.INVISIBLE);
        CacheManager.ICacheCallback cacheCallback=new CacheManager.ICacheCallback() {
            @Override
            public void getCachedFile(File f) {
                // On a missing file, only a log line and a toast follow. The player stays attached
                // with the spinner showing until something calls removePlayerView.
                if (f==null){
                    Timber.e("can't get file");
                    Toast.makeText(context,"Can't load this post",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (playAfterLoad){
                    postPrepared.onPostLoaded();
                        postVideoPlayer.setVideoPath(f.getPath());
                        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                        postVideoPlayer.setVisibility(View.VISIBLE);
                        postVideoPlayer.start();

                        postVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // If the post has a cover URL, it is loaded into the image view
                                // once the video is prepared. With no cover, the image view stays
                                // hidden.
                                if (videoPost.getCoverImageUrl()!=null){
                                    loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                                    postImagePlayer.setVisibility(View.VISIBLE);
                                    GlideUtil.loadImage(videoPost.getCoverImageUrl(),postImagePlayer);
                                    Timber.d("add cover image to post display");
                                }
                            }
                        });
                        postVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Completion closes the player and clears both listeners. The next
                                // post then starts without these callbacks.
                                removePlayerView();
                                postVideoPlayer.setOnCompletionListener(null);
                                postVideoPlayer.setOnPreparedListener(null);
                            }
                        });

                    }


                }

            }
        };
        fireBaseCacheManager.getOrAddCacheFireBaseFile(videoPost.getFull_url(), cacheCallback);

    }

    /**
     * Undoes what showing a post set up. It dismisses the menu, stops the image timer, hides the
     * overlay, clears the pause flag and overlay click, leaves fullscreen, detaches the tagged
     * player and, for a base fragment, unlocks navigation. It makes no call on the VideoView
     * itself.
     */
    public void removePlayerView(){
       if (alertDialog!=null){
           alertDialog.dismiss();
           alertDialog=null;
       }
      if (imagePostTimer!=null){
          imagePostTimer.stopAndGetTimer();
          imagePostTimer=null;
      }
     clearPostUserData();
     // Cleared so that a later resumeVideo does nothing for a post that is no longer shown.
     isVideoPaused=false;
        displayPostData.setOnClickListener(null);
     fragmentsMessaging.setFullscreen(false);
     viewRequester.removeView(viewRequester.findViewWithTag("player"));
     if (this.isBaseFragment){
         fragmentsMessaging.unlockToCurrentFragment();
     }

    }
    /**
     * Must not run twice without removePlayerView in between. A view that already has a parent
     * cannot be added again, and Android throws IllegalStateException.
     */
    public void addViewToParent(){

        viewRequester.addView(postPlayerView, Utils.createSurfaceViewLayoutParams());
        fragmentsMessaging.setFullscreen(true);
        if (this.isBaseFragment){
            fragmentsMessaging.lockToCurrentFragment();
        }

    }


    /**
     * Plays a local file path directly, without the cache. It does not attach the player, so the
     * video is seen only if addViewToParent already ran. On completion it only hides the author
     * overlay and leaves the player attached, unlike loadVideoPostToDisplay.
     */
    public void playVideoPost(FirePost videoPost, IPostPrepared postPrepared,String original_file_path){
        postPrepared.onPostLoaded();
        postVideoPlayer.setVideoPath(original_file_path);
        loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
        postVideoPlayer.setVisibility(View.VISIBLE);
        postVideoPlayer.start();

        postVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
             if (videoPost.getCoverImageUrl()!=null){
                 loadingPostResourceProgressBar.setVisibility(View.INVISIBLE);
                 postImagePlayer.setVisibility(View.VISIBLE);
               GlideUtil.loadImage(videoPost.getCoverImageUrl(),postImagePlayer);
                 Timber.d("add cover image to post display");
             }
            }
        });
        postVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
               clearPostUserData();
            }
        });

    }


    /**
     * Attaches the player and shows the image with the spinner. It builds a TimerRunnable with (6,
     * true) whose elapse closes the player. The timer starts only when Glide reports the image
     * loaded. If loading fails, nothing starts it, and the image stays until the user taps.
     */
    public void playImagePost(FirePost post){
        addViewToParent();
        postImagePlayer.setVisibility(View.VISIBLE);
        loadingPostResourceProgressBar.setVisibility(View.VISIBLE);
            imagePostTimer=new TimerRunnable(6,true).setTimeIndicatorPublisher(new TimerRunnable.TimeIndicatorPublisher() {
                @Override
                public void onTimeElapsed() {
                    // This stops the timer, then removePlayerView stops it again and nulls the
                    // field.
                    if (imagePostTimer!=null){
                        imagePostTimer.stopAndGetTimer();
                    }
                    removePlayerView();

                }

                @Override
                public void onTimeStarted() {

                }
            });
        GlideUtil.loadImageWithProgressBar(post.getFull_url(),postImagePlayer,
                loadingPostResourceProgressBar, new GlideUtil.ImageReadyCallBack() {
                    @Override
                    public void onImageLoaded() {
                        if (imagePostTimer!=null){
                            imagePostTimer.startTimer();
                        }
                    }

                    @Override
                    public void onImageLoadFailed() {

                    }
                });

    }


    /**
     * Hides the overlay and empties the name. The time text is left as it was.
     */
    public void clearPostUserData(){
        displayPostData.setVisibility(View.INVISIBLE);
        displayPostUserName.setText("", TextView.BufferType.EDITABLE);
    }

    /**
     * The wrapper's data must be a FirePost, or ClassCastException is thrown. The time text is
     * replaced only when the metadata is a FirePostMeta; otherwise the previous post's text
     * remains.
     */
    public void setDisplayDataPost(ItemWrapper postToProcess){
        FirePost post= (FirePost) postToProcess.getData();
        displayPostData.setVisibility(View.VISIBLE);
        displayPostUserName.setText("@" + post.getAuthor().getFull_name());
        if (postToProcess.getMetaData() instanceof FirePostMeta) {
            when.setText(DescriptionUtils.getPostDescriptionByPost(postToProcess,false));
        }

    }
    /**
     * Stops any timer left from a previous image post. The remaining steps run in one try block,
     * so an exception such as a ClassCastException or a null author skips the rest and shows a
     * generic toast.
     */
    public void playPost(ItemWrapper postToProcess){

        // Uses stopTimer rather than stopAndGetTimer. Nulling the field keeps the old timer's
        // elapse callback from closing the new post.
        if (imagePostTimer!=null){
            imagePostTimer.stopTimer();
            imagePostTimer=null;
        }


        try {

           final FirePost post= (FirePost) postToProcess.getData();
           setDisplayDataPost(postToProcess);
            FirebaseAnaliticsUtils.selectContent(context,"post",post.getPostMediaType().toString());
            // Opening the menu pauses both the timer and the video first. The dialog's dismiss
            // listener resumes them.
            openPostMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseImageTimer();
                    pauseVideo();
                    showPopup(post);

                }
            });

            String postMediaType=post.getPostMediaType();
            View.OnClickListener clickListener_NoAction=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePlayerView();
                }
            };

            View.OnClickListener clickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePlayerView();
                }
            };


            // The touch listener below returns true for every event, so the view's own click
            // handling does not run. Taps are resolved there instead.
            displayPostData.setOnClickListener(clickListener_NoAction);
            // a long press pauses playback until release, a short tap closes the player
            displayPostData.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( event.getAction() == MotionEvent.ACTION_DOWN){
                        // Holding for 300 ms pauses playback.
                        handler.postDelayed(runnablePausePlayer,300);
                    }if( event.getAction() == MotionEvent.ACTION_UP){
                        // If the delayed pause already ran, release resumes playback. Otherwise
                        // release cancels the pending pause and closes the player. A cancelled
                        // gesture is not handled, so the delayed pause can still run.
                        if(isLongPressed){
                            isLongPressed = false;
                            handler.removeCallbacks(runnablePausePlayer);
                            resumeImageTimer();
                            resumeVideo();
                        }else {
                            handler.removeCallbacks(runnablePausePlayer);
                            removePlayerView();
                        }


                    }
                    return true;
                }
            });

            // Taps on the player outside the overlay close it.
            postPlayerView.setOnClickListener(clickListener);
           // The media type is matched against each enum's string. A type matching neither branch
           // attaches nothing and plays nothing.
           if (postMediaType.equals(FirePost.PostMediaType.VIDEO.toString())){
               // The empty IPostPrepared means nothing outside is told when the video starts.
               loadVideoPostToDisplay(post, new IPostPrepared() {
                   @Override
                   public void onPostLoaded() {

                   }
                }, true);

           }
           else if (postMediaType.equals(FirePost.PostMediaType.IMAGE.toString())){
               Timber.d("post type to play :  image");
                  playImagePost(post);
      }


            //increase num of views
            if (post.getPostType().equals(NewPostUploadTask.PostType.POST.toString())){
                // Both counters take the author's uid. The first also takes the post's key from
                // the wrapper.
                FirebaseCommonCalls.increaseNumberOfViews(post.getAuthor().getUid(),postToProcess.getKey());
                FirebaseCommonCalls.increaseNumberOfViewsPerUser(post.getAuthor().getUid());

            }


        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"Failed to load post",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Bound to the looper of the thread that constructs this loader. It delays the long-press
     * pause.
     */
    private final Handler handler = new Handler();
    /**
     * Runs 300 ms after touch-down unless release removes it first. It marks the press as long, so
     * release resumes playback instead of closing.
     */
    private final Runnable runnablePausePlayer = new Runnable() {
        @Override
        public void run() {
            isLongPressed = true;
            pauseImageTimer();
            pauseVideo();
        }
    };
    boolean isLongPressed = false;


  /**
   * Builds one of three item menus. Message posts get the chat menu, posts whose author uid equals
   * CUID get the owner menu, and all others get the general menu. Each `which` index maps to the
   * same position in the chosen string array, so reordering an array changes which action runs.
   */
  public void showPopup(FirePost post) {

      final AlertDialog.Builder builder = new AlertDialog.Builder(context);

      boolean isCurrentUserPost=post.getAuthor().getUid().equals(CUID);

      if (post.getPostType().equals(NewPostUploadTask.PostType.MESSAGE_POST.toString())){

          builder.setItems(context.getResources().
                          getStringArray(R.array.post_loader_menu_options_chat),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Only the first chat item acts. Other indices do nothing here, and the
                          // dismiss listener resumes playback.
                          if (which == 0) {
                              //report users
                              FirebaseCommonCalls.reportOnViolationChatMessage(context,post.getKey(), FirebaseUtil.getCurrentUserId());

                          }
                      }
                  });



      }
      else if (isCurrentUserPost){
          builder.setItems(context.getResources().
                          getStringArray(R.array.post_loader_menu_options_current_user),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          switch (which) {
                              case 0: {
                                  //share this item
                                  sharePost(post);
                                  break;
                              }
                              case 1: {
                                  // Before saving, the author is checked again against the
                                  // signed-in id from FirebaseUtil as well as CUID.
                                  if (isCurrentUserPost&& FirebaseUtil.getCurrentUserId().equals(post.getAuthor().getUid())){
                                      Utils.savePostContentToDevice(context, post, true, new GetSavePostContentToDevice() {
                                          @Override
                                          public void onComplete(String path_media) {
                                              if (path_media != null && !path_media.isEmpty()) {
                                                  Toast.makeText(context, (post.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString()) ? "Image " : "Video ")
                                                          + "saved into " + path_media, Toast.LENGTH_LONG).show();

                                              } else {
                                                  Toast.makeText(context, "failed to save " + (post.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString()) ? "Image " : "Video "), Toast.LENGTH_SHORT).show();

                                              }
                                          }
                                      });

                                  }


                                  break;
                              }
                              case 2: {

                                  //if current user is current user + delete the post

                                  FirebaseCommonCalls.deletePost(post.getKey());
                                  // The toast is shown right after deletePost returns, without
                                  // checking any result.
                                  Toast.makeText(context, "story deletion done", Toast.LENGTH_LONG).show();


                                  break;
                              }
                              // Unhandled indices resume playback here, and the dismiss listener
                              // resumes again. The isVideoPaused flag keeps the second resumeVideo
                              // from restarting the video.
                              default:
                                  resumeImageTimer();
                                  resumeVideo();
                                  break;
                          }

                      }
                  });


      }
      else {
          builder.setItems(context.getResources().
                          getStringArray(R.array.post_loader_menu_options),
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          switch (which) {
                              case 0: {
                               // shareMedia
                                  sharePost(post);
                              }
                              break;
                              case 1: {
                                  FirebaseCommonCalls.reportOnViolation(context,post.getKey(), FirebaseUtil.getCurrentUserId());
                                  break;

                              }
                              case 2: {
                                  ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                  // The post key serves as both the clip label and the clip text.
                                  ClipData clip = ClipData.newPlainText(post.getKey(), post.getKey());
                                  clipboard.setPrimaryClip(clip);
                                  Toast.makeText(context, "Story ID number have been copied to clipboard :" + post.getKey().toString(), Toast.LENGTH_LONG).show();

                                  break;
                              }



                              default:
                                  resumeImageTimer();
                                  resumeVideo();
                                  break;
                          }
                      }
                  });
      }

      // Kept in the field so sharePost can swap its dismiss listener and removePlayerView can
      // dismiss it.
      alertDialog=builder.create();
      // Any dismissal, including tapping outside the menu, resumes playback unless sharePost
      // has replaced this listener.
      alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
              resumeImageTimer();
              resumeVideo();
          }
      });
      alertDialog.show();

  }

  /**
   * Pausing uses stopTimer, and resumeImageTimer continues with resumeTimer. Both do nothing when
   * no image post timer exists.
   */
  public void pauseImageTimer(){
      if (imagePostTimer!=null){
          imagePostTimer.stopTimer();
      }

  }

    public void resumeImageTimer(){
        if (imagePostTimer!=null){
            imagePostTimer.resumeTimer();
        }
    }

    /**
     * Restarts from the saved position only a video that pauseVideo paused for the post on show.
     */
    public void resumeVideo(){
        if (postVideoPlayer!=null && isVideoPaused){
            isVideoPaused=false;
            // Seeking before start restores the position saved by pauseVideo.
            postVideoPlayer.seekTo(getVideoPlayerCurrentPosition());
            postVideoPlayer.start();
        }
    }

    /**
     * Pauses only a video that is playing, saving its position first. A video still preparing is
     * left alone, and isVideoPaused stays false.
     */
    public void pauseVideo(){
        if (postVideoPlayer.isPlaying()){
            setVideoPlayerCurrentPosition(postVideoPlayer.getCurrentPosition());
            postVideoPlayer.pause();
            isVideoPaused=true;
        }
    }

    /**
     * Set when pauseVideo pauses a playing video, cleared by resumeVideo and when the player closes.
     */
    boolean isVideoPaused=false;


    /**
     * Returns false for every item, so PopupMenu treats each click as unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }


    /**
     * Swaps the menu's dismiss listener for a no-op and pauses the matching player. It then saves
     * the media through Utils.savePostContentToDevice with false as the third argument. A
     * non-empty path is shared; a null or empty one shows a toast, and nothing here resumes
     * playback.
     */
    private void sharePost(FirePost post) {
        // playback stays paused while sharing
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        if (post.getPostMediaType().equals(FirePost.PostMediaType.VIDEO.toString())) {
            pauseVideo();
             Utils.savePostContentToDevice(context, post, false, new GetSavePostContentToDevice() {
                 @Override
                 public void onComplete(String path_media) {
                     if (path_media != null && !path_media.isEmpty()) {
                       shareVideo(path_media);

                     } else {
                         Toast.makeText(context, "failed to Share", Toast.LENGTH_SHORT).show();

                     }
                 }
             });

        }
        if (post.getPostMediaType().equals(FirePost.PostMediaType.IMAGE.toString())) {
            pauseImageTimer();
            Utils.savePostContentToDevice(context, post, false, new GetSavePostContentToDevice() {
                @Override
                public void onComplete(String path_media) {
                    if (path_media != null && !path_media.isEmpty()) {
                        shareImage(path_media);
                    } else {
                        Toast.makeText(context, "failed to Share", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Passes true to Utils.shareTo, where shareImage passes false.
     */
    private void shareVideo(String path) {
      Utils.shareTo(context,path,true);


    }

    private void shareImage(String path) {
       Utils.shareTo(context,path,false);


    }


}
