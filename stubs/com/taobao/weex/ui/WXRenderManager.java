/*
 * Stands in for the Weex engine's render manager (weex): the engine renders no page in this build,
 * so no component is found.
 */
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

public class WXRenderManager {

    public WXComponent getWXComponent(String instanceId, String ref) {
        return null;
    }
}
