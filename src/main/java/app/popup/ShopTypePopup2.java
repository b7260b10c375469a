/*
 * Shows a two-level category picker as a full-screen popup whose inner panel is two thirds of the
 * screen tall. The first list shows FilterOptions2.mainCategories from index 1 onward. Choosing
 * one loads the matching code and name groups, resets one "0"/"1" flag per subcategory, and slides
 * in a second panel where each tap toggles a flag. OK hands the parent code, parent name, both
 * subcategory arrays and the flags to PostShopActivity.updateCategoryText if at least one flag is
 * "1"; otherwise it shows a toast. The back row slides the second panel out, and toggle reopens
 * the picker on the first level.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config2.FilterOptions2;
import app.model.ListRecord;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.R;

public class ShopTypePopup2 extends PopupWindow implements OnClickListener {
	
	public ListRecord listRecord;
	
	public Context context;	
	public LinearLayout rootLayout;
	public ListView firstTypeList;
	
	/**
	 * 子分类
	 */
	public LinearLayout secondTypeLayout;
	public LinearLayout backFirstLayout;
	public LinearLayout backSecondLayout;
	public ListView secondTypeList;
	
	public TextView okButton;
	
	/**
	 * parentCode, parentName, secondTypeCodes, secondTypeNames and selectedFlags describe the main
	 * category currently opened; only a first-level tap sets them.
	 */
	public String parentCode;
	public String parentName;
	
	public String[] secondTypeCodes;
	public String[] secondTypeNames;
	
	/**
	 * selectedFlags[i] is "1" when the subcategory at secondTypeNames[i + 1] is chosen and "0"
	 * otherwise, so it is one shorter than the group arrays.
	 */
	public String[] selectedFlags;
	
	public ShopTypePopup2(final Activity context) {
		super(context);
		
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popupwindow_choose_shop_type_new, null);
		this.setContentView(view);
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		//设置弹出窗体可获得焦点
		this.setFocusable(true);
		this.setOutsideTouchable(true);	
		
		//实例化一个ColorDrawable颜色为透明  
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		//设置弹出窗体的背景  
		this.setBackgroundDrawable(dw);  
		
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		rootLayout.setOnClickListener(this);
		
		firstTypeList = (ListView) view.findViewById(R.id.listview);
		// A transparent selector hides the default press highlight on rows.
		firstTypeList.setSelector(new ColorDrawable(0));
		
		final ShopTypeAdapter adapter = new ShopTypeAdapter();
		firstTypeList.setAdapter(adapter);
		
		firstTypeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The +1 matches ShopTypeAdapter, which skips index 0 of the FilterOptions2
				// arrays; for example, row 0 reads mainCategories[1] and codeGroups[1].
				parentCode = FilterOptions2.mainCategoryCodes[position + 1];
				parentName = FilterOptions2.mainCategories[position + 1];
				secondTypeCodes = FilterOptions2.codeGroups[position + 1];
				secondTypeNames = FilterOptions2.nameGroups[position + 1];
				// One flag per row of the second list, which also skips entry 0. For example, a
				// code group of length 5 gives 4 flags, all starting at "0".
				selectedFlags = new String[secondTypeCodes.length - 1];
				
				int len = selectedFlags.length;
				for(int i = 0; i < len; i++){
					selectedFlags[i] = "0";
				}
				
				// A new adapter is built on every main-category tap, so the list reads the arrays
				// just loaded. The listener below is registered again and captures this adapter.
				final ShopSecondTypeAdapter secondAdapter = new ShopSecondTypeAdapter();
				secondTypeList.setAdapter(secondAdapter);
				
				secondTypeLayout.setVisibility(View.VISIBLE);
				
				final Animation slideIn=AnimationUtils.loadAnimation(context, R.anim.in_from_right);
				secondTypeLayout.startAnimation(slideIn);
				
				// secondTypeList is assigned later in the constructor, but this code runs only on
				// a user tap, after construction has finished.
				secondTypeList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// The list position indexes the flags directly, without +1, because both
						// skip entry 0 of the groups.
						if(selectedFlags[position].equals("0")){
							selectedFlags[position] = "1";
						}else{
							selectedFlags[position] = "0";
						}
						
						// Refreshing the adapter rebinds the rows so the chosen and unchosen icons
						// follow the flags.
						secondAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		//获取窗口高度
		Display display = context.getWindowManager().getDefaultDisplay();
		// Dividing by 3.0f makes the division floating-point before truncation; for example, a
		// display 1920 tall gives 1280.
		int height = (int)(display.getHeight() * 2 / 3.0f);
		
		RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
		// The cast requires rl_parent to sit inside a LinearLayout in the inflated layout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_parent.getLayoutParams();
		params.height = height;
		rl_parent.setLayoutParams(params);
		
		secondTypeLayout = (LinearLayout) view.findViewById(R.id.ll_second_type);
		
		backFirstLayout = (LinearLayout) view.findViewById(R.id.ll_back_first);
		backFirstLayout.setOnClickListener(this);
		
		backSecondLayout = (LinearLayout) view.findViewById(R.id.ll_back_second);
		backSecondLayout.setOnClickListener(this);
		
		okButton = (TextView) view.findViewById(R.id.tv_second_ok);
		okButton.setOnClickListener(this);
		
		secondTypeList = (ListView) view.findViewById(R.id.listview_second);
		secondTypeList.setSelector(new ColorDrawable(0));
		
		//解决pop-window挡住软键盘的输入问题
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 	
	}
	
	public void toggle(View anchor){
		if(this.isShowing()){
			this.dismiss();
		}else{
			// The popup is centered in the anchor's window. The second panel is then hidden so a
			// reopened popup starts on the first level. The parent fields and flags keep their old
			// values until another main category is tapped.
			this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			if(secondTypeLayout.getVisibility() == View.VISIBLE){
				secondTypeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){			
		case R.id.ll_root:
			dismiss();
			break;		
		case R.id.ll_back_first:
			dismiss();
			break;
		case R.id.ll_back_second:
			 final Animation slideOut = AnimationUtils.loadAnimation(this.context, R.anim.out_from_right);  
			 secondTypeLayout.startAnimation(slideOut);  
			 // The panel is set to GONE only when the slide-out finishes, so the animation stays
			 // visible until its end.
			 slideOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					secondTypeLayout.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.tv_second_ok:
			int len = 0;
			
			if(context instanceof PostShopActivity){
				// flag turns true at the first "1"; for example, {"0","1","0"} stops the loop at i
				// = 1.
				boolean flag = false;
				len = selectedFlags.length;
				for(int i = 0; i < len; i++){
					if(selectedFlags[i].equals("1")){
						flag = true;
						break;
					}
				}
				
				if(flag){
					((PostShopActivity)this.context).updateCategoryText(parentCode, parentName, secondTypeCodes, secondTypeNames, selectedFlags);
					dismiss();
				}else{
					((PostShopActivity)context).showToast("请选择子分类");
				}
			}else if(context instanceof PostShopActivity){
				boolean flag = false;
				len = selectedFlags.length;
				for(int i = 0; i < len; i++){
					if(selectedFlags[i].equals("1")){
						flag = true;
						break;
					}
				}
				
				if(flag){
					((PostShopActivity)this.context).updateCategoryText(parentCode, parentName, secondTypeCodes, secondTypeNames, selectedFlags);
					dismiss();
				}else{
					((PostShopActivity)context).showToast("请选择子分类");
				}
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	
	/**
	 * Lists the main categories after index 0; for example, mainCategories of length 6 gives 5
	 * rows.
	 */
	public class ShopTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return FilterOptions2.mainCategories.length - 1;
		}

		@Override
		public Object getItem(int position) {
			return FilterOptions2.mainCategories[position + 1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, and only the title text is rebound.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.post_shop_type_item, null);
			}
			
			TextView textview = (TextView) convertView.findViewById(R.id.tv_title);
			textview.setText(FilterOptions2.mainCategories[position + 1]);
			
			return convertView;
		}
	}
	
	public class ShopSecondTypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Before any main category has been chosen, secondTypeNames is null and the list has
			// no rows.
			if(secondTypeNames != null){
				return secondTypeNames.length - 1;
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(secondTypeNames != null){
				return secondTypeNames[position + 1];
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				convertView = View.inflate(context, R.layout.shop_second_type_item_new, null);
			}
			
			TextView typeTextView = (TextView) convertView.findViewById(R.id.tv_type);
			// Row position p shows secondTypeNames[p + 1], matching the +1 offset used in getItem.
			typeTextView.setText(secondTypeNames[position + 1]);
			
			ImageView chooseImg = (ImageView) convertView.findViewById(R.id.img_choose);
			// The icon is set on every bind from the flag at the same position, so a recycled row
			// never keeps a stale icon.
			if(selectedFlags[position].equals("0")){
				chooseImg.setBackgroundResource(R.drawable.post_shop_choose_no);
			}else{
				chooseImg.setBackgroundResource(R.drawable.post_shop_choose_yes);
			}
			
			return convertView;
		}
	}

}
