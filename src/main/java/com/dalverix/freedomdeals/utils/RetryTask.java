/*
 * Timer task that, when run, calls dispatchNext on its owner to send the next queued request.
 */
package com.dalverix.freedomdeals.utils;

import java.util.TimerTask;

final class RetryTask extends TimerTask
{
  final BackgroundRequests owner;

  RetryTask(BackgroundRequests parent)
  {
    this.owner = parent;
  }

  @Override
  public final void run()
  {
    this.owner.dispatchNext();
  }
}
