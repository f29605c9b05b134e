/*
 * Binds a caller-owned list of ChatWrapper entries to chat rows. getView reuses convertView when
 * one is given. It reads the chat's last MessageMeta for the bold state and the timestamp, and the
 * last message data for the preview text. The list is held by reference, so the caller changes it
 * and then calls notifyDataSetChanged.
 */
package com.jalmerel.android.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.ChatWrapper;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.MessageMeta;
import com.sybedex.core.api.Models.TextMessage;
import com.sybedex.core.utils.GlideUtil;
import com.sybedex.core.utils.Utils;

import java.util.ArrayList;

/**
 * One row per chat of the caller's list: the friend's picture and name, the last message and how
 * long ago it came. The name is bold while the last message to the current user is unread.
 */
public class FireChatsAdapter extends BaseAdapter {
    private Activity context;
    private final ArrayList<ChatWrapper> chats;
    /**
     * Id of the current user, compared with each chat's last recipient to decide whether the name
     * is bold.
     */
    private String CUID;

    public FireChatsAdapter(Activity context, ArrayList<ChatWrapper> chats, String CUID) {
        this.context = context;
        this.chats = chats;
        this.CUID = CUID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.fire_chat_row, parent, false);
        }
        ChatWrapper chat = chats.get(position);
        MessageMeta meta = chat.getLastMessageMeta();

        TextView name = convertView.findViewById(R.id.chat_row_name);
        name.setText(chat.getUserMinimalData().getUserName());
        // Bold only when both hold: the last message went to CUID and it is still unread; a
        // message the current user sent stays normal even if the friend has not read it.
        name.setTypeface(null, meta.getMessageTo().equals(CUID) && !meta.isReadStatus() ? Typeface.BOLD : Typeface.NORMAL);
        GlideUtil.loadProfileIconWithURL((ImageView) convertView.findViewById(R.id.chat_row_image),
                chat.getUserMinimalData().getSignedUrlThumb());

        // The last message data is null for message types other than text and post.
        ItemWrapper lastMessage = chat.getLastMessageData();
        Object data = lastMessage != null ? lastMessage.getData() : null;
        // The empty default also clears a recycled row whose last message is neither text nor a
        // post, so it never shows the previous chat's preview.
        String text = "";
        if (data instanceof TextMessage) {
            text = ((TextMessage) data).getText();
        } else if (data instanceof FirePost) {
            text = "Post";
        }
        ((TextView) convertView.findViewById(R.id.chat_row_last_message)).setText(text);
        ((TextView) convertView.findViewById(R.id.chat_row_time)).setText(Utils.getCustomTimeElapsedThin((Long) meta.getTimestamp()));
        return convertView;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not a chat, and changes when
        // the list is reordered.
        return position;
    }
}
