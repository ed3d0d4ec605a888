/*
 * Starts BaseGameActivity in a new task as soon as it is created. Before that launch, if the
 * installed versionCode is higher than the one saved in shared preferences, it deletes the stored
 * Assembly-CSharp.dll and saves the new version. Each resume after the first either relaunches the
 * game, when the restart flag is set, or finishes this activity.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 永不息屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// 初始化
		FirstStartCheck();
		// FirstStartCheck runs first, so an old dll is already deleted before the game activity is
		// started.
		StartGameActivity("OnCreate!!!");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes straight after onCreate has launched the game, so it is skipped.
		// Only later returns to this activity check the flag.
		if (m_IsFirstResume) {
			Log.i(TAG, "");
			m_IsFirstResume = false;
		} else {
			// On API 11 and higher, MODE_MULTI_PROCESS makes the prefs re-read values written by
			// other processes. A missing flag defaults to false and finishes this activity.
			SharedPreferences settings = getSharedPreferences(SP_DIR, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
			boolean needRestart = settings.getBoolean(SP_PREF_RESTART, false);
			if (needRestart) {
				StartGameActivity("OnResume!!!");
			} else {
				finish();
			}
		}
	}
	
	public void RestartGameActivity(){
	}

	/**
	 * Open Game Activity.
	 */
	private void StartGameActivity(String from) {
		Log.i("StartActivity", " StartGameActivity:" + from);
		ComponentName componentName = new ComponentName(this.getPackageName(), "com.zenvorio.game.BaseGameActivity");
		Intent intent = new Intent();
		intent.setComponent(componentName);
		// NO_ANIMATION here, together with overridePendingTransition(0, 0), removes the switch
		// animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void FirstStartCheck() {
		SharedPreferences settings = getSharedPreferences(SP_DIR, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// The stored version defaults to 0. If the package lookup fails, the current version also
		// stays 0, and 0 > 0 skips the deletion. A stored 12 with an installed 13 deletes the dll
		// and saves 13.
		int appLastVersion = settings.getInt(PF_VERSION_KEY, 0);
		int appCurrentVersion = 0;
		try {
			appCurrentVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "Current Version:" + appCurrentVersion);
		if (appCurrentVersion > appLastVersion) {
			DeleteOldDll();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(PF_VERSION_KEY, appCurrentVersion);
			// commit writes synchronously, so the new version is saved before the game activity
			// starts.
			editor.commit();
		}
	}

	private void DeleteOldDll() {
		MonoJavaHelper.SetApplication(getApplication());
		// The file name is appended directly to the returned directory path, with no separator
		// added.
		String dllPath = MonoJavaHelper.GetGameDllDirPath(this) + "Assembly-CSharp.dll";
		File dllFile = new File(dllPath);
		if (dllFile.exists()) {
			if (dllFile.delete()) {
				Log.i(TAG, "Delete Dll Finish...");
			} else {
				Log.i(TAG, "Delete Dll Failed...");
				Toast.makeText(this, "Out Dll Delete Failed", Toast.LENGTH_LONG).show();
			}
		} else {
			Log.i(TAG, "No Dll Find...");
		}
	}

	private void StartPlaySplash() {
		// 展示Splash图片
		int layoutId = getResources().getIdentifier("splash_channel_img_layout", "layout", getPackageName());
		// The layout is looked up by name at runtime, and the game activity is launched from
		// m_Handler 1000 ms after it is shown.
		setContentView(layoutId);
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				StartGameActivity("Splash");
			}
		}, 1000);
	}

	private static final String SP_DIR = "Zenvorio";
	private static final String SP_PREF_RESTART = "zenvorio_restart";
	private static final String PF_VERSION_KEY = "zenvorio_start_version";
	private static final String TAG = "ZenvorioStartActivity";
	private boolean m_IsFirstResume = true;
	private Handler m_Handler = new Handler();
}
