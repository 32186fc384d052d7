/*
 * Moves a merchant location between a DataBag and public fields, and formats its address for
 * display. toMap writes non-null strings and non-zero counts, always writes likeStatus and
 * likeTotal, and stores logoName under "locationLogoName". fromMap reads the same keys back, then
 * derives values toMap never writes: a URL-decoded description, a plain-text best offer, a
 * logoUrl, and a photoUrls list built by prefixing the fixed media host. logoUrl and photoUrls
 * therefore hold current values only after fromMap has run.
 */
package com.dalverix.freedomdeals.objects;

import android.text.Html;

import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Data object that contains information about merchant location.
 */
public final class MerchantLocation implements Serializable {
    public int schemaVersion = 1;
	public int brandIdentifier;
    public int merchantIdentifier;
    public String merchantName;
    public int locationIdentifier;
    public String streetLine1;
    public String streetLine2;
    public String locationName;
    public String locationDescription;
    public String locationUrl;
    public String phoneNumber;
    public String city;
    public String state;
    public String postalCode;
    public String country;
    public String latitude;
    public String longitude;
    public String distance;
    public String serviceArea;
    public String logoName;
    public String logoUrl;
    public int numOffers;
    public String bestOffer;
    public int numDiscounts;
    public int numRewards;
    public String showcaseIdentifier;
    public String favoriteDate;
    public int likeStatus;
    public int likeTotal;

    // list of photo urls
    public ArrayList photoUrls;
    /**
     * Holds the comma-separated photo paths as received. fromMap splits them into photoUrls, and
     * toMap writes this raw string back, not the list.
     */
    public String photos;

    /**
     * Default constructor
     */
    public MerchantLocation() {
    }

    /**
     * Convert to data bag.
     *
     * @return corresponding DataBag object
     */
    public final DataBag toMap() {
        // toMap omits zero ids and counts, so a location whose id is 0 keeps its previous id when
        // the bag is read back with fromMap.
        DataBag tempBag = new DataBag();

        if (brandIdentifier != 0) {
            tempBag.put("" + brandIdentifier, "brandIdentifier");
        }
        if (merchantIdentifier != 0) {
            tempBag.put("" + merchantIdentifier, "merchantIdentifier");
        }
        if (merchantName != null) {
            tempBag.put(merchantName, "merchantName");
        }
        if (locationIdentifier != 0) {
            tempBag.put("" + locationIdentifier, "locationIdentifier");
        }
        if (streetLine1 != null) {
            tempBag.put(streetLine1, "streetLine1");
        }
        if (streetLine2 != null) {
            tempBag.put(streetLine2, "streetLine2");
        }
        if (locationName != null) {
            tempBag.put(locationName, "locationName");
        }
        if (locationDescription != null) {
            tempBag.put(locationDescription, "locationDescription");
        }
        if (locationUrl != null) {
            tempBag.put(locationUrl, "locationUrl");
        }
        if (phoneNumber != null) {
            tempBag.put(phoneNumber, "phoneNumber");
        }
        if (city != null) {
            tempBag.put(city, "city");
        }
        if (state != null) {
            tempBag.put(state, "state");
        }
        if (postalCode != null) {
            tempBag.put(postalCode, "postalCode");
        }
        if (country != null) {
            tempBag.put(country, "country");
        }
        if (latitude != null) {
            tempBag.put(latitude, "latitude");
        }
        if (longitude != null) {
            tempBag.put(longitude, "longitude");
        }
        if (distance != null) {
            tempBag.put(distance, "distance");
        }
        if (serviceArea != null) {
            tempBag.put(serviceArea, "serviceArea");
        }
        if (logoName != null) {
            tempBag.put(logoName, "locationLogoName");
        }
        if (numOffers != 0) {
            tempBag.put("" + numOffers, "numOffers");
        }
        if (bestOffer != null) {
            tempBag.put(bestOffer, "bestOffer");
        }
        if (numDiscounts != 0) {
            tempBag.put("" + numDiscounts, "numDiscounts");
        }
        if (numRewards != 0) {
            tempBag.put("" + numRewards, "numRewards");
        }
        if (favoriteDate != null) {
            tempBag.put(favoriteDate, "favoriteDate");
        }

        // These two are written even when 0, so fromMap always overwrites likeStatus and likeTotal
        // from a bag built here.
        tempBag.put("" + likeStatus, "likeStatus");
        tempBag.put("" + likeTotal, "likeTotal");

        if (photos != null) {
            tempBag.put(photos, "photos");
        }

        if (showcaseIdentifier != null) {
            tempBag.put(showcaseIdentifier, "showcaseIdentifier");
        }

        return tempBag;
    }

