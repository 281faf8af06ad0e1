/*
 * Bundles four strings (target reference, expression, property and event type) with value-based
 * equals and hashCode, so holders whose fields all match act as one key in hash-based collections.
 */
package com.alibaba.aliweex.adapter.module.expression;

final class ExpressionHolder {

  /**
   * The fields are not final, so changing one while the holder sits in a hash-based collection
   * changes its hash and the entry can no longer be found.
   */
  String targetRef;
  String expression;
  String prop;
  String eventType;

  ExpressionHolder(String targetRef, String expression, String prop, String eventType) {
    this.targetRef = targetRef;
    this.expression = expression;
    this.prop = prop;
    this.eventType = eventType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExpressionHolder that = (ExpressionHolder) o;

    // Fields are compared pairwise: two nulls match, but a null never matches a non-null.
    if (targetRef != null ? !targetRef.equals(that.targetRef) : that.targetRef != null)
      return false;
    if (expression != null ? !expression.equals(that.expression) : that.expression != null)
      return false;
    if (prop != null ? !prop.equals(that.prop) : that.prop != null) return false;
    return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;
  }

  @Override
  public int hashCode() {
    // Folds the four field hashes in the same order that equals compares them, multiplying by 31
    // at each step and using 0 for a null field.
    int result = targetRef != null ? targetRef.hashCode() : 0;
    result = 31 * result + (expression != null ? expression.hashCode() : 0);
    result = 31 * result + (prop != null ? prop.hashCode() : 0);
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    return result;
  }
}
