package com.alibaba.mobileim.lib.presenter.contact;

public class ContactManager {
}
