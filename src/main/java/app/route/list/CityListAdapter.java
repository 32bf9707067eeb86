/*
 * Feeds a RecyclerView with one row per city, each showing a logo, a name, an info text and Open,
 * Download and Update buttons. The constructor builds the list once. It uses the cities parsed
 * from a string, or the codes in AppPreferences.cityCodes when the string yields none. In both
 * cases each item's name is then looked up from CityRepository by its code. Rows are bound by
 * position from that list, and getCity maps a position back to its item.
 */
package app.route.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromantb.R;

import app.util.StringUtil;
import app.info.LogoLookup;
import app.core.TransitData;
import app.update.AppPreferences;
import app.update.CityRepository;
import app.city.CityItem;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Filled only in the constructor; a row's adapter position is its index here.
     */
    private List<CityItem> cities;

    public CityListAdapter(String citiesStr)
    {
        cities = new ArrayList<>();

        // A blank or null string skips parsing and leads to the fallback below.
        if (!StringUtil.isBlank(citiesStr))
        {
            String[] cityArr = StringUtil.split(citiesStr.trim());
            for (String city : cityArr)
            {
                // Blank pieces from the split are skipped rather than turned into items.
                if (!StringUtil.isBlank(city))
                    cities.add(new CityItem(city));
            }
        }

        // Fallback when the string gave no usable piece: one item per preference code, in that
        // array's order.
        if (cities.isEmpty())
        {
            for (String code : AppPreferences.cityCodes)
            {
                CityItem city = new CityItem();
                city.code = code;
                city.name = CityRepository.findCityName(code);
                cities.add(city);
            }
        }
        else
        {
            // Parsed items get the repository's name for their code, so both branches name cities
            // the same way.
            for (CityItem city : cities)
                city.name = CityRepository.findCityName(city.code);
        }
    }

    public CityItem getCity(int position)
    {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1), give null instead of
        // throwing, so callers must check the result.
        return (position >= 0 && position < cities.size()) ? cities.get(position) : null;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A single constant type is enough, since onCreateViewHolder ignores viewType and always
        // inflates list_city.
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_city, parent, false);
        return new CityHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        CityHolder cityHolder = (CityHolder)holder;
        cityHolder.bind(position);
    }

    @Override
    public int getItemCount()
    {
        return cities.size();
    }

    private class CityHolder extends RecyclerView.ViewHolder
    {
        private ImageView logo;
        private TextView name;
        private TextView info;
        private TextView openButton;
        private TextView downloadButton;
        private TextView updateButton;

        private CityHolder(View v)
        {
            super(v);

            logo = v.findViewById(R.id.city_logo);
            name = v.findViewById(R.id.city_name);
            info = v.findViewById(R.id.city_info);
            openButton = v.findViewById(R.id.city_open);
            downloadButton = v.findViewById(R.id.city_download);
            updateButton = v.findViewById(R.id.city_update);
        }

        private void bind(int index)
        {
            CityItem city = cities.get(index);
            logo.setImageResource(LogoLookup.logoResource(city.code));
            name.setText(city.getName());
            info.setText(city.getInfo());
            downloadButton.setText(TransitData.getLangName("Download"));
            // INVISIBLE rather than GONE keeps each hidden button's space, so the buttons stay in
            // the same place on every row.
            downloadButton.setVisibility(city.isDownloadable() ? View.VISIBLE : View.INVISIBLE);
            openButton.setText(TransitData.getLangName("Open"));
            openButton.setVisibility(city.isOpenable() ? View.VISIBLE : View.INVISIBLE);
            updateButton.setText(TransitData.getLangName("Update"));
            updateButton.setVisibility(city.isUpdatable() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
