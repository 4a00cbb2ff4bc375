/*
 * Holds a contact's name parts, their phonetic forms and a list of addresses. The list starts
 * empty, and addAddress rebuilds it when it has been set to null. addAddress also rejects null
 * addresses.
 */
package com.cyderel.mobile.backup.entity.contact;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PersonalData {
    public String namePrefix;
    public String givenName;
    public String middleName;
    public String familyName;
    public String nameSuffix;

    public String phoneticName;
    public String phoneticGivenName;
    public String phoneticMiddleName;
    public String phoneticFamilyName;

    public List<Address> addresses = new ArrayList<>();

    public boolean addAddress(Address address) {
        if (address == null) return false;
        // addresses is public, so it may be null here even though it starts as an empty list.
        if (addresses == null) addresses = new ArrayList<>();
        return addresses.add(address);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints phoneticMiddleName before phoneticGivenName. Address has no toString, so
        // addresses show in Object's default form.
        return "PersonalData{" +
                "namePrefix='" + namePrefix + '\'' +
                ", givenName='" + givenName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", nameSuffix='" + nameSuffix + '\'' +
                ", phoneticName='" + phoneticName + '\'' +
                ", phoneticMiddleName='" + phoneticMiddleName + '\'' +
                ", phoneticGivenName='" + phoneticGivenName + '\'' +
                ", phoneticFamilyName='" + phoneticFamilyName + '\'' +
                ", addresses=" + addresses +
                '}';
    }
}
