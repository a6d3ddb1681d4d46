/*
 * Declares one check that takes an ISelectable and returns a boolean verdict.
 */
package com.quavetor.select;

public interface ISelectableValidator
{
    boolean validate(ISelectable selectable);
}
