/*
 * Keys for the strategy factory; DEFAULT selects the first-page-only caching rule.
 */
package com.alibaba.mobileim.questions.data.source.strategy;

public enum RepositoryStrategyType {
    DEFAULT
}
