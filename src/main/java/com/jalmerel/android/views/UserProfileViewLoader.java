/*
 * Builds a user's profile screen from the Firebase Realtime Database and keeps it current while it
 * is shown. A caller constructs the loader and then calls loadProfileView. That call inflates the
 * layout, stores its widgets in fields and starts the header, follow-state and content loads;
 * every other method reads those fields, so it must run first. Names, the image and the counters
 * come from one-shot value listeners, while the post grid and the follower/following overlays come
 * from child listeners that fill lists shared with their adapters. The follow and unfollow buttons
 * switch the header between two states, and the chat callback sends a post message once its upload
 * finishes.
 */
package com.jalmerel.android.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.BaseSunnyFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.adapters.FollowersListAdapter;
import com.jalmerel.android.adapters.UserProfilePostsGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.utils.GlideUtil;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;
import com.sybedex.core.views.IUserProfile;

import java.util.ArrayList;

import timber.log.Timber;

public class UserProfileViewLoader implements IUserProfile {

    View rootView;
    TextView userNameTextView;
    ImageView startChat;
    TextView totalViews;
    TextView followers;
    TextView followings;
    View followers_layout;
    View followings_layout;
    View views_layout;
    View userProfileTopView;
    UserProfilePostsGridAdapter adapter;
    GridView userProfilePreviewPostsView;
    /**
     * The grid adapter holds this same list. It is only mutated in place and never replaced, so
     * the adapter sees every add and remove after notifyDataSetChanged.
     */
    ArrayList<ItemWrapper> userPostsList;
    TextView addUser;
    ImageView removeUser;
    ImageView userProfileImage;
    LayoutInflater inflater;
    String CUID;
    BaseSunnyFragment fragment;
    FragmentsMessaging fragmentsMessaging;
    View backgroundFollowState;
    /**
     * Filled asynchronously by the name lookup. The chat and unfollow click handlers read this
     * field when clicked, not when they are attached, and do nothing until the lookup has stored
     * it.
     */
    User.UserMinimalData userMinimalData;
    /**
     * The value the views counter currently shows. Each fetch counts up from it toward the fetched
     * total.
     */
    long totalViewsCount = 0;
    long totalFollowersCount = 0;
    long totalFollowingCount = 0;
    boolean isCurrentUser = false;
    boolean isBaseFragment = false;
    IChat iChat;

    /**
     * Passed to addProfileFragmentToBackStack when a row in a follower or following overlay opens
     * another profile.
     */
    int baseParentId;

    public UserProfileViewLoader(Fragment fragment, LayoutInflater inflater, int baseParentId, String CUID, FragmentsMessaging fragmentsMessaging, boolean isBaseFragment) {
        // The cast throws ClassCastException if the given fragment is not a BaseSunnyFragment. The
        // chat and profile back-stack helpers used below exist only on that type.
        this.fragment = (BaseSunnyFragment) fragment;
        this.fragmentsMessaging = fragmentsMessaging;
        this.inflater = inflater;
        userPostsList = new ArrayList<>();
        this.baseParentId = baseParentId;
        this.CUID = CUID;
        this.isBaseFragment = isBaseFragment;
        // The callback handed to the chat fragment. Only the upload-complete event does any work;
        // both send-result methods return null and change nothing.
        this.iChat = new IChat() {
            @Override
            public String onMessageSendComplete(String messageViewId) {
                return null;
            }

            @Override
            public String onMessageSendFailed(String messageViewId) {
                return null;
            }

            @Override
            public void onMessagePostUploadCompleted(String messageViewId, String toUserId, FirePostMeta firePostMeta) {
                // The chat id for this user pair is looked up first because sendChatMessage needs
                // it. iChat is passed again so the send reports back to this same callback.
                FirebaseCommonCalls.getChatId(toUserId, CUID, new FirebaseCommonCalls.GetChatId() {
                    @Override
                    public void getChatId(String chatId) {
                        FirebaseCommonCalls.sendChatMessage(fragment.getContext(), chatId, messageViewId, CUID, toUserId, enums.MessageType.POST.toString(), null, iChat);
                    }
                });
            }
        };
    }

