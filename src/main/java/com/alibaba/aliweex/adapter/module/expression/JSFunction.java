/*
 * Wraps a parsed expression, a captured scope and parameter names so the expression can be called
 * like a function. Each execute copies the scope, binds the arguments to the parameters by
 * position and then evaluates.
 */
package com.alibaba.aliweex.adapter.module.expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSFunction implements JSFunctionInterface {

  Map<String, Object> scope;
  private Expression expression;
  private ArrayList<String> parameters;

  @Override
  public Object execute(ArrayList<Object> arguments) throws NumberFormatException, JSONException {
    // Evaluates the expression against a copy of the scope, with the arguments bound to the parameter names.
    Map<String, Object> callScope = new HashMap<String, Object>(scope);
    // Binds only up to the shorter list: extra arguments are dropped, and an unmatched parameter
    // keeps whatever value the scope already holds for that name.
    for (int i = 0; i < parameters.size() && i < arguments.size(); i++) {
      callScope.put(parameters.get(i), arguments.get(i));
    }
    return expression.execute(callScope);
  }

  public JSFunction(JSONObject function, Map<String, Object> scope,
      ArrayList<String> parameters) {
    this.expression = new Expression(function);
    this.scope = scope;
    // The parameter list is cloned, so later changes to the caller's list do not affect this
    // function, while the scope is kept by reference.
    this.parameters = (ArrayList<String>) parameters.clone();
  }
}
