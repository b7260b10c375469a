/*
 * Shows a full-screen, focusable popup that lists two gender labels and reports the tapped row
 * index to the edit-profile screen. The constructor inflates the area-choice layout, sets a new
 * title, and binds an inner adapter that reads the shared genders array. A row tap dismisses the
 * popup and then calls onGenderSelected on the static EditMyInfo.instance, if one is set. Tapping
 * the root layout closes the popup without a choice, and toggle shows or hides it centred in the
 * window.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.EditMyInfo;
import com.selmevia.www.R;

public class GenderPicker extends PopupWindow implements OnClickListener {
    public Context context;
    /**
     * Row labels in display order. Positions 0 and 1 are the values passed to onGenderSelected, so
     * reordering this array changes what the reported index means.
     */
    public String[] genders;

    public GenderPicker(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow_choose_area, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置PopupWindow的宽、高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);// 设置PopupWindow可获得焦点
        setOutsideTouchable(true);// 设置PopupWindow外部可触摸
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_root);
        // The root fills the screen, so a tap on any area that the list and title do not consume
        // reaches onClick and dismisses the popup.
        rootLayout.setOnClickListener(this);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText("请选择性别");
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        // A zero-colour selector hides the list's pressed-row highlight.
        listView.setSelector(new ColorDrawable(0));
        genders = new String[]{"男", "女"};
        GenderAdapter adapter = new GenderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs first, so the popup is closed whatever the callback then does.
                GenderPicker.this.dismiss();

                // The static instance can be null; the selection is then dropped and the popup
                // simply closes.
                EditMyInfo editMyInfo = EditMyInfo.instance;
                if (editMyInfo != null) {
                    editMyInfo.onGenderSelected(position);
                }
            }
        });

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The popup is shown at Gravity.CENTER with zero offsets. Because it matches the parent in
     * both dimensions, the anchor view only supplies the window to attach to.
     */
    public void toggle(View view) {
        if (this.isShowing())
            this.dismiss();
        else
            this.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_root:
                this.dismiss();
                break;
            case R.id.tv_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Adapter over the outer genders array. getView reuses convertView when one is given and only
     * rebinds the text.
     */
    public class GenderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array yields zero rows, so getView is never asked for a position.
            if (genders != null)
                return genders.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            if (genders != null)
                return genders[position];
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.spinner_gender_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_area);
            tv_name.setText(genders[position]);
            return convertView;
        }

    }
}