    public View loadProfileView(final String userId) {

        // Inflated with no parent, so the caller must attach the returned view. Every later
        // findViewById and overlay addView depends on this rootView.
        rootView = inflater.inflate(R.layout.profile_view, null);
        userProfileImage = rootView.findViewById(R.id.user_profile_image);
        // A single read of the full-size signed image URL. If the read is cancelled, the image
        // view is left as inflated.
        FirebaseUtil.getUserRefById(userId).child("profile_images").child("signedUrlFull").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String url = dataSnapshot.getValue(String.class);
                GlideUtil.loadProfileIconWithURL(userProfileImage, url);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        backgroundFollowState = rootView.findViewById(R.id.follow_layout);
        addUser = rootView.findViewById(R.id.add_user);
        removeUser = rootView.findViewById(R.id.remove_user);
        startChat = rootView.findViewById(R.id.start_chat);
        totalViews = rootView.findViewById(R.id.total_views);
        followers = rootView.findViewById(R.id.followers);
        followings = rootView.findViewById(R.id.followings);
        followings_layout = rootView.findViewById(R.id.followings_layout);
        // Both overlay handlers capture userId, so they always list the connections of the profile
        // being shown, not those of the current user.
        followings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFollowingsPage(userId);
            }
        });
        followers_layout = rootView.findViewById(R.id.followers_layout);
        followers_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFollowersPage(userId);
            }
        });
        views_layout = rootView.findViewById(R.id.views_layout);

        userProfilePreviewPostsView = rootView.findViewById(R.id.preview_user_posts_grid);
        // The adapter is built on the still-empty shared list. fetchUserPosts fills it later
        // through fetchPostByKey.
        adapter = new UserProfilePostsGridAdapter(fragment.getContext(), userPostsList, userId);
        userProfilePreviewPostsView.setAdapter(adapter);
        userProfilePreviewPostsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the shared list directly, which matches the grid
                // because the adapter was built on the same list.
                ItemWrapper itemWrapper = userPostsList.get(position);
                // The player receives rootView as its parent group, so playback is placed on top
                // of this profile view.
                PostPlayerViewLoader postPlayerViewLoader = new PostPlayerViewLoader(fragment.getContext(), inflater, fragmentsMessaging, (ViewGroup) rootView, CUID, isBaseFragment);
                postPlayerViewLoader.playPost(itemWrapper);
            }
        });
        adapter.notifyDataSetChanged();
        Timber.d("isCurrentUser is profile fragment: " + isCurrentUser);
        userProfileTopView = rootView.findViewById(R.id.back_from_section_top);
        userNameTextView = rootView.findViewById(R.id.userName);

        // Must run after userProfileTopView and userNameTextView are looked up because it reads
        // both. It sets up the header before the content requests start.
        applyRuleOfOtherUsersProfile(userId);
        loadUserProfile(userId);

        return rootView;
    }

    /**
     * Repeats the minimal-data lookup from applyRuleOfOtherUsersProfile but writes the name to a
     * label the caller supplies. It needs loadProfileView to have run so that userNameTextView
     * exists.
     */
    public void loadUserDetails(String userId, TextView sectionName) {
        FirebaseUtil.getUserMinimalRefById(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User.UserMinimalData data = dataSnapshot.getValue(User.UserMinimalData.class);
                userMinimalData = data;
                userNameTextView.setText("@" + data.getUserName());
                sectionName.setText(data.getUserName());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Shows the top bar, fills the name asynchronously, wires the back button and then picks the
     * follow or unfollow header state.
     */
    private void applyRuleOfOtherUsersProfile(final String userId) {
        userProfileTopView.setVisibility(View.VISIBLE);
        ImageView backButton = userProfileTopView.findViewById(R.id.back_from_section);
        TextView sectionName = userProfileTopView.findViewById(R.id.section_name);

        FirebaseUtil.getUserMinimalRefById(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User.UserMinimalData data = dataSnapshot.getValue(User.UserMinimalData.class);
                userMinimalData = data;
                userNameTextView.setText("@" + data.getUserName());
                sectionName.setText(data.getUserName());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The back button assumes the messaging object is the MainActivity and delegates to its
        // back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) fragmentsMessaging).onBackPressed();
            }
        });

        // The follow state comes from the friend list kept in shared preferences, not from the
        // database. The header therefore shows what this device has recorded.
        if (SharedPreferencesHelper.isFriendExists(fragment.getContext(), userId)) {
            setAsFollow(CUID, userId);
        } else {
            setAsUnfollow(CUID, userId);
        }
    }

    /**
     * Shows the followed state: the chat button appears and the unfollow icon replaces the follow
     * background. This method does not hide addUser, so callers hide it first.
     */
    private void setAsFollow(final String CUID, final String userId) {

        startChat.setVisibility(View.VISIBLE);
        startChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userMinimalData == null) return;
                ChatWrapper chatWrapper = new ChatWrapper(null, null);
                chatWrapper.setUserMinimalData(userMinimalData);
                fragment.addSingleChatFragmentToBackStack(CUID, chatWrapper, iChat);
            }
        });

        backgroundFollowState.setVisibility(View.GONE);
        // The background is made transparent as well as GONE, so a later switch back to unfollowed
        // must set the drawable again, which setAsUnfollow does.
        backgroundFollowState.setBackgroundColor(fragment.getContext().getResources().getColor(R.color.transparent));
        removeUser.setVisibility(View.VISIBLE);
        removeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userMinimalData == null) return;
                openDialog(userMinimalData);
            }
        });


    }

    /**
     * Shows the not-followed state. The chat button is made INVISIBLE, which keeps its layout
     * space, and its click listener stays attached. removeUser is not hidden here, so openDialog
     * hides it before calling.
     */
    private void setAsUnfollow(final String CUID, final String userId) {
        startChat.setVisibility(View.INVISIBLE);
        backgroundFollowState.setVisibility(View.VISIBLE);
        backgroundFollowState.setBackgroundResource(R.drawable.circle_background_white_inside);
        addUser.setVisibility(View.VISIBLE);
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow request is sent, and the header switches at once without waiting for
                // the database write to finish.
                FirebaseCommonCalls.addUser(fragment.getContext(), userId, CUID);
                addUser.setVisibility(View.INVISIBLE);
                removeUser.setVisibility(View.GONE);
                setAsFollow(CUID, userId);
            }
        });
    }

    /**
     * Opens a full-size overlay above the profile that lists up to 20 followers of userId and
     * keeps the list updated as entries are added or removed.
     */
    public void loadFollowersPage(String userId) {
        Timber.d("load followers");
        final View followers_view = inflater.inflate(R.layout.followers_view, null);
        // The empty listener consumes taps on the overlay so they do not reach the profile widgets
        // underneath.
        followers_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        followers_view.findViewById(R.id.back_from_section_top).setVisibility(View.VISIBLE);
        ((TextView) followers_view.findViewById(R.id.section_name)).setText("Followers");
        ((ViewGroup) rootView).addView(followers_view, Utils.createSurfaceViewLayoutParams());
        followers_view.findViewById(R.id.back_from_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hides the overlay and leaves it attached. Each call to this method
                // inflates and adds a fresh overlay with its own listener.
                followers_view.setVisibility(View.GONE);
            }
        });
        final ArrayList<User.UserMinimalData> followersList = new ArrayList<>();
        ListView followersList_view = followers_view.findViewById(R.id.followers_list);
        FollowersListAdapter followersAdapter = new FollowersListAdapter(fragment.getContext(), followersList);
        followersList_view.setAdapter(followersAdapter);
        followersList_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fragment.addProfileFragmentToBackStack(baseParentId, followersList.get(position).getUserId().toString());
            }
        });


        // limitToFirst(20) without an explicit ordering takes the first 20 children in key order.
        // The child listener stays attached and reports adds and removes within that window.
        FirebaseUtil.getSpecificUserFollowersRef(userId).limitToFirst(20).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String followerUserId = dataSnapshot.getKey();
                Timber.d("follower with userId:" + followerUserId + " detected in follower view");
                // Each follower key triggers its own profile fetch. Rows are appended in the order
                // the fetches complete, which can differ from key order.
                FirebaseUtil.getUserMinimalRefById(followerUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User.UserMinimalData user = dataSnapshot.getValue(User.UserMinimalData.class);
                        followersList.add(user);
                        followersAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // ArrayList.remove compares with equals. A row is removed only if UserMinimalData
                // treats an instance built from the key as equal to the loaded entry; otherwise
                // the list is left unchanged.
                followersList.remove(new User.UserMinimalData(dataSnapshot.getKey()));
                followersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same overlay flow as loadFollowersPage, but it reads the followings reference and uses the
     * followings layout and list ids.
     */
    public void loadFollowingsPage(String userId) {
        Timber.d("load followings");
        final View followings_view = inflater.inflate(R.layout.followings_view, null);
        followings_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        followings_view.findViewById(R.id.back_from_section_top).setVisibility(View.VISIBLE);
        ((TextView) followings_view.findViewById(R.id.section_name)).setText("Followings");
        ((ViewGroup) rootView).addView(followings_view, Utils.createSurfaceViewLayoutParams());
        followings_view.findViewById(R.id.back_from_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followings_view.setVisibility(View.GONE);
            }
        });
        final ArrayList<User.UserMinimalData> followingsList = new ArrayList<>();
        ListView followingsList_view = followings_view.findViewById(R.id.followings_list);
        FollowersListAdapter followingsAdapter = new FollowersListAdapter(fragment.getContext(), followingsList);
        followingsList_view.setAdapter(followingsAdapter);
        followingsList_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fragment.addProfileFragmentToBackStack(baseParentId, followingsList.get(position).getUserId().toString());
            }
        });
        FirebaseUtil.getSpecificUserFollowingsRef(userId).limitToFirst(20).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String followingUserId = dataSnapshot.getKey();

                Timber.d("following with userId:" + followingUserId + " detected in following view");
                FirebaseUtil.getUserMinimalRefById(followingUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User.UserMinimalData user = dataSnapshot.getValue(User.UserMinimalData.class);
                        followingsList.add(user);
                        followingsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal depends on the same key-based equality as in the followers overlay.
                followingsList.remove(new User.UserMinimalData(dataSnapshot.getKey()));
                followingsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Starts four independent requests that each update only their own widget, so their order does
     * not matter.
     */
    public void loadUserProfile(String userId) {
        fetchUserTotalViews(userId);
        fetchUserPosts(userId);
        loadUserFollowersCount(userId);
        loadUserFollowingCount(userId);
    }


    public void loadUserFollowingCount(String userId) {
        // The count is stored as a sibling of the followings list, so it is reached through
        // getParent rather than a separate reference.
        FirebaseUtil.getSpecificUserFollowingsRef(userId).getParent().child("following_count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // The database returns whole numbers as Long, so this cast expects a numeric
                    // value at this node.
                    totalFollowingCount = (long) dataSnapshot.getValue();
                }
                // If the node is missing, the previous field value is shown, which is 0 on first
                // load. Negative counts are displayed as 0.
                followings.setText(totalFollowingCount < 0 ? ("" + 0) : Long.toString(totalFollowingCount), TextView.BufferType.EDITABLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void loadUserFollowersCount(String userId) {
        // The followers count is likewise stored next to the followers list and reached through
        // getParent.
        FirebaseUtil.getSpecificUserFollowersRef(userId).getParent().child("followers_count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    totalFollowersCount = (long) dataSnapshot.getValue();
                }
                followers.setText(totalFollowersCount < 0 ? ("" + 0) : Long.toString(totalFollowersCount), TextView.BufferType.EDITABLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the total views and, on the current user's own profile, animates the counter up to
     * that total. For other profiles the counter jumps straight to the total.
     */
    public void fetchUserTotalViews(final String userId) {
        FirebaseUtil.getUsersTotalViewsRef().child(userId).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // A missing node resets the counter to 0 and shows it without any animation.
                if (dataSnapshot.getValue() == null) {
                    totalViewsCount = 0;
                    totalViews.setText(Long.toString(totalViewsCount), TextView.BufferType.EDITABLE);
                    return;
                }
                final long fetchedTotalViews = (long) dataSnapshot.getValue();
                final Handler handler = new Handler();
                // If the fetched total is not above the shown value, nothing changes on screen.
                if (totalViewsCount < fetchedTotalViews) {
                    int delayMillis = 2000;
                    // The delay per step is computed once from the initial gap using integer
                    // division. For example, a gap of 500 gives 2000 / 500 = 4 ms, and any gap
                    // over 2000 gives 0 ms.
                    int delay = delayMillis / (int) (fetchedTotalViews - totalViewsCount);
                    Timber.d("delay for post delayed :" + delay);
                    // Counts up to the fetched value step by step for the current user's own profile
                    new Runnable() {
                        @Override
                        public void run() {
                            // For another user's profile, or once the target is reached, the else
                            // branch snaps to the fetched value and stops reposting.
                            if (userId.equals(CUID) && totalViewsCount < fetchedTotalViews) {
                                // Steps shrink as the gap closes and never overshoot, because each
                                // step is smaller than the gap that selects it. For example, going
                                // from 0 to 350 adds 300 and then 50 single steps.
                                if(fetchedTotalViews-totalViewsCount>100000){
                                    totalViewsCount = totalViewsCount + 100000;
                                }else if(fetchedTotalViews-totalViewsCount>10000){
                                    totalViewsCount = totalViewsCount + 10000;
                                }else if(fetchedTotalViews-totalViewsCount>1000){
                                    totalViewsCount = totalViewsCount + 1000;
                                }else if(fetchedTotalViews-totalViewsCount>300){
                                    totalViewsCount = totalViewsCount + 300;
                                }else{
                                    totalViewsCount = totalViewsCount + 1;
                                }

                                // The Runnable reposts itself on a Handler created on the
                                // callback's thread. The first run() call below is direct, so the
                                // first step is displayed immediately.
                                handler.postDelayed(this, delay);
                            } else {
                                totalViewsCount = fetchedTotalViews;
                            }
                            totalViews.setText(Long.toString(totalViewsCount), TextView.BufferType.EDITABLE);
                        }
                    }.run();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads a single post by key and prepends it to the grid list when the load completes. A
     * failed load is only logged.
     */
    protected void fetchPostByKey(final String postKey) {
        FirebaseCommonCalls.fetchPostByKey(postKey, new FirebaseCommonCalls.FetchPostCallBack() {
            @Override
            public void fetched(ItemWrapper wrapper) {
                // The contains check uses ItemWrapper equality so that the same post reported
                // twice is added only once. Inserting at index 0 puts the most recently loaded
                // post first.
                if (!userPostsList.contains(wrapper)) {
                    userPostsList.add(0, wrapper);
                    Timber.d("post id :" + wrapper.getKey() + " add successfully to user profile");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failed(String error) {
                Timber.d("can't fetch post id : " + postKey);
            }
        });
    }

    public void removePostFromListByKey(String postKey) {
        // A probe wrapper built from the key alone, used with equals-based contains and remove.
        // The adapter is notified even when nothing matched.
        ItemWrapper itemWrapper = new ItemWrapper(postKey, null);
        if (userPostsList.contains(itemWrapper))
            userPostsList.remove(itemWrapper);
        adapter.notifyDataSetChanged();
        Timber.i(" post deletion from profile " + userPostsList);
    }

    public void fetchUserPosts(String userId) {
        // The child listener first reports every existing post id and then reports new and removed
        // ids live, until the profile view leaves the window.
        final ChildEventListener postIdsListener = FirebaseUtil.getUserPostsIdsRef(userId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String postKey = dataSnapshot.getKey();
                fetchPostByKey(postKey);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String postKey = dataSnapshot.getKey();
                removePostFromListByKey(postKey);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        FirebaseUtil.removeListenerOnDetach(rootView, FirebaseUtil.getUserPostsIdsRef(userId), postIdsListener);
    }

    /**
     * Asks for confirmation before unfollowing. Cancel just closes the dialog, and the dialog can
     * also be dismissed by tapping outside it.
     */
    public void openDialog(final User.UserMinimalData userMinimalData) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setCancelable(true);
        builder.setMessage("Unfollow " + userMinimalData.getUserName() + " ?");
        builder.setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The unfollow request is sent, and the header switches back to the not-followed
                // state without waiting for the database result.
                FirebaseCommonCalls.removeUser(fragment.getContext(), userMinimalData.getUserId(), CUID);
                removeUser.setVisibility(View.GONE);
                addUser.setVisibility(View.VISIBLE);
                setAsUnfollow(CUID, userMinimalData.getUserId());
            }
        }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
