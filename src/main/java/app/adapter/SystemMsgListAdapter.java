/*
 * Lists system messages with a read-state icon, HTML content and a timestamp, and offers a guarded
 * delete confirmation. For messages from the current year, getView turns the stored "yyyy-MM-dd
 * HH:mm" string into a shorter label, using AppUtils.daysSince on the parsed time. confirmDelete
 * checks login first, then builds a ConfirmDialog whose accept button hands the record and row to
 * MySystemMsgList. dialogShowing is shared by all dialog callbacks, so no new dialog is built
 * while one is open.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.ConfirmDialog;
import app.model.MessageRef;
import util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import com.selmevia.www.MySystemMsgList;
import com.selmevia.www.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SystemMsgListAdapter extends BaseAdapter {

    public List<MessageRef> messages;
    public Context context;
    public ImageView statusIcon;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public boolean enabled = true;
    public boolean hidden = false;

    public boolean dialogShowing = false;

    public SystemMsgListAdapter(Context context,
                                List<MessageRef> messages) {
        // This formatter only supplies the current year, so the year comparison in getView follows
        // the AppUtils time zone.
        dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.hidden = false;
        this.messages = messages;
        this.context = context;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void confirmDelete(final MessageRef message, final int position) {
        if (!isLoggedIn()) {
            showLoginTip();
            return;
        }
        // The flag stays true from dialog creation until a button or a cancel clears it, which
        // blocks repeated dialogs.
        if (this.dialogShowing) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this.context);
        dialog.setMessage("确定删除该信息？");
        dialog.setPositiveButton("确定").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialogShowing = false;
                        ((MySystemMsgList) context).deleteMessage(message, position);
                    }
                });
        dialog.setNegativeButton("取消").setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialogShowing = false;
                    }
                });
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialogShowing = true;
    }

    public int getCount() {
        return this.messages.size();
    }

    public Object getItem(int position) {
        return this.messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"NewApi", "CutPasteId"})
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MessageRef message = this.messages.get(position);
        SystemMsgHolder viewHolder = null;
        if (view == null) {
            viewHolder = new SystemMsgHolder();
            view = View.inflate(this.context, R.layout.my_msg_system_item,
                    null);
            viewHolder.statusIcon = (ImageView) view
                    .findViewById(R.id.img_status);
            viewHolder.content = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SystemMsgHolder) view.getTag();
        }

        // Status "0" gets the unread icon; any other value, including empty, gets the read icon.
        // getStatus() must not be null.
        if (message.getStatus().equals("0"))
            viewHolder.statusIcon
                    .setBackgroundResource(R.drawable.my_msg_system_read_no);
        else {
            viewHolder.statusIcon
                    .setBackgroundResource(R.drawable.my_msg_system_read);
        }

        String time = message.getTime();
        String today = dateFormat.format(new Date());
        // Both strings start with a four-digit year, so characters 0 to 3 are compared; messages
        // from other years keep the full time string.
        int todayYear = Integer.parseInt(today.substring(0, 4));
        int msgYear = Integer.parseInt(time.substring(0, 4));
        if (todayYear == msgYear) {
            int daysago = 0;
            try {
                // The stored time has no seconds, so ":00" is appended to match parseDate's
                // pattern; a value ending in "14:05" becomes "14:05:00".
                daysago = AppUtils.daysSince(parseDate(time + ":" + "00"));
            } catch (ParseException e) {
                // On a parse failure daysago stays 0 and becomes 1 after the increment, so the
                // label takes the yesterday form.
                e.printStackTrace();
            }
            // After adding 1, a value of 0 shows only the "HH:mm" part from index 11. A value of 1
            // puts "昨天" (yesterday) before that part. Anything else shows "MM-dd HH:mm" from index
            // 5. For example, a daysSince result of -1 shows just the time.
            daysago = daysago + 1;
            if (daysago == 0)
                time = time.substring(11);
            else if (daysago == 1)
                time = "昨天" + time.substring(11);
            else
                time = time.substring(5);
        }
        viewHolder.time.setText(time);
        String newString = message.getContent();
        viewHolder.content.setText(Html.fromHtml(newString));
        return view;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds; a string that does not match
     * throws ParseException to the caller.
     */
    public long parseDate(String dt) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = formatter.parse(dt);
        return date.getTime();
    }

    public class SystemMsgHolder {
        public ImageView statusIcon;
        public TextView content;
        public TextView time;

        public SystemMsgHolder() {
        }
    }

    /**
     * Counts an empty string from NetworkUtils.checkNetwork as logged out and any other value as
     * logged in.
     */
    public boolean isLoggedIn() {
        final String userId = NetworkUtils.checkNetwork(context);
        boolean flag = true;
        if (userId.equals("")) {
            flag = false;
            return flag;
        }
        return flag;
    }

    public void showLoginTip() {
        ToastUtil.promptLogin(this.context);
    }
}
