/*
 * A registry of activities keyed by a name string. It can finish one activity, all but one, or all
 * of them. The removable flag is cleared while finishAll or finishOther iterates. While it is
 * clear, finish, getActivity and remove do nothing, so the map is not changed under the iterator.
 */
package com.selbeno.loopinkit.utils;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskMgt {

	private Map<String, Activity> actMap = new HashMap<String, Activity>();
	private static TaskMgt taskMgt = null;

	private boolean removable = true; 
	
	private TaskMgt() {

	}

	public static TaskMgt getInstance() {
		if (taskMgt == null) {
			taskMgt = new TaskMgt();
		}
		return taskMgt;
	}

	/**
	 * A second add under the same name replaces the earlier activity without finishing it.
	 */
	public void add(String className, Activity act) {
		actMap.put(className, act);
	}

	public void clear() {
		actMap.clear();
	}

	public void finish(String className) {
		if (actMap != null && removable) {
			Activity act = actMap.get(className);
			if (act != null && !act.isFinishing()) {
				Log.i("FINISH_ACTIVITY:", act.getClass().getName());
				act.finish();
			}
			// The entry is dropped even if the activity was missing or already finishing.
			actMap.remove(className);
		}
	}

	public void finishAll() {
		removable = false;
		Iterator<String> it = actMap.keySet().iterator();
		while (it.hasNext()) {
			Activity act = actMap.get(it.next());
			if (!act.isFinishing()) {
				Log.i("FINISH_ACTIVITY:", act.getClass().getName());
				act.finish();
			}
		}
		removable = true;
		// Empties the registry after re-enabling removal.
		clear();
	}

	public void finishOther(String className) {
		removable = false;
		Iterator<String> it = actMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (!key.equals(className)) {
				Activity act = actMap.get(key);
				if (!act.isFinishing()) {
					Log.i("FINISH_ACTIVITY:", act.getClass().getName());
					act.finish();
				}
			}
		}
		removable = true;
		// The others are dropped; className's activity stays tracked.
		actMap.keySet().retainAll(Collections.singleton(className));
	}

	public Activity getActivity(String className) {
		if (actMap != null && removable) {
			Activity act = actMap.get(className);
			// Returns null for an activity that is finishing, or while a finish loop is running.
			if (act != null && !act.isFinishing()) {
				Log.i("getActivity:", act.getClass().getName());
				return act;
			}
		}

		return null;
	}

	/**
	 * Returns the live map, so changes made through it affect the registry.
	 */
	public Map<String, Activity> getTaskMap() {
		return actMap;
	}

	public void remove(Activity act) {
		if (actMap != null && removable) {
			// Uses the simple class name, so it only matches entries added under that name, and only
			// while the entry is this activity and not a newer one of the same class.
			if (actMap.get(act.getClass().getSimpleName()) == act) {
				actMap.remove(act.getClass().getSimpleName());
			}
		}
	}
}
