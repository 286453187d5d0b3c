package com.fr.android.platform.index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.fr.android.platform.data.bean.IFEntryNode;
import com.fr.android.report.IFReportSecondIndexRightViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes an entry of the pad's second-level index to the view of its right pane. Delegates are
 * asked in the order they were registered (the report/form/web delegate when none was); the first
 * that accepts the node fills the pane.
 */
public class IFFormRouter {

    /**
     * Fills the right pane of the pad's second-level index for the nodes it accepts.
     */
    public interface SecondIndexRightViewDelegate {

        String getKey();

        boolean accept(IFEntryNode node);

        void onAddToRightView(@NonNull Context context, @NonNull ViewGroup rightContainer, @NonNull IFEntryNode node);
    }

    private static final List<SecondIndexRightViewDelegate> delegates = new ArrayList<SecondIndexRightViewDelegate>();

    private IFFormRouter() {
    }

    private static synchronized List<SecondIndexRightViewDelegate> getDelegates() {
        if (delegates.isEmpty()) {
            delegates.add(new IFReportSecondIndexRightViewDelegate());
        }
        return new ArrayList<SecondIndexRightViewDelegate>(delegates);
    }

    /**
     * Empties the right pane and lets the first delegate accepting node fill it; false when none
     * did.
     */
    public static boolean showInSecondIndexRightView(Context context, ViewGroup rightContainer, IFEntryNode node) {
        if (context == null || rightContainer == null || node == null) {
            return false;
        }
        for (SecondIndexRightViewDelegate delegate : getDelegates()) {
            if (delegate.accept(node)) {
                rightContainer.removeAllViews();
                delegate.onAddToRightView(context, rightContainer, node);
                return true;
            }
        }
        return false;
    }
}
