/*
 * Binds one country row in a list: the holder looks up the flag and name views once, updateView
 * stores the given country and fills in the name and a flag image loaded from the app's assets,
 * and a tap on the row hands the last bound country to the callback from LoginActivity.
 */
package com.melvorix.guestapp.ViewHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.LoginActivity;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.AssetUtil;
import com.melvorix.modulesdk.Model.Country;

public class CountryViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Null until the first updateView, so a tap on the row before any bind passes null to the
     * callback.
     */
    private Country country = null;

    private final Context context;
    private final ImageView countryFlag;
    private final TextView countryName;
    private final LoginActivity.CountryCallback countryCallback;

    public CountryViewHolder(Context context, View itemView, LoginActivity.CountryCallback countryCallback)
    {
        super(itemView);

        this.context = context;

        this.countryFlag = itemView.findViewById(R.id.country_flag);
        this.countryName = itemView.findViewById(R.id.country_name);

        this.countryCallback = countryCallback;

        itemView.setOnClickListener(viewClickListener);
    }

    public void updateView(Country country)
    {
        this.country = country;

        countryName.setText(country.getCountry());

        // The flag file is keyed by the two-letter code, e.g. code SE gives the asset path
        // flags/SE.png.
        Bitmap countryFlagBitmap = AssetUtil.getBitmapAsset(context, "flags/" + country.getCode_2_iso() + ".png");
        countryFlag.setImageBitmap(countryFlagBitmap);
    }

    private final View.OnClickListener viewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            countryCallback.changeCountry(country);
        }
    };
}
