/*
 * Base for HTTP parameters whose string value is computed lazily: subclasses supply _render(),
 * which reads sourceObj and context, and render() caches a non-null result in value so later calls
 * reuse it.
 */
package com.taobao.cli.parameter;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;

public abstract class AbstractHttpParameter implements HttpParameter {

    protected String key;

    protected String value;

    protected Object sourceObj;

    protected EncoderContext context;

    protected boolean isRendered = false;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Object getSourceObj() {
        return sourceObj;
    }

    @Override
    public void setSourceObj(Object sourceObj, EncoderContext context) {
        this.sourceObj = sourceObj;
        this.context = context;
    }

    @Override
    public final String render() {
        if (!isRendered) {
            // Replaces any value set through setValue before the first successful render.
            value = _render();
            // Null is not cached: isRendered stays false, so the next call runs _render() again.
            if (value == null) {
                return null;
            }
        }
        isRendered = true;
        return value;
    }

    @Override
    public boolean isRender() {
        return isRendered;
    }

    public abstract String _render();
}
