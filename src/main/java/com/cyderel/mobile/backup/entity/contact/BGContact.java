/*
 * Collects one contact's data in lists that stay null until the first add. Each add method returns
 * false for null and otherwise appends to its list and returns the list's result. toString prints
 * every field and relies on each element's own toString.
 */
package com.cyderel.mobile.backup.entity.contact;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BGContact {

    /**
     * Transient, so Gson's default settings omit it, though toString still prints it.
     */
    public transient String contactLookUpId;

    public List<AssociatedAccount> associatedAccounts;

    public PersonalData personalData;

    public List<Group> groups;

    public List<Connection> connections;

    public List<InstantMessage> instantMessages;

    public List<Phone> phones;

    public List<Email> emails;

    public boolean addPhone(Phone phone) {
        if (phone == null) return false;
        if (this.phones == null) this.phones = new ArrayList<>();
        return this.phones.add(phone);
    }

    public boolean addEmail(Email email) {
        if (email == null) return false;
        if (this.emails == null) this.emails = new ArrayList<>();
        return this.emails.add(email);
    }

    public boolean addInstantMessage(InstantMessage instantMessage) {
        if (instantMessage == null) return false;
        if (this.instantMessages == null) this.instantMessages = new ArrayList<>();
        return this.instantMessages.add(instantMessage);
    }

    /**
     * This addPhone overload takes a Connection and appends to connections; Java picks it by the
     * argument's type.
     */
    public boolean addPhone(Connection connection) {
        if (connection == null) return false;
        if (this.connections == null) this.connections = new ArrayList<>();
        return this.connections.add(connection);
    }

    public boolean addGroup(Group group) {
        if (group == null) return false;
        if (this.groups == null) this.groups = new ArrayList<>();
        return this.groups.add(group);
    }

    /**
     * This addPhone overload takes an AssociatedAccount and appends to associatedAccounts.
     */
    public boolean addPhone(AssociatedAccount associatedAccount) {
        if (associatedAccount == null) return false;
        if (this.associatedAccounts == null) this.associatedAccounts = new ArrayList<>();
        return this.associatedAccounts.add(associatedAccount);
    }

    @NonNull
    @Override
    public String toString() {
        // AssociatedAccount and PersonalData override toString; Connection, Group, InstantMessage
        // and Email print in Object's default form.
        return "BGContact{" +
                "contactLookUpId='" + contactLookUpId + '\'' +
                ", associatedAccounts=" + associatedAccounts +
                ", personalData=" + personalData +
                ", groups=" + groups +
                ", connections=" + connections +
                ", instantMessages=" + instantMessages +
                ", phones=" + phones +
                ", emails=" + emails +
                '}';
    }
}
