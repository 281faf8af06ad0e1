package com.alibaba.mobileim.gingko.presenter.contact;

public class YWContactManagerImpl {
}
