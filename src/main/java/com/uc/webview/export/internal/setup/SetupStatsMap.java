/*
 * Builds a string map of setup statistics while it is constructed. The map holds a count of 1,
 * details of the UCM that UCMRegistry currently reports as loaded, the CPU count and frequency,
 * the setup task's elapsed and CPU milliseconds, its priority option and the outcome of its
 * "dlChecker" option. Error details and the multi-core flag are added only when hasError is true.
 * Single letters record booleans and missing values.
 */
package com.uc.webview.export.internal.setup;

import com.uc.webview.export.internal.InternalState;
import com.uc.webview.export.internal.utility.CpuInfo;
import java.util.HashMap;
import java.util.concurrent.Callable;

final class SetupStatsMap extends HashMap<String, String> {
    final SetupTaskHolder owner;
    final boolean hasError;
    final String error;
    final String errorClass;
    final String errorMessage;
    final String crashInfo;
    final String taskName;

    SetupStatsMap(SetupTaskHolder holder, boolean hasError, String error, String errorClass, String errorMessage, String crashInfo, final String taskName) {
        super();
        final SetupTaskHolder source = holder;
        this.owner = holder;
        this.hasError = hasError;
        this.error = error;
        this.errorClass = errorClass;
        this.errorMessage = errorMessage;
        this.crashInfo = crashInfo;
        this.taskName = taskName;
        Callable checker = null;
        this.put("cnt", "1");
        // UCMRegistry.getTotalLoadedUCM() is called again for each field and dereferenced, so it
        // must be non-null here; a null ucmPackageInfo is written as the text "null".
        this.put("code", String.valueOf(UCMRegistry.getTotalLoadedUCM().coreType));
        HashMap map = this;
        Object value;
        if (UCMRegistry.getTotalLoadedUCM().ucmPackageInfo == null) {
            value = "null";
        } else {
            value = UCMRegistry.getTotalLoadedUCM().ucmPackageInfo.getDirAlias(source.setupTask.context);
        }

        map.put("dir", value);
        map = this;
        // Booleans are written as "T" or "F"; for example, isFirstTimeOdex set to true gives
        // frun=T.
        if (UCMRegistry.getTotalLoadedUCM().isOldExtraKernel) {
            value = "T";
        } else {
            value = "F";
        }

        map.put("old", value);
        map = this;
        if (UCMRegistry.getTotalLoadedUCM().isFirstTimeOdex) {
            value = "T";
        } else {
            value = "F";
        }

        map.put("frun", value);
        this.put("cpu_cnt", CpuInfo.getCpuCount());
        this.put("cpu_freq", CpuInfo.getCpuFrequency());
        this.put("cost_cpu", String.valueOf(holder.setupTask.costTimer.getMilisCpu()));
        this.put("cost", String.valueOf(holder.setupTask.costTimer.getMilis()));
        // A missing setup_priority option is recorded as "n"; otherwise its number is recorded as
        // text, for example pri=5.
        Integer priority = (Integer)holder.setupTask.getOption("setup_priority");
        map = this;
        if (priority == null) {
            value = "n";
        } else {
            value = String.valueOf(priority);
        }

        map.put("pri", value);
        map = this;

        // "N" without a checker, "T"/"F" from the checker, "E" if it fails
        Object state;
        // Any Throwable from reading or calling the checker, including a ClassCastException from a
        // non-Boolean result, gives "E" and does not stop construction.
        readChecker: {
            try {
                checker = (Callable)holder.setupTask.getOption("dlChecker");
                if (checker == null) {
                    state = "N";
                } else if (((Boolean)checker.call()).booleanValue()) {
                    state = "T";
                } else {
                    state = "F";
                }
                break readChecker;
            } catch (Throwable e) {
                ;
            }

            state = "E";
        }

        {
            // The checker outcome is stored under the key "wifi"; without an error, construction
            // ends here.
            map.put("wifi", (String)state);
            if (!hasError) {
                return;
            }

            map = this;
            if (InternalState.isMultiCore) {
                state = "1";
            } else {
                state = "0";
            }

            map.put("multi_core", (String)state);
            this.put("err", error);
            this.put("cls", errorClass);
            this.put("msg", errorMessage);
            this.put("crash", this.crashInfo);
            this.put("task", taskName);
        }
    }
}
