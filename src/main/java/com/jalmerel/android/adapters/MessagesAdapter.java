/*
 * Binds a caller-owned list of chat messages to rows whose side and content depend on each
 * message. getView reuses convertView and compares the sender in the MessageMeta with CUID to pick
 * right or left gravity. It then shows either the post thumbnail or the text and hides the other.
 * Every entry needs a MessageMeta as metadata and a FirePost or TextMessage as data.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.MessageMeta;
import com.sybedex.core.api.Models.TextMessage;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * Messages of one chat (TextMessage or FirePost, each with its MessageMeta): the text, or the
 * post's thumbnail in message_post_wrapper. The current user's messages sit on the right, the
 * friend's on the left.
 */
public class MessagesAdapter extends BaseAdapter {
    private final ArrayList<ItemWrapper> messages;
    private String CUID;
    private LayoutInflater inflater;

    public MessagesAdapter(Context context, ArrayList<ItemWrapper> messages, String CUID) {
        this.messages = messages;
        this.CUID = CUID;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_row, parent, false);
        }
        ItemWrapper message = messages.get(position);
        // The side comes from the sender, not the recipient: a message whose messageFrom equals
        // CUID is the current user's and goes right; the row's root view must be a LinearLayout
        // for the cast below.
        boolean ownMessage = ((MessageMeta) message.getMetaData()).getMessageFrom().equals(CUID);
        ((LinearLayout) convertView).setGravity(ownMessage ? Gravity.RIGHT : Gravity.LEFT);

        TextView text = convertView.findViewById(R.id.message_text);
        View postWrapper = convertView.findViewById(R.id.message_post_wrapper);
        // Both branches set both visibilities because a recycled row may come from the other kind;
        // a text row reused for a post would otherwise keep its text showing over the thumbnail.
        if (message.getData() instanceof FirePost) {
            text.setVisibility(View.GONE);
            postWrapper.setVisibility(View.VISIBLE);
            GlideUtil.loadImageWithURL((ImageView) convertView.findViewById(R.id.message_post_thumb),
                    ((FirePost) message.getData()).getThumb_url());
        } else {
            postWrapper.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            // Any data that is not a FirePost is treated as a TextMessage, so any other type
            // throws ClassCastException here.
            text.setText(((TextMessage) message.getData()).getText());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
