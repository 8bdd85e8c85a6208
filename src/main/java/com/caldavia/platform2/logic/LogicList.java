/*
 * Reads table rows into JSON for ajax list replies in three modes: all rows, numbered pages, and
 * load-more batches that continue from a primary-key value. ListEngine resolves a table and the
 * chosen columns, and builds a ListInfo describing one query. getAll, getPage and getMore run that
 * query and wrap the rows in ListAll, ListPage or ListMore. The put methods read paging parameters
 * from the request and write those results under reply keys. solveRs turns each row into a JSON
 * object keyed by labels when labels are given, otherwise into a positional array.
 */
package com.caldavia.platform2.logic;

import com.caldavia.framework2.ajax.AjaxCmdBase;
import com.caldavia.framework2.database.DBCreator.DBColumn;
import com.caldavia.framework2.database.DBCreator.DBTable;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformApp.AppObj;
import com.caldavia.platform2.dom.DomList;

import java.util.ArrayList;

public class LogicList {
	
	/**
	 * This request parameter has the same text as the RTN_PACK_PAGE reply key.
	 */
	public static final String PARAM_PAGE = "page";
	
	/**
	 * Holds the key value returned as more by the previous batch.
	 */
	public static final String PARAM_LAST = "last";
	
	public static final String RTN_PACK_LIST = "list";
	
	public static final String RTN_PACK_PAGE = "page";

	public static final String RTN_PACK_TOTAL = "total";
	
	public static final String RTN_PACK_COUNT = "count";

	public static final String RTN_PACK_MORE = "more";
	
	/**
	 * Used when the request has no page parameter. getPage still passes it through
	 * DomList.getPageCur.
	 */
	public static final int DEFAULT_PAGE = 0;
	
	public static final int DEFAULT_SIZE = 10;
	
	/*
	 * *************************************************************
	 * 列表工具类
	 * *************************************************************
	 */
	
	public static class ListEngine {
		
		/**
		 * colNames goes to the query as given. columns holds only the names found in the table,
		 * and solveRs reads values through columns.
		 */
		protected final String[] colNames;
		protected final String tbName;
		protected final DBColumn[] columns;
		protected final String pkColumn;
		
		public ListEngine(DBTable table, String[] colNames) {
			// 基本设置
			this.colNames = colNames;
			this.tbName = table.name;
			// Order follows colNames, so labels[i] is meant to name columns[i].
			this.columns = LogicCommon.getTableColumns(table, colNames);
			this.pkColumn = table.pkColNames != null && !table.pkColNames.isEmpty() ? table.pkColNames.get(0) : null;
		}
		
		public ListInfo buildInfo(String whereStr, String orderStr) {
			// 获取列表信息
			return this.buildInfo(whereStr, orderStr, null, DEFAULT_SIZE);
		}
		
		public ListInfo buildInfo(String whereStr, String orderStr, String[] labels) {
			// 获取列表信息
			return this.buildInfo(whereStr, orderStr, labels, DEFAULT_SIZE);
		}
		
		public ListInfo buildInfo(String whereStr, String orderStr, int pageSize) {
			return this.buildInfo(whereStr, orderStr, null, pageSize);
		}
		
		/**
		 * The ListInfo shares the engine's arrays by reference. Changing an array element through
		 * one affects the other.
		 */
		public ListInfo buildInfo(String whereStr, String orderStr, String[] labels, int pageSize) {
			// 获取列表信息
			ListInfo listInfo = new ListInfo();
			listInfo.tbName = this.tbName;
			listInfo.colNames = this.colNames;
			listInfo.columns = this.columns;
			listInfo.whereStr = whereStr;
			listInfo.orderStr = orderStr;
			listInfo.primaryCol = this.pkColumn;
			listInfo.labels = labels;
			listInfo.pageSize = pageSize;
			return listInfo;
		}

