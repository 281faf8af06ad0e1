package com.uc.webview.export.internal.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The phone's CPU, for the set-up statistics.
 */
public class CpuInfo {

	public static String getCpuCount() {
		return String.valueOf(Runtime.getRuntime().availableProcessors());
	}

	/**
	 * The first core's highest frequency in kHz, "0" when unknown.
	 */
	public static String getCpuFrequency() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try {
				String line = reader.readLine();
				return line == null ? "0" : line.trim();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return "0";
		}
	}
}
