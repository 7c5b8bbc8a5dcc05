/*
 * Shows accounts as rows in a list or drop-down and adds one extra row after them that reads as an
 * "add new user" entry. getCount reports one more than the backing list holds. getView and
 * getDropDownView both go through populateView, which inflates a row only when no recycled view is
 * given and keeps the name TextView in a ViewHolder stored as the view's tag. Any position past
 * the last real account gets the add-new-user text.
 */
package de.sydevia.cloud.login.ui;

import android.accounts.Account;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.sydevia.cloud.R;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<Account> {

    public AccountAdapter(Context context, List<Account> accounts) {
        // Resource id 0 is passed because populateView inflates every row itself and never uses an
        // ArrayAdapter layout.
        super(context, 0, accounts);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return populateView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return populateView(position, convertView, parent, true);
    }

    private View populateView(final int position, View convertView, final ViewGroup parent, boolean inDropdown) {
        ViewHolder viewHolder;
        if (convertView == null) {
            final Context context = getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.account_item, parent, false);
            // The drop-down tint is set only when a row is inflated, so a recycled view keeps
            // whatever background it already has.
            if (inDropdown) {
                int color = ResourcesCompat.getColor(context.getResources(), R.color.blue_300, null);
                convertView.setBackgroundColor(color);
            }
            viewHolder = new ViewHolder();
            viewHolder.accountName = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // the extra last row offers adding a new user
        if (position > getRealCount() - 1) {
            // With 2 accounts, getRealCount is 2 and getCount is 3, so position 2 lands here.
            viewHolder.accountName.setText(R.string.add_new_user);
        }
        else {
            Account account = getItem(position);
            viewHolder.accountName.setText(account.name);
        }

        return convertView;
    }

    /**
     * Calls the superclass count directly so that it skips the extra row added by getCount.
     */
    private int getRealCount() {
        return super.getCount();
    }


    @Override
    public int getCount() {
        return 1 + getRealCount();
    }

    private static class ViewHolder {
        TextView accountName;
    }
}
