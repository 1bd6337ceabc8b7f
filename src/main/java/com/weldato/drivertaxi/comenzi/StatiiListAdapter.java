/*
 * Feeds an ArrayList of StatiiList items to an Android list view, with one statii_row layout per
 * item. getView reuses recycled rows through a ViewHolder kept in each row's tag. It fills in the
 * station name, the distance and the cars in the station, then colours all three by the in-station
 * flag. The adapter keeps a reference to the caller's ArrayList, so onClick and remove change that
 * same list; remove does not notify the list view, while onClick does.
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
import android.widget.TextView;

import com.belbezo.drivertaxinova.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class StatiiListAdapter extends BaseAdapter implements View.OnClickListener {

    // Declare Variables
    private Context context;

    private final ArrayList<StatiiList> listCompanies;

    private Activity activity;


    ViewHolder holder;

    public StatiiListAdapter(Context context, ArrayList<StatiiList> listCompanies) {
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

        StatiiList rowItem = listCompanies.get(position);
        ViewHolder holder;

        // Without a recycled row, one is inflated and its text views are cached in a ViewHolder
        // set as the row's tag. A recycled row reuses that holder and skips findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.statii_row, null);


            holder = new ViewHolder();

            holder.numeClient = (TextView) view.findViewById(R.id.numeClient);
            // The view with id dataComanda is kept as holder.adresa and shows the distance from
            // getDistanta.
            holder.adresa = (TextView) view.findViewById(R.id.dataComanda);
            holder.masini_in_statie = (TextView) view.findViewById(R.id.masini_in_statie);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        holder.numeClient.setText(listCompanies.get(position).getStatie());
        holder.adresa.setText(listCompanies.get(position).getDistanta());
        holder.masini_in_statie.setText(listCompanies.get(position).getMasiniInStatie());
        // The cars view is made visible on every call, whatever the row showed before it was
        // recycled.
        holder.masini_in_statie.setVisibility(View.VISIBLE);

        // Stations the driver is currently in are shown in blue
        if (listCompanies.get(position).getInStatie().equalsIgnoreCase("1")) {
            holder.numeClient.setTextColor(Color.BLUE);
            holder.adresa.setTextColor(Color.BLUE);
            holder.masini_in_statie.setTextColor(Color.BLUE);
        } else {
            holder.numeClient.setTextColor(Color.BLACK);
            holder.adresa.setTextColor(Color.BLACK);
            holder.masini_in_statie.setTextColor(Color.BLACK);

        }


        return view;
    }

    static class ViewHolder {
        TextView numeClient, adresa, data, masini_in_statie;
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
        PromotiiList motie = (PromotiiList) view.getTag();
        listCompanies.remove(motie);
        // notifyDataSetChanged makes the attached list view call getCount and getView again for
        // the current list.
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0..size-1. It removes the first element equal to that item,
     * and StatiiList does not override equals, so that exact instance is removed, without
     * notifying the list view.
     */
    public void remove(int positionSelected) {
        StatiiList listCompany = listCompanies.get(positionSelected);
        listCompanies.remove(listCompany);
    }

    /**
     * Opens the URL, decodes the stream into a Drawable and returns it. Any exception is caught
     * and yields null, including the NetworkOnMainThreadException Android throws on the main
     * thread.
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
