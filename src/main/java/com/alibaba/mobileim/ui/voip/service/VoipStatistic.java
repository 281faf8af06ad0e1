/*
 * Carries per-call voice quality figures between processes as a Parcelable and renders them as
 * text or JSON. The parcel holds nine int fields in a fixed order, and readFromParcel and
 * writeToParcel must both follow it. The receive loss count is not in the parcel, nor in copy,
 * toString or toJson.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipStatistic implements Parcelable{
	private int rtpPktCount = 0;
	private int currentPacketLossRate = 0;//网络丢包率
	private int currentDiscardRate = 0;//抖动丢包率
	private int currentExpandRate = 0;//语音差值率
	private int meanWaitingTimeMs = 0;// (ms)
	private int averageJitterMs = 0;// (ms)
	private int maxJitterMs = 0;// (ms)
	private int tx_rate = 0;//输出流量
	private int rx_rate = 0;//接受流量
    /**
     * Set and read only locally; because it is absent from the parcel, it reads 0 on any instance
     * built through CREATOR.
     */
    private int mRxPktLossCount;

	/**
	 * Used by CREATOR; fields are filled purely by their position in the parcel stream.
	 */
	private VoipStatistic(Parcel in) {
		readFromParcel(in);
	}
	/**
	 * 获取收包丢包个数
     */
	public int getRxPktLossCount(){
		return mRxPktLossCount;
	}
	/**
	 * 设置收包丢包个数
	 * @param rxPktLossCount
	 */
	public void setRxPktLossCount(int rxPktLossCount){
		mRxPktLossCount=rxPktLossCount;
	}
	/**
	 * 格式化输出：VoipStatistic
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("currentPacketLossRate: ").append(this.currentPacketLossRate).append('\n')
		.append("currentDiscardRate: ").append(this.currentDiscardRate).append('\n')
		.append("currentExpandRate: ").append(this.currentExpandRate).append('\n')
		.append("meanWaitingTimeMs: ").append(this.meanWaitingTimeMs).append('\n')
		.append("averageJitterMs: ").append(this.averageJitterMs).append('\n')
		.append("maxJitterMs: ").append(this.maxJitterMs).append('\n')
		.append("tx_rate: ").append(this.tx_rate).append('\n')
		.append("rx_rate: ").append(this.rx_rate).append('\n');
		return sb.toString();
	}
	/**
	 * JSON序列化：VoipStatistic
	 * @return 返回JSON字符串
	 */
	public String toJson() {
		JSONObject js=new JSONObject();
		String str="";
		try {
			js.put("currentPacketLossRate", currentPacketLossRate);
			js.put("currentDiscardRate", currentDiscardRate);
			js.put("currentExpandRate", currentExpandRate);
			js.put("meanWaitingTimeMs", meanWaitingTimeMs);
			js.put("averageJitterMs", averageJitterMs);
			js.put("maxJitterMs", maxJitterMs);
			js.put("tx_rate", tx_rate);
			js.put("rx_rate", rx_rate);
			js.put("rtpPktCount", rtpPktCount);
			str=js.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return str;
	}
	public static final Parcelable.Creator<VoipStatistic> CREATOR = new Parcelable.Creator<VoipStatistic>() {

		@Override
		public VoipStatistic[] newArray(int size) {

			return new VoipStatistic[size];
		}

		@Override
		public VoipStatistic createFromParcel(Parcel source) {
			return new VoipStatistic(source);
		}
	};
	public VoipStatistic() {

	}

	/**
	 * Reads must stay in the same order as writeToParcel, because parcel ints carry no names;
	 * swapping two lines would silently swap their values.
	 */
	public void readFromParcel(Parcel in) {
		rtpPktCount = in.readInt();
		currentPacketLossRate = in.readInt();
		currentDiscardRate = in.readInt();
		currentExpandRate = in.readInt();
		meanWaitingTimeMs = in.readInt();
		averageJitterMs = in.readInt();
		maxJitterMs = in.readInt();
		tx_rate = in.readInt();
		rx_rate = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(rtpPktCount);
		dest.writeInt(currentPacketLossRate);
		dest.writeInt(currentDiscardRate);
		dest.writeInt(currentExpandRate);
		dest.writeInt(meanWaitingTimeMs);
		dest.writeInt(averageJitterMs);
		dest.writeInt(maxJitterMs);
		dest.writeInt(tx_rate);
		dest.writeInt(rx_rate);
	}

	/**
	 * Copies into the argument, not from it: a.copy(b) overwrites b's nine parceled fields with
	 * a's values.
	 */
	public void copy(VoipStatistic o) {
		o.averageJitterMs = this.averageJitterMs;
		o.currentDiscardRate = this.currentDiscardRate;
		o.currentExpandRate = this.currentExpandRate;
		o.currentPacketLossRate = this.currentPacketLossRate;
		o.maxJitterMs = this.maxJitterMs;
		o.meanWaitingTimeMs = this.meanWaitingTimeMs;
		o.rtpPktCount = this.rtpPktCount;
		o.tx_rate = this.tx_rate;
		o.rx_rate = this.rx_rate;
	}

	public int getRtpPktCount() {
		return rtpPktCount;
	}

	public void setRtpPktCount(int rtpPktCount) {
		this.rtpPktCount = rtpPktCount;
	}

	public int getCurrentPacketLossRate() {
		return currentPacketLossRate;
	}

	public void setCurrentPacketLossRate(int currentPacketLossRate) {
		this.currentPacketLossRate = currentPacketLossRate;
	}

	public int getCurrentDiscardRate() {
		return currentDiscardRate;
	}

	public void setCurrentDiscardRate(int currentDiscardRate) {
		this.currentDiscardRate = currentDiscardRate;
	}

	public int getCurrentExpandRate() {
		return currentExpandRate;
	}

	public void setCurrentExpandRate(int currentExpandRate) {
		this.currentExpandRate = currentExpandRate;
	}

	public int getMeanWaitingTimeMs() {
		return meanWaitingTimeMs;
	}

	public void setMeanWaitingTimeMs(int meanWaitingTimeMs) {
		this.meanWaitingTimeMs = meanWaitingTimeMs;
	}

	public int getAverageJitterMs() {
		return averageJitterMs;
	}

	public void setAverageJitterMs(int averageJitterMs) {
		this.averageJitterMs = averageJitterMs;
	}

	public int getMaxJitterMs() {
		return maxJitterMs;
	}

	public void setMaxJitterMs(int maxJitterMs) {
		this.maxJitterMs = maxJitterMs;
	}

	public int getTx_rate() {
		return tx_rate;
	}

	public void setTx_rate(int tx_rate) {
		this.tx_rate = tx_rate;
	}

	public int getRx_rate() {
		return rx_rate;
	}

	public void setRx_rate(int rx_rate) {
		this.rx_rate = rx_rate;
	}

}
