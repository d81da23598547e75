// Stand-in for the Unity engine, the host of the Unity bridge: UnitySendMessage prints and keeps
// each message that a Unity game object would receive.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
