/*
 * Serves the note app's commands. getSolver routes the path info to CmdList, CmdEdit or CmdStats,
 * and any other path gets 404. Every command limits rows to the signed-in user through
 * getUserWhereStr. CmdList pages through notes by descending id via LogicList. CmdEdit checks the
 * title, then hands add, edit or delete to NoteEdit, which stamps owner and time on adds and gives
 * LogicEdit the user condition for every change. CmdStats counts the user's notes behind the
 * licence check.
 */
package example;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.platform2.ajax.AjaxCmdUserDBBase;
import com.caldavia.platform2.ajax.AjaxCmdUserException;
import com.caldavia.platform2.ajax.AjaxDomUserDBBase;
import com.caldavia.platform2.daemon.DaemonCheckBase;
import com.caldavia.platform2.dom.DomHelper;
import com.caldavia.platform2.logic.LogicEdit;
import com.caldavia.platform2.logic.LogicList;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The app's commands under cmd/: list, edit and stats.
 */
public class ServletNoteCmd extends ServletBase<ResPlatform> {

	/**
	 * Index by index these columns line up with LIST_LABELS, so both arrays must change together.
	 */
	private static final String[] LIST_COLS = new String[] { NoteApp.Note.Cols.ID_C_PK, NoteApp.Note.Cols.TITLE_V50, NoteApp.Note.Cols.CONTENT_T_N, NoteApp.Note.Cols.TIME_DT };

	private static final String[] LIST_LABELS = new String[] { "id", "title", "content", "time" };

	/**
	 * Builds a where clause on the owner column, with the account formatted by
	 * DBHelper.formatSqlStr for this statement; every command here uses it to keep to the current
	 * user's rows.
	 */
	private static String getUserWhereStr(ResPlatform res, DBStat stat) {
		return NoteApp.Note.Cols.USER_V20 + "=" + DBHelper.formatSqlStr(stat, res.getUser());
	}

	/**
	 * A page of the user's notes, newest first; with the parameter last, the batch from that key on.
	 */
	public static class CmdList extends AjaxCmdUserDBBase<ResPlatform> {

		@Override
		protected boolean getAllowRemote() {
			return true;
		}

		@Override
		protected String getNeedAuth() {
			return NoteApp.AUTH;
		}

		@Override
		protected void doSolve(DBStat stat) throws DBException {
			// The user where clause keeps the list to the caller's notes, and the id DESC order is
			// what both the page and the batch output follow.
			LogicList.ListInfo info = LogicList.ListEngine.get(NoteApp.i, NoteApp.Note.NAME, LIST_COLS)
					.buildInfo(getUserWhereStr(getRes(), stat), NoteApp.Note.Cols.ID_C_PK + " DESC", LIST_LABELS);
			if (getRes().hasParam(LogicList.PARAM_LAST)) {
				LogicList.putMore(this, stat, info, true);
			} else {
				LogicList.putPage(this, stat, info);
			}
		}

	}

	public static class NoteEdit extends LogicEdit.EditSolver {

		public NoteEdit() {
			// The owner and time columns are left out of this list on purpose; addInitValues
			// supplies them on adds.
			super(NoteApp.i, NoteApp.Note.NAME, new String[] { NoteApp.Note.Cols.ID_C_PK, NoteApp.Note.Cols.TITLE_V50, NoteApp.Note.Cols.CONTENT_T_N }, new String[] { "id", "title", "content" });
		}

		@Override
		protected void addInitValues(ResPlatform res, DBStat stat, LogicEdit.EditType type, ArrayList<DBValPair> values) {
			// Only adds get owner and time, so edits keep the stored owner and creation time.
			if (type == LogicEdit.EditType.ADD) {
				values.add(new DBValPair(NoteApp.Note.Cols.USER_V20, res.getUser()));
				values.add(new DBValPair(NoteApp.Note.Cols.TIME_DT, ToolDate.nowDate()));
			}
		}

		@Override
		protected String getWhereStr(ResPlatform res, DBStat stat, LogicEdit.EditType type) {
			// Returned for every edit type, so LogicEdit gets the same user condition for add,
			// edit and delete.
			return getUserWhereStr(res, stat);
		}

	}

	/**
	 * Adds a note without id, edits the note of id, or deletes it with del.
	 */
	public static class CmdEdit extends AjaxCmdUserDBBase<ResPlatform> {

		@Override
		protected String getNeedAuth() {
			return NoteApp.AUTH;
		}

		@Override
		protected void doSolve(DBStat stat) throws AjaxCmdUserException, DBException {
			// A delete sends no title, so the length check runs only for adds and edits; the limit
			// of 50 matches the title column.
			if (!getRes().hasParam(LogicEdit.PARAM_DEL)) {
				checkLength(getRes(), "title", "Title", false, 50);
			}
			new NoteEdit().process(this, stat);
		}

	}

	/**
	 * How many notes the user keeps; behind the example's licence check.
	 */
	public static class CmdStats extends AjaxDomUserDBBase<ResPlatform> {

		/**
		 * One verifier, built when the class loads, is shared by every CmdStats instance.
		 */
		private static final DaemonCheckBase VERIFY = new NoteApp.NoteVerify();

		@Override
		protected String getNeedAuth() {
			return NoteApp.AUTH;
		}

		@Override
		protected DaemonCheckBase getDaemonCheck() {
			return VERIFY;
		}

		@Override
		protected String doSolve(DBStat stat) throws DBException {
			// The count is wrapped in centred HTML, which matches the text/html type the router
			// sets for /stats.
			return DomHelper.conCenter(Long.toString(DBHelper.count(stat, NoteApp.Note.NAME, getUserWhereStr(getRes(), stat))));
		}

	}

	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		return new ServletSolver() {

			@Override
			protected void doSolve() throws IOException {
				HttpServletResponse response = res.getResponse();
				String path = res.getPathInfo();
				// Stats writes HTML while list and edit write JSON, so the content type is set
				// before anything is printed.
				if ("/stats".equals(path)) {
					response.setContentType("text/html;charset=UTF-8");
					response.getWriter().print(new CmdStats().solve(res));
				} else if ("/list".equals(path) || "/edit".equals(path)) {
					response.setContentType("application/json;charset=UTF-8");
					response.getWriter().print("/list".equals(path) ? new CmdList().solve(res) : new CmdEdit().solve(res));
				} else {
					// Any other path, including a null path info, ends in 404.
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
				}
			}
		};
	}

}
