package com.alibaba.aliweex.interceptor.network;

import com.alibaba.aliweex.interceptor.AbsHeadersDescriptor;

/**
 * Inspector request, attach the implementation to take the business responsibility of displaying headers
 */
class ANetHeaderDescriptor extends AbsHeadersDescriptor {
  /**
   * Declares no fields of its own; headers are stored through AbsHeadersDescriptor.
   */
  public ANetHeaderDescriptor() {
  }
}
