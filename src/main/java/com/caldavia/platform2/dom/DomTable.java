/*
 * Builds an HTML table as a string. A constructor opens the table and optionally a thead, addCell
 * fills rows left to right and wraps after totalColNum cells, and finish pads and closes the
 * table. A row's closing tag is written only when the next row starts or in finish. The row id,
 * row class and cell id are one-shot values taken by the next row or cell. Header text, cell
 * content and attribute values are appended as given, without escaping.
 */
package com.caldavia.platform2.dom;

public class DomTable
{
    private StringBuilder builder = new StringBuilder();
    /**
     * Counts the rows completed so far. A nonzero value means a row exists whose tr still needs
     * closing.
     */
    private int curRowNum = 0;
    /**
     * Index of the next cell within the current row; zero means the next addCell opens a new row.
     */
    private int curColNum = 0;
    private int totalColNum = 0;
    /**
     * Once this is true, finish returns the stored text unchanged and addCell ignores its input.
     */
    private boolean finished = false;
    private String rowID;
    private String cellID;
    private String rowClass;

    public static class HeadCell
    {

        private String innerDom;
        private String className;

        public HeadCell(String innerDom, String className)
        {
            this.innerDom = innerDom;
            this.className = className;
        }
    }

    public DomTable(String[] header)
    {
        totalColNum = header.length;
        print("<table class=\"table\"><thead>");
        printHeader(header);
        print("</thead><tbody>");
    }

    public DomTable(HeadCell[] header)
    {
        totalColNum = header.length;
        print("<table class=\"table\"><thead>");
        printHeader(header);
        print("</thead><tbody>");
    }

    /**
     * Builds a table without a thead, for colNum cells per row.
     */
    public DomTable(int colNum)
    {
        totalColNum = colNum;
        finished = false;
        print("<table class=\"table\"><tbody>");
    }

    public DomTable(String[] header, String addClass)
    {
        // A null addClass leaves only the table class; otherwise it is appended after a space.
        String addClassStr = (addClass == null ? "" : (" " + addClass));
        totalColNum = header.length;
        print("<table class=\"table" + addClassStr + "\"><thead>");
        printHeader(header);
        print("</thead><tbody>");
    }

    public DomTable(HeadCell[] header, String addClass)
    {
        String addClassStr = (addClass == null ? "" : (" " + addClass));
        totalColNum = header.length;
        print("<table class=\"table" + addClassStr + "\"><thead>");
        printHeader(header);
        print("</thead><tbody>");
    }

    public DomTable(int colNum, String addClass)
    {
        String addClassStr = (addClass == null ? "" : (" " + addClass));
        totalColNum = colNum;
        finished = false;
        print("<table class=\"table" + addClassStr + "\"><tbody>");
    }

    private void print(String domStr)
    {
        builder.append(domStr);
    }

    private void printHeader(String[] header)
    {
        for (int i = 0; i < header.length; i++)
        {
            print("<th>");
            print(header[i]);
            print("</th>");
        }
    }

    private void printHeader(HeadCell[] header)
    {
        for (int i = 0; i < header.length; i++)
        {
            print("<th");
            if (header[i].className != null)
            {
                print(" class=\"" + header[i].className + "\"");
            }
            print(">");
            print(header[i].innerDom);
            print("</th>");
        }
    }

    /**
     * Pads an unfinished row with empty cells: with totalColNum 3 and one cell in the row,
     * curColNum is 1, so two empty td are added. The loop body runs at most once because it resets
     * curColNum. Later calls return the same string.
     */
    public String finish()
    {
        if (!finished)
        {
            while (curColNum != 0)
            {
                int echoCnt = totalColNum - curColNum;
                for (int i = 0; i < echoCnt; i++)
                {
                    print("<td></td>");
                }
                curRowNum++;
                curColNum = 0;
            }
            // only close a row if one was opened
            if (curRowNum != 0)
            {
                print("</tr>");
            }
            print("</tbody></table>");
            finished = true;
        }
        return builder.toString();
    }

    /**
     * The id applies to the next row opened and is then cleared.
     */
    public DomTable setRowID(String id)
    {
        rowID = id;
        return this;
    }

    public DomTable setCellID(String id)
    {
        cellID = id;
        return this;
    }
    
    public DomTable setRowClass(String cssClass)
    {
        rowClass = cssClass;
        return this;
    }

    public DomTable addCell(String innerDom)
    {
        return addCell(innerDom, null);
    }

    /**
     * After finish, cells are dropped silently.
     */
    public DomTable addCell(String innerDom, String className)
    {
        if (finished)
        {
            return this;
        }

        if (curColNum == 0)
        {
            StringBuilder sb = new StringBuilder();
            if (curRowNum != 0)
            {
                sb.append("</tr>");
            }
            sb.append("<tr");
            if(rowID != null)
            {
                sb.append(" id=\"").append(rowID).append("\"");
                rowID = null;
            }
            if(rowClass != null)
            {
                sb.append(" class=\"").append(rowClass).append("\"");
                rowClass = null;
            }
            sb.append(">");
            print(sb.toString());
        }

        print("<td");
        if (cellID != null)
        {
            print(" id=\"");
            print(cellID);
            print("\"");
            cellID = null;
        }
        if (className != null)
        {
            print(" class=\"");
            print(className);
            print("\"");
        }
        print(">");
        print(innerDom);
        print("</td>");

        // With totalColNum 3, the third cell of a row completes it. With a column count of zero or
        // one, every cell completes its own row.
        if (curColNum + 1 >= totalColNum)
        {
            curRowNum++;
            curColNum = 0;
        }
        else
        {
            curColNum++;
        }
        return this;
    }
}
