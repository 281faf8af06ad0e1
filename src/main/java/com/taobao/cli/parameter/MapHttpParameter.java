/*
 * Parameter subclass whose rendering yields null, so render() never caches a value for it.
 */
package com.taobao.cli.parameter;

import java.util.Map;

public class MapHttpParameter extends AbstractHttpParameter {

    @Override
    public String _render() {
        boolean isMap = sourceObj instanceof Map;
        return null;
    }


}
