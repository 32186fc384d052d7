/*
 * Converts a member's registration data to and from a DataBag, using the field names as keys
 * except "member_status". toMap writes only non-null strings and a non-zero status, but always
 * writes emailAlerts. fromMap reads the same keys back, so a round trip keeps every value that was
 * written. fromMap also hands the member's ids, birthday and gender to Analytics when a member
 * identifier is present. Given a null bag, it sends the user to registration through
 * AccessActivity instead of reading anything.
 */
package com.dalverix.freedomdeals.objects;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.activities.RegistrationActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.utils.Analytics;

import java.io.Serializable;

/**
 * Data object that contains user registration data.
 */
public final class MemberProfile implements Serializable {
    public int memberStatus;
    public String organizationIdentifier;
    public String memberIdentifier;
    public String memberName;
    public String programIdentifier;
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String phoneNumber;
    public String postalCode;
    public String gender;
    public String birthday;
    public String username;
    public String password;
    public String savviMemberName;
    public String fullName;
    public String countryCode;
    public String programName;
    public boolean emailAlerts;

    /**
     * Default constructor
     */
    public MemberProfile() {
    }

    /**
     * Convert to data bag.
     *
     * @return corresponding DataBag object
     */
    public final DataBag toMap() {
        // DataBag.put takes the value first and the key second, so each call below stores the
        // field under the quoted name.
        DataBag tempBag = new DataBag();

        // Zero counts as no status and is omitted. After a round trip, fromMap then leaves
        // memberStatus at its earlier value rather than setting it to 0.
        if (memberStatus != 0) {
            tempBag.put("" + memberStatus, "member_status");
        }
        if (organizationIdentifier != null) {
            tempBag.put(organizationIdentifier, "organizationIdentifier");
        }
        if (memberIdentifier != null) {
            tempBag.put(memberIdentifier, "memberIdentifier");
        }
        if (memberName != null) {
            tempBag.put(memberName, "memberName");
        }
        if (programIdentifier != null) {
            tempBag.put(programIdentifier, "programIdentifier");
        }
        if (firstName != null) {
            tempBag.put(firstName, "firstName");
        }
        if (lastName != null) {
            tempBag.put(lastName, "lastName");
        }
        if (emailAddress != null) {
            tempBag.put(emailAddress, "emailAddress");
        }
        if (phoneNumber != null) {
            tempBag.put(phoneNumber, "phoneNumber");
        }
        if (postalCode != null) {
            tempBag.put(postalCode, "postalCode");
        }
        if (gender != null) {
            tempBag.put(gender, "gender");
        }
        if (birthday != null) {
            tempBag.put(birthday, "birthday");
        }
        if (username != null) {
            tempBag.put(username, "username");
        }
        if (password != null) {
            tempBag.put(password, "password");
        }
        if (savviMemberName != null) {
            tempBag.put(savviMemberName, "savviMemberName");
        }
        if (fullName != null) {
            tempBag.put(fullName, "fullName");
        }
        if (countryCode != null) {
            tempBag.put(countryCode, "countryCode");
        }
        if (programName != null) {
            tempBag.put(programName, "programName");
        }

        // Always written as "true" or "false", so fromMap always finds this key in a bag built
        // here.
        tempBag.put(Boolean.valueOf(emailAlerts).toString(), "emailAlerts");

        return tempBag;
    }

    /**
     * Initialize object from data bag.
     *
     * @param tempBag source data bag
     */
    public final void fromMap(DataBag tempBag) {
        if (tempBag != null) {

            // There is no trim or empty check here: "3" gives 3, but an empty or padded value
            // throws NumberFormatException out of fromMap and stops the remaining fields from
            // being read.
            String tempText = (String) tempBag.fetch("member_status");
            if (tempText != null) {
                memberStatus = Integer.parseInt(tempText);
            }

            organizationIdentifier = (String) tempBag.fetch("organizationIdentifier");
            memberIdentifier = (String) tempBag.fetch("memberIdentifier");
            memberName = (String) tempBag.fetch("memberName");
            programIdentifier = (String) tempBag.fetch("programIdentifier");
            firstName = (String) tempBag.fetch("firstName");
            lastName = (String) tempBag.fetch("lastName");
            emailAddress = (String) tempBag.fetch("emailAddress");
            phoneNumber = (String) tempBag.fetch("phoneNumber");
            postalCode = (String) tempBag.fetch("postalCode");
            gender = (String) tempBag.fetch("gender");
            birthday = (String) tempBag.fetch("birthday");
            username = (String) tempBag.fetch("username");
            password = (String) tempBag.fetch("password");
            savviMemberName = (String) tempBag.fetch("savviMemberName");
            fullName = (String) tempBag.fetch("fullName");
            countryCode = (String) tempBag.fetch("countryCode");
            programName = (String) tempBag.fetch("programName");

            // parseBoolean ignores case and returns false for anything but "true", so "TRUE" sets
            // true and "yes" sets false.
            tempText = (String) tempBag.fetch("emailAlerts");
            if (tempText != null) {
                emailAlerts = Boolean.parseBoolean(tempText);
            }

            // Analytics is updated only when the bag names a member, so a bag without
            // memberIdentifier sends nothing.
            if (memberIdentifier != null) {
                Analytics.getInstance();
                Analytics.setMemberInfo(birthday, gender, organizationIdentifier,
                        programIdentifier, memberIdentifier);

            }
        } else {
            // With no bag to read, the user is routed to registration unless RegistrationActivity
            // is already the current screen, which avoids opening it on top of itself.
            if (AccessActivity.instance.getCurrentActivity().getClass() != RegistrationActivity.class) {
                AccessActivity.instance.openRegistration();
            }
        }
    }
}
