/*
 * Builds the JSON data parameter from the encoder context: _render() maps each ordinary
 * parameter's key to its raw source object, collects file parameters into fileParams, skips MTop
 * and protocol parameters, and serializes the map with JsonUtil.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.MTopParam;
import com.taobao.cli.parameter.AbstractHttpParameter;
import com.taobao.cli.parameter.FileHttpParameter;
import com.taobao.cli.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTopParameter extends AbstractHttpParameter {

    private static final String TAG = "MTopParameter";

    private MTopParam mtopParam;

    private List<FileHttpParameter> fileParams = new ArrayList<>();

    public List<FileHttpParameter> getFileParams() {
        return fileParams;
    }

    @Override
    public String _render() {
        Map<String, Object> map = new HashMap<>();

        // Cleared first so a repeated render does not list the same file parameters twice.
        fileParams.clear();

        List<HttpParameter> ps = context.getHttpParameters();

        for (int i = 0; i < ps.size(); i++) {
            HttpParameter p = ps.get(i);

            if (p instanceof MTopParameter) {

            } else if (p instanceof FileHttpParameter) {
                fileParams.add((FileHttpParameter) p);
            } else if (p instanceof MTopProtocolParam) {
            } else {
                String itemKey = p.getKey();

                Object itemValue = p.getSourceObj();

                // Null source objects are skipped; a repeated key keeps the later parameter's
                // object.
                if (itemValue != null) {
                    map.put(itemKey, itemValue);
                }
            }
        }

        String s = null;

        try {
            // An empty map gives "{}"; a serialization exception leaves s null, which render()
            // does not cache.
            s = map.size() > 0 ? JsonUtil.createJson(map) : "{}";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

}
