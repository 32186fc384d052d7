/*
 * Shows each saved offer as a row inflated from the saved_item layout. It reads rows straight from
 * the list passed to the constructor, so changes the caller makes to that list appear after
 * notifyDataSetChanged. Edit mode shows a delete button on every row and rebinds the rows. Both
 * row buttons go to the one shared buttonClickListener. A tap on the row body goes through
 * ItemClickListener to itemClickListener. Both listener fields are public and must be assigned
 * before rows can be clicked.
 */
package com.dalverix.freedomdeals.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.OfferDetails;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Saved deals adapter
 */
public final class SavedItemAdapter extends BaseAdapter {
    /**
     * Untyped list whose elements getView casts to OfferDetails, so any other element type throws
     * ClassCastException there.
     */
    private ArrayList items;

    public AdapterView.OnItemClickListener itemClickListener;
    public View.OnClickListener buttonClickListener;
    /**
     * A delete button's tag is tagBase plus its row position, so row 3 gets 8703 and the position
     * is recovered by subtracting 8700. The field is static and non-final, so every adapter shares
     * it.
     */
    public static int tagBase = 8700;

    public SavedItemAdapter(ArrayList values) {
        super();
        this.items = values;
    }

    private boolean editMode;

    /**
     * notifyDataSetChanged rebinds the visible rows so the delete buttons appear or hide at once.
     */
    public final void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        notifyDataSetChanged();
    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so it no longer matches the same offer once items are
        // inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A recycled row is reused as it is, so every per-row setting below must be set again on
        // each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.saved_item, parent, false);
        } else
            view = convertView;

        OfferDetails offer = (OfferDetails) this.items.get(position);

        if (offer != null) {

            // Both branches set visibility because a recycled row may still show a delete button
            // from an earlier bind in edit mode.
            if (this.editMode) {
                ((Button) view.findViewById(R.id.edit_delete)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.edit_delete)).setTag(Integer
                        .valueOf(tagBase + position));
                ((Button) view.findViewById(R.id.edit_delete))
                        .setOnClickListener(this.buttonClickListener);
            }
            else {
                ((Button) view.findViewById(R.id.edit_delete)).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.merchant_name)).setText(offer.description == null ? ""
                    : Html.fromHtml(offer.description));
            ((TextView) view.findViewById(R.id.merchant_offer)).setText(offer.imageUrl);
            ((TextView) view.findViewById(R.id.merchant_address)).setText(offer.title);
            if (offer.link == null)
                ((AsyncImageView) view.findViewById(R.id.merchant_icon)).setImageDrawable(null);
            else {
                ((AsyncImageView) view.findViewById(R.id.merchant_icon)).loadImage("http://images.example"
                        + offer.link);
                ((AsyncImageView) view.findViewById(R.id.merchant_icon)).setBackgroundColor(Color
                        .WHITE);
            }
            if (offer.subtitle != null) {

                String date;
                // Turns a yyyy-MM-dd subtitle into MMM dd, yyyy, using month names from the
                // default locale. If parsing fails, the raw subtitle is shown and the stack trace
                // is printed.
                SimpleDateFormat fromDF = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat toDF = new SimpleDateFormat("MMM dd, yyyy");
                try {
                    Date d = fromDF.parse(offer.subtitle);
                    date = toDF.format(d);
                } catch (ParseException e) {
                    date = offer.subtitle;
                    e.printStackTrace();
                }

                // The %t marker in the saved_date string is replaced by a line break followed by
                // the date.
                String text = parent.getContext().getString(R.string.saved_date)
                        .replace("%t", "\n" + date);

                ((TextView) view.findViewById(R.id.saved_date)).setText(text);
            } else
                ((TextView) view.findViewById(R.id.saved_date)).setText("");
            Button btn = ((Button) view.findViewById(R.id.saved_button));
            // A non-zero rating is shown as US currency, so 4.5 becomes $4.50. An exact zero shows
            // "?".
            if (offer.rating != 0f){
                NumberFormat nf = DecimalFormat.getCurrencyInstance(Locale.US);
                btn.setText(nf.format(offer.rating));
            }else{
                btn.setText("?");
            }

            btn.setOnClickListener(this.buttonClickListener);
            // This button's tag is the OfferDetails, while the delete button's tag is an Integer.
            // The shared listener therefore sees different tag types from the two buttons.
            btn.setTag(offer);
            // A new listener is made on every bind so that it holds this row's current position.
            view.setOnClickListener(new ItemClickListener(this, position));
        }
        return view;
    }
}
