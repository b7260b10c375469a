/*
 * Inflates the same full-screen list layout as CurrencyPickerPopup and uses it to choose either a
 * forum section or a theme class, depending on the mode given to bindData. bindData sets the
 * title, swaps in the displayed options and the matching labels array, and asks the adapter to
 * refresh. A tapped row closes the popup and sends the label at that position back through
 * selectForum or selectTypeId. options fills the rows while labels supplies the result, so the two
 * arrays must line up index by index.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.PostForumAct;
import com.selmevia.www.R;

/**
 * Full-screen list for picking a forum section or a theme class. The choice goes to
 * PostForumAct.instance.
 */
public class ThemePickerPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Texts shown in the rows; its length sets the number of rows.
     */
    public String[] options;
    /**
     * Values handed back on selection, read at the tapped position, so it needs at least as many
     * entries as options.
     */
    public String[] labels;
    public Context context;
    public TextView titleView;
    public ListView listView;
    /**
     * Created when the field is initialised, before the constructor body runs, so the list can
     * take it straight away; it reads options only while binding rows.
     */
    public OptionAdapter adapter = new OptionAdapter();
    /**
     * Decides which PostForumAct method gets the selection; a mode that matches neither key leaves
     * the title as it was, and taps then only close the popup.
     */
    public String mode = KEY_THEME;
    public static final String KEY_THEME = "theme";
    public static final String KEY_THEME_CLASS = "theme_class";

    public ThemePickerPopup(Context context){
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = inflater.inflate(R.layout.popupwindow_choose_area, null);
        //设置视图
        setContentView(menuView);
        //设置宽高度，填充父窗体
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置透明背景
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00));
        
        listView = (ListView) menuView.findViewById(R.id.listview);
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                String selectedLabel = labels[position];
                if( mode.equals(KEY_THEME) ) {
                    PostForumAct instance = PostForumAct.instance;
                    if (instance != null) {
                        // Section picks send an empty second argument.
                        instance.selectForum(selectedLabel, "");
                    }
                }else if( mode.equals(KEY_THEME_CLASS)){
                    PostForumAct instance = PostForumAct.instance;
                    if( instance!=null ){
                        instance.selectTypeId(selectedLabel);
                    }
                }
            }
        });
        titleView = (TextView)menuView.findViewById(R.id.tv_title);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Must run before the popup is shown, since options starts null and the list is empty until
     * then. For example, bindData(KEY_THEME_CLASS, opts, labels) sets the theme-class title and
     * sends taps to selectTypeId.
     */
    public void bindData(String mode, String[] options, String[] labels){
        this.mode = mode;
        if( mode.equals(KEY_THEME) ){
            titleView.setText("请选择版块");
        }else if(mode.equals(KEY_THEME_CLASS)){
            titleView.setText("请选择主题分类");
        }
        this.options = options;
        this.labels = labels;
        adapter.notifyDataSetChanged();
        // The list height is reset to WRAP_CONTENT, so it follows the number of rows instead of a
        // fixed layout height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        listView.setLayoutParams(params);
    }

    public void toggleCenter(View anchor){
        if(!isShowing()){
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }else{
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:{
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        
    }

    /**
     * Plain text-row adapter; unlike the currency picker, it shows no selection mark.
     */
    public class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if( options!=null ){
                return options.length;
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if( options!=null ){
                return options[i];
            }else{
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when one is offered and inflates a new one only otherwise.
            if (view == null) {
                view = View.inflate(context, R.layout.spinner_area_item, null);
            }

            TextView titleText = (TextView)view.findViewById(R.id.tv_area);
            String text = options[i];
            titleText.setText(text);

            return view;
        }
    }
}
