/*
 * Gives one table a generic add, edit and delete handler driven by ajax request parameters.
 * EditCore finds the table, either directly or by name across the platform apps. It builds
 * index-aligned column and parameter-name arrays that say which request parameter feeds which
 * column. EditSolver.process chooses the operation: a del parameter deletes by primary key, a
 * blank key inserts with a newly generated key, and anything else updates by key. Adds and edits
 * then echo the written values back in the reply. Subclasses customise the flow through the
 * protected hooks, whose defaults do nothing or return null.
 */
package com.caldavia.platform2.logic;

import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBTable;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.tool.ToolArr;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformApp.AppObj;
import com.caldavia.platform2.ajax.AjaxCmdUserBase;
import com.caldavia.platform2.ajax.AjaxCmdUserException;
import com.caldavia.platform2.resource.ResPlatform;

import java.util.ArrayList;

public class LogicEdit {

	/**
	 * Only the presence of this parameter decides a delete; its value is never read.
	 */
	public static final String PARAM_DEL = "del";
	
	/**
	 * The reply key used for echoed values when process is given no name.
	 */
	public static final String RTN_PACK_DATA = "data";
	
	public enum EditType {
		ADD, EDIT, DEL
	}
	
	public static class EditCore {

		/**
		 * These fields are resolved once per instance and describe one table and its
		 * column-to-parameter mapping.
		 */
		protected final String tbName;
		protected final DBColumn[] columns;
		protected final String pkColumn;
		
		protected String[] params;
		protected String pkParam;

		public EditCore(DBTable table, String[] colNames, String[] colParams) {
			// 属性设置
			this.tbName = table.name;
			// Holds every table column, not just the mapped ones. columns[i] and params[i] always
			// describe the same column.
			this.columns = table.columns.toArray(new DBColumn[table.columns.size()]);
			// Only the first primary-key column is used. The value is null when the table declares
			// no key.
			this.pkColumn = table.pkColNames != null && !table.pkColNames.isEmpty() ? table.pkColNames.get(0) : null;
			// 创建参数
			final ArrayList<String> params = new ArrayList<String>();
			for ( DBColumn column : table.columns ) {
				String p = null;
				// The loop is bounded by the shorter of the two arrays, so extra names or
				// parameters are ignored. There is no break, so if a column name repeats, the last
				// pair wins.
				for ( int i=0; i<colNames.length&&i<colParams.length; i++ ) {
					// For example, table columns (id, title) with colNames {"id","title"} and
					// colParams {"i","t"} give params {"i","t"} and pkParam "i".
					if ( ToolStr.equals(column.name, colNames[i]) ) p = colParams[i];
					// pkParam takes the first parameter paired with the key column. The null check
					// keeps later pairs from replacing it.
					if ( this.pkParam == null && this.pkColumn != null && ToolStr.equals(colNames[i], this.pkColumn) ) this.pkParam = colParams[i];
				}
				// A column with no paired name still gets an entry, a null one, which keeps the
				// two arrays aligned.
				params.add(p);
			}
			this.params = params.toArray(new String[params.size()]);
		}
		
		/**
		 * Reverse lookup from parameter name to column. The first match wins, and a null param
		 * never matches.
		 */
		public DBColumn getColumnByParam(String param) {
			// 获取参数列
			if ( param != null ) for ( int i=0; i<this.params.length; i++ ) if ( param.equals(this.params[i]) ) return this.columns[i];
			return null;
		}

		/**
		 * Used by putRtnData to name reply keys. It returns null for columns with no mapped
		 * parameter.
		 */
		public String getParamByColName(String colName) {
			// 获取列参数
			if ( colName != null ) for ( int i=0; i<this.columns.length; i++ ) if ( colName.equals(this.columns[i].name) ) return this.params[i];
			return null;
		}

		/**
		 * Apps are searched in getAppList order, and the first app owning a table with that name
		 * wins.
		 */
		public static EditCore get(String tbName, String[] colNames, String[] colParams) {
			// 默认管理
			final ArrayList<AppObj> apps = PlatformApp.getAppList();
			for ( AppObj app : apps ) {
				EditCore core = get(app, tbName, colNames, colParams);
				if ( core != null ) return core;
			}
			return null;
		}

