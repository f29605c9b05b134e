/*
 * Builds a story feed from three Firebase sources: the global post index, the index for the home
 * country kept in shared preferences, and recent posts from a random run of friends. Each source
 * query returns only post keys. fetchPostByKey then loads each post asynchronously, adds it to its
 * source list and to the combined feedStories, re-sorts both and refreshes the adapter. fetchMore
 * asks for posts with timestamps above the first element of each list and fetchOlder for those
 * below the last, so paging assumes the first element holds the newest timestamp and the last the
 * oldest.
 */
package com.jalmerel.android.flow;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.adapters.FirePostAdapter;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.services.DataService;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import timber.log.Timber;

public class FeedHandler {

    /**
     * Upper bound on the results of each world or country query; limitToLast keeps the entries
     * with the highest timestamps in range.
     */
    private static int STORIES_TO_FETCH_PER_LIST = 15;
    Context context;
    /**
     * Each source list is filled only through fetchPostByKey; feedStories holds the union of all
     * three lists, with each post at most once.
     */
    ArrayList<ItemWrapper> worldStories;
    ArrayList<ItemWrapper> regionStories;
    ArrayList<ItemWrapper> friendsStories;
    ArrayList<ItemWrapper> feedStories;
    FirePostAdapter adapter;
    ArrayList<HashMap<String, Object>> queryArrayList;

    public ArrayList<ItemWrapper> getFeedStories() {
        return feedStories;
    }

    public ArrayList<ItemWrapper> getFriendsStories() {
        return friendsStories;
    }

    public ArrayList<ItemWrapper> getRegionStories() {
        return regionStories;
    }

    public ArrayList<ItemWrapper> getWorldStories() {
        return worldStories;
    }


    /**
     * The lists start empty, so the first fetchMore queries from timestamp 0 and the first
     * fetchOlder stops at 0.
     */
    public FeedHandler(Context context) {

        this.context = context;

        worldStories = new ArrayList<>();
        regionStories = new ArrayList<>();
        friendsStories = new ArrayList<>();
        feedStories = new ArrayList<>();

    }

    public void setAdapter(FirePostAdapter adapter) {
        this.adapter = adapter;
    }


