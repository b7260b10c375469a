/*
 * Shows a full-screen dialog listing five fixed entries through LotteryAdapter and lets the user
 * toggle the ones they may join, summing their points into a cost. The constructor shows the
 * dialog, wires the views and fills the list. bindData must then be called with account state: it
 * updates each entry's flags and review count and clears any selection. onItemClick and the
 * confirm button share total, selectedIds, reviewCount and balance. On confirm, the dialog either
 * asks for a selection, sends the user to log in, offers to earn more points when the balance is
 * too low, or hands the selection to JinliAct.submitJoin.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.JinliAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopList;
import com.view.NoScrollListView;

import java.util.ArrayList;

import app.adapter.LotteryAdapter;
import app.common.FilterState;
import app.model.StatusItem;
import app.popup.PointsTaskPopup;
import util.AppUtils;

/**
 * Acts as the item-click listener of its own list, so taps on entries arrive in onItemClick below.
 */
public class ActivityDialog implements OnItemClickListener{
    
    public AlertDialog dialog;
    public BaseActivity activity;
    public NoScrollListView listView;
    public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
    public LotteryAdapter adapter;
    public TextView canyuButton;
    public TextView totalJifenView;
    public TextView reviewNumView;
    
    /**
     * Sum of the points of the selected entries; rebuilt from scratch on every toggle and reset to
     * 0 by bindData.
     */
    public int total = 0;
    /**
     * Comma-separated 1-based list positions of the selected entries, for example "1,3" when the
     * first and third are selected; empty when nothing is selected.
     */
    public String selectedIds = "";
    /**
     * Parsed in bindData and compared with each entry's required review count before that entry
     * can be selected.
     */
    public int reviewCount = 0;
    /**
     * Set only by bindData; compared with total when the user confirms.
     */
    public int balance;
    public String[] chineseNumerals = {"一", "二", "三", "四", "五"};
    
