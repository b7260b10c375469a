/*
 * Shows the installed version name and runs an update check through UpdateChecker when the screen
 * is first created, and again on each tap of the check button. onCreate builds the
 * PermissionHelper before the UpdateChecker, because the checker is handed the helper, and both
 * exist before initViews wires the buttons. Permission results reach the helper through
 * onRequestPermissionsResult. The activity registers itself with MyApplication on create and
 * removes itself in finish.
 */
package com.selmevia.www;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import app.util.AppInfo;
import app.util.UpdateChecker;

import app.permission.PermissionHelper;

/**
 * 说明：升级页面。Opened by the web pages' goToUpdate call: it shows the installed version and runs
 * the update check at once (not silent, so "already the latest version" or the update dialog
 * shows); the button checks again.
 */
public class UpdateAct extends BaseActivity implements View.OnClickListener {

	public RelativeLayout backButton;
	public RelativeLayout rightButton;
	public TextView titleView;
	public TextView versionView;
	public Button checkButton;

	/** The update dialog's download asks for storage through it (request code 100). */
	public PermissionHelper permissionHelper;
	public UpdateChecker updateChecker;

	@Override
	public void finish() {
		MyApplication.getInstance().removeActivity(UpdateAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns early when there is saved state, so the layout, helper and checker are set up
		// only on a fresh start.
		if (savedInstanceState != null) return;

		setContentView(R.layout.act_update);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

		ActivityHelper helper = new ActivityHelper();
		helper.attach(this);
		initImmersionBar(helper);

		MyApplication.getInstance().addActivity(this);

		// From API 33 the platform uses per-media permissions, so READ_MEDIA_IMAGES is asked for
		// in place of WRITE_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= 33) {
			permissionHelper = new PermissionHelper(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 100);
		} else {
			permissionHelper = new PermissionHelper(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
		}
		updateChecker = new UpdateChecker(permissionHelper, this, false);

		initViews();

		updateChecker.startUpdateCheck(false);
	}

	public final void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.btn_left);
		backButton.setOnClickListener(this);
		rightButton = (RelativeLayout) findViewById(R.id.btn_right);
		// INVISIBLE hides the right header button but keeps its space, so the title stays where
		// the header layout puts it.
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("版本更新");

		versionView = (TextView) findViewById(R.id.tv_version);
		versionView.setText("当前版本 " + new AppInfo().getVersionName(this));

		checkButton = (Button) findViewById(R.id.btn_check_update);
		checkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_check_update:
			updateChecker.startUpdateCheck(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Every result goes to the helper; the null test covers an activity restored from saved
		// state, where onCreate returned before creating it.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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
}
