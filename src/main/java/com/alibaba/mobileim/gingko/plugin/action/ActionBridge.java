/*
 * Dispatches action URIs to handler objects by reflection. getRequest splits a URI into scheme,
 * host, method name and query parameters. The host selects a handler registered in the
 * ActionRuleManager, and the scheme selects which annotation the target method must carry. The
 * method is looked up by name, with a parameter list chosen by whether a context and an object
 * parameter are present. The matched handler and method are parked on the CallMethodContext, then
 * startCall or startCallWithContext invokes them and clears them; lookup failures yield an empty
 * ActionResult.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.EgoAccount;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ActionBridge {
  private static final String OPENIM_SCHEMA = "openim";
  private static final String WANGWANG_SCHEMA = "wangwang";
  private static final String WX_SCHEMA = "wx";
  private static final String WXTAB_SCHEMA = "wxtab";
  private static final String WEIXIN_SCHEMA = "weixin";
  private static final String WANGX_SCHEMA = "wangx";
  private static final String WANGXS_SCHEMA = "wangxs";

  private static final String TAG = ActionBridge.class.getSimpleName();

  public void setContext(Context mContext) {
    this.mContext = mContext;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Set through setContext; when present, handlers are looked up with a Context first parameter
   * and receive it on invocation.
   */
  private Context mContext;
  private ActionRuleManager mRuleManager;

  public ActionBridge(ActionRuleManager manager) {
    this.mRuleManager = manager;
  }

  /**
   * Returns an empty ActionResult for an empty URI or an unknown scheme. Otherwise it adds the
   * caller's account ID as longuserid and attaches any object parameter before dispatch.
   */
  public ActionResult callMethod(String uri, ActionParam param) {
    ActionResult result = null;
    CallMethodContext request = getRequest(uri);
    if (request == null) {
      result = new ActionResult();
    } else {
      EgoAccount account = param.getEgoAccount();
      if (account != null && request.params != null) {
        // Overwrites any longuserid that came in the URI query.
        request.params.put("longuserid", account.getID());
      }
      if (param.getObjectParam() != null) {
        request.objectParam = param.getObjectParam();
      }
      // Each of the seven schemes maps to its own annotation type, so a method is callable only
      // under the schemes whose annotation it carries.
      if (OPENIM_SCHEMA.equals(request.schema)) {
        result = callMethod(request, OPENIM.class);
      } else if (WANGWANG_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WANGWANG.class);
      } else if (WX_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WX.class);
      } else if (WXTAB_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WXTAB.class);
      } else if (WEIXIN_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WEIXIN.class);
      } else if (WANGX_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WANGX.class);
      } else if (WANGXS_SCHEMA.equals(request.schema)) {
        result = callMethod(request, WANGXS.class);
      }else{
        result = new ActionResult();
      }
    }
    return result;
  }

  private <T extends Annotation> ActionResult callMethod(CallMethodContext request, Class<T> annotationClass) {
    // The URI host is the key used to find the handler bound in the rule manager.
    Object actionParser = mRuleManager.getActionParser(request.objectName);
    boolean paramlistRight = true;
    Hack.HackedMethod hackmethod = null;
    Hack.HackedClass hackedClass = null;
    if (null != actionParser) {
      try {
        hackedClass = Hack.into(actionParser.getClass().getName());
        // The lookup signature follows the call shape: (Context, Map, Object) with a context and
        // an object parameter, (Context, Map) with a context only, and (Map) without a context.
        if (mContext != null) {
          if (request.objectParam != null) {
            hackmethod = hackedClass.method(request.methodName,
                    new Class[]{Context.class, Map.class, Object.class});
          } else {
            hackmethod = hackedClass.method(request.methodName, new Class[]{Context.class, Map.class});
          }
        } else {
          hackmethod = hackedClass.method(request.methodName, new Class[]{Map.class});
        }
        Method publicMethod = hackmethod.getMethod();
        if (publicMethod.getAnnotation(annotationClass) != null) {
          paramlistRight = false;

          //有annotation的函数 参数须为 (Map) 或以 (Context, Map) 开头
          Class<?>[] paramTypes = publicMethod.getParameterTypes();
          if (paramTypes.length == 1 && paramTypes[0] == Map.class) {
            paramlistRight = true;
          } else if(paramTypes.length >= 2 && paramTypes[0] == Context.class
                  && paramTypes[1] == Map.class) {
            paramlistRight = true;
          }

          if (paramlistRight) {
            request.classinstance = actionParser;
            request.hackmethod = hackmethod;
            // One parameter means (Map), which is invoked without a context; otherwise the context
            // form is used.
            if (paramTypes.length == 1) {
              return startCall(request);
            } else {
              return startCallWithContext(request);
            }
          }else{
            Log.w(TAG, "callMethod: Method " + request.methodName + " must has two parameter at least, Object.class and String.class, obj=" + request.objectName);
          }
        }else {
          Log.w(TAG,
                        "callMethod: Method " + request.methodName + " didn't has @WindVaneInterface annotation, obj=" + request.objectName);
        }
      } catch (Hack.HackDeclaration.HackAssertionException e) {
        Log.e(TAG, "callMethod: Object " + request.objectName + " didn't found, or Method " + request.methodName + " didn't found.");
      }

    } else {
      Log.w(TAG, "callMethod: Object " + request.objectName + " didn't found, you should call addJsObject().");
    }

    // Reached on every lookup failure: missing handler, missing method, missing annotation or
    // wrong parameters.
    return new ActionResult();

  }

  private ActionResult startCall(CallMethodContext request) {
    Object classinstance = request.classinstance;
    Hack.HackedMethod hackmethod = request.hackmethod;
    // The handler and method are cleared from the request before invoking, so the request does not
    // keep them afterwards.
    request.hackmethod = null;
    request.classinstance = null;
    Object obj = hackmethod.invoke(classinstance, request.params);
    // A return value that is not an ActionResult, including null, becomes an empty ActionResult.
    return  obj instanceof ActionResult ? (ActionResult) obj
            : new ActionResult();
  }

  private ActionResult startCallWithContext(CallMethodContext request) {
    Object classinstance = request.classinstance;
    Hack.HackedMethod hackmethod = request.hackmethod;
    Context mContext = request.mContext;
    request.mContext = null;
    request.hackmethod = null;
    request.classinstance = null;
    Object obj = null;
    // Passes objectParam as the third argument only when it is set, matching the three-parameter
    // lookup chosen in callMethod.
    if(request.objectParam != null){
      obj = hackmethod.invoke(classinstance, mContext, request.params, request.objectParam);
    }else {
      obj = hackmethod.invoke(classinstance, mContext, request.params);
    }
    return  obj instanceof ActionResult ? (ActionResult) obj
            : new ActionResult();
  }

  private CallMethodContext getRequest(String uri) {
    if (TextUtils.isEmpty(uri)) {
      return null;
    } else {
      Uri parseUri = Uri.parse(uri);
      CallMethodContext request = new CallMethodContext();
      if (getContext() != null) {
        request.mContext = this.getContext();
      }
      String schema = parseUri.getScheme();
      if (!TextUtils.isEmpty(schema)) {
        request.schema = schema;
      }

      String objectName = parseUri.getHost();
      if (!TextUtils.isEmpty(objectName)) {
        request.objectName = objectName;
      }

      StringBuilder builder = new StringBuilder(30);
      if (parseUri.getPathSegments() != null && parseUri.getPathSegments().size() > 0) {
        for (String mPathSegment : parseUri.getPathSegments()) {
          builder.append(mPathSegment).append("_");
        }
        builder.deleteCharAt(builder.length() - 1);
        String methodName = builder.toString();
        if (!TextUtils.isEmpty(methodName) && "package".equals(methodName)) {
          request.methodName = "packages";
        } else {
          request.methodName = methodName;
        }
      }

      String paramsStr = parseUri.toString();
      int queryIndex = paramsStr.indexOf("?");
      // Only the text after a '?' that is not the last character is kept; otherwise the whole URI
      // string is split below.
      if (queryIndex > 0 && queryIndex < paramsStr.length() - 1) {
        paramsStr = paramsStr.substring(queryIndex + 1);
      }

      if (!TextUtils.isEmpty(paramsStr)) {
        request.params = new HashMap<String, String>();
        String[] paramArray = paramsStr.split("&");
        // Each pair needs an '=' after at least one character. For example, a=1%202 stores a as '1
        // 2' after decoding, while x and =1 are skipped, and a repeated key keeps its last value.
        for (String param : paramArray) {
          String[] s = new String[2];
          int i = param.indexOf("=");
          if (i > 0) {
            s[0] = param.substring(0, i);
            s[1] = param.substring(i + 1);
            if (s.length > 1) {
              String value = Uri.decode(s[1]);
              request.params.put(s[0], value);
            }
          }
        }
      }
      return request;
    }
  }

  /**
   * Per-call state built by getRequest; callMethod fills hackmethod and classinstance only just
   * before invocation.
   */
  public class CallMethodContext {

    public String schema;
    public String objectName;
    public String methodName;
    public Map<String, String> params;
    public Context mContext;

    Hack.HackedMethod hackmethod;
    Object classinstance;

    public Object objectParam;
  }

}
