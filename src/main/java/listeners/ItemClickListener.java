/*
 * Receives a row's view and adapter position on a tap or long press.
 */
package listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
