package com.alibaba.mobileim.xplugin.tribe.interfacex;

public interface IXTribeManager {
}