    /**
     * Only exceptions thrown while issuing the queries are caught here; the listeners run later,
     * after this method returns, so errors inside them are not caught.
     */
    public void fetchMore() {

        try {
            fetchWorldStories();
            fetchCountryStories();
            fetchFriendsStories();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Friend stories have no older page; fetchMore only draws them again at random.
     */
    public void fetchOlder() {

        try {

            fetchOlderWorldStories();
            fetchOlderCountryStories();


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void fetchWorldStories() {
        Timber.d("fetchWorldStories");

        long lowerBound = 0;

        // Element 0 is taken as the newest story held, and adding 1 asks only for later
        // timestamps: a newest of 1000 gives startAt(1001). An empty list starts at 0, so the
        // latest 15 are returned.
        if (worldStories.size() == 0) {
            lowerBound = 0;
        } else {
            lowerBound = worldStories.get(0).getTimestamp() + 1;
        }


        FirebaseUtil.getAllPostsIdsRef()
                .orderByChild("timestamp").startAt(lowerBound).limitToLast(STORIES_TO_FETCH_PER_LIST).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Children arrive in timestamp order, but each fetchPostByKey completes on its
                // own, so posts may be added in any order; the sort in fetchPostByKey runs after
                // each one.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String postKey = ds.getKey();
                    Timber.d("story added to world stories  from firebase postKey :" + postKey);
                    fetchPostByKey(postKey, worldStories);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    public void fetchOlderWorldStories() {
        Timber.d("fetchOlderWorldStories");

        long upperBound = 0;

        // The last element is taken as the oldest story held, so subtracting 1 excludes it: an
        // oldest of 500 gives endAt(499). With an empty list, only entries whose timestamp is at
        // most 0 match.
        if (worldStories.size() == 0) {
            upperBound = 0;
        } else {
            upperBound = worldStories.get(worldStories.size() - 1).getTimestamp() - 1;
        }


        FirebaseUtil.getAllPostsIdsRef()
                .orderByChild("timestamp").endAt(upperBound).limitToLast(STORIES_TO_FETCH_PER_LIST).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String postKey = ds.getKey();
                    Timber.d("story added to world stories  from firebase postKey :" + postKey);
                    fetchPostByKey(postKey, worldStories);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public void fetchCountryStories() {

        Timber.d("fetchCountryStories");

        long lowerBound = 0;

        if (regionStories.size() == 0) {
            lowerBound = 0;
        } else {
            lowerBound = regionStories.get(0).getTimestamp() + 1;
        }


        // The country is read from shared preferences on each call, so changing the home country
        // switches the index used by the next query, while stories already in regionStories stay.
        FirebaseUtil.getCountryCodePostsIdsRef(SharedPreferencesHelper.getHomeCountry(context))
                .orderByChild("timestamp").startAt(lowerBound).limitToLast(STORIES_TO_FETCH_PER_LIST).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String postKey = ds.getKey();
                    Timber.d("story added  to region stories from firebase postKey :" + postKey);
                    fetchPostByKey(postKey, regionStories);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    public void fetchOlderCountryStories() {

        Timber.d("fetchOlderCountryStories");

        long upperBound = 0;

        if (regionStories.size() == 0) {
            upperBound = 0;
        } else {
            // Same paging as fetchOlderWorldStories, applied to the country index.
            upperBound = regionStories.get(regionStories.size() - 1).getTimestamp() - 1;
        }


        FirebaseUtil.getCountryCodePostsIdsRef(SharedPreferencesHelper.getHomeCountry(context))
                .orderByChild("timestamp").endAt(upperBound).limitToLast(STORIES_TO_FETCH_PER_LIST).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String postKey = ds.getKey();
                    Timber.d("story added  to region stories from firebase postKey :" + postKey);
                    fetchPostByKey(postKey, regionStories);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    public void fetchFriendsStories() {
        Timber.d("fetchWorldStories");


        // Picks a contiguous run of friends: 20 when there are more than 21, otherwise all but
        // one. For example, 5 friends gives 4, and nextInt(5 + 1 - 4) yields 0 or 1, so
        // subList(0,4) or subList(1,5); 30 friends gives a start from 0 to 10.
        int numberOfFriends = DataService.getInstance().getFriends().size();
        int neededNumberOfFriendsToFetch = 0;

        if (numberOfFriends > 21) {
            neededNumberOfFriendsToFetch = 20;
        } else {
            neededNumberOfFriendsToFetch = numberOfFriends - 1;
        }

        // This return has to come before nextInt and subList, because with 0 friends the needed
        // count would be -1.
        if (numberOfFriends < 2) {
            return;
        }

        int randomFrom = new Random().nextInt(numberOfFriends + 1 - neededNumberOfFriendsToFetch);
        int randomTo = randomFrom + neededNumberOfFriendsToFetch;

        ArrayList<User.UserMinimalData> friendsPart = new ArrayList(DataService.getInstance().getFriends().subList(randomFrom, randomTo));


        for (int i = 0; i < friendsPart.size(); i++) {

            String userId = friendsPart.get(i).getUserId();
            // Each friend gets 1 to 3 posts, taken as the last children of their index in key
            // order, since no orderBy is set.
            int storiesNumber = new Random().nextInt(3) + 1;

            FirebaseUtil.getUserPostsIdsRef(userId).limitToLast(storiesNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String postKey = ds.getKey();
                        Timber.d("story added to world stories  from firebase postKey :" + postKey);
                        fetchPostByKey(postKey, friendsStories);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


    }


    /**
     * The early check relies on ItemWrapper equality matching by key, since a probe with a null
     * body is used. The checks after fetching avoid duplicates that arrive from overlapping async
     * results; a post that another list already put in the feed still joins this list.
     */
    public void fetchPostByKey(String postKey, ArrayList storiesArrayList) {

        if (storiesArrayList.contains(new ItemWrapper(postKey, null))) {
            return;
        }

        FirebaseCommonCalls.fetchPostByKey(postKey, new FirebaseCommonCalls.FetchPostCallBack() {
            @Override
            public void fetched(ItemWrapper post) {

                if (storiesArrayList.contains(post)) {
                    return;
                }

                // New posts go to the front of both lists, and then both are re-sorted, so their
                // final position depends on Utils.sortAscendingChatList. The paging methods read
                // index 0 and the last index after that sort.
                storiesArrayList.add(0, post);
                if (!feedStories.contains(post)) {
                    feedStories.add(0, post);
                }
                Timber.d("post id :" + post.getKey() + " add successfully to feed");

                Utils.sortAscendingChatList(storiesArrayList);
                Utils.sortAscendingChatList(feedStories);
                // Each fetched post triggers a full notifyDataSetChanged, so a batch of 15 keys
                // refreshes the adapter up to 15 times.
                updateAdapter();
            }

            // A failed post is only logged and not added, so a later query returning the same key
            // fetches it again.
            @Override
            public void failed(String message) {
                Timber.d("can't fetch post id : " + postKey);
            }
        });
    }

    /**
     * setAdapter has to be called before any post arrives, since the adapter is used here with no
     * null check.
     */
    private void updateAdapter() {
        adapter.notifyDataSetChanged();
    }
}
