package com.alibaba.mobileim.gingko.model.trade;

/**
 * The buyer's body and shoe sizes; a size of 0 is not set. Lengths are cm unless a unit is given.
 */
public interface ITradeClothingSize {

	int getHeight();

	int getWeight();

	int getBust();

	int getShoulder();

	float getWaistline();

	String getWaistlineUnit();

	float getHips();

	String getHipsUnit();

	int getSneakerSize();

	int getLeatherSize();
}
