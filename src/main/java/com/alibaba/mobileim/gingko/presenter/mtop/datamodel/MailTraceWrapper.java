package com.alibaba.mobileim.gingko.presenter.mtop.datamodel;

import java.util.List;

/**
 * The express traces found for a scanned mail number.
 */
public class MailTraceWrapper {

	private List<ExpressResult> traces;

	public List<ExpressResult> getTraces() {
		return traces;
	}
}
