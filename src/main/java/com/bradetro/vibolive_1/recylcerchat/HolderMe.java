/*
 * Holds the views of an own-message chat row. The constructor looks up the text view and the
 * SimpleDraweeView by id once, and the adapter reads them through the getters on every bind
 * instead of searching the layout again.
 */
package com.bradetro.vibolive_1.recylcerchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;

public class HolderMe extends RecyclerView.ViewHolder {

    private TextView chatText;
    private SimpleDraweeView imageChat;
    private TextView time;

    public HolderMe(View itemView) {
        super(itemView);
        chatText = itemView.findViewById(R.id.tv_chat_text);
        imageChat = itemView.findViewById(R.id.iv_message);
    }

    public TextView getChatText() {
        return chatText;
    }

    public void setChatText(TextView chatText) {
        this.chatText = chatText;
    }

    public SimpleDraweeView getImageChat() {
        return imageChat;
    }

    public void setImageChat(SimpleDraweeView imageChat) {
        this.imageChat = imageChat;
    }
}
