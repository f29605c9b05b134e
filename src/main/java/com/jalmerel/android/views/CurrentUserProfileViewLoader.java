/*
 * Builds and fills the profile screen of the signed-in user (CUID) from Firebase Realtime Database
 * reads, implementing IUserProfile. loadProfileView inflates the layout, caches its views in
 * fields, wires the header (back, settings, share, profile-image picker) through
 * applyRuleOfEditProfile, and then calls loadUserProfile, which starts the views counter, the
 * posts grid and the follower and following counts. Every read is asynchronous, and its callback
 * writes into views that loadProfileView must already have looked up, so that method has to run
 * before any of the loaders. Followers, followings and the image picker open as overlays added on
 * top of rootView rather than as new fragments.
 */
package com.jalmerel.android.views;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.jalmerel.android.adapters.UserProfileImagesGridAdapter;
import com.jalmerel.android.adapters.UserProfilePostsGridAdapter;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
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

/**
 * Keeps no lifecycle of its own: the hosting fragment creates it, and the Firebase listeners
 * attached here are never removed.
 */
public class CurrentUserProfileViewLoader implements IUserProfile {

    /**
     * Created in loadProfileView over userPostsList; fetchPostByKey and removePostFromListByKey
     * notify it whenever that list changes.
     */
    UserProfilePostsGridAdapter adapter;
    TextView totalViews, followers, followings, userNameTextView;
    View followers_layout, views_layout, followings_layout, userProfileTopView;
    ImageView userProfileImage;
    GridView userProfilePreviewPostsView;
    User.UserMinimalData userMinimalData;
    TextView removeUser, addUser;
    /**
     * Counters persist across calls, so a second fetchUserTotalViews animates upward from the last
     * value shown rather than from zero.
     */
    long totalViewsCount = 0, totalFollowersCount = 0, totalFollowingCount = 0;
    /**
     * Newest-first list of posts shown in the grid; grid positions index straight into it.
     */
    ArrayList<ItemWrapper> userPostsList;
    BaseSunnyFragment fragment;
    View rootView;
    LayoutInflater inflater;
    /**
     * Parent container id handed to addProfileFragmentToBackStack when a follower or following row
     * is tapped.
     */
    int baseParentId;
    String CUID;
    /**
     * When true the header back button is hidden; the flag is also passed on to
     * PostPlayerViewLoader.
     */
    boolean isBaseFragment = false;

    FragmentsMessaging fragmentsMessaging;

    IChat iChat;

    /**
     * The fragment is cast to BaseSunnyFragment, so callers must pass that subtype or construction
     * throws ClassCastException.
     */
    public CurrentUserProfileViewLoader(Fragment baseFragment, LayoutInflater inflater, int baseParentId, String CUID,
                                        FragmentsMessaging fragmentsMessaging, boolean isBaseFragment) {
        this.fragment = ((BaseSunnyFragment) baseFragment);
        this.fragmentsMessaging = fragmentsMessaging;
        this.inflater = inflater;
        this.userPostsList = new ArrayList<>();
        this.baseParentId = baseParentId;
        this.CUID = CUID;
        this.isBaseFragment = isBaseFragment;

        // Chat callback handed to sendChatMessage; only the post-upload event does work, while the
        // send complete and failed hooks return null.
        iChat = new IChat() {
            @Override
            public String onMessageSendComplete(String message) {
                return null;
            }

            @Override
            public String onMessageSendFailed(String message) {
                return null;
            }

            @Override
            public void onMessagePostUploadCompleted(final String messageKey, final String friendUid, FirePostMeta firePostMeta) {
                // Resolves the chat between this user and the friend first, because the message
                // can only be written once the chat id is known; it is then sent as a POST-type
                // message that reports back to this same iChat.
                FirebaseCommonCalls.getChatId(friendUid, CUID, new FirebaseCommonCalls.GetChatId() {
                    @Override
                    public void getChatId(String chatId) {
                        FirebaseCommonCalls.sendChatMessage(fragment.getContext(), chatId, messageKey,
                                CUID, friendUid, enums.MessageType.POST.toString(), null, iChat);
                    }
                });
            }
        };
    }

