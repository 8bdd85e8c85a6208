/*
 * Template for a paged list rendered to markup. getDom asks the subclass for a row count. When the
 * count is positive, it computes the last page, clamps the requested page, then runs startList,
 * solveItem for each row, and endList. Otherwise it returns the empty-list or database-error
 * message.
 */
package com.caldavia.platform2.dom;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DomList
{
    protected final int pageCur;
    protected final int pageSize;
    public static final int PAGE_START = 0;

    public DomList(int pageCur, int pageSize)
    {
        this.pageCur = pageCur;
        this.pageSize = pageSize;
    }

    protected abstract long getCount(ResPlatform res) throws DBException;

    protected abstract DBResult getResultSet(ResPlatform res) throws DBException;

    /**
     * Optional hook, empty by default. It runs after the rows are fetched and before the first
     * solveItem.
     */
    protected void startList(ResPlatform res) throws DBException
    {
    }

    protected abstract void solveItem(ResPlatform res, DBResult rs) throws DBException;

    protected abstract String endList(ResPlatform res, int pageCur, int pageMax, long count) throws DBException;

    protected String getDatabaseErrorDom(ResPlatform res)
    {
        return DomHelper.conCenter(res.getLangStr(PlatformLang.TEXT_DATABASE_ERROR));
    }

    protected String getListEmptyDom(ResPlatform res)
    {
        return DomHelper.conCenter(res.getLangStr(PlatformLang.TEXT_LIST_EMPTY));
    }

    public String getDom(ResPlatform res)
    {
        try
        {
            long count = getCount(res);
            if (count > 0)
            {
                int pageMax = getPageMax(count, pageSize);
                // The clamped page reaches only endList. getResultSet is called without it, so a
                // subclass that reads the pageCur field sees the constructor's value.
                int pageCur = getPageCur(this.pageCur, pageMax);
                DBResult rs = getResultSet(res);
                // The finally closes rs whether endList returns or a solveItem throws.
                try
                {
                    startList(res);
                    while (rs.next())
                    {
                        solveItem(res, rs);
                    }
                    return endList(res, pageCur, pageMax, count);
                }
                finally
                {
                    rs.close();
                }
            }
            else
            {
                return getListEmptyDom(res);
            }
        }
        catch (DBException ex)
        {
            Logger.getLogger(DomList.class.getName()).log(Level.SEVERE, null, ex);
            return getDatabaseErrorDom(res);
        }
    }

    /**
     * Returns the zero-based index of the last page: count 25 with pageSize 10 gives 24/10 = 2, so
     * pages 0 to 2, and count 20 gives 1. pageSize must be positive, because zero makes the long
     * division throw ArithmeticException.
     */
    public static int getPageMax(long count, int pageSize)
    {
        return (count > 0 ? (int) ((count - 1) / pageSize) : 0);
    }

    /**
     * Clamps pageCur to the range PAGE_START to pageMax: with pageMax 2, -1 becomes 0 and 5
     * becomes 2.
     */
    public static int getPageCur(int pageCur, int pageMax)
    {
        return (pageCur < PAGE_START ? PAGE_START : pageCur > pageMax ? pageMax : pageCur);
    }
}