		/**
		 * Apps are searched in getAppList order, and the first app with a table of that name wins.
		 */
		public static ListEngine get(String tbName, String[] colNames) {
			// 默认管理
			final ArrayList<AppObj> apps = PlatformApp.getAppList();
			for ( AppObj app : apps ) {
				ListEngine engine = get(app, tbName, colNames);
				if ( engine != null ) return engine;
			}
			return null;
		}

		public static ListEngine get(AppObj app, String tbName, String[] colNames) {
			// 获取
			DBTable[] tables = app.getAppTables();
			if ( tables != null ) for ( DBTable table : tables ) {
				if ( ToolStr.equals(tbName, table.name) ) return new ListEngine(table, colNames);
			}
			return null;
		}
		
	}
	
	/**
	 * A mutable description of one list query. Callers may adjust fields such as whereStr or
	 * pageSize before running it.
	 */
	public static class ListInfo {
		
		public String tbName = null;
		public DBColumn[] columns = null;
		public String[] labels = null;
		public String[] colNames = null;
		public String whereStr = null;
		public String orderStr = null;
		public String primaryCol = null;
		/**
		 * Rows per page, or per batch in getMore.
		 */
		public int pageSize = DEFAULT_SIZE;
		
	}
	
	/*
	 * *************************************************************
	 * 结果封装类
	 * *************************************************************
	 */
	
	public static class ListAll {
		public JSONArray list;
		public ListAll(JSONArray list) {
			this.list = list;
		}
	}
	
	public static class ListPage {
		public JSONArray list;
		public int page;
		public int total;
		public long count;
		public ListPage(JSONArray list, int page, int total, long count) {
			this.list = list;
			this.page = page;
			this.total = total;
			this.count = count;
		}
	}
	
	public static class ListMore {
		public JSONArray list;
		public String more;
		public ListMore(JSONArray list, String more) {
			this.list = list;
			this.more = more;
		}
	}
	
	/*
	 * *************************************************************
	 * 列表处理
	 * *************************************************************
	 */
	
	public static long getCount(DBStat stat, ListInfo info) throws DBException {
		// 计算列表项数量
		return DBHelper.count(stat, info.tbName, info.whereStr);
	}
	
	/**
	 * A max of zero or less reads to the end of the result. A positive max stops after that many
	 * rows and leaves the cursor before the next one.
	 */
	public static JSONArray solveRs(DBResult rs, DBColumn[] columns, String[] labels, int max) throws DBException {
		// 解析数据集
		JSONArray list = new JSONArray();
		for ( int count=0; max<=0||count<max; count++ ) {
			if ( !rs.next() ) break;
			if ( labels != null ) {
				JSONObject obj = new JSONObject();
				// Labels and columns are paired by index. The shorter array decides how many
				// fields each object gets.
				for ( int i=0; i<columns.length&&i<labels.length; i++ ) obj.put(labels[i], LogicCommon.getRsObject(rs, columns[i]));
				list.put(obj);
			} else {
				JSONArray arr = new JSONArray();
				// Without labels, each row is an array in column order.
				for ( DBColumn column : columns ) arr.put(LogicCommon.getRsObject(rs, column));
				list.put(arr);
			}
		}
		return list;
	}
	
	public static ListAll getAll(DBStat stat, ListInfo info) throws DBException {
		// 获取所有列表数据
		DBResult rs = DBHelper.query(stat, info.tbName, info.colNames, info.whereStr, null, info.orderStr);
		try {
			JSONArray list = solveRs(rs, info.columns, info.labels, 0);
			return new ListAll(list);
		} finally {
			// The result is closed in finally even if value conversion throws.
			rs.close();
		}
	}
	
