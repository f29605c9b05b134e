/*
 * Shows a YouTube picker. When the view is created it loads the most popular videos for the
 * device's region into a grid. The user can also run a text search from the keyboard's search
 * action or from the search icon. Both fetches run as tasks that report through callbacks built in
 * onViewCreated; each callback hides the spinner, sets the heading, and puts its own adapter and
 * click listener on the grid. Tapping a cell wraps that video in a PostCreationData for the
 * current user and passes it to addMainCameraFragment. A looping animator slides two copies of a
 * tagline across the screen until the view is destroyed.
 */
package com.jalmerel.android.activity_fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.YoutubeGridAdapter;
import com.jalmerel.android.adapters.YoutubeMostPopularGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.api.youtube.YoutubeMostPopularTask;
import com.sybedex.core.api.youtube.YoutubeSearchTask;
import com.sybedex.core.flow.models.PostCreationData;
import com.sybedex.core.utils.Utils;

import java.util.List;

/**
 * The aggregator Logic for the music Mooods Fragment Design
 * 
 */
public class MusicListFragment extends BaseSunnyFragment {

	private static String TAG = "ShareFragment";

	String CUID;
	String userId;

	Activity context;
	View mainView;

	private EditText searchTextYoutube;

	private ProgressBar loadingYoutubeResult;

	private ImageButton closeYoutubeSearch;

	private TextView youtubeSearchDescriptor;

	private ImageView startYoutubeSearchButton;

	private ImageButton searchForVideo;

	private GridView youtubeResultsGridView;

	private boolean loadTutorial = false;

	Handler loadYoutubeFragmentHandler = new Handler();

