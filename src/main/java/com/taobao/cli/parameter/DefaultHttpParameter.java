/*
 * Renders the source object with toString(), or null when there is no source object.
 */
package com.taobao.cli.parameter;

public class DefaultHttpParameter extends AbstractHttpParameter {

    @Override
    public String _render() {
        return sourceObj == null ? null : sourceObj.toString();
    }

}
