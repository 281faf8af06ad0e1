/*
 * Contract for objects that export their request parameters both as a string map and as JSON.
 */
package com.alibaba.mobileim.gingko.model.base;

import java.util.Map;

public interface IBaseHttpParam {

    Map<String, String> getParams();
    String getJsonParams();
}
