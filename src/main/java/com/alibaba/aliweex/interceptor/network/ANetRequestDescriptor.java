/*
 * Adapts an ANet Request for the devtools inspector so that the network panel can show it.
 * attachRequest must be called before url, method, body or contentLength, because those read the
 * stored request. It also flattens the request's headers, params and settings into the inherited
 * header list. The body is rendered by writing the request's body entry into a RequestBodyHelper
 * sink. contentLength falls back to that rendered length when the headers give none.
 */
package com.alibaba.aliweex.interceptor.network;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import anetwork.channel.Header;
import anetwork.channel.Param;
import anetwork.channel.Request;

import com.taobao.weex.devtools.inspector.network.NetworkEventReporter;
import com.taobao.weex.devtools.inspector.network.RequestBodyHelper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ANet request Inspector interface provides implementation logic for providing a network panel to obtain the monitoring information
 */
class ANetRequestDescriptor extends ANetHeaderDescriptor implements NetworkEventReporter.InspectorRequest {

  private String requestId;
  private RequestBodyHelper requestBodyHelper;
  private Request request;

  public ANetRequestDescriptor(String requestId, RequestBodyHelper requestBodyHelper) {
    this.requestId = requestId;
    this.requestBodyHelper = requestBodyHelper;
  }

  public void attachRequest(Request request) {
    this.request = request;
    attachHeaders(request);
  }

  /**
   * Merge headers, body content type, params and request settings from the request into headers
   * */
  protected void attachHeaders(Request request) {
    for (Header header : request.getHeaders()) {
      this.addHeader(header.getName(), header.getValue());
    }
    if (request.getBodyEntry() != null && request.getBodyEntry().getContentType() != null) {
      this.addHeader("Content-Type", request.getBodyEntry().getContentType());
    }
    if (request.getParams() != null) {
      for (Param param : request.getParams()) {
        this.addHeader(param.getKey(), param.getValue());
      }
    }

    if(request.getSeqNo() != null){
      this.addHeader("seqNo",request.getSeqNo());
    }

    // Request settings are added as pseudo-headers so the panel lists them with the real ones,
    // each value stringified; for example, follow-redirects true becomes isRedirect "true".
    this.addHeader("isRedirect",String.valueOf(request.getFollowRedirects()));

    this.addHeader("charset",request.getCharset());

    this.addHeader("connectTimeout",String.valueOf(request.getConnectTimeout()));

    this.addHeader("needCookie",String.valueOf(request.isCookieEnabled()));

    this.addHeader("protocolModifiable",String.valueOf(request.isProtocolModifiable()));

    this.addHeader("readTimeout",String.valueOf(request.getReadTimeout()));

    this.addHeader("retryTime",String.valueOf(request.getRetryTime()));

    this.addHeader("bizId",String.valueOf(request.getBizId()));

  }

  @Override
  public String id() {
    return this.requestId;
  }

  @Override
  public String friendlyName() {
    return null;
  }

  @Nullable
  @Override
  public Integer friendlyNameExtra() {
    return null;
  }

  @Override
  public String url() {
    return request.getURL().toString();
  }

  @Override
  public String method() {
    // A null or empty method is displayed as GET.
    return TextUtils.isEmpty(request.getMethod()) ? "GET" : request.getMethod();
  }

  @Nullable
  @Override
  public byte[] body() throws IOException {
    byte[] bytes = null;
    // With no body entry the result stays null.
    if (request.getBodyEntry() != null) {
      // The sink is closed in finally so it is released even when writeTo throws.
      OutputStream outputStream = this.requestBodyHelper.createBodySink(this.contentEncoding());
      try {
        request.getBodyEntry().writeTo(outputStream);
      } finally {
        outputStream.close();
      }
      bytes = this.requestBodyHelper.getDisplayBody();
    }
    return bytes;
  }

  @Override
  public int contentLength() {
    int contentLength = super.contentLength();
    // -1 means the headers carried no length; the body is then rendered and its byte count used,
    // so a 42-byte body gives 42. On an IOException the trace is printed and -1 is returned.
    if (contentLength == -1) {
      try {
        byte[] body = this.body();
        if (body != null) {
          contentLength = body.length;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return contentLength;
  }
}
