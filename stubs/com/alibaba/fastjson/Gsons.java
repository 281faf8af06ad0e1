/*
 * Part of the stand-in for the JSON library (fastjson): the Gson instance it hands on to.
 */
package com.alibaba.fastjson;

import com.google.gson.Gson;

final class Gsons {

    static final Gson GSON = new Gson();

    private Gsons() {
    }
}
