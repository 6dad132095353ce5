/*
 * Scans running app processes in the background and keeps those that are not this app's own, have
 * foreground, service, background or perceptible importance, pass isGoodProcess and report nonzero
 * PSS. It sorts them with AppShort and shows them in a swipe-to-dismiss list. Rows whose process
 * name is outside the protected set start checked. The kill button snapshots available memory,
 * kills every checked package in DialogTask, then reports the difference in a TaskDialog, whose
 * dismissal reloads the list. The adapter and pd fields are shared by both tasks and by the swipe
 * and dialog callbacks, and each reload replaces the adapter.
 */
package com.galdelin.rambooster.memorycleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelin.rambooster.memorycleaner.process.AppShort;
import com.galdelin.rambooster.memorycleaner.process.PackagesInfo;
import com.galdelin.rambooster.memorycleaner.process.ProcessListAdapter;
import com.galdelin.rambooster.memorycleaner.process.TaskInfo;
import com.galdelin.rambooster.util.Util;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists running processes and lets the user kill them.
 */
public class TaskKill extends ActionBarActivity implements OnDismissCallback, View.OnClickListener, TaskDialog.DialogDismissListener,
		TaskKillDialog.DialogTaskKillListener {
	Activity activity;
	ImageView setting;
	private ActionBar bar = null;
	private ProcessListAdapter adapter = null;
	private ProgressDialog pd = null;
	private ActivityManager acm = null;
	private Button btnKill;
	/**
	 * Reset to zero at the start of each scan and raised to the largest PSS in bytes that the scan
	 * finds.
	 */
	public static int mem = 0;
	private int processesKilled;
	/**
	 * beforeMemory is taken in onClick before the kills, and aftermemory in
	 * DialogTask.onPostExecute after them.
	 */
	private long beforeMemory, aftermemory;
	private int ramFreed;
	TextView tv_title;
	private ListView swipeListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list_layout);
		tv_title = (TextView) findViewById(R.id.tv_title);
		swipeListView = (ListView) findViewById(R.id.list);
		AdMobUtils adUtils = new AdMobUtils(this);
        adUtils.loadBanner();
		btnKill = (Button) findViewById(R.id.btnKill);
		btnKill.setOnClickListener(this);
		setting = (ImageView) findViewById(R.id.setting);
		bar = getSupportActionBar();
		bar.hide();
		Util.applyFont(getApplicationContext(), btnKill);
		Util.applyFont(getApplicationContext(), tv_title);
		// acm is assigned on the next line, before any user action can reach the kill paths that
		// use it.
		new TaskList().execute();
		acm = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(TaskKill.this, Setting.class);
				startActivity(myIntent);

			}
		});
	}

	/**
	 * Runs the same scan as TaskList, but synchronously on the caller's thread and with the given
	 * context, and installs the adapter directly.
	 */
	public void DisplayList(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		mem = 0;
		ArrayList<TaskInfo> arrList = new ArrayList<TaskInfo>();
		PackagesInfo pInfo = new PackagesInfo(context);
		for (ActivityManager.RunningAppProcessInfo runproInfo : list) {
			String s = runproInfo.processName;
			// A substring match, so it also drops sub-processes whose names extend this app's
			// package name.
			if (!s.contains(getApplicationContext().getPackageName()))
				if (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) 
				{
					TaskInfo info = new TaskInfo(context, runproInfo);
					info.getAppInfo(pInfo);
					// Rows named in isImportant stay unchecked, so the kill button leaves them
					// alone unless the user checks them.
					if (!isImportant(s))
						info.setChecked(true);
					if (info.isGoodProcess()) {
						//calculating memory
						int pid = runproInfo.pid;
						int[] pids = new int[] { pid };
						Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
						for (int i = 0; i < memoryInfoArray.length; i++) {
							Debug.MemoryInfo memoryInfo = memoryInfoArray[i];
							// getTotalPss reports kilobytes, so multiplying by 1024 gives bytes,
							// for example 20480 KB becomes 20971520.
							int memSize = memoryInfo.getTotalPss() * 1024;
							// The pids array holds one pid, so one MemoryInfo comes back and
							// setMem runs once.
							info.setMem(memSize);
							if (memoryInfo.getTotalPss() * 1024 > mem)
								mem = memoryInfo.getTotalPss() * 1024;
						}
						// Only a process that reports nonzero PSS is kept.
						if (info.getMem() > 0) {
							arrList.add(info);
						}
					}
				}
		}
		AppShort shortmem = new AppShort();
		Collections.sort(arrList, shortmem);
		adapter = new ProcessListAdapter(context, arrList);
		swipeListView.setFocusableInTouchMode(true);
		// SwipeDismissAdapter calls onDismiss on this activity for swiped rows, and
		// ScaleInAnimationAdapter wraps it to animate the rows. setAbsListView is called before
		// the list gets the adapter.
		ScaleInAnimationAdapter scaleAnimAdapter = new ScaleInAnimationAdapter(new SwipeDismissAdapter(adapter, this));

		scaleAnimAdapter.setAbsListView(swipeListView);
		swipeListView.setAdapter(scaleAnimAdapter);

	}

	@Override
	public void onTaskKill(int pos) {

		// pos is the index saved by TaskKillDialog when the row was swiped, and it is read against
		// the current adapter contents.
		TaskInfo info = adapter.getItem(pos);
		acm.killBackgroundProcesses(info.getPackageName());
		adapter.remove(adapter.getItem(pos));
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDialogDismiss() {
		new TaskList().execute();
	}

	@Override
	public void onClick(View v) {
		// Available memory is read before any kill so DialogTask can compute how much was freed.
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		acm.getMemoryInfo(memInfo);
		beforeMemory = memInfo.availMem;
		new DialogTask().execute();

	}

	private class DialogTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(TaskKill.this);
			pd.setMessage("please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				int j;
				processesKilled = 0;
				// Rows are not removed here, so processesKilled counts killBackgroundProcesses
				// calls, not processes that actually ended.
				for (j = 0; adapter.getCount() > j; j++) {
					TaskInfo info = adapter.getItem(j);
					if (info.isChecked()) {

						Log.d("TaskList: ", info.getPackageName());
						acm.killBackgroundProcesses(info.getPackageName());
						processesKilled++;
					}
				}
				// Waits 1.5 s before onPostExecute reads availMem a second time.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Picks the largest unit the value reaches and formats with n decimals, except GB, which
		 * always uses two. With n = 0, 500 gives "500 B", 1536 gives "2 KB" because 1.5 rounds
		 * half up, and 5242880 gives "5 MB".
		 */
		public String formatMemSize(long memSize, int n) {
			String suffix = null;
			Float size = 0.0f;

			// represent in B
			if (1024L > memSize) {
				return String.valueOf(memSize) + " B";
			}
			// represent in KB
			else if (1024 * 1024L > memSize) {
				size = (float) memSize / 1024;
				suffix = " KB";
			}
			// represent in MB
			else if (1024 * 1024 * 1024L > memSize) {
				size = (float) memSize / (1024 * 1024);
				suffix = " MB";
			}
			// represent in GB
			else {
				size = (float) memSize / (1024 * 1024 * 1024);
				suffix = " GB";
				return String.format("%.2f", size) + suffix;
			}

			String formatToUse = "%." + n + "f";
			return String.format(formatToUse, size) + suffix;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
			}
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			acm.getMemoryInfo(memInfo);
			aftermemory = memInfo.availMem;
			// Available memory can drop meanwhile, so a negative difference is shown as zero.
			if (aftermemory > beforeMemory) {
				ramFreed = (int) (aftermemory - beforeMemory);
			} else {
				ramFreed = 0;
			}

			TaskDialog dialog = new TaskDialog();
			dialog.setProcessKilled(String.valueOf(processesKilled));
			Toast.makeText(getApplicationContext(), "Process killed=" + processesKilled + "Free Memory=" + formatMemSize(ramFreed, 0), Toast.LENGTH_LONG).show();
			dialog.setMemoryCleaned(formatMemSize(ramFreed, 0));
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "TaskDialog");
		}

	}

	/**
	 * Exact matches only, so a name such as "com.android.phone:extra" is not treated as protected.
	 */
	private boolean isImportant(String pname) {
		if (pname.equals("android") || pname.equals("android.process.acore") || pname.equals("system") || pname.equals("com.android.phone")
				|| pname.equals("com.android.systemui") || pname.equals("com.android.launcher")) {
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(AbsListView view, int[] reverseSortedPositions) {
		// The positions arrive highest first, so removing one row does not shift the indices still
		// to be handled.
		for (int position : reverseSortedPositions) {
			TaskInfo info = adapter.getItem(position);
			// Protected rows are not killed on swipe. The row is redrawn, and the kill is left to
			// onTaskKill with the position stored by setPos.
			if (isImportant(info.getPackageName())) {
				TaskKillDialog dialog = new TaskKillDialog();
				dialog.setPos(position);
				dialog.setIcon(info.getIcon());
				dialog.setAppName(info.getTitle());
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "TaskKillDialog");
				// Redraws the list so the swiped protected row appears again while the dialog
				// asks.
				adapter.notifyDataSetChanged();
			} else {
				acm.killBackgroundProcesses(info.getPackageName());
				adapter.remove(adapter.getItem(position));
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Collects the rows off the UI thread. It builds and installs the adapter in onPostExecute on
	 * the UI thread, replacing any earlier adapter.
	 */
	public class TaskList extends AsyncTask<Void, Void, ArrayList<TaskInfo>> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(TaskKill.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ArrayList<TaskInfo> doInBackground(Void... arg0) {
			ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			// mem is static and is written here from the background thread.
			mem = 0;
			ArrayList<TaskInfo> arrList = new ArrayList<TaskInfo>();
			PackagesInfo pInfo = new PackagesInfo(getApplicationContext());
			for (ActivityManager.RunningAppProcessInfo runproInfo : list) {

				String s = runproInfo.processName;
				if (!s.contains(getApplicationContext().getPackageName()))
					if (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
							|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
							|| runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) 
					{
									TaskInfo info = new TaskInfo(getApplicationContext(), runproInfo);
									info.getAppInfo(pInfo);
									if (!isImportant(s))
										info.setChecked(true);
									if (info.isGoodProcess()) {
										//calculating memory
										int pid = runproInfo.pid;
										int[] pids = new int[] { pid };
										Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
										for (Debug.MemoryInfo memoryInfo : memoryInfoArray) {
											
											int memSize = memoryInfo.getTotalPss() * 1024;
											info.setMem(memSize);
											if (memoryInfo.getTotalPss() * 1024 > mem)
												mem = memoryInfo.getTotalPss() * 1024;
										}
										if (info.getMem() > 0) {
											arrList.add(info);
										}
									}
					}
			}
			return arrList;
		}

		@Override
		protected void onPostExecute(ArrayList<TaskInfo> arrList) {
			AppShort shortmem = new AppShort();
			Collections.sort(arrList, shortmem);
			adapter = new ProcessListAdapter(getApplicationContext(), arrList);
			swipeListView.setFocusableInTouchMode(true);
			ScaleInAnimationAdapter scaleAnimAdapter = new ScaleInAnimationAdapter(new SwipeDismissAdapter(adapter, TaskKill.this));

			scaleAnimAdapter.setAbsListView(swipeListView);
			swipeListView.setAdapter(scaleAnimAdapter);
			// pd is cleared after dismissal. DialogTask only dismisses it, and a later task
			// creates a new dialog anyway.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
