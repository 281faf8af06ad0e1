/*
 * Hands out a shared strategy instance for each strategy type, from a map filled once when the
 * class loads.
 */
package com.alibaba.mobileim.questions.data.source.strategy;

import java.util.HashMap;
import java.util.Map;

public class RepositoryStrategyFactory {
    private static final Map<RepositoryStrategyType, RepositoryStrategy> mFilters;

    static {
        mFilters = new HashMap<>();
        mFilters.put(RepositoryStrategyType.DEFAULT, new DefaultRepositoryStrategy());
    }

    public static RepositoryStrategy create(RepositoryStrategyType type) {
        // Only DEFAULT is registered, so any other key, including null, returns null.
        return mFilters.get(type);
    }
}
