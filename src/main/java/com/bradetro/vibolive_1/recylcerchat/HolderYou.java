/*
 * Holds the views of a received-message row, found once by id in the constructor so that each bind
 * reuses them. getImageChat returns the SimpleDraweeView as a plain ImageView, so callers can use
 * only ImageView methods on it.
 */
package com.bradetro.vibolive_1.recylcerchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.R;

public class HolderYou extends RecyclerView.ViewHolder {

    private TextView chatText;
    private SimpleDraweeView imageChat;
    private TextView time;

    public HolderYou(View itemView) {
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

    public ImageView getImageChat() {
        return imageChat;
    }

    public void setImageChat(SimpleDraweeView imageChat) {
        this.imageChat = imageChat;
    }
}
