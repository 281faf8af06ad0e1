/*
 * Builds VoIP call settings from the VoipConfig singleton on top of the VoipParam defaults. The
 * base constructor runs first, then each switch is read from VoipConfig and the codec ranks are
 * chosen from the configured strategy. The release-build overrides and the old-SDK check come
 * last, so they win over the config values.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.content.Context;
import android.os.Build;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;

/**
 * 从VoipConfig初始化VoipParam的参数内容
 *
 */
public class VoipParamExt extends VoipParam {
	private IWangXinAccount mAccount;
	private Context mConText;

	public VoipParamExt() {
		super();
		mAccount = WangXinApi.getInstance().getAccount();
		mConText = WangXinApi.getApplication().getApplicationContext();

		mAccount.getInternalConfig();

		enableDenoise = VoipConfig.getInstance().isDenoise() ? 1 : 0;
		enableAec = VoipConfig.getInstance().isAEC() ? 1 : 0;

		enableSilk = 0;

		logMsg = VoipConfig.getInstance().isLogMsg() ? 1 : 0;

		enableTurnUdp = VoipConfig.getInstance().isTurnUDP() ? 1 : 0;

		enableSampleRate16kHz = 0;
		mUserAgent = HttpChannel.getUserAgent();

		// 是否支持tcpturn
		enableTurnBindChannel = VoipConfig.getInstance().isTurnBindChannel() ? 1
				: 0;

		enableRtcp = VoipConfig.getInstance().isRTCP() ? 1 : 0;

		// Here the strategy comes from config. For example, strategy 1 in a debug build gives Pcmu
		// 5, Pcma 4 and Gsm 3 before Silk is reset to 0.
		voipCodeStrategy = VoipConfig.getInstance().getCodeStrategy();
		if (voipCodeStrategy == 1) {
			// 优先选择非压缩编码
			enablePcmu = 5;
			enablePcma = 4;
			enableGsm = 3;
			enableSilk = 2;
		} else if (voipCodeStrategy == 0) {
			enableSilk = 5;
			enableGsm = 4;
			enablePcmu = 3;
			enablePcma = 2;
		} else {
			enableGsm = 5;
			enableSilk = 4;
			enablePcmu = 3;
			enablePcma = 2;
		}
		enableSilk = 0;
		// IMChannel.DEBUG 未开启时固定使用以下参数
		if (!IMChannel.DEBUG) {
			enableGsm = 5;
			enablePcmu = 0;
			enablePcma = 0;
			enableTurnUdp = 0;
			enableSampleRate16kHz = 0;
			logMsg = 0;
			enableTurnBindChannel = 1;
			enableRtcp = 1;
		}

		// log级别，默认关闭
		logLevel = 0;
		logConsoleLevel = 0;
		// logMsg is forced to 0 in release builds, so the configured log level only takes effect
		// in debug builds with logging turned on.
		if (logMsg == 1) {
			logLevel = VoipConfig.getInstance().getLogLevel();
			logConsoleLevel = logLevel;
		}

		enableIce = 0;
		enableTurn = 1;

		// 信道策略, 1 不自动发送REG包, 用户自己控制REG注册的时机.
		enableManualRegister = 1;
		enableForceContact = 1;
		// 是否可以在通话过程中切换图像?
		enableUpdateCall = 1;

		// Froyo及更早的SDK版本关闭AEC和降噪
		if (Build.VERSION.SDK_INT <= 8) {
			enableAec = 0;
			enableDenoise = 0;
		}
	}
}
