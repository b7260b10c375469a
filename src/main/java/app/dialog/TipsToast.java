/*
 * Shows a short, centred toast built from a custom layout with up to two HTML-formatted lines. A
 * blank line is hidden, and nothing is shown when both are blank.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.www.R;

import util.AppUtils;

public class TipsToast {
    
    public AlertDialog dialog;
    
    public TipsToast(Context context, String text, String text_2){
        
        if(AppUtils.isNotBlank(text) || AppUtils.isNotBlank(text_2)){
            View view = View.inflate(context, R.layout.dialog_news_list_jinbi_jifen, null);
            TextView textView = (TextView)view.findViewById(R.id.tips_textview);
            if(AppUtils.isNotBlank(text)){
                textView.setVisibility(View.VISIBLE);
                // Html.fromHtml renders simple markup, so callers may pass tags such as bold or
                // font colour in either text.
                textView.setText(Html.fromHtml(text));
            }else{
                textView.setVisibility(View.GONE);
            }
            
            TextView textView2 = (TextView)view.findViewById(R.id.tips_textview_2);
            if(AppUtils.isNotBlank(text_2)){
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(Html.fromHtml(text_2));
            }else{
                textView2.setVisibility(View.GONE);
            }
            // A toast with a custom view needs a new Toast plus setView, which makeText does not
            // offer.
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }
}
