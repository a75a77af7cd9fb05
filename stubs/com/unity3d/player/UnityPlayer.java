package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, which is not rebuilt here: Unity sets this field to the game's
 * activity before it calls the plug-ins.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
