/*
 * Runs the chat list screen: it keeps the current user's followed users and chats in step with
 * Firebase and shows them in two chat lists and a searchable friends list. onCreate attaches a
 * followings listener, which fills the friends list and moves a chat with a newly followed user
 * into the friends' chat list, and a chats listener, which watches each conversation, attaches the
 * other user's minimal data, then reads the last message's meta and body before placing the chat
 * in the friends' or the others' list. Those lists live in DataService and onCreateView binds
 * adapters straight to them, so callbacks change the lists and then call notifyDataSetChanged.
 * mapChatToFriend links friend ids to chat ids for opening chats and sending posts, and every
 * nested value listener goes through listen so onDestroy can detach it.
 */
package com.jalmerel.android.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.adapters.FireChatsAdapter;
import com.jalmerel.android.adapters.FriendsListAdapter;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.ChatItem;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FirePostMeta;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.MessageMeta;
import com.sybedex.core.api.Models.TextMessage;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.services.DataService;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import timber.log.Timber;

public class ChatFragment extends BaseSunnyFragment{

    /**
     * Log tag used with android.util.Log; the Timber calls log without it.
     */
    private static String TAG="ChatFragment";


    /**
     * Adapter over dataService.getFriends(); its filter is driven by the search field, and it is
     * refreshed whenever a friend is added or removed.
     */
    FriendsListAdapter friendsAdapter;

    /**
     * Friends list
     */
    ListView friendsListView;
    /**
     * Shows dataService.getChatList(), the chats whose other member is in the friends list;
     * otherChatListView shows the rest.
     */
    ListView chatListView;

    /**
     * Array adapter to bind the data from the chat list to the view
     */
    FireChatsAdapter chatsAdapter;

    /**
     * Four sibling layers added to one parent in onCreateView; switching between chat mode and
     * search mode only flips their visibility.
     */
    View chatsView;
    View searchResultsView,searchView;
    ImageView addFriend,searchIcon;
    EditText searchField;



    /*
     *this user id
     */
    String CUID;
    Button signOutDebug;

    /**
     * The hosting activity, captured in onCreate and used for adapters, toasts, the keyboard and
     * SharedPreferences.
     */
    Activity context;
    ImageButton backFromSearchButton;
    IChat iChat;
    FragmentsMessaging fragmentsMessaging;
    /**
     * Friend user id to chat id, written by addChatWrapper each time a chat is placed in a list; a
     * missing key means no chat with that user has been loaded yet.
     */
    HashMap<String,String> mapChatToFriend; //Temp cache

    /**
     * The live listeners of this screen: the two added in onCreate, and by name ("conversation/",
     * "meta/" or "time/" and a chat id) those they add, where a listener replaces the one held
     * under its name before. All are removed in onDestroy.
     */
    DatabaseReference followingsRef, chatsRef;
    ChildEventListener followingsListener, chatsListener;
    HashMap<String,DatabaseReference> liveRefs = new HashMap<>();
    HashMap<String,ValueEventListener> liveListeners = new HashMap<>();

    /**
     * The cast requires the host activity to implement FragmentsMessaging, otherwise it throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentsMessaging = ((FragmentsMessaging)getActivity());

    }

    FireChatsAdapter otherChatsAdapter;
    ListView otherChatListView;
    View searchNewFriendsResultsView;

    /**
     * Friend picked from the friends list when no chat with them exists yet, so the opened chat is
     * a temp one with no ChatItem.
     */
    String currentTempChatFriendUid;
    DataService dataService;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // mapChatToFriend is created before both listeners are attached because their callbacks
        // read and write it; their callbacks also use chatsAdapter, otherChatsAdapter and
        // friendsAdapter, which onCreateView creates.
        super.onCreate(savedInstanceState);
        context = getActivity();
        CUID = FirebaseUtil.getCurrentUserId();
        dataService = DataService.getInstance();
        // Callback handed to the single chat screen and to sendChatMessage; a post upload
        // completing leads to a send, and the send's result comes back to onMessageSendComplete.
        iChat = new IChat() {
            @Override
            public void onMessagePostUploadCompleted(String postKey, String targetFUID, FirePostMeta postMeta) {

                // A chat with this friend not yet placed in a list gives null here, and the chat
                // id is then fetched from Firebase before sending.
                String chatId = mapChatToFriend.get(targetFUID);

                if(chatId==null){
                    //Get chat Id from firebase
                    FirebaseCommonCalls.getChatId(targetFUID, CUID, new FirebaseCommonCalls.GetChatId() {
                        @Override
                        public void getChatId(String chatId) {
                            //Send message
                            FirebaseCommonCalls.sendChatMessage(context, chatId, postKey, CUID, targetFUID, enums.MessageType.POST.toString(), postMeta,iChat);

                        }
                    });
                }
                else{
                    //Send message
                    FirebaseCommonCalls.sendChatMessage(context, chatId, postKey, CUID,targetFUID, enums.MessageType.POST.toString(), postMeta,iChat);
                }


            }

            @Override
            public String onMessageSendComplete(String key) {

                // A null key skips the refresh; the method returns null either way, and
                // onMessageSendFailed does nothing beyond returning null.
                if(key!=null)
                {
                    chatsAdapter.notifyDataSetChanged();
                    otherChatsAdapter.notifyDataSetChanged();
                }

                return null;
            }

            @Override
            public String onMessageSendFailed(String key) {
                return null;
            }

        };
        mapChatToFriend = new HashMap<>();
        initFriendsList();
        getAllChatsByCurrentUser();
        inTempChat = false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The four layers are inflated with attachToRoot false and added by hand so that each can
        // be shown or hidden on its own.
        View parentView = inflater.inflate(R.layout.chat_fragment_inflater, null);

