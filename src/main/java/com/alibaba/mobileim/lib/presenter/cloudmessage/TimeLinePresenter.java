package com.alibaba.mobileim.lib.presenter.cloudmessage;

public class TimeLinePresenter {
}
