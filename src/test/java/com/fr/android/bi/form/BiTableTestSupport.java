package com.fr.android.bi.form;

import static com.quarotro.oa.OaTestSupport.waitFor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fr.android.bi.widget.BIBaseTable;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Opens the stand-in's table dashboard (detail, group and cross table) on a pad, where every widget loads at once. */
final class BiTableTestSupport {

    private BiTableTestSupport() {
    }

    static <T extends BIBaseTable> T open(StubServer server, Class<T> type) {
        return open(server, "tables_dash", type);
    }

    static <T extends BIBaseTable> T open(StubServer server, String dashboard, Class<T> type) {
        IFFormActivity4BI activity = BiTestSupport.open("http://localhost:" + server.port() + "/ReportServer?op=fr_bi&cmd=bi_init&id=" + dashboard);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> table(root, type) != null && table(root, type).isDataLoaded());
        return table(root, type);
    }

    private static <T extends BIBaseTable> T table(View root, Class<T> type) {
        for (T table : BiTestSupport.find(root, type)) {
            if (table.getClass() == type) {
                return table;
            }
        }
        return null;
    }

    /** The texts of a list's rows as its adapter binds them, one list of cell texts per row. */
    static List<List<String>> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /** The texts of the shown text views in a tree, depth first. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits for the table's next answer to be shown after an action. */
    static void reload(BIBaseTable table, Runnable action) {
        table.setDataLoaded(false);
        action.run();
        waitFor(table::isDataLoaded);
    }
}
