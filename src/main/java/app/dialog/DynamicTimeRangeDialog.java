/*
 * Presents five single-choice rows and tracks the picked one as a string code from "0" to "4". The
 * starting code is read from PrefsStore under "dongtai", with "4" used when the stored value is
 * blank. Each row click goes to onClick, which updates selectedOption and calls highlightOption to
 * repaint all five check images. Nothing here writes the choice back to PrefsStore. The caller
 * reads it with getSelectedOption and handles the positive and negative buttons through the views
 * the setters return.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import app.util.PrefsStore;
import com.selmevia.www.R;

public class DynamicTimeRangeDialog implements View.OnClickListener
{
    public AlertDialog mDialog;
    public PrefsStore settingsStore;
    /**
     * This initial "1" never survives construction: the constructor overwrites it with the stored
     * value or with "4".
     */
    public String selectedOption = "1";
    /**
     * Rows and check images pair by name. The codes are: noShow "0", all "1", halfYear "2",
     * threeDay "3", tenItem "4".
     */
    public LinearLayout noShowRow, halfYearRow, allRow, tenItemRow, threeDayRow ;
    public ImageView noShowCheck, halfYearCheck, allCheck, tenItemCheck, threeDayCheck ;


    public DynamicTimeRangeDialog(Context context)
    {
        mDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_dongtai_time);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        //settings
        settingsStore = new PrefsStore(context);
        // The option is read before the views are looked up. highlightOption is called only after
        // all five check images are assigned, because it sets a background on each of them.
        selectedOption = settingsStore.getString("dongtai");
        // A missing or blank stored value selects "4", the ten-item row.
        if ( AppUtils.isBlank(selectedOption) )
            selectedOption = "4" ;

        //select options
        noShowRow = window.findViewById(R.id.ll_noshow);
        // All rows share this class as their listener, and onClick tells them apart by view id.
        noShowRow.setOnClickListener(this);
        noShowCheck = window.findViewById(R.id.img_noshow);

        halfYearRow = window.findViewById(R.id.ll_half_year);
        halfYearRow.setOnClickListener(this);
        halfYearCheck = window.findViewById(R.id.img_half_year);

        allRow = window.findViewById(R.id.ll_all);
        allRow.setOnClickListener(this);
        allCheck = window.findViewById(R.id.img_all);

        tenItemRow = window.findViewById(R.id.ll_ten_item);
        tenItemRow.setOnClickListener(this);
        tenItemCheck = window.findViewById(R.id.img_ten_item);

        threeDayRow = window.findViewById(R.id.ll_three_day);
        threeDayRow.setOnClickListener(this);
        threeDayCheck = window.findViewById(R.id.img_three_day);


        //initially, mark selected
        highlightOption(selectedOption);
    }

    public Button setNegativeButtonText(String text)
    {
        Button btn_neg = (Button) mDialog.getWindow().findViewById(R.id.negative_btn);
        btn_neg.setText(text);

        return btn_neg;
    }

    public Button setPositiveButtonText(String text)
    {
        Button btn_pos = (Button) mDialog.getWindow().findViewById(R.id.positive_btn);
        btn_pos.setText(text);

        return btn_pos;
    }

    /**
     * For codes "0" to "4", exactly one image gets forum_pingbi_radio_on and the other four get
     * radiobutton_off. Any other code, such as a stored "7", matches no branch: every image keeps
     * the look the layout gave it, and selectedOption still holds "7".
     */
    public final void highlightOption(String selectedOption)
    {
        if ( selectedOption.equals("0") )
        {
            noShowCheck.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
            halfYearCheck.setBackgroundResource(R.drawable.radiobutton_off);
            allCheck.setBackgroundResource(R.drawable.radiobutton_off);
            tenItemCheck.setBackgroundResource(R.drawable.radiobutton_off);
            threeDayCheck.setBackgroundResource(R.drawable.radiobutton_off);
        }
        else if ( selectedOption.equals("2") )
        {
            noShowCheck.setBackgroundResource(R.drawable.radiobutton_off);
            halfYearCheck.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
            allCheck.setBackgroundResource(R.drawable.radiobutton_off);
            tenItemCheck.setBackgroundResource(R.drawable.radiobutton_off);
            threeDayCheck.setBackgroundResource(R.drawable.radiobutton_off);
        }
        else if ( selectedOption.equals("1") )
        {
            noShowCheck.setBackgroundResource(R.drawable.radiobutton_off);
            halfYearCheck.setBackgroundResource(R.drawable.radiobutton_off);
            allCheck.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
            tenItemCheck.setBackgroundResource(R.drawable.radiobutton_off);
            threeDayCheck.setBackgroundResource(R.drawable.radiobutton_off);
        }
        else if ( selectedOption.equals("4") )
        {
            noShowCheck.setBackgroundResource(R.drawable.radiobutton_off);
            halfYearCheck.setBackgroundResource(R.drawable.radiobutton_off);
            allCheck.setBackgroundResource(R.drawable.radiobutton_off);
            tenItemCheck.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
            threeDayCheck.setBackgroundResource(R.drawable.radiobutton_off);
        }
        else if ( selectedOption.equals("3") )
        {
            noShowCheck.setBackgroundResource(R.drawable.radiobutton_off);
            halfYearCheck.setBackgroundResource(R.drawable.radiobutton_off);
            allCheck.setBackgroundResource(R.drawable.radiobutton_off);
            tenItemCheck.setBackgroundResource(R.drawable.radiobutton_off);
            threeDayCheck.setBackgroundResource(R.drawable.forum_pingbi_radio_on);
        }

    }
    public TextView setMessageText(String text)
    {
        TextView descView = (TextView) mDialog.getWindow().findViewById(R.id.msg);
        descView.setText(text);

        return descView;
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }

    /**
     * Returns the last clicked code. If no row was clicked, it returns the stored or default code,
     * including an unknown stored value unchanged.
     */
    public String getSelectedOption()
    {
        return selectedOption;
    }

    @Override
    public void onClick(View v)
    {
        // A tap on the row that is already selected does nothing. For example, with "4" selected,
        // a tap on ll_ten_item skips the repaint, while a tap on ll_all sets "1" and repaints so
        // that only allCheck is on.
        switch ( v.getId() )
        {
            case R.id.ll_noshow:
                if ( !selectedOption.equals("0") )
                {
                    selectedOption = "0" ;
                    highlightOption(selectedOption);
                }
                break;
            case R.id.ll_half_year:
                if ( !selectedOption.equals("2") )
                {
                    selectedOption = "2" ;
                    highlightOption(selectedOption);
                }
                break;
            case R.id.ll_all:
                if ( !selectedOption.equals("1") )
                {
                    selectedOption = "1" ;
                    highlightOption(selectedOption);
                }
                break;
            case R.id.ll_ten_item:
                if ( !selectedOption.equals("4") )
                {
                    selectedOption = "4" ;
                    highlightOption(selectedOption);
                }
                break;
            case R.id.ll_three_day:
                if ( !selectedOption.equals("3") )
                {
                    selectedOption = "3" ;
                    highlightOption(selectedOption);
                }
                break;
            default:
                break;
        }
    }
}
