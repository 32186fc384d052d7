package com.dalverix.freedomdeals.objects;

import com.dalverix.freedomdeals.net.DataBag;

/**
 * Data object that contains information about user settings.
 */
public final class SearchFilter {
    String location = null;
    int radius = 0;
    boolean newOffersOnly = false;

    public SearchFilter() {
    }

    /**
     * Convert to data bag.
     *
     * @return corresponding DataBag object
     */
    public final DataBag toMap() {
        DataBag tempBag = new DataBag();

        if (location != null)
            tempBag.put(location, "location");

        if (radius != 0)
            tempBag.put("" + radius, "radius");

        // Always written as "1" or "0"; fromMap treats any nonzero number as true.
        tempBag.put(newOffersOnly ? "1" : "0", "newOffers");

        return tempBag;
    }

    /**
     * Initialize object from data bag.
     *
     * @param tempBag source data bag
     */
    public final void fromMap(DataBag tempBag) {
        // The bag must not be null. A missing radius or newOffers key keeps the current value,
        // while a missing location resets it to null.
        location = (String) tempBag.fetch("location");
        String tempText = (String) tempBag.fetch("radius");
        if (tempText != null) {
            radius = Integer.parseInt(tempText);
        }

        tempText = (String) tempBag.fetch("newOffers");
        if (tempText != null) {
            newOffersOnly = Integer.parseInt(tempText) != 0;
        }
    }
}
