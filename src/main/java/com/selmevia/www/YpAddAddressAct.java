/*
 * Lets the user edit up to three addresses. Each address is an inflated row in addressLayout,
 * backed by the FlaggedRecord at the same index in addressList, and every add and remove keeps the
 * two lists in step. Rows get Places autocomplete limited to Canadian addresses, an area picker
 * and a map picker. A picked suggestion comes back through PlaceSuggestionClickListener,
 * PlaceFetchSuccessListener and CityChooseHandler into fillAddressFromPlace. A delete mode lets
 * rows after the first be flagged and removed. Saving copies the filled records to
 * PostYpInfosActivity.instance and closes the screen, while animHandler keeps rotating the add
 * icon.
 */
package com.selmevia.www;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.config.MyApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.umeng.analytics.MobclickAgent;

import app.adapter.PlaceAutocompleteAdapter;
import app.config2.YellowPageData;
import model.ActivityHelper;
import app.model.FlaggedRecord;
import app.popup.AreaChooserPopup;
import util.AppUtils;
import app.util.DataLookup;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class YpAddAddressAct extends BaseFragment implements View.OnClickListener {
    public MyApplication app60;
    public RelativeLayout btnLeft;
    public RelativeLayout btnRight;
    public TextView tvRight;
    public LinearLayout addressLayout;
    public AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Holds the live screen from onCreate until onDestroy clears it, so the screen can be reached
     * statically.
     */
    public static YpAddAddressAct instance;
    /**
     * Set in onDestroy. The handlers and Places listeners check it, so callbacks that arrive late
     * do nothing once the screen is gone.
     */
    public boolean destroyed = false;
    /**
     * The row whose map button was tapped last; fillAddressFields writes into this row.
     */
    public View pendingView = null;
    /**
     * When true, rows after the first show their delete toggle and the add and save controls are
     * hidden. refreshViews applies this state.
     */
    public boolean deleteMode = false;
    public LinearLayout llDeleteOperate;
    public TextView tvDeleteOk;
    public TextView tvDeleteCancel;
    public Animation rotateAnimation;
    /**
     * Milliseconds between the end of one icon rotation and the start of the next.
     */
    public int scrollDelay = 4000;

    /**
     * Drives the repeating add-icon animation. Message 0 plays rotateAnimation once, and its end
     * listener queues the next message 0 after scrollDelay. The loop therefore runs only while the
     * icon stays visible and stops by itself once the icon is hidden.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed)
                return;
            int what = msg.what;
            switch (what) {
                case 0:
                    // A message that arrives while the icon is hidden starts nothing; refreshViews
                    // restarts the loop when the icon is shown again.
                    if (YpAddAddressAct.this.imgAddAddress.getVisibility() == View.VISIBLE) {
                        imgAddAddress.startAnimation(rotateAnimation);
                        // An Animation keeps a single listener, so setting it on each pass
                        // replaces the previous one rather than stacking rescheduling callbacks.
                        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (imgAddAddress.getVisibility() == View.VISIBLE) {
                                    animHandler.sendEmptyMessageDelayed(0, scrollDelay);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                    }
                    break;
            }
        }
    };
    public ImageView imgAddAddress;
    public TextView tvSaveAddress;
    public InputMethodManager inputMethodManager;
    public PlacesClient placesClient;
    public GoogleApiClient googleApiClient;
    public String apiKey="";
    /**
     * One record per row, in the same order as addressLayout's children. The title holds the
     * address text, the subtitle holds the area or city code, the link holds the area name, and
     * the enabled flag marks rows picked for deletion.
     */
    public ArrayList<FlaggedRecord> addressList;

    /**
     * Builds one address row, wires its autocomplete, area, delete-toggle and map controls,
     * appends it to addressLayout and returns its address input. The caller must already have
     * added the matching record to addressList, because the click handlers look records up by the
     * row's child index. A non-empty address goes into the input with the cursor at its end. An
     * otherAddress other than "-1" is turned into an area index and applied through setAreaForRow.
     */
    public EditText addAddressView(String address, String otherAddress,String sjd, boolean focus) {
        int count = addressLayout.getChildCount();
        final View row = View.inflate(this, R.layout.layout_address_publish, null);
        final AutoCompleteTextView etAddress = (AutoCompleteTextView) row.findViewById(R.id.address);
        TextView tvAnchor = (TextView) row.findViewById(R.id.tv_anchor_address);

        // Every row inflates the same layout, so the anchor gets a freshly generated id. This
        // makes the suggestion list open under this row's anchor rather than another row's.
        int autoCompleteParentId = View.generateViewId();
        tvAnchor.setId(autoCompleteParentId);
        etAddress.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.bg_google_map_search));
        etAddress.setDropDownAnchor(autoCompleteParentId);
        etAddress.setDropDownVerticalOffset(DisplayUtils.dpToPx(this, 1.0F));
        // Suggestions start after one typed character.
        etAddress.setThreshold(1);
        // Predictions are limited to country code CA and to address results.
        FindAutocompletePredictionsRequest.Builder builder=FindAutocompletePredictionsRequest.builder()
                .setCountry("CA")
                .setTypeFilter(TypeFilter.ADDRESS);
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(this, placesClient,null,builder,"post_yellowpage");
        etAddress.setAdapter(adapter);
        etAddress.setOnItemClickListener(new PlaceSuggestionClickListener(this,etAddress,adapter,row));
        RelativeLayout rl_area= (RelativeLayout) row.findViewById(R.id.rl_area);
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the row so that the chosen area can be written back into this
                // row.
                AreaChooserPopup popup=new AreaChooserPopup(YpAddAddressAct.this, YellowPageData.areaNamesWithPrompt, "post_yellowpage",row);
                popup.toggle(rl_area);
            }
        });

        final LinearLayout llRSL = (LinearLayout) row.findViewById(R.id.remove_spinner_layout_box);
        llRSL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time because rows before this one may have been
                // removed since it was built.
                int index = addressLayout.indexOfChild(row);
                ImageView imageView = (ImageView) row.findViewById(R.id.img_delete);
                FlaggedRecord flaggedRecord=addressList.get(index);
                //被选中
                if(flaggedRecord.isEnabled()){
                    flaggedRecord.setEnabled(false);
                    imageView.setBackgroundResource(R.drawable.delete_address_choose_no);
                }else{
                    flaggedRecord.setEnabled(true);
                    imageView.setBackgroundResource(R.drawable.delete_address_choose_yes);

                }
            }
        });
        // Hidden until refreshViews enters delete mode.
        llRSL.setVisibility(View.GONE);
        LinearLayout llLocation= (LinearLayout) row.findViewById(R.id.ll_location);
        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so that the map screen's result can later be written into this row
                // through fillAddressFields.
                pendingView=row;
                Intent intent=new Intent(YpAddAddressAct.this, MyGoogleMap.class);
                intent.putExtra("from","post_yellowpage");
                startActivity(intent);
            }
        });

        // The row is added before its text and area are set, because setAreaForRow finds the
        // record through the row's position in addressLayout.
        addressLayout.addView(row);
        if (address != null && !address.equals("")) {
            etAddress.setText(address);
            etAddress.setSelection(address.length());
        }
        if (otherAddress != null && !otherAddress.equals("-1")) {
            int sjdIndex = DataLookup.indexOfLabel(otherAddress);
            setAreaForRow(sjdIndex, row);
        }

        return etAddress;
    }

    /**
     * Removes every flagged row after the first, keeping addressList and addressLayout in step,
     * then leaves delete mode. Example: rows A, B and C, with B and C flagged. At i = 1, B is
     * removed and i steps back; C has shifted to index 1, so it is removed too, leaving only A.
     * The loop starts at 1, so the first row is never removed.
     */
    public final void deleteSelectedAddresses() {
        int size = addressLayout.getChildCount();
        if (size > 1) {
            for (int i = 1; i < addressLayout.getChildCount(); i++) {
                FlaggedRecord flaggedRecord=addressList.get(i);
                 if(flaggedRecord.isEnabled()){
                     addressLayout.removeViewAt(i);
                     addressList.remove(i);
                     // Stepping back makes the next pass check the record that has just shifted
                     // into this index.
                     i--;
                 }
            }
        }
        deleteMode = false;
        refreshViews();
    }

    /**
     * Must run before loadAddressRows, which uses addressLayout and btnRight.
     */
    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (RelativeLayout) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("删除");

        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        imgAddAddress = (ImageView) findViewById(R.id.img_add_address);
        imgAddAddress.setOnClickListener(this);
        tvSaveAddress = (TextView) findViewById(R.id.tv_save_address);
        tvSaveAddress.setOnClickListener(this);
        llDeleteOperate = (LinearLayout) findViewById(R.id.ll_delete_operate);
        llDeleteOperate.setOnClickListener(this);
        llDeleteOperate.setVisibility(View.GONE);
        tvDeleteOk = (TextView) findViewById(R.id.tv_delete_ok);
        tvDeleteOk.setOnClickListener(this);
        tvDeleteCancel = (TextView) findViewById(R.id.tv_delete_cancel);
        tvDeleteCancel.setOnClickListener(this);
    }

    /**
     * Builds a row for each record that was passed in, or for one new empty record when none were
     * passed, so the screen always starts with at least one row. The delete button is shown only
     * when there are two or more rows, since the first row cannot be deleted.
     */
    public final void loadAddressRows() {
        if (AppUtils.isListNotEmpty(addressList)) {
            int size = addressList.size();
            for (int i = 0; i < size; i++) {
                FlaggedRecord flaggedRecord = addressList.get(i);
                // Each record's title becomes the address text, and its subtitle is resolved into
                // the row's area label.
                addAddressView(flaggedRecord.getTitle(),flaggedRecord.getSubtitle(),null, false);
            }
        } else {
            addressList = new ArrayList<FlaggedRecord>();
            FlaggedRecord record = new FlaggedRecord();
            addressList.add(record);
            addAddressView(null,null,null, false);
        }
        if (addressList.size() == 1) {
            btnRight.setVisibility(View.INVISIBLE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes a full address and its city text into the row stored in pendingView and stores
     * cityCode as that row's subtitle. pendingView must still be a child of addressLayout, because
     * its child index selects the record.
     */
    public void fillAddressFields(String fullAddress, String cityProvinceCountry,String cityCode) {
        int index = addressLayout.indexOfChild(pendingView);
        FlaggedRecord flaggedRecord=addressList.get(index);
        flaggedRecord.setSubtitle(cityCode);
        EditText etAddress = (EditText) pendingView.findViewById(R.id.address);
        etAddress.setText(fullAddress);
        etAddress.setSelection(fullAddress.length());
        TextView tvAddressOther = (TextView) pendingView.findViewById(R.id.tv_address_other);
        tvAddressOther.setText(cityProvinceCountry);
    }
    /**
     * Called from CityChooseHandler with the place text for the row that asked for it. An index of
     * -1 means the row was removed while the fetch was running, and the result is then dropped.
     */
    public void fillAddressFromPlace(String fullAddress,String cityProvinceCountry,String cityCode,View row){
        int index = addressLayout.indexOfChild(row);
        if(index!=-1) {
            FlaggedRecord flaggedRecord = addressList.get(index);
            flaggedRecord.setSubtitle(cityCode);
            AutoCompleteTextView etAddress = (AutoCompleteTextView) row.findViewById(R.id.address);
            // a high threshold keeps the suggestion list from opening while the text is set
            etAddress.setThreshold(1000);
            etAddress.setText(fullAddress);
            etAddress.setSelection(fullAddress.length());
            etAddress.setThreshold(1);
            TextView tvAddressOther = (TextView) row.findViewById(R.id.tv_address_other);
            tvAddressOther.setText(cityProvinceCountry);
        }
    }

    /**
     * index points into YellowPageData's parallel area arrays. The id at that position becomes the
     * record's subtitle, and the name becomes both its link and the row's label.
     */
    public void setAreaForRow(int index,View row){
        int pos = addressLayout.indexOfChild(row);
        FlaggedRecord flaggedRecord=addressList.get(pos);
        flaggedRecord.setSubtitle(YellowPageData.areaIdsWithPrompt[index]);
        flaggedRecord.setLink(YellowPageData.areaNamesWithPrompt[index]);
        TextView tvAddressOther = (TextView) row.findViewById(R.id.tv_address_other);
        tvAddressOther.setText(YellowPageData.areaNamesWithPrompt[index]);
    }
    /**
     * Applies deleteMode and the row count to the controls, then restarts the icon loop. With more
     * than one row, delete mode shows the toggle on rows 1 onward and swaps the add and save
     * controls for the delete bar. Leaving delete mode hides the toggles and clears every flag, so
     * no row stays marked for next time. The delete button is visible only when there is more than
     * one row.
     */
    public final void refreshViews() {
        int size = addressLayout.getChildCount();
        if (size > 1) {
            if (deleteMode) {
                for (int i = 1; i < size; i++) {
                    View v = addressLayout.getChildAt(i);
                    LinearLayout llRSL = (LinearLayout) v.findViewById(R.id.remove_spinner_layout_box);
                    llRSL.setVisibility(View.VISIBLE);
                }
                imgAddAddress.setVisibility(View.GONE);
                tvSaveAddress.setVisibility(View.GONE);
                llDeleteOperate.setVisibility(View.VISIBLE);
            } else {
                for (int i = 1; i < size; i++) {
                    View v = addressLayout.getChildAt(i);
                    LinearLayout llRSL = (LinearLayout) v.findViewById(R.id.remove_spinner_layout_box);
                    llRSL.setVisibility(View.GONE);
                    //置成未被选中
                    FlaggedRecord flaggedRecord=addressList.get(i);
                    flaggedRecord.setEnabled(false);
                    ImageView imageView = (ImageView) v.findViewById(R.id.img_delete);
                    imageView.setBackgroundResource(R.drawable.delete_address_choose_no);

                }
                imgAddAddress.setVisibility(View.VISIBLE);
                tvSaveAddress.setVisibility(View.VISIBLE);
                llDeleteOperate.setVisibility(View.GONE);
            }
            btnRight.setVisibility(View.VISIBLE);
        } else {
            if (deleteMode) {
                imgAddAddress.setVisibility(View.GONE);
                tvSaveAddress.setVisibility(View.GONE);
                llDeleteOperate.setVisibility(View.VISIBLE);
            } else {
                imgAddAddress.setVisibility(View.VISIBLE);
                tvSaveAddress.setVisibility(View.VISIBLE);
                llDeleteOperate.setVisibility(View.GONE);
            }
            btnRight.setVisibility(View.INVISIBLE);
        }

        if (rotateAnimation != null) {
            imgAddAddress.clearAnimation();
        }
        // The pending message 0 is removed before a new one is queued, so repeated calls never run
        // two rotation loops at once.
        animHandler.removeMessages(0);
        if (imgAddAddress.getVisibility() == View.VISIBLE) {
            animHandler.sendEmptyMessageDelayed(0, scrollDelay);
        }
    }

    /**
     * In delete mode, the save button only leaves delete mode. Otherwise each row's trimmed text
     * is copied into its record. Records that have text, or an area code other than "-1", get an
     * area name from DataLookup and are sent to PostYpInfosActivity before the screen closes.
     * Example: a row with empty text and code "-1" and a row with text "abc" give a list holding
     * only the second record.
     */
    public final void saveAddresses() {
        if (deleteMode) {
            deleteMode = false;
            refreshViews();
        } else {
            if (PostYpInfosActivity.instance != null) {
                ArrayList<FlaggedRecord> areaList = new ArrayList<FlaggedRecord>();
                if (AppUtils.isListNotEmpty(addressList)) {
                    int size = addressList.size();
                    int addressLayoutChildCount = addressLayout.getChildCount();
                    // Bounding the loop by both counts means a record without a row, or a row
                    // without a record, is never read.
                    for (int i = 0; i < size && i < addressLayoutChildCount; i++) {
                        FlaggedRecord flaggedRecord = addressList.get(i);
                        View view = addressLayout.getChildAt(i);
                        AutoCompleteTextView etAddress = (AutoCompleteTextView) view.findViewById(R.id.address);
                        String title =etAddress.getText().toString().trim();
                        flaggedRecord.setTitle(title);
                        String cityCode=flaggedRecord.getSubtitle();
                        if(AppUtils.isNotBlank(title)||(AppUtils.isNotBlank(cityCode)&&!cityCode.equals("-1"))) {
                            flaggedRecord.setLink(DataLookup.nameFromCode(cityCode));
                            areaList.add(flaggedRecord);
                        }

                    }
                }
                PostYpInfosActivity.instance.setAreaList(areaList);
            }
            inputMethodManager.hideSoftInputFromWindow(tvRight.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void finish() {
        // Unregisters the screen from the application's activity list before closing, then plays a
        // slide transition that mirrors the one used on entry.
        MyApplication.getInstance().removeActivity(YpAddAddressAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                deleteMode = true;
                refreshViews();
                break;
            case R.id.tv_delete_ok:
                deleteSelectedAddresses();
                break;
            case R.id.tv_delete_cancel:
                deleteMode = false;
                refreshViews();
                break;
            case R.id.img_add_address:
                // A new row means there will be at least two rows, so the delete button is
                // revealed here without a full refresh.
                if (btnRight.getVisibility() == View.INVISIBLE) {
                    btnRight.setVisibility(View.VISIBLE);
                }
                // Caps the list at three rows: a new row is allowed while there are two or fewer,
                // and otherwise a limit message is shown.
                if (addressLayout.getChildCount() <= 2) {
                    FlaggedRecord record = new FlaggedRecord();
                    // The record goes into addressList before its row is built, so the indexes
                    // stay matched.
                    addressList.add(record);
                    addAddressView(null, null, null,false).requestFocus();
                } else {
                    navigateTo("最多只能填写3个地址！");
                }
                break;
            case R.id.tv_save_address:
                saveAddresses();
                break;
            case R.id.btn_menu:
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only on a fresh start; when restored from saved state, the method returns
        // right after the superclass call.
        if (savedInstanceState != null) {
            return;
        }
        instance = this;
        setContentView(R.layout.act_yp_add_address);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        setImmersionBarConfig(activityHelper);
        app60 = MyApplication.getInstance();
        app60.addActivity(this);
        //初始化PlaceAPI
        try{
            // The Places API key comes from the manifest's meta-data. Any failure here is printed,
            // and placesClient then stays null.
            ApplicationInfo ai=getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle= ai.metaData;
            apiKey = bundle.getString("com.google.android.geo.API_KEY");
            // Places is initialised once per process; after that, each screen only creates its own
            // client.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), apiKey);
            }
            placesClient = Places.createClient(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //获取传递的对象
        Intent intent=getIntent();
        // The caller may pass no list; loadAddressRows then starts with one empty record.
        addressList= (ArrayList<FlaggedRecord>) intent.getSerializableExtra("addressList");
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_img_add_address);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        // Views are set up first, then rows, then the first rotation message, because each step
        // uses what the one before it created.
        initViews();
        loadAddressRows();
        animHandler.sendEmptyMessage(0);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners that arrive after this point see the screen as gone and return without
        // touching views.
        destroyed = true;
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Static accessors that PlaceSuggestionClickListener uses to reach the keyboard manager and
     * the Places client.
     */
    public static InputMethodManager getInputMethodManager(YpAddAddressAct act) {
        return act.inputMethodManager;
    }

    public static PlacesClient getPlacesClient(YpAddAddressAct act) {
        return act.placesClient;
    }

    /**
     * Handles area selection in one row's spinner. Position 0 is the prompt entry and is shown in
     * the tip colour; choosing it again warns when the area is required. Every selection resizes
     * the spinner to the width of its text and stores the matching area id in the row's record.
     */
    public class AreaSpinnerListener implements AdapterView.OnItemSelectedListener {
        public boolean isFirstSelection = true;
        public View rowView;
        public boolean required;
        public Spinner spinner;

        public AreaSpinnerListener(Spinner spinner, View rowView, boolean required) {
            this.rowView = rowView;
            this.required = required;
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (view != null) {
                if (position == 0) {
                    TextView tv = (TextView) view;
                    tv.setTextColor(getResources().getColor(R.color.post_tip_color));

                    // The first call is skipped, so only a later return to the prompt shows the
                    // warning.
                    if (isFirstSelection)
                        isFirstSelection = false;
                    else if (required)
                        navigateTo("该分类区域必填");
                }

                TextView spinnerText = (TextView) view;
                Paint p = spinnerText.getPaint();

                // size the spinner to the width of the selected text
                int selectedWidth = (int) p.measureText(spinnerText.getText().toString());
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) spinner.getLayoutParams();
                linearParams.width = selectedWidth;
                spinner.setLayoutParams(linearParams);
                // The row's index is looked up on each selection because earlier rows may have
                // been deleted.
                int pos = addressLayout.indexOfChild(rowView);
                FlaggedRecord flaggedRecord=addressList.get(pos);
                flaggedRecord.setSubtitle(YellowPageData.areaIdsWithPrompt[position]);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
