/*
 * Runs the local database upgrade for the account ids passed in the launch intent, then resumes
 * app startup. init binds the views and hands the ids to UpgradePresenter. The presenter reports
 * back through the IUpgradeDBView methods: a maximum, progress steps, hint text and finally
 * completion. Each callback posts its view change through a Handler made with the Activity, so
 * widgets are touched on that thread whichever thread reports. Back presses do nothing until
 * finishUpgrade hands control to AppInitPresenter.
 */
package com.alibaba.mobileim.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.TBSActivity;
import com.alibaba.mobileim.ui.login.presenter.AppInitPresenter;
import com.alibaba.mobileim.ui.login.presenter.UpgradePresenter;
import com.alibaba.mobileim.ui.login.view.IUpgradeDBView;

public class UpgradeDataBaseActivity extends TBSActivity implements IUpgradeDBView {

	public static final String EXTRA_IDS = "extra_ids";
	private ProgressBar upgradebar;
	private TextView upgradeText;
	/**
	 * Created when the Activity is constructed, so it uses the main thread's looper.
	 */
	private Handler handler = new Handler();
	private UpgradePresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_database);
		init();
	}

	public void init() {
		upgradeText = (TextView) findViewById(R.id.upgrade_progress);
		upgradebar = (ProgressBar) findViewById(R.id.progress);
		// The views must be bound before the presenter starts, because its callbacks write to
		// upgradebar and upgradeText.
		presenter = new UpgradePresenter(this, this);
		presenter.upgrade(this.getIntent().getStringArrayListExtra(EXTRA_IDS));
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the database is being upgraded
	}

	@Override
	public void setProgressMax(final int max) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				upgradebar.setMax(max);
				// Progress is reset to 0 each time a new maximum is set, so a later phase starts
				// from an empty bar.
				upgradebar.setProgress(0);
			}
		});
	}

	@Override
	public void updateProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				upgradebar.setProgress(progress);
			}
		});
	}

	@Override
	public void updateUpgradehint(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				upgradeText.setText(msg);

			}
		});

	}

	@Override
	public void finishUpgrade() {
		// The 2000 ms delay leaves the last hint and bar on screen before startup continues with a
		// fresh, empty Bundle.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new AppInitPresenter(UpgradeDataBaseActivity.this).initVersionApp(new Bundle());
			}
		}, 2000);
	}

}
