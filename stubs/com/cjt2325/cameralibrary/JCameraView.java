// Stand-in for the camera view of CameraLibrary (com.cjt2325.cameralibrary.JCameraView), which no
// registry here serves. The camera itself is not rebuilt: the view shows its tip, a shutter button
// and a back button; the shutter reports through the error listener that no camera can be used,
// and the back button reports onCancel.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.CameraErrorListener;
import app.camera.CaptureListener;

public class JCameraView extends FrameLayout {
	/** Features: the shutter only takes photos. */
	public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
	/** Features: the shutter only records. */
	public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;

	private final TextView tipView;
	private CameraErrorListener errorListener;
	private CaptureListener captureListener;
	private String saveVideoPath;
	private int features = BUTTON_STATE_ONLY_CAPTURE;

	public JCameraView(Context context) {
		this(context, null);
	}

	public JCameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(Color.BLACK);
		int shutterSize = dp(72);

		tipView = new TextView(context);
		tipView.setTextColor(Color.WHITE);
		tipView.setGravity(Gravity.CENTER);
		addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		View shutter = new View(context);
		GradientDrawable round = new GradientDrawable();
		round.setShape(GradientDrawable.OVAL);
		round.setColor(Color.WHITE);
		shutter.setBackground(round);
		LayoutParams shutterParams = new LayoutParams(shutterSize, shutterSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		shutterParams.bottomMargin = dp(40);
		addView(shutter, shutterParams);
		shutter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				capture();
			}
		});

		TextView back = new TextView(context);
		back.setText("\u2190");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		backParams.leftMargin = dp(40);
		backParams.bottomMargin = dp(56);
		addView(back, backParams);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (captureListener != null) {
					captureListener.onCancel();
				}
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private boolean hasCamera() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** The shutter: no camera can be driven by this view, so the error listener is told. */
	private void capture() {
		System.out.println("print info JCameraView: " + (hasCamera() ? "camera capture is not available in this build" : "no camera present"));
		if (errorListener != null) {
			errorListener.onError();
		}
	}

	public void setSaveVideoPath(String path) {
		saveVideoPath = path;
	}

	public void setFeatures(int state) {
		features = state;
	}

	public void setTip(String tip) {
		tipView.setText(tip);
	}

	public void setErrorLisenter(CameraErrorListener listener) {
		errorListener = listener;
	}

	public void setJCameraLisenter(CaptureListener listener) {
		captureListener = listener;
	}

	/** The screen is back: the tip tells when there is no camera to preview. */
	public void onResume() {
		if (!hasCamera()) {
			tipView.setText("No camera");
		}
	}

	/** The screen is leaving: there is no preview to stop. */
	public void onPause() {
	}
}
