/*
 * Base activity that asks for runtime permissions again on every resume until the user denies one.
 * On Android 6.0 or later with a target of 23 or higher, onResume passes the permissions array to
 * requestMissingPermissions. That method keeps only the entries getPermissionsToRequest selects
 * and calls requestPermissions by reflection. A denial in onRequestPermissionsResult clears
 * checkOnResume, which stops all later prompts. onCreate swaps in a six-entry array with
 * background location on Android newer than 9 with a target above 28.
 */
package com.selmevia.www;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsActivity extends Activity {

	/**
	 * Starts true and is only ever set to false, after a denied request.
	 */
	public boolean checkOnResume = true;

	public static final int REQUEST_CODE = 0;

	/**
	 * An empty grantResults array counts as all granted, so an interrupted request does not stop
	 * future prompts.
	 */
	public final boolean allGranted(int[] ints) {
		for (int i : ints) {
			if (i != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public final void requestMissingPermissions(String... permission) {
		try {
			// 当运行环境为6.0或者以上，并且应用的targetVersion>=23时才能申请权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& getApplicationInfo().targetSdkVersion >= 23) {
				List<String> permissionList = getPermissionsToRequest(permission);
				// With nothing left to ask for, no system dialog is shown.
				if (permissionList == null || permissionList.size() <= 0)
					return;

				permission = permissionList
						.toArray(new String[permissionList.size()]);
				// Looks up requestPermissions(String[], int) at runtime; any failure here is
				// swallowed by the catch below, so no request is made and no error surfaces.
				Method requestPermissions = this
						.getClass()
						.getMethod(
								"requestPermissions",
								new Class[] { String[].class, Integer.TYPE });
				requestPermissions.invoke(this, permission, REQUEST_CODE);
			}
		} catch (Throwable ignored) {

		}
	}

	public final List<String> getPermissionsToRequest(String[] permission) {
		List<String> permissionList = new ArrayList<String>();
		// 当运行环境为6.0或者以上，并且应用的targetVersion>=23时才能申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& getApplicationInfo().targetSdkVersion >= 23) {
			try {
				for (String per : permission) {

					Method checkSelfPermission = this.getClass().getMethod(
							"checkSelfPermission", String.class);
					Method shouldShowRequestPermissionRationale = this
							.getClass().getMethod(
									"shouldShowRequestPermissionRationale",
									String.class);

					// A permission is requested if it is not granted, or if the system says a
					// rationale should be shown.
					if (((Integer) checkSelfPermission.invoke(this, per))
							.intValue() != PackageManager.PERMISSION_GRANTED
							|| ((Boolean) shouldShowRequestPermissionRationale
									.invoke(this, per)).booleanValue()) {
						// allowBackgroundLocation defaults to false, so background location is
						// skipped here even when onCreate has added it to the array.
						if (!allowBackgroundLocation) {
							if (backgroundLocationPermission.equals(per))
								continue;
						}
						permissionList.add(per);
					}
				}
			} catch (Throwable e) {
			}
		}
		return permissionList;
	}

	/**
	 * 打开应用设置界面
	 */
	public final void openAppSettings() {
		// Opens this app's system details page, where the user can grant permissions by hand.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}

	public String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE, };

	/**
	 * 是否允许后台获取位置信息权限
	 */
	public boolean allowBackgroundLocation = false;
	public static String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// targetVersion>28时，需要同时申请后台获取位置信息权限
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
				&& getApplicationContext().getApplicationInfo().targetSdkVersion > 28) {
			String[] permissionArr = { Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					backgroundLocationPermission, };
			permissions = permissionArr;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键直接关闭页面
			finish();
			// Returning true consumes the key, so finish() is the whole back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only a denial changes state. When all are granted, checkOnResume stays true; the next
		// resume finds nothing to request and returns early.
		if (requestCode == REQUEST_CODE) {
			if (!allGranted(grantResults)) {
				onPermissionDenied();
				checkOnResume = false;
				return;
			}
		}
	}

	public final void onPermissionDenied() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& getApplicationInfo().targetSdkVersion >= 23) {
			if (checkOnResume) {
				requestMissingPermissions(permissions);
			}
		}
	}

}
