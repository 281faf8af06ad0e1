/*
 * Empty contract: it adds no method to IKeepClassForProguard.
 */
package com.alibaba.mobileim.xplugin.support.interfacex;

import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;

public interface IXSupportPluginCoreFactory extends IKeepClassForProguard {
}
