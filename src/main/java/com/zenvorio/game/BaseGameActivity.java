/*
 * Forwards each lifecycle callback and activity result of the Unity activity to the SDKManager
 * singleton, so the SDK side follows the same create, start, pause, stop and destroy order as the
 * activity itself.
 */
package com.zenvorio.game;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it hands itself to SDKManager and passes its lifecycle on.
 */
public class BaseGameActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Super runs first so the activity is fully created before SDKManager receives it and
		// starts its own setup.
		super.onCreate(savedInstanceState);
		SDKManager.Instance().SetActivity(this);
		SDKManager.Instance().onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKManager.Instance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKManager.Instance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKManager.Instance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKManager.Instance().onStop();
	}

	@Override
	protected void onDestroy() {
		// Unlike the other callbacks, the SDK is told before super.onDestroy runs, so it can
		// release its hold on the activity while the activity is still alive.
		SDKManager.Instance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SDKManager.Instance().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKManager.Instance().onActivityResult(requestCode, resultCode, data);
	}
}