		public static EditCore get(AppObj app, String tbName, String[] colNames, String[] colParams) {
			// 获取
			DBTable[] tables = app.getAppTables();
			if ( tables != null ) for ( DBTable table : tables ) {
				if ( ToolStr.equals(tbName, table.name) ) return new EditCore(table, colNames, colParams);
			}
			return null;
		}
		
	}
	
	/**
	 * Constructors that look a table up by name leave core null when nothing is found. process
	 * then fails with the generic error.
	 */
	public static abstract class EditSolver {

		protected final EditCore core;
		
		public EditSolver(EditCore core) {
			// 获取属性
			this.core = core;
		}

		public EditSolver(DBTable table, String[] colNames, String[] colParams) {
			// 获取属性
			this.core = new EditCore(table, colNames, colParams);
		}

		public EditSolver(String tbName, String[] colNames, String[] colParams) {
			// 获取属性
			this.core = EditCore.get(tbName, colNames, colParams);
		}

		public EditSolver(AppObj app, String tbName, String[] colNames, String[] colParams) {
			// 获取属性
			this.core = EditCore.get(app, tbName, colNames, colParams);
		}
		
		public void process(AjaxCmdUserBase ajax, DBStat stat) throws DBException, AjaxCmdUserException {
			this.process(ajax, stat, null);
		}
		
		public void process(AjaxCmdUserBase ajax, DBStat stat, String name) throws DBException, AjaxCmdUserException {
			// 初始化变量
			final ResPlatform res = ajax.getRes();
			// A null type makes getFailedText return the generic LOGIC_ERROR text.
			if ( this.core == null ) throw new AjaxCmdUserException(-1, this.getFailedText(res, null));
			// The key value is read through the parameter mapped to the key column. A blank value
			// selects insert below.
			final String pkValue = ToolStr.emptyToNull(res.getParam(this.core.pkParam), true);
			// 判别处理
			if ( res.hasParam(PARAM_DEL) ) {
				// 删除处理
				this.doPreCheck(res, stat, EditType.DEL);
				// The WHERE clause is the key equality plus any extra filter from getWhereStr,
				// joined by andWhereStr. A row excluded by that filter is not deleted and is
				// reported as a failure.
				final String delWhereStr = this.core.pkColumn + "=" + DBHelper.formatSqlStr(stat, pkValue) + DBHelper.andWhereStr(stat, this.getWhereStr(res, stat, EditType.DEL));
				if ( DBHelper.delete(stat, this.core.tbName, delWhereStr) <= 0 ) throw new AjaxCmdUserException(-1, getFailedText(res, EditType.DEL));
			} else if ( pkValue == null ) {
				// 添加处理
				this.doPreCheck(res, stat, EditType.ADD);
				final ArrayList<DBValPair> addValues = new ArrayList<DBValPair>();
				// Initial values go in first, then the generated key, then the request values.
				this.addInitValues(res, stat, EditType.ADD, addValues);
				// The key comes from getNewPk, not the request: addParamValues skips the key
				// parameter.
				addValues.add(new DBValPair(this.core.pkColumn, this.getNewPk(ajax, stat)));
				this.addParamValues(res, addValues, EditType.ADD);
				if ( DBHelper.insert(stat, this.core.tbName, addValues.toArray(new DBValPair[addValues.size()])) <= 0 ) throw new AjaxCmdUserException(-1, this.getFailedText(res, EditType.ADD));
				// The echo includes the generated key, so the client learns the new record's
				// identity.
				this.putRtnData(ajax, addValues, name, EditType.ADD);
			} else {
				// 编辑处理
				this.doPreCheck(res, stat, EditType.EDIT);
				final ArrayList<DBValPair> editValues = new ArrayList<DBValPair>();
				this.addInitValues(res, stat, EditType.EDIT, editValues);
				// The key parameter is skipped here too, so an edit never rewrites the key column.
				this.addParamValues(res, editValues, EditType.EDIT);
				final String editWhereStr = this.core.pkColumn + "=" + DBHelper.formatSqlStr(stat, pkValue) + DBHelper.andWhereStr(stat, this.getWhereStr(res, stat, EditType.EDIT));
				// Zero affected rows, whether from a missing key or the extra filter, is treated
				// as failure.
				if ( DBHelper.update(stat, this.core.tbName, editValues.toArray(new DBValPair[editValues.size()]), editWhereStr) <= 0 ) throw new AjaxCmdUserException(-1, this.getFailedText(res, EditType.EDIT));
				this.putRtnData(ajax, editValues, name, EditType.EDIT);
			}
		}
		
