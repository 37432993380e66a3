/*
 * Listener contract for a selection gesture: its start, each progress change, the final progress
 * and on/off toggles.
 */
package interfaces;

/**
 * Progress events of CustomCircularProgressView.
 */
public interface SelectionListener {
    void onStartSelection();

    void onSelectionChanged(float selectionProgress);

    void onSelectionEnded(float selectedProgress);

    void onSelectionToggled(boolean selected);
}
