/*
 * Lists saved payment cards, each shown as its masked last four digits with an icon marking the
 * default card. Each row's holder listens for clicks on the card area and the delete icon. It
 * forwards the row's adapter position to the abstract onCardSelected or onDeleteClicked, so the
 * subclass decides what selection and deletion do. Rows are inflated with the PaymentActivity
 * passed to the constructor.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.models.datamodels.Card;

import java.util.ArrayList;

public abstract class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Raw list whose elements are cast to Card when bound. It must not be null, because
     * getItemCount calls size() on it directly.
     */
    private final ArrayList cards;
    private final PaymentActivity activity;

    public CardAdapter(PaymentActivity appCompatActivity, ArrayList cards) {
        this.cards = cards;
        this.activity = appCompatActivity;
    }

    public void bindCard(CardViewHolder holder, int position) {
         Card card = (Card) cards.get(position);
        String cardNo = card.getLastFour();
        // For example, last four "4242" is shown as "**** 4242".
        holder.cardNumber.setText(String.format("**** %s", cardNo));
        holder.cardLayout.setVisibility(View.VISIBLE);
        // Only an isDefault value of 1 shows the selected icon. Any other value hides it and
        // removes it from the layout.
        holder.selectedIcon.setVisibility(card.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_payment_card_list, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        bindCard(holder, position);
    }

    public abstract void onCardSelected(int position);

    public abstract void onDeleteClicked(int position);

    /**
     * Non-static so its click handler can call the outer adapter's abstract callbacks.
     */
    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cardNumber;
        LinearLayout cardLayout;
        ImageView deleteButton;
        ImageView selectedIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.tvCardNo);
            cardLayout = itemView.findViewById(R.id.llCreditCard);
            cardLayout.setOnClickListener(this);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            selectedIcon = itemView.findViewById(R.id.ivSelected);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // One listener serves both views and dispatches on view id. The position is read at
            // click time, so it reflects the row the holder currently shows.
            int id = v.getId();
            if (id == R.id.ivDelete) {
                onDeleteClicked(getAbsoluteAdapterPosition());

            } else if (id == R.id.llCreditCard) {
                onCardSelected(getAbsoluteAdapterPosition());
            }
        }
    }
}
