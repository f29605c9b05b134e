/*
 * Builds the discover screen: a horizontal row of countries, a horizontal row of artists and a
 * grid of music subjects, each tile showing a thumbnail, plus entry points to search and profile.
 * onViewCreated wires both RecyclerView adapters to lists created in onCreate, then runs the three
 * loaders, which fill or update those lists and notify the adapters, so the adapters must exist
 * before any loader runs. Each loader first asks StoreMusicCacheHelper for a URL stored under the
 * query text or country code. Only on a miss does it start a YouTube task, whose callback takes
 * the first result's medium thumbnail, stores it under the same key and refreshes the adapter.
 * Taps on any tile log an analytics event and push a results fragment with the current user id.
 */
package com.jalmerel.android.activity_fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.PlaylistSubjectsGridAdapter;
import com.jalmerel.android.adapters.RecyclerViewArtistsAdapter;
import com.jalmerel.android.adapters.RecyclerViewCountriesAdapter;
import com.jalmerel.android.adapters.SubjectsGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.views.ExpandableHeightGridView;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jalmerel.ontop.helpers.StoreMusicCacheHelper;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.youtube.YoutubeGetPlayListItemsTask;
import com.sybedex.core.api.youtube.YoutubeMostPopularTask;
import com.sybedex.core.api.youtube.YoutubeSearchTask;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for both rows: the country row reports positions that index
 * i18countries, and the artist row reports positions that index oneVideoListArtists.
 */
public class DiscoverFragment extends BaseSunnyFragment implements RecyclerViewCountriesAdapter.ItemClickListener, RecyclerViewArtistsAdapter.ItemArtistClickListener {

    private static String TAG = "DiscoverFragment";
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Host activity, captured in onCreate and used as the context for cache lookups and analytics
     * calls, including those made later from fetch callbacks.
     */
    Activity context;
    View mainView;
    RecyclerView bestCountries;
    RecyclerView bestArtists;
    RecyclerViewCountriesAdapter bestCountriesAdapter;
    RecyclerViewArtistsAdapter bestArtistsAdapter;

    /**
     * Created once in onCreate, before onViewCreated passes the country and artist lists to their
     * adapters; the loaders add to or update these lists in place and then notify the adapters.
     */
    List<ItemWrapper> oneVideoListCountries;
    List<ItemWrapper> oneVideoListSubjects;
    List<ItemWrapper> oneVideoListArtists;
    private boolean loadTutorial = false;
    private ProgressBar loadingYoutubeResult;

    Handler loadYoutubeFragmentHandler = new Handler();

    /**
     * Country codes in display order; onItemClick indexes this list by row position.
     */
    List<String> i18countries;
    /**
     * Artist names chosen by loadArtists; this order drives the fetches but not the final row
     * order.
     */
    List<String> artists;

    /**
     * Current user id read in onCreate and passed to every navigation call made from this screen.
     */
    String CUID;
    String userId;
    /**
     * Read from the fragment arguments; when true, the search fragment is pushed as soon as the
     * view is created.
     */
    boolean loadSearch = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentsMessaging, otherwise this cast throws
        // ClassCastException at attach time.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CUID = FirebaseUtil.getCurrentUserId();
        // getArguments() must return a bundle here; a bundle without the key yields false.
        loadSearch=getArguments().getBoolean("loadSearch",false);
        context = getActivity();



