/*
 * Script-facing holder of the report's paging state and helper objects. The page index and total
 * are plain fields the report sets, both 1 until then. The three goto methods forward to the
 * IFReportContentUI given through setReportContentUI and do nothing until one is set.
 */
package com.fr.android.script.object;

import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.report.IFReportContentUI;

/**
 * "contentPane" of the scripts: the page number and count of the report shown, its current page,
 * its parameter panel, and paging (gotoNextPage, gotoPreviousPage, gotoPage).
 */
public class IFJSContentPane {

    private IFJSCurLGP curLGP;
    private IFJSParameterEl parameterEl;
    private IFReportContentUI reportContentUI;
    private int currentPageIndex = 1;
    private int reportTotalPage = 1;

    public void setCurLGP(IFJSCurLGP curLGP) {
        this.curLGP = curLGP;
    }

    public IFJSCurLGP getCurLGP() {
        return curLGP;
    }

    public void setParameterEl(IFJSParameterEl parameterEl) {
        this.parameterEl = parameterEl;
    }

    public IFJSParameterEl getParameterEl() {
        return parameterEl;
    }

    /**
     * Passes the panel on to the parameterEl already set, so setParameterEl must be called first;
     * with none set, the panel is dropped.
     */
    public void setParameterUI(IFParameterUI parameterUI) {
        if (parameterEl != null) {
            parameterEl.setParameterUI(parameterUI);
        }
    }

    public void setReportContentUI(IFReportContentUI contentUI) {
        this.reportContentUI = contentUI;
    }

    public void setCurrentPageIndex(int index) {
        this.currentPageIndex = index;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setReportTotalPage(int total) {
        this.reportTotalPage = total;
    }

    public int getReportTotalPage() {
        return reportTotalPage;
    }

    public void gotoNextPage() {
        if (reportContentUI != null) {
            reportContentUI.gotoNextPage();
        }
    }

    public void gotoPreviousPage() {
        if (reportContentUI != null) {
            reportContentUI.gotoLastPage();
        }
    }

    /**
     * The number is passed on as it is, with no range check here.
     */
    public void gotoPage(int page) {
        if (reportContentUI != null) {
            reportContentUI.gotoPage(page);
        }
    }
}
