/*
 * Implements the support plugin core factory interface without adding any members of its own.
 */
package com.alibaba.mobile.xplugin.support;

import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginCoreFactory;

public class SupportPluginCoreFactoryImpl implements IXSupportPluginCoreFactory
{
}
