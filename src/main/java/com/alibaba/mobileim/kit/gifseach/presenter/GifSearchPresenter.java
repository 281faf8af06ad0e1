package com.alibaba.mobileim.kit.gifseach.presenter;

public class GifSearchPresenter {
}