        chatsView = inflater.inflate(R.layout.chats_view, container, false);
        searchResultsView   = inflater.inflate(R.layout.search_results_view, container, false);
        searchNewFriendsResultsView   = inflater.inflate(R.layout.add_friends, container, false);
        searchView  = inflater.inflate(R.layout.chat_search_view, container, false);


        ((ViewGroup)parentView).addView(chatsView, Utils.createSurfaceViewLayoutParams());
        ((ViewGroup)parentView).addView(searchResultsView, Utils.createSurfaceViewLayoutParams());
        ((ViewGroup)parentView).addView(searchView, Utils.createSurfaceViewLayoutParams());
        ((ViewGroup)parentView).addView(searchNewFriendsResultsView,Utils.createSurfaceViewLayoutParams());


        // Starting state is chat mode: the chats layer and the search bar stay visible, and both
        // results layers are hidden.
        searchNewFriendsResultsView.setVisibility(View.INVISIBLE);
        searchResultsView.setVisibility(View.INVISIBLE);

        backFromSearchButton    = searchView.findViewById(R.id.back_from_search);
        searchIcon  = searchView.findViewById(R.id.search_icon);
        searchField = searchView.findViewById(R.id.search_field);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including the reset to "" done by the back button, so the
            // friends filter is cleared when search is left.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "Text ["+s+"]");
                friendsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only gaining focus is handled; entering the field is what switches the screen to search
        // mode.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){