    @Override
    public View loadProfileView(final String userId) {
        // Inflated without a parent, so the caller decides where the returned view is attached.
        rootView = inflater.inflate(R.layout.profile_view_cuid, null);

        userProfileImage = rootView.findViewById(R.id.user_profile_image);

        // The picture is always read from the signed-in user's node, not from userId, and is
        // fetched once rather than watched for changes.
        FirebaseUtil.getUserRefById(CUID).child("profile_images").child("signedUrlFull").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String profile_image_url = dataSnapshot.getValue(String.class);
                GlideUtil.loadProfileIconWithURL(userProfileImage, profile_image_url);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        totalViews = rootView.findViewById(R.id.total_views);
        followers = rootView.findViewById(R.id.followers);
        followings = rootView.findViewById(R.id.followings);

        followings_layout = rootView.findViewById(R.id.followings_layout);

        // Both counters open overlay lists for the userId passed in here, which is captured by the
        // listeners.
        followings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFollowingsPage(userId);
            }
        });
        followers_layout = rootView.findViewById(R.id.followers_layout);
        followers_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFollowersPage(userId);
            }
        });
        views_layout = rootView.findViewById(R.id.views_layout);
        userProfilePreviewPostsView = rootView.findViewById(R.id.preview_user_posts_grid);

        // setting view data
        adapter = new UserProfilePostsGridAdapter(fragment.getContext(), userPostsList, userId);
        // The adapter wraps the same list object that fetchPostByKey mutates, so items appear as
        // their fetches arrive.
        userProfilePreviewPostsView.setAdapter(adapter);
        userProfilePreviewPostsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Because posts are inserted at index 0, position 0 is the most recently fetched
                // post.
                ItemWrapper itemWrapper = userPostsList.get(position);
                // A new player is built on every tap and draws into rootView as its container.
                PostPlayerViewLoader postPlayerViewLoader = new PostPlayerViewLoader(fragment.getContext(),
                        inflater, fragmentsMessaging, (ViewGroup) rootView, CUID, isBaseFragment);
                postPlayerViewLoader.playPost(itemWrapper);
            }
        });
        adapter.notifyDataSetChanged();

        // user layout top
        userProfileTopView = rootView.findViewById(R.id.profile_top_current_user);
        userNameTextView = rootView.findViewById(R.id.userName);

        // Must run after userNameTextView, userProfileTopView and userProfileImage are looked up,
        // because it and its async callbacks use them.
        this.applyRuleOfEditProfile(userId);
        // Starts the asynchronous loads last, once totalViews, followers, followings and the grid
        // adapter exist for their callbacks to update.
        loadUserProfile(userId);
        return rootView;
    }

    @Override
    public void loadUserDetails(String userId, final TextView userNameDetails) {
        // One-time read; on success it also stores the result in userMinimalData, replacing any
        // earlier value.
        FirebaseUtil.getUserMinimalRefById(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User.UserMinimalData friendUserMinimalData = dataSnapshot.getValue(User.UserMinimalData.class);
                userMinimalData = friendUserMinimalData;
                // The header field gets the name prefixed with "@", while the section title gets
                // the bare name.
                userNameTextView.setText("@" + friendUserMinimalData.getUserName());
                userNameDetails.setText(friendUserMinimalData.getUserName());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets up the header controls that belong only to the signed-in user's own profile: back,
     * settings, share and changing the picture.
     */
    private void applyRuleOfEditProfile(final String userId) {

        userProfileTopView.setVisibility(View.VISIBLE);
        ImageView backButton = userProfileTopView.findViewById(R.id.back_from_section);
        // A base fragment has nothing to go back to, so the button is hidden; otherwise
        // fragmentsMessaging must be MainActivity for the cast in the listener to succeed.
        if (isBaseFragment) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) fragmentsMessaging).onBackPressed();
                }
            });
        }

        final TextView userNameDetails = userProfileTopView.findViewById(R.id.section_name);
        // The read is asynchronous, so the cached current-user name set on the next line shows
        // first and is overwritten when the fetched name arrives.
        loadUserDetails(userId, userNameDetails);
        userNameDetails.setText(FirebaseUtil.getCurrentUserName());
        ImageButton editProfileButton = userProfileTopView.findViewById(R.id.go_to_settings);
        editProfileButton.setVisibility(View.VISIBLE);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.addSettingsFragmentToBackStack(CUID);
            }
        });

        // Shares a plain-text invite carrying the user name stored in SharedPreferences under the
        // current user id, through the system chooser for ACTION_SEND.
        rootView.findViewById(R.id.share_profile_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String userName = SharedPreferencesHelper.getCurrentUserName(fragment.getContext(), FirebaseUtil.getCurrentUserId());
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hey ! I'm using JalmeRel , download and find me as " + userName + " Download JalmeRel " +
                                " :https://play.google.com/store/apps/details?id=com.jalmerel.android");
                sendIntent.setType("text/plain");
                fragment.startActivity(sendIntent);
            }
        });

        // Each tap inflates a fresh selector overlay and adds it to rootView; closing only hides
        // it, so repeated taps stack hidden overlays.
        userProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("start user profile image selection");
                final View profileImageSelector = inflater.inflate(R.layout.profile_image_seletion, null);
                ((ViewGroup) rootView).addView(profileImageSelector, Utils.createSurfaceViewLayoutParams());
                ImageView closeImageSelectionView = profileImageSelector.findViewById(R.id.close_image_selection);
                closeImageSelectionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileImageSelector.setVisibility(View.GONE);
                    }
                });

                final ImageView selectionDoneView = profileImageSelector.findViewById(R.id.selection_done);
                final GridView profileImagesGridView = profileImageSelector.findViewById(R.id.profile_images_grid);
                // Catalog starts empty and is filled by the child listener below, with one entry
                // per child of the profile images node.
                final ArrayList profileImagesCatalog = new ArrayList<>();
                final UserProfileImagesGridAdapter userProfileImagesGridAdapter =
                        new UserProfileImagesGridAdapter(fragment.getContext(), profileImagesCatalog);

                profileImagesGridView.setAdapter(userProfileImagesGridAdapter);

                selectionDoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profileImageSelector.setVisibility(View.GONE);
                        // Hides the picker at once, then asks FirebaseCommonCalls to store
                        // whatever URLs the adapter reports as selected.
                        FirebaseCommonCalls.setProfileImage(fragment.getContext(), userProfileImagesGridAdapter.getImageUrls(), new FirebaseCommonCalls.setProfileImageCallBack() {
                            @Override
                            public void onSetImageProfile(boolean isStored) {
                                // Only after a successful store is the full-size URL read again,
                                // so the shown picture is refreshed from the database value rather
                                // than from the local selection.
                                if (isStored) {
                                    FirebaseUtil.getUserRefById(CUID).child("profile_images").child("signedUrlFull").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            String profile_image_url = dataSnapshot.getValue(String.class);
                                            GlideUtil.loadProfileIconWithURL(userProfileImage, profile_image_url);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // A child listener first reports every existing child and then any added later, so
                // the catalog grows for as long as the listener stays attached.
                FirebaseUtil.getProfileImagesRef().addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                        profileImagesCatalog.add(dataSnapshot.getValue());
                        userProfileImagesGridAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    @Override
    public void loadFollowersPage(String userId) {
        Timber.d("load followers");
        final View followers_view = inflater.inflate(R.layout.followers_view, null);
        // An empty click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the profile views underneath.
        followers_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The overlay fills rootView; the back arrow only hides it, and it stays in the hierarchy.
        followers_view.findViewById(R.id.back_from_section_top).setVisibility(View.VISIBLE);
        ((TextView) followers_view.findViewById(R.id.section_name)).setText("Followers");
        ((ViewGroup) rootView).addView(followers_view, Utils.createSurfaceViewLayoutParams());
        followers_view.findViewById(R.id.back_from_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followers_view.setVisibility(View.GONE);
            }
        });

        // Raw list shared with the adapter; rows appear in the order the per-user reads finish,
        // not in the order the keys were listed.
        final ArrayList followersList = new ArrayList<>();
        ListView followersListView = followers_view.findViewById(R.id.followers_list);
        final FollowersListAdapter followersAdapter = new FollowersListAdapter(fragment.getContext(), followersList);
        followersListView.setAdapter(followersAdapter);
        followersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the tapped follower's profile as a new fragment in the same parent
                // container.
                User.UserMinimalData follower = (User.UserMinimalData) followersList.get(position);
                fragment.addProfileFragmentToBackStack(baseParentId, follower.getUserId().toString());
            }
        });

        final int maxFollowersShown = 20;

        // limitToFirst(20) takes the first 20 follower keys in key order; for example, 50
        // followers give a list of at most 20 rows.
        FirebaseUtil.getSpecificUserFollowersRef(userId).limitToFirst(maxFollowersShown).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // The child key is the follower's user id; its minimal profile is read separately,
                // one extra request per follower.
                String followerUserId = dataSnapshot.getKey();
                Timber.d("follower with userId:" + followerUserId + " detected in follower view");
                FirebaseUtil.getUserMinimalRefById(followerUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User.UserMinimalData follower = dataSnapshot.getValue(User.UserMinimalData.class);
                        followersList.add(follower);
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
                // Builds a probe holding only the id; remove finds the row only if UserMinimalData
                // equality compares user ids alone.
                User.UserMinimalData follower = new User.UserMinimalData(dataSnapshot.getKey()); // pass only user id
                followersList.remove(follower);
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

    @Override
    public void loadFollowingsPage(String userId) {
        Timber.d("load followings");
        final View followings_view = inflater.inflate(R.layout.followings_view, null);

        // Consumes taps on the overlay so they do not fall through to the profile below.
        followings_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        followings_view.findViewById(R.id.back_from_section_top).setVisibility(View.VISIBLE);
        ((TextView) followings_view.findViewById(R.id.section_name)).setText("Followings");
        ((ViewGroup) rootView).addView(followings_view, Utils.createSurfaceViewLayoutParams());
        followings_view.findViewById(R.id.back_from_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followings_view.setVisibility(View.GONE);
            }
        });

        // Same layout as the followers page, reusing FollowersListAdapter for the followings rows.
        final ArrayList followingsList = new ArrayList<>();
        ListView followingsListView = followings_view.findViewById(R.id.followings_list);
        final FollowersListAdapter followingsAdapter = new FollowersListAdapter(fragment.getContext(), followingsList);
        followingsListView.setAdapter(followingsAdapter);
        followingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                User.UserMinimalData following = (User.UserMinimalData) followingsList.get(position);
                fragment.addProfileFragmentToBackStack(baseParentId, following.getUserId().toString());
            }
        });

        // Caps the followings page at the first 20 keys, the same as the followers page.
        final int maxFollowingsShown = 20;
        FirebaseUtil.getSpecificUserFollowingsRef(userId).limitToFirst(maxFollowingsShown).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                String followingUserId = dataSnapshot.getKey();
                Timber.d("following with userId:" + followingUserId + " detected in following view");
                FirebaseUtil.getUserMinimalRefById(followingUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User.UserMinimalData following = dataSnapshot.getValue(User.UserMinimalData.class);
                        followingsList.add(following);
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
                // Removal depends on UserMinimalData equality matching a probe built from the key
                // alone.
                User.UserMinimalData following = new User.UserMinimalData(dataSnapshot.getKey()); // pass only user id
                followingsList.remove(following);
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

    @Override
    public void loadUserProfile(final String userId) {
        // The four loads start independently and may finish in any order; each one updates only
        // its own view.
        fetchUserTotalViews(userId);
        fetchUserPosts(userId);
        loadUserFollowersCount(userId);
        loadUserFollowingCount(userId);
    }

    @Override
    public void loadUserFollowingCount(final String userId) {
        // The count is stored as a sibling of the followings list, reached through getParent()
        // rather than by counting the children.
        FirebaseUtil.getSpecificUserFollowingsRef(userId).getParent().child("following_count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing value leaves the previous count in place; Firebase delivers whole
                // numbers as Long, which the cast relies on.
                if (dataSnapshot.getValue() != null)
                    totalFollowingCount = (long) dataSnapshot.getValue();
                // Negative stored counts are shown as "0"; for example a stored -2 shows 0.
                followings.setText(totalFollowingCount < 0 ? "0" : Long.toString(totalFollowingCount),
                        TextView.BufferType.EDITABLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void loadUserFollowersCount(String userId) {
        // Reads the followers_count node next to the followers list instead of counting the
        // followers.
        FirebaseUtil.getSpecificUserFollowersRef(userId).getParent().child("followers_count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no stored value, the count already held in the field is shown again.
                if (dataSnapshot.getValue() != null)
                    totalFollowersCount = (long) dataSnapshot.getValue();
                followers.setText(totalFollowersCount < 0 ? "0" : Long.toString(totalFollowersCount),
                        TextView.BufferType.EDITABLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void fetchUserTotalViews(final String userId) {
        FirebaseUtil.getUsersTotalViewsRef().child(userId).child("views").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing views node resets the counter and shows 0 without animating.
                if (dataSnapshot.getValue() == null) {
                    totalViewsCount = 0;
                    totalViews.setText(Long.toString(totalViewsCount),
                            TextView.BufferType.EDITABLE);
                    return;
                }
                final long fetchedTotalViews = (long) dataSnapshot.getValue();
                // The Handler attaches to the looper of the thread running this callback, and the
                // animation steps are later posted on it.
                final Handler handler = new Handler();
                // Only a rise is animated; if the fetched value is equal to or below the current
                // count, the text is not changed.
                if (totalViewsCount < fetchedTotalViews) {
                    // Spreads the climb over about 2000 ms using integer division; a gap of 500
                    // gives 4 ms per step, and any gap above 2000 gives 0, so steps are posted
                    // with no delay.
                    final int delay = 2000 / (int) (fetchedTotalViews - totalViewsCount);
                    Timber.d("delay for post delayed :" + delay);
                    // animate the counter up to the fetched value in growing steps
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only the signed-in user's own profile animates; for any other userId
                            // the first run jumps straight to the fetched value.
                            if (userId.equals(CUID) && totalViewsCount < fetchedTotalViews) {
                                // Step size shrinks as the gap closes; for example from 0 to 1500
                                // it adds 1000, then 300, then single steps for the last 200.
                                if (fetchedTotalViews - totalViewsCount > 100000) {
                                    totalViewsCount += 100000;
                                } else if ((fetchedTotalViews - totalViewsCount > 10000)) {
                                    totalViewsCount += 10000;
                                } else if ((fetchedTotalViews - totalViewsCount > 1000)) {
                                    totalViewsCount += 1000;
                                } else if ((fetchedTotalViews - totalViewsCount > 300)) {
                                    totalViewsCount += 300;
                                } else {
                                    totalViewsCount++;
                                }
                                // Re-posts this same Runnable, which first ran synchronously
                                // through run(), until the count reaches the target.
                                handler.postDelayed(this, delay);
                            } else {
                                // Final pass snaps to the exact fetched value, so overshoot cannot
                                // remain and the loop stops.
                                totalViewsCount = fetchedTotalViews;
                            }
                            totalViews.setText(Long.toString(totalViewsCount),
                                    TextView.BufferType.EDITABLE);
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
     * Called once per post key reported by fetchUserPosts; the post body is loaded by a separate
     * request.
     */
    protected void fetchPostByKey(final String key) {
        FirebaseCommonCalls.fetchPostByKey(key, new FirebaseCommonCalls.FetchPostCallBack() {
            @Override
            public void fetched(ItemWrapper itemWrapper) {
                // Skips posts already present, by ItemWrapper equality, so repeated reports of a
                // key do not duplicate the tile.
                if (!userPostsList.contains(itemWrapper)) {
                    // Inserted at the front, so the grid shows posts newest-fetched first.
                    userPostsList.add(0, itemWrapper);
                    Timber.d("post id :" + itemWrapper.getKey() + " add successfully to user profile");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failed(String errorMessage) {
                Timber.d("can't fetch post id : " + key);
            }
        });
    }

    public void removePostFromListByKey(String key) {
        // Probe wrapper holding only the key; it matches a list entry only if ItemWrapper equality
        // depends on the key alone.
        ItemWrapper itemWrapper = new ItemWrapper(key, null);
        if (userPostsList.contains(itemWrapper)) {
            userPostsList.remove(itemWrapper);
        }
        // The grid is notified even when nothing was removed, which only triggers a redraw.
        adapter.notifyDataSetChanged();
        Timber.i(" post deletion from profile " + userPostsList);
    }

    public void fetchUserPosts(String userId) {
        // Child listener on the user's post ids: existing ids arrive first as additions, and later
        // additions and removals keep the grid in step until the profile view leaves the window.
        final ChildEventListener postIdsListener = FirebaseUtil.getUserPostsIdsRef(userId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Only the key is used here; the full post is fetched and added by fetchPostByKey.
                fetchPostByKey(dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Deleting a post id in the database removes its tile through a key-only lookup.
                removePostFromListByKey(dataSnapshot.getKey());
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
}
