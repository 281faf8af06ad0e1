package com.alibaba.aliweex.adapter.module.expression;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A function that an expression may call, such as those of JSMath.
 */
interface JSFunctionInterface {

  Object execute(ArrayList<Object> arguments) throws NumberFormatException, JSONException;
}
