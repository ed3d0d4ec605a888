package com.zenvorio.game;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Where the game keeps its updated Assembly-CSharp.dll: the app's own files folder.
 */
public class MonoJavaHelper {

	private static Application s_Application;

	public static void SetApplication(Application application) {
		s_Application = application;
	}

	public static String GetGameDllDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}
}
