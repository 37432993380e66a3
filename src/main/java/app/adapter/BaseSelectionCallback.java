/*
 * Abstract base that implements SelectionListener and declares no members of its own.
 */
package app.adapter;

import interfaces.SelectionListener;

public abstract class BaseSelectionCallback implements SelectionListener {
}
