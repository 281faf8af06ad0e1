/*
 * Setup task that sets the dex, so, res, lib-dir, krl-dir and cfg-file options to null, sets a
 * fixed scanUcmPrefix and then runs the base setup.
 */
package com.uc.webview.export.internal.setup;

public final class UcmScanTask extends BaseSetupTask {

    public final void run() {
        ConfigurableTask first = this.setup("dexFilePath", null);
        ConfigurableTask task = first.setup("soFilePath", null);
        task = task.setup("resFilePath", null);
        task = task.setup("ucmLibDir", null);
        task = task.setup("ucmKrlDir", null);
        task = task.setup("ucmCfgFile", null);
        task.setup("scanUcmPrefix", "com.UCMobile");
        super.run();
    }
}
