/*
 * Shows a full-screen list of option strings under a title chosen by a choice type, and forwards
 * the tapped row index to a forum page reached through a static reference. The constructor
 * inflates the layout, sets the title, binds OptionAdapter over the options array and installs the
 * item listener; toggle centers the window over the parent. The type decides both the title and
 * the receiver. The two "kantie" types open a digest list and the two "paixu" types change the
 * sort order, on either the new-posts page or the forum list page. Tapping the root backdrop
 * dismisses it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.ForumHome;
import com.selmevia.www.ForumList;
import com.selmevia.www.R;

public class ForumSortPopup extends PopupWindow implements OnClickListener {

    public Context context;
    /**
     * Row labels in list order. Only the row position reaches the receiving page, not the string,
     * so the caller's order must match the indexes that page expects.
     */
    public String[] options;

    public LinearLayout rootLayout;
    
    public String choiceType;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public ForumSortPopup(Context context, String[] options, String type) {
        super(context);

        this.context = context;
        this.options = options;
        
        this.choiceType = type;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_forum_home_list_choose_kantie_paixu, null);
        this.setContentView(view);
        // Filling the screen lets the root layout act as a backdrop whose click closes the popup.
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(this);

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        
        // Any other type keeps the layout's default title, and item taps then only dismiss.
        if(choiceType.equals("kantie_xintie") || choiceType.equals("kantie_bankuai")){
            titleText.setText("请选择帖子类型");
        }
        else if(choiceType.equals("paixu_xintie") || choiceType.equals("paixu_bankuai")){
            titleText.setText("请选择排序方式");
        }

        OptionAdapter adapter = new OptionAdapter();

        ListView listview = (ListView) view.findViewById(R.id.listview);
        
        // A transparent selector hides the pressed highlight on rows.
        listview.setSelector(new ColorDrawable(0));
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The popup closes before forwarding, so it disappears even when the receiving
                // page is gone.
                ForumSortPopup.this.dismiss();

                if(choiceType.equals("kantie_xintie")){
                    // The static page reference is null when that page is not alive, and the tap
                    // is then dropped. For example, tapping the second row with type
                    // "paixu_xintie" calls setSortOrder(1).
                    if (ForumHome.newPostsPage != null) {
                        ForumHome.newPostsPage.openDigestList(position);
                    }
                }
                else if(choiceType.equals("paixu_xintie")){
                    if (ForumHome.newPostsPage != null) {
                        ForumHome.newPostsPage.setSortOrder(position);
                    }
                }
                else if(choiceType.equals("kantie_bankuai")){
                    if(ForumList.instance != null){
                        ForumList.instance.openDigestList(position);
                    }
                }
                else if(choiceType.equals("paixu_bankuai")){
                    
                    if(ForumList.instance != null){
                        ForumList.instance.changeSortOrder(position);
                    }
                    
                }
                
            }});

        this.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void toggle(View parent) {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
        
        case R.id.ll_root:
            ForumSortPopup.this.dismiss();
            break;
        
        }
        
    }

    /**
     * Reads the enclosing options array directly. A null array yields zero rows, so getView is
     * never asked for a position.
     */
    public class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            if (options != null)
                return options.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (options != null)
                return options[position];
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // Reuses the recycled row the list passes in and inflates only for new rows.
                view = View.inflate(context, R.layout.spinner_area_item, null);
            }

            TextView textview = (TextView) view.findViewById(R.id.tv_area);
            textview.setText(options[position]);

            return view;
        }

    }

}
