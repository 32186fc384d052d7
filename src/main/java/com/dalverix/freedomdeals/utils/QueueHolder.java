/*
 * Holds the single BackgroundRequests instance, created when this class is first initialized.
 */
package com.dalverix.freedomdeals.utils;

final class QueueHolder
{
  public static final BackgroundRequests instance = new BackgroundRequests((byte) 0);
}
