/*
 * A row of program views whose selection is kept by the view instead of by focus. Descendants are
 * blocked from focus, and selectedView holds the one child marked selected.
 * setParentSelectionChanged turns the row on or off, and turning it on runs the selection
 * callback, which selects the first child. D-pad left and right move the selection along the
 * children; at either end they hand the current program to the increment or decrement listener.
 * Selection changes go to the program-selected listener, and clicks on children that were added
 * while a click listener was set go to the click listener.
 */
package com.player.zaltv.presentation.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GuideView extends LinearLayout {

    public IncrementListener incrementListener;
    public DecrementListener decrementListener;

    private ProgramSelectedListener programSelectedListener;
    private ProgramClickListener programClickListener;
    /**
     * setSelectedView keeps this field and the children's selected flags in step; writing the
     * public field directly skips that.
     */
    public View selectedView;
    /**
     * Remembers that the row is active, so a row that was empty when it was activated can still
     * select its first child once one is added.
     */
    public boolean parentSelected = false;

    private SelectionCallback selectionCallback;
    @Override
    public void setSelected(boolean selected) {
        // Selection is handled through setParentSelectionChanged().
    }
    /**
     * Installed by init; this is what makes activation select the first child.
     */
    private final SelectionCallback defaultSelectionCallback = () -> selectFirstVisibleChild();

    public void setProgramClickListener(ProgramClickListener programClickListener) {
        this.programClickListener = programClickListener;
    }

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setIncrementListener(IncrementListener incrementListener) {
        this.incrementListener = incrementListener;
    }

    public void setDecrementListener(DecrementListener decrementListener) {
        this.decrementListener = decrementListener;
    }

    public void setProgramSelectedListener(ProgramSelectedListener programSelectedListener) {
        this.programSelectedListener = programSelectedListener;
    }

    private void init() {
        // Children never take focus themselves; this view handles the keys and marks children
        // selected instead.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setSelectedView(null);
        setSelectedChangeListener(defaultSelectionCallback);
    }

    private void setSelectedChangeListener(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Deactivating clears the selection. Activating selects through the callback, which does
     * nothing while the row has no children.
     */
    public void setParentSelectionChanged(boolean selected) {
        parentSelected = selected;
        if (!selected) {
            setSelectedView(null);
        }
        if (selectionCallback != null && selected) {
            selectionCallback.onSelected();
        }
    }

    private void selectFirstVisibleChild() {
        View child = getFirstVisibleChild();
        if (child != null) {
            setSelectedView(child);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        // Resets selectedView after the children are removed, so it never points at a removed
        // view; that child's selected flag is cleared as well.
        setSelectedView(null);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Only children added while a click listener is already set get a click handler; setting
        // the listener later does not reach children already present.
        if (programClickListener != null)
            child.setOnClickListener(v -> onProgramViewClicked(child, v));
        // Re-runs activation when the first child is added to an active, empty row.
        if (getChildCount() == 1 && parentSelected) {
            setParentSelectionChanged(true);
        }
    }

    private void onProgramViewClicked(View programView, View view) {
        if (programClickListener != null) {
            programClickListener.onProgramClick(programView);
        }
    }

    private View getFirstVisibleChild() {
        // Returns the child at index 0 whatever its visibility, or null when there are no
        // children.
        View currentChild = getChildAt(0);
        return currentChild;
    }

    public int getSelectedPosition() {
        // -1 when nothing is selected; indexOfChild also gives -1 if the view is no longer a
        // child.
        if (selectedView == null) return -1;
        return indexOfChild(selectedView);
    }

    public void setSelectedView(View selectedView) {
        // The old child is deselected first so that at most one child is marked selected; passing
        // the current view deselects and reselects it, and the listener fires again.
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
            this.selectedView = null;
        }
        this.selectedView = selectedView;
        if (selectedView != null) {
            selectedView.setSelected(true);
            if (programSelectedListener != null) {
                // The listener hears only non-null selections; clearing the selection is silent.
                programSelectedListener.OnProgramSelected(selectedView);
            }
        }
    }

    public final View getNextChild(View currentChild) {
        // A null input or a view that is not a child gives null.
        if (currentChild == null) return null;
        int index = indexOfChild(currentChild);
        if (index == -1) return null;
        // getChildAt returns null past the last child, which onKeyDown treats as reaching the end
        // of the row.
        View nextChild = getChildAt(index + 1);
        return nextChild;
    }

    public final View getPreviousChild(View currentChild) {
        if (currentChild == null) return null;
        int index = indexOfChild(currentChild);
        if (index == -1) return null;
        // Index -1 for the first child gives null here, which onKeyDown treats as the start of the
        // row.
        View nextChild = getChildAt(index - 1);
        return nextChild;
    }

    // Left/right move the selection between programs; at either end the listeners are asked to shift the timeline.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            View nextSibling = getNextChild(selectedView);
            if (nextSibling == null) {
                // The listener's return value becomes the key result. Without a listener or a
                // selection the key is left unhandled so that focus can move elsewhere.
                if (incrementListener != null && selectedView != null) {
                    return incrementListener.onIncrementTimeline(this, selectedView);
                }
                return false;
            } else {
                setSelectedView(nextSibling);
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            View previousSibling = getPreviousChild(selectedView);
            if (previousSibling == null) {
                if (decrementListener != null && selectedView != null) {
                    return decrementListener.OnDecrementTimeline(this, selectedView);
                }
                return false;
            } else {
                setSelectedView(previousSibling);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public interface ProgramClickListener {
        void onProgramClick(View programView);
    }

    public interface ProgramSelectedListener {
        void OnProgramSelected(View programView);
    }

    public interface DecrementListener {
        boolean OnDecrementTimeline(View guideView, View programView);
    }

    public interface IncrementListener {
        boolean onIncrementTimeline(View guideView, View programView);
    }


    interface SelectionCallback {
        void onSelected();
    }

}