    public ActivityDialog(final BaseActivity activity){
        this.activity = activity;
        // The dialog is shown before setContentView so that the custom layout replaces the content
        // AlertDialog installs on first show; the findViewById calls below depend on that layout.
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_jinli_huodong_new);
        final Window window = dialog.getWindow();
        LinearLayout closeLayout = (LinearLayout)window.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretches the window to the full screen, dims what lies behind it and turns off
        // open/close animation.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);
        listView = (NoScrollListView)window.findViewById(R.id.listview_huodong);
        // A transparent selector keeps tapped rows from showing the default press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener(this);
        canyuButton = (TextView)window.findViewById(R.id.tv_canyu);
        canyuButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks run in order: empty selection, then login, then balance. For example,
                // selecting the first two entries gives total 35, so with balance 30 the
                // insufficient-points branch runs instead of submitting.
                if(AppUtils.isBlank(selectedIds)){
                    ((JinliAct)activity).showToast("请选择活动");
                }else if(!((JinliAct)activity).isLogin()){
                    ((JinliAct)activity).toLogin();
                }else if(total > balance){ //支付金币提示
                    // This dialog closes before the confirmation appears, so cancelling the
                    // confirmation does not bring it back.
                    dismiss();
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.setMessage("金币积分不足\n当前剩余："+balance+"金币积分\n去赚取更多金币积分？");
                    confirmDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.setPositiveButton("确定").setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            new PointsTaskPopup(activity).toggleAtTop();
                        }
                    });
                }else{
                    
                    // The selected positions and their point total go to submitJoin, and the
                    // dialog closes whether or not that branch runs.
                    if(activity instanceof JinliAct){
                        ((JinliAct)activity).submitJoin(selectedIds, total);
                    }
                    dismiss();
                }
                
            }
        });
        totalJifenView = (TextView)window.findViewById(R.id.tv_total_jifen);
        reviewNumView = (TextView)window.findViewById(R.id.tv_total_review_num);
        initItems();
    }
    
    /**
     * Appends five fixed entries worth 15, 20, 50, 50 and 80 points, with levels 1 to 5 and status
     * "0". Their list order fixes both the ids in selectedIds and the index mapping in bindData.
     * Each call adds five more, so it runs once, from the constructor.
     */
    public final void initItems(){
        StatusItem item = new StatusItem();
        item.setName("娱乐锦鲤");//娱乐锦鲤   ent
        item.setPoints(15);
        item.setLevel(1);
        item.setStatus("0");
        items.add(item);
        item = new StatusItem();
        item.setName("美颜锦鲤");//美颜锦鲤   beauty
        item.setPoints(20);
        item.setLevel(2);
        item.setStatus("0");
        items.add(item);
        
        item = new StatusItem();
        item.setName("购物锦鲤");//购物锦鲤    shopping
        item.setPoints(50);
        item.setLevel(3);
        item.setStatus("0");
        items.add(item);
        
        item = new StatusItem();
        item.setName("生活锦鲤");//生活锦鲤     life
        item.setPoints(50);
        item.setLevel(4);
        item.setStatus("0");
        items.add(item);
        
        item = new StatusItem();
        item.setName("吃货锦鲤");//吃货锦鲤      food
        item.setPoints(80);
        item.setLevel(5);
        item.setStatus("0");
        items.add(item);
        
        adapter = new LotteryAdapter(activity, items);
        listView.setAdapter(adapter);
    }
    
    /**
     * statusCode holds one status per entry separated by "#" and needs at least five parts.
     * Entries before index retrieveCount are marked retrieved, and only the entry at retrieveCount
     * - 1 receives lotteryStatus. For example, retrieveCount 2 marks entries 0 and 1 retrieved and
     * gives entry 1 the lottery status; retrieveCount 0 marks none.
     */
    public void bindData(int balance, String statusCode, int retrieveCount, String lotteryStatus, String totalReviewCount){
        this.balance = balance;
        if(AppUtils.isBlank(statusCode)){
            // With no status string, all five entries get status "0".
            statusCode = "0#0#0#0#0";
        }
        String[] codes = statusCode.split("#");
        for(int i = 0; i < 5; i ++){
            StatusItem item = items.get(i);
            String code = codes[i];
            if(i == retrieveCount - 1){
                item.setLotteryStatus(lotteryStatus);
            }else{
                item.setLotteryStatus("0");
            }
            if(i < retrieveCount){
                item.setRetrieved("1");
            }else{
                item.setRetrieved("0");
            }
            
            item.setStatus(code);
            // Every selection flag is cleared, matching the reset of total and selectedIds further
            // down.
            item.setSelected("0");
        }
        // The confirm button returns to its inactive look, because the selection is now empty.
        canyuButton.setTextColor(0xFFB97B00);
        canyuButton.setBackgroundResource(R.drawable.bg_btn_jinli_canyu_no);
        if(AppUtils.isBlank(totalReviewCount)){
            totalReviewCount = "0";
        }
        // A blank count becomes 0; any other value must parse as an integer.
        reviewCount = Integer.parseInt(totalReviewCount);
        totalJifenView.setText("您需要支付0金币积分");
        if(reviewCount == 0){
            reviewNumView.setText("活动期间您还未发表点评，去点评>>");
        }else{
            reviewNumView.setText("活动期间，您已经发表"+totalReviewCount+"次点评");
        }
        // Each call replaces the earlier listener. The listener reads reviewCount at click time,
        // so only users with no reviews are sent to the shop list.
        reviewNumView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(reviewCount == 0){
                    FilterState.reset();
                    Intent intent = new Intent(activity, ShopList.class);
                    activity.startActivity(intent);
                    dismiss();
                }
                
            }
        });
        total = 0;
        selectedIds = "";
        // Passes the review count to the adapter before the rows are redrawn.
        adapter.setSelectedIndex(reviewCount);
        adapter.notifyDataSetChanged();
    }
    
    public void dismiss(){
        dialog.dismiss();
    }
    
    public AlertDialog getDialog(){
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        StatusItem item = items.get(position);
        // Only entries whose status and lottery status are both "0" respond to taps; taps on all
        // others are ignored.
        if(item.getStatus().equals("0") && item.getLotteryStatus().equals("0")){
            int requireReview = item.getRequiredReviews();
            // An entry needing more reviews than the user has written opens a prompt that can lead
            // to the shop list, and its selection stays unchanged.
            if(requireReview > reviewCount){ //去点评弹出提示。
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setMessage("解锁"+item.getName()+"您需要在活动期间\n在任何点评板块给总共"+requireReview+"个店家留下点评");
                confirmDialog.setNegativeButton("取消").setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setPositiveButton("去点评").setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        FilterState.reset();
                        Intent intent = new Intent(activity, ShopList.class);
                        activity.startActivity(intent);
                        dismiss();
                    }
                });
            }else{ //切换选中状态，重新计算总积分和选中的活动
                // After flipping this entry, total and selectedIds are rebuilt from every entry so
                // they always match the flags. For example, with the second and fourth entries
                // selected, total is 20 + 50 = 70 and selectedIds goes from ",2,4" to "2,4" after
                // the leading comma is cut.
                String selected = item.getSelected();
                selected = selected.equals("0")?"1":"0";
                item.setSelected(selected);
                total = 0;
                selectedIds = "";
                for(int i = 0, len = items.size(); i < len; i ++){
                    StatusItem li = items.get(i);
                    if(li.getSelected().equals("1")){
                        total += li.getPoints();
                        selectedIds += ","+(i+1);
                    }
                }
                if(AppUtils.isNotBlank(selectedIds)){
                    selectedIds = selectedIds.substring(1);        
                }
                
                // The button looks active only while at least one selected entry gives a nonzero
                // total.
                if(total == 0){
                    canyuButton.setTextColor(0xFFB97B00);
                    canyuButton.setBackgroundResource(R.drawable.bg_btn_jinli_canyu_no);
                }else{
                    canyuButton.setTextColor(0xFF8D0F27);
                    canyuButton.setBackgroundResource(R.drawable.bg_btn_jinli_canyu);
                }
                totalJifenView.setText("您需要支付"+total+"金币积分");
                adapter.notifyDataSetChanged();
            }
            
        }
    }
}
