/*
 * Dialog callback for a coupon chosen in a tab. On result 0 it asks the activity for a redeem task
 * for the stored position, then passes the coupon, position and task to the shared activity's
 * redeemOffer.
 */
package com.dalverix.freedomdeals.utils;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.AccessTabActivity;
import com.dalverix.freedomdeals.RedeemOfferTask;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;

final class TabItemConfirmListener
  implements DialogCallback
{
  final AccessTabActivity activity;
  final int position;
  final Coupon item;

  TabItemConfirmListener(AccessTabActivity context, int pos, Coupon coupon)
  {
    this.activity = context;
    this.position = pos;
    this.item = coupon;
  }

  @Override
  public final void onDialogButton(ConfirmDialog dialog, int result)
  {
    // This listener acts on result 0, while the other confirm listeners in this package act on 1;
    // any other result does nothing.
    if (result == 0) {
      RedeemOfferTask task = this.activity.createRedeemTask(this.position);
      AccessActivity.instance.redeemOffer(this.item, this.position, task);
    }
  }
}
