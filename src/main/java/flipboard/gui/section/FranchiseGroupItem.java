package flipboard.gui.section;

import android.content.Context;

import flipboard.model.Account;

/**
 * Section group item that carries an account.
 */
public final class FranchiseGroupItem extends GroupItem {
    private Account account;

    /**
     * @param context the context
     * @param group the group to be displayed
     * @param account the account for this item
     */
    public FranchiseGroupItem(Context context, Group group, Account account) {
        super(context, group);
        this.account = account;
        // Franchise items carry no footer and are always marked as showing the franchise.
        this.footer = null;
        this.showsFranchise = true;
    }

    public final Account getAccount() {
        return account;
    }
}
