/*
 * Binds a list of EnvironmentPresentation items to rows of the environment_item layout for a list
 * widget. Each row shows the protagonist image, the name, a lock or state icon, and an
 * UnlockEnvironmentButton. The button is handed the row's presentation and the shared purchase
 * listener. The row for the current environment, read from shared preferences on every bind, gets
 * a check icon and a grey background. Other rows show a lock or free icon, depending on purchase
 * state and environment type.
 */
package com.cyvevo.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.fetchers.CurrentEnvironmentFetcher;
import com.cyvevo.android.listeners.PurchaseEnvironmentsListener;
import com.cyvevo.android.model.EnvironmentPresentation;
import com.cyvevo.android.ui.UnlockEnvironmentButton;
import com.cyvevo.android.util.EnvironmentType;

import java.util.List;

public class EnvironmentPresentationAdapter extends ArrayAdapter<EnvironmentPresentation> {

    /**
     * The adapter's real data. The superclass's own list is never filled, which is why getCount
     * and getItem read from here.
     */
    private List<EnvironmentPresentation> environmentPresentationList;
    /**
     * Passed to every row's unlock button, so a tap on any row reports to the same listener.
     */
    private PurchaseEnvironmentsListener purchaseEnvironmentsListener;
    private static ViewHolder viewHolder;
    private Context context;

    public EnvironmentPresentationAdapter(
            Context context,
            int resource,
            List<EnvironmentPresentation> environmentPresentationList,
            PurchaseEnvironmentsListener purchaseEnvironmentsListener
    ) {

        // No list is handed to ArrayAdapter, so its internal list stays empty. Without the
        // getCount and getItem overrides below, the adapter would report zero rows.
        super(context, resource);
        this.context = context;
        this.environmentPresentationList = environmentPresentationList;
        this.purchaseEnvironmentsListener = purchaseEnvironmentsListener;

    }

    @Override
    public int getCount() {
        return environmentPresentationList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public EnvironmentPresentation getItem(int position) {
        return environmentPresentationList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Looked up from this adapter's own list, not from the superclass.
        EnvironmentPresentation environmentPresentation = environmentPresentationList.get(position);

        // Inflates and caches child views only when there is no recycled row. Recycled rows reuse
        // the holder stored in their tag, which avoids repeated findViewById calls.
        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.environment_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.protagonist = (ImageView) convertView.findViewById(R.id.protagonist);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.lock = (ImageView) convertView.findViewById(R.id.environment_state);
            viewHolder.price = (UnlockEnvironmentButton) convertView.findViewById(R.id.price);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every branch below sets the icon, its visibility and the background, because a recycled
        // row still carries the state of the item it showed before.
        if (isCurrentEnvironment(environmentPresentation)) {

            // The current environment always shows the check icon, even when it is free or
            // purchased. This undoes a GONE left by an earlier binding.
            if (viewHolder.lock.getVisibility() != View.VISIBLE) {
                viewHolder.lock.setVisibility(View.VISIBLE);
            }

            viewHolder.lock
                    .setImageResource(R.drawable.ic_check_circle_black_24dp);
            convertView
                    .setBackgroundColor(
                            getContext().getResources().getColor(R.color.semi_transparent_grey)
                    );

        } else {

            // Environments of type LIKE_IN_FACEBOOK get the free icon, and all others get the lock
            // icon. The icon is then hidden for purchased or FREE environments.
            viewHolder.lock.setImageResource(
                    (environmentPresentation.getEnvironmentType() == EnvironmentType.LIKE_IN_FACEBOOK)
                            ? R.drawable.free
                            : R.drawable.lock
            );

            viewHolder.lock.setVisibility(
                    (environmentPresentation.isPurchased() || environmentPresentation.getEnvironmentType() == EnvironmentType.FREE)
                            ? View.GONE
                            : View.VISIBLE
            );

            convertView
                    .setBackgroundColor(
                            getContext().getResources().getColor(R.color.primary)
                    );

        }

        // INVISIBLE rather than GONE keeps the button's space in the layout, so purchased and free
        // rows stay aligned with locked ones.
        viewHolder.price.setVisibility(
                (
                        environmentPresentation.isPurchased() ||
                            (environmentPresentation.getEnvironmentType() == EnvironmentType.FREE)
                ) ? View.INVISIBLE : View.VISIBLE
        );
        viewHolder.protagonist.setImageBitmap(environmentPresentation.getProtagonist());
        viewHolder.name.setText(environmentPresentation.getName());
        // The button is rebound on every call, because a recycled row's button may still point at
        // another item.
        viewHolder.price.setEnvironmentPresentation(environmentPresentationList.get(position));
        viewHolder.price.setPurchaseEnvironmentsListener(purchaseEnvironmentsListener);

        return convertView;

    }

    /**
     * Reads the saved current id on each call. The presentation fetcher is null here, which works
     * only because getCurrentEnvironmentId never touches it.
     */
    private boolean isCurrentEnvironment(EnvironmentPresentation environmentPresentation) {

        String currentEnvironmentId =
                new CurrentEnvironmentFetcher(SteveApplication.getSharedPreferences(), null).
                        getCurrentEnvironmentId();

        return (currentEnvironmentId.equals(
                environmentPresentation.getEnvironmentId()));

    }

    /**
     * Caches a row's child views; it is stored in the row's tag.
     */
    private static class ViewHolder {
        public TextView name;
        public ImageView protagonist;
        public ImageView lock;
        public UnlockEnvironmentButton price;
    }

}
