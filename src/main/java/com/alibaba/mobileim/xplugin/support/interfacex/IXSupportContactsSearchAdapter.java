package com.alibaba.mobileim.xplugin.support.interfacex;

public interface IXSupportContactsSearchAdapter {
}
