/*
 * Shows the feed as a list of posts that pages in more items on demand. onCreate builds a
 * FeedHandler and a FirePostAdapter that share the handler's story list, then starts the first
 * fetch. onCreateView inflates a separate feed view holding the list and the swipe-refresh
 * control, but returns a different container layout, and onViewCreated adds the feed view into
 * that container. So onCreate must run before onCreateView, which needs the adapter, and
 * onCreateView before onViewCreated, which needs feedView. Tapping a post opens a player, pulling
 * down or the posted runnable calls fetchMore, and scrolling to the bottom calls fetchOlder.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalmerel.android.R;
import com.jalmerel.android.adapters.FirePostAdapter;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.flow.FeedHandler;
import com.jalmerel.android.views.PostPlayerViewLoader;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.utils.cache.FireBaseCacheManager;

import java.util.HashMap;

import timber.log.Timber;

public class FeedFragment extends BaseSunnyFragment implements SwipeRefreshLayout.OnRefreshListener {
    String                                  CUID;
    FireBaseCacheManager                    fireBaseCacheManager;
    Activity                                context;
    private static String                   TAG = "FeedFragment";
    FragmentsMessaging                      fragmentsMessaging;
    HashMap<String , ItemWrapper>           postsKeyMap = new HashMap<>();
    FeedHandler                             feedHandler;

    FirePostAdapter                         adapter;
    ListView                                list;
    PostPlayerViewLoader                    postPlayerViewLoader;
    ViewGroup                               parentView;
    ProgressBar                             feedLoading;
    SwipeRefreshLayout                      swipeRefreshLayout;

    public LayoutInflater inflater;
    View feedView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentsMessaging, or this cast throws
        // ClassCastException. The reference is later handed to each PostPlayerViewLoader.
        fragmentsMessaging = (FragmentsMessaging) getActivity();


    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parentView = (ViewGroup) view;


        // feedView is built in onCreateView and has no parent yet, so this is where it joins the
        // returned root. The layout params come from Utils because it was inflated without a
        // parent.
        parentView.addView(feedView ,
                Utils.createSurfaceViewLayoutParams());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CUID         =  FirebaseUtil.getCurrentUserId();
        context      =   getActivity();
        feedHandler  =   new FeedHandler(context);
        // The adapter is given the handler's own story list, and the click handler indexes that
        // same list by row position. So row N in the list is always story N.
        adapter      =  new FirePostAdapter(this, feedHandler.getFeedStories(), CUID);
        feedHandler.setAdapter(adapter);
        feedHandler.fetchMore();

    }

    /**
     * Shows the refresh spinner for one second, then hides it whether or not the fetch has
     * finished. It also asks the handler for newer posts.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {

            FeedFragment.this.swipeRefreshLayout.setRefreshing(true);
            FeedFragment.this.swipeRefreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    FeedFragment.this.swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

            FeedFragment.this.feedHandler.fetchMore();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parentGroup, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.feed_fragment_inflater, parentGroup, false);
        this.inflater   =  inflater;

        // Inflated with a null parent, so the root's XML layout params are dropped. onViewCreated
        // supplies the params when it attaches the view.
        feedView =  inflater.inflate(R.layout.feed_view, null);
        feedView.setBackgroundColor(Color.WHITE);

        list =  feedView.findViewById(R.id.post_list);
        feedLoading = feedView.findViewById(R.id.loading_feed);
        feedLoading.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        list.setAdapter(adapter);
        // Shows any stories that the fetch started in onCreate has already delivered.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout = feedView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted rather than run directly, so it runs once the refresh layout is attached and can
        // draw its spinner.
        swipeRefreshLayout.post(loadingRunnable);

        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemWrapper itemWrapper =   feedHandler.getFeedStories().get(position);
                // A new loader is built on every tap and given parentView, so the player is placed
                // inside this fragment's container. isBaseFragment comes from the base class.
                postPlayerViewLoader           = new PostPlayerViewLoader(getContext(),inflater, fragmentsMessaging, parentView, CUID, isBaseFragment);
                postPlayerViewLoader.playPost(itemWrapper);
            }
        });
        final int SCROLL_FRICTION_COEF = 10;
        // Multiplies the platform fling friction by 10, so a fling stops after roughly a tenth of
        // the distance it would travel by default.
        list.setFriction(ViewConfiguration.getScrollFriction() * SCROLL_FRICTION_COEF);
        //attach to ListView scroll position listener
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
                                     @Override
                                     public void onScrollStateChanged(AbsListView view, int scrollState) {
                                         if (scrollState == SCROLL_STATE_IDLE)
                                             Timber.i("scrolling stopped...");



                                         if (view.getId() == list.getId()) {
                                             final int currentFirstVisPos = list.getFirstVisiblePosition();
                                             final int lastVisPos = list.getLastVisiblePosition();
                                             Timber.i("scrolling : " + Integer.toString(currentFirstVisPos)
                                                     +"last :"+Integer.toString(lastVisPos)+" size :"+Integer.toString(feedHandler.getFeedStories().size()-1));
                                             // Reaching the top only logs. Because this branch is
                                             // checked first, a short list whose first and last
                                             // rows both fit on screen never reaches the
                                             // fetchOlder branch.
                                             if(scrollState == SCROLL_STATE_IDLE && currentFirstVisPos == 0){
                                                 Timber.i("scrolling up for request feed");

                                             }
                                             else if(scrollState == SCROLL_STATE_IDLE && lastVisPos >feedHandler.getFeedStories().size()-2){
                                                 Timber.i("scrolling down for request feed");
                                                 feedHandler.fetchOlder();
                                             }
                                         }
                                     }
                                     @Override
                                     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                     }
                                 }
        );

        return fragmentView;
    }

    @Override
    public void onRefresh() {
        // Each pull calls fetchMore twice, once through loadingRunnable and once on the next line.
        swipeRefreshLayout.post(loadingRunnable);
        feedHandler.fetchMore();

    }
}
