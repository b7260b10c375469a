/*
 * Shows a full-width list dialog whose rows are the given option strings, displayed through
 * TextListAdapter, with a title and close label set afterwards. The title and list views are
 * looked up once in the constructor and cached. setTitleText and getListView reuse those cached
 * views. Item clicks and the close action are left to the caller through getListView and the view
 * returned by setCloseText.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.TextListAdapter;
import app.util.PrefsStore;
import com.selmevia.www.R;

public class ListChooserDialog
{
    public AlertDialog mDialog;
    public String[] options;
    public PrefsStore settingsStore;
    public TextView titleView ;
    public ListView listView ;

    public ListChooserDialog(Context context, String[] options)
    {
        mDialog = new AlertDialog.Builder(context, R.style.MyDialog).create();
        mDialog.show();
        mDialog.setContentView(R.layout.dialog_dongtai_time_new);

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        //settings
        settingsStore = new PrefsStore(context);
        // The same array reference is stored here and passed to the adapter below.
        this.options = options;

        //title
        titleView = (TextView) window.findViewById(R.id.tv_title);

        //listview
        TextListAdapter adapter = new TextListAdapter(context, options);
        // The list is cached so that getListView returns this adapter-backed instance without
        // another lookup.
        listView = (ListView) window.findViewById(R.id.listview);
        listView.setAdapter(adapter);

    }

    public TextView setCloseText(String text)
    {
        // No listener is attached here, so the close view does nothing until the caller wires it.
        TextView btn_neg = (TextView) mDialog.getWindow().findViewById(R.id.tv_close);
        btn_neg.setText(text);

        return btn_neg;
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }

    public ListView getListView()
    {
        return listView ;
    }

    public void setTitleText(String text)
    {
        titleView.setText(text);
    }

}
