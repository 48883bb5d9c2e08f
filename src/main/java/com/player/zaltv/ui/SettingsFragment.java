/*
 * Shows the settings screen from the preferences XML, fills read-only summaries for the account,
 * device, OS and app version, and acts on preference changes while resumed. Setting the reset flag
 * stops MainService, cancels the parse-epg unique work, closes and deletes the database, and
 * clears Glide caches and app storage on an io thread, then restarts at StartupActivity. Setting
 * the disk-cache flag runs ClearCacheTask, which also ends in a restart. Confirmation preferences
 * open a ConfirmationDialogFragment targeted at this fragment.
 */
package com.player.zaltv.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;
import androidx.room.RoomDatabase;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.play.iptvshqip.R;
import com.player.zaltv.LicensesActivity;
import com.player.zaltv.MainApplication;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.services.MainService;
import com.player.zaltv.presentation.view.activity.StartupActivity;
import com.player.zaltv.ui.components.ConfirmationDialogFragment;
import com.player.zaltv.ui.components.ConfirmationDialogPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;

public final class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
	public ConfirmationDialogPreference confirmationPreference;
	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.preferences, rootKey);
		// Display summaries dynamically
		final Preference playlistPref = findPreference(getString(R.string.pref_activationCodeView));
		final Preference expirationPref = findPreference(getString(R.string.pref_expirationDateView));
		final Preference devicePref = findPreference(getString(R.string.pref_deviceView));
		final Preference osPref = findPreference(getString(R.string.pref_osVersionView));
		final Preference appVersionPref = findPreference(getString(R.string.pref_appVersionView));
		// findPreference returns null when a key is absent from the XML, which is why each
		// preference used below is null-checked.
		final PreferenceScreen licensePage = (PreferenceScreen) findPreference("preferences_licenses");
		if (licensePage != null) {
			licensePage.setIntent(new Intent(getActivity(), LicensesActivity.class));
		}

		// Both account summaries are set only once account info exists; otherwise they are left as
		// they are.
		if (MainApplication.getAccountInfo() != null) {
			if (playlistPref != null) {
				playlistPref.setSummary(MainApplication.getCurrentUserId());
			}
			if (expirationPref != null) {
				expirationPref.setSummary(MainApplication.getAccountInfo().expirationDate);
			}
		}
		if (devicePref != null) {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String deviceStr;
			// Case-sensitive check that avoids naming the maker twice: manufacturer "motorola"
			// with model "moto g" gives "Motorola moto g", while "Google" with "Google Pixel"
			// gives just "Google Pixel".
			if (model.startsWith(manufacturer)) {
				deviceStr = capitalize(model);
			} else {
				deviceStr = capitalize(manufacturer) + " " + model;
			}
			devicePref.setSummary(deviceStr);
		}

		if (osPref != null) {
			osPref.setSummary(Build.VERSION.RELEASE);
		}

		if (appVersionPref != null) {
			appVersionPref.setSummary("1.2.2");
		}

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Upper-cases only the first character, e.g. "xiaomi" becomes "Xiaomi"; input already starting
	 * upper-case is returned as is, and null or empty input yields "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) return "";
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) return s;
		return Character.toUpperCase(first) + s.substring(1);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Disposing drops the reset subscription, so onResetComplete does not run if the fragment
		// is destroyed before the io work finishes.
		disposables.dispose();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
	                               ViewGroup container,
	                               Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onDisplayPreferenceDialog(Preference preference) {
		if (preference instanceof ConfirmationDialogPreference) {
			confirmationPreference = (ConfirmationDialogPreference) preference;
			final androidx.fragment.app.DialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(preference.getKey());
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
		// A null key, which newer Android versions deliver when a preferences file is cleared, is
		// ignored.
		if (key == null) {
			return;
		}

		// Each action fires only when its flag reads true; writing false back to the disk-cache
		// flag calls this listener again, but that call fails the getBoolean check and does
		// nothing.
		if (key.equals(getString(R.string.pref_resetApplication)) && sharedPreferences.getBoolean(key, false)) {
			// reset application
			final CompositeDisposable compositeDisposable = disposables;
			final Activity activity = getActivity();
			final ProgressDialog dialog = new ProgressDialog(activity);
			// Clear preferences file
			PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply();

			dialog.setMessage("Resetting application, please wait.");
			dialog.show();

			// Clear image cache
			Glide.get(activity).clearMemory();

			// Clear global data
			compositeDisposable.add(Observable.fromCallable(() -> resetAppData(activity))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> onResetComplete(dialog, activity, result)));
		} else if (key.equals(getString(R.string.pref_clearDiskCache)) && sharedPreferences.getBoolean(key, false)) {
			// Reset the disk cache preference
			sharedPreferences.edit().putBoolean(key, false).apply();
			// Clear disk cache
			new ClearCacheTask(getActivity()).execute();
		} else if (key.equals(getString(R.string.pref_epgTimeShift))) {
			// Any change to the EPG time shift only raises the time_shift_changed flag; nothing
			// here resets it.
			sharedPreferences.edit().putBoolean("time_shift_changed", true).apply();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Listening is tied to onResume and onPause, so changes made while the fragment is paused
		// are not handled here.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Runs on an io thread through fromCallable, so it does no view work. The order matters: the
	 * service and work are stopped before the database is closed and its file deleted, and caches
	 * and storage are cleared last; the TRUE result only signals completion.
	 */
	private static Boolean resetAppData(Activity activity) {
		//stop services
		activity.stopService(new Intent(activity, MainService.class));
		//stop jobs
		WorkManager workManager = androidx.work.impl.WorkManagerImpl.getInstance();
		// A missing WorkManager aborts the reset here, before the database or any files are
		// touched.
		if (workManager == null) {
			throw new IllegalStateException("WorkManager is not initialized properly.  The most " +
				"likely cause is that you disabled WorkManagerInitializer in your manifest but " +
				"forgot to call WorkManager#initialize in your Application#onCreate or a " +
				"ContentProvider.");
		}
		workManager.cancelUniqueWork("parse-epg");

		//reset database
		final RoomDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
		// Closing before deleteDatabase releases this instance's hold on the file about to be
		// removed.
		db.close();
		AppDatabase.clearInstances();

		//delete database file
		activity.deleteDatabase("tv_database");
		//clear disk cache
		Glide.get(activity).clearDiskCache();
		//clear storage
		clearStorage(activity);
		return Boolean.TRUE;
	}

	/**
	 * Called on the main thread; the result is not inspected, since resetAppData only returns
	 * TRUE.
	 */
	private static void onResetComplete(ProgressDialog dialog, Activity activity, Boolean result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		restartApp(activity);
	}

	private static void restartApp(Activity activity) {
		//restart application
		final Intent i = new Intent(activity, StartupActivity.class);
		// NEW_TASK starts StartupActivity in its own task, and finishAffinity then finishes this
		// activity and those below it with the same affinity, so the app comes back up from its
		// startup screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activity.startActivity(i);
		activity.finishAffinity();
	}

	private static void clearStorage(Context context) {
		try {
			deleteRecursive(context.getCacheDir());
			deleteRecursive(context.getFilesDir());
		} catch (Exception ignored) {
		}
	}

	/**
	 * Depth-first delete: the children go first, then the directory itself. It returns false at
	 * the first child that fails and leaves the rest in place, and it also returns false for null
	 * or for a path that is neither file nor directory. For example, a directory a holding file b
	 * deletes b, then a, and returns true.
	 */
	private static boolean deleteRecursive(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteRecursive(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * onPreExecute shows the dialog and clears Glide's memory cache on the main thread,
	 * doInBackground clears the disk cache and the files directory on a worker thread, and
	 * onPostExecute dismisses the dialog, shows a toast and restarts the app.
	 */
	static final class ClearCacheTask extends AsyncTask {
		private final ProgressDialog dialog;
		/**
		 * A weak reference lets the activity be collected while the task runs; each phase checks
		 * it for null and skips its work when it is gone.
		 */
		private final WeakReference<Activity> activityRef;

		ClearCacheTask(Activity activity) {
			dialog = new ProgressDialog(activity);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected final void onPreExecute() {
			dialog.setMessage("Clearing disk cache, please wait.");
			dialog.show();
			final Activity activity = activityRef.get();
			if (activity != null) {
				Glide.get(activity).clearMemory();
			}
		}

		@Override
		protected final void onPostExecute(final Object o) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			final Activity activity = activityRef.get();
			if (activity != null) {
				Toast.makeText(activity, "Disk cache cleared successfully", Toast.LENGTH_SHORT).show();
				restartApp(activity);
			}
		}

		@Override
		protected final Object doInBackground(final Object[] objects) {
			final Activity activity = activityRef.get();
			if (activity != null) {
				// Glide's clearDiskCache has to run off the main thread, which is why it sits here
				// and not in onPreExecute.
				Glide.get(activity).clearDiskCache();
				deleteRecursive(activity.getFilesDir());
			}
			return null;
		}
	}
}
