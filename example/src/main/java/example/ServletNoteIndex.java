/*
 * Renders the note app's page for a logged-in user: the user's notes as a paged table, newest
 * first, then a form that posts to cmd/edit. NoteList fills in DomList's steps: getCount stores
 * the total, getResultSet uses it to bound the requested page, then startList, solveItem for each
 * row and endList build the table. getCount must run before getResultSet, since the stored count
 * feeds the page bound. userInit and userDestroy add and remove the app with the platform.
 */
package example;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.dom.DomForm;
import com.caldavia.platform2.dom.DomList;
import com.caldavia.platform2.dom.DomTable;
import com.caldavia.platform2.resource.ResPlatform;
import com.caldavia.platform2.servlet.ServletUserIndex;

import java.io.PrintWriter;

/**
 * The app page: the user's notes, a page at a time, and a form that adds one.
 */
public class ServletNoteIndex extends ServletUserIndex {

	public static final int PAGE_SIZE = 10;

	private static final String[] COLS = new String[] { NoteApp.Note.Cols.TITLE_V50, NoteApp.Note.Cols.CONTENT_T_N, NoteApp.Note.Cols.TIME_DT };

	public static class NoteList extends DomList {

		private DomTable table;

		/**
		 * Set by getCount and read by getResultSet; holds zero until getCount has run.
		 */
		private long count;

		public NoteList(int pageCur) {
			super(pageCur, PAGE_SIZE);
		}

		private String getWhereStr(ResPlatform res) throws DBException {
			return NoteApp.Note.Cols.USER_V20 + "=" + DBHelper.formatSqlStr(res.getDBStat(), res.getUser());
		}

		@Override
		protected long getCount(ResPlatform res) throws DBException {
			count = DBHelper.count(res.getDBStat(), NoteApp.Note.NAME, getWhereStr(res));
			return count;
		}

		@Override
		protected DBResult getResultSet(ResPlatform res) throws DBException {
			// getPageCur bounds the requested page by the last page that the stored count allows.
			int page = getPageCur(pageCur, getPageMax(count, pageSize));
			return DBHelper.pageQuery(res.getDBStat(), NoteApp.Note.NAME, COLS, getWhereStr(res), null,
					NoteApp.Note.Cols.ID_C_PK + " DESC", NoteApp.Note.Cols.ID_C_PK, page, pageSize);
		}

		@Override
		protected void startList(ResPlatform res) {
			table = new DomTable(new String[] { "Title", "Content", "Time" });
		}

		@Override
		protected void solveItem(ResPlatform res, DBResult rs) throws DBException {
			// Title and content are escaped with toHtml before going into cells; the time needs no
			// escaping because it is formatted from a timestamp.
			table.addCell(ToolStr.toHtml(rs.getString(NoteApp.Note.Cols.TITLE_V50)));
			table.addCell(ToolStr.toHtml(rs.getString(NoteApp.Note.Cols.CONTENT_T_N)));
			table.addCell(ToolDate.format(rs.getTimestamp(NoteApp.Note.Cols.TIME_DT).getTime(), "yyyy-MM-dd HH:mm"));
		}

		@Override
		protected String endList(ResPlatform res, int pageCur, int pageMax, long count) {
			// Pages count from zero, so both numbers get one added; pageCur 0 and pageMax 2 print
			// 1 / 3.
			return table.finish() + "<p>" + (pageCur + 1) + " / " + (pageMax + 1) + "</p>";
		}

	}

	@Override
	protected void userInit() {
		PlatformApp.addApp(NoteApp.i);
	}

	@Override
	protected void userDestroy() {
		PlatformApp.removeApp(NoteApp.i);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		return new ServletPageAppSolver(res, NoteApp.i, NoteApp.URL, null, true, NoteApp.AUTH, null) {

			@Override
			protected void printPageAddonBodyDom(PrintWriter out) {
				// The page parameter defaults to DomList.PAGE_START when absent.
				out.print(new NoteList(getRes().getParam("page", DomList.PAGE_START)).getDom(getRes()));
				// The form sends no id, so the edit command adds a new note.
				DomForm form = new DomForm(NoteApp.URL.baseUrl + "cmd/edit");
				form.addInput("Title", "title");
				form.addTextarea("Content", "content");
				form.addSubmit(null, "Add");
				out.print(form.getDom());
			}
		};
	}

}
