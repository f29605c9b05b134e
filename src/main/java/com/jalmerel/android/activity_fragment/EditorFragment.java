/*
 * Shows a captured photo or video as a preview, lets the user draw on it and add emoji and text
 * stickers, and then bakes those layers into a bitmap that is stored on the post data before the
 * share screen or an upload takes over. onViewCreated builds a stack of layers (video, image and
 * stickers inside mainView; edit controls and tag details on the root view above it) and wires
 * every button. The inner StateManager owns the visibility changes between modes and the final
 * compositing. Two flags, performOverlayImage and performOverlayStickerOrText, are set as content
 * is added and decide whether compositing runs. setPostCreationData and the editor callback must
 * be set before the view is created, and the host activity must implement FragmentsMessaging.
 */
package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalmerel.android.R;
import com.jalmerel.android.adapters.StickerGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.NewPostUploadTask;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.android.views.PostPlayerViewLoader;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.SunnyAskModel;
import com.sybedex.core.flow.EditorCompletionCallBack;
import com.sybedex.core.flow.ShareCompletionCallBack;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.utils.BitmapUtils;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.views.SimpleDrawingView;
import com.sybedex.core.views.smallviews.DrawTypeSelector;
import com.sybedex.core.views.smallviews.colorpicker.LineColorPicker;
import com.sybedex.core.views.smallviews.colorpicker.OnColorChangedListener;
import com.sybedex.core.views.smallviews.emoji.EmojiData;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

import timber.log.Timber;

/**
 * The post data and the editor callback are dereferenced in onViewCreated and in the button
 * handlers without null checks, so the host sets both before the fragment's view is created.
 */
public class EditorFragment extends BaseSunnyFragment {

    private String TAG = getClass().getSimpleName();
    /**
     * Created in onCreate and normally reached through getStateManager.
     */
    StateManager stateManager;
    /**
     * The host activity, cast in onAttach; it is used to pop this fragment, switch to fullscreen
     * and lock navigation to the current fragment.
     */
    FragmentsMessaging fragmentsMessaging;
    /**
     * Kept from onCreateView so onViewCreated can inflate the extra layers without a parent.
     */
    public LayoutInflater inflater;
    /**
     * mainView holds the media layers whose pixels get composited; parentMainView is the
     * fragment's root and receives the control and details overlays above them.
     */
    ViewGroup mainView, parentMainView;
    View editModeView, stickerLayout, imageDisplayLayout, loadingLayout,
            editTextViewController, sunnyAskOverlayView, editButtonsLayout, drawerLayout, addTextView;
    NewPostUploadTask newPostUploadTask;
    /**
     * Supplies the capture mode, the image or video URI and any YouTube or SunnyAsk data, and
     * receives the composited image or video cover on share.
     */
    PostCreationData postCreationData;
    /**
     * Built in code and added to mainView only while drawing mode is open; goToEditMode removes it
     * again.
     */
    SimpleDrawingView simpleDrawingView;
    ImageButton drawButton, addStickersButton, addTextButton;
    ShareCompletionCallBack shareCompletionCallBack;
    EditorCompletionCallBack editorCompletionCallBack;
    private ImageView postUpload, backToControllerViewButton, musicNoteIcon, add_draw_done, add_draw_cancel;
    private TextView addTextCancel,addTextDone;
    private EditText editTextCover;
    private StickerView stickerView;
    protected VideoView videoView;
    private Animation animScale;
    private ImageView imageDisplayView;
    protected ViewGroup inflateVideoView;
    /**
     * Set once a drawing has been merged into the image; in video mode it alone is enough to force
     * a cover image to be built.
     */
    private boolean performOverlayImage = false;
    /**
     * Set when a text or emoji sticker, a YouTube line or a SunnyAsk overlay is added; both
     * capture modes check it before merging stickers into the image.
     */
    private boolean performOverlayStickerOrText = false;
    ImageView colorIndicator;
    private GridView stickersSelectorGridView;
    LineColorPicker colorPicker;
    PostPlayerViewLoader postPlayerViewLoader;
    /**
     * YouTube Details
     **/
    View editorTextTagsDetailsView, youtubeSongDetailsWrapper;
    private TextView youtubeSongDescription, sunnyAskOverlayText;
    /**
     * Used to hide the sticker control icons a short while after a sticker is tapped.
     */
    Handler clearZoomIcon = new Handler();

