package com.alibaba.wxlib.di;

import java.util.EnumMap;
import java.util.Map;

/**
 * The dependencies the host app has plugged in, by place; null where it has none.
 */
public class DependencyObjectInitUtil {

    private static final Map<DIEnum, BaseDependency> sDependencies = new EnumMap<DIEnum, BaseDependency>(DIEnum.class);

    public static synchronized void registerDependency(DIEnum place, BaseDependency dependency) {
        sDependencies.put(place, dependency);
    }

    public static synchronized BaseDependency initDependency(DIEnum place) {
        return sDependencies.get(place);
    }
}
