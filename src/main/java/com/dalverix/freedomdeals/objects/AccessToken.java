/*
 * Copies an access token record out of a DataBag into public fields, turning hyphen-named string
 * entries into ints and Dates. fromMap does all the work in one pass. Text entries are assigned as
 * fetched, and numeric entries are parsed only when non-empty. Date entries are parsed with one
 * shared pattern, each inside its own try block, so a bad date is printed and skipped without
 * stopping the rest. A null bag leaves every field as it was.
 */
package com.dalverix.freedomdeals.objects;

import com.dalverix.freedomdeals.net.DataBag;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data object that contains information about user token.
 */
public final class AccessToken implements Serializable {
    public String programCustomerIdentifier;
    public String programName;
    public String filter;
    public String organizationCustomerIdentifier;
    public String token;
    public String applicationOwnerType;
    public String applicationName;
    public String tokenStatus;
    public int oauthAccessTokenId;
    public int programFilterId;
    public int applicationId;
    public int filterId;
    public int organizationId;
    public int programId;
    public int applicationOwnerId;
    public Date expiresIn;
    public Date revokedAt;
    public Date indexedAt;
    public Date programStartDts;
    public Date programStartTime;
    public Date createdAt;
    public String organizationName;

    /**
     * Initialize object from data bag.
     *
     * @param tempBag source data bag
     */

    public final void fromMap(DataBag tempBag) {
        if (tempBag != null) {
            // The pattern has no zone, so times are read in the device's default time zone. A
            // value without the ".SSS" milliseconds part fails to parse. Extra characters after
            // the milliseconds are ignored, because parse(String) need not consume the whole text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

            // A numeric entry that is missing or empty leaves its field at the previous value (0
            // on a new object). The text is trimmed, so " 42 " gives 42. A non-numeric value
            // throws NumberFormatException out of fromMap, leaving the fields read before it
            // already set.
            String tempText = (String) tempBag.fetch("application-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                applicationId = Integer.parseInt(tempText.trim());
            }

            // String entries are assigned directly, so each one replaces any earlier value with
            // whatever fetch returns for its key.
            token = (String) tempBag.fetch("token");

            try {
                // A ParseException, or a ClassCastException from a non-String value, is caught
                // here and printed, and expiresIn keeps its old value.
                tempText = (String) tempBag.fetch("expires-in");
                if ((tempText != null) && (tempText.length() > 0)) {
                    expiresIn = dateFormat.parse((String) tempBag.fetch("expires-in"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempText = (String) tempBag.fetch("revoked-at");
                if ((tempText != null) && (tempText.length() > 0)) {
                    revokedAt = dateFormat.parse((String) tempBag.fetch("revoked-at"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempText = (String) tempBag.fetch("created-at");
                if ((tempText != null) && (tempText.length() > 0)) {
                    createdAt = dateFormat.parse((String) tempBag.fetch("created-at"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tempText = (String) tempBag.fetch("oauth-access-token-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                oauthAccessTokenId = Integer.parseInt(tempText.trim());
            }

            applicationName = (String) tempBag.fetch("application-name");

            tempText = (String) tempBag.fetch("application-owner-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                applicationOwnerId = Integer.parseInt(tempText.trim());
            }

            applicationOwnerType = (String) tempBag.fetch("application-owner-type");

            tempText = (String) tempBag.fetch("program-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                programId = Integer.parseInt(tempText.trim());
            }

            programName = (String) tempBag.fetch("program-name");
            programCustomerIdentifier = (String) tempBag.fetch("program-customer-identifier");

            try {
                tempText = (String) tempBag.fetch("program-start-dts");
                if ((tempText != null) && (tempText.length() > 0)) {
                    programStartDts = dateFormat.parse(tempText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                tempText = (String) tempBag.fetch("program-start-dts");
                if ((tempText != null) && (tempText.length() > 0)) {
                    programStartTime = dateFormat.parse(tempText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tempText = (String) tempBag.fetch("organization-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                organizationId = Integer.parseInt(tempText.trim());
            }

            organizationName = (String) tempBag.fetch("organization-name");
            organizationCustomerIdentifier =
                    (String) tempBag.fetch("organization-customer-identifier");

            tempText = (String) tempBag.fetch("filter-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                filterId = Integer.parseInt(tempText.trim());
            }

            filter = (String) tempBag.fetch("filter");

            tempText = (String) tempBag.fetch("program-filter-id");
            if ((tempText != null) && (tempText.length() > 0)) {
                programFilterId = Integer.parseInt(tempText.trim());
            }

            // Unlike the other dates, this parse has no empty check. A missing or empty value
            // raises an exception that is caught and printed, and indexedAt keeps its previous
            // value.
            try {
                indexedAt = dateFormat.parse((String) tempBag.fetch("indexed-at"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            tokenStatus = (String) tempBag.fetch("token-status");
        }
    }
}
