package com.dalverix.freedomdeals.objects;

import com.dalverix.freedomdeals.net.DataBag;

import java.io.Serializable;

/**
 * Data object that contains information about coupon details.
 */
public final class RedemptionInfo implements Serializable {
    public String redemptionMethod;
    public String phoneNumber;
    public String termsOfUse;
    public String link;
    public String display;
    public String contentType;

    /**
     * Initialize object from DataBag object.
     *
     * @param tempBag source DataBag object
     */
    public final void fromMap(DataBag tempBag) {
        // A null bag leaves all fields unchanged.
        if (tempBag != null) {
            redemptionMethod = (String) tempBag.fetch("redemption-method");
            phoneNumber = (String) tempBag.fetch("phone-number");
            termsOfUse = (String) tempBag.fetch("terms-of-use");
            link = (String) tempBag.fetch("link");
            display = (String) tempBag.fetch("display");

            // Every occurrence of the number in display becomes a tel: link; a null display stays
            // null.
            if ((phoneNumber != null) && (phoneNumber.length() > 0) && (display != null)) {
                display = display.replace(phoneNumber,
                        "<a href='tel:" + phoneNumber + "'>" + phoneNumber + "</a>");
            }

            contentType = (String) tempBag.fetch("content-type");
        }
    }
}
