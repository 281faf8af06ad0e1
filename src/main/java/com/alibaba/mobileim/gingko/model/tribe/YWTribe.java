package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe (group chat) as the tribe service hands it out.
 */
public interface YWTribe {

	long getTribeId();

	String getTribeName();

	String getTribeIcon();

	String getTribeNotice();

	YWTribeType getTribeType();

	YWTribeRole getTribeRole();

	YWTribeCheckMode getTribeCheckMode();

	int getMemberCount();

	int getMsgRecType();

	int getAtFlag();

	boolean isEnableAtAll();
}