                    goToFriendsSearch();


                }
            }
        });

        backFromSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text before clearing focus resets the filter through the text
                // watcher, so the next search starts from the full friends list.
                Utils.hideSoftKeyboard(context);
                searchField.setText("");
                searchField.clearFocus();
                backFromSearchToChats();
            }
        });
        searchIcon.setVisibility(View.VISIBLE);

        chatListView = chatsView.findViewById(R.id.chat_list);
        otherChatListView = chatsView.findViewById(R.id.others_chat_list);


        // Adapters hold the DataService lists themselves, so the click handlers can index those
        // lists with the clicked position.
        chatsAdapter = new FireChatsAdapter( (context), dataService.getChatList(),CUID);
        otherChatsAdapter = new FireChatsAdapter( (context), dataService.getOthersChatList(),CUID);

        //Set the list adapter
        chatListView.setAdapter(chatsAdapter);
        otherChatListView.setAdapter(otherChatsAdapter);
        chatsAdapter.notifyDataSetChanged();
        otherChatsAdapter.notifyDataSetChanged();

        //Set click listeners for the chat list
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                initSingleChat(dataService.getChatList().get(position));
            }
        });

        //Set click listeners for the others(non friends) chat list
        otherChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                initSingleChat(dataService.getOthersChatList().get(position));
            }
        });
        friendsListView = searchResultsView.findViewById(R.id.friends_list);
        friendsAdapter = new FriendsListAdapter((context), dataService.getFriends());

        //Set the list adapter
        friendsListView.setAdapter(friendsAdapter);
        //Set click listeners for the friends list
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Utils.hideSoftKeyboard(context);
                // Friend ids map to chat ids only once addChatWrapper has run for a chat with that
                // friend.
                String chatId = mapChatToFriend.get(((User.UserMinimalData) friendsAdapter.getItem(position)).getUserId());
                if(chatId!=null){ //contains - not a new chat
                    //Get its index
                    int index = dataService.getChatList().indexOf( new ChatWrapper<>(chatId,null));
                    // Uses indexOf with a wrapper built from the id alone, so it relies on
                    // ChatWrapper equality matching on that id; the index is then resolved against
                    // getChatList only.
                    initSingleChat(index); //You need to get the index not the chatId

                }
                else{ //Should create new chat
                    currentTempChatFriendUid = ((User.UserMinimalData) friendsAdapter.getItem(position)).getUserId();
                    //At least take the user minimal data(userId, username, imageDir), this will create a temp chat
                    //that has no ChatItem. The ChatItem will be created when the CUID sends a message to the other user

                    ChatWrapper chatWrapper = new ChatWrapper<>(null,null);
                    // A temp chat needs the friend's cached minimal data for its header; without
                    // it the click is logged and ignored.
                    if(dataService.getUserMinimalDataMap().get(currentTempChatFriendUid)==null){
                        Timber.e("Cant load temp user chat," +
                                "user minimal data doesn't exists");
                        return;
                    }
                    chatWrapper.setUserMinimalData(dataService.getUserMinimalDataMap().get(currentTempChatFriendUid));

                    initSingleChat(chatWrapper);




                }
            }
        });


        // Despite the field name, this view's click opens the add-friend search for the current
        // user.
        addFriend = searchView.findViewById(R.id.go_to_settings);
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addFriendSearchFragmentToBackStack(CUID);
            }
        });

        return parentView;
    }

    /**
     * Reverses goToFriendsSearch except for the search bar itself and the add-friends layer, which
     * stay as they are.
     */
    private void backFromSearchToChats()
    {
        searchResultsView.setVisibility(View.INVISIBLE);
        backFromSearchButton.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        chatsView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the chats layer and shows the friends results, refreshing the adapter so friends added
     * while in chat mode appear.
     */
    private void goToFriendsSearch()
    {
        searchView.setVisibility(View.VISIBLE);
        searchNewFriendsResultsView.setVisibility(View.INVISIBLE);
        searchResultsView.setVisibility(View.VISIBLE);
        backFromSearchButton.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.INVISIBLE);
        chatsView.setVisibility(View.INVISIBLE);

        friendsAdapter.notifyDataSetChanged();

    }
    /**
     * True if the chat is a temp chat(No data in firebase)
     * False if the chat has data in firebase
     */
    boolean inTempChat = false;

    /**
     * Looks the wrapper up in the friends' chat list only, never the others list.
     */
    private void initSingleChat(int index){
        initSingleChat(dataService.getChatList().get(index));
    }

    /**
     * The read flag is set on the local last message meta before the single chat screen opens, so
     * the list shows the chat as read on return.
     */
    private void initSingleChat(ChatWrapper chatWrapper){

        //should mark the last message as read so next time it will show in modified grey indication.
        if (chatWrapper.getLastMessageMeta() != null) {
            chatWrapper.getLastMessageMeta().setReadStatus(true);
        }

        //init the chat fragment from wrapper
        addSingleChatFragmentToBackStack(CUID,chatWrapper,iChat);

    }



    /**
     * Init friends list and listen for changes for user's following in order to update the current friend's list if user has a unfollow action
     */
    private void initFriendsList() {


        // Each child key under the current user's followings is a followed user id; Firebase calls
        // onChildAdded once per existing child and again for each new follow.
        followingsRef = FirebaseUtil.getCurrentUserFollowingsRef();
        followingsListener = followingsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final String userId = dataSnapshot.getKey();
                FirebaseCommonCalls.getUserMinimalData(userId, new FirebaseCommonCalls.GetUserMinimalDataCallBack() {
                    @Override
                    public void onGetUserMinimalData(User.UserMinimalData userMinimalData) {
                        // Caches the data first so later conversation callbacks find it and skip
                        // their own fetch.
                        dataService.getUserMinimalDataMap().put(userId,userMinimalData);
                        addFriendToFriendLists(userId,userMinimalData);
                        try{
                            // When the followed user already has a chat sitting in the others
                            // list, that wrapper is moved to the friends' chat list; a null chat
                            // id gives a wrapper with a null id, and the try block logs any
                            // exception and carries on.
                            String chatId = mapChatToFriend.get(userId);
                            ChatWrapper wrapper = new ChatWrapper<>(chatId, null);
                            if(dataService.getOthersChatList().contains(wrapper)){
                                //Move chat wrapper from temp(others) to chatList
                                int index = dataService.getOthersChatList().indexOf(wrapper);
                                dataService.getChatList().add(dataService.getOthersChatList().get(index));
                                // Removal goes by the wrapper object just copied, after it has
                                // been appended to the other list.
                                dataService.getOthersChatList().remove(dataService.getOthersChatList().get(index));
                                otherChatsAdapter.notifyDataSetChanged();
                                chatsAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                        chatsAdapter.notifyDataSetChanged();
                    }
                });

                Timber.d("friend with userId:"+userId+" detected");

            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }
            /**
             * For removal
             * @param dataSnapshot
             */
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // An unfollow removes the user from the minimal data cache, the friends list and
                // the saved preferences, but any chat with them stays in whichever list holds it.
                String userId = dataSnapshot.getKey();
                if(dataService.getFriends().contains(new User.UserMinimalData(userId))){
                    dataService.getUserMinimalDataMap().remove(userId);
                    dataService.getFriends().remove(new User.UserMinimalData(userId));
                    SharedPreferencesHelper.removeFriendFromList(context,userId);
                    Log.i(TAG, " remove friend the friend userProfilePreviewPostsView" +
                            ", with friend user id : " + userId + " friends userProfilePreviewPostsView size :" + dataService.getFriends().size());
                }
                friendsAdapter.notifyDataSetChanged();
            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * One-shot read of a user's minimal data that caches it and adds the user to the friends
     * lists, without the chat move done by the followings listener.
     */
    public void getUserMinimalData(final String userId){
        FirebaseUtil.getUserMinimalRefById(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final User.UserMinimalData userMinimalData = dataSnapshot.getValue(User.UserMinimalData.class);

                dataService.getUserMinimalDataMap().put(userId,userMinimalData);
                addFriendToFriendLists(userId,userMinimalData);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Each child key under the current member's chats is a chat id; every one gets a
     * "conversation/" listener, so a later value for that chat rebuilds its wrapper from scratch.
     * Always returns null.
     */
    public String getAllChatsByCurrentUser()
    {
        chatsRef = FirebaseUtil.getChatsByCurrentMemberRef();
        chatsListener = chatsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //Get the chatId which sent in Key
                final String chatId = dataSnapshot.getKey();
                //Get chat data
                listen("conversation/" + chatId, FirebaseUtil.getConversationsRef().child(chatId), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A conversation with no data yields a null ChatItem and is skipped before
                        // any friend lookup.
                        final ChatItem chatItem = dataSnapshot.getValue(ChatItem.class);
                        final ChatWrapper chatWrapper = new ChatWrapper<>(dataSnapshot.getKey(),chatItem);
                        final String friendUserId;

                        if(chatWrapper.getChatItem()==null) return;

                        //Get the id of the friend (in the other is the current user)
                        friendUserId = getFriendUserId(chatWrapper);
                        if(friendUserId==null) {
                            Log.e(TAG,"can't get friend user ID");
                            return;
                        }

                        // Both branches end in getChatWrapperProperties, one at once and one after
                        // the minimal data fetch returns, so the list insert happens
                        // asynchronously either way.
                        if(dataService.getUserMinimalDataMap().get(friendUserId)!=null) {
                            // User minimal data has stored before, just update friend's profile card

                            chatWrapper.setUserMinimalData(dataService.getUserMinimalDataMap().get(friendUserId));
                            getChatWrapperProperties(chatWrapper);

                        }
                        else {
                            //User minimal data hasn't stored before, get user's profile card,
                            // then update friend's profile card...
                            FirebaseCommonCalls.getUserMinimalData(friendUserId, new FirebaseCommonCalls.GetUserMinimalDataCallBack() {
                                @Override
                                public void onGetUserMinimalData(User.UserMinimalData userMinimalData) {
                                    dataService.getUserMinimalDataMap().put(friendUserId,userMinimalData);
                                    chatWrapper.setUserMinimalData(userMinimalData);
                                    getChatWrapperProperties(chatWrapper);
                                }
                            });

                        }

                        // Logged before the asynchronous reads finish, so these counts may not
                        // include this chat yet.
                        Log.i(TAG, " number of chats after init " + dataService.getChatList().size() + " " + chatsAdapter.getCount());

                        /**Notify data set changed:
                         * first time you load the chats notify data set changed will work fine
                         * but when onChildAdded will be triggered it will reset the data list and view
                         * after values loaded
                         * **/
                        chatsAdapter.notifyDataSetChanged();


                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {}
                });

            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return null;
    }

    /**
     * Requires a ChatItem on the wrapper; with no chat id or no last message meta key nothing is
     * listened to and the chat never reaches a list.
     */
    private void getChatWrapperProperties(final ChatWrapper chatWrapper)
    {
        //Get the last message values
        final String lastMessageKey = chatWrapper.getChatItem().getLastMessageMetaKey();





        if(chatWrapper.getId()!=null && lastMessageKey != null) {
            // Each run replaces the chat's meta listener, so only the last message's meta is
            // watched.
            listen("meta/" + chatWrapper.getId(), FirebaseUtil.getMessagesMetaRef().child(chatWrapper.getChatItem().getLastMessageMetaKey()), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Meta that no longer exists is ignored, leaving the wrapper as it was.
                    if(dataSnapshot.exists())
                    {   //Last message data set

                        final MessageMeta lastMessageMeta = dataSnapshot.getValue(MessageMeta.class);
                        chatWrapper.setLastMessageMeta(lastMessageMeta);

                        // The message body is read once per meta change, not watched, since a new
                        // last message arrives as a new meta change.
                        FirebaseUtil.getMessagesRef().child(lastMessageMeta.getMessageKey ()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    ItemWrapper lastMessageData = null;
                                    // Only POST and TEXT types are parsed; any other type leaves
                                    // lastMessageData null, and the chat is still placed in a
                                    // list.
                                    if (lastMessageMeta.getMessageType().equals(enums.MessageType.POST.toString())) {
                                        FirePost newFirePost = dataSnapshot.getValue(FirePost.class);
                                        lastMessageData = new ItemWrapper<>(dataSnapshot.getKey(), newFirePost);
                                    }

                                    if (lastMessageMeta.getMessageType().equals(enums.MessageType.TEXT.toString())) {
                                        TextMessage newTextMessage = dataSnapshot.getValue(TextMessage.class);
                                        lastMessageData = new ItemWrapper<>(dataSnapshot.getKey(), newTextMessage);
                                    }

                                    chatWrapper.setLastMessageData(lastMessageData);
                                    // Placement depends on whether the other user is in the
                                    // friends list at this moment, using UserMinimalData equality.
                                    if (dataService.getFriends().contains(chatWrapper.getUserMinimalData())) { //Check if it's the user's friend
                                        addChatWrapper(chatWrapper, dataService.getChatList(), chatsAdapter);
                                    } else {
                                        addChatWrapper(chatWrapper, dataService.getOthersChatList(), otherChatsAdapter);

                                    }
                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    /**
     * Removing before adding replaces an equal wrapper already in the list with this newer one
     * instead of holding two, and the sort then puts it in place.
     */
    private void addChatWrapper(ChatWrapper chatWrapper, ArrayList chatList, FireChatsAdapter chatAdapter)
    {

        /**
         * Trigger for "data set changed" mechanism
         */
        chatList.remove(chatWrapper);
        chatList.add(chatWrapper);
        // Needs the minimal data to have been set on the wrapper before this call, as both callers
        // of getChatWrapperProperties do.
        mapChatToFriend.put(chatWrapper.getUserMinimalData().getUserId(),chatWrapper.getId());


        sortChatList(chatList);
        chatAdapter.notifyDataSetChanged();

        /**
         * Run listener for change in ChatItem>>LastUpdateChatTime
         */
        setListenerForLastUpdateChatTime(chatWrapper.getId(),chatList,chatAdapter);


    }

    /**
     * Keeps the chat's position current as its ChatItem changes, without re-reading the last
     * message.
     */
    private void setListenerForLastUpdateChatTime(String chatId, final ArrayList<ChatWrapper> chatList, final FireChatsAdapter chatAdapter)
    {
        // Replaces the listener an earlier call added for this chat, which may watch the other list.
        listen("time/" + chatId, FirebaseUtil.getConversationsRef().child(chatId), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Parse data
                final ChatItem chatItem = dataSnapshot.getValue(ChatItem.class);
                // The wrapper is only a lookup key matching the listed one by chat id; the listed
                // wrapper keeps its minimal data and last message and just takes the new ChatItem.
                final ChatWrapper chatWrapper = new ChatWrapper<>(dataSnapshot.getKey(),chatItem);

                // A chat not in this list, for example one moved to the other list, is left alone.
                if(chatList.contains(chatWrapper))
                {
                    chatList.get(chatList.indexOf(chatWrapper)).setChatItem(chatItem);

                    sortChatList(chatList);
                    Timber.d("LastUpdateChatTime change detected,trigger notifyDataSetChanged");
                    chatAdapter.notifyDataSetChanged();

                }


            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Listens to ref under name, in place of the listener held under that name before.
     */
    private void listen(String name, DatabaseReference ref, ValueEventListener listener)
    {
        // Both maps always hold the same names, since they are written together below.
        if (liveListeners.containsKey(name)) {
            liveRefs.get(name).removeEventListener(liveListeners.get(name));
        }
        liveRefs.put(name, ref);
        liveListeners.put(name, ref.addValueEventListener(listener));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each listener is detached from the same reference it was added to; the one-shot reads
        // need no removal.
        followingsRef.removeEventListener(followingsListener);
        chatsRef.removeEventListener(chatsListener);
        // Only the last listener registered under each name is still attached, because listen
        // detached the earlier ones.
        for (String name : liveListeners.keySet()) {
            liveRefs.get(name).removeEventListener(liveListeners.get(name));
        }
    }

    /**
     * The chat's other member is whichever of friend A and friend B is not the current user. For A
     * = "u1", B = "u2" and CUID = "u2" the result is "u1"; if neither matches the result is null,
     * and if both match the second test wins and returns friend A.
     */
    public String getFriendUserId(ChatWrapper chatWrapper)
    {
        String friendUserId = null;
        //Get the id of the friend (in the other is the current user)
        if (chatWrapper.getChatItem().getFriendAUID().equals(CUID))
            friendUserId = chatWrapper.getChatItem().getFriendBUID();
        if (chatWrapper.getChatItem().getFriendBUID().equals(CUID))
            friendUserId = chatWrapper.getChatItem().getFriendAUID();

        return friendUserId;
    }
    /**
     * Ordering is whatever ChatItem.compareTo gives against the other item's last update
     * timestamp; Collections.sort is stable, so equal chats keep their current order.
     */
    private void sortChatList(ArrayList chatList)
    {
        Collections.sort(chatList, new Comparator<ChatWrapper>() {
            @Override
            public int compare(ChatWrapper o1, ChatWrapper o2) {

                // The timestamp is cast to Long, so a ChatItem without one makes this throw during
                // the sort.
                return o1.getChatItem().compareTo((Long) o2.getChatItem().getLastUpdateTimestamp());
            }
        });

    }
    /**
     * Add friend to friends list.
     * @param userId
     * @param userMinimalData
     */
    private void addFriendToFriendLists(String userId, User.UserMinimalData userMinimalData) {
        // The contains check keeps the friends list free of duplicates when a user is added both
        // by the followings listener and by getUserMinimalData.
        if (!dataService.getFriends().contains(userMinimalData))
            dataService.getFriends().add(userMinimalData);
        if (!SharedPreferencesHelper.isFriendExists(context,userId))
            SharedPreferencesHelper.saveInFriendsList(context, userId);
        friendsAdapter.notifyDataSetChanged();
    }



    public void isFriend(final String userId) {

        // One-shot read of whether the current user follows userId; the outcome is only logged.
        FirebaseUtil.getCurrentUserFollowingsRef().child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Object> followingsUpdateValues = new HashMap<>();
                if (dataSnapshot.exists()) {
                    Log.d(TAG, "already friend");
                } else {
                    Log.d(TAG, "not a friend");
                }
                // No entries are put in followingsUpdateValues before this call, and a failure
                // only shows a toast and logs the error.
                FirebaseUtil.getBaseRef().updateChildren(followingsUpdateValues, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            Toast.makeText(context, "operation_failed", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "failed to perform follow/unfollow operation" + databaseError.getMessage());
                        }
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);

        // Refreshes only the friends' chat list when the page becomes visible, picking up changes
        // made while it was hidden.
        if(visibleToUser) {
            chatsAdapter.notifyDataSetChanged();
        }
    }


}
