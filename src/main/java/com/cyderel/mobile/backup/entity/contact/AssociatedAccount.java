/*
 * Records an account linked to a contact by id, name and type; toString prints all three and
 * labels the id accountID.
 */
package com.cyderel.mobile.backup.entity.contact;

import org.jetbrains.annotations.NotNull;

public class AssociatedAccount {

    public long accountId;
    public String name;
    public String type;

    @NotNull
    @Override
    public String toString() {
        return "AssociatedAccount{" +
                "accountID=" + accountId +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
