/*
 * Lists countries with their phone code and name, searchable by name through Filterable. getFilter
 * lazily builds one CountryFilter that copies the list at that moment, and every search scans that
 * copy. A non-empty query keeps countries whose upper-cased name contains the upper-cased query.
 * An empty query keeps all of them. publishResults swaps the adapter's countries reference for the
 * result and redraws, so getCountries and getItemCount reflect the latest search.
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
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder>
    implements Filterable {

    private Filter countryFilter;
    /**
     * Refers to the caller's list until a filter result replaces it.
     */
    private ArrayList<Country> countries;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        // A null input becomes an empty list, so bindCountry and getItemCount work without a list
        // from the caller.
        if (countries == null) {
            this.countries = new ArrayList<Country>();
        } else {
            this.countries = countries;
        }
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View code = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(code);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        bindCountry(holder, position);
    }

    public void bindCountry(CountryViewHolder holder, int position) {
        // Unlike cities, both the phone code and the name are shown.
        holder.codeText.setText(countries.get(position).getCountryPhoneCode());
        holder.nameText.setText(countries.get(position).getCountryName());
    }

    @Override
    public Filter getFilter() {
        // Created once. Its copy is taken here, so later additions to the list are not searchable.
        if (countryFilter == null) {
            countryFilter = new CountryFilter(countries);
        }
        return countryFilter;
    }

    private class CountryFilter extends Filter {
        /**
         * A copy kept apart from the displayed list, so published results never shrink the set
         * that later searches scan.
         */
        private final ArrayList<Country> originalCountries = new ArrayList<>();

        public CountryFilter(ArrayList<Country> countries) {
            synchronized (this) {
                originalCountries.addAll(countries);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final String filterString = constraint.toString();
            final FilterResults results = new FilterResults();

            if (filterString.length() > 0) {
                // This local list shadows the outer countries field. Adding to it changes nothing
                // on screen until publishResults assigns it.
                final ArrayList<Country> countries = new ArrayList<>();
                // Because contains already covers a prefix, the combined test is a
                // case-insensitive substring match. For example, "land" keeps "Finland".
                for (Country copy : originalCountries) {
                    // Currently search is implemented according to country name
                    if (copy.getCountryName().toUpperCase().startsWith(filterString.toUpperCase())
                            || copy.getCountryName().toUpperCase()
                            .contains(filterString.toUpperCase())) {
                        countries.add(copy);
                    }
                }
                results.count = countries.size();
                results.values = countries;
            } else {
                // An empty query publishes the copy itself, restoring the full list.
                synchronized (this) {
                    results.values = originalCountries;
                    results.count = originalCountries.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws every row.
            countries = (ArrayList<Country>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when the reference is null. Otherwise it returns the current list's size.
        int size;
        if (countries == null) {
            size = 0;
        } else {
            size = countries.size();
        }
        return size;
    }

    /**
     * Holds the row's code, name and divider views.
     */
    protected static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView nameText;
        View dividerView;

        public CountryViewHolder(View view) {
            super(view);
            codeText = view.findViewById(R.id.tvCountryCodeDigit);
            nameText = view.findViewById(R.id.tvCountryName);
            dividerView = view.findViewById(R.id.viewDiveCountry);
        }
    }

}
