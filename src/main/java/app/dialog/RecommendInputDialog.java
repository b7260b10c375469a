/*
 * Builds and shows, at construction, a text-entry AlertDialog from a custom layout in which the
 * user types a dish name. The constructor adds a TextWatcher that dims the confirm button while
 * the input is blank, and schedules a message to messageHandler that raises the soft keyboard 100
 * ms later. Confirming passes the trimmed name to ShopTuijianCaiAct_Add.addDishByName and closes
 * the dialog. The setter methods can change texts after construction because the layout is already
 * in place by then.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import util.AppUtils;

import com.selmevia.www.R;
import com.selmevia.www.ShopTuijianCaiAct_Add;

public class RecommendInputDialog {

    public Button positiveButton;
    public EditText inputEdit;
    // 从构造函数中获得上下文对象
    public Context context;
    public AlertDialog dialog;
    
    
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object. The destroyed check skips the work when the owning activity has
     * finished before the delayed message arrives.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	if( context instanceof ShopTuijianCaiAct_Add ){
        		if( ((ShopTuijianCaiAct_Add) context).destroyed )
        			return;
        		
        	}
        	
            switch (msg.what) {
            case 0: // 显示输入法键盘
            	
            	if( dialog != null ){
            		 // Toggling the keyboard only while the dialog is up avoids popping it over
            		 // the activity once the dialog has closed.
            		 if( dialog.isShowing() ){
            		        InputMethodManager inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(
            		                        Context.INPUT_METHOD_SERVICE);
            		        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            		 }
            	}
               
                break;
            }
        }
    };
    
    
    
    public RecommendInputDialog(Context context) {

        this.context = context;

        // 注意样式使用MyDialog_edit
        dialog = new AlertDialog.Builder(context, R.style.MyDialog_edit).create();
        // An AlertDialog whose view can take text input does not block the soft keyboard. This
        // placeholder EditText is replaced by setContentView below, but it keeps the keyboard
        // available for input_info.
        EditText edit = new EditText(context);
        dialog.setView(edit);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would overwrite content set earlier.
        dialog.show();
        dialog.setContentView(R.layout.dialog_add_tuijiancai);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.getWindowManager().getDefaultDisplay();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;// 宽度占满
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度可变
        window.setAttributes(lp);

        // 得到焦点
        inputEdit = (EditText) window.findViewById(R.id.input_info);
        inputEdit.requestFocus();
        inputEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Blank or whitespace-only text dims the button to 0.5 alpha. The button stays
				// clickable, and the click handler repeats the blank check.
				if( AppUtils.isBlank(s.toString().trim()) ){
					positiveButton.setAlpha(0.5f);
				}else{
					positiveButton.setAlpha(1f);
				}
			}
		});
        
        // 弹出输入法
        messageHandler.sendEmptyMessageDelayed(0, 100);
        
        
        // 确认按钮

        positiveButton = (Button) window.findViewById(R.id.positive_btn);
        // Starts dimmed because the field is empty when the dialog opens.
        positiveButton.setAlpha(0.5f);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String dishName = inputEdit.getText().toString().trim();
                
                
                // For blank input, or when context is not ShopTuijianCaiAct_Add, nothing happens
                // and the dialog stays open.
                if( AppUtils.isNotBlank(dishName) ){
                	if( context  instanceof ShopTuijianCaiAct_Add ){
                		((ShopTuijianCaiAct_Add)context).addDishByName(dishName);
                		dismiss();
                	}
                }
            }
        });

        
        // 取消按钮
        Button negative = (Button) window.findViewById(R.id.negative_btn);
        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    /**
     * Each setter looks the view up again by id in the dialog window and returns it, so callers
     * can configure it further.
     */
    public Button setNegativeText(String title) {

        Window window = dialog.getWindow();
        Button negative = (Button) window.findViewById(R.id.negative_btn);
        negative.setText(title);
        return negative;
    }

    public Button setPositiveText(String title) {

        Window window = dialog.getWindow();
        Button positive = (Button) window.findViewById(R.id.positive_btn);
        positive.setText(title);
        return positive;
    }

    public EditText setHint(String hint) {

        Window window = dialog.getWindow();
        EditText inputInfo = (EditText) window.findViewById(R.id.input_info);
        inputInfo.setHint(hint);
        return inputInfo;
    }

    public EditText setInputText(String text) {

        Window window = dialog.getWindow();
        EditText inputInfo = (EditText) window.findViewById(R.id.input_info);
        inputInfo.setText(text);
        return inputInfo;
    }

    public void dismiss() {

        dialog.dismiss();
    }

    /**
     * 如果需要更多设置<br>
     * 请先设置，
     */
    public AlertDialog getDialog() {

        return dialog;
    }
}
