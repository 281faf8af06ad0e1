/*
 * Evaluates the JSON syntax tree recursively against a scope map of names to values, in a
 * JavaScript-like way. Literals and identifiers resolve directly. A call looks up a
 * JSFunctionInterface and passes it the evaluated argument list. Other nodes fall through to unary
 * or binary operators, which coerce operands with number and test them with truthy. eval is static
 * and only reads root, so one Expression can run against many scopes.
 */
package com.alibaba.aliweex.adapter.module.expression;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A binding expression, as the page sends it: a syntax tree in JSON, each node
 * {"type":..., "value":..., "children":[...]}. Types: NumericLiteral, StringLiteral,
 * BooleanLiteral, Identifier (read from the scope), ArrayLiteral, CallExpression (callee, then an
 * Arguments node), "?" (condition, then, else), the unary "!" and "-", and the binary operators
 * + - * / % ** &lt; &gt; &lt;= &gt;= == === != !== &amp;&amp; ||. Numbers are Doubles.
 */
class Expression {

  private final JSONObject root;

  Expression(String json) throws JSONException {
    this(new JSONObject(json));
  }

  Expression(JSONObject root) {
    this.root = root;
  }

  Object execute(Map<String, Object> scope) throws IllegalArgumentException, JSONException {
    return eval(root, scope);
  }

  private static Object eval(JSONObject node, Map<String, Object> scope) throws JSONException {
    String type = node.getString("type");
    JSONArray children = node.optJSONArray("children");
    switch (type) {
      case "NumericLiteral":
        return node.getDouble("value");
      case "StringLiteral":
        return node.getString("value");
      case "BooleanLiteral":
        return node.getBoolean("value");
      case "Identifier": {
        String name = node.getString("value");
        // containsKey is used instead of a null check, so a name mapped to null yields null while
        // an absent name throws.
        if (!scope.containsKey(name)) {
          throw new IllegalArgumentException("unknown identifier " + name);
        }
        return scope.get(name);
      }
      case "ArrayLiteral":
      case "Arguments": {
        ArrayList<Object> list = new ArrayList<>();
        // A node without children gives an empty list, so a call with no arguments gets a list of
        // size zero.
        for (int i = 0; children != null && i < children.length(); i++) {
          list.add(eval(children.getJSONObject(i), scope));
        }
        return list;
      }
      case "CallExpression": {
        Object callee = eval(children.getJSONObject(0), scope);
        if (!(callee instanceof JSFunctionInterface)) {
          throw new IllegalArgumentException("not a function: " + children.getJSONObject(0));
        }
        // The second child is expected to be an Arguments node; if it evaluates to anything but a
        // list, the cast throws ClassCastException.
        @SuppressWarnings("unchecked")
        ArrayList<Object> args = (ArrayList<Object>) eval(children.getJSONObject(1), scope);
        return ((JSFunctionInterface) callee).execute(args);
      }
      case "?":
        return truthy(eval(children.getJSONObject(0), scope))
            ? eval(children.getJSONObject(1), scope) : eval(children.getJSONObject(2), scope);
      // As in JavaScript, && and || return an operand, not a boolean, and may skip the right side:
      // 0 && y yields 0.0 without reading y, so an unknown y does not throw.
      case "&&": {
        Object left = eval(children.getJSONObject(0), scope);
        return truthy(left) ? eval(children.getJSONObject(1), scope) : left;
      }
      case "||": {
        Object left = eval(children.getJSONObject(0), scope);
        return truthy(left) ? left : eval(children.getJSONObject(1), scope);
      }
      case "!":
        return !truthy(eval(children.getJSONObject(0), scope));
      default:
        break;
    }
    // Only unary and binary operators get past this point; an unknown type with no children throws
    // here, and one with children throws below.
    if (children == null || children.length() == 0) {
      throw new IllegalArgumentException("unknown node " + type);
    }
    Object a = eval(children.getJSONObject(0), scope);
    if (children.length() == 1) {
      if ("-".equals(type)) {
        return -number(a);
      }
      if ("+".equals(type)) {
        return number(a);
      }
      throw new IllegalArgumentException("unknown unary " + type);
    }
    Object b = eval(children.getJSONObject(1), scope);
    switch (type) {
      case "+":
        // If either side is a String, + concatenates: 1 + "px" gives "1.0px", because numbers are
        // Doubles.
        if (a instanceof String || b instanceof String) {
          return String.valueOf(a) + b;
        }
        return number(a) + number(b);
      case "-":
        return number(a) - number(b);
      case "*":
        return number(a) * number(b);
      case "/":
        // Division works on doubles, so 1 / 0 yields Infinity instead of throwing.
        return number(a) / number(b);
      case "%":
        return number(a) % number(b);
      case "**":
        return Math.pow(number(a), number(b));
      case "<":
        return number(a) < number(b);
      case ">":
        return number(a) > number(b);
      case "<=":
        return number(a) <= number(b);
      case ">=":
        return number(a) >= number(b);
      case "==":
      case "===":
        // equals on boxed values also compares their types: a Double 1.0 never equals the Integer
        // that rgb returns, and "1" never equals 1.0.
        return a == null ? b == null : a.equals(b);
      case "!=":
      case "!==":
        return a == null ? b != null : !a.equals(b);
      default:
        throw new IllegalArgumentException("unknown operator " + type);
    }
  }

  private static double number(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    // Any other value is parsed from its text, so "2.5" gives 2.5, while null or "abc" throws
    // NumberFormatException.
    return Double.parseDouble(String.valueOf(value));
  }

  /**
   * NaN, 0, false, the empty string and null are false; any other object is true, an empty list
   * included.
   */
  private static boolean truthy(Object value) {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      return d != 0 && !Double.isNaN(d);
    }
    if (value instanceof String) {
      return !((String) value).isEmpty();
    }
    return value != null;
  }
}
