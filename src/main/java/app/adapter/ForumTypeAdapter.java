/*
 * Binds two parallel string arrays, display titles and their ids, to adapter rows for picking a
 * forum type. Each row shows its title in a red resource color when its id equals selectedId, and
 * in a fixed dark color otherwise. The entry with id "-1" shows an icon instead of text, on a
 * cleared background. setSelectedId only stores the id, so rows change color the next time getView
 * runs.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

public class ForumTypeAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public String[] ids;
    public String[] titles;
    public Context context;
    /**
     * Starts as "0", so the row whose id is "0" is highlighted until setSelectedId is called.
     */
    public String selectedId = "0";


    public ForumTypeAdapter(Context context,String[] titles,String[] ids){
        this.context =  context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles= titles;
        this.ids= ids;
    }


    @Override
    public int getCount() {
        // The count comes from titles, so ids needs at least as many entries, or getView throws
        // for the extra positions.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        String id = ids[position];
        String title = titles[position];

        // A new row is inflated on every call and the passed-in view is not reused, so no colors
        // or visibility carry over between rows.
        view = inflater.inflate(R.layout.forum_all_type_item,null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        RelativeLayout rl_bg = (RelativeLayout)view.findViewById(R.id.rl_bg);

        if(selectedId.equals(id)){
            tv_title.setTextColor(context.getResources().getColor(R.color.info_type_text_red));
        }else{
            tv_title.setTextColor(0xFF1A1A1A);
        }


        ImageView img_shouqi = (ImageView)  view.findViewById(R.id.img_shouqi);


        // id "-1" marks the collapse entry
        if(id.equals("-1")){
            img_shouqi.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.INVISIBLE);
            rl_bg.setBackgroundColor(0);
        }else{
            img_shouqi.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            rl_bg.setBackgroundResource(R.drawable.bg_btn_all_news_type_gray);
        }


        return view;

    }

    public void setSelectedId(String id){
        this.selectedId= id;
    }
}
