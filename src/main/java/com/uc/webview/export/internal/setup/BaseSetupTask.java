package com.uc.webview.export.internal.setup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.uc.webview.export.cyclone.CostTimer;
import com.uc.webview.export.utility.tasks.DeletableTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets up the web core: looks for UC cores (the dex file of option "dexFilePath", or the packages
 * whose name starts with option "scanUcmPrefix" and that hold a UC kernel library), newest first.
 * The UC core is a native engine that this build cannot load, so the system WebView is chosen, as
 * when no core is found; the "setup" event then tells the chosen core, and getStats gives the
 * statistics of the run. Option "context" is the app's context.
 */
public class BaseSetupTask extends ConfigurableTask implements DeletableTask {

	Context context;
	CostTimer costTimer;
	private List<CoreModuleInfo> foundCores = new ArrayList<CoreModuleInfo>();
	private SetupStatsMap stats;

	@Override
	public void run() {
		costTimer = new CostTimer();
		context = (Context) getOption("context");
		foundCores = scan();
		Collections.sort(foundCores, new ModifiedTimeComparator());
		UCMRegistry.setTotalLoadedUCM(new LoadedUCM(LoadedUCM.CORE_TYPE_SYSTEM, null));
		stats = new SetupStatsMap(new SetupTaskHolder(this), false, null, null, null, null, getClass().getSimpleName());
		callback("setup");
	}

	private List<CoreModuleInfo> scan() {
		List<CoreModuleInfo> cores = new ArrayList<CoreModuleInfo>();
		String dexFilePath = (String) getOption("dexFilePath");
		if (dexFilePath != null && new File(dexFilePath).exists()) {
			cores.add(new CoreModuleInfo(dexFilePath, (String) getOption("soFilePath")));
		}
		String prefix = (String) getOption("scanUcmPrefix");
		if (prefix != null && context != null) {
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				ApplicationInfo app = info.applicationInfo;
				if (info.packageName.startsWith(prefix) && app != null && app.nativeLibraryDir != null) {
					String[] kernels = new File(app.nativeLibraryDir).list(new KernelSoFilter());
					if (kernels != null && kernels.length > 0) {
						cores.add(new CoreModuleInfo(app.sourceDir, app.nativeLibraryDir));
					}
				}
			}
		}
		return cores;
	}

	/**
	 * The UC cores the last run found.
	 */
	public int getFoundCoreCount() {
		return foundCores.size();
	}

	public SetupStatsMap getStats() {
		return stats;
	}

	/**
	 * Nothing was unpacked: the system WebView leaves no files to delete.
	 */
	@Override
	public void delete() {
	}
}
