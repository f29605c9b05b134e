/*
 * Shows a single conversation and keeps it live from Firebase. The chat's message-meta keys are
 * watched, and each key's meta is fetched, followed by its text or post body. The result is
 * wrapped, added to currentChatMessages (the adapter's backing list) and sorted, and the adapter
 * refreshes once the chat's last known message has arrived. A chat with no id yet gets one of two
 * ways: from the member-to-chat node, or from getChatId when the first text is sent, and then the
 * same listeners are attached. Callers must set the chat wrapper, user data and IChat before the
 * view is created, because onCreateView calls loadChat. onDetach removes the message-key and
 * chat-item listeners.
 */
package com.jalmerel.android.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.BaseSunnyFragment;
import com.jalmerel.android.adapters.MessagesAdapter;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.api.Models.ChatItem;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.MessageMeta;
import com.sybedex.core.api.Models.TextMessage;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.callbacks.IChat;
import com.sybedex.core.api.enums.enums;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import timber.log.Timber;

public class SingleChatHolderFragment extends BaseSunnyFragment implements PopupMenu.OnMenuItemClickListener {

    ListView messagesListView;

    ImageButton newMessagePost;

    ImageButton sendTextMessage;

    EditText textMessage;

    TextView friendInChatTitleName;

    ImageButton backFromChatButton;

    ImageButton openMenuChat;

    MessagesAdapter messagesAdapter;

    /**
     * This list is also the adapter's data. loadChat assigns a new list before building the
     * adapter, and handleMessageFetched then adds to and sorts this same list, so the adapter sees
     * the changes after notifyDataSetChanged.
     */
    ArrayList<ItemWrapper> currentChatMessages;

    /**
     * The query and listener are kept so that onDetach can remove the listener.
     */
    Query messagesMetaKeysQuery;

    ChildEventListener childEventListener;

    /**
     * setChatItemChangedListener sets this and chatItemListener together, so chatItemRef is
     * non-null whenever chatItemListener is.
     */
    Query chatItemRef;

    ValueEventListener chatItemListener;

    Context context;

    String CUID;

    /**
     * Stays null until the conversation has an id. It disables the block menu item while null and
     * decides whether fetched messages are marked as seen.
     */
    String currentChatId;

    ChatWrapper currentChatWrapper;

    User.UserMinimalData userMinimalData;

    FragmentsMessaging fragmentsMessaging;

    PostPlayerViewLoader postPlayerViewLoader;

    LayoutInflater inflater;

    ViewGroup parentView;

    /**
     * Only ever set to true here. Once the chat's last message has been fetched, every later
     * fetched message refreshes the adapter.
     */
    boolean lastMetaFetched = false;

    /**
     * Passed on to the send-message calls and to the camera fragment.
     */
    public IChat iChat;

    public void setCurrentChatWrapper(ChatWrapper currentChatWrapper) {
        this.currentChatWrapper = currentChatWrapper;
    }

    public void setUserMinimalData(User.UserMinimalData userMinimalData) {
        this.userMinimalData = userMinimalData;
    }

    public void setIChat(IChat iChat) {
        this.iChat = iChat;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentsMessaging, or this cast throws when the
        // fragment attaches.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
        Timber.d("SingleChatHolderFragment onAttach()");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentChatMessages = new ArrayList<>();
        // An arguments bundle carrying "CUID" is required, as getArguments() would otherwise
        // return null.
        CUID = getArguments().getString("CUID");
        context = getContext();
    }