    /**
     * Initialize object from data bag.
     *
     * @param tempBag source data bag
     */
    public final void fromMap(DataBag tempBag) {
        // tempBag.fetch is called unconditionally, so the bag must not be null. Numeric keys are
        // parsed without trim, so an empty or non-numeric value throws NumberFormatException and
        // stops the remaining fields from being read.
        String tempText = (String) tempBag.fetch("brandIdentifier");
        if (tempText != null) {
            brandIdentifier = Integer.parseInt(tempText);
        }
        tempText = (String) tempBag.fetch("merchantIdentifier");
        if (tempText != null) {
            merchantIdentifier = Integer.parseInt(tempText);
        }
        merchantName = (String) tempBag.fetch("merchantName");
        tempText = (String) tempBag.fetch("locationIdentifier");
        if (tempText != null) {
            locationIdentifier = Integer.parseInt(tempText);
        }
        locationName = (String) tempBag.fetch("locationName");
        // A location without its own name takes the merchant name, so locationName is set whenever
        // merchantName was present.
        if (locationName == null) {
            locationName = merchantName;
        }
        phoneNumber = (String) tempBag.fetch("phoneNumber");
        streetLine1 = (String) tempBag.fetch("streetLine1");
        streetLine2 = (String) tempBag.fetch("streetLine2");
        city = (String) tempBag.fetch("city");
        state = (String) tempBag.fetch("state");
        postalCode = (String) tempBag.fetch("postalCode");
        country = (String) tempBag.fetch("country");
        phoneNumber = (String) tempBag.fetch("phoneNumber");
        serviceArea = (String) tempBag.fetch("serviceArea");
        latitude = (String) tempBag.fetch("latitude");
        longitude = (String) tempBag.fetch("longitude");
        locationUrl = (String) tempBag.fetch("locationUrl");
        locationDescription = (String) tempBag.fetch("locationDescription");

        try {
            // The single-argument decode uses the platform default charset and turns "+" into a
            // space, so "Open%20daily+9" becomes "Open daily 9". A malformed escape is swallowed
            // and the description stays encoded.
            if (locationDescription != null)
                locationDescription = URLDecoder.decode(locationDescription);
        } catch (Exception e) {
        }

        logoName = (String) tempBag.fetch("locationLogoName");
        // the formatted value is discarded; the raw logo name is kept
        String originalLogoName = logoName;
        logoName = CommonUtils.encodeUrlPath(logoName);
        logoName = originalLogoName;
        distance = (String) tempBag.fetch("distance");

        tempText = (String) tempBag.fetch("numOffers");
        if (tempText != null) {
            numOffers = Integer.parseInt(tempText);
        }
        bestOffer = (String) tempBag.fetch("bestOffer");
        // For example, "Save%2020%25" decodes to "Save 20%", and Html.fromHtml drops tags and
        // resolves entities, so "<b>Save 20%</b>" ends as "Save 20%". A null bestOffer throws at
        // the replace call, which is caught, so the field stays null.
        try {
            if (bestOffer != null)
                bestOffer = URLDecoder.decode(bestOffer);

            // "&amp;" is unescaped before the HTML parse, so a doubly escaped ampersand still ends
            // up as "&".
            bestOffer = bestOffer.replace("&amp;", "&");
            bestOffer = Html.fromHtml(bestOffer).toString();
        } catch (Exception e) {
        }

        tempText = (String) tempBag.fetch("numDiscounts");
        if (tempText != null) {
            numDiscounts = Integer.parseInt(tempText);
        }

        tempText = (String) tempBag.fetch("numRewards");
        if (tempText != null) {
            numRewards = Integer.parseInt(tempText);
        }

        tempText = (String) tempBag.fetch("likeStatus");
        if (tempText != null) {
            likeStatus = Integer.parseInt(tempText);
        }

        tempText = (String) tempBag.fetch("likeTotal");
        if (tempText != null) {
            likeTotal = Integer.parseInt(tempText);
        }

        photos = (String) tempBag.fetch("photos");
        // Cleared first so a list from an earlier call does not survive when the new bag has no
        // photos.
        photoUrls = null;

        if (photos != null) {
            // Pattern.split drops trailing empty strings, so "/a.jpg,/b.jpg," gives two URLs. An
            // empty photos string still yields one element, producing one URL that is just the
            // bare prefix.
            String[] photoArray = Pattern.compile(",").split(photos);
            photoUrls = new ArrayList();
            for (int i = 0; i < photoArray.length; i++) {
                photoUrls.add("http://media.example" + photoArray[i]);
            }
        }

        favoriteDate = (String) tempBag.fetch("favoriteDate");

        // logoUrl is set only here, so without a logo name it keeps its previous value (null on a
        // new object).
        if (logoName != null) {
            logoUrl = "http://media.example" + logoName;
        }

        showcaseIdentifier = (String) tempBag.fetch("showcaseIdentifier");
    }

    /**
     * Format location address for UI.
     *
     * @return string with formatted address
     */
    public final String formatAddress() {
        // Each part carries its own separator, so streetLine1 "A", city "B" and state null give "A
        // B, ", and all three null give "".
        return (streetLine1 == null ? "" : streetLine1 + " ") +
                (city == null ? "" : city + ", ") +
                (state == null ? "" : state);
    }
}
