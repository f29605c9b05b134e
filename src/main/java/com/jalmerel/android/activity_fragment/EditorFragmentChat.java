/*
 * Hosts an editor for a captured chat post. It stacks a video player, an image preview, a sticker
 * layer and an edit-controls layer onto the fragment's root view, then lets the user draw, add
 * text and add emoji stickers before uploading. The inner StateManager groups the shared mode
 * switches and the upload step, so handlers return to the main controls through goToEditMode and
 * reset everything through clearAll. A confirmed drawing is merged into the preview bitmap at
 * once. Stickers and text stay live in the StickerView until upload, where two flags decide
 * whether they are flattened into the image or into a video cover. PostCreationData and the
 * completion callback must be set before the view is created, because onViewCreated reads both.
 */
package com.jalmerel.android.activity_fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout.Alignment;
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
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.flow.EditorCompletionCallBack;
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

public class EditorFragmentChat extends BaseSunnyFragment {

    /**
     * Kept from onCreateView because onViewCreated and setSunnyAsk inflate more layers with it.
     * They pass a null parent and attach each layer themselves with addView.
     */
    public LayoutInflater inflater;
    protected View inflateVideoView;
    private ImageView imageView;
    View imageDisplayLayout;
    private ImageButton addTextButton;
    private ImageView add_draw_done;
    private ImageView add_draw_cancel;
    private ImageButton drawButton;
    private ImageButton addStickersButton;
    private GridView stickersSelectorGridView;
    private StickerView stickerView;
    protected VideoView videoView;
    private View postUpload;
    View addTextView;
    View editModeView;
    StateManager stateManager;

    private TextView addTextDone;
    private TextView addTextCancel;
    private EditText editTextCover;
    SimpleDrawingView simpleDrawingView;
    ViewGroup mainView;
    View editTextViewController;
    View stickerLayout;
    View editButtonsLayout;
    View drawerLayout;
    private String TAG = getClass().getSimpleName();
    private TextView backToControllerViewButton;
    PostCreationData postCreationData;
    /**
     * performOverlayImage becomes true only when a drawing is confirmed.
     * performOverlayStickerOrText becomes true when text, an emoji sticker, a description sticker
     * or a prompt overlay is added. Image uploads flatten stickers only on the second flag; video
     * uploads build a cover when either flag is set.
     */
    private boolean performOverlayImage = false, performOverlayStickerOrText = false;
    FragmentsMessaging fragmentsMessaging;
    EditorCompletionCallBack editorCompletionCallBack;
    LineColorPicker colorPicker;
    ImageView colorIndicator;
    NewPostUploadTask newPostUploadTask;
    PostPlayerViewLoader postPlayerViewLoader;
    View editorTextTagsDetailsView;
    private TextView youtubeSongDescription;
    private TextView sunnyAskOverlayText;
    private ImageView musicNoteIcon;
    private Animation animScale;
    View loadingLayout;
    View sunnyAskOverlayView;
    View youtubeSongDetailsWrapper;

    public void setEditorCompletionCallBack(EditorCompletionCallBack editorCompletionCallBack) {
        this.editorCompletionCallBack = editorCompletionCallBack;
    }

