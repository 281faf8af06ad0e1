package com.alibaba.mobileim.ui.hongbao;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of the payment SDK, "resultStatus={...};memo={...};result={...}", taken apart.
 */
public class PayResult {

	private static final Pattern RESULT_STATUS = Pattern.compile("(^|;)resultStatus=\\{([^}]*)\\}");

	private String resultStatus;

	public PayResult(String rawResult) {
		if (!TextUtils.isEmpty(rawResult)) {
			Matcher matcher = RESULT_STATUS.matcher(rawResult);
			if (matcher.find()) {
				resultStatus = matcher.group(2);
			}
		}
	}

	/**
	 * "9000" for a payment made.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
