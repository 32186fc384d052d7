/*
 * Holds one redeemed offer's location, description, terms, saved amount and ids as public fields
 * with no logic; callers set and read them directly.
 */
package com.dalverix.freedomdeals.objects;

public final class OfferDetails {
    public String address;
    public String dateRedeemed;
    public int offerId = 0;
    public int locationId = 0;
    public float savedAmount = 0;
    public String locationName = null;
    public String offerDescription = null;
    public String logoPath = null;
    public String terms = null;
    public int redemptionId = 0;
    public String offerType = null;

    public OfferDetails() {
    }
}
