/*
 * Feeds an ArrayList of ComenziList items to an Android list view, with one comenzi_all_row layout
 * per item. getView reuses recycled rows through a ViewHolder kept in each row's tag, then fills
 * in the participants as HTML, the address and the date. The adapter keeps a reference to the
 * caller's ArrayList rather than a copy, so onClick and remove change that same list. Of the two,
 * only onClick calls notifyDataSetChanged to redraw the rows.
 */
package com.weldato.drivertaxi.comenzi;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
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

public class ComenziListAdapter extends BaseAdapter implements View.OnClickListener {

    // Declare Variables
    private Context context;

    private final ArrayList<ComenziList> listCompanies;

    private Activity activity;


    ViewHolder holder;

    RelativeLayout layout;

    public ComenziListAdapter(Context context, ArrayList<ComenziList> listCompanies) {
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
        // The ID is the position, so removing an item gives every later item a new ID.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ComenziList rowItem = listCompanies.get(position);
        ViewHolder holder;

        // A null view means there is no recycled row. One is inflated, its text views are looked
        // up once, and they are cached in its tag. A recycled row gets its cached holder back
        // instead.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.comenzi_all_row, null);

            layout = (RelativeLayout) view.findViewById(R.id.layoutRow);


            holder = new ViewHolder();

            holder.participanti = (TextView) view.findViewById(R.id.participanti);
            holder.adresa = (TextView) view.findViewById(R.id.adresa);
            holder.data = (TextView) view.findViewById(R.id.data);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // The participants string is parsed as HTML, so markup in it formats the text rather than
        // showing up literally.
        holder.participanti.setText(Html.fromHtml(listCompanies.get(position).participanti));

        holder.adresa.setText(listCompanies.get(position).adresa);

        holder.data.setText(listCompanies.get(position).data);


        return view;
    }

    static class ViewHolder {
        TextView participanti, adresa, data;
    }

    /**
     * Cuts str to its first length characters and adds three dots. For example, ("abcdef", 3)
     * gives "abc...", while "abc" comes back unchanged. Null returns null, and a negative length
     * makes substring throw.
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
        // The clicked view's tag must be a ComenziList, or the cast throws. ComenziList does not
        // override equals, so the removal matches that exact instance.
        ComenziList motie = (ComenziList) view.getTag();
        listCompanies.remove(motie);
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0..size-1. It removes the first element equal to the item at
     * that position and does not notify, so rows redraw only once notifyDataSetChanged runs.
     */
    public void remove(int positionSelected) {
        ComenziList listCompany = listCompanies.get(positionSelected);
        listCompanies.remove(listCompany);
    }

    /**
     * Opens the URL, decodes the stream into a Drawable and returns it. Any exception, such as a
     * malformed URL or a failed read, is caught and gives null. On Android's main thread the
     * network access throws NetworkOnMainThreadException, which also ends in null.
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