	public static ListPage getPage(DBStat stat, ListInfo info, int page) throws DBException {
		// 获取分页列表数据
		final long count = getCount(stat, info);
		final int pageMax = DomList.getPageMax(count, info.pageSize);
		// The requested page is replaced by getPageCur's result for this page count. That value is
		// queried and returned.
		page = DomList.getPageCur(page, pageMax);
		DBResult rs = DBHelper.pageQuery(stat, info.tbName, info.colNames, info.whereStr, null, info.orderStr, info.primaryCol, page, info.pageSize);
		try {
			JSONArray list = solveRs(rs, info.columns, info.labels, 0);
			// total is the number of pages, and count is the number of rows.
			return new ListPage(list, page, pageMax, count);
		} finally {
			rs.close();
		}
	}
	
	public static ListMore getMore(DBStat stat, ListInfo info, String last, boolean desc) throws DBException {
		// 获取下一批列表数据，多取一条用于判断是否还有更多
		String whereStr = info.whereStr;
		// With a last key, the filter is inclusive (<= when descending, >= otherwise). The first
		// row of the next batch is the one whose key was handed out as more.
		if ( last != null ) whereStr = info.primaryCol + (desc ? "<=" : ">=") + DBHelper.formatSqlStr(stat, last) + DBHelper.andWhereStr(stat, whereStr);
		// One extra row is fetched beyond pageSize to detect whether more exist. For example,
		// pageSize 10 queries 11 rows.
		DBResult rs = DBHelper.pageQuery(stat, info.tbName, info.colNames, whereStr, null, info.orderStr, info.primaryCol, 0, info.pageSize + 1);
		try {
			// solveRs stops at pageSize, leaving the extra row unread.
			JSONArray list = solveRs(rs, info.columns, info.labels, info.pageSize);
			String more = null;
			// The key of the first row not returned becomes the next last value. null means no
			// further rows.
			if ( rs.next() ) more = rs.getString(info.primaryCol); 
			return new ListMore(list, more);
		} finally {
			rs.close();
		}
	}
	
	/*
	 * *************************************************************
	 * 解析处理
	 * *************************************************************
	 */
	
	public static void putAll(AjaxCmdBase ajax, DBStat stat, ListInfo info) throws DBException {
		// 方法重构
		putAll(ajax, stat, info, null);
	}
	
	public static void putAll(AjaxCmdBase ajax, DBStat stat, ListInfo info, String name) throws DBException {
		// 放置列表
		ListAll list = getAll(stat, info);
		// Without a name, rows go under list.
		ajax.put(name == null ? RTN_PACK_LIST : name, list.list);
	}
	
	public static void putPage(AjaxCmdBase ajax, DBStat stat, ListInfo info) throws DBException {
		// 方法重构
		putPage(ajax, stat, info, null);
	}
	
	public static void putPage(AjaxCmdBase ajax, DBStat stat, ListInfo info, String name) throws DBException {
		// 放置列表
		int page = ajax.getRes().getParam(PARAM_PAGE, DEFAULT_PAGE);
		ListPage list = getPage(stat, info, page);
		ajax.put(name == null ? RTN_PACK_LIST : name, list.list);
		// The clamped page is sent back, which can differ from the page that was requested.
		ajax.put(RTN_PACK_PAGE, list.page);
		ajax.put(RTN_PACK_TOTAL, list.total);
		ajax.put(RTN_PACK_COUNT, list.count);
	}
	
	public static void putMore(AjaxCmdBase ajax, DBStat stat, ListInfo info, boolean desc) throws DBException {
		// 方法重构
		putMore(ajax, stat, info, desc, null);
	}
	
	public static void putMore(AjaxCmdBase ajax, DBStat stat, ListInfo info, boolean desc, String name) throws DBException {
		// 放置列表
		String last = ToolStr.emptyToNull(ajax.getRes().getParam(PARAM_LAST), true);
		ListMore list = getMore(stat, info, last, desc);
		ajax.put(name == null ? RTN_PACK_LIST : name, list.list);
		// A null more tells the client nothing remains to load.
		ajax.put(RTN_PACK_MORE, list.more);
	}
	
}
