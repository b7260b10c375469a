/*
 * Feeds a home-screen grid from parallel arrays, showing titles[pos] as each cell's label and
 * iconResIds[pos] as its image background. Cells are recycled through a ViewHolder stored in the
 * row view's tag. Blank titles produce an invisible cell that still holds its grid slot.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import util.AppUtils;

import com.selmevia.www.R;

public class HomeGridAdapter2 extends BaseAdapter
{
    public LayoutInflater inflater;
	public Context context;
    public String[] titles;
    public String[] descriptions;
    public int[] iconResIds;

    public HomeGridAdapter2(Context context, String[] titles, String[] descriptions, int[] iconResIds)
    {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = titles;
        this.descriptions = descriptions;
        this.iconResIds = iconResIds;
	}

    @Override
    public int getCount() {
        // The count follows titles only, so iconResIds needs at least as many entries, or getView
        // throws ArrayIndexOutOfBoundsException for a non-blank title.
        return titles.length;
    }

    @Override
    public Object getItem(int item) {
        // Returns the position itself, boxed as an Integer, rather than the title at that
        // position.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
	{
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder then saves the two
        // findViewById lookups for every later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.secondhand_home_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
      } else {
          viewHolder = (ViewHolder)convertView.getTag();
      }

        String text = this.titles[pos];
	    if (AppUtils.isNotBlank(text)) {
            // A title containing "全部" anywhere is shown as the fixed label "全部娱乐", and one
            // containing "足疗按摩" is cut down to exactly that text; any other title is shown
            // unchanged.
            if (text.indexOf("全部") != -1) {
                text = "全部娱乐";
            } else if (text.indexOf("足疗按摩") != -1) {
                text = "足疗按摩";
		    }
            viewHolder.titleView.setText(text);
            int resId = this.iconResIds[pos];
            viewHolder.imageView.setBackgroundResource(resId);
            // Visibility is reset here because a recycled view may have been hidden by an earlier
            // blank title.
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space in the grid.
            viewHolder.titleView.setVisibility(View.INVISIBLE);
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
	}

    public class ViewHolder {
        public TextView titleView;
        public ImageView imageView;
    }
}
