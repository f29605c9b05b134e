/*
 * Lets the current user find another user by exact user name under FirebaseUtil.getUserMinimalRef
 * and send them a friend add. onAttach takes the host activity as FragmentsMessaging, onCreate
 * reads CUID from the arguments, and the setters store the chat, user and callback objects handed
 * in by the caller. Pressing search runs a one-time query and fills the result card from the first
 * hit. If SharedPreferencesHelper already lists that user as a friend, the add button is hidden;
 * otherwise it is wired to FirebaseCommonCalls.addUser with a spinner while the call is pending.
 * onViewCreated makes the root view swallow touches.
 */
package com.jalmerel.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.BaseSunnyFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.utils.GlideUtil;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

public class AddFriendsFragment extends BaseSunnyFragment {
    Context context;

    View searchNewFriendsResultsView;
    EditText searchNewFriendField;
    ImageButton searchNewFriendButton;

    int containerViewId;
    String CUID;

    ArrayList<ItemWrapper> currentChatMessages;
    ChatWrapper currentChatWrapper;
    User.UserMinimalData userMinimalData;
    public IChat iChat;
    FragmentsMessaging fragmentsMessaging;

    public void setCurrentChatWrapper(ChatWrapper currentChatWrapper) {
        this.currentChatWrapper = currentChatWrapper;
    }

    public void setUserMinimalData(User.UserMinimalData userMinimalData) {
        this.userMinimalData = userMinimalData;
    }

    public void setIChat(IChat iChat) {
        this.iChat = iChat;
    }

    public void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host activity implements FragmentsMessaging; the back button also casts it
        // to MainActivity.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentChatMessages = new ArrayList<>();
        // Requires an arguments bundle holding CUID, the id that is compared against search hits
        // and passed to addUser.
        CUID = getArguments().getString("CUID");
        this.context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the field of the same name. The click handlers capture this local,
        // and the field is only assigned in onViewCreated.
        final View searchNewFriendsResultsView = inflater.inflate(R.layout.add_friends, container, false);
        //BACK AND SECTION TITLE
        View back_section_top = searchNewFriendsResultsView.findViewById(R.id.back_from_section_top);
        back_section_top.setVisibility(View.VISIBLE);
        ImageView backImageButton = back_section_top.findViewById(R.id.back_from_section);
        TextView section_name = back_section_top.findViewById(R.id.section_name);
        section_name.setText("Add Friends");
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)fragmentsMessaging).onBackPressed();
            }
        });

        final View foundFriend = searchNewFriendsResultsView.findViewById(R.id.founded_friend);

        // An empty listener still makes the header clickable, so taps on it are consumed there
        // instead of reaching views behind it.
        back_section_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // INVISIBLE keeps the result card's layout space while hiding it until a search finds
        // someone.
        foundFriend.setVisibility(View.INVISIBLE);
        searchNewFriendField = searchNewFriendsResultsView.findViewById(R.id.search_by_username_field);
        searchNewFriendButton = searchNewFriendsResultsView.findViewById(R.id.search_by_username_button);

        searchNewFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View add_new_friend_wrapper = searchNewFriendsResultsView.findViewById(R.id.add_new_friend_wrapper);
                final ProgressBar loading_add_new_friend = searchNewFriendsResultsView.findViewById(R.id.add_new_friend_loading);
                // mutate gives this progress bar its own drawable state, so the coral tint does
                // not spread to other views sharing the same drawable.
                loading_add_new_friend.getIndeterminateDrawable()
                        .mutate()
                        .setColorFilter( ResourcesCompat.getColor(getResources(), R.color.half_transparent_ligh_coral, null)
                                , PorterDuff.Mode.MULTIPLY);

                // Each search resets the controls: the spinner is hidden and the add button is
                // shown again, even if an earlier search hid it.
                loading_add_new_friend.setVisibility(View.INVISIBLE);
                add_new_friend_wrapper.setVisibility(View.VISIBLE);
                Utils.scaleUpClickAnimation(searchNewFriendButton);

                // Exact-match query on userName, read once; a single-value listener is dropped
                // after its first result.
                FirebaseUtil.getUserMinimalRef().orderByChild("userName")
                        .equalTo(searchNewFriendField.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.exists())
                        {
                            Iterator<DataSnapshot> friends = dataSnapshot.getChildren().iterator();
                            // Only the first matching child is used; if several users share the
                            // name, the rest are ignored.
                            DataSnapshot nextFriend = friends.next();
                            final User.UserMinimalData userMinimalData = nextFriend.getValue(User.UserMinimalData.class);
                            foundFriend.setVisibility(View.VISIBLE);
                            TextView username = searchNewFriendsResultsView.findViewById(R.id.username);
                            username.setText(userMinimalData.getUserName(), TextView.BufferType.EDITABLE);
                            ImageView profile_image = searchNewFriendsResultsView.findViewById(R.id.profile_image);
                            GlideUtil.loadProfileIconWithURL(profile_image,userMinimalData.getSignedUrlThumb());

                            // If SharedPreferencesHelper reports this user id as a friend, the add
                            // button is hidden and a toast is shown; otherwise the button gets an
                            // add handler.
                            if(SharedPreferencesHelper.isFriendExists(context, userMinimalData.getUserId())){
                                Timber.d("You are already friends");
                                Toast.makeText(context, "You are already friends", Toast.LENGTH_SHORT).show();
                                add_new_friend_wrapper.setVisibility(View.INVISIBLE);
                            }
                            else {
                                // setOnClickListener replaces any handler left from an earlier
                                // search, so the button acts on the latest found user.
                                add_new_friend_wrapper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The button hides and the spinner appears at once; when
                                        // the found id equals CUID, the handler returns here
                                        // without calling addUser.
                                        loading_add_new_friend.setVisibility(View.VISIBLE);
                                        add_new_friend_wrapper.setVisibility(View.INVISIBLE);

                                        if (userMinimalData.getUserId().equals(CUID)) return;
                                        FirebaseCommonCalls.addUser(context, userMinimalData.getUserId(), CUID, new FirebaseCommonCalls.AddFriendCallBack() {
                                            @Override
                                            public void onUserAdded(boolean success) {
                                                // Both views end hidden whatever success reports, so
                                                // the add button stays gone until the next search.
                                                loading_add_new_friend.setVisibility(View.INVISIBLE);
                                                add_new_friend_wrapper.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        else {
                            // No match hides any earlier result card and shows a toast.
                            foundFriend.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "no users found", Toast.LENGTH_SHORT).show();
                            Timber.d("user name not exits");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled query is handled like no result, but with its own toast.
                        foundFriend.setVisibility(View.INVISIBLE);
                        Toast.makeText(context, "search failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return searchNewFriendsResultsView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        searchNewFriendsResultsView = v;
        // Returning true consumes every touch on the root, so touches don't pass through to
        // whatever lies beneath the fragment's view.
        searchNewFriendsResultsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
