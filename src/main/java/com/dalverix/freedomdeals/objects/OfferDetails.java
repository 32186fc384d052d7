package com.dalverix.freedomdeals.objects;

/**
 * Plain holder with no mapping; callers fill fields directly, and zero and null mean unset.
 */
public final class OfferDetails {
    public String title;
    public String subtitle;
    public int width = 0;
    public int height = 0;
    public float rating = 0;
    public String description = null;
    public String imageUrl = null;
    public String link = null;
    public String terms = null;
    public int quantity = 0;
    public String code = null;

    public OfferDetails() {
    }
}
