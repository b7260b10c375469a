/*
 * Shows a full-width, non-cancelable dialog that asks for a four-character image captcha before
 * requesting an SMS code for a phone number. It then reports the server reply to whichever of four
 * host screens opened it. The constructor builds the dialog, starts the first captcha load and
 * schedules the keyboard, and CaptchaLoader calls onImageLoaded with the image bytes and a hash
 * key. The confirm button runs verifyAndSend, which checks the typed answer against that key,
 * closes the dialog and posts the request through sendSmsCode. setPhoneNumber or
 * setPhoneNumberWithFlag must run before confirming, since they supply phone, countryCode and
 * sendNums.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.captcha.CaptchaLoader;
import callback.ApiCallback;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;
import app.util.PrefsStore;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.PhoneBindingAct_New;
import com.selmevia.www.PhoneFindPwdFirst;
import com.selmevia.www.PhoneRegistFirst;
import com.selmevia.www.R;
import com.selmevia.www.SmsLoginAct;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives captcha images as a CaptchaLoader.CaptchaCallback; static fields hold reload-throttle
 * state that every instance shares.
 */
public class SmsCodeDialog2 implements CaptchaLoader.CaptchaCallback {

    public AlertDialog dialog;
    public LinearLayout closeLayout;
	public TextView phoneText;
	public EditText codeInput;
	public BaseActivity activity;
	public String phone;
	/**
	 * The value "ca" selects North American display formatting in the phone setters, and any other
	 * value gets the 11-digit layout; it is also sent as phone_country.
	 */
	public String countryCode = "";
	/**
	 * Trimmed captcha answer stored by checkInputCode and sent as the yzm parameter.
	 */
	public String inputCode;
	/**
	 * Emptied at the start of each send and filled from the reply's key field before it is handed
	 * to the host screen.
	 */
	public String sendKey;
	public Button confirmButton;
	public String extraInfo = "";
	/**
	 * True from the start of sendSmsCode until a network callback clears it; a callback that
	 * returns early because its host was destroyed leaves it true.
	 */
	public boolean sending = false;

    public PrefsStore settings;
    public Md5Hasher signer;

	/**
	 * Expected to be one of the four type constants below; it picks the host class to cast to and
	 * the sendtype value. Any other value skips every cast and sends no sendtype.
	 */
	public String sourceType;
	public static final String typeRegistFirst = "phone_regist_first";
	public static final String typeBinding = "phone_binding";
	public static final String typeFindpwdFirst = "phone_findpwd_first";
	public static final String typeSmsLogin = "sms_login";
	/**
	 * Null until the first image arrives, so checkInputCode rejects every answer before then.
	 */
	public String captchaKey;
	public ImageView codeImage;

	// Shows the soft keyboard shortly after the dialog opens
	public Handler keyboardHandler = new Handler() {

		// Returns without acting once the host screen is marked destroyed. Only message 0 is
		// handled, and toggleSoftInput flips the keyboard state rather than forcing it open.
		@Override
		public void handleMessage(Message msg) {
			if (getSourceType(SmsCodeDialog2.this).equals(typeRegistFirst)) {
				PhoneRegistFirst act = (PhoneRegistFirst) getActivity(SmsCodeDialog2.this);
				if (act.destroyed == true) {
					return;
				}
			} else if (getSourceType(SmsCodeDialog2.this).equals(typeBinding)) {
				PhoneBindingAct_New act = (PhoneBindingAct_New) getActivity(SmsCodeDialog2.this);
				if (act.destroyed == true) {
					return;
				}
			} else if (getSourceType(SmsCodeDialog2.this).equals(typeFindpwdFirst)) {
				PhoneFindPwdFirst act = (PhoneFindPwdFirst) getActivity(SmsCodeDialog2.this);
				if (act.destroyed == true) {
					return;
				}
			} else if (getSourceType(SmsCodeDialog2.this).equals(typeSmsLogin)) {
				SmsLoginAct act = (SmsLoginAct) getActivity(SmsCodeDialog2.this);
				if (act.destroyed == true) {
					return;
				}
			}
			if (msg.what == 0) {
				if ((getDialog(SmsCodeDialog2.this) != null) && (getDialog(SmsCodeDialog2.this).isShowing())) {
					InputMethodManager imm = (InputMethodManager) getCodeInput(SmsCodeDialog2.this).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				} else {
					return;
				}
			}
		}
	};
/**
 * Latest dialog created; dismissDialog and the cancel listener reset it to null.
 */
public static SmsCodeDialog2 instance = null;
	public boolean autoRegister = false;
	/**
	 * Wall-clock millisecond time before which a captcha reload tap is refused; 0 means no
	 * cooldown.
	 */
	public static long cooldownUntil = 0;

