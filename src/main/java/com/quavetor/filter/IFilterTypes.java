/*
 * Integer constants selecting AND (0) or OR (1) filter combination.
 */
package com.quavetor.filter;

public interface IFilterTypes
{
    public static final int FILTER_TYPE__AND = 0;
    public static final int FILTER_TYPE__OR  = 1;
}
