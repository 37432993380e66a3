/*
 * Supplies payment gateway names to a list-style widget through BaseAdapter. It inflates a row
 * with one text view, and when a recycled row comes back it reuses the holder stored in that row's
 * tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cheelax.user.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.models.datamodels.PaymentGateway;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<PaymentGateway> gateways;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.gateways = gateways;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public String getItem(int i) {
        return gateways.get(i).getName();
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PaymentViewHolder holder;
        // A null view means there is no recycled row, so the code inflates one and stores its
        // holder in the tag. Otherwise the stored holder is reused, so findViewById runs only once
        // per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.item_trip_payment_list, viewGroup, false);
            holder = new PaymentViewHolder();
            holder.nameView = view.findViewById(R.id.tvPaymentName);
            view.setTag(holder);
        } else {
            holder = (PaymentViewHolder) view.getTag();
        }

        holder.nameView.setText(gateways.get(i).getName());
        return view;
    }

    private static class PaymentViewHolder {
        MyAppTitleFontTextView nameView;
    }
}
