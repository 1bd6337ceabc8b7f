/*
 * Feeds an ArrayList of PromotiiList items to an Android list view, with one comenzi_row layout
 * per item. getView reuses recycled rows through a ViewHolder kept in each row's tag. It builds a
 * winner line, fills in the address and date, and then uses am_castigat to pick between two looks.
 * If it is "da", the winner line gets one colour and the tu line is hidden. Otherwise the winner
 * line turns red and tu states this driver's own distance and type. The adapter keeps a reference
 * to the caller's ArrayList, so onClick and remove change that same list, but only onClick
 * redraws.
 */
package com.weldato.drivertaxi.comenzi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbezo.drivertaxinova.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PromotiiListAdapter extends BaseAdapter implements View.OnClickListener {

    // Declare Variables
    private Context context;

    private final ArrayList<PromotiiList> listCompanies;

    private Activity activity;


    ViewHolder holder;

    RelativeLayout layout;

    public PromotiiListAdapter(Context context, ArrayList<PromotiiList> listCompanies) {
        this.context = context;
        this.listCompanies = listCompanies;
    }

    @Override
    public int getCount() {
        return this.listCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        return listCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so a removal shifts the IDs of all later items.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        PromotiiList rowItem = listCompanies.get(position);
        ViewHolder holder;

        // Without a recycled row, one is inflated and its four text views are cached in a
        // ViewHolder stored as the row's tag. Recycled rows skip the lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.comenzi_row, null);

            layout = (RelativeLayout) view.findViewById(R.id.layoutRow);


            holder = new ViewHolder();

            holder.castigator = (TextView) view.findViewById(R.id.Castigator);
            holder.adresa = (TextView) view.findViewById(R.id.adresa);
            holder.data = (TextView) view.findViewById(R.id.dataComanda);

            holder.tu = (TextView) view.findViewById(R.id.tu);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // For example, with indicativ "12", tip "X" and distanta "3.5", this shows "Castigator:
        // Ind.12 din X, 3.5 km". A null field is concatenated as "null".
        holder.castigator.setText("Castigator: Ind."+listCompanies.get(position).castigator_indicativ+" din "+listCompanies.get(position).castigator_tip+", "+listCompanies.get(position).castigator_distanta+" km");

        holder.adresa.setText(listCompanies.get(position).adresa);

        holder.data.setText(listCompanies.get(position).data);

        // A null am_castigat throws here. The match ignores case, so "DA" also counts as a win.
        if (listCompanies.get(position).am_castigat.equalsIgnoreCase("da")) {
            // Both branches set the colour and the tu visibility because recycled rows keep
            // whatever the previous item set.
            holder.castigator.setTextColor(Color.parseColor("#90c152"));
            holder.tu.setVisibility(View.INVISIBLE);
        } else {
            holder.castigator.setTextColor(Color.parseColor("#FF0000"));
            // For example, eu_distanta "4.2" and eu_tip "Y" give "Tu ai fost la 4.2 km din Y".
            holder.tu.setText("Tu ai fost la "+listCompanies.get(position).eu_distanta+" km din "+listCompanies.get(position).eu_tip);
            holder.tu.setVisibility(View.VISIBLE);
        }


        return view;
    }

    static class ViewHolder {
        TextView castigator, adresa, data, tu;
    }

    /**
     * Returns str cut to length characters plus three dots when it is longer. For example,
     * ("abcdef", 3) gives "abc...". Shorter strings and null come back as given, and a negative
     * length makes substring throw.
     */
    public static String truncate(String str, int length) {
        if (str != null) {
            if (str.length() > length)
                return str.substring(0, length) + "...";
            else
                return str;
        } else {
            return str;
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view's tag must be a PromotiiList, or the cast throws. PromotiiList does not
        // override equals, so the removal matches that instance, and notifyDataSetChanged then
        // redraws the rows.
        PromotiiList motie = (PromotiiList) view.getTag();
        listCompanies.remove(motie);
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0..size-1. It removes the first element equal to that item and
     * does not notify the list view.
     */
    public void remove(int positionSelected) {
        PromotiiList listCompany = listCompanies.get(positionSelected);
        listCompanies.remove(listCompany);
    }

    /**
     * Opens the URL, decodes the stream into a Drawable and returns it. Any exception is caught
     * and gives null, including the NetworkOnMainThreadException Android throws when this runs on
     * the main thread.
     */
    public static Drawable LoadImageFromWeb(String url) {
        Drawable d = null;
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            d = Drawable.createFromStream(is, "src name");
            is.close();
        } catch (Exception e) {

        }

        return d;
    }


}
