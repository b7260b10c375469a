/*
 * Lists chat contacts with nickname, online status and latest message, opens a chat screen when a
 * row is tapped, and deletes a contact through a confirm dialog followed by an HTTP POST. The
 * deleting flag is shared by the dialog, the request and the result callbacks. confirmDelete
 * raises it while the dialog is up, each dialog exit clears it, requestDelete raises it again for
 * the network call, and each callback branch clears it. A forced auto-login response hands control
 * to a Handler whose what-2 case replays requestDelete with the same uid and position.
 */
package com.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.entitynew.ChatContentItem;
import com.entitynew.ChatFriendItem;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.LoginAct;
import com.selmevia.www.R;
import com.selmevia.www.TestSocketChat;

import app.dialog.ConfirmDialog;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatFriendItemAdapter extends RecyclerView.Adapter<ChatFriendItemAdapter.FriendViewHolder> {
    /**
     * The list is shared with the caller, and a successful delete removes entries from it
     * directly.
     */
    public List<ChatFriendItem> friends;
    public BaseActivity activity;
    public PrefsStore prefs;
    public String fromUid;
    public String token;
    public String currentUser;
    // 删除请求或确认框进行中时为 true，防止重复删除
    public boolean deleting = false;
    public ChatFriendItemAdapter(BaseActivity act, ArrayList<ChatFriendItem> friends, String fromuid, String currentuser, String token){
        this.activity = act;
        this.friends = friends;
        this.fromUid = fromuid;
        this.token = token;
        this.currentUser = currentuser;
        // The forced re-login branch uses this store to clear the saved login keys.
        prefs = new PrefsStore(activity);
    }
    @Override
    public ChatFriendItemAdapter.FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.chat_friend_item_layout, parent, false);
        return new FriendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {

        ChatFriendItem cfi = friends.get(position);
        final String nickname = cfi.getNickname();
        final String chatToken = cfi.getChatToken();
        final String uid = cfi.getUid();
        final String online = cfi.getOnline();
        ChatContentItem msg = cfi.getMsg();

        // Nicknames are rendered as HTML, so any markup in them is displayed formatted rather than
        // as raw text.
        FriendViewHolder.nameOf(holder).setText(Html.fromHtml(nickname));
        // Only the exact string "1" means online. Null, blank or any other value shows offline.
        if(AppUtils.isNotBlank(online)){
            if(online.equals("1")){//在线
                FriendViewHolder.statusOf(holder).setText("在线");
            }else{//离线
                FriendViewHolder.statusOf(holder).setText("离线");
            }
        }else{//离线
            FriendViewHolder.statusOf(holder).setText("离线");
        }
        String msgContent = "";
        String time = "";
        // A friend with no last message keeps both strings empty, which hides the message and time
        // views below.
        if(msg != null){
            msgContent = msg.getMsg();
            time = msg.getTime();
        }
        // Setting GONE when the text is blank also resets a recycled row that showed a message
        // before.
        if(AppUtils.isNotBlank(msgContent)){
            FriendViewHolder.msgOf(holder).setText(msgContent);
            FriendViewHolder.msgOf(holder).setVisibility(View.VISIBLE);
        }else{
            FriendViewHolder.msgOf(holder).setVisibility(View.GONE);
        }
        if(AppUtils.isNotBlank(time)){
            FriendViewHolder.timeOf(holder).setText(time);
            FriendViewHolder.timeOf(holder).setVisibility(View.VISIBLE);
        }else{
            FriendViewHolder.timeOf(holder).setVisibility(View.GONE);
        }


        // Listeners are attached again on every bind, so the captured nickname, token and uid
        // match the friend now in this row.
        FriendViewHolder.rootOf(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,TestSocketChat.class);
                intent.putExtra("currentuser",currentUser);
                intent.putExtra("username",nickname);
                intent.putExtra("chattoken",chatToken);
                intent.putExtra("fromuid",fromUid);
                intent.putExtra("touid",uid);
                intent.putExtra("token",token);
                intent.putExtra("online", online);
                activity.startActivity(intent);
            }
        });

        /**
         * 删除联系人
         */
        FriendViewHolder.deleteOf(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; it is not read again at click time.
                confirmDelete(position);
            }
        });
    }

    public void confirmDelete(final int position){
        // When the user is not logged in, the no-network tip is shown instead of the dialog.
        if(!activity.isLoggedIn()){
            activity.showNoNetworkTip();
            return;
        }
        // While a dialog or a request is in progress, further delete taps are ignored.
        if(deleting){
            return;
        }
        final String uid = friends.get(position).getUid();
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("您确定要删除联系人吗？");
        dialog.setPositiveButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag must be cleared before the call, because requestDelete returns at once
                // while deleting is true and the delete would never be sent.
                deleting = false;
                requestDelete(uid, position);
            }
        });
        dialog.setNegativeButton("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = false;
            }
        });

        // A back press or an outside touch cancels the dialog without using either button, so the
        // flag is cleared here too.
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleting = false;
            }
        });

        // Set last, so the flag stays true until one of the three exits above clears it.
        deleting = true;
    }

    /**
     * 删除联系人，入参 toUid 为好友的 UID
     */
    public void requestDelete(String uid, int position){
        // Blocks a second request that overlaps this one. The confirm button clears the flag just
        // before it calls this method.
        if(deleting){
            return;
        }
        deleting = true;
        // Every callback branch dismisses this loading indicator.
        activity.showLoading2("删除中...");
        final HashMap<String, String> params = new HashMap<>();
        params.put("toUid",uid);
        // The session token goes in the query string, and the friend's uid goes in the POST body
        // as toUid.
        String url = "https://api.example:7557/?action=delChatMember&token=" + token;
        HttpHelper.postToUrl(activity, url, params, 0,
                new DeleteCallback(this, position, uid));
    }

    /**
     * Holds the position and uid of the row being deleted. The success branch uses them to drop
     * that entry, and the auto-login retry uses them to resend the same request.
     */
    public class DeleteCallback implements ResultCallback {
        final int position;
        final String uid;
        final ChatFriendItemAdapter adapter;

        public DeleteCallback(ChatFriendItemAdapter adapter, int position, String uid){
            this.adapter = adapter;
            this.position = position;
            this.uid = uid;
        }

        @Override
        public void handleErrorStr(String errStr) {
            if(activity == null) return;
            activity.dismissLoading();
            deleting = false;
            // "forceRelogin" clears the stored login keys, opens the login screen and finishes
            // this activity.
            if(errStr.equals("forceRelogin")){
                prefs.put("loginautokey", "");
                prefs.put("uid", "");
                prefs.put("user_name", "");
                prefs.put("userSessionID", "");
                activity.startActivity(new Intent(activity, LoginAct.class));
                activity.finish();
            }else if(errStr.equals("forceloginauto")){
                // The flag stays raised while auto-login runs, so no new delete can start. The
                // handler clears it.
                deleting = true;
                prefs.put("userSessionID", "");
                AppUtils.autoLogin(activity, new DeleteHandler(this));
            }else{
                activity.showToast(errStr);
            }
        }

        @Override
        public void handleOkResult(JSONObject result) {
            if(activity == null) return;
            activity.dismissLoading();
            deleting = false;
            activity.showToast("删除成功");
            // Removes the entry by its stored position. For example, deleting row 2 of 5 moves the
            // former rows 3 and 4 to 2 and 3, and notifyDataSetChanged rebinds every row so their
            // captured positions are updated.
            friends.remove(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void handleTimeOut() {
            if(activity == null) return;
            activity.dismissLoading();
            deleting = false;
            activity.showToast("请求超时，请检查网络后再试");
        }

        @Override
        public void handleUnknowResult(String v) {
            if(activity == null) return;
            activity.dismissLoading();
            deleting = false;
            activity.showToast(v);
        }

        /**
         * Receives the auto-login result as a Message. Cases 0 and 3 show the errorStr string from
         * the bundle, case 1 reports a timeout, and case 2 resends the delete.
         */
        public class DeleteHandler extends Handler{
            final DeleteCallback callback;
            public DeleteHandler(DeleteCallback callback){
                this.callback = callback;
            }
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        deleting = false;
                        callback.adapter.activity.showToast(msg.getData().getString("errorStr"));
                        break;
                    case 1:
                        deleting = false;
                        adapter.activity.showToast("请求超时，请检查网络后重试");
                        break;
                    case 2:
                        deleting = false;
                        // The flag is cleared just before the retry, because requestDelete returns
                        // early while the flag is true.
                        adapter.requestDelete(callback.uid, callback.position);
                        break;
                    case 3:
                        deleting = false;
                        adapter.activity.showToast(msg.getData().getString("errorStr"));
                        break;
                }
            }
        }
    }




    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so removals made in the success callback
        // appear once the adapter is notified.
        return friends.size();
    }

    /**
     * Looks up the row's child views once when the holder is created. The static accessors return
     * them for binding.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView statusView;
        public TextView msgView;
        public TextView timeView;
        public View rootView;
        public TextView deleteView;
        public FriendViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_name);
            msgView = itemView.findViewById(R.id.tv_msg);
            timeView = itemView.findViewById(R.id.tv_time);
            statusView = itemView.findViewById(R.id.tv_status);
            deleteView = itemView.findViewById(R.id.tv_delete);
        }

        public static TextView nameOf(FriendViewHolder holder){
            return holder.nameView;
        }

        public  static TextView statusOf(FriendViewHolder holder){
            return holder.statusView;
        }
        public static  TextView msgOf(FriendViewHolder holder){
            return holder.msgView;
        }

        public static TextView timeOf(FriendViewHolder holder){
            return holder.timeView;
        }

        public static View rootOf(FriendViewHolder holder){
            return holder.rootView;
        }

        public static TextView deleteOf(FriendViewHolder holder){
            return holder.deleteView;
        }
    }
}
