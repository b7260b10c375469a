/*
 * Shows a conversation in which each row is either an incoming message on the left or an outgoing
 * one on the right with a status label. For outgoing rows the label reads 重试 when sending failed,
 * 已读 when read is "1", and 未读 otherwise. Tapping a 重试 label gives the item a fresh id and
 * timestamp, marks it sent and unread, and sends it as JSON through the shared SocketManager
 * instance.
 */
package com.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.entitynew.ChatContentItem;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import socket.ApiConfig;
import socket.SocketManager;

public class ChatItemAdapter extends RecyclerView.Adapter<ChatItemAdapter.MessageViewHolder>  {
    public List<ChatContentItem> messages;
    public BaseActivity activity;
    public String chatToken;
    /**
     * This format produces both the time stored on a resent message and its JSON time field.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ChatItemAdapter(BaseActivity act, ArrayList<ChatContentItem> messages, String chatToken){
        this.activity = act;
        this.messages = messages;
        this.chatToken = chatToken;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.chat_item_layout, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        final ChatContentItem item = messages.get(position);
        final String msg = item.getMsg();
        boolean isleft = item.isLeft();
        boolean sendSuccess = item.isSendSuccess();
        // Both branches set the visibility of both sides, so a recycled row never keeps the side
        // of its previous message.
        if(isleft){
            holder.leftText.setVisibility(View.VISIBLE);
            MessageViewHolder.rightContainerOf(holder).setVisibility(View.GONE);
            holder.leftText.setText(msg);
        }else{
            holder.leftText.setVisibility(View.GONE);
            MessageViewHolder.rightContainerOf(holder).setVisibility(View.VISIBLE);
            holder.rightText.setText(msg);
            final String read = item.getRead();// 0 : unread  ; 1: read
            // A failed send takes priority over read state, so the label shows retry whatever read
            // holds.
            if(!sendSuccess){
                MessageViewHolder.statusOf(holder).setText("重试");
                MessageViewHolder.statusOf(holder).setTextColor(Color.RED);
            }else{
                // Null, blank or any value other than "1" is treated as unread.
                if(AppUtils.isNotBlank(read)){
                    if(read.equals("1")){
                        MessageViewHolder.statusOf(holder).setText("已读");
                        MessageViewHolder.statusOf(holder).setTextColor(0xff333333);
                    }else{
                        MessageViewHolder.statusOf(holder).setText("未读");
                        MessageViewHolder.statusOf(holder).setTextColor(Color.RED);
                    }
                }else{
                    MessageViewHolder.statusOf(holder).setText("未读");
                    MessageViewHolder.statusOf(holder).setTextColor(Color.RED);
                }
            }

            MessageViewHolder.statusOf(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity.isLoggedIn())
                    {
                        // The decision reads the label's current text. Retry works only while the
                        // row still shows 重试; after one tap the label reads 未读 and further taps do
                        // nothing.
                        final String status = MessageViewHolder.statusOf(holder).getText().toString();
                        if(AppUtils.isNotBlank(status))
                        {
                            if(status.equals("重试"))
                            {
                                // The item is updated before the send, so a rebind shows it as
                                // sent and unread. No delivery result is checked here.
                                item.setSendSuccess(true);
                                item.setRead("0");
                                MessageViewHolder.statusOf(holder).setText("未读");
                                MessageViewHolder.statusOf(holder).setTextColor(Color.RED);
                                JSONObject jsonObject = new JSONObject();
                                String chatToken1 = chatToken;
                                // One millisecond reading gives both the id text and the formatted
                                // time, so the two always describe the same instant.
                                long now2 = System.currentTimeMillis();
                                String time = timeFormat.format(now2);
                                String id = now2 + "";
                                item.setId(id);
                                item.setTime(time);
                                try {
                                    jsonObject.put("chatToken",chatToken1);
                                    jsonObject.put("msg", item.getMsg());
                                    jsonObject.put("id", id);
                                    jsonObject.put("fromUid",item.getFromUid());
                                    jsonObject.put("toUid",item.getToUid());
                                    jsonObject.put("time", time);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String jsonStr = jsonObject.toString();
                                // getInstance returns the socket manager as an ApiConfig, and send
                                // receives the serialized JSON text.
                                ApiConfig socketManager = SocketManager.getInstance();
                                socketManager.send(jsonStr);
                            }
                        }
                    }else{
                        activity.showNoNetworkTip();
                    }


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void onItemSelected(String url, int type){

    }

    /**
     * Finds both text sides, the right-side container and the status label once for each row view.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder{
        public TextView leftText;
        public TextView rightText;
        public TextView statusView;
        public LinearLayout rightContainer;
        public MessageViewHolder(View v) {
            super(v);
            leftText = v.findViewById(R.id.leftTv);
            rightText = v.findViewById(R.id.rightTv);
            rightContainer = v.findViewById(R.id.ll_right);
            statusView = v.findViewById(R.id.tv_status);
        }

        public static LinearLayout rightContainerOf(MessageViewHolder holder){
            return holder.rightContainer;
        }

        public static TextView statusOf(MessageViewHolder holder){
            return holder.statusView;
        }
    }
}
