/*
 * Sends queued network requests one at a time. enqueue appends a NetworkRequest whose callback is
 * this object, and dispatchNext sends the head of the queue without removing it. onRequestResult
 * removes the head only when the result is non-null, then schedules a RetryTask that calls
 * dispatchNext 500 ms later. A null result leaves the head queued and sets the activity's
 * suspended flag, so nothing more is sent until dispatchNext is called again. The single instance
 * comes from QueueHolder.
 */
package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.net.DataBag;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class BackgroundRequests implements ResponseCallback
{
  /**
   * Created by the first enqueue and null until then.
   */
  Vector queue;

  // Lets QueueHolder reach the private constructor.
  BackgroundRequests(byte marker)
  {
    this();
  }

  private BackgroundRequests()
  {
  }

  public static BackgroundRequests getInstance() {
    return QueueHolder.instance;
  }

  public final void enqueue(int requestType, DataBag params)
  {
    NetworkRequest request = NetworkRequest.create(this);
    request.params = params;
    request.requestType = requestType;
    if (queue == null) {
      queue = new Vector();
    }
    queue.addElement(request);
  }

  public final void dispatchNext()
  {
    if ((this.queue != null) && (this.queue.size() > 0)) {
      NetworkRequest request = (NetworkRequest)this.queue.elementAt(0);
      request.send(request.requestType, request.params);
    }
  }

  @Override
  public final void onRequestResult(int requestType, DataBag results, int transactionId, NetworkRequest request, Exception error)
  {
    if (results == null) {
      AccessActivity.instance.suspended = true;
    } else {
      if (this.queue.size() > 0) {
        this.queue.remove(0);
      }
      TimerTask task = new RetryTask(this);
      new Timer().schedule(task, 500L);
    }
  }
}
