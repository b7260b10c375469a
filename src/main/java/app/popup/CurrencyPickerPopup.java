/*
 * Shows a full-screen list of currency strings centred over an anchor view and passes the tapped
 * row's index to the running HuilvJisuanqiAct instance. The constructor inflates the layout, makes
 * a tap on the root container close the window and installs CurrencyAdapter over the shared
 * currencies array. setSelected records the string whose row gets a check image, and toggleCenter
 * shows or hides the window. The adapter reads currencies and selected only while it binds rows,
 * so setSelected should be called before the list is displayed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmevia.www.HuilvJisuanqiAct;
import com.selmevia.www.R;

public class CurrencyPickerPopup extends PopupWindow implements View.OnClickListener{

    /**
     * Backs the list, and onItemClick's position indexes into it; a null array shows an empty
     * list.
     */
    public String[] currencies;
    public Context context;
    /**
     * Compared with equals against each row's text to decide which single row shows the check
     * image.
     */
    public String selected = "";
    public LinearLayout root;

    public CurrencyPickerPopup(Context context, String[] currencies){
        super(context);
        this.context = context;
        this.currencies = currencies;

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

        root = (LinearLayout) menuView.findViewById(R.id.ll_root);
        // A tap on the root container, outside the list rows, goes to onClick and closes the
        // popup.
        root.setOnClickListener((android.view.View.OnClickListener) this);

        TextView titleText = (TextView) menuView.findViewById(R.id.tv_title);
        titleText.setText("请选择币种");

        ListView listView = (ListView) menuView.findViewById(R.id.listview);
        listView.setSelector(new ColorDrawable(0));
        CurrencyAdapter currencyAdapter = new CurrencyAdapter();
        listView.setAdapter(currencyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first, and then only the index is reported, so the receiver has
                // to map it to a currency from an array in the same order as the one given here.
                dismiss();
                // A static reference; when it is null the pick is dropped with no feedback.
                HuilvJisuanqiAct instance = HuilvJisuanqiAct.instance;
                if( instance != null ){
                    instance.onCurrencyPicked(position);
                }
            }
        });
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Centres the popup in the anchor's window when it is hidden and hides it otherwise, so
     * repeated calls alternate between the two.
     */
    public void toggleCenter(View anchor){
        if(!isShowing()){
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }else{
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the root id has a branch; clicks from any other view do nothing.
        switch (view.getId()){
            case R.id.ll_root:{
                dismiss();
            }
        }
    }

    public void setSelected(String s){
        selected = s;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        
    }

    /**
     * Binds each currency string to a row and toggles the check image for the row whose text
     * equals selected.
     */
    public class CurrencyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if( currencies!=null ){
                return currencies.length;
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if( currencies!=null ){
                // There is no bounds check, so i must lie in 0 to length-1.
                return currencies[i];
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
            // Reuses the convertView the ListView offers and inflates a new row only when none is
            // given.
            if (view == null) {
                view = View.inflate(context, R.layout.huilv_bizhong_item, null);
            }

            TextView titleText = (TextView)view.findViewById(R.id.tv_bizhong);
            String text = currencies[i];
            titleText.setText(text);
            
            ImageView chooseImg = (ImageView)view.findViewById(R.id.img_choose);
            // Visibility is set in both branches because recycled rows keep their earlier state; a
            // row reused from the selected currency would otherwise still show the check.
            if( text.equals(selected) ){
                chooseImg.setVisibility(View.VISIBLE);
            }else{
                chooseImg.setVisibility(View.GONE);
            }
            
            return view;
        }
    }
}
