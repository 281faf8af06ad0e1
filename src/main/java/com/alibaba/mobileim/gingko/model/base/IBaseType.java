package com.alibaba.mobileim.gingko.model.base;

/**
 * Something shown in the seller side bar; getType tells which kind (1 goods, 2 order).
 */
public interface IBaseType {

	int getType();
}