    public EditorFragment() {
    }

    public void setEditorCompletionCallBack(EditorCompletionCallBack editorCompletionCallBack) {
        this.editorCompletionCallBack = editorCompletionCallBack;
    }

    public EditorCompletionCallBack getEditorCompletionCallBack() {
        return editorCompletionCallBack;
    }

    public void setShareCompletionCallBack(ShareCompletionCallBack shareCompletionCallBack) {
        this.shareCompletionCallBack = shareCompletionCallBack;
    }

    public ShareCompletionCallBack getShareCompletionCallBack() {
        return shareCompletionCallBack;
    }

    public PostCreationData getPostCreationData() {
        return postCreationData;
    }

    public void setPostCreationData(PostCreationData postCreationData) {
        this.postCreationData = postCreationData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement FragmentsMessaging.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so every handler wired in onViewCreated shares
        // this one instance.
        stateManager = new StateManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.editor_fragment_inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainView = view.findViewById(R.id.editor_fragment);
        //this parent main view will add to it all the views
        parentMainView = (ViewGroup) view;

        // Inflated without a parent and then added to mainView with surface layout params, so it
        // fills the editor area as the bottom layer.
        inflateVideoView = (ViewGroup) inflater.inflate(R.layout.video_view_editor_main, null);
        videoView = inflateVideoView.findViewById(R.id.video_view_editor);
        mainView.addView(inflateVideoView, Utils.createSurfaceViewLayoutParams());
        // Records the context, which is later used for resource strings and analytics during
        // upload, and hides the video until a preview is started.
        getStateManager().initState(getContext());

        // The control overlay; it is added to parentMainView further down so it sits above every
        // media layer.
        editModeView = inflater.inflate(R.layout.editmode_view, null);
        editModeView.setVisibility(View.VISIBLE);

        simpleDrawingView = new SimpleDrawingView(getActivity(), null, -1);
        simpleDrawingView.setVisibility(View.INVISIBLE);

        stickerLayout = inflater.inflate(R.layout.sticker_layout, null);
        stickerView = stickerLayout.findViewById(R.id.sticker_view);
        stickersSelectorGridView = editModeView.findViewById(R.id.stickers_selector);
        // Hidden until content is added; each add path and goToEditMode make it visible again.
        stickerView.setVisibility(View.INVISIBLE);

        // Must run after stickerView and stickersSelectorGridView have been found, because it sets
        // icons, an adapter and listeners on both.
        setUpStickerView();

        addTextView = editModeView.findViewById(R.id.add_text_view);

        imageDisplayLayout = inflater.inflate(R.layout.image_view_editor_layout, null);
        imageDisplayView = imageDisplayLayout.findViewById(R.id.imageView);
        imageDisplayView.setVisibility(View.INVISIBLE);

        backToControllerViewButton = editModeView.findViewById(R.id.cancel_edit_post);
        backToControllerViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops video playback and empties all layers before the host is
                // told the edit was cancelled.
                getStateManager().clearAll();
                editorCompletionCallBack.onCanceled(true);
            }
        });

        editButtonsLayout = editModeView.findViewById(R.id.edit_buttons);
        editButtonsLayout.setVisibility(View.VISIBLE);

        drawerLayout = editModeView.findViewById(R.id.draw_layout);

        drawButton = editModeView.findViewById(R.id.draw);
        drawButton.setVisibility(View.VISIBLE);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Add the drawing layout only when it is needed
                int indexOfDrawLayout = mainView.indexOfChild(simpleDrawingView);
                // A View can have only one parent, so calling addView on an already attached
                // drawing view would throw; the index check skips re-adding it.
                if (indexOfDrawLayout == -1) {
                    mainView.addView(simpleDrawingView, mainView.indexOfChild(editModeView), Utils.createSurfaceViewLayoutParams());
                }
                editButtonsLayout.setVisibility(View.INVISIBLE);
                drawerLayout.setVisibility(View.VISIBLE);
                // Drops any earlier strokes and rebuilds the paint before the canvas is shown, so
                // each drawing session starts empty.
                simpleDrawingView.clearPaint();
                simpleDrawingView.setupPaint();
                simpleDrawingView.setVisibility(View.VISIBLE);

                // Locked while drawing so the existing stickers do not react to the strokes.
                stickerView.setLocked(true);
            }
        });

        add_draw_done = editModeView.findViewById(R.id.add_draw_done);
        add_draw_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the stroke in progress so it is part of the bitmap read below.
                simpleDrawingView.stopCurrentDraw();

                // Destroying the cache first makes getDrawingCache rebuild a snapshot of the
                // current image instead of returning an older one; the drawing is then laid over
                // that snapshot and the result replaces the displayed image, so the canvas can be
                // cleared.
                imageDisplayView.destroyDrawingCache();
                imageDisplayView.setDrawingCacheEnabled(true);
                Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(imageDisplayView.getDrawingCache(), simpleDrawingView.getBitmap());
                imageDisplayView.setImageBitmap(overlayBitmap);

                drawerLayout.setVisibility(View.INVISIBLE);
                simpleDrawingView.clearPaint();
                // Marks the image as changed so that a video post builds a cover image even when
                // no sticker was added.
                performOverlayImage = true;
                // goToEditMode also detaches the drawing view from mainView.
                getStateManager().goToEditMode();
                stickerView.setLocked(false);
            }
        });

        add_draw_cancel = editModeView.findViewById(R.id.add_draw_cancel);
        add_draw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the strokes without merging them into the image.
                simpleDrawingView.stopCurrentDraw();
                simpleDrawingView.clearPaint();
                drawerLayout.setVisibility(View.INVISIBLE);
                stickerView.setLocked(false);
                getStateManager().goToEditMode();
            }
        });

        // The selector wires itself to the controls and the drawing view; no reference to it is
        // kept.
        DrawTypeSelector drawTypeSelector = new DrawTypeSelector(getContext(), editModeView, simpleDrawingView);

        editTextViewController = editModeView.findViewById(R.id.editTextViewController);
        editTextCover = addTextView.findViewById(R.id.TextEditCover);
        // With horizontal scrolling off and at most three lines, long input wraps within three
        // visible lines, and the keyboard shows a Done action.
        editTextCover.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextCover.setHorizontallyScrolling(false);
        editTextCover.setMaxLines(3);

        addTextButton = editModeView.findViewById(R.id.add_text);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButtonsLayout.setVisibility(View.INVISIBLE);
                editTextViewController.setVisibility(View.VISIBLE);
                addTextView.setVisibility(View.VISIBLE);
                // Dims the editor behind the text entry; goToEditMode resets the backdrop to
                // transparent.
                editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.half_gray_transparent, null));
                // Focus is requested first because showSoftInput acts on the view that has focus.
                editTextCover.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextCover, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        addTextDone = editTextViewController.findViewById(R.id.add_text_done);
        addTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextViewController.setVisibility(View.INVISIBLE);
                // The text is read before clearEditTextView resets the field; addTextSticker
                // prefixes a space, so typing "hi" gives a sticker reading " hi".
                addTextSticker(editTextCover.getText().toString());
                performOverlayStickerOrText = true;
                // Hides the keyboard and clears the field before the return to edit mode, which
                // runs the same clearing again.
                getStateManager().clearEditTextView();
                getStateManager().goToEditMode();
            }
        });

        addTextCancel = editTextViewController.findViewById(R.id.add_text_cancel);
        addTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextViewController.setVisibility(View.INVISIBLE);
                getStateManager().clearEditTextView();
                getStateManager().goToEditMode();
            }
        });

        addStickersButton = editModeView.findViewById(R.id.add_stickers);

        // The listener removes itself on its first touch, so only the first tap after the grid
        // opens closes it. A translation of zero means the grid is fully shown, and shifting it by
        // its height moves it off screen. Returning false lets the touch continue to other
        // handlers.
        View.OnTouchListener onTouchListenerEditView = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editModeView.setOnTouchListener(null);
                if (stickersSelectorGridView.getTranslationY() == 0) {
                    stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
                    editButtonsLayout.setVisibility(View.VISIBLE);
                    editorTextTagsDetailsView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };
        addStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Translation zero slides the grid into view; goToEditMode, the touch listener and
                // a sticker choice slide it back down by its height.
                stickersSelectorGridView.animate().translationY(0);
                stickerView.setLocked(false);
                editButtonsLayout.setVisibility(View.INVISIBLE);
                editorTextTagsDetailsView.setVisibility(View.INVISIBLE);
                // Installed again on each opening because the listener detaches itself after one
                // touch.
                editModeView.setOnTouchListener(onTouchListenerEditView);
            }
        });

        postUpload = editModeView.findViewById(R.id.go_to_share);
        postUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work runs in onAnimationEnd, so compositing and the share screen start only
                // after the press animation finishes.
                Utils.scaleDownClickAnimation(mainView, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // false selects the share path rather than the direct test upload.
                        getStateManager().onPreparePostDataForUpload(postCreationData, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        colorPicker = editModeView.findViewById(R.id.picker);
        colorIndicator = editModeView.findViewById(R.id.circle);
        // The picker preselects red, while the indicator starts white; the paint color and the
        // indicator change together only when the user picks a color.
        colorPicker.setColors(getResources().getIntArray(R.array.colors_picker));
        colorPicker.setSelectedColor(Color.RED);
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                Log.d(TAG, "Selected color " + Integer.toHexString(c));
                simpleDrawingView.setPaintColor(c);
                setColorIndicator(c);
            }
        });
        setColorIndicator(Color.WHITE);

        /** add all views to main view **/
        mainView.addView(imageDisplayLayout, Utils.createSurfaceViewLayoutParams());
        mainView.addView(stickerLayout, Utils.createSurfaceViewLayoutParams());
        parentMainView.addView(editModeView, Utils.createSurfaceViewLayoutParams());

        editorTextTagsDetailsView = inflater.inflate(R.layout.editor_text_youtube_tags_details, null);
        // Added after the controls, so the details view is drawn above them.
        parentMainView.addView(editorTextTagsDetailsView, Utils.createSurfaceViewLayoutParams());

        /**
         * edit texts that from youtube data
         */
        if (postCreationData.getYouTubeProps() != null) {
            // Shows the YouTube line in the details view and sets the sticker-or-text flag.
            setYoutubeDetails(postCreationData.getYouTubeProps().getYoutube_description());
        }

        // The text entry stays hidden until the add text button is pressed.
        addTextView.setVisibility(View.INVISIBLE);
        if (postCreationData.getSunnyAskModel() != null) {
            setSunnyAsk();
        }

        // Any exception while the preview is set up, such as a NullPointerException from a null
        // capture mode, clears all layers, reports failure and pops this fragment.
        try {
            //set current image to pre review
            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString()) &&postCreationData.getCapturedImage() != null) {
                stateManager.showPreviewImage(postCreationData.getCapturedImage());
                // setOnClickListener also makes the view clickable, so taps on the preview are
                // consumed and do nothing.
                imageDisplayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            if (postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.VIDEO_MODE.toString()) && postCreationData.getVideoFileUri() != null) {
                stateManager.showPreviewVideo(postCreationData.getVideoFileUri());
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            getStateManager().clearAll();
            editorCompletionCallBack.onFailed(null);
            fragmentsMessaging.popCurrentFragment();
            e.printStackTrace();
        }


        // Registered after the video preview has started so the editor can be resized to the
        // video's height.
        setEditorHeight();

    }

    /**
     * On each media info event, posts a resize that sets mainView's height to the video view's
     * current height and its width to match the parent, so the overlay layers line up with the
     * video. Posting defers the read until the pending layout pass. Returning false reports the
     * info event as not handled.
     */
    private void setEditorHeight() {
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = mainView.getLayoutParams();
                        params.height = videoView.getHeight();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mainView.setLayoutParams(params);
                    }
                });
                return false;
            }
        });

    }


    /**
     * Makes the YouTube wrapper visible and prefixes the description, so "Song" becomes "On my
     * YouTube : Song"; the flag marks the post as having text content.
     */
    private void setYoutubeDetails(String youtubeDescription) {
        /**
         * set youtube visibility
         */
        youtubeSongDetailsWrapper = editorTextTagsDetailsView.findViewById(R.id.youtube_song_details_wrapper);
        youtubeSongDetailsWrapper.setVisibility(View.VISIBLE);
        youtubeSongDescription = editorTextTagsDetailsView.findViewById(R.id.youtube_song_description);
        youtubeSongDescription.setText("On my YouTube : " + youtubeDescription);
        performOverlayStickerOrText = true;

    }

    /**
     * Called only when the post has a SunnyAsk model; the text is built as text plus " #" plus
     * hashtag, so "Why?" and "sky" give "Why? #sky".
     */
    private void setSunnyAsk() {
        //set visibile
        sunnyAskOverlayView = editorTextTagsDetailsView.findViewById(R.id.sunny_ask_overlay);
        sunnyAskOverlayText = editorTextTagsDetailsView.findViewById(R.id.sunny_ask_overlay_text);
        sunnyAskOverlayView.setVisibility(View.VISIBLE);

        SunnyAskModel sunnyAskModel = postCreationData.getSunnyAskModel();
        sunnyAskOverlayText.setText(sunnyAskModel.getText().toString() + " #" + sunnyAskModel.getHashtag());
        performOverlayStickerOrText = true;

    }

    /**
     * Before onCreate this returns a fresh instance on every call; it is not stored and its
     * context stays null.
     */
    public StateManager getStateManager() {
        if (stateManager == null) {
            return new StateManager();
        }
        return stateManager;
    }

    /**
     * Defaults to white text on the transparent sticker background.
     */
    private void addTextSticker(String sunnyText) {
        addTextSticker(sunnyText, Color.WHITE, R.drawable.sticker_transparent_background);
    }

    /**
     * Builds a bold, centered text sticker over the given background, prefixes a space, sizes the
     * text with resizeText, then adds it with the same position and scale arguments as the emoji
     * stickers.
     */
    private void addTextSticker(String sunnyText, int fontColor, int backgroundDrawableId) {
        stickerView.setVisibility(View.VISIBLE);
        TextSticker textSticker = new TextSticker(getContext(), ContextCompat.getDrawable(getContext(), backgroundDrawableId));
        textSticker.setText(" " + sunnyText);
        textSticker.setTextColor(fontColor);
        textSticker.setTypeface(Typeface.DEFAULT_BOLD);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        stickerView.addSticker(textSticker, 1, 1f);
    }

    private void addEmojiTextSticker(String emojiTxt, int emojiTextSize) {
        stickerView.setVisibility(View.VISIBLE);
        TextSticker textSticker = new TextSticker(getContext(), null, 96, 96);
        textSticker.setTag(1);
        textSticker.setText(emojiTxt);
        textSticker.resizeText();
        stickerView.addSticker(textSticker, 1, 1.3f);
    }

    private void addTextStickerYoutubeDescription(String youtubeDescription, int fontColor, int backgroundDrawableId) {
        stickerView.setVisibility(View.VISIBLE);
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        TextSticker textSticker = new TextSticker(getContext(), ContextCompat.getDrawable(getContext(), backgroundDrawableId), widthPixels - 150, 150);
        textSticker.setText(" " + youtubeDescription);
        textSticker.setTextColor(fontColor);
        textSticker.setTypeface(Typeface.DEFAULT);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        stickerView.addSticker(textSticker, 16, 1f);
        performOverlayStickerOrText = true;
    }

    /**
     * Gives the sticker view a single icon, a zoom control, then sets up the emoji grid and the
     * tap behaviour of stickers.
     */
    private void setUpStickerView() {
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_settings_backup_restore_white_18dp),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        // The icons are hidden by default further down and shown only for a short time after a
        // tap.
        stickerView.setIcons(Arrays.asList(zoomIcon));
        // select the adapter
        stickersSelectorGridView.setAdapter(new StickerGridAdapter(getContext(), EmojiData.emojisFromRaw));
        stickersSelectorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stickerView.setVisibility(View.VISIBLE);
                // The sticker is a snapshot of the tapped grid cell scaled up three times, so a 40
                // by 40 cell becomes a 120 by 120 bitmap; passing false to createScaledBitmap
                // skips filtering.
                view.setDrawingCacheEnabled(true);
                Bitmap cacheBitmap = view.getDrawingCache();
                int width = cacheBitmap.getWidth();
                int height = cacheBitmap.getHeight();
                final int factor = 3;
                Bitmap scaled = Bitmap.createScaledBitmap(cacheBitmap, width * factor, height * factor, false);
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(scaled)), 1, 1f);
                performOverlayStickerOrText = true;
                // After a choice the grid slides away and the edit buttons and details come back,
                // as the touch listener does on dismissal.
                editButtonsLayout.setVisibility(View.VISIBLE);
                editorTextTagsDetailsView.setVisibility(View.VISIBLE);
                stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());

            }
        });

        stickerView.setShowIcons(false);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // The icons appear on tap and a delayed task hides them again 2200 ms later.
                stickerView.setShowIcons(true);
                stickerView.invalidate();

                clearZoomIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("set chow icon as disabled");
                        stickerView.setShowIcons(false);
                        stickerView.invalidate();
                    }
                }, 2200);

                // Each tap on a text sticker switches it between the transparent and the white
                // background; isBackgroundColorFlaf records which one is in use, and the text
                // color is set to the White resource in both cases.
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    if (textSticker.isBackgroundColorFlaf()) {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.White, null));
                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_transparent_background));
                        textSticker.setBackgroundColorFlaf(false);
                    } else {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.White, null));
                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_white_background));
                        textSticker.setBackgroundColorFlaf(true);
                    }
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    // The updated sticker is replaced in the view and its text is resized before
                    // the view is redrawn.
                    stickerView.replace(textSticker);
                    textSticker.resizeText();

                    stickerView.invalidate();
                }
                Timber.d("onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Timber.d("onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Timber.d("onStickerDragFinished");

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Timber.d("onStickerZoomFinished");

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Timber.d("onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Timber.d("onDoubleTapped: double tap will be with two click");
            }
        });
    }

    /**
     * The indicator's background must be a GradientDrawable, otherwise the cast throws
     * ClassCastException.
     */
    private void setColorIndicator(int c) {
        GradientDrawable bgShape = (GradientDrawable) colorIndicator.getBackground();
        bgShape.setColor(c);
    }

    @Override
    public boolean onBackPressed() {
        // Like the cancel button, it clears all layers, which stops playback, before reporting the
        // cancellation.
        super.onBackPressed();

        getStateManager().clearAll();
        editorCompletionCallBack.onCanceled(true);
        return false;
    }

    /**
     * An inner class, so it works directly on the fragment's views and fields; it groups the mode
     * switches, the clearing steps and the compositing for upload.
     */
    class StateManager {

        Context context;
        int state = -1;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void startAnimation() {

        }

        /**
         * Must run after videoView is assigned; returns this so the call can be chained.
         */
        public StateManager initState(Context context) {
            this.context = context;
            videoView.setVisibility(View.GONE);
            return this;
        }

        /**
         * INVISIBLE rather than GONE keeps the video view's space in the layout while the image is
         * shown.
         */
        public void showPreviewImage(Bitmap bitmap) {
            //here show image
            imageDisplayView.setImageBitmap(bitmap);
            imageDisplayView.setVisibility(View.VISIBLE);
            //invalidate video view
            videoView.setVisibility(View.INVISIBLE);
        }

        /**
         * The listeners are registered before setVideoURI so they are already in place when
         * preparation completes; onPrepared turns on looping, so the preview repeats.
         */
        public void showPreviewVideo(Uri videoUri) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });         //onCompletion
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Timber.d(TAG, "preview video completed");
                }
            });
            videoView.setVideoURI(videoUri);
            videoView.setVisibility(View.VISIBLE);
            // In video mode the image view is also shown, because drawings are merged into it and
            // the cover bitmap is read from it.
            imageDisplayView.setVisibility(View.VISIBLE);


            // Fullscreen is requested before playback starts.
            fragmentsMessaging.setFullscreen(true);
            videoView.start();

        }

        /**
         * Returns from drawing, text or sticker mode to the main edit state: navigation stays
         * locked to this fragment, the backdrop turns transparent, stickers show again, the
         * drawing view is detached, the grid slides down and the text entry is cleared.
         */
        public void goToEditMode() {
            fragmentsMessaging.lockToCurrentFragment();
            editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            editModeView.setVisibility(View.VISIBLE);
            editButtonsLayout.setVisibility(View.VISIBLE);
            // The field is reset to a single space rather than an empty string.
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            stickerLayout.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.VISIBLE);

            //Remove drawing layout
            int indexOfDrawLayout = mainView.indexOfChild(simpleDrawingView);
            if (indexOfDrawLayout != -1) {
                mainView.removeView(simpleDrawingView);
            }
            stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
            clearEditTextView();

        }

        /**
         * Runs the clear steps in order: stickers, image, video with playback stopped, edit
         * controls, text entry and drawing. Views are hidden and reset but stay in the hierarchy.
         */
        public void clearAll() {
            clearStickersView();
            clearImageView();
            clearVideoView();
            clearEditModeView();
            clearEditTextView();
            clearDrawingView();
        }

        public void clearDrawingView() {
            simpleDrawingView.setVisibility(View.INVISIBLE);
            drawerLayout.setVisibility(View.INVISIBLE);

        }

        public void clearEditModeView() {
            editModeView.setVisibility(View.INVISIBLE);
            // The buttons are left visible so they show up the next time the edit overlay is
            // displayed.
            editButtonsLayout.setVisibility(View.VISIBLE);
        }

        public void clearStickersView() {
            stickerLayout.setVisibility(View.INVISIBLE);
            stickerView.setVisibility(View.INVISIBLE);
            stickerView.removeAllStickers();
        }

        public void clearVideoView() {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }

        public void clearImageView() {
            // Both the bitmap and the drawable are reset before the view is hidden.
            imageDisplayView.setImageBitmap(null);
            imageDisplayView.setImageDrawable(null);
            imageDisplayView.invalidate();
            imageDisplayView.setVisibility(View.INVISIBLE);
        }

        public void clearEditTextView() {
            // Hides the keyboard, drops focus, resets the field to a single space and hides the
            // entry.
            Utils.hideSoftKeyboard(getActivity(), editTextCover);
            editTextCover.clearFocus();
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            addTextView.setVisibility(View.INVISIBLE);

        }

        /**
         * Takes a fresh snapshot of the image view, lays the sticker view's bitmap over it and
         * displays the result, so the stickers become part of the image that is read next.
         */
        public void performOverlayByState() {
            imageDisplayView.destroyDrawingCache();
            imageDisplayView.setDrawingCacheEnabled(true);
            Bitmap overlayBitmap = BitmapUtils.overlayBitmaps(imageDisplayView.getDrawingCache(), stickerView.createBitmap());
            imageDisplayView.setImageBitmap(overlayBitmap);
        }

        /**
         * Composites the edits into the post data and then either uploads at once, when isTest is
         * true, or opens the share screen. In image mode the image is always read back from the
         * image view; in video mode a cover is built only when something was added.
         */
        public void onPreparePostDataForUpload(PostCreationData currentPostData, boolean isTest) {
            //remove focus before capturing the overlay
            editTextCover.clearFocus();
            if (currentPostData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString())) {
                if (performOverlayStickerOrText) {
                    performOverlayByState();
                }

                imageDisplayView.destroyDrawingCache();
                imageDisplayView.setDrawingCacheEnabled(true);
                Bitmap overlayBitmap = imageDisplayView.getDrawingCache();
                // The copy gives the post a mutable bitmap of its own, separate from the view's
                // drawing cache, which the next destroyDrawingCache call drops.
                Bitmap copy = overlayBitmap.copy(overlayBitmap.getConfig(), true);
                currentPostData.setCapturedImage(copy);
            } else if (currentPostData.getCaptureMode().equals(CameraFragment.CaptureMode.VIDEO_MODE.toString())) {
                // Either flag is enough: a drawing alone or stickers and text alone both lead to a
                // cover image.
                if (performOverlayStickerOrText || performOverlayImage) {
                    /**
                     * in this case overlay current video cover image
                     */
                    //perform overlay
                    performOverlayByState();
                    //overlay
                    imageDisplayView.destroyDrawingCache();
                    imageDisplayView.setDrawingCacheEnabled(true);
                    Bitmap overlayBitmap = imageDisplayView.getDrawingCache();

                    // rotate the overlay with video rotation
                    int degrees = 90;
                    if (currentPostData.getVideoRotation() == 90) {
                        degrees = 270;
                    }
                    Timber.e("video rotation: " + currentPostData.getVideoRotation());
                    Bitmap bitmap = BitmapUtils.rotateBitmap(overlayBitmap, degrees, false);

                    //copy
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    Timber.d(TAG, "upload video post with cover image");
                    currentPostData.setVideoCoverImage(copy);

                } else {
                    Timber.d(TAG, "upload video post without cover image");

                }
            }
            // The test path uploads straight away with the storage bucket name from resources and
            // the posts reference, logs analytics, pops this fragment and reports completion.
            if (isTest) {
                newPostUploadTask = new NewPostUploadTask(getActivity(), currentPostData,
                        context.getString(R.string.google_storage_bucket),
                        FirebaseUtil.getPostsRef());
                newPostUploadTask.uploadPost("TestPost");
                FirebaseAnaliticsUtils.generateContent(context, currentPostData);
                fragmentsMessaging.popCurrentFragment();
                editorCompletionCallBack.onComplete(currentPostData);

            } else {
                /**
                 show share options
                 */
                shareCompletionCallBack = new ShareCompletionCallBack() {
                    @Override
                    public void onComplete(PostCreationData postCreationData) {
                        editorCompletionCallBack.onCanceled(true);
                    }

                    @Override
                    public void onCanceled(boolean canceled) {
                        fragmentsMessaging.popCurrentFragment();
                        editorCompletionCallBack.onCanceled(true);
                    }

                    @Override
                    public void onFailed(String errorMessage) {

                    }
                };
                // Pauses the preview before the share fragment is shown over the editor.
                videoView.pause();
                addShareFragment(getBaseParentId(), currentPostData, shareCompletionCallBack);
            }
        }

    }
}