    /**
     * Each call replaces the listener of the previous call; onDetach removes the last one.
     */
    private void setChatItemChangedListener(String chatId) {
        // The previous listener is detached first, so only one chat node is watched at a time.
        if (chatItemListener != null)
            chatItemRef.removeEventListener(chatItemListener);
        chatItemRef = FirebaseUtil.getConversationsRef().child(chatId);
        chatItemListener = chatItemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null)
                    return;
                // The deserialized item replaces the wrapper's chat item, so
                // isBlockedByCurrentUser and the popup title read the latest limitations.
                ChatItem chatItem = dataSnapshot.getValue(ChatItem.class);
                currentChatWrapper.setChatItem(chatItem);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Called from onCreateView, so currentChatWrapper, userMinimalData and iChat must be set
     * before the view is created.
     */
    private void loadChat() {
        currentChatMessages = new ArrayList<>();
        // Called before anything else in the chat is loaded.
        fragmentsMessaging.lockToCurrentFragment();
        currentChatId = currentChatWrapper.getId();
        // A chat without an id has no node to watch yet, so the listener is added later, once an
        // id is found or created.
        if (currentChatId != null)
            setChatItemChangedListener(currentChatId);
        // Falls back to the title "user" when the user data has no name.
        friendInChatTitleName.setText(userMinimalData.getUserName() != null ? userMinimalData.getUserName() : "user");

        messagesAdapter =
                new MessagesAdapter(context, currentChatMessages, CUID);
        messagesListView.setAdapter(messagesAdapter);
        messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // The position indexes currentChatMessages directly because that list backs
                    // the adapter. Only POST messages whose data is a FirePost react to a click,
                    // and any exception (such as a failed cast of the meta) is printed and
                    // ignored.
                    final ItemWrapper itemWrapper = currentChatMessages.get(position);
                    if (((MessageMeta) itemWrapper.getMetaData()).getMessageType().equals(enums.MessageType.POST.toString())) {
                        if (itemWrapper.getData() instanceof FirePost) {
                            // The wrapper plays a scale animation first, and the post player is
                            // created only when the animation ends, so a new PostPlayerViewLoader
                            // is built for each click.
                            Utils.scaleUpClickAnimationB(view.findViewById(R.id.message_post_wrapper),
                                    new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            postPlayerViewLoader =
                                                    new PostPlayerViewLoader(context, inflater, fragmentsMessaging, parentView, CUID, false);
                                            postPlayerViewLoader.playPost(itemWrapper);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        messagesAdapter.notifyDataSetChanged();

        newMessagePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // The keyboard is hidden before the camera fragment covers the screen.
                addChatCameraFragment(getBaseParentId(), userMinimalData.getUserId(), iChat);
            }
        });

        sendTextMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String textMessageVal = textMessage.getText().toString();
                // Only empty text is skipped. Whitespace counts, so "  " has length 2 and is sent.
                if (textMessageVal.length() != 0) {
                    final String toCUIDVal = currentChatWrapper.getUserMinimalData().getUserId();
                    String chatIdVal = currentChatWrapper.getId();
                    // Without a chat id, getChatId first supplies one asynchronously. The text is
                    // sent only inside that callback, which also starts watching the new chat
                    // item.
                    if (chatIdVal == null) {
                        FirebaseCommonCalls.getChatId(toCUIDVal, CUID, new FirebaseCommonCalls.GetChatId() {
                            @Override
                            public void getChatId(String chatId) {
                                currentChatId = chatId;
                                FirebaseCommonCalls.sendTextMessage(context, chatId, textMessageVal, CUID, currentChatWrapper.getUserMinimalData().getUserId(), iChat);
                                setChatItemChangedListener(currentChatId);
                            }
                        });
                    } else {
                        FirebaseCommonCalls.sendTextMessage(context, chatIdVal, textMessageVal, CUID, currentChatWrapper.getUserMinimalData().getUserId(), iChat);
                    }
                    // The input is cleared right away, before the asynchronous send completes.
                    textMessage.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        // Pending messages the wrapper already holds are marked seen when the chat opens, then
        // cleared so that later calls do not mark them again.
        FirebaseCommonCalls.setMessageAsSeen(currentChatWrapper.getId(), currentChatWrapper.getPendingMessagesMetaKeys());
        currentChatWrapper.clearPendingMessage();

        backFromChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentsMessaging.onBackPressed();
            }
        });

        try {

            if (currentChatWrapper.getId() == null) {
                //check if currentUID have chatid already with this userMinimalData.uid
                FirebaseUtil.getMemberToChatRef().child(userMinimalData.getUserId()).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // If this user's member-to-chat entry holds a chat id, the wrapper is
                        // rebuilt around that id and the current user data, and the chat-item and
                        // message listeners are attached.
                        if (dataSnapshot.exists()) {
                            String chatId = (String) dataSnapshot.getValue();
                            ChatWrapper chatWrapper = new ChatWrapper(chatId, null);
                            chatWrapper.setUserMinimalData(userMinimalData);
                            currentChatWrapper = chatWrapper;
                            currentChatId = currentChatWrapper.getId();
                            setChatItemChangedListener(currentChatId);
                            getCurrentChatMessages(currentChatWrapper);


                            // The listener removes itself after the first existing id, so later
                            // changes to this entry are ignored. While the entry does not exist,
                            // the listener stays attached.
                            FirebaseUtil.getMemberToChatRef().child(userMinimalData.getUserId()).removeEventListener(this);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
            // This also runs when the id is still null, but getCurrentChatMessages returns early
            // then, so messages for a found chat come from the listener above.
            getCurrentChatMessages(currentChatWrapper);
        } catch (Exception e) {
            // Any exception while setting up the chat shows a toast and navigates back out of the
            // chat.
            Toast.makeText(context, "Failed to load chat,please try again later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            fragmentsMessaging.onBackPressed();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_view, container, false);
        // The inflater and container are kept for the PostPlayerViewLoader created when a post
        // message is clicked.
        this.inflater = inflater;
        parentView = container;
        messagesListView = view.findViewById(R.id.message_list);
        newMessagePost = view.findViewById(R.id.start_post_message);
        textMessage = view.findViewById(R.id.textMessage);
        sendTextMessage = view.findViewById(R.id.send_text_message);
        friendInChatTitleName = view.findViewById(R.id.friend_name);
        backFromChatButton = view.findViewById(R.id.back_to_chats_button);
        openMenuChat = view.findViewById(R.id.more_options_chat);
        openMenuChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPopup(v);
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e("failed to open dialog in single chat view");
                }
            }
        });
        Timber.d("SingleChatHolderFragment onCreateView()");
        // Runs only after every view field is found, because loadChat sets text and listeners on
        // them.
        loadChat();
        return view;
    }


    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_menu, popup.getMenu());
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        // Item 0 of the menu is treated as the block entry. It is disabled while there is no chat,
        // and otherwise titled from the current block state.
        if (currentChatId == null) {
            popup.getMenu().getItem(0).setEnabled(false);
        } else {
            popup.getMenu().getItem(0).setEnabled(true);
            popup.getMenu().getItem(0).setTitle(isBlockedByCurrentUser() ? "Unblock" : "Block");
        }
        popup.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Consuming every touch stops touches from passing through the chat to views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("SingleChatHolderFragment onDetach()");
        // Calls onDestroy directly before removing the message and chat item listeners.
        onDestroy();
        // Both must be checked, since a chat that never got an id never registered the message
        // listener.
        if (messagesMetaKeysQuery != null && childEventListener != null)
            messagesMetaKeysQuery.removeEventListener(childEventListener);
        if (chatItemListener != null)
            chatItemRef.removeEventListener(chatItemListener);
    }


    private void getCurrentChatMessages(final ChatWrapper chatWrapper) {
        final String chatId = chatWrapper.getId();//this was null when you started a new conservation
        // A new conversation has no message node to watch yet.
        if (chatId == null)
            return;
        Timber.d("SingleChatHolderFragment getCurrentChatMessages() + chatId :" + chatId);

        // Every child under this chat's meta-keys node is a message meta key. onChildAdded fires
        // once for each existing child and then for each new one.
        messagesMetaKeysQuery = FirebaseUtil.getMetaKeysPerChatRef().child(chatId);
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Timber.tag("SingleChatHolderFragment").v("fetch meta message key from chatId: " + chatId);
                final String messageMetaKey = dataSnapshot.getKey();
                // Fetching takes two steps: the meta first, then the body by its type. Only POST
                // and TEXT types are loaded, other types are skipped, and failures at either step
                // are silently ignored.
                FirebaseCommonCalls.fetchMessageMetaByKey(context, messageMetaKey, new FirebaseCommonCalls.fetchData<MessageMeta>() {
                    @Override
                    public void fetched(final MessageMeta messageMeta) {
                        // The fetches finish asynchronously and in any order, which is why
                        // handleMessageFetched sorts after each insertion.
                        if (messageMeta.getMessageType().equals(enums.MessageType.POST.toString())) {
                            FirebaseCommonCalls.fetchMessagePostDataByKey(context, messageMeta.getMessageKey(), new FirebaseCommonCalls.fetchData<FirePost>() {
                                @Override
                                public void fetched(FirePost firePost) {
                                    handleMessageFetched(chatId, chatWrapper, messageMetaKey, messageMeta, messageMeta.getMessageKey(), firePost);
                                }

                                @Override
                                public void failed(String errorMessage) {

                                }
                            });
                        }
                        if (messageMeta.getMessageType().equals(enums.MessageType.TEXT.toString())) {
                            FirebaseCommonCalls.fetchMessageTextDataByKey(context, messageMeta.getMessageKey(), new FirebaseCommonCalls.fetchData<TextMessage>() {
                                @Override
                                public void fetched(TextMessage textMessage) {
                                    handleMessageFetched(chatId, chatWrapper, messageMetaKey, messageMeta, messageMeta.getMessageKey(), textMessage);
                                }

                                @Override
                                public void failed(String errorMessage) {
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(String errorMessage) {

                    }
                });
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
        };
        messagesMetaKeysQuery.addChildEventListener(childEventListener);
    }

    /**
     * Adds one fetched message to the list, queues it as pending if it is unread and addressed to
     * the current user, marks pending messages seen when the chat is the one on screen, and
     * decides whether the adapter may refresh yet.
     */
    private <T> void handleMessageFetched(String chatId, ChatWrapper chatWrapper, String messageMetaKey,
                                          MessageMeta messageMeta, String messageKey,
                                          T data) {
        ItemWrapper<T, MessageMeta> messageItemWrapper =
                new ItemWrapper<T, MessageMeta>(messageKey, data, messageMeta);
        // The meta timestamp is copied onto the wrapper so the sort can order by it.
        messageItemWrapper.setTimestamp((long) messageMeta.getTimestamp());
        currentChatMessages.add(messageItemWrapper);

        // Sorting happens after every add, since messages arrive in fetch-completion order rather
        // than chat order.
        Utils.sortDescendingChatList(currentChatMessages);
        // Only messages sent to the current user that are still unread are queued as pending.
        if (messageMeta.getMessageTo().equals(CUID) && !messageMeta.isReadStatus()) {
            chatWrapper.addPendingMessage(messageMetaKey);
        }
        // chatId is the id captured when the listener was registered. Pending messages are marked
        // seen only while that chat is still the current one.
        if (chatId.equals(currentChatId)) {
            FirebaseCommonCalls.setMessageAsSeen(chatWrapper.getId(), chatWrapper.getPendingMessagesMetaKeys());
            chatWrapper.clearPendingMessage();
        }
        try {
            //Maybe this is last msg in chat ?
                MessageMeta lastMsgMeta = chatWrapper.getLastMessageMeta();
                // Refreshing is held back until the chat's last message arrives. For example, with
                // a last meta of key "k9" at timestamp 100, message "k3" at 50 leaves the flag
                // false, and "k9" (or any message newer than 100) sets it. A missing last meta or
                // key sets it at once.
                if (lastMsgMeta != null) {
                    if (lastMsgMeta.getMessageKey() == null) {
                        lastMetaFetched = true;
                    } else {
                        if (messageMeta.getMessageKey().equals(lastMsgMeta.getMessageKey())) {
                            lastMetaFetched = true;
                        } else {
                            if ((long) messageMeta.getTimestamp() > (long) lastMsgMeta.getTimestamp()) {
                                lastMetaFetched = true;
                            }
                        }
                    }
                } else {
                    lastMetaFetched = true;
                }

        } catch (Exception e) {
            // If the check throws (for example on a null key or timestamp), the message is treated
            // as the last one so the list still refreshes.
            lastMetaFetched = true;
            e.printStackTrace();
        }
        if (lastMetaFetched) {
            messagesAdapter.notifyDataSetChanged();
        }
    }

    private void sortChatList(ArrayList arrayList) {
        Collections.sort(arrayList, new Comparator<ItemWrapper>() {
            @Override
            public int compare(ItemWrapper o1, ItemWrapper o2) {
                // The order comes from ItemWrapper.compareTo applied to the other item's
                // timestamp.
                return o1.compareTo(o2.getTimestamp());
            }
        });
    }

    /**
     * Blocking is stored per member, as limitations/blockedBy/{uid}.
     */
    private boolean isBlockedByCurrentUser() {
        ChatItem.Limitations limitations = currentChatWrapper.getChatItem().getLimitations();
        // A missing limitations object means nobody has blocked the chat. Otherwise the current
        // user's id must be a key in blockedBy.
        return limitations != null && limitations.getBlockedBy().containsKey(CUID);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the item as handled. Unknown ids return false so that other
        // handlers can process them.
        switch (item.getItemId()) {
            case R.id.view_profile:
                addProfileFragmentToBackStack(getBaseParentId(), userMinimalData.getUserId());
                return true;
            case R.id.block_chat:
                // This guard matches the disabled menu item. Blocking toggles: an unblocked chat
                // is blocked, and a chat the current user blocked is unblocked.
                if (currentChatId != null) {
                    if (!isBlockedByCurrentUser()) {
                        FirebaseCommonCalls.blockChat(currentChatId);
                    } else {
                        FirebaseCommonCalls.unblockChat(currentChatId);
                    }
                }
                return true;
            default:
                return false;
        }
    }

}
