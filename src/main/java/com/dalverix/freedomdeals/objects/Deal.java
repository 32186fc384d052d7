/*
 * Holds one deal's display text, image, category, linked Coupon and MerchantLocation, read flag
 * and ids as public fields with no logic, so callers fill and read them directly.
 */
package com.dalverix.freedomdeals.objects;

/**
 * Data object that contains information about a deal.
 */
public final class Deal {

    public int messageId = 0;

    public String banner;

    public String title = null;

    public String subtitle = null;

    public String imageUrl;

    public String footer;

    public String category;

    public Coupon details = null;

    public MerchantLocation location = null;

    public boolean read = false;

    public int action;

    public int offerId = 0;

    public int locationId = 0;

    /**
     * Default constructor
     */
    public Deal() {
    }
}
