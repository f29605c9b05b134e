/*
 * Lets the user type a query, with a suggestion dropdown, and shows the matching YouTube videos in
 * a list they can play one by one or all together. A search runs in two asynchronous stages. A
 * search task returns results holding video IDs. IDs already in the local cache go straight into
 * videoList, and the others are fetched in one video-list request whose results are cached and
 * appended. searchCount ties each stage's callback to the search that started it, so a replaced
 * search adds nothing. onCreate must run before onCreateView, because the adapter is built around
 * the videoList created there.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.RecyclerViewSongsAdapter;
import com.jalmerel.android.adapters.SuggestAutoCompleteAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.views.CustomAutoCompleteTextView;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.ontop.helpers.StoreMusicCacheHelper;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.api.youtube.YoutubeSearchTask;
import com.sybedex.core.api.youtube.YoutubeVideoListTask;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseSunnyFragment  {
    private static String TAG = "ProfileFragment";
    Activity context;
    View mainView;
    String userId, CUID;

    String query = "hey";
    private CustomAutoCompleteTextView searchTextYoutube;
    private ImageButton searchForVideo, closeYoutubeSearch;
    private TextView youtubeSearchDescriptor;
    private ProgressBar loadingYoutubeResult;
    View resultParent;
    private List<YouTubeProps>videoList;
    RecyclerViewSongsAdapter recyclerViewSongsAdapter;

    private ImageView startYoutubeSearchButton;

    /** Counts the searches started, so the callbacks of an earlier one can tell it was replaced. */
    private int searchCount = 0;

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
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle holding a "userId" string, or this
        // line throws NullPointerException.
        userId = arguments.getString("userId").toString();
        videoList = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent, and the second is then added into the first,
        // so the root of search_fragment_inflater must be a ViewGroup for the cast below.
        mainView = inflater.inflate(R.layout.search_fragment_inflater, null);
        View view = inflater.inflate(R.layout.search_view, null);
        ((ViewGroup)mainView).addView(view, Utils.createSurfaceViewLayoutParams());

        searchTextYoutube = mainView.findViewById(R.id.search_youtube_video_edit_text);
        searchForVideo = mainView.findViewById(R.id.search_youtube_video_icon);

        searchForVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        youtubeSearchDescriptor = mainView.findViewById(R.id.current_search_descriptor);
        closeYoutubeSearch = mainView.findViewById(R.id.close_youtube_search);

        closeYoutubeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                // Sets a single space rather than empty text; like any blank query, a search
                // started right after closing does nothing.
                searchTextYoutube.setText(" ", TextView.BufferType.EDITABLE);
            }
        });

        resultParent =mainView.findViewById(R.id.result_parent) ;
        loadingYoutubeResult = mainView.findViewById(R.id.loading_youtube_result);
        // mutate() gives this spinner its own drawable state, so the coral tint does not reach
        // other views that share the same drawable.
        loadingYoutubeResult.getIndeterminateDrawable().mutate().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.half_transparent_ligh_coral, null), PorterDuff.Mode.MULTIPLY);

        RecyclerView songsItems = mainView.findViewById(R.id.songs_items);
        // define a layout
        songsItems.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // set the adapter
        recyclerViewSongsAdapter = new RecyclerViewSongsAdapter(getContext(), videoList);
        songsItems.setAdapter(recyclerViewSongsAdapter);

        recyclerViewSongsAdapter.setClickListener(new RecyclerViewSongsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                YouTubeProps youTubeProps = recyclerViewSongsAdapter.getItem(position);
                if(youTubeProps != null) {
                    ArrayList<YouTubeProps> youTubePropsArrayList = new ArrayList<>();
                    youTubePropsArrayList.add(youTubeProps);
                    // The player start-up takes a list, so a single tapped video is wrapped in a
                    // list of one.
                    iMusicMessaging.serviceStartUp(youTubePropsArrayList);
                }
            }
        });
        ImageView playAllButton = mainView.findViewById(R.id.play_all_button);
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires getItems to return an ArrayList; an empty list starts nothing.
                ArrayList<YouTubeProps> youTubePropsArrayList = (ArrayList<YouTubeProps>) recyclerViewSongsAdapter.getItems();
                if(youTubePropsArrayList.size() > 0){
                    iMusicMessaging.serviceStartUp(youTubePropsArrayList);
                }
            }
        });


        // Any failure while setting up the suggestions, listeners or keyboard is only printed, and
        // the view is still returned without that setup.
        try {
            searchTextYoutube.requestFocus();
            SuggestAutoCompleteAdapter adapter = new SuggestAutoCompleteAdapter(context, R.layout.search_sugggest_row);

            // The suggestion dropdown spans the screen width.
            searchTextYoutube.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            searchTextYoutube.setAdapter(adapter);
            searchTextYoutube.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            searchTextYoutube.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    performSearch();
                }
            });

            searchTextYoutube.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The action is consumed only when a search really started; for a blank query
                    // false lets the keyboard handle it as usual, and a thrown exception is logged
                    // to Crashlytics instead of crashing.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        boolean searchStarted = false;
                        try {
                            searchStarted = performSearch();
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            Crashlytics.log("fail to load search suggests");
                            return false;
                        }
                        if (searchStarted == true) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open together with the requestFocus above, so the user can type
            // straight away.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mainView;
    }

    /**
     * Clears the old results and shows the spinner before the async search starts, so results from
     * an earlier query do not mix with the new ones. A blank query does nothing and returns false.
     */
    boolean performSearch() {
        if (searchTextYoutube.getText().toString().trim().isEmpty()) {
            return false;
        }
        // The count goes up before loadVideosResults captures it. For example, if search 1 is
        // still running when search 2 starts, the count becomes 2 and search 1's callbacks see 1
        // != 2 and return.
        searchCount++;
        videoList.clear();
        recyclerViewSongsAdapter.notifyDataSetChanged();
        loadingYoutubeResult.setVisibility(View.VISIBLE);
        // The untrimmed text is searched; trimming is only used for the blank check.
        loadVideosResults(searchTextYoutube.getText().toString());

        Utils.hideSoftKeyboard(context, searchTextYoutube);

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returning true consumes every touch on the root, so taps do not pass through to views
        // beneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Do Nothing
                return true;
            }
        });
    }


    /**
     * Searches YouTube for the given text and loads the matching videos,
     * taking cached ones from the local cache.
     *
     * @param searchText
     */
    private void loadVideosResults(String searchText) {

        // This equals the number just set by performSearch, so these callbacks are accepted until
        // another search starts.
        final int searchNumber = searchCount;
        performSearchForVideosId(new YoutubeSearchTask.YoutubeSearchCallback() {
            @Override
            public void onFetchResultsDone(List<SearchResult> searchResultList) {
                // A screen left, or a search replaced, while this one ran takes no results.
                if (!isAdded() || searchNumber != searchCount) {
                    return;
                }
                try {
                    // A null result list is taken as a network failure. The spinner is hidden and
                    // the descriptor updated, but the result area is not made visible.
                    if (searchResultList == null) {
                        Toast.makeText(context, getResources().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
                        loadingYoutubeResult.setVisibility(View.INVISIBLE);
                        youtubeSearchDescriptor.setText(getString(R.string.youtube_search_for) + searchTextYoutube.getText().toString());

                        return;
                    }
                    List<String> videoIds = new ArrayList<>();


                    // Cached videos appear at once and ahead of fetched ones, whatever their
                    // search rank. For results [A cached, B, C cached], the list shows A and C
                    // first, B is appended after the fetch, and the request is "B".
                    for (SearchResult result : searchResultList) {
                        // check if cached already
                        YouTubeProps youTubeProps = StoreMusicCacheHelper.getCacheYoutubeProps(context, result.getId().getVideoId());
                        if(youTubeProps == null) { // not cached
                            videoIds.add(result.getId().getVideoId());
                        }else{
                            videoList.add(youTubeProps);
                            recyclerViewSongsAdapter.notifyDataSetChanged();
                        }

                    }



                    // IDs are joined with commas; for ["B","D"] the request string is "B,D". The
                    // request is made even when every result was cached, and its callback is what
                    // hides the spinner.
                    String videoIdsStr = TextUtils.join(",", videoIds);
                    getVideoListByIds(videoIdsStr);
                } catch (Resources.NotFoundException e) {
                    Crashlytics.logException(e);
                }

            }
        }, searchText);
    }

    protected void getVideoListByIds(String videosIdString) {
        // Captured again, so a search started while this request runs makes its results be
        // dropped.
        final int searchNumber = searchCount;
        YoutubeVideoListTask.YoutubeVideoListResultsCallback callback = new YoutubeVideoListTask.YoutubeVideoListResultsCallback() {


            @Override
            public void onFetchYoutubeSpecificVideoResultsDone(List<Video> videoList) {
                // A screen left, or a search replaced, while this one ran takes no results.
                if (!isAdded() || searchNumber != searchCount) {
                    return;
                }
                // The result area and spinner are updated before the null check, so loading ends
                // whether or not the fetch succeeded.
                resultParent.setVisibility(View.VISIBLE);
                loadingYoutubeResult.setVisibility(View.INVISIBLE);
                youtubeSearchDescriptor.setText(getString(R.string.youtube_search_for) + searchTextYoutube.getText().toString());

                if (videoList == null) {
                    Toast.makeText(context, getResources().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
                    return;
                }

                for (Video video : videoList){
                    YouTubeProps youTubeProps = new YouTubeProps(video);
                    // Each fetched video is cached, so a later search finds it through
                    // getCacheYoutubeProps and skips it in the request.
                    StoreMusicCacheHelper.cacheYoutubeProps(context, youTubeProps);
                    // The callback's parameter is also named videoList, so the fragment's list
                    // must be named through SearchFragment.this.
                    SearchFragment.this.videoList.add(youTubeProps);
                    recyclerViewSongsAdapter.notifyDataSetChanged();
                }

            }
        };

        YoutubeVideoListTask youtubeVideoListTask = new YoutubeVideoListTask("YOUR_YOUTUBE_API_KEY", callback);
        youtubeVideoListTask.execute(videosIdString);
    }

    private void performSearchForVideosId(YoutubeSearchTask.YoutubeSearchCallback callback, String searchText) {
        YoutubeSearchTask youtubeSearchTask = new YoutubeSearchTask("YOUR_YOUTUBE_API_KEY", callback);
        youtubeSearchTask.execute(searchText);
        // A failure while logging the search term is swallowed, so analytics cannot stop a search
        // that has already started.
        try {
            FirebaseAnaliticsUtils.searchTerm(context, searchText);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnaliticsUtils.setCurrentScreen(context, getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before the base class handles back, so it does not stay open over
        // the next screen.
        Utils.hideSoftKeyboard(context);
        return super.onBackPressed();
    }
}