	/** The moving text's endless animator, cancelled with the view it moves. */
	private ValueAnimator movingTextAnimator;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting activity must implement FragmentsMessaging, or this cast throws
		// ClassCastException when the fragment attaches.
		fragmentsMessaging = (FragmentsMessaging) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CUID = FirebaseUtil.getCurrentUserId();
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_fragment_inflater, null);
		// The search panel is inflated on its own and added as the last child of the music layout,
		// using the layout params from Utils.
		View mainSearchForYoutube = inflater.inflate(R.layout.youtube_selector_view_music_fragemnt, null);
		((ViewGroup) view).addView(mainSearchForYoutube, Utils.createSurfaceViewLayoutParams());
		mainView = view;
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mainView = view;
		// Returning true consumes every touch that reaches the root and that no child handles, so
		// it does not pass to views lying beneath this fragment.
		mainView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Create The Search Call Back
		final YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback = new YoutubeSearchTask.YoutubeSearchCallback() {

			@Override
			public void onFetchResultsDone(final List<SearchResult> searchResults) {
				// A fragment left while the search ran has no context, and nothing to show.
				if (!isAdded()) {
					return;
				}
				// The spinner that performSearch showed is hidden whether or not results came
				// back.
				loadingYoutubeResult.setVisibility(View.INVISIBLE);
				// The heading is the prefix string followed by the box's text as it is now, so it
				// shows anything typed after the search started.
				youtubeSearchDescriptor.setText(getString(R.string.youtube_search_for) + searchTextYoutube.getText().toString());
				// On a null result the previous adapter, visibility and click listener stay as
				// they were.
				if (searchResults != null) {

					youtubeResultsGridView.setAdapter(new YoutubeGridAdapter(getContext(), searchResults));

					youtubeResultsGridView.setVisibility(View.VISIBLE);

					// The listener keeps this call's searchResults, so a position always indexes
					// the list the adapter was built from. Tapping the third cell gives position
					// 2, which reads searchResults.get(2).
					youtubeResultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The user id is read again at tap time rather than taken from the
							// CUID field.
							PostCreationData postCreationData = new PostCreationData(FirebaseUtil.getCurrentUserId(), enums.PostType.POST.toString());
							YouTubeProps youtubeProps = new YouTubeProps(searchResults.get(position));
							postCreationData.setYouTubeProps(youtubeProps);
							addMainCameraFragment(getBaseParentId(), postCreationData);
						}
					});
				}
			}
		};

		// Create The fetchMostPopularVideos Call Back
		final YoutubeMostPopularTask.YoutubeMostPopularResultsCallback youtubeMostPopularResultsCallback = new YoutubeMostPopularTask.YoutubeMostPopularResultsCallback() {

			@Override
			public void onFetchMostPopularResultsDone(final List<Video> mostPopularResults) {
				// A fragment left while the load ran has no context, and nothing to show.
				if (!isAdded()) {
					return;
				}
				loadingYoutubeResult.setVisibility(View.INVISIBLE);
				// Each callback with a list installs its own adapter and click listener, so
				// whichever such fetch finishes last decides what a tap on the grid posts.
				youtubeSearchDescriptor.setText(R.string.most_popular_videos);

				if (mostPopularResults != null) {

					youtubeResultsGridView.setAdapter(new YoutubeMostPopularGridAdapter(getContext(), mostPopularResults));

					youtubeResultsGridView.setVisibility(View.VISIBLE);

					youtubeResultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped position indexes the same mostPopularResults list the
							// adapter shows.
							Video video = mostPopularResults.get(position);
							PostCreationData postCreationData = new PostCreationData(FirebaseUtil.getCurrentUserId(), enums.PostType.POST.toString());
							YouTubeProps youtubeProps = new YouTubeProps(video);
							postCreationData.setYouTubeProps(youtubeProps);
							addMainCameraFragment(getBaseParentId(), postCreationData);
						}
					});
				}
			}
		};

		// The views are looked up after both callbacks are built, because the callbacks only read
		// these fields when they run. The first task starts in loadMostPopular below, after every
		// field it touches has been assigned.
		searchTextYoutube = mainView.findViewById(R.id.search_youtube_video_edit_text);
		searchTextYoutube.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search and is marked handled. Any
				// other action returns false, so the default editor handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch(youtubeSearchCallback);
					return true;
				}
				return false;
			}
		});

		searchForVideo = mainView.findViewById(R.id.search_youtube_video_icon);
		searchForVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon and the keyboard action share one callback, so both update the grid the
				// same way.
				performSearch(youtubeSearchCallback);
			}
		});

		youtubeSearchDescriptor = mainView.findViewById(R.id.current_search_descriptor);

		closeYoutubeSearch = mainView.findViewById(R.id.close_youtube_search);
		closeYoutubeSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(getActivity());
				// Close hides the keyboard and replaces the text with a single space. The grid and
				// heading stay as they are.
				searchTextYoutube.setText(" ", TextView.BufferType.EDITABLE);
			}
		});

		loadingYoutubeResult = mainView.findViewById(R.id.loading_youtube_result);
		// mutate() gives this bar its own drawable copy, so the MULTIPLY color filter tints only
		// this spinner and not others that share the same drawable state.
		loadingYoutubeResult.getIndeterminateDrawable().mutate()
				.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.half_transparent_ligh_coral, null), PorterDuff.Mode.MULTIPLY);
		youtubeResultsGridView = mainView.findViewById(R.id.youtube_selector_most_popular_grid);
		// Runs last, once the spinner and grid fields its callback uses are assigned.
		loadMostPopular(youtubeMostPopularResultsCallback);
		loadMovingText();
	}

	/**
	 * Two copies of the tagline move rightward, one text-width apart. At progress p the first is
	 * shifted by p*width and the second by p*width - width; with width 300 and p 0.5 they sit at
	 * 150 and -150. The second copy therefore fills the gap the first leaves. The animator runs
	 * linearly over 4200 ms and repeats forever, so when p returns from 1 to 0 the second copy
	 * lands exactly where the first one started.
	 */
	private void loadMovingText() {
		// text animation
		final TextView descriptionFirst = mainView.findViewById(R.id.description_first);
		final TextView videoDescriptionSecond = mainView.findViewById(R.id.description_second);

		descriptionFirst.setText("Listen , Snap  & Share To Friends", TextView.BufferType.EDITABLE);

		videoDescriptionSecond.setText("Listen , Snap  & Share To Friends", TextView.BufferType.EDITABLE);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(4200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float progress = (Float) animation.getAnimatedValue();

				// The width is read on every frame, so the motion follows layout changes. Before
				// layout the width is 0, and both copies stay at 0.
				final float width = descriptionFirst.getWidth();
				final float translationX = width * progress;
				descriptionFirst.setTranslationX(translationX);
				videoDescriptionSecond.setTranslationX(translationX - width);
			}
		});
		valueAnimator.start();
		// Kept so that onDestroyView can cancel it; otherwise it keeps running and holding both
		// views.
		movingTextAnimator = valueAnimator;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view made again starts its own animator in onViewCreated.
		movingTextAnimator.cancel();
	}

	/**
	 * Load Most Popular Videos For YouTube for the User
	 * 
	 * @param youtubeCallback
	 */
	public void loadMostPopular(YoutubeMostPopularTask.YoutubeMostPopularResultsCallback youtubeCallback) {
		// Shown before the task starts; the callback hides it again.
		loadingYoutubeResult.setVisibility(View.VISIBLE);
		String i18nRegion = Utils.getI18nRegion(getContext());
		// The device's region is the task's only argument, and the results come back through
		// youtubeCallback.
		new YoutubeMostPopularTask("YOUR_YOUTUBE_API_KEY", youtubeCallback).execute(i18nRegion);
	}

	/**
	 * Hides the keyboard, shows the spinner and starts a search for the box's current text, sent
	 * exactly as typed.
	 */
	private void performSearch(YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback) {
		Utils.hideSoftKeyboard(getActivity());
		loadingYoutubeResult.setVisibility(View.VISIBLE);
		new YoutubeSearchTask("YOUR_YOUTUBE_API_KEY", youtubeSearchCallback).execute(searchTextYoutube.getText().toString());
	}
}