    public EditorCompletionCallBack getEditorCompletionCallBack() {
        return editorCompletionCallBack;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, so data
     * arrives through the setters instead.
     */
    public EditorFragmentChat() {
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
        // The host activity must implement FragmentsMessaging or this cast throws at attach time.
        // The fragment uses it to lock navigation, go fullscreen and pop itself.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated calls initState. Its methods touch the
        // fragment's views directly, so they only work once those views have been looked up.
        stateManager = new StateManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.camera_fragment_inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainView = (ViewGroup) view;
        // The video layer is added first, so it draws lowest. The image, sticker and edit-control
        // layers added further down are drawn above it in that order.
        inflateVideoView = inflater.inflate(R.layout.video_view_editor_chat, null);
        videoView = inflateVideoView.findViewById(R.id.video_view_editor);
        mainView.addView(inflateVideoView, Utils.createSurfaceViewLayoutParams());

        // initState hides the video and stores the context that the upload step later needs for
        // the bucket string and analytics.
        getStateManager().initState(getContext());
        editModeView = inflater.inflate(R.layout.editmode_view_chat, null);
        editModeView.setVisibility(View.VISIBLE);
        //noinspection ResourceType
        simpleDrawingView = new SimpleDrawingView(getActivity(), null, -1);
        // The drawing view stays out of the hierarchy until Draw is pressed, and goToEditMode
        // removes it again.
        simpleDrawingView.setVisibility(View.INVISIBLE);

        //stickers
        stickerLayout = inflater.inflate(R.layout.sticker_layout, null);
        stickerView = stickerLayout.findViewById(R.id.sticker_view);
        stickersSelectorGridView = editModeView.findViewById(R.id.stickers_selector);
        stickerView.setVisibility(View.INVISIBLE);
        // Needs stickerView and stickersSelectorGridView already looked up, which is why it runs
        // after those two lines.
        setUpStickerView();
        addTextView = editModeView.findViewById(R.id.add_text_view);
        imageDisplayLayout = inflater.inflate(R.layout.image_view_editor_layout, null);
        imageView = imageDisplayLayout.findViewById(R.id.imageView);
        imageView.setVisibility(View.INVISIBLE);
        backToControllerViewButton = editModeView.findViewById(R.id.cancel_edit_post);
        backToControllerViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every layer and reports cancellation through the callback. Unlike the
                // upload path, it does not pop the fragment here.
                getStateManager().clearAll();
                editorCompletionCallBack.onCanceled(true);
            }
        });

        editButtonsLayout = editModeView.findViewById(R.id.edit_buttons);
        editButtonsLayout.setVisibility(View.VISIBLE);

        //draw initialize
        drawerLayout = editModeView.findViewById(R.id.draw_layout);
        drawButton = editModeView.findViewById(R.id.draw);
        drawButton.setVisibility(View.VISIBLE);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps the view from being added twice, since adding a view that
                // already has a parent throws. Inserting at editModeView's index places the canvas
                // just under the controls but above the stickers and the image.
                if (mainView.indexOfChild(simpleDrawingView) == -1) {
                    mainView.addView(simpleDrawingView, mainView.indexOfChild(editModeView), Utils.createSurfaceViewLayoutParams());
                }
                editButtonsLayout.setVisibility(View.INVISIBLE);
                drawerLayout.setVisibility(View.VISIBLE);

                // clearPaint then setupPaint start each session on a blank canvas. Locking the
                // sticker view stops strokes from dragging stickers.
                simpleDrawingView.clearPaint();
                simpleDrawingView.setupPaint();
                simpleDrawingView.setVisibility(View.VISIBLE);
                stickerView.setLocked(true);
            }
        });
        add_draw_done = editModeView.findViewById(R.id.add_draw_done);
        add_draw_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpleDrawingView.stopCurrentDraw();
                // Destroying the cache before re-enabling it forces a fresh capture of the current
                // bitmap. That way a second drawing stacks on the first instead of on a stale
                // snapshot.
                imageView.destroyDrawingCache();
                imageView.setDrawingCacheEnabled(true);

                // The strokes are painted over the preview snapshot and the result replaces the
                // preview. From then on the drawing is part of the image and cancel cannot undo
                // it.
                Bitmap edited = BitmapUtils.overlayBitmaps(imageView.getDrawingCache(), simpleDrawingView.getBitmap());
                imageView.setImageBitmap(edited);
                drawerLayout.setVisibility(View.INVISIBLE);
                simpleDrawingView.clearPaint();
                performOverlayImage = true;
                // Returns to the main controls, which also removes the drawing view from mainView.
                getStateManager().goToEditMode();
                stickerView.setLocked(false);

            }
        });
        add_draw_cancel = editModeView.findViewById(R.id.add_draw_cancel);
        add_draw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the strokes without touching imageView, so a cancelled session leaves
                // the preview unchanged.
                simpleDrawingView.stopCurrentDraw();
                simpleDrawingView.clearPaint();
                drawerLayout.setVisibility(View.INVISIBLE);
                stickerView.setLocked(false);
                getStateManager().goToEditMode();
            }
        });
        new DrawTypeSelector(getContext(), editModeView, simpleDrawingView);
        editTextViewController = editModeView.findViewById(R.id.editTextViewController);
        editTextCover = addTextView.findViewById(R.id.TextEditCover);
        // With horizontal scrolling off, the text wraps up to three lines while the keyboard shows
        // a Done action instead of a newline.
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
                // Dims the layer behind the text field; goToEditMode sets it back to transparent.
                editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.half_gray_transparent, null));
                editTextCover.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextCover, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        addTextDone = editTextViewController.findViewById(R.id.add_text_done);
        addTextDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextViewController.setVisibility(View.INVISIBLE);
                // The field's current text becomes a sticker. clearEditTextView then hides the
                // keyboard and resets the field.
                addTextSticker(editTextCover.getText().toString());
                performOverlayStickerOrText = true;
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
        // Single-use listener: it removes itself on the first touch of the edit layer. It returns
        // false so the touch still reaches the usual handling.
        final View.OnTouchListener onTouchListenerEditView = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editModeView.setOnTouchListener(null);
                // A translationY of 0 means the grid is fully shown. Only then is it slid down by
                // its own height (a 600 px grid moves to 600, off its slot), and the buttons come
                // back.
                if (stickersSelectorGridView.getTranslationY() == 0) {
                    stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
                    editButtonsLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };
        addStickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the grid into place and unlocks stickers. It then arms the single-use
                // listener, so the next touch on the edit layer closes the grid.
                stickersSelectorGridView.animate().translationY(0);
                stickerView.setLocked(false);
                editButtonsLayout.setVisibility(View.INVISIBLE);
                editModeView.setOnTouchListener(onTouchListenerEditView);
            }
        });

        postUpload = editModeView.findViewById(R.id.upload_post_wrapper);
        postUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs the upload only after the scale-down animation ends, so the
                // animation can finish before the fragment is popped.
                Utils.scaleDownClickAnimation(mainView, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getStateManager().onPreparePostDataForUpload(postCreationData);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        colorPicker = editModeView.findViewById(R.id.picker);
        colorIndicator = editModeView.findViewById(R.id.circle);
        // The palette comes from a resource array and starts on red, while the indicator starts
        // white until a color is picked. For red, the log shows "ffff0000".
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



        // Added after the video layer in this order, so the edit controls draw on top of the
        // stickers, and the stickers on top of the image.
        mainView.addView(imageDisplayLayout, Utils.createSurfaceViewLayoutParams());
        mainView.addView(stickerLayout, Utils.createSurfaceViewLayoutParams());
        mainView.addView(editModeView, Utils.createSurfaceViewLayoutParams());

        // The text input stays hidden until Add Text is pressed.
        addTextView.setVisibility(View.INVISIBLE);

        // This runs outside the try block, so a null postCreationData throws here instead of
        // reaching the failure path below.
        if(postCreationData.getSunnyAskModel()!=null){
            setSunnyAsk();
        }
        //make the Capture/Share controller view visible after the views are created
        try {
            // Image mode needs a bitmap and video mode needs a URI; if neither pair matches,
            // nothing is previewed. A null capture mode throws inside the try and takes the
            // failure path.
            if (postCreationData.getCaptureMode().equals(enums.CaptureMode.IMAGE_MODE.toString()) &&
                    postCreationData.getCapturedImage() != null) {
                stateManager.showPreviewImage(postCreationData.getCapturedImage());
                // An empty listener still makes the view clickable, so taps on it are consumed
                // here rather than passed to views beneath.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            if (postCreationData.getCaptureMode().equals(enums.CaptureMode.VIDEO_MODE.toString()) && postCreationData.getVideoFileUri() != null) {
                stateManager.showPreviewVideo(postCreationData.getVideoFileUri());
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            // On any failure, the layers are reset, failure is reported with a null argument, and
            // this fragment is removed.
            getStateManager().clearAll();
            editorCompletionCallBack.onFailed(null);
            fragmentsMessaging.popCurrentFragment();
            e.printStackTrace();
        }
    }

    private void setSunnyAsk() {
        // The prompt's layer is added over the edit controls, as EditorFragment adds it.
        editorTextTagsDetailsView = inflater.inflate(R.layout.editor_text_youtube_tags_details, null);
        // Added last, so this layer sits above every earlier child, including the edit controls.
        mainView.addView(editorTextTagsDetailsView, Utils.createSurfaceViewLayoutParams());
        sunnyAskOverlayView = editorTextTagsDetailsView.findViewById(R.id.sunny_ask_overlay);
        sunnyAskOverlayText = editorTextTagsDetailsView.findViewById(R.id.sunny_ask_overlay_text);
        sunnyAskOverlayView.setVisibility(View.VISIBLE);
        SunnyAskModel sunnyAskModel = postCreationData.getSunnyAskModel();
        // Joins the prompt and its tag. For text "Best view?" and hashtag "sunset", the overlay
        // reads "Best view? #sunset".
        sunnyAskOverlayText.setText(sunnyAskModel.getText().toString() + " #" + sunnyAskModel.getHashtag());
        // Setting the flag makes an image upload run the sticker merge even when no sticker was
        // placed.
        performOverlayStickerOrText = true;
    }

    /**
     * If the field is null, this returns a new manager that is not stored and has no context until
     * initState is called on it.
     */
    public StateManager getStateManager() {
        if (stateManager == null) {
            return new StateManager();
        } else
            return stateManager;
    }

    /**
     * Default text sticker: white text on the transparent background drawable.
     */
    private void addTextSticker(String text) {
        addTextSticker(text, Color.WHITE, R.drawable.sticker_transparent_background);
    }

    private void addTextSticker(String text, int txtColor, int bgId) {
        stickerView.setVisibility(View.VISIBLE);
        Drawable backGroundDrawable = ContextCompat.getDrawable(getContext(), bgId);
        TextSticker sticker = new TextSticker(getContext(), backGroundDrawable);
        // A space is prepended. Since the field is reset to a single space, text typed after it
        // usually starts with two spaces.
        text = " " + text;
        sticker.setText(text);
        sticker.setTextColor(txtColor);
        sticker.setTypeface(Typeface.DEFAULT_BOLD);
        sticker.setTextAlign(Alignment.ALIGN_CENTER);
        // Resizing runs after the text and typeface are set, so the size fits the final content.
        sticker.resizeText();
        stickerView.addSticker(sticker, 1, 1);
    }


    private void addEmojiTextSticker(String emoji, int color) {
        stickerView.setVisibility(View.VISIBLE);
        // A fixed 96 by 96 box with no background drawable, tagged 1.
        TextSticker sticker = new TextSticker(getContext(), null, 96, 96);
        sticker.setTag(1);
        sticker.setText(emoji);
        sticker.resizeText();
        stickerView.addSticker(sticker, 1, 1.3f);
    }

    private void addTextStickerYoutubeDescription(String text, int txtColor, int bgId) {
        stickerView.setVisibility(View.VISIBLE);
        Drawable backGroundDrawable = ContextCompat.getDrawable(getContext(), bgId);
        // The box is the screen width minus 150 wide and 150 high. On a 1080 px wide screen that
        // is 930 by 150.
        TextSticker sticker = new TextSticker(getContext(), backGroundDrawable, getContext().getResources().getDisplayMetrics().widthPixels-150, 150);
        text = " " + text;
        sticker.setText(text);
        sticker.setTextColor(txtColor);
        sticker.setTypeface(Typeface.DEFAULT);
        sticker.setTextAlign(Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker, 16, 1);
        performOverlayStickerOrText = true;
    }

    private void setUpStickerView() {
        Drawable zoomIconDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.ic_settings_backup_restore_white_18dp);
        // A single zoom icon is registered. Icons start hidden (see setShowIcons below) and appear
        // only briefly after a sticker is clicked.
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomIconDrawable, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(zoomIcon));
        stickersSelectorGridView.setAdapter(new StickerGridAdapter(getContext(), EmojiData.emojisFromRaw));
        stickersSelectorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                stickerView.setVisibility(View.VISIBLE);
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = view.getDrawingCache();
                // The grid cell's cached image is scaled up three times without filtering, so a 48
                // by 48 cell becomes a 144 by 144 sticker.
                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3, bitmap.getHeight() * 3, false);
                stickerView.addSticker(new DrawableSticker(new BitmapDrawable(bitmapResized)), 1, 1);
                performOverlayStickerOrText = true;
                // After one pick, the grid slides away and the main buttons return, so each
                // opening of the grid adds one sticker.
                editButtonsLayout.setVisibility(View.VISIBLE);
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
                // Icons show on click and are hidden again by a task posted on clearZoomIcon 2200
                // ms later.
                stickerView.setShowIcons(true);
                stickerView.invalidate();
                clearZoomIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("set chow icon as disabled");
                        stickerView.setShowIcons(false);
                        stickerView.invalidate();
                    }
                },2200);
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = ((TextSticker) sticker);
                    // Each click flips a text sticker between the transparent and the white
                    // background, tracked by the sticker's flag. The text stays white either way.
                    if (textSticker.isBackgroundColorFlaf()) {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.White, null));
                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_transparent_background));
                        textSticker.setBackgroundColorFlaf(false);
                    } else {
                        textSticker.setTextColor(ResourcesCompat.getColor(getResources(), R.color.White, null));
                        textSticker.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sticker_white_background));
                        textSticker.setBackgroundColorFlaf(true);

                    }
                    textSticker.setTextAlign(Alignment.ALIGN_CENTER);
                    // The changed sticker is handed back to the view, then resized to fit its new
                    // drawable and redrawn.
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
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    Handler clearZoomIcon = new Handler();

    private void setColorIndicator(int color) {

        ((GradientDrawable) colorIndicator.getBackground()).setColor(color);
    }

    @Override
    public boolean onBackPressed() {
        // Back resets all layers and reports a cancel, then returns false.
        super.onBackPressed();
        getStateManager().clearAll();
        editorCompletionCallBack.onCanceled(true);
        return false;
    }

    /**
     * A non-static inner class, so it reads and changes the fragment's views and flags directly.
     */
    class StateManager {
        int state = -1;
        Context context;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns itself so calls can be chained. The stored context is the one the upload step
         * uses.
         */
        public StateManager initState(Context context) {
            this.context = context;
            videoView.setVisibility(View.GONE);
            return this;
        }

        public void showPreviewImage(Bitmap bm) {
            imageView.setImageBitmap(bm);
            imageView.setVisibility(View.VISIBLE);
            // The video is made invisible rather than gone, leaving the image as the visible
            // preview.
            videoView.setVisibility(View.INVISIBLE);
        }

        public void showPreviewVideo(Uri videoFileUri) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Looping keeps the preview playing until clearVideoView stops it.
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Timber.d(TAG, "preview video completed");
                }
            });
            videoView.setVideoURI(videoFileUri);
            videoView.setVisibility(View.VISIBLE);
            // The image view is shown above the video as well, so the layer that overlays are
            // flattened into stays visible.
            imageView.setVisibility(View.VISIBLE);
            fragmentsMessaging.setFullscreen(true);
            videoView.start();
        }

        public void startAnimation() {
        }

        /**
         * Common return to the main controls after draw, text or cancel. It hides the grid, resets
         * the text field, shows the sticker layer and removes the drawing canvas if it is
         * attached.
         */
        public void goToEditMode() {
            fragmentsMessaging.lockToCurrentFragment();
            editModeView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            editModeView.setVisibility(View.VISIBLE);
            editButtonsLayout.setVisibility(View.VISIBLE);
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            stickerLayout.setVisibility(View.VISIBLE);
            stickerView.setVisibility(View.VISIBLE);
            if (mainView.indexOfChild(simpleDrawingView) != -1)
                mainView.removeView(simpleDrawingView);
            stickersSelectorGridView.animate().translationY(stickersSelectorGridView.getHeight());
            clearEditTextView();
        }

        public void clearAll() {
            // Resets stickers, image, video, edit controls, text field and drawing in that order.
            // Placed stickers are discarded and playback stops.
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
            // The buttons are made visible while the layer is hidden, so they show up the next
            // time edit mode is displayed.
            editButtonsLayout.setVisibility(View.VISIBLE);
        }

        public void clearStickersView() {
            stickerLayout.setVisibility(View.INVISIBLE);
            stickerView.setVisibility(View.INVISIBLE);
            stickerView.removeAllStickers();
        }

        public void clearVideoView() {
            // Playback is stopped before the view is hidden, so the video does not keep playing
            // out of sight.
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }

        public void clearImageView() {
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            imageView.invalidate();
            imageView.setVisibility(View.INVISIBLE);
        }

        public void clearEditTextView() {
            Utils.hideSoftKeyboard(getActivity(), editTextCover);
            editTextCover.clearFocus();
            // Hides the keyboard and resets the field to a single space, not to empty text.
            editTextCover.setText(" ", TextView.BufferType.EDITABLE);
            addTextView.setVisibility(View.INVISIBLE);
        }

        /**
         * Flattens the sticker layer onto a fresh snapshot of the preview and writes the result
         * back. The next drawing-cache capture then includes the stickers.
         */
        public void performOverlayByState() {
            imageView.destroyDrawingCache();
            imageView.setDrawingCacheEnabled(true);
            Bitmap edited = BitmapUtils.overlayBitmaps(imageView.getDrawingCache(), stickerView.createBitmap());
            imageView.setImageBitmap(edited);
        }

        public void onPreparePostDataForUpload(PostCreationData postCreationData) {
            editTextCover.clearFocus();
            // Needs the context stored by initState, for the bucket name resource.
            newPostUploadTask = new NewPostUploadTask(getActivity(), postCreationData, context.getString(R.string.google_storage_bucket), FirebaseUtil.getPostsRef());
            if (postCreationData.getCaptureMode().equals(enums.CaptureMode.IMAGE_MODE.toString())) {

                // A confirmed drawing is already in the preview, so only stickers and text still
                // need flattening here.
                if (performOverlayStickerOrText)
                    performOverlayByState();

                imageView.destroyDrawingCache();
                imageView.setDrawingCacheEnabled(true);
                Bitmap image = imageView.getDrawingCache();
                // The snapshot is copied, so the stored image is separate from the view's drawing
                // cache, which later destroyDrawingCache calls discard.
                postCreationData.setCapturedImage(image.copy(image.getConfig(), true));

                newPostUploadTask.uploadImagePost("TestPost text");
            }
            else if (postCreationData.getCaptureMode().equals(enums.CaptureMode.VIDEO_MODE.toString())) {
                if (performOverlayStickerOrText || performOverlayImage) {
                    performOverlayByState();
                    imageView.destroyDrawingCache();
                    imageView.setDrawingCacheEnabled(true);
                    Bitmap coverImage = imageView.getDrawingCache();
                    // A recorded rotation of 90 turns the cover by 270; any other value, such as 0
                    // or 270, turns it by 90.
                    int orientation = postCreationData.getVideoRotation() == 90 ? 270 : 90;
                    Timber.e("video rotation: "+postCreationData.getVideoRotation());
                    postCreationData.setVideoCoverImage(BitmapUtils.rotateBitmap(coverImage,orientation,false));

                    Timber.d(TAG, "upload video post with cover image");
                    newPostUploadTask.uploadVideoPost("TestPost");
                } else {
                    Timber.d(TAG, "upload video post without cover image");
                    newPostUploadTask.uploadVideoPost("TestPost");
                }


            }
            // Logs analytics, removes this fragment, then hands the filled-in data to the
            // completion callback.
            FirebaseAnaliticsUtils.generateContent(context, postCreationData);
            fragmentsMessaging.popCurrentFragment();
            editorCompletionCallBack.onComplete(postCreationData);
        }
    }
}
