/*
 * Lists city names with case-insensitive prefix search through Filterable. It reuses the
 * country-code row layout, so binding hides the code column and fills only the name. getFilter
 * lazily builds one CityFilter that copies the list as it is at that moment. Searches run against
 * that copy, and publishResults swaps the adapter's cities reference for the result and redraws,
 * so getCities returns the filtered list after a search.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.models.datamodels.CityDetail;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder>  implements Filterable {

    private Filter cityFilter;
    /**
     * Refers to the caller's list until the first filter result arrives, then to the list that
     * filter published.
     */
    private ArrayList<CityDetail> cities;

    public CityAdapter(ArrayList<CityDetail> cities) {
        // A null input becomes an empty list, so binding and counting never see a null list from
        // the constructor.
        if (cities == null) {
            this.cities = new ArrayList<CityDetail>();
        } else {
            this.cities = cities;
        }
    }

    public ArrayList<CityDetail> getCities() {
        return cities;
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_code, parent, false);
        return new CityViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        bindCity(holder, position);
    }

    public void bindCity(CityViewHolder holder, int position) {
        holder.codeText.setVisibility(View.GONE);
        holder.nameText.setText(cities.get(position).getCityname());
    }

    @Override
    public Filter getFilter() {
        // The filter and its copy are made only once, so cities added to the list after the first
        // getFilter call never appear in search results.
        if (cityFilter == null) {
            cityFilter = new CityFilter(cities);
        }
        return cityFilter;
    }

    private class CityFilter extends Filter {
        /**
         * A separate copy, so replacing the adapter's cities reference in publishResults does not
         * change what later searches scan.
         */
        private final ArrayList<CityDetail> originalCities = new ArrayList<CityDetail>();


        public CityFilter(ArrayList<CityDetail> cities) {
            synchronized (this) {
                originalCities.addAll(cities);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final String filterString = constraint.toString();
            final FilterResults results = new FilterResults();

            // An upper-case prefix test, so the query "san" matches a name starting with "San" but
            // not one that only contains it later.
            if (filterString.length() > 0) {
                final ArrayList<CityDetail> matches = new ArrayList<>();
                for (CityDetail copy : originalCities) {
                    if (copy.getCityname().toUpperCase().startsWith(filterString.toUpperCase())) {
                        matches.add(copy);
                    }
                }
                results.count = matches.size();
                results.values = matches;
            } else {
                synchronized (this) {
                    results.values = originalCities;
                    results.count = originalCities.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws all rows. getItemCount then reads the new
            // size.
            cities = (ArrayList<CityDetail>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }
    /**
     * Holds the shared row's code, name and divider views. The code view is hidden for cities.
     */
    protected static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView nameText;
        View dividerView;

        public CityViewHolder(View view) {
            super(view);
            codeText = view.findViewById(R.id.tvCountryCodeDigit);
            nameText = view.findViewById(R.id.tvCountryName);
            dividerView = view.findViewById(R.id.viewDiveCountry);
        }
    }
}
