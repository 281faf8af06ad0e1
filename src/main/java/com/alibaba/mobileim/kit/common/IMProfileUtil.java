package com.alibaba.mobileim.kit.common;

import com.alibaba.mobileim.utility.IMBaseProfileUtil;

/**
 * The profile helpers as the kit's screens name them.
 */
public class IMProfileUtil extends IMBaseProfileUtil {
}
