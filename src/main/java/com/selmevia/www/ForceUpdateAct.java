/*
 * Shows a screen that, on a fresh launch, closes every other registered activity, registers itself
 * and starts an update check through UpdateChecker. Results for request code 1000 trigger APK
 * installation on success, or hand over to ActivityRestoreHelper when saved state exists.
 * Permission results are forwarded to permissionHandler when it is set.
 */
package com.selmevia.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import util.AppUtils;
import app.util.UpdateChecker;

import restore.ActivityRestoreHelper;

import app.permission.PermissionHelper;

/**
 * 说明：强制升级界面
 */
public class ForceUpdateAct extends BaseActivity {

	public PermissionHelper permissionHandler;

	@Override
	public void finish() {
		// Unregisters from the application's activity list before finishing, and the exit
		// animation reverses the one set in onCreate.
		MyApplication.getInstance().removeActivity(ForceUpdateAct.class);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				AppUtils.installApk(this);
			} else if (savedState != null) {
				ActivityRestoreHelper.restore(this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation from a saved bundle the whole setup below is skipped, so clearing other
		// activities and the update check happen only on a first launch.
		if (savedInstanceState != null) {
			return;
		}
		// Other activities are finished before this one is added, leaving it as the one registered
		// screen.
		MyApplication.getInstance().finishAllActivities();
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_force_update);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		ActivityHelper activityHelper = new ActivityHelper();
		activityHelper.attach(this);
		initImmersionBar(activityHelper);
		new UpdateChecker(permissionHandler, this, true).startUpdateCheck(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHandler != null) {
			permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
