/*
 * Stands in for the Weex engine's render manager (weex): it keeps the components of each page by
 * their ref. The engine that would render pages and register their components is not rebuilt, so
 * only components given to registerComponent are found.
 */
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXRenderManager {

    private final Map<String, WXComponent> components = new HashMap<String, WXComponent>();

    public synchronized void registerComponent(String instanceId, String ref, WXComponent component) {
        components.put(instanceId + "/" + ref, component);
    }

    public synchronized WXComponent getWXComponent(String instanceId, String ref) {
        return components.get(instanceId + "/" + ref);
    }
}
