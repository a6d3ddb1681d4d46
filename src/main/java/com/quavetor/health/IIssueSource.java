/*
 * Empty marker type, whose values IIssues uses to count and filter issues.
 */
package com.quavetor.health;

public interface IIssueSource
{
}