        // Built here rather than in onCreateView so they exist before any adapter or loader
        // touches them, and they stay with the fragment instance across view creation.
        oneVideoListCountries = new ArrayList<>();
        oneVideoListSubjects = new ArrayList<>();
        oneVideoListArtists = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.discover_fragment_inflater, null);
        // The discover content is inflated on its own and added into the outer layout with the
        // parameters from Utils, so the returned root holds both.
        View discoverView = inflater.inflate(R.layout.discover_view, null);
        ((ViewGroup) view).addView(discoverView, Utils.createSurfaceViewLayoutParams());

        mainView = view;
        return mainView;
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        this.mainView = mainView;

        // Swallow touches so they don't reach views underneath this fragment
        this.mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });



        // Runs before the rows are set up, so the search fragment is pushed on top while this
        // screen keeps building underneath.
        if (loadSearch){
            addSearchFragmentToBackStack(CUID);
        }

        bestCountries = mainView.findViewById(R.id.best_countries);

        LinearLayoutManager bestCountriesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        bestCountries.setLayoutManager(bestCountriesManager);
        // The adapter starts with the still empty list; rows appear once
        // loadMostPopularInCountries fills it and notifies.
        bestCountriesAdapter = new RecyclerViewCountriesAdapter(getContext(), oneVideoListCountries);
        // Country taps come back to onItemClick below.
        bestCountriesAdapter.setClickListener(this);
        bestCountries.setAdapter(bestCountriesAdapter);



        bestArtists = mainView.findViewById(R.id.best_artists);

        LinearLayoutManager bestArtistsManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        bestArtists.setLayoutManager(bestArtistsManager);
        bestArtistsAdapter = new RecyclerViewArtistsAdapter(getContext(), oneVideoListArtists);
        // Artist taps come back to onArtistItemClick below.
        bestArtistsAdapter.setClickListener(this);
        bestArtists.setAdapter(bestArtistsAdapter);


        // All three loaders need mainView and the adapters set above; each may return before its
        // network fetches finish, so rows and tiles fill in as results arrive.
        loadArtists();

        loadMostPopularInCountries();

        loadingSubjectsGrid();

        final LinearLayout goToMySearchWrapper = mainView.findViewById(R.id.go_to_my_search_wrapper);
        goToMySearchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSearchFragmentToBackStack(CUID);
                FirebaseAnaliticsUtils.selectContent(context, "search", "search");
            }
        });

        final LinearLayout goToProfileView = mainView.findViewById(R.id.go_to_my_profile_wrapper);
        goToProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProfileFragmentToBackStack(baseParentId,CUID);
            }
        });

    }

    /**
     * Fills the subject grid from a fixed list of fifteen subjects, then resolves each tile's
     * background image from the cache or from one YouTube search on the subject's query.
     */
    private void loadingSubjectsGrid() {
        final ExpandableHeightGridView subjectsGrid = mainView.findViewById(R.id.subjects_grid);
        subjectsGrid.setExpanded(true);

        // Each entry holds the search query, which is also the cache key and analytics value; the
        // tile label, with explicit line breaks; and a color resource id, shared by several
        // subjects.
        final ArrayList<SubjectViewModel> subjects = new ArrayList<>();
        subjects.add(new SubjectViewModel("Sports Music", "Sports\nMusic", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Ragaton", "Ragaton", R.color.two_third_red_transparent));
        subjects.add(new SubjectViewModel("Dance music", "Dance", R.color.two_third_green_transparent));
        subjects.add(new SubjectViewModel("Latino", "Latino", R.color.two_third_purple_transparent));
        subjects.add(new SubjectViewModel("Hip Hop music", "Hip Hop", R.color.two_third_tomato_transparent));
        subjects.add(new SubjectViewModel("Sleep Time Music", "Sleep Time Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Pop Music", "Pop Music", R.color.two_third_yellow_transparent));
        subjects.add(new SubjectViewModel("African", "African\nMusic", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Asian", "Asian Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Party Music", "Party Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Blues", "Blues Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Country", "Country Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Electronic", "Electronic Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Folk", "Folk Music", R.color.two_third_rosy_brown_transparent));
        subjects.add(new SubjectViewModel("Jazz", "Jazz Music", R.color.two_third_rosy_brown_transparent));


        final SubjectsGridAdapter subjectsGridAdapter = new SubjectsGridAdapter(getContext(), subjects);
        subjectsGrid.setAdapter(subjectsGridAdapter);
        subjectsGridAdapter.notifyDataSetChanged();
        subjectsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the query rather than the display name, so the results screen searches the
                // same text the tile's image was fetched with.
                FirebaseAnaliticsUtils.selectContent(context, "subject", subjects.get(position).getQuery());
                addSearchResultItemsFragmentToBackStack(CUID, subjects.get(position).getQuery());

            }
        });

        // Each callback captures its own subject, so completions arriving in any order update the
        // right tile.
        for (final SubjectViewModel subject : subjects) {

            // The country and artist loaders use this same helper keyed by their own text, so an
            // entry is shared whenever the strings match.
            String backgroundImage = StoreMusicCacheHelper.getBackgroundUrlPerSection(context, subject.getQuery());

            if (backgroundImage == null) {
                YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback = new YoutubeSearchTask.YoutubeSearchCallback() {

                    @Override
                    public void onFetchResultsDone(List<SearchResult> searchResults) {

                        String url = null;

                        try {
                            // Takes the first result's medium thumbnail; an empty or null result
                            // list, or any null step in the chain, throws here and leaves url
                            // null.
                            url = searchResults.get(0).getSnippet().getThumbnails().getMedium().getUrl().toString();

                            // Only a found URL is cached, so a failed lookup is tried again on the
                            // next load.
                            if (url != null) {
                                StoreMusicCacheHelper.cacheBackgroundUrlPerSection(context, subject.getQuery(), url);

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            {
                                // Even after a failed fetch the subject is given null and the grid
                                // is refreshed, so the tile is drawn without an image.
                                subject.setBackgroundImageUrl(url);
                                subjectsGridAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        subjectsGridAdapter.notifyDataSetChanged();
                    }
                };


                // Each subject without a cached URL starts its own search, so a cold cache means
                // up to fifteen requests from this loop.
                YoutubeSearchTask youtubeSearchTask = new YoutubeSearchTask(YOUTUBE_API_KEY, 1, youtubeSearchCallback);
                youtubeSearchTask.execute(subject.getQuery());
            } else {
                // Cache hit: the URL is applied at once with no network call.
                subject.setBackgroundImageUrl(backgroundImage);
                subjectsGridAdapter.notifyDataSetChanged();
            }


        }

    }


    /**
     * Alternate filling of subjects_grid from maps of label to playlist id, shown through
     * PlaylistSubjectsGridAdapter; taps on its items do nothing.
     */
    private void loadingSubjectsGridPlayList() {
        GridView subjectsGrid = mainView.findViewById(R.id.subjects_grid);

        ArrayList<HashMap<String, String>> playLists = new ArrayList<>();
        HashMap<String, String> playList = new HashMap<>();
        playList.put("run as u can", "PLBCF2DAC6FFB574DE");
        playList.put("extreme", "PLBCF2DAC6FFB574DE");
        HashMap<String, String> playList2 = new HashMap<>();
        playList.put("run as u can", "PLBCF2DAC6FFB574DE");
        playList.put("extreme", "PLBCF2DAC6FFB574DE");
        playLists.add(playList);
        playLists.add(playList);
        playLists.add(playList2);
        playLists.add(playList2);

        PlaylistSubjectsGridAdapter gridAdapter = new PlaylistSubjectsGridAdapter(getContext(), playLists);
        subjectsGrid.setAdapter(gridAdapter);
        subjectsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });


    }

    /**
     * Starts a playlist-items fetch for one fixed playlist id with the shared API key; the
     * callback takes the first returned item.
     */
    private void loadPlayListItems() {

        YoutubeGetPlayListItemsTask.YoutubePlayListItemsSearchCallback playListItemsCallback = new YoutubeGetPlayListItemsTask.YoutubePlayListItemsSearchCallback() {

            @Override
            public void onFetchResultsDone(List<PlaylistItem> playlistItems) {

                PlaylistItem firstVideo = playlistItems.get(0);
            }
        };


        YoutubeGetPlayListItemsTask playListItemsTask
                = new YoutubeGetPlayListItemsTask(YOUTUBE_API_KEY, playListItemsCallback);

        playListItemsTask.execute("PLBCF2DAC6FFB574DE");


    }


    /**
     * Puts the same text in two views and scrolls them together in an endless loop, the second
     * trailing the first by one view width so the pair reads as a continuous marquee.
     */
    private void loadMovingText() {
        final TextView descriptionFirst = mainView.findViewById(R.id.description_first);
        final TextView descriptionSecond = mainView.findViewById(R.id.description_second);

        descriptionFirst.setText(
                "Listen , Snap  & Share To Friends", TextView.BufferType.EDITABLE);
        descriptionSecond.setText(
                "Listen , Snap  & Share To Friends", TextView.BufferType.EDITABLE);

        // Progress runs linearly from 0 to 1 every 4200 ms and restarts, giving a steady speed.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(4200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                // Width is read on every frame, so the travel follows the view's current laid-out
                // width; before layout it is 0 and nothing moves.
                final float width = descriptionFirst.getWidth();
                // Example: width 400 at progress 0.25 puts the first view at 100 and the second at
                // -300; at progress 1 they sit at 400 and 0, which matches progress 0 with the
                // roles swapped, so the restart shows no jump.
                final float translationX = width * progress;
                descriptionFirst.setTranslationX(translationX);
                descriptionSecond.setTranslationX(translationX - width);
            }
        });
        animator.start();

    }


    /**
     * Builds the country row from fixed codes plus the user's region. It adds one placeholder row
     * per code at once, then resolves each row's thumbnail from the cache or from the most popular
     * videos for that region.
     */
    public void loadMostPopularInCountries() {

        i18countries = new ArrayList<>();
        i18countries.add("GB");
        i18countries.add("AR");
        i18countries.add("US");
        i18countries.add("VN");
        i18countries.add("BR");
        i18countries.add("HK");
        String country=Utils.getI18nRegion(context);
        // The home country (upper-cased like the codes above, "US" without one) is put first so it
        // shows leftmost; if it is already one of the fixed six, the order stays as listed and the
        // country is not added twice.
        if (!i18countries.contains(country)){

            i18countries.add(0,country);
        }

        // Example: region FR gives seven rows, FR followed by GB, AR, US, VN, BR and HK; region GB
        // leaves the six in their listed order.
        for (String i18country : i18countries) {

            // Null-data placeholders let the row show every country immediately, in i18countries
            // order, before any image arrives; the later updates find them by code.
            oneVideoListCountries.add(new ItemWrapper(i18country, null));

        }

        bestCountriesAdapter.notifyDataSetChanged();

        for (final String i18country : i18countries) {

            // The cache key is the country code itself.
            String backgroundImage = StoreMusicCacheHelper.getBackgroundUrlPerSection(context, i18country);

            if (backgroundImage == null) {
                YoutubeMostPopularTask.YoutubeMostPopularResultsCallback mostPopularCallback =
                        new YoutubeMostPopularTask.YoutubeMostPopularResultsCallback() {

                            @Override
                            public void onFetchMostPopularResultsDone(List<Video> mostPopularResults) {

                                String url = null;

                                try {
                                    // Medium thumbnail of the first most popular video; empty or
                                    // missing results leave url null, and the row keeps no image.
                                    url = mostPopularResults.get(0).getSnippet().getThumbnails().getMedium().getUrl();

                                    if (url != null) {
                                        StoreMusicCacheHelper.cacheBackgroundUrlPerSection(context, i18country, url);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {

                                    // Finds the placeholder by building a fresh wrapper from the
                                    // code, which relies on ItemWrapper equality treating it as
                                    // equal to the stored one; without a match, indexOf returns
                                    // -1, get throws, and the exception is only logged to
                                    // Crashlytics.
                                    oneVideoListCountries.get(oneVideoListCountries.indexOf
                                            (new ItemWrapper(i18country, null))).setData(url);

                                } catch (Exception e) {

                                    Crashlytics.logException(e);
                                }

                                bestCountriesAdapter.notifyDataSetChanged();
                            }
                        };


                // One task per uncached country code, with the code passed as the task's input.
                YoutubeMostPopularTask youtubeMostPopularTask = new YoutubeMostPopularTask(YOUTUBE_API_KEY, 1, mostPopularCallback);
                youtubeMostPopularTask.execute(i18country);

            } else {

                // Cache hit: the placeholder gets the stored URL at once, with no network call.
                oneVideoListCountries.get(oneVideoListCountries.indexOf
                        (new ItemWrapper(i18country, null))).setData(backgroundImage);
                bestCountriesAdapter.notifyDataSetChanged();
            }


        }

    }

    /**
     * Chooses an artist list by home country, then adds one row per artist as its thumbnail
     * becomes known.
     */
    public void loadArtists() {
        try {
            // Any exception here or in the switch falls to the catch below and its shorter list;
            // for example, a null home country makes toLowerCase throw a NullPointerException.
            String homeCountry = SharedPreferencesHelper.getHomeCountry(context).toLowerCase();

            // Matches are on lower-cased ISO codes, so "US", "GB" (the United Kingdom) and "IL" in
            // any case pick their lists; any other code takes the default list.
            switch (homeCountry.toLowerCase()) {
                case "us":

                    artists = new ArrayList<>();

                    artists.add("Ed sheeran");
                    artists.add("Eminem");
                    artists.add("Maroon 5");
                    artists.add("Bad Bunny");
                    artists.add("Bionce");
                    artists.add("Enrique Iglesias");
                    artists.add("Justin Bieber");
                    artists.add("Clean Bandit");
                    artists.add("Michael Jackson");
                    artists.add("Sixto Rodriguez");

                    break;
                case "gb":
                    artists = new ArrayList<>();

                    artists.add("Ed sheeran");
                    artists.add("Maroon 5");
                    artists.add("Eminem");
                    artists.add("Dave");
                    artists.add("Khalid");
                    artists.add("Lady Gaga");
                    artists.add("Drake");
                    artists.add("XXXTentacion");
                    artists.add("Ariana Grande");
                    break;

                case "il":
                    artists = new ArrayList<>();

                    artists.add("עומר אדם");
                    artists.add("עדן בן זקן");
                    artists.add("Ed sheeran");
                    artists.add("אייל גולן");
                    artists.add("גיל ויין");
                    artists.add("Justin Bieber");
                    artists.add("שלמה ארצי");
                    artists.add("עברי לידר");
                    artists.add("עדן חסון");
                    artists.add("אתי לוי");
                    artists.add("סאבלימינל");
                    artists.add("סטטיק ובן אל");

                    break;
                // The default list is the same ten names, in the same order, as the us case.
                default:
                    artists = new ArrayList<>();

                    artists.add("Ed sheeran");
                    artists.add("Eminem");
                    artists.add("Maroon 5");
                    artists.add("Bad Bunny");
                    artists.add("Bionce");
                    artists.add("Enrique Iglesias");
                    artists.add("Justin Bieber");
                    artists.add("Clean Bandit");
                    artists.add("Michael Jackson");
                    artists.add("Sixto Rodriguez");

            }
        } catch (Exception ex) {

            // Fallback when reading the home country fails: the default list without two of its
            // names, eight in all, in the same relative order.
            artists = new ArrayList<>();

            artists.add("Ed sheeran");
            artists.add("Maroon 5");
            artists.add("Bionce");
            artists.add("Enrique Iglesias");
            artists.add("Justin Bieber");
            artists.add("Clean Bandit");
            artists.add("Michael Jackson");
            artists.add("Sixto Rodriguez");


        }

        // Within this call nothing has been added to oneVideoListArtists yet; rows appear only
        // through the adds in the loop below.
        bestArtistsAdapter.notifyDataSetChanged();

        // Unlike the country row there are no placeholders: cache hits are appended during this
        // loop in list order, while fetched artists are appended as their searches complete, so
        // the row order can differ from the artists list.
        for (final String artist : artists) {

            String backgroundImage = StoreMusicCacheHelper.getBackgroundUrlPerSection(context, artist);

            if (backgroundImage == null) {
                YoutubeSearchTask.YoutubeSearchCallback youtubeSearchCallback =
                        new YoutubeSearchTask.YoutubeSearchCallback() {

                            @Override
                            public void onFetchResultsDone(List<SearchResult> searchResults) {

                                String url = null;

                                try {

                                    // First search result's medium thumbnail; a missing result or
                                    // a null step throws into the catch and leaves url null.
                                    url = searchResults.get(0).getSnippet().getThumbnails().getMedium().getUrl();

                                    if (url != null) {
                                        StoreMusicCacheHelper.cacheBackgroundUrlPerSection(context, artist, url);

                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }

                                // The artist is added even when the search failed, with a null
                                // image URL, so every name still gets a row.
                                oneVideoListArtists.add(new ItemWrapper(artist, url));

                                bestArtistsAdapter.notifyDataSetChanged();
                            }

                        };


                // One search per uncached artist, with the artist name as the query.
                YoutubeSearchTask youtubeSearchTask = new YoutubeSearchTask(YOUTUBE_API_KEY, 1, youtubeSearchCallback);
                youtubeSearchTask.execute(artist);

            } else {

                oneVideoListArtists.add(new ItemWrapper(artist, backgroundImage));

                bestArtistsAdapter.notifyDataSetChanged();
            }
        }


    }


    @Override
    public void onItemClick(View view, int position) {
        // Position indexes i18countries directly; it lines up with the row because
        // loadMostPopularInCountries added one placeholder per code in that same order.
        FirebaseAnaliticsUtils.selectContent(context, "countries", i18countries.get(position));
        addMostPopularItemsFragmentToBackStack(CUID, i18countries.get(position));
    }

    @Override
    public void onArtistItemClick(View view, int position) {

        // Rows come from oneVideoListArtists, whose order depends on fetch completion, so the
        // tapped row's own key is the artist; the catch keeps an out-of-range position from
        // crashing the click.
        try {
            String query = oneVideoListArtists.get(position).getKey();
            FirebaseAnaliticsUtils.selectContent(context, "artist", query);
            addSearchResultItemsFragmentToBackStack(CUID, query);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Per-tile state for the subject grid; only the background URL changes after construction, set
     * from the cache or from a search callback.
     */
    public class SubjectViewModel {
        String query;
        String name;
        String backgroundImageUrl;
        int color;

        public String getQuery() {
            return query;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public void setBackgroundImageUrl(String backgroundImageUrl) {
            this.backgroundImageUrl = backgroundImageUrl;
        }

        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }

        public SubjectViewModel(String query, String name, int color) {
            this.query = query;
            this.name = name;
            this.color = color;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to analytics on every resume under the class's simple name, so
        // returning from a pushed fragment logs it again.
        FirebaseAnaliticsUtils.setCurrentScreen(context, getActivity(), this.getClass().getSimpleName());


    }

}