	/**
	 * Counts images loaded within the current burst; onImageLoaded restarts it after a gap of more
	 * than ten seconds.
	 */
	public static int attemptCount = 0;

	public long lastCaptchaTime = 0;
	/**
	 * When true, the constructor skips the first captcha load and image taps do nothing; this
	 * class itself only ever sets it to false.
	 */
	public static boolean captchaLocked = false;
	public String validationError = "";
	/**
	 * Sent as sendNumsFromApp; stays "1" unless a phone setter replaces it.
	 */
	public String sendNums = "1";
	
	/**
	 * Resets the shared throttle state so each new dialog starts with a clean reload budget.
	 */
	public SmsCodeDialog2(BaseActivity act, String type) {
		instance = this;
		cooldownUntil = 0;
		attemptCount = 0;
		captchaLocked = false;
		sourceType = type;
		activity = act;
		settings = new PrefsStore(activity);
		signer = new Md5Hasher();
		dialog = new AlertDialog.Builder(act).create();
		// With an EditText as the view, AlertDialog treats the window as text-input capable, so
		// the soft keyboard can show over the custom layout set below.
		dialog.setView(new EditText(act));
		// The dialog must be shown before setContentView and the findViewById calls on its window,
		// since these need the created window.
		dialog.show();
		dialog.setContentView(R.layout.dialog_input_sms_yzm_new);
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay();
		// Stretches the dialog to the full display width.
		lp.width = d.getWidth();
		dialogWindow.setAttributes(lp);
		
		phoneText = (TextView) dialogWindow.findViewById(R.id.tv_tel);
		closeLayout = (LinearLayout) dialogWindow.findViewById(R.id.ll_close);

		closeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		// Only a programmatic cancel reaches this, because setCancelable(false) stops the back key
		// from cancelling.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				instance = null;
			}
		});
	    confirmButton = (Button) dialogWindow.findViewById(R.id.positive_btn);
	    confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyAndSend();
			}
		});
	    codeInput = (EditText) dialogWindow.findViewById(R.id.yzmEdt);
	    codeImage = (ImageView) dialogWindow
				.findViewById(R.id.codeimg);
		
		codeImage.setImageResource(R.drawable.pic_loading_yzm);
		if(!captchaLocked) {
			new CaptchaLoader(activity, this,
					settings.getString("userSessionID"),
					"sms_dialog").requestCaptcha();
		}
		codeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When activity.isLoggedIn() is false, the tap shows the no-network tip instead of
				// reloading.
				if (!(activity.isLoggedIn())) {
					activity.showNoNetworkTip();
				} else {
					if(captchaLocked) {
						return;
					}
					// After three reloads the captcha image is locked for ten seconds
					if (attemptCount >= 3) {
						cooldownUntil = System.currentTimeMillis() + 10 * 1000;
						attemptCount = 0;
					}
					
					long now = System.currentTimeMillis();
					// Rounds the remaining wait up to whole seconds, so a cooldown ending 7500 ms
					// from now gives 8. Once the time has passed, or while cooldownUntil is 0, the
					// result is zero or negative and the reload goes ahead.
					int countdown = (int) Math.ceil((cooldownUntil - now) / 1000.0);
					if(countdown > 0) {
						activity.showToast("\u901f\u5ea6\u8fc7\u5feb\uff0c"+countdown+"\u79d2\u540e\u91cd\u8bd5");
					}else {
						// Clears the old answer because it belongs to the image being replaced.
						codeInput.setText("");
						codeInput.requestFocus();
						codeImage.setImageResource(R.drawable.pic_loading_yzm);
						new CaptchaLoader(activity, SmsCodeDialog2.this,
								SmsCodeDialog2.this.settings.getString("userSessionID"),
								"sms_dialog").requestCaptcha();
					}
				}
			}
		});
		keyboardHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * If the last load was more than ten seconds ago the count restarts. Loads at 0 s, 3 s and 6 s
	 * reach 3, so a tap at 8 s starts the cooldown; a load at 20 s resets the count to 0 and then
	 * raises it to 1.
	 */
	@Override
    public void onImageLoaded(String key, byte[] data) {
        if(System.currentTimeMillis()-lastCaptchaTime > 10*1000) {
            attemptCount = 0;
        }
        lastCaptchaTime = System.currentTimeMillis();
        attemptCount++;

        captchaKey = key;
        Bitmap bitmap = BitmapFactory
                .decodeByteArray(data, 0, data.length);
        codeImage.setImageBitmap(bitmap);
	}
	
	/**
	 * Runs three checks in order, each focusing the field and showing a toast on failure: not
	 * empty, exactly four characters, and a hash match. Returns true only when all pass, leaving
	 * the answer in inputCode.
	 */
	private boolean checkInputCode() {
		validationError = "";
		inputCode = codeInput.getText().toString().trim();
		if(inputCode.equals("")) {
			activity.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
			codeInput.requestFocus();
			return false;
		}else {
			// Matches exactly four ASCII letters or digits, so "ab3" and "ab3x5" both fail.
			Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{4}$");
			Matcher matcher = pattern.matcher(inputCode);
			if (!matcher.matches()) {
				activity.showToast("\u9a8c\u8bc1\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
				codeInput.requestFocus();
	            // Puts the cursor after the last character so the user can correct the end of the
	            // text.
	            codeInput.setSelection(codeInput.getText().toString().length());
				return false;
			}
			// The captcha answer is checked locally against its MD5 hash
			if (!signer.md5(inputCode.toLowerCase(), 32).equals(captchaKey)) {
				activity.showToast("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef");
				codeInput.requestFocus();
	            codeInput.setSelection(codeInput.getText().toString().length());
				return false;
			}
			return true;
		}
	}

	/**
	 * Hides the keyboard using the input field's window token while the dialog is still attached,
	 * then dismisses it.
	 */
	public void dismissDialog() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
		    imm.hideSoftInputFromWindow(
		            codeInput.getWindowToken(), 0);
		}
		
		dialog.dismiss();
		instance = null;
	}

	/**
	 * Returns the button so callers can configure it further.
	 */
	public android.widget.Button setNegativeButtonText(String text) {
		Button btn = (Button) dialog.getWindow().findViewById(R.id.negative_btn);
		btn.setText(text);
		return btn;
	}
	
	public android.widget.Button setPositiveButtonText(String text) {
		Button btn = (Button) dialog.getWindow().findViewById(R.id.positive_btn);
		btn.setText(text);
		return btn;
	}
	
	/**
	 * The sending check and the connectivity check come after validation, and the dialog closes
	 * before the request is posted. After a failed send, a new captcha needs a new dialog; the
	 * host learns of the failure through finishFlow.
	 */
	public final void verifyAndSend() {
		if(checkInputCode()) {
			if(sending) {
				return;
			}
			if (!(activity.isLoggedIn())) {
				activity.showNoNetworkTip();
				return;
			}
			dismissDialog();
			sendSmsCode();
		}
	}

	/**
	 * Repeats both guards because it is public and can be called directly. In that case inputCode
	 * is whatever the last successful check stored, or null if there was none.
	 */
	public final void sendSmsCode() {
		
		if(sending) {
			return;
		}
		if (!(activity.isLoggedIn())) {
			activity.showNoNetworkTip();
			return;
		}
		// Set before posting so a second tap or call during the request returns at the guard
		// above.
		sending = true;
		sendKey = "";
		activity.showLoading2("\u6b63\u5728\u53d1\u9001...");
		
		
		HashMap<String, String> newPrams = new HashMap<String, String>();
		newPrams.put("os", "android");
		newPrams.put("phone", phone);
		newPrams.put("bigV", settings.getString("appVersion_big"));
		newPrams.put("sessionid", settings.getString("userSessionID"));
		newPrams.put("yzm", inputCode);
		newPrams.put("type", "");
		newPrams.put("phone_country", countryCode);
		
		// Maps the source type to sendtype 1 to 4; an unmatched type leaves the parameter out.
		if (sourceType.equals(typeRegistFirst)) {
			newPrams.put("sendtype", "1");
		} else if (sourceType.equals(typeFindpwdFirst)) {
			newPrams.put("sendtype", "2");
		} else if (sourceType.equals(typeBinding)) {
			newPrams.put("sendtype", "3");
		}  else if (sourceType.equals(typeSmsLogin)) {
			newPrams.put("sendtype", "4");
		}
		// The key depends only on the phone number plus a fixed suffix, hashed by md5 with length
		// argument 16.
		String key = phone + "vppphone";
		String fixKey = this.signer.md5(key, 16);
		newPrams.put("key", fixKey);
		newPrams.put("sendNumsFromApp", sendNums);
		newPrams.put("controlAction", "public/sendsms");
		
		// Each of the four callbacks first returns early if the host screen is marked destroyed.
		// That leaves the loading view and the sending flag untouched, since the screen is gone.
		HttpHelper.postDefaultLegacy(activity, newPrams, 0, new ApiCallback() {
			@Override public void handleOkResult(JSONObject jb) {
				
				if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeRegistFirst)) {
					PhoneRegistFirst act = (PhoneRegistFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeBinding)) {
					PhoneBindingAct_New act = (PhoneBindingAct_New) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeFindpwdFirst)) {
					PhoneFindPwdFirst act = (PhoneFindPwdFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeSmsLogin)) {
					SmsLoginAct act = (SmsLoginAct) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				}
				activity.dismissLoading();
				sending = false;
				try {
					// The value is discarded, but getString throws JSONException when sendTime is
					// missing. A reply without sendTime or key therefore ends in the catch, which
					// shows the raw JSON.
					jb.getString("sendTime");
					sendKey = jb.getString("key");
					settings.putString("yzmMD5", "");
					
					activity.showToast("\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
					if (getSourceType(SmsCodeDialog2.this).equals(typeRegistFirst)) {
						// The host is told only when its static reference is set. The countdown
						// runs on the activity field, while the key goes to the static reference.
						if (PhoneRegistFirst.instance != null) {
							PhoneRegistFirst act = (PhoneRegistFirst) activity;
							act.startCountdown();
							PhoneRegistFirst.instance.onSmsCodeReceived(sendKey);
						}
					} else if (getSourceType(SmsCodeDialog2.this).equals(typeBinding)) {
						if (PhoneBindingAct_New.currentInstance != null) {
							PhoneBindingAct_New act = (PhoneBindingAct_New) activity;
							act.startCountdown();
							PhoneBindingAct_New.currentInstance.setExpectedCode(sendKey);
						}
					} else if (getSourceType(SmsCodeDialog2.this).equals(typeFindpwdFirst)) {
						if (PhoneFindPwdFirst.current != null) {
							PhoneFindPwdFirst act = (PhoneFindPwdFirst) activity;
							act.startCountdown();
							PhoneFindPwdFirst.current.onCodeSent(sendKey);
						}
					} else if (getSourceType(SmsCodeDialog2.this).equals(typeSmsLogin)) {
						if (SmsLoginAct.instance != null) {
							SmsLoginAct act = (SmsLoginAct) activity;
							act.startCountdown();
							SmsLoginAct.instance.onSmsCodeReceived(sendKey);
						}
					}
				} catch (JSONException e) {
					String msg = jb.toString();
					activity.showToast(msg);
				}
			}
			
			@Override
			public void handleUnknowResult(String unknownStr) {
				if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeRegistFirst)) {
					PhoneRegistFirst act = (PhoneRegistFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeBinding)) {
					PhoneBindingAct_New act = (PhoneBindingAct_New) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeFindpwdFirst)) {
					PhoneFindPwdFirst act = (PhoneFindPwdFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeSmsLogin)) {
					SmsLoginAct act = (SmsLoginAct) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				}
				activity.dismissLoading();
				sending = false;
				activity.showToast("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u53d1");
				finishFlow();
			}

			@Override
			public void handleTimeOut() {
				if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeRegistFirst)) {
					PhoneRegistFirst act = (PhoneRegistFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeBinding)) {
					PhoneBindingAct_New act = (PhoneBindingAct_New) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeFindpwdFirst)) {
					PhoneFindPwdFirst act = (PhoneFindPwdFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeSmsLogin)) {
					SmsLoginAct act = (SmsLoginAct) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				}
				activity.dismissLoading();
				sending = false;
				activity.showToast("\u53d1\u9001\u77ed\u4fe1\u9a8c\u8bc1\u7801\u8d85\u65f6,\u8bf7\u68c0\u67e5\u7f51\u7edc");
				finishFlow();
			}

			
			@Override
			public void handleErrorResult(JSONObject jb) {
				if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeRegistFirst)) {
					PhoneRegistFirst act = (PhoneRegistFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeBinding)) {
					PhoneBindingAct_New act = (PhoneBindingAct_New) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeFindpwdFirst)) {
					PhoneFindPwdFirst act = (PhoneFindPwdFirst) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				} else if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeSmsLogin)) {
					SmsLoginAct act = (SmsLoginAct) getActivity(SmsCodeDialog2.this);
					if (act.destroyed == true) {
						return;
					}
				}
				boolean toFast = false;
				activity.dismissLoading();
				try {
					
					String msg = jb.getString("errorStr");
					if (getSourceType(SmsCodeDialog2.this).equals(SmsCodeDialog2.typeSmsLogin)) {
						// An unknown number on SMS login is handed back to the login screen
						if (AppUtils.isNotBlank(msg) && msg.equals("\u624b\u673a\u53f7\u4e0d\u5b58\u5728")) {
							if (activity instanceof SmsLoginAct) {
								if(!autoRegister) {
									toFast = true;
								}else {
									activity.showToast(msg);
								}
							} else {
								activity.showToast(msg);
							}
						} else {
							activity.showToast(msg);
						}
					}else {
						activity.showToast(msg);
					}
				} catch (JSONException e) {
					// A reply without errorStr shows the exception text as a toast, and the
					// sending and finishFlow steps still run.
					e.printStackTrace();
					activity.showToast(e.toString());
				}
				sending = false;
				finishFlow();
				// Runs after finishFlow so the host has finished its own flow handling before the
				// register dialog opens.
				if (toFast) {
					if(activity instanceof SmsLoginAct) {
						((SmsLoginAct) activity).showRegisterDialog();
					}
				}
			}

			
        });
		
	}

	/**
	 * phoneCountry must not be null. With "ca", "4165550123" is shown as "+1 416-555-0123"; with
	 * any other code, "13812345678" is shown as "+86 138-1234-5678". Numbers of any other length
	 * are shown unchanged.
	 */
	public void setPhoneNumber(String phone, String phoneCountry, String sendNumsFromApp) {

		this.phone = phone;
		countryCode = phoneCountry;
		sendNums = sendNumsFromApp;
		String showPhone = phone;
		if(phoneCountry.equals("ca")) {
			if (phone.length() == 10) {
				showPhone = "+1"+" "+this.phone.substring(0, 3) + "-" + phone.substring(3,6)
			            + "-" + phone.substring(6);
			}
		}else {
			if (phone.length() == 11) {
				showPhone = "+86"+" "+this.phone.substring(0, 3) + "-" + phone.substring(3, 7)
			            + "-" + phone.substring(7);
			}
		}
		phoneText.setText(showPhone);
	}
	

	/**
	 * Same formatting as setPhoneNumber, and it also sets autoRegister, which handleErrorResult
	 * reads for the SMS-login case.
	 */
	public void setPhoneNumberWithFlag(String phone, String phoneCountry, boolean autoRegister, String sendNumsFromApp) {

		this.phone = phone;
		countryCode = phoneCountry;
		sendNums = sendNumsFromApp;
		String showPhone = phone;
		if(phoneCountry.equals("ca")) {
			if (phone.length() == 10) {
				showPhone = "+1"+" "+this.phone.substring(0, 3) + "-" + phone.substring(3,6)
			            + "-" + phone.substring(6);
			}
		}else {
			if (phone.length() == 11) {
				showPhone = "+86"+" "+this.phone.substring(0, 3) + "-" + phone.substring(3, 7)
			            + "-" + phone.substring(7);
			}
		}
		phoneText.setText(showPhone);
		this.autoRegister = autoRegister;
		
	}

	/**
	 * Static accessors used by the handler and network callbacks to reach this dialog's state.
	 */
	public static String getSourceType(SmsCodeDialog2 smsDialog) {
		return smsDialog.sourceType;
	}

	public static BaseActivity getActivity(SmsCodeDialog2 smsDialog) {
		return smsDialog.activity;
	}

	public static AlertDialog getDialog(SmsCodeDialog2 smsDialog) {
		return smsDialog.dialog;
	}

	public static EditText getCodeInput(SmsCodeDialog2 smsDialog) {
		return smsDialog.codeInput;
	}

	public AlertDialog getDialog() {
		return dialog;
	}
	
	/**
	 * Must be implemented by the host activity, because finishFlow casts the activity to this
	 * type.
	 */
	public static interface FlowListener {
        void onFlowFinished();
    }
	
	/**
	 * Called after each failed send; a host that does not implement FlowListener makes the cast
	 * throw ClassCastException.
	 */
	public final void finishFlow() {
		((FlowListener) activity).onFlowFinished();
	}

}