		/*
		 * *************************************************************
		 * 参数处理
		 * *************************************************************
		 */

		protected String getNewPk(AjaxCmdUserBase ajax, DBStat stat) throws DBException, AjaxCmdUserException {
			// 获取新的主键
			return ToolStr.timeUUID();
		}

		/**
		 * Limits apply per operation. A null limit list lets every mapped parameter through.
		 */
		private void addParamValues(ResPlatform res, ArrayList<DBValPair> values, EditType type) {
			// 更新参数值
			String[] limitParams = null;
			if ( type == EditType.ADD ) {
				limitParams = this.getAddParams();
			} else if ( type == EditType.EDIT ) {
				limitParams = this.getEditParams();
			}
			for ( int i=0; i<this.core.params.length; i++ ) {
				final String param = this.core.params[i];
				// A column is written only when it has a mapped parameter, is not the key, and
				// passes the limit list.
				if ( param != null && !param.equals(this.core.pkParam) && (limitParams == null || ToolArr.contain(limitParams, param)) ) {
					DBColumn column = this.core.columns[i];
					values.add(new DBValPair(column.name, LogicCommon.getPairValue(res, param, column)));
				}
			}
		}

		/**
		 * The reply object is keyed by parameter name. Values added by addInitValues for columns
		 * with no mapped parameter are left out.
		 */
		private void putRtnData(AjaxCmdUserBase ajax, ArrayList<DBValPair> values, String name, EditType type) {
			// 添加提交数据
			JSONObject data = new JSONObject();
			for ( DBValPair value : values ) {
				String param = this.core.getParamByColName(value.getColName());
				if ( param != null ) data.put(param, LogicCommon.getAjaxValue(value));
			}
			// putMoreData runs before the object is placed in the reply, so whatever it adds is
			// sent too.
			this.putMoreData(ajax, ajax.getRes(), data, type);
			ajax.put(name == null ? RTN_PACK_DATA : name, data);
		}

		protected void putMoreData(AjaxCmdUserBase ajax, ResPlatform res, JSONObject data, EditType type) {
			// 添加更多数据
		}
		
		/*
		 * *************************************************************
		 * 权限过滤
		 * *************************************************************
		 */
		
		protected void doPreCheck(ResPlatform res, DBStat stat, EditType type) throws DBException, AjaxCmdUserException {
			// 权限筛选
		}

		/**
		 * Subclasses can append fixed column values such as owner or timestamps. These are added
		 * ahead of the request values for both add and edit.
		 */
		protected void addInitValues(ResPlatform res, DBStat stat, EditType type, ArrayList<DBValPair> values) throws DBException, AjaxCmdUserException {
			// 添加初始值
		}
		
		/*
		 * *************************************************************
		 * 筛选处理
		 * *************************************************************
		 */
		
		protected String getWhereStr(ResPlatform res, DBStat stat, EditType type) throws DBException, AjaxCmdUserException {
			// 更新筛选条件
			return null;
		}
		
		/*
		 * *************************************************************
		 * 自定义内容
		 * *************************************************************
		 */

		protected String[] getAddParams() {
			// 添加参数
			return null;
		}
		
		/**
		 * Like getAddParams, returning null means no restriction; otherwise only the listed
		 * parameter names are written.
		 */
		protected String[] getEditParams() {
			// 编辑参数
			return null;
		}
		
		/**
		 * A null type, or one not handled by the switch, falls back to LOGIC_ERROR.
		 */
		protected String getFailedText(ResPlatform res, EditType type) throws DBException, AjaxCmdUserException {
			// 编辑失败
			if ( type != null ) switch ( type ) {
			case ADD: return res.getLangStr("LOGIC_ADD_FAILED");
			case EDIT: return res.getLangStr("LOGIC_EDIT_FAILED");
			case DEL: return res.getLangStr("LOGIC_DEL_FAILED");
			}
			return res.getLangStr("LOGIC_ERROR");
		}
		
	}
	
}
