/*
 * Shows job ads from a list of AdItem3, one row each, with title, contact, remark and owner id.
 * getView keeps a view holder in the row's tag, so the four TextView lookups run only when a row
 * is first inflated. Titles are parsed as HTML. An empty telephone is replaced by a fixed label
 * that means contact by email.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.AdItem3;
import util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("DefaultLocale")
public class JobListAdapter extends BaseAdapter {
    public Context context;
    public List<AdItem3> jobs;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    public boolean flagged = true;
    public boolean emailMode = false;

    public JobListAdapter(Context context, List<AdItem3> jobs) {
        // Passes the formatter through AppUtils.withVancouverTimeZone and keeps the formatter it
        // returns.
        this.dateFormat = AppUtils.withVancouverTimeZone(dateFormat);
        this.emailMode = false;
        this.jobs = jobs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @SuppressLint({ "NewApi", "CutPasteId" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdItem3 job = jobs.get(position);
        JobViewHolder viewHolder = null;
        // Only new rows are inflated and wired. Recycled rows bring their holder back through the
        // tag.
        if (convertView == null) {
            viewHolder = new JobViewHolder();
            convertView = View.inflate(context,
                    R.layout.jobs_home_list_item, null);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.telText = (TextView) convertView
                    .findViewById(R.id.tv_tel);
            viewHolder.classText = (TextView) convertView
                    .findViewById(R.id.tv_class);
            viewHolder.addressText = (TextView) convertView
                    .findViewById(R.id.tv_address);
            // Keeping the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JobViewHolder) convertView.getTag();
        }
        String value = job.getTitle();
        // Html.fromHtml turns tags and entities in the title into styled text, not literal
        // characters.
        viewHolder.titleText.setText(Html.fromHtml(value));
        value = job.getTelephone();
        // getTelephone must not return null, because equals is called on its result. An empty
        // string shows the email-contact label.
        if(value.equals("")){
            viewHolder.telText.setText("邮件联系");
        }else{
            viewHolder.telText.setText(value);
        }
        value = job.getRemark();
        viewHolder.classText.setText(value);
        
        value = job.getOwnerId();
        // The owner id goes into the TextView that holds the address.
        viewHolder.addressText.setText(value);

        return convertView;
    }

    /**
     * Only stores the flag. Rows already shown are not rebound.
     */
    public void setEmailMode(boolean emailMode) {
        this.emailMode = emailMode;
    }


    /**
     * Caches the four TextViews of one row so each bind can reach them without looking them up
     * again.
     */
    public class JobViewHolder {
        public TextView titleText;
        public TextView telText;
        public TextView classText;
        public TextView addressText;
    }

}
